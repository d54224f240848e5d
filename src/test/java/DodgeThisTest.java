import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts DodgeThis on MicroEmulator as the phone does, in this JVM, and plays it through keys. */
public class DodgeThisTest {
	DodgeThis game;

	@BeforeClass
	public static void home() throws Exception {
		// The emulator keeps its settings and file record stores under the user's home.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
	}

	void start(String rms) throws Exception {
		org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", rms, "DodgeThis"});
		game = (DodgeThis) org.microemu.MIDletBridge.getCurrentMIDlet();
		waitFor(() -> game.loaded);
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// This polls for up to about 5 seconds: 100 tries of 50 ms.
		for(int i=0; i<100 && !done.getAsBoolean(); ++i){Thread.sleep(50);}
		assertTrue(done.getAsBoolean());
	}

	void key(int keyCode){
		game.screen.keyPressed(keyCode);
	}

	/** Lets the running tick end and holds the game thread, so the test can set up the field. */
	GameState hold() throws Exception {
		game.paused = true;
		// 150 ms is longer than two 60 ms frames, so any tick under way ends before the test
		// writes to the arrays.
		Thread.sleep(150);
		return game.state;
	}

	/** A stream that gives at most 3 bytes a read, as a read may. */
	InputStream fewBytesAtATime(InputStream in){
		return new FilterInputStream(in){
			public int read(byte b[], int off, int len) throws IOException {return super.read(b, off, Math.min(len, 3));}
		};
	}

	@After
	public void stop(){
		game.running = false;
		game.notifyDestroyed();
	}

	@Test
	public void loadingFillsTheSlotsAndMakesTheSave() throws Exception {
		start("memory");
		String names[] = {"hit2","001","002","003","010","011","012","013","020","021","022","023",
			"de10","de15","de20","de25","de30","de35","de40","h15","h20","h25","h30","h35","h40"};
		for(int i=0; i<25; ++i){
			assertEquals(names[i], game.images.image_names[i]);
			assertNotNull(names[i], game.images.images[i]);
		}
		assertEquals(16, game.images.images[0].getWidth());
		assertEquals(40, game.images.images[24].getHeight());
		assertTrue(game.saves.saveExists("PE"));

		// The archive's header and entries are read whole when a read gives only a few bytes.
		ImageLoader loader = new ImageLoader();
		loader.openStream("dt");
		loader.in = fewBytesAtATime(loader.in);
		assertEquals(16, loader.readImage(0).getWidth());
		loader.in = fewBytesAtATime(getClass().getResourceAsStream("/dt.msr"));
		assertEquals(25, loader.readInt());
		assertEquals(loader.offsets[0], loader.readInt());
	}

	@Test
	public void frontPageKeysChangeDifficultyVibrationAndSound() throws Exception {
		start("memory");
		key(Canvas.KEY_NUM8);
		for(int d=1; d<=4; ++d){
			// Starting from difficulty 0, four presses go 1, 2, 3 and back to 0.
			key(Canvas.KEY_NUM5);
			assertEquals(d%4, game.difficulty);
		}
		key(Canvas.KEY_NUM8);
		key(Canvas.KEY_NUM5);
		assertEquals(0, game.vibrationOn);
		// A save with sound off makes no clip: switching sound off must not need one.
		game.audio = null;
		key(11);
		assertEquals(0, game.soundOn);
		key(11);
		assertEquals(1, game.soundOn);
	}

	@Test
	public void dodgedHazardScoresAndTouchingOneEndsThePlay() throws Exception {
		start("memory");
		key(Canvas.KEY_NUM5);
		assertEquals(1, game.mode);
		key(Canvas.KEY_NUM4);
		// From x 58 at 3 pixels a tick, reaching x 0 takes 20 ticks.
		waitFor(() -> game.state.x==0);
		// The extra wait checks that x stays clamped at 0.
		Thread.sleep(150);
		assertEquals(0, game.state.x);
		game.screen.keyReleased(Canvas.KEY_NUM4);

		GameState state = hold();
		state.score = 9;
		state.count = 1;
		// At x 100 the hazard is far from the player, who covers x 0 to 11.
		state.hx[0] = 100;
		// Falling at least 2 per tick, it reaches 114 on the next tick. That is the 10th dodge, so
		// the level rises to 2.
		state.hy[0] = 112;
		game.paused = false;
		waitFor(() -> game.level==2);
		assertEquals(10, state.score);
		assertFalse(game.gameOver);

		hold();
		state.count = 1;
		// A hazard placed on the player is hit on the next tick.
		state.hx[0] = state.x;
		state.hy[0] = state.y;
		game.paused = false;
		waitFor(() -> state.hit > 0);
		assertTrue(game.gameOver);
		assertEquals(10, game.score);

		// FIRE after the hit goes to the front page; a new play starts at 0, its score box cleared.
		key(Canvas.KEY_NUM5);
		assertEquals(0, game.mode);
		key(Canvas.KEY_NUM5);
		waitFor(() -> game.timer > 1);
		assertEquals(0, game.state.score);
		int pixel[] = new int[1];
		game.screen.buffer.getRGB(pixel, 0, 1, 122, 135, 1, 1);
		assertEquals(0, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void pauseHoldsThePlayAndRestoreResumesIt() throws Exception {
		start("memory");
		key(Canvas.KEY_NUM5);
		game.score = 5;
		GameScreen screen = game.screen;
		// pauseApp followed by startApp must keep the same screen and score. The game stays paused
		// until a key is pressed.
		game.pauseApp();
		game.startApp();
		assertSame(screen, game.screen);
		assertEquals(5, game.score);
		Thread.sleep(150);
		int timer = game.timer;
		Thread.sleep(200);
		assertEquals(timer, game.timer);
		key(Canvas.KEY_NUM1);
		assertFalse(game.paused);
		waitFor(() -> game.timer > timer);
	}

	@Test
	public void exitSavesWhatTheNextStartReads() throws Exception {
		start("file");
		game.score = 42;
		game.difficulty = 2;
		game.soundOn = 0;
		// Key 12 on the front page exits through destroyApp.
		key(12);
		assertFalse(game.running);
		start("file");
		assertEquals(42, game.score);
		assertEquals(2, game.difficulty);
		assertEquals(0, game.soundOn);
		// The vibration setting was never changed, so it keeps its default of 1.
		assertEquals(1, game.vibrationOn);
		// Reading the save again gives the saved score, not twice it.
		game.saves.loadOrSave("PE");
		assertEquals(42, game.score);
	}
}
