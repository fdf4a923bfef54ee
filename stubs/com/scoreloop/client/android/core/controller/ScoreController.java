/*
 * Stand-in for the Scoreloop SDK's ScoreController (an online leaderboard service that no
 * registry serves): the leaderboard is kept in memory, each score in the order received.
 */
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreController extends RequestController {
	private static final List<Score> submitted = new ArrayList<Score>();

	public ScoreController(RequestControllerObserver observer) {
		super(observer);
	}

	public void submitScore(Score score) {
		synchronized (submitted) {
			submitted.add(score);
		}
		// Reports success at once. The Scoreloop SDK answers only after its server replies.
		observer.requestControllerDidReceiveResponse(this);
	}

	/** The scores submitted so far, oldest first. */
	public static List<Score> getSubmittedScores() {
		synchronized (submitted) {
			return new ArrayList<Score>(submitted);
		}
	}
}
