/*
 * Stores and reads integer calibration offsets in the private "calibration" preferences file;
 * getOffsetX and getOffsetY return 0 for a key never saved.
 */
package com.telnotix.dangerdots;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves calibration data preferences.
 *
 */
public class Calibration {
	public static void saveOffset(Context context, String direction, final int offset){
		SharedPreferences prefs = context.getSharedPreferences("calibration", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Only "offsetX" and "offsetY" are read back by the getters.
		editor.putInt(direction, offset);
		editor.commit();
	}
	public static int getOffsetX(Context context){
		SharedPreferences prefs = context.getSharedPreferences("calibration", Context.MODE_PRIVATE);
		return prefs.getInt("offsetX", 0);
	}
	public static int getOffsetY(Context context){
		SharedPreferences prefs = context.getSharedPreferences("calibration", Context.MODE_PRIVATE);
		return prefs.getInt("offsetY", 0);
	}
}
