/*
 * Runs the game loop one frame at a time with step and checks the rules each frame applies:
 * steering by tilt and the D-pad, prizes that score and add enemies, health lost while touching an
 * enemy with a reset at zero, and the ball and the enemies at the walls. The game thread's private
 * state is read by field name, and helpers put a prize or enemies straight into the models, so
 * that a single frame brings about the event under test.
 */
package com.telnotix.dangerdots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** The game loop: steer, catch prizes and dodge enemies, and the rules beneath. */
public class GamePlayTest extends GameTestBase {

	private Ball ball() throws Exception {
		return (Ball) get(thread, "ball");
	}

	private EnemyModel enemies() throws Exception {
		return (EnemyModel) get(thread, "enemies");
	}

	private PrizeModel prizes() throws Exception {
		return (PrizeModel) get(thread, "prizes");
	}

	/**
	 * The length in milliseconds of the last vibration.
	 */
	private long vibrated() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** The only prize on the board lies on the ball; the next frame catches it. */
	private PrizeModel.Prize catchPrize() throws Exception {
		// Put at the ball's centre, so the distance is 0 and the ball's own radius of 20 is enough
		// for a hit.
		PrizeModel.Prize prize = new PrizeModel.Prize(null, 0, 0, ball().x, ball().y);
		// The board is emptied first, so this prize is the only one the frame can catch.
		prizes().prizes.clear();
		prizes().prizes.add(prize);
		step();
		return prize;
	}

	private void addEnemies(int count) throws Exception {
		for (int i = 0; i < count; i++) enemies().addEnemy(null, 0, 0, 480, 800, ball());
	}

	@Test
	public void tiltAndDpadSteerTheBallUpToTheWall() throws Exception {
		// With 2 saved as the level offset, the later reading of 2 on the y axis cancels out and
		// the ball does not move up or down.
		BouncingBallActivity.aY = 2; // the angle held at the start counts as level
		playLevel(R.id.btnEasy);
		Ball ball = ball();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An x reading of -4 becomes aX = 4 and rolls the ball right.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { -4, 2, 9 }).build()); // right edge down
		float x = ball.x, y = ball.y;
		step();
		assertTrue(ball.x > x);
		assertEquals(y, ball.y, 0);
		// 100 frames are enough to reach the right wall, where the ball stops at 480 - 20 = 460.
		for (int i = 0; i < 100; i++) step();
		assertEquals(480 - ball.radius, ball.x, 0);

		// With the tilt zeroed, only the held key moves the ball; once the key is released it
		// stays where it is.
		BouncingBallActivity.aX = 0;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		step();
		assertTrue(ball.x < 480 - ball.radius);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		x = ball.x;
		step();
		assertEquals(x, ball.x, 0);
	}

	@Test
	public void aPrizeScoresPerEnemyAndAddsAnEnemyUpToTheCap() throws Exception {
		playLevel(R.id.btnEasy);
		PrizeModel.Prize caught = catchPrize();
		// With no enemies on screen a prize is worth 100.
		assertEquals(100, get(thread, "score")); // none on screen
		assertEquals(1, prizes().getPrizes().size());
		// The caught prize is replaced by a new one.
		assertNotSame(caught, prizes().getPrizes().get(0));
		assertEquals(1, enemies().getEnemies().size());
		assertEquals(25, vibrated());
		assertTrue(shadowOf((SoundPool) get(MusicManager.class, "sounds")).wasResourcePlayed(R.raw.bleep1));

		// On Easy this brings the board to 5 enemies, so the second prize scores 100 × 5 = 500
		// (600 in all) and adds no enemy past the cap.
		addEnemies(BouncingBallActivity.MAX_ENEMIES - 1);
		catchPrize();
		assertEquals(100 + 100 * BouncingBallActivity.MAX_ENEMIES, get(thread, "score"));
		assertEquals(BouncingBallActivity.MAX_ENEMIES, enemies().getEnemies().size());
	}

	@Test
	public void extremeAddsEnemiesPastTheCap() throws Exception {
		// Extreme allows 20 enemies; with 20 on the board a prize still adds a 21st.
		playLevel(R.id.btnExtreme);
		addEnemies(BouncingBallActivity.MAX_ENEMIES);
		catchPrize();
		assertEquals(BouncingBallActivity.MAX_ENEMIES + 1, enemies().getEnemies().size());
	}

	@Test
	public void eachFrameOnAnEnemyCostsHealthAndATouchAtZeroEndsTheGame() throws Exception {
		playLevel(R.id.btnEasy);
		// Every frame spent on the enemy costs one point of health: 100, 99, 98.
		enemyOnBall();
		step();
		assertEquals(99, get(thread, "health"));
		assertEquals(15, vibrated());
		// The play area flashes this colour on a hit and goes back to the normal colour on the
		// next frame without one.
		assertEquals(0xFF3F003F, get(thread, "bgcolor")); // the play area flashes
		step();
		assertEquals(98, get(thread, "health"));

		set(thread, "health", 0);
		set(thread, "score", 300);
		step();
		assertEquals(100, get(thread, "health"));
		assertEquals(0, get(thread, "score"));
		assertTrue(enemies().getEnemies().isEmpty());
		assertEquals(300, Scoring.get_lastscore(activity, 1));
		step();
		assertEquals(0xFF919191, get(thread, "bgcolor"));
	}

	@Test
	public void theBallStopsAtEachWallAndEnemiesBounceBackInside() {
		// A 480×800 box and a ball of radius 20 give a ball centre range of 20..460 across and
		// 20..780 down.
		Box box = new Box(0xFFD1DAEB);
		box.set(0, 0, 480, 800);
		Ball ball = new Ball(null);
		ball.moveWithCollisionDetection(box, 1000, 0);
		assertEquals(460, ball.x, 0);
		ball.moveWithCollisionDetection(box, -1000, 1000);
		assertEquals(20, ball.x, 0);
		assertEquals(780, ball.y, 0);
		ball.moveWithCollisionDetection(box, 0, -1000);
		assertEquals(20, ball.y, 0);

		EnemyModel model = new EnemyModel();
		// After one move at speed factor 1, both speeds are reversed and the enemy is back inside
		// the walls.
		model.addEnemy(null, 10, -10, 480, 800, ball);
		EnemyModel.Enemy enemy = model.enemies.get(0);
		enemy.x = 470;
		enemy.y = 20;
		model.moveWithCollisionDetection(box, 1f);
		assertEquals(465, enemy.x, 0);
		assertEquals(15, enemy.y, 0);
		assertEquals(-10, enemy.speedX, 0);
		assertEquals(10, enemy.speedY, 0);
	}

	@Test
	public void aPowerupIsDrawnInItsColour() {
		final List<Integer> colours = new ArrayList<Integer>();
		PowerupModel powerups = new PowerupModel();
		powerups.addPowerup("slow", Color.MAGENTA, 0, 0, 480, 800);
		// The canvas only records the paint colour of each oval drawn, so the test sees one oval
		// in the powerup's colour.
		powerups.draw(new Canvas() {
			@Override
			public void drawOval(RectF oval, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		assertEquals(1, colours.size());
		assertEquals(Color.MAGENTA, (int) colours.get(0));
	}
}
