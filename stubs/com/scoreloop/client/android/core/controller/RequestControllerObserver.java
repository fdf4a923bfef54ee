/*
 * Stand-in for the Scoreloop SDK's RequestControllerObserver (an online leaderboard service that
 * no registry serves): told how a request ended.
 */
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {
	void requestControllerDidReceiveResponse(RequestController controller);

	void requestControllerDidFail(RequestController controller, Exception exception);
}
