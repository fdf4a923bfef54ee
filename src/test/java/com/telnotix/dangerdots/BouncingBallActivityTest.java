/*
 * Drives the start activity through its menu: the page flips, the volume bars, the support link,
 * starting a level, the slow-down tap, and pausing and resuming. Each test gets a freshly launched
 * activity from GameTestBase; playLevel clicks a level button and gives the game view a 480×800
 * surface without starting its loop, step runs a single update, and private state is read and
 * written by field name with get and set. Tests that need the real loop call surfaceCreated and
 * use rollRight, which waits for the ball to reach 460, the right wall less the ball's radius of
 * 20.
 */
package com.telnotix.dangerdots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The start, its menu and what it starts. */
public class BouncingBallActivityTest extends GameTestBase {

	/**
	 * The id of the child the flipper shows, compared with the page ids from the layout.
	 */
	private int page() {
		return ((ViewFlipper) BouncingBallActivity.flipper).getCurrentView().getId();
	}

	/**
	 * Reads a static MediaPlayer field of MusicManager by its name.
	 */
	private static MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) get(MusicManager.class, name);
	}

	@Test
	public void startShowsTheMenuAndPlaysTheMusic() throws Exception {
		// The menu root kept in flipper must be the view with the dangerdots id, and the first
		// page shown must be the menu.
		assertSame(activity, BouncingBallActivity.appContext);
		assertSame(BouncingBallActivity.flipper, activity.findViewById(R.id.dangerdots));
		assertEquals(R.id.gameMenu, page());
		assertTrue(player("music").isPlaying());
	}

	@Test
	public void howToPlayFlipsToTheInstructionsAndBack() {
		activity.findViewById(R.id.btnInstructions).performClick();
		assertEquals(R.id.instructions, page());
		ViewGroup instructions = activity.findViewById(R.id.instructions);
		List<String> shown = new ArrayList<String>();
		// Every child of the instructions page is cast to TextView, so a child of another kind
		// would fail this test.
		for (int i = 0; i < instructions.getChildCount(); i++) {
			shown.add(((TextView) instructions.getChildAt(i)).getText().toString());
		}
		for (int text : new int[] { R.string.lblHowtoplay, R.string.htpStep1, R.string.htpStep2,
				R.string.htpStep3, R.string.calibrate, R.string.slowDown }) {
			assertTrue(shown.contains(activity.getString(text)));
		}
		activity.findViewById(R.id.btnInstBack).performClick();
		assertEquals(R.id.gameMenu, page());
	}

	@Test
	public void volumeBarsSetTheMusicStreamAndTheMusicLevel() throws Exception {
		// the background music bar's starting level is applied at the start
		assertEquals(0.5f, shadowOf(player("music")).getLeftVolume(), 0.001f);
		((SeekBar) activity.findViewById(R.id.sysbar)).setProgress(3);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		((SeekBar) activity.findViewById(R.id.bgbar)).setProgress(25);
		// 25 on this bar gives 0.25, which means the bar's maximum is 100.
		assertEquals(0.25f, shadowOf(player("music")).getLeftVolume(), 0.001f);
		// The slow track starts at the same level the bar set for the main track.
		MusicManager.playBallsHalf();
		assertEquals(0.25f, shadowOf(player("slowmusic")).getLeftVolume(), 0.001f);
	}

	@Test
	public void supportOpensTheLinkInABrowser() {
		activity.findViewById(R.id.btnSupport).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(BouncingBallActivity.SUPPORT_URL), browser.getData());
	}

	@Test
	public void aLevelButtonCalibratesAndStartsThatLevel() throws Exception {
		// Scores are saved under mode 3 before Hard starts, so the status can only show them if
		// the level is set before the game layout is inflated.
		Scoring.save_highscore(activity, 900, 3);
		Scoring.save_lastscore(activity, 400, 3);
		// The raw reading 3.4 must be saved as the offset 3.
		BouncingBallActivity.aY = 3.4f;
		playLevel(R.id.btnHard);
		assertEquals(3, BouncingBallActivity.DIFFICULTY);
		assertTrue(BouncingBallActivity.MAX_ENEMIES > 5); // more than Easy's
		assertEquals(3, Calibration.getOffsetY(activity));
		assertEquals(BouncingBallView.GameThread.STATE_RUNNING, get(thread, "mMode"));
		StatusMessage status = (StatusMessage) get(thread, "statusMsg");
		assertEquals(900, status.getHighScore());
		assertEquals(400, status.getLastScore());
		// the loop runs: under a tilt the ball rolls on to the right wall
		view.surfaceCreated(holder);
		// 460 is the 480-wide surface less the ball's radius of 20.
		assertEquals(460, rollRight(), 0);
	}

	@Test
	public void aTapSlowsTheEnemiesDownOnce() throws Exception {
		playLevel(R.id.btnEasy);
		// The tap spends one slow-down: the enemies drop to speed factor 0.1 and the slow track
		// replaces the main one.
		view.performClick();
		assertTrue(player("slowmusic").isPlaying());
		assertFalse(player("music").isPlaying());
		assertTrue(shadowOf((SoundPool) get(MusicManager.class, "sounds")).wasResourcePlayed(R.raw.beong));
		assertEquals(0.1f, get(thread, "speedMultiplier"));
		assertEquals(2, get(thread, "powerupsLeft"));
		// A second tap while slowed does not spend another.
		view.performClick(); // a second tap while slowed does nothing
		assertEquals(2, get(thread, "powerupsLeft"));
		step();
		StatusMessage status = (StatusMessage) get(thread, "statusMsg");
		// One frame in, the status bar shows 499 as the time left.
		assertEquals(499, status.getPowerupTime()); // the time bar
		set(thread, "powerupTime", 1);
		step();
		assertEquals(0, status.getPowerupTime()); // the count left again
		assertEquals(2, status.getPowerupsLeft());
		assertEquals(0.7f, get(thread, "speedMultiplier"));
		assertTrue(player("music").isPlaying());
		assertFalse(player("slowmusic").isPlaying());
	}

	@Test
	public void focusAndLeavingPauseAndResume() throws Exception {
		playLevel(R.id.btnMedium);
		// Losing window focus pauses the thread, and getting it back resumes it.
		view.onWindowFocusChanged(false);
		assertEquals(BouncingBallView.GameThread.STATE_PAUSE, get(thread, "mMode"));
		view.onWindowFocusChanged(true);
		assertEquals(BouncingBallView.GameThread.STATE_RUNNING, get(thread, "mMode"));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// controller.pause runs onPause, which stops the music and removes the accelerometer
		// listener; resume restores both.
		controller.pause();
		assertFalse(player("music").isPlaying());
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(player("music").isPlaying());
		assertTrue(shadowOf(sensors).hasListener(activity));
		// the surface goes with the app and comes back with it: the loop runs again
		view.surfaceCreated(holder);
		view.surfaceDestroyed(holder);
		view.surfaceCreated(holder);
		assertEquals(460, rollRight(), 0);
		// closing the app releases both tracks, though only one plays
		MediaPlayer music = player("music"), slowmusic = player("slowmusic");
		// Taking the activity through to destroy must end both players.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(slowmusic).getState());
	}
}
