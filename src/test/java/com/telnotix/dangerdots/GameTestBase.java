package com.telnotix.dangerdots;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Launches the app from its manifest, with the host's part done: the device's accelerometer,
 * media info for the sounds, and the surface callbacks that Robolectric does not make.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<BouncingBallActivity> controller;
	BouncingBallActivity activity;
	BouncingBallView view;
	BouncingBallView.GameThread thread;
	SurfaceHolder holder;

	@Before
	public void launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Every source gets a 1000 ms media length with no preparation delay, so the players can
		// prepare without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Added before launch because onResume registers with the default accelerometer.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// These statics carry over between tests, so each test starts level.
		BouncingBallActivity.aX = 0;
		BouncingBallActivity.aY = 0;
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(BouncingBallActivity.class, start).setup();
		activity = controller.get();
	}

	@After
	public void stopGame() {
		// Ends the loop a test started, so it does not run on into the next test.
		if (view != null) view.surfaceDestroyed(holder);
	}

	/** Clicks a level button and gives the game a 480×800 surface; the loop is not started. */
	void playLevel(int button) {
		activity.findViewById(button).performClick();
		view = activity.findViewById(R.id.bouncingBallView1);
		thread = view.getThread();
		holder = shadowOf(view).getFakeSurfaceHolder();
		// Robolectric makes no surface callbacks, so the 480×800 size that sets the walls is given
		// by hand.
		view.surfaceChanged(holder, 0, 480, 800);
	}

	/** Tilts to the right and lets the running loop roll the ball; gives where it got to. */
	float rollRight() throws Exception {
		Ball ball = (Ball) get(thread, "ball");
		BouncingBallActivity.aX = 5;
		float x = 0;
		// Polls every 10 ms for up to 5 s until the ball reaches 460, which is 480 less the
		// radius.
		for (long end = System.currentTimeMillis() + 5000; x < 460 && System.currentTimeMillis() < end; Thread.sleep(10)) {
			synchronized (holder) {
				x = ball.x;
			}
		}
		return x;
	}

	/** One frame of the game loop's update, 16 ms after the last. */
	void step() throws Exception {
		set(thread, "mLastTime", System.currentTimeMillis() - 16);
		// Runs the private update alone, with no loop thread and no drawing.
		Method update = thread.getClass().getDeclaredMethod("updateGame");
		update.setAccessible(true);
		update.invoke(thread);
	}

	/** Puts an enemy on the ball, so that the next frame is a hit. */
	void enemyOnBall() throws Exception {
		Ball ball = (Ball) get(thread, "ball");
		EnemyModel enemies = (EnemyModel) get(thread, "enemies");
		enemies.addEnemy(null, 0, 0, 480, 800, ball);
		EnemyModel.Enemy enemy = enemies.enemies.get(enemies.enemies.size() - 1);
		enemy.x = ball.x;
		enemy.y = ball.y;
	}

	/** The game's private state: a field of the object, or a static one of a class. */
	static Object get(Object target, String name) throws Exception {
		// For a Class target, a null receiver reads the static field.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		// getDeclaredField does not look in superclasses, so the field must be declared on the
		// class itself.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
