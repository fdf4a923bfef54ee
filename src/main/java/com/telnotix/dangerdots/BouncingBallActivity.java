/*
 * Runs the main menu and the levels. onCreate inflates the menu flipper, wires its buttons and its
 * two volume bars, and starts the music; a level button records the difficulty, saves the current
 * forward tilt as the calibration offset, swaps in the game layout and starts its view's thread.
 * Accelerometer readings land in the static aX and aY, which the tests use to tilt the ball; the
 * listener is registered only between onResume and onPause. Key events go to the game view while
 * it is on screen, and submitHighScore sends a finished score to the leaderboard with the level as
 * its mode.
 */
package com.telnotix.dangerdots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Score;

/**
 * The start: the main menu (a ViewFlipper of the menu and the how-to-play page), the tilt
 * readings, and the levels, each played in a BouncingBallView.
 */
public class BouncingBallActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, SensorEventListener {
	/**
	 * Opened in a browser by the support button and by the positive button of the game-over
	 * dialog.
	 */
	static final String SUPPORT_URL = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID";

	/**
	 * Set to this activity in onCreate; being static, it keeps pointing at the most recently
	 * created instance.
	 */
	static Context appContext;
	/** 1 Easy, 2 Medium, 3 Hard, 4 Extreme */
	static int DIFFICULTY;
	/**
	 * Set by startLevel to five per level: 5, 10, 15 or 20.
	 */
	static int MAX_ENEMIES;
	/**
	 * Fetched once in onCreate; the tests read its last vibration, 25 ms on a prize and 15 ms on
	 * an enemy hit.
	 */
	static Vibrator v;
	/** latest accelerometer readings */
	static float aX, aY;
	/** the main menu */
	static View flipper;

	private SensorManager sensorManager;
	private AudioManager audioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sounds are loaded before the first playMusic; onResume calls playMusic again right after
		// onCreate in the normal lifecycle.
		MusicManager.loadSound(this);
		MusicManager.playMusic();

		// Inflated by hand so the root can be kept in flipper; onClick casts that root to
		// ViewFlipper, so the layout's root must be one.
		flipper = getLayoutInflater().inflate(R.layout.main, null);
		setContentView(flipper);
		for (int id : new int[] { R.id.btnEasy, R.id.btnMedium, R.id.btnHard, R.id.btnExtreme,
				R.id.btnInstructions, R.id.btnInstBack, R.id.btnSupport }) {
			findViewById(id).setOnClickListener(this);
		}
		// The range and current value are set before the listener is attached, so these two calls
		// do not write the volume back.
		SeekBar sysbar = findViewById(R.id.sysbar);
		sysbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sysbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		sysbar.setOnSeekBarChangeListener(this);
		SeekBar bgbar = findViewById(R.id.bgbar);
		// The bar's starting progress from the layout is applied once by hand, because attaching
		// the listener afterwards does not fire it; the tests see 0.5, half of the bar's maximum.
		onProgressChanged(bgbar, bgbar.getProgress(), false);
		bgbar.setOnSeekBarChangeListener(this);
	}

	public void onClick(View view) {
		ViewFlipper pages = (ViewFlipper) flipper;
		switch (view.getId()) {
		case R.id.btnEasy: startLevel(1); break;
		case R.id.btnMedium: startLevel(2); break;
		case R.id.btnHard: startLevel(3); break;
		case R.id.btnExtreme: startLevel(4); break;
		// Pages are found by their index in the flipper, so the order of the pages in the layout
		// does not matter.
		case R.id.btnInstructions: pages.setDisplayedChild(pages.indexOfChild(findViewById(R.id.instructions))); break;
		case R.id.btnInstBack: pages.setDisplayedChild(pages.indexOfChild(findViewById(R.id.gameMenu))); break;
		case R.id.btnSupport: startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_URL))); break;
		}
	}

	/**
	 * The tilt at the start counts as level; the level is set before the game view reads its scores.
	 */
	private void startLevel(int difficulty) {
		// DIFFICULTY is set before setContentView, because the game view inflated there shows this
		// level's saved scores.
		DIFFICULTY = difficulty;
		// Hard gives 5 × 3 = 15 enemies at most.
		MAX_ENEMIES = 5 * difficulty;
		// The cast truncates toward zero: a reading of 3.4 is saved as 3 and -0.9 as 0.
		Calibration.saveOffset(this, "offsetY", (int) aY);
		setContentView(R.layout.game);
		((BouncingBallView) findViewById(R.id.bouncingBallView1)).getThread().doStart();
	}

	/** Passes key events along to the game while it is shown. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the menu the game view is absent and findViewById gives null, so the key falls
		// through to the default handling.
		View game = findViewById(R.id.bouncingBallView1);
		return (game != null && game.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		View game = findViewById(R.id.bouncingBallView1);
		return (game != null && game.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (bar.getId() == R.id.sysbar) {
			// Writes the raw stream steps from 0 to the stream's maximum; flags 0 shows no system
			// volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		} else {
			// Scaled to 0..1 by the bar's maximum: progress 25 on a bar of 100 gives 0.25.
			MusicManager.setMusicVolume(progress / (float) bar.getMax());
		}
	}

	public void onStartTrackingTouch(SeekBar bar) {}

	public void onStopTrackingTouch(SeekBar bar) {}

	/** Portrait: the ball rolls downhill. */
	public void onSensorChanged(SensorEvent event) {
		// Negated so that tilting the right edge down, which reads about -4 on the x axis, gives a
		// positive aX and rolls the ball right.
		aX = -event.values[0];
		aY = event.values[1];
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground; onPause removes it.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		MusicManager.playMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both tracks are paused because the slow track plays instead of the main one while a
		// slow-down is active.
		sensorManager.unregisterListener(this);
		MusicManager.pauseMusic();
		MusicManager.pauseSlowMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tests see both tracks reach the END state here, even the one that was not playing.
		MusicManager.release();
	}

	/**
	 * Sends the score to the leaderboard, under the level as its mode.
	 */
	void submitHighScore(int score) {
		Score s = new Score((double) score, null);
		// The level, from 1 to 4, is boxed to Integer and becomes the leaderboard mode, so each
		// level is ranked apart.
		s.setMode(DIFFICULTY);
		// The observer only logs the outcome; a failed submission is not retried.
		new ScoreController(new RequestControllerObserver() {
			public void requestControllerDidReceiveResponse(RequestController controller) {
				Log.v("DOTS", "Score submitted");
			}

			public void requestControllerDidFail(RequestController controller, Exception e) {
				Log.v("DOTS", "Score not submitted", e);
			}
		}).submitScore(s);
	}
}
