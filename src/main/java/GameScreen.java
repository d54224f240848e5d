/*
 * Runs the game loop on its own thread and handles the keys. Each pass of run first calls
 * loadAssets with one loading step at a time until it reports done, then installs the soft keys.
 * After that, each pass draws the pause text, one play tick or the front page into the off-screen
 * buffer, then repaints and waits 60 ms. Key handling only changes the shared fields of game and
 * its state, which the next pass reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and thread: loads the assets, then shows the front page or the play. It draws
 * into an off-screen image that paint copies to the screen.
 */
public class GameScreen extends Canvas implements Runnable {
	public DodgeThis game;
	public Image buffer;
	public Graphics g;
	/** Next loading step */
	public int step = 0;
	/** Front page entry: 0 START, 1 difficulty, 2 vibration */
	public int selected = 0;

	public GameScreen(DodgeThis game, Display display){
		this.game = game;
		buffer = Image.createImage(getWidth(), getHeight());
		g = buffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		game.running = true;
	}

	public void paint(Graphics graphics){
		graphics.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
	}

	public void run(){
		while(game.running){
			if(!game.loaded){
				// step++ hands over the current step and moves on, so each pass does one more
				// step.
				game.loaded = game.loadAssets(g, step++);
				if(game.loaded){setCommands();}
			}
			else if(game.paused){game.images.drawTextCentered(g, 64, 53, "PAUSED");}
			else if(game.mode==1){game.state.tick(g);}
			else{drawFrontPage();}
			repaint();
			// This blocks until paint has copied the buffer, so the next pass never draws during a
			// copy.
			serviceRepaints();
			try{Thread.sleep(60);}
			catch(Exception e){}
		}
	}

	public void drawFrontPage(){
		ImageLoader.drawPng("fp", g, 0, 0);
		game.drawOverlay(g, selected);
		String entries[] = {"START", game.difficultyNames[game.difficulty],
			game.vibrationOn==1 ? "VIBRA ON" : "VIBRA OFF", "HI "+game.score};
		for(int i=0; i<4; ++i){
			game.images.drawTextCentered(g, 64, 40+i*12, entries[i]);
		}
		// The cursor row's y is 40+selected*12: for example, selected 2 gives 64, the vibration
		// line.
		game.images.drawText(g, 36, 40+selected*12, ">");
	}

	/** Puts the soft keys of the front page or of the play */
	public void setCommands(){
		game.removeMenuCommands(g);
		if(game.mode==1){
			game.addMenuCommand(g, "Pause", true);
			game.addMenuCommand(g, "Back", false);
		}
		else{
			game.addMenuCommand(g, game.soundOn==1 ? "Sound On" : "Sound Off", true);
			game.addMenuCommand(g, "Exit", false);
		}
	}

	public void pause(){
		game.paused = true;
	}

	public void stop(){
		game.running = false;
	}

	public void keyPressed(int keyCode){
		// While paused, any key only resumes play and is otherwise ignored.
		if(game.paused){game.paused = false; return;}
		if(!game.loaded){return;}
		// 11 and 12 are the soft key commands (see DodgeThis.commandAction), not device keys
		int action = 0;
		if(keyCode==KEY_NUM2){action = UP;}
		else if(keyCode==KEY_NUM8){action = DOWN;}
		else if(keyCode==KEY_NUM4){action = LEFT;}
		else if(keyCode==KEY_NUM6){action = RIGHT;}
		else if(keyCode==KEY_NUM5){action = FIRE;}
		else if(keyCode!=11 && keyCode!=12){action = getGameAction(keyCode);}
		GameState state = game.state;
		if(game.mode==1){
			if(keyCode==11){game.paused = true;}
			else if(keyCode==12 || (action==FIRE && game.gameOver)){
				game.mode = 0;
				setCommands();
			}
			else if(action==LEFT || action==RIGHT){state.dx = action==LEFT ? -1 : 1;}
			else if(action==UP || action==DOWN){state.dy = action==UP ? -1 : 1;}
		}
		else if(keyCode==11){
			game.soundOn ^= 1;
			if(game.soundOn==0){game.stopSound();}
			setCommands();
		}
		else if(keyCode==12){
			game.destroyApp(true);
			game.notifyDestroyed();
		}
		else if(action==UP){selected = (selected+2)%3;}
		else if(action==DOWN){selected = (selected+1)%3;}
		else if(action==FIRE){
			if(selected==0){
				game.state = new GameState(game);
				game.mode = 1;
				setCommands();
			}
			else if(selected==1){game.difficulty = (game.difficulty+1)%4;}
			else{game.vibrationOn ^= 1;}
		}
	}

	public void keyReleased(int keyCode){
		game.state.dx = 0;
		game.state.dy = 0;
	}
}
