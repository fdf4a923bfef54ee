/*
 * Holds a copy of the game status that the caller pushes in through update, and paints it on a
 * canvas as a heads-up display. Score, last score and high score appear as text along the top,
 * health as a bar at bottom left, and slow-downs as a count or a timer bar at bottom right. The
 * constructor seeds the two saved scores from Scoring using BouncingBallActivity's static context
 * and difficulty, so those must be set first. One Paint serves every text and bar.
 */
package com.telnotix.dangerdots;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class StatusMessage {
	
	private int lhighScore;
	private int lcurrentScore;
	private int llastScore;
	
	private int lhealth;
	private int lpowerupsLeft;
	private int lpowerupTime;
	
	private Paint paint;

	public StatusMessage(int color) {
		paint = new Paint();
		paint.setTypeface( Typeface.SANS_SERIF );
		paint.setTextSize(22);
		paint.setColor(color);
		paint.setAntiAlias(true);
		
		setDefaults();
	}
	
	/**
	 * Overwrites all six values; nothing changes on screen until draw is next called.
	 */
	public void update(int score, int lastScore, int highScore, int health,
			int powerupsLeft, int powerupTime) {
		
		lhighScore = highScore;
		lcurrentScore = score;
		llastScore = lastScore;
		
		lhealth = health;
		lpowerupsLeft = powerupsLeft;
		lpowerupTime = powerupTime;
	}
	
	public void draw(Canvas canvas) {
		
		//Draw Health Meter
		canvas.drawText("Health", 10, canvas.getHeight() - 40, paint);
		
		//get width of health bar from health percentage
		float health_bar_size = lhealth;
		// The bar width in pixels equals the health value, so 100 health spans x=10 to x=110.
		canvas.drawRect(10, canvas.getHeight() - 30,
				health_bar_size + 10, canvas.getHeight() - 10, paint);
		
		//Draw Powerups Left
		canvas.drawText("Slow Downs", canvas.getWidth() - 140, canvas.getHeight() - 40, paint);
		// With no slow-down running, the remaining count is shown; otherwise a bar shrinks with
		// the timer.
		if (lpowerupTime == 0)
			canvas.drawText(Integer.toString(lpowerupsLeft), canvas.getWidth() - 140, canvas.getHeight() - 10, paint);
		else {
			// Integer division: a timer of 250 gives a 50-pixel bar.
			canvas.drawRect(canvas.getWidth() - 140, canvas.getHeight() - 30,
					canvas.getWidth() - 140 + (lpowerupTime / 5), canvas.getHeight() - 10, paint);
		}
		
		//Draw Score
		canvas.drawText("Score", 10, 30, paint);
		canvas.drawText(Integer.toString(lcurrentScore), 10, 60, paint);
		
		canvas.drawText("Last Score", 110, 30, paint);
		canvas.drawText(Integer.toString(llastScore), 110, 60, paint);
		
		canvas.drawText("High Score", canvas.getWidth() - 140, 30, paint);
		canvas.drawText(Integer.toString(lhighScore), canvas.getWidth() - 140, 60, paint);
	}
	
	private void setDefaults() {
		// These read the stored scores for the current difficulty.
		lhighScore = Scoring.get_highscore(BouncingBallActivity.appContext, BouncingBallActivity.DIFFICULTY);
		llastScore = Scoring.get_lastscore(BouncingBallActivity.appContext, BouncingBallActivity.DIFFICULTY);
		
		//set initial 100% health
		lhealth = 100;
		// A game starts with three slow-downs and none active.
		lpowerupsLeft = 3;
		lpowerupTime = 0;
	}
	
	public int getHighScore() {
		return lhighScore;
	}
	
	public int getLastScore() {
		return llastScore;
	}
	
	public int getHealth() {
		return lhealth;
	}
	
	public int getPowerupsLeft() {
		return lpowerupsLeft;
	}
	
	public int getPowerupTime() {
		return lpowerupTime;
	}
}
