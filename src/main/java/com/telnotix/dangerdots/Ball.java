package com.telnotix.dangerdots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Iterator;

/**
 * The player's ball, moved by the tilt and kept inside the play area.
 */
public class Ball {
	float radius = 20.0f;
	/** centre */
	float x = 100.0f;
	float y = 100.0f;

	private Bitmap mBmp; // the sprite
	private RectF bounds = new RectF();

	public Ball(Bitmap bmp) {
		mBmp = bmp;
	}

	/**
	 * Moves the ball by this frame's displacement and stops it at the walls of the box.
	 */
	public void moveWithCollisionDetection(Box box, double dx, double dy) {
		x += dx;
		y += dy;
		// x and y are the centre, so a wall stops the ball one radius short of it. In a 0 to 480
		// box, x 100 moved by 1000 ends at 460.
		if (x + radius > box.xMax) {
			x = box.xMax - radius;
		} else if (x - radius < box.xMin) {
			x = box.xMin + radius;
		}
		if (y + radius > box.yMax) {
			y = box.yMax - radius;
		} else if (y - radius < box.yMin) {
			y = box.yMin + radius;
		}
	}

	private boolean touches(float otherX, float otherY, float otherRadius) {
		float dx = x - otherX;
		float dy = y - otherY;
		float reach = radius + otherRadius;
		// Squared distances are compared, so no square root is needed. Circles that only touch
		// exactly do not count as a hit.
		return dx * dx + dy * dy < reach * reach;
	}

	/**
	 * True while the ball overlaps any enemy.
	 */
	public boolean hasHitEnemy(EnemyModel enemies) {
		for (EnemyModel.Enemy enemy : enemies.enemies) {
			if (touches(enemy.x, enemy.y, enemy.radius)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the ball overlaps a prize; that prize is taken out of the model, so it scores once.
	 */
	public boolean hasHitPrize(PrizeModel prizes) {
		// The iterator lets the prize be removed during the loop without a
		// ConcurrentModificationException. At most one prize is taken per call.
		for (Iterator<PrizeModel.Prize> it = prizes.prizes.iterator(); it.hasNext();) {
			PrizeModel.Prize prize = it.next();
			if (touches(prize.coordX, prize.coordY, prize.radius)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	public void draw(Canvas canvas) {
		// The same RectF is reused each frame, and the whole bitmap is scaled into the ball's
		// diameter.
		bounds.set(x - radius, y - radius, x + radius, y + radius);
		canvas.drawBitmap(mBmp, null, bounds, null);
	}
}
