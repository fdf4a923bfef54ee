/*
 * Ends a Medium game with a chosen score by putting an enemy on the ball at zero health and
 * running one frame. The tests then check the scores saved for level 2, the text of the Game Over
 * dialog, the score sent to the leaderboard, and what each dialog button does. The main looper is
 * idled after each step, so anything posted from the frame has run before it is read.
 */
package com.telnotix.dangerdots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Score;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Game over: the scores kept per level, the dialog, and the leaderboard. */
public class GameOverTest extends GameTestBase {

	/** Ends the medium level's game with this score by a touch at 0 health. */
	private AlertDialog endGameWith(int score) throws Exception {
		// The enemy placed on the ball makes this frame a hit, and a hit at zero health ends the
		// game.
		playLevel(R.id.btnMedium);
		enemyOnBall();
		set(thread, "score", score);
		set(thread, "health", 0);
		step();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void gameOverSavesShowsAndSubmitsTheScore() throws Exception {
		AlertDialog dialog = endGameWith(700);
		assertEquals(700, Scoring.get_lastscore(activity, 2));
		assertEquals(700, Scoring.get_highscore(activity, 2));
		assertEquals("Game Over", shadowOf(dialog).getTitle());
		assertEquals("Score: 700\nHigh Score: 700", shadowOf(dialog).getMessage());
		// The leaderboard list is static and keeps the scores of earlier tests, so only the last
		// entry belongs to this game.
		List<Score> board = ScoreController.getSubmittedScores();
		Score submitted = board.get(board.size() - 1);
		assertEquals(700.0, submitted.getResult(), 0);
		// The Medium level gives mode 2.
		assertEquals(Integer.valueOf(2), submitted.getMode());

		// The negative button leads back to the main menu.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(BouncingBallActivity.flipper, activity.findViewById(R.id.dangerdots));
	}

	@Test
	public void aLowerScoreKeepsTheHighScoreAndSupportOpensTheLink() throws Exception {
		// A high score of 700 is saved first, so the lower score of 200 must not replace it.
		Scoring.save_highscore(activity, 700, 2);
		AlertDialog dialog = endGameWith(200);
		assertEquals(200, Scoring.get_lastscore(activity, 2));
		assertEquals(700, Scoring.get_highscore(activity, 2));
		assertEquals("Score: 200\nHigh Score: 700", shadowOf(dialog).getMessage());

		// The positive button opens the support link.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse(BouncingBallActivity.SUPPORT_URL),
				shadowOf(activity).getNextStartedActivity().getData());
	}
}
