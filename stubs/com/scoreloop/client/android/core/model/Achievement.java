/*
 * Stand-in for the Scoreloop SDK's Achievement (an online leaderboard service that no registry
 * serves): only the type that the game declares.
 */
package com.scoreloop.client.android.core.model;

public class Achievement {
}
