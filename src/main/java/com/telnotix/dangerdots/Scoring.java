/*
 * Stores and reads the last score and the best score for each difficulty in a private
 * SharedPreferences file named "scores". Each value's key is a prefix plus the difficulty number.
 * Reads return 0 when nothing is stored.
 */
package com.telnotix.dangerdots;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Scoring {

	//Saves current score to sharedPreferences
	public static void save_lastscore(Context c, int s, int difficulty) {
		SharedPreferences pref = c.getSharedPreferences("scores", Activity.MODE_PRIVATE);
		Editor pref_edit = pref.edit();
		// Difficulty 2 gives the key "last_score2", so each difficulty keeps its own value.
		pref_edit.putInt("last_score" + Integer.toString(difficulty), s);
		// commit writes synchronously, and its boolean result is ignored.
		pref_edit.commit();
	}
	
	//Return score of saved last score
	public static int get_lastscore(Context c, int difficulty) {
		SharedPreferences pref = c.getSharedPreferences("scores", Activity.MODE_PRIVATE);
		return pref.getInt("last_score" + Integer.toString(difficulty), 0);
	}

	//Saves high score to sharedPreferences
	public static void save_highscore(Context c, int s, int difficulty) {
		SharedPreferences pref = c.getSharedPreferences("scores", Activity.MODE_PRIVATE);
		// Only a strictly greater score replaces the stored one. Because a missing entry reads as
		// 0, a score of 0 or less is never stored.
		if (s > pref.getInt("high_score" + Integer.toString(difficulty), 0)) {
			Editor pref_edit = pref.edit();
			pref_edit.putInt("high_score" + Integer.toString(difficulty), s);
			pref_edit.commit();
		}
	}
	
	//Return score of saved high score
	public static int get_highscore(Context c, int difficulty) {
		SharedPreferences pref = c.getSharedPreferences("scores", Activity.MODE_PRIVATE);
		return pref.getInt("high_score" + Integer.toString(difficulty), 0);
	}
}
