/*
 * Holds the game's audio in static state: loadSound builds a SoundPool for short effects and two
 * MediaPlayer tracks, and must run before any other method, since each one uses those fields.
 * Effects play through playPrize and playSlowdown; playMusic and playBallsHalf restart a looping
 * track from its beginning only when it is not already playing, and the pause methods halt it.
 * Playback and pause calls do nothing while sound is false.
 */
package com.telnotix.dangerdots;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class MusicManager {
	
	private static MediaPlayer slowmusic;
	private static MediaPlayer music;
	private static SoundPool sounds;
	private static int slowdown;
	private static int select;
	private static int found;
	private static int prize;
	private static boolean hasStarted = false;
	/**
	 * The slow-down track's volume, set by setMusicVolume(float); the activity applies the
	 * background music bar's level at the start.
	 */
	private static float musicLevel;

	private static boolean sound = true;
	public static void loadSound(Context context){
		  // Instantiate SoundPool
	      sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	      // Load sounds, store sound id;
	      slowdown = sounds.load(context, R.raw.beong, 1);
	      // Only the returned sound IDs are kept; play uses them to pick a loaded sample.
	      prize = sounds.load(context, R.raw.bleep1, 1);

		  //Load music
		  music = MediaPlayer.create(context, R.raw.balls);
		  slowmusic = MediaPlayer.create(context, R.raw.ballshalf);
	}
	/**
	 * Sets only the main track's volume; musicLevel, used by the slow track, is left unchanged.
	 */
	public static void setMusicVolume(float leftVol, float rightVol){
		music.setVolume(leftVol, rightVol);
	}
	public static void playPrize(){
		if(sound){
			sounds.play(prize, 0.05f, 0.05f, 1, 0, 1f);
		}
	}
	public static void playBallsHalf(){
		if(sound){
            if(!slowmusic.isPlaying()){
                slowmusic.seekTo(0);
                slowmusic.setLooping(true);
                // musicLevel stays 0 until setMusicVolume(float) is called, so the slow track is
                // silent before then.
                slowmusic.setVolume(musicLevel, musicLevel);
            	slowmusic.start();
            }
		}
	}
	
	public static void playSlowdown(){
		if(sound){
		 sounds.play(slowdown, 0.7f, 0.7f, 1, 0, 1f);
		}
	}

	public final static void playMusic() {
        if (sound) {
            if(!music.isPlaying()){
                music.seekTo(0);
                music.setLooping(true);
                music.start();
            }
        }
    }
	public final static void setMusicVolume(float volume) {
		musicLevel = volume; 
        music.setVolume(volume, volume);
    }
	public final static void pauseMusic() {
        if (sound) {
        	hasStarted = false;
            if (music.isPlaying()) {
                music.pause();
            }
        }
    }
	public final static void pauseSlowMusic() {
        if (sound) {
        	hasStarted = false;
            if (slowmusic.isPlaying()) {
            	slowmusic.pause();
            }
        }
    }
    public final static void release() {
        // Both tracks are stopped and released, whether playing, paused or never started.
        	music.stop();
        	// After release neither player can be used again until loadSound creates new ones.
        	music.release();
        	slowmusic.stop();
        	slowmusic.release();
    }
}
