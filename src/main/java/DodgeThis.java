import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that owns the screen, settings, save data and asset loading; the save named
 * "PE" is read on start and rewritten on destroy.
 */
public class DodgeThis extends MIDlet implements CommandListener {
	public byte mode = 0;
	public int score;
	public int timer = 0;
	public int level = 1;
	public int difficulty = 0;
	public String difficultyNames[] = new String[]{"EASY","NORMAL","HARD","HELL"};
	/**
	 * Stored as 0 or 1 because SaveManager packs it into a single bit of the save byte.
	 */
	public int soundOn=1;
	public int vibrationOn=1;
	public boolean gameOver = false;
	public boolean loaded;
	public boolean paused = false;
	public boolean running = false;
	public GameScreen screen = null;
	public GameState state = new GameState(this);
	public ImageLoader images = new ImageLoader();
	public SaveManager saves = new SaveManager(this);
	public AudioClip audio = null;
	public Vibration vibration = new Vibration();
	public Image background0 = null;
	public Image background1 = null;
	private Command leftCommand = null;
	private Command rightCommand = null;
	private Display display;
	public Thread gameThread = null;

	/** 
	 * Stops any active audioclip from playing.
	 *
	*/
	public void stopSound(){
		// audio stays null until playSound makes a clip.
		if(audio!=null){audio.stop();}
	}

	/**
	* Draws custom decorative stuff in between the image and the game menu
	*/
	public void drawOverlay(Graphics graphics, int selected){

	}

	/**
	* Pauses the game screen when the application is paused.
	*/
	public void pauseApp() {
		// Assumes startApp has already run, because screen is null until then.
		screen.pause();
	}

	/**
	* Adds command in command line.
	*/
	public void addMenuCommand(Graphics graphics, String str, boolean left) {
		if(left){
			// The left soft key is an EXIT command; commandAction maps it to key code 11, and
			// every other command to 12.
			leftCommand = new Command(str, Command.EXIT ,1);
			screen.addCommand(leftCommand);
		}
		else{
			rightCommand = new Command(str, Command.BACK,1);
			screen.addCommand(rightCommand);
		}
	}

	/**
	 * Plays a sound clip (.mmf) from the resources folder
	 *@param filename filename inside the resources folder without any extensions
	*/
	public void playSound(String filename, int loop){
		if(soundOn==0){return;}
		try{
			// A new clip replaces the reference each call, so stopSound only reaches the most
			// recently started clip.
			audio = new AudioClip(1, "/"+filename+".mmf");
			audio.play(loop, 3);
		}
		catch( Exception e ) {
			System.out.println("Error play sound");
		}
	}

	/**
	 * Loads one asset per call so the caller can redraw between steps. Call 0 also opens the
	 * archive and draws the loading frame. Each call with iLoad below 25 loads one image and
	 * returns false. The first call with iLoad of 25 or more draws the front page, closes the
	 * archive and returns true.
	 */
	public boolean loadAssets(Graphics graphics, int iLoad)
	{
		String file_names[] = {
		"hit2",
		"001","002","003",
		"010","011","012","013",
		"020","021","022","023",
		"de10","de15","de20","de25","de30","de35","de40","h15","h20","h25","h30","h35","h40"
		};
		if(iLoad==0){
			playSound("m_intro",0);
			clearScreen(graphics);
			// Reads the archive header into the offset table; this must happen before the first
			// storeImage.
			images.openStream("dt");
			ImageLoader.drawPng("loading",graphics,46,44);
			graphics.setColor(0x4296A5);
			for(int i=0; i < 430; ++i){
				graphics.drawLine(i*3, 32, i*3, 32);
				graphics.drawLine(i*3, 78, i*3, 78);
			}
			removeMenuCommands(graphics);
			addMenuCommand(graphics, "Loading", false);
		}
		// The archive index, slot index and list position are all the same number, so entry n of
		// the archive must match file_names[n].
		if(iLoad<file_names.length){
			if(iLoad==0){
				background0 = Image.createImage(128, 114);
				Graphics g = background0.getGraphics();
				clearScreen(g);
				ImageLoader.drawPng("back0", g, 0,0);
			}
			if(iLoad==1){
				background1 = Image.createImage(128, 114);
				Graphics g = background1.getGraphics();
				clearScreen(g);
				ImageLoader.drawPng("back1", g, 0,0);
			}
			images.storeImage(iLoad, iLoad, file_names[iLoad]);
			// With an amount of 24, the 25 entries (0 to 24) fill the bar once; step 24 draws it
			// at full width instead of empty.
			images.drawLoadingBar(graphics,iLoad,24);
			return false;
		}
		ImageLoader.drawPng("fp",graphics,0,0);
		images.closeStream();
		System.gc();
		return true;
	}

	public void clearScreen(Graphics g)
	{
		g.setColor(0);
        g.fillRect(0, 0, 128, 114);
	}


	public void destroyApp(boolean unconditional)
	{

		// Writes the current score and settings as the new save before the screen stops.
		saves.resetSave("PE");
		screen.stop();
	}

	public void removeMenuCommands(Graphics graphics) {
		// A command not made yet is passed over.
		if(leftCommand!=null){screen.removeCommand(leftCommand);}
		if(rightCommand!=null){screen.removeCommand(rightCommand);}
	}

	public void startApp()
	{
		// Called again when the host restores the app: the paused screen only comes back.
		if(screen!=null){display.setCurrent(screen); return;}
		saves.loadOrSave("PE");
		display = Display.getDisplay(this);
		screen = new GameScreen(this, display);
		display.setCurrent(screen);
		// The screen itself runs as the game thread.
		gameThread = new Thread(screen);
		gameThread.start();
		screen.setCommandListener(this);
	}



	public void commandAction(Command c, Displayable s)
	{
		int keyCode;
		// Turns soft key commands into the key codes the screen already handles.
		if(c == leftCommand) keyCode = 11;
		else keyCode = 12;
		screen.keyPressed(keyCode);
	}

	/**
	* Vibrate the device.
	* @param time vibration duration
	*/
	public void vibrate(int time){
		if(vibrationOn==0){return;}
		// The second argument is passed as 100 for every call.
		Vibration.start(time,100);
	}

	/** Resets the clip to the full 128x114 screen */
	public void resetClip(Graphics graphics) {
		graphics.setClip(0,0,128, 114);
	}

	public void drawScore(Graphics graphics) {
		// The score sits below the 128x114 field, so the clip is set to its box.
		graphics.setClip(117,132,9,8);
		graphics.setColor(0);
		graphics.fillRect(117,132,9,8);
		images.drawText(graphics, 117,132, ""+ state.score);
	}
}
