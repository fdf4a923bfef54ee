package com.telnotix.dangerdots;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The play area: the ball and the enemies stay between its walls.
 */
public class Box {
	float xMin, xMax, yMin, yMax;
	private Paint paint;

	public Box(int color) {
		paint = new Paint();
		paint.setColor(color);
	}

	/**
	 * Walls run from x to x + width. set(0, 0, 480, 800) gives xMax 480 and yMax 800.
	 */
	public void set(int x, int y, int width, int height) {
		xMin = x;
		xMax = x + width;
		yMin = y;
		yMax = y + height;
	}

	/**
	 * Fills the play area with the given colour.
	 */
	public void draw(Canvas canvas, int color) {
		paint.setColor(color);
		canvas.drawRect(xMin, yMin, xMax, yMax, paint);
	}
}
