import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One play: the player, the falling hazards and the score. The tick moves and draws everything
 * on the 128x114 field.
 */
public class GameState {
	public DodgeThis game;
	public int score = 0;
	/** Player's top-left corner, starting in the middle of the bottom (the player is 12x12) */
	public int x = 58;
	public int y = 102;
	/** Direction held: -1, 0 or 1 on each axis */
	public int dx = 0;
	public int dy = 0;
	/** Falling hazards: top-left corner and kind (0 and 1 animated, 2 sized by level) */
	public int count = 0;
	public int hx[] = new int[20];
	public int hy[] = new int[20];
	public int kind[] = new int[20];
	/** Ticks since the hit: the hit, then the explosion, then GAME OVER */
	public int hit = 0;
	public Random random = new Random();

	public GameState(DodgeThis game){
		this.game = game;
		game.level = 1;
		game.timer = 0;
		game.gameOver = false;
	}

	public String hazardName(int i){
		// The size grows by 5 per level and stops at 40 from level 6 on: level 1 gives h15, level
		// 3 gives h25.
		if(kind[i]==2){return "h"+Math.min(10+5*game.level, 40);}
		return "0"+(kind[i]+1)+(game.timer%4);
	}

	public void tick(Graphics g){
		ImageLoader images = game.images;
		if(!game.gameOver){
			game.timer++;
			// 116 is 128 minus the 12-pixel player. The player moves 3 pixels a tick.
			x = Math.max(0, Math.min(116, x+dx*3));
			y = Math.max(0, Math.min(102, y+dy*3));
			// Spawn chance in percent, for example difficulty 1 at level 2 gives 4+3+2, or 9%. The
			// arrays hold at most 20.
			if(count<20 && random.nextInt(100) < 4+game.difficulty*3+game.level){
				hx[count] = random.nextInt(118);
				hy[count] = 0;
				kind[count++] = random.nextInt(3);
			}
		}
		g.drawImage(game.level%2==1 ? game.background0 : game.background1, 0, 0, Graphics.TOP|Graphics.LEFT);
		images.drawImageSized("00"+(1+game.timer%3), g, x, y);
		// Keep the player's size here, because the hazard checks below read iW and iH again for
		// each hazard.
		int w = images.iW, h = images.iH;
		// The loop runs backwards so a removal can pull in the last entry, which has already been
		// handled.
		for(int i=count-1; i>=0; --i){
			// Fall speed in pixels per tick: difficulty 1 at level 3 gives 2+1+1, or 4.
			if(!game.gameOver){hy[i] += 2+game.difficulty+game.level/2;}
			if(hy[i]>=114){
				// Dodged: it leaves the field
				hx[i] = hx[--count];
				hy[i] = hy[count];
				kind[i] = kind[count];
				score++;
				if(score%10==0){game.level++;}
				continue;
			}
			images.drawImageSized(hazardName(i), g, hx[i], hy[i]);
			// Rectangles overlap only when they overlap on both axes.
			if(!game.gameOver && hx[i] < x+w && x < hx[i]+images.iW && hy[i] < y+h && y < hy[i]+images.iH){
				game.gameOver = true;
				game.vibrate(300);
				if(score>game.score){game.score = score;}
			}
		}
		if(game.gameOver){
			if(hit==0){images.drawImage("hit2", g, x+w/2, y+h/2);}
			else if(hit<8){images.drawImage("de"+(5+hit*5), g, x+w/2, y+h/2);}
			else{
				images.drawTextCentered(g, 64, 45, "GAME OVER");
				images.drawTextCentered(g, 64, 57, ""+score);
			}
			hit++;
		}
		game.drawScore(g);
	}
}
