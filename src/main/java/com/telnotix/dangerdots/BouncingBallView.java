package com.telnotix.dangerdots;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.scoreloop.client.android.core.model.Achievement;

import java.util.Random;

/**
 * SurfaceView whose game loop runs on a GameThread; the thread is started on the first
 * surfaceCreated, run again in a new thread on each later one, and stopped in surfaceDestroyed.
 */
class BouncingBallView extends SurfaceView implements SurfaceHolder.Callback {
	// field for our thread handle
	private GameThread thread;
	// runs the same game loop again once the surface has been destroyed and created anew
	private Thread loop;
	private Context mContext;
	private volatile boolean isStarted = false;

    public BouncingBallView(final Context context, AttributeSet attrs) {
        super(context, attrs);
 
        // get a reference to the SurfaceHolder so we can work with the view
        SurfaceHolder holder = getHolder();
        // install callbacks pertaining to the surface
        holder.addCallback(this);
        // create the thread but don't set a state yet
        if(!isStarted){
        	// isStarted is always false during construction, so a new GameThread is always created
        	// here.
        	thread = new GameThread(holder, context, new Handler() {
	            // messages are not handled; the handler is only used to post to the UI thread
	            @Override
	            public void handleMessage(Message m) {}
        	});
        }
        // Must run before the loop's first doDraw, which draws statusMsg and would fail if it were
        // still null.
        thread.setStatusMsg(context);
        
        setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// doPowerup does nothing unless a powerup is left, none is active and the game is
				// running.
				thread.doPowerup();
			}
        });
        
        // enable this view to process keypad events
        setFocusable(true);
    }

    public GameThread getThread() {
    	// return the handle to the thread so the activity can control it
        return thread;
    }

    // so the activity can pass along key events (see onKeyDown method)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	// pass along the return value
    	return thread.doKeyDown(keyCode, msg);
    }
    
    // so the activity can pass along key events which are released
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	// Clears the matching direction flag so held D-pad state does not stick after release.
    	return thread.doKeyUp(keyCode, msg);
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        thread.setRunning(true);
        // start() calls Thread.start only once; a later call runs the loop in a new thread, since a
        // Java thread cannot be restarted.
        start();
    }

    /*
     * Callback invoked when the Surface has been destroyed and must
     * no longer be touched. WARNING: after this method returns, the
     * Surface/Canvas must never be touched again!
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// we have to tell thread to shut down & wait for it to finish or else
    	// it might touch the Surface after we return and explode
    	Log.v("DOTS", "Surface has been destroyed");
    	// join is retried until it returns without interruption, so this method never returns
    	// while the loop might still draw.
    	boolean retry = true;
    	// Clearing mRun first lets run() leave its loop after the current frame, so the join below
    	// can finish.
    	thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                if (loop != null) loop.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    /*
     * Callback invoked when the Surface has been is created or changed
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	// this seems to be necessary to get the thread told about the canvas size
        thread.setSurfaceSize(width, height);
    }
    
    /**
     * Losing focus pauses only a running game; regaining focus always sets the state to running,
     * even if it was never started.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus)
             thread.pause();
        else
        	 thread.unpause();
        
    }
    
    /**
     * Starts the thread on the first call; a later call, once surfaceDestroyed has ended the
     * loop, runs it again in a new thread with the same game state.
     */
    public void start(){
    	if(!isStarted){
    		thread.start();
    		isStarted = true;
    	}else{
    		loop = new Thread(thread);
    		loop.start();
    	}
    }
    
    /**
     * Game loop thread. Every change to game state is made while holding the mSurfaceHolder lock,
     * so input, resizing and drawing never interleave with a frame.
     */
    class GameThread extends Thread {
    	/*
         * State-tracking constants
         */
        public static final int STATE_LOSE = 1;
        /**
         * mMode starts at 0, which matches none of these, so updateGame is skipped until doStart
         * or unpause sets STATE_RUNNING.
         */
        public static final int STATE_PAUSE = 2;
        public static final int STATE_READY = 3;
        public static final int STATE_RUNNING = 4;
        public static final int STATE_WIN = 5;
	    /**
	     * The drawable to use as the background of the animation canvas
	     */
	    private Bitmap mBackground;
	    private Bitmap mBackground2;
	
	    /**
	     * Current height of the surface/canvas.
	     */
	    private int mCanvasHeight;
	
	    /**
	     * Current width of the surface/canvas.
	     */
	    private int mCanvasWidth;
	
	    /** Handler used to post work to the UI thread */
	    private Handler mHandler;
	
	    /** Handle to the surface manager object we interact with */
	    private SurfaceHolder mSurfaceHolder;
	    private GameThread mGameThread;
	    private long mLastTime;
	    private int mMode;
	    private long now;

	    /**
	     * Bitmap for enemies (dotEnemy)
	     */
	    private Bitmap bmpEnemy = BitmapFactory.decodeResource(BouncingBallActivity.appContext.getResources(),
	            R.drawable.greyasteroid);

	    /**
	     * Bitmap for player (ball player)
	     */
	    private Bitmap bmpPlayer = BitmapFactory.decodeResource(BouncingBallActivity.appContext.getResources(),
	            R.drawable.ufo);
	    /**
	     * Bitmap for prizes (explosion)
	     */
	    private Bitmap bmpPrize = BitmapFactory.decodeResource(BouncingBallActivity.appContext.getResources(),
	            R.drawable.starburst);
	    /**
	     * Current score
	     */
	    private int score = 0;
	    private int lastScore;
	    private int highScore;
	    private int health;
	    private int powerupsLeft;
	    private int powerupTime;
	    private boolean powerupActive = false;
	    /**
	     * Scales enemy movement each frame; 0.7 is the normal value and 0.1 while a powerup is
	     * active.
	     */
	    private float speedMultiplier = 0.7f;
	    private int bgcolor = 0xFF00003F;
	    private BouncingBallActivity mActivity = (BouncingBallActivity) BouncingBallActivity.appContext;
	    private Random random = new Random();
	
	    /**
	     * Used to figure out elapsed time between frames
	     */
	    private double elapsed;
	    
	    private Box box = new Box(0xFFD1DAEB);
	    /** The ball that player controls */
	   private Ball ball = new Ball(bmpPlayer);
    
	    private final EnemyModel enemies = new EnemyModel();
	    
	    private final PrizeModel prizes = new PrizeModel();

	    private ProgressDialog mProgressDialog;
	    private boolean mRun = false;
        private double psX;
        private double psY;
        private double bgX1;
        private double bgY1;
        /**
         * The far layer starts at -80, inside its parallax range of -120 to about -2.
         */
        private double bgX2 = -80;
        private double bgY2 = -80;
        private StatusMessage statusMsg;
    	private boolean dRight;
    	private boolean dLeft;
    	private boolean dUp;
    	private boolean dDown;
    	private Achievement _achievement;
	    /**
	     * Create the game loop thread
	     *
	     * @param surfaceHolder
	     * @param context
	     * @param handler handler used by the thread to post work to the UI thread
	     */
	    public GameThread(SurfaceHolder surfaceHolder, Context context,
	            Handler handler) {
	        // get handles to some important objects
	        mSurfaceHolder = surfaceHolder;
	        mHandler = handler;
	        mContext = context;
	
	        mGameThread = this;
	    }
	    
	    /**
	     * Starts the game.
	     */
	    public void doStart(){
	        // Both the clock and the state change under the lock, so a frame in progress never
	        // sees only one of them updated.
	        synchronized (mSurfaceHolder) {
	            // start the clock
	        	mLastTime = System.currentTimeMillis() + 100;

	            // Starting the clock 100 ms ahead makes updateGame skip frames until that delay
	            // has passed.
	            setState(STATE_RUNNING);
	        }
	    }
	    /**
	     * Pauses the physics update & animation.
	     */
	    public void pause() {
	    	synchronized (mSurfaceHolder) {
	    		// Only a running game becomes paused; win, lose and ready states are left as they
	    		// are.
	    		if (mMode == STATE_RUNNING) setState(STATE_PAUSE);
	    	}
	    }
	
	    /**
	     * The actual game loop!
	     *
	     * @see java.lang.Runnable#run()
	     */
	    @Override
	    public void run() {
	        while (mRun) {
	            Canvas c = null;
	            try {
	                // lockCanvas can return null, for example before the surface exists; the
	                // unlock below then must be skipped.
	                c = mSurfaceHolder.lockCanvas(null);
	                synchronized (mSurfaceHolder) {
	                	// Critical section. Don't allow mRun to be set false until
	                    //   we are sure all canvas draw operations are complete.
	                    if (mMode == STATE_RUNNING){
	                    	// Physics only advances while running; when paused the last frame is
	                    	// still redrawn.
	                    	updateGame();
	                    }
	                    // A surface may give no canvas; that frame is then not drawn.
	                    if (c != null) doDraw(c);
	                    
	                }
	            } finally {
	                // do this in a finally so that if an exception is thrown
	                // during the above, we don't leave the Surface in an
	                // inconsistent state
	                if (c != null) {
	                    // Posting in finally keeps the surface unlocked even if a draw or an
	                    // update throws.
	                    mSurfaceHolder.unlockCanvasAndPost(c);
	                }
	            }
	        }
	    }
	    /**
	     * Used to signal the thread whether it should be running or not.
	     * Passing true allows the thread to run; passing false will shut it
	     * down if it's already running. Calling start() after this was most
	     * recently called with false will result in an immediate shutdown.
	     *
	     * @param b true to run, false to shut down
	     */
	    public void setRunning(boolean b) {
	        mRun = b;
	    }
	
	    public boolean isRunning() {
	    	return mRun;
	    }
	
	    /**
	     * Sets the game mode. That is, whether we are running, paused, in the
	     * failure state, in the victory state, etc.
	     *
	     * @see #setState(int, CharSequence)
	     * @param mode one of the STATE_* constants
	     */
	    public void setState(int mode) {
	        synchronized (mSurfaceHolder) {
	            setState(mode, null);
	        }
	    }
	
	    /**
	     * Sets the game mode. That is, whether we are running, paused, in the
	     * failure state, in the victory state, etc.
	     * 
	     * @param mode one of the STATE_* constants
	     * @param message unused
	     */
	    public void setState(int mode, CharSequence message) {
	        synchronized (mSurfaceHolder) {
	            mMode = mode;
	        }
	    }
	
	    /* Callback invoked when the surface dimensions change. */
	    public void setSurfaceSize(int width, int height) {
	        synchronized (mSurfaceHolder) {
	            // synchronized to make sure these all change atomically
	            mCanvasWidth = width;
	            mCanvasHeight = height;

	            // The play area follows the surface, so walls move when the size changes.
	            box.set(0, 0, mCanvasWidth, mCanvasHeight);
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	        	opts.inDither = true;
	        	opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        	// RGB_565 with dithering halves memory per pixel compared with ARGB_8888, at the
	        	// cost of colour depth.
	        	mBackground = BitmapFactory.decodeResource(BouncingBallView.this.getResources(), R.drawable.space1, opts);
	        	mBackground2 = BitmapFactory.decodeResource(BouncingBallView.this.getResources(), R.drawable.space2, opts);
	        }
	    }
	
	    /**
	     * Resumes from a pause.
	     */
	    public void unpause() {
	        // Move the real time clock up to now, but not start the clock
	    	// prevents instant score decent.
	        synchronized (mSurfaceHolder) {
	        	// Restarting the clock here keeps the time spent paused out of the next frame's
	        	// elapsed value, which would otherwise move everything by a large step.
	        	mLastTime = System.currentTimeMillis() + 100;
	            setState(STATE_RUNNING);
	        }
	    }
	    
	    /**
	     * Handles a key-down event.
	     *
	     * @param keyCode the key that was pressed
	     * @param msg the original event object
	     * @return true if the key was handled, or else false
	     */
	    boolean doKeyDown(int keyCode, KeyEvent msg) {
	        // Only the four D-pad keys are handled; any other key returns false so the system can
	        // deal with it.
	        boolean handled = false;
	        synchronized (mSurfaceHolder) {
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
	        		dRight = true;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
	        		dLeft = true;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
	        		dUp = true;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
	        		dDown = true;
	        		handled = true;
	        	}
	        }
	        return handled;
	    }
	
	    /**
	     * Handles a key-up event.
	     *
	     * @param keyCode the key that was pressed
	     * @param msg the original event object
	     * @return true if the key was handled and consumed, or else false
	     */
	    boolean doKeyUp(int keyCode, KeyEvent event) {
	        boolean handled = false;
	        synchronized (mSurfaceHolder) {
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
	        		dRight = false;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
	        		dLeft = false;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
	        		dUp = false;
	        		handled = true;
	        	}
	        	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
	        		dDown = false;
	        		handled = true;
	        	}
	        }
	        return handled;
	    }
	    
	    /**
	     * Draws the backgrounds, ball, enemies, prizes and status to the provided Canvas.
	     */
	    private void doDraw(Canvas canvas) {
	        // Fills the whole surface first so the offset backgrounds never leave gaps of an
	        // earlier frame showing.
	        box.draw(canvas, bgcolor);
	        canvas.drawBitmap(mBackground, (int)bgX1, (int)bgY1, null);
	        canvas.drawBitmap(mBackground2, (int)bgX2, (int)bgY2, null);
	        ball.draw(canvas);
	        enemies.draw(canvas);
	        prizes.draw(canvas);
	        statusMsg.draw(canvas);
	        
	    }
	    /**
	     * The score figures and powerup values are taken from the newly built StatusMessage.
	     */
	    public void setStatusMsg(Context context){
	    	statusMsg = new StatusMessage(0xFF00FFFF);
	        lastScore = statusMsg.getLastScore();
	        highScore = statusMsg.getHighScore();
	        health = statusMsg.getHealth();
	        powerupsLeft = statusMsg.getPowerupsLeft();
	        powerupTime = statusMsg.getPowerupTime();
	    }
	    private void updateGame() {
	        now = System.currentTimeMillis();

	        // Do nothing if mLastTime is in the future.
	        // This allows the game-start to delay the start of the physics
	        // by 100ms or whatever.
	        if (mLastTime > now) return;
	        
	        // Elapsed time in seconds, for example 16 ms gives 0.016. It scales movement so speed
	        // does not depend on frame rate.
	        elapsed = (now - mLastTime) / 1000.0;
	
	        mLastTime = now;
	        
	        if(ball.hasHitEnemy(enemies)) {
	        	// Each frame in contact costs 1 health, so touching for 30 frames costs 30. Game
	        	// over comes on a hit frame once health is already 0.
	        	if(health > 0){
	        		health -= 1;
	        		BouncingBallActivity.v.vibrate(15);
	        		bgcolor = 0xFF3F003F;
	        	}else{
	        		gameOver();
	        	}
	        }else{
	        	bgcolor = 0xFF919191;
	        }
	        // Hit a prize.
	        if(ball.hasHitPrize(prizes)) {
	        	// vibrate
	        	BouncingBallActivity.v.vibrate(25);
	        	MusicManager.playPrize();
	        	
	        	int amount = enemies.enemies.size();
	        	// A prize is worth 100 per enemy on screen, with a minimum of 100; with 4 enemies
	        	// it is worth 400.
	        	score += (amount > 0 ? amount * 100 : 100);
	        	
	        	prizes.addPrize(bmpPrize, 0, 0, mCanvasWidth, mCanvasHeight);
	        	
	        	// Add new enemy for every prize grabbed.
	        	if(enemies.getEnemies().size() < BouncingBallActivity.MAX_ENEMIES || BouncingBallActivity.DIFFICULTY == 4){
	        		
	        		// Each speed component is 40 × (±1 to ±4) × elapsed. At elapsed 0.016 that is
	        		// about 0.64 to 2.56 pixels per frame, applied later without time scaling.
	        		enemies.addEnemy(bmpEnemy, 40.0f * getRandom(2) * elapsed, 40.0f * getRandom(2) * elapsed, mCanvasWidth, mCanvasHeight, ball);
	        	}
	        }
	        
	        // Tilt times 110 times elapsed gives the ball's displacement this frame. Only Y has
	        // the calibration offset subtracted.
	        psX = BouncingBallActivity.aX * 110.0 * elapsed;
	        psY = (BouncingBallActivity.aY - Calibration.getOffsetY(mContext)) * 110.0 * elapsed;
	        // A held D-pad key pushes the ball like a firm tilt that way.
	        psX += ((dRight ? 5 : 0) - (dLeft ? 5 : 0)) * 110.0 * elapsed;
	        psY += ((dDown ? 5 : 0) - (dUp ? 5 : 0)) * 110.0 * elapsed;
	        // ball with wall.
	        ball.moveWithCollisionDetection(box, psX, psY);
	        // Update enemies.
	        enemies.moveWithCollisionDetection(box, speedMultiplier);
	        
	        updateBGs();
	        
	        // Keeps at least one prize on screen at all times.
	        if(prizes.getPrizes().size() == 0){
	        	prizes.addPrize(bmpPrize, 0, 0, mCanvasWidth, mCanvasHeight);
	        }
	        
	        if(powerupActive){
	        	// powerupTime counts frames, not seconds, so at 60 fps 500 frames last about 8 s.
	        	powerupTime -= 1;
	        	if(powerupTime == 0){
	        		MusicManager.pauseSlowMusic();
	        		MusicManager.playMusic();
	        		speedMultiplier =  0.7f;
	        		powerupActive = false;
	        	}
	        }
	        
	        statusMsg.update(score, lastScore, highScore, health, powerupsLeft, powerupTime);
	    }
	    /**
	     * Each layer moves by a fraction of the ball's motion: 0.2 for the near layer and 0.08 for
	     * the far one. Once it goes out of range it is clamped to the nearer end, and it stays
	     * there only until it moves again.
	     */
	    private void updateBGs(){
	        // bg1 parallax, clamped to its range
	        if(bgX1 >= -140 && bgX1 <= -5){
	        	bgX1 += psX * 0.2;
	        }else{
	        	bgX1 = bgX1 > -5 ? -5 : -140;
	        }
	        if(bgY1 >= -140 && bgY1 <= -5){
	        	bgY1 += psY * 0.2;
	        }else{
	        	bgY1 = bgY1 > -5 ? -5 : -140;
	        }
	        // bg2 parallax, clamped to its range
	        if(bgX2 >= -120 && bgX2 <= -5){
	        	bgX2 += psX * 0.08;
	        }else{
	        	bgX2 = bgX2 > -5 ? -5 : -120;
	        }
	        if(bgY2 >= -120 && bgY2 <= -2){
	        	bgY2 += psY * 0.08;
	        }else{
	        	bgY2 = bgY2 > -2 ? -2 : -120;
	        }
	    }
	    /**
	     * Returns a value with magnitude in [1, 4) and a random sign. The argument is ignored.
	     */
	    private float getRandom(int num){
	    	boolean neg = random.nextBoolean();
	    	float val = (random.nextFloat() * 3.0f) + 1;
	    	return neg ? -1.0f * val : val;
	    }

		/**
		 * Clears the board, saves and reloads the scores, and resets health to 100 and powerups to
		 * 3.
		 */
		public void gameOver(){
			
			MusicManager.pauseSlowMusic();
			MusicManager.playMusic();
			// Both lists are emptied on the game thread, under the lock held by run().
			prizes.prizes.removeAll(prizes.prizes);
			enemies.enemies.removeAll(enemies.enemies);
			Scoring.save_highscore(BouncingBallActivity.appContext, score, BouncingBallActivity.DIFFICULTY);
			Scoring.save_lastscore(BouncingBallActivity.appContext, score, BouncingBallActivity.DIFFICULTY);
			lastScore = Scoring.get_lastscore(BouncingBallActivity.appContext, BouncingBallActivity.DIFFICULTY);
			highScore = Scoring.get_highscore(BouncingBallActivity.appContext, BouncingBallActivity.DIFFICULTY);
			score = 0;
			powerupTime = 0;
			powerupActive = false;
			speedMultiplier = 0.7f;
			health = 100;
			powerupsLeft = 3;
			// A dialog can only be shown on the UI thread, so it is posted through the handler.
			mHandler.post(new Runnable(){
				public void run() {
					new AlertDialog.Builder(mContext)
								   .setTitle("Game Over")
								   .setMessage("Score: " + lastScore + "\nHigh Score: " + highScore)
								   .setPositiveButton("Support", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int whichButton) {
								    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BouncingBallActivity.SUPPORT_URL));
								    		mActivity.startActivity(browserIntent);
									    }
									})
								   .setNegativeButton("Main Menu", new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int whichButton) {
									    	mActivity.setContentView(BouncingBallActivity.flipper);
									    	
									    }
									}).show();
					
					// Runs right after show(), without waiting for either button.
					mActivity.submitHighScore(lastScore);
				}
			});
		}
		public void doPowerup(){
			// Called from the UI thread's click listener, so it takes the lock like every other
			// change to game state.
			synchronized (mSurfaceHolder) {
				if(powerupsLeft > 0 && !powerupActive && mMode == STATE_RUNNING){
					MusicManager.playSlowdown();
					MusicManager.pauseMusic();
					MusicManager.playBallsHalf();

					powerupActive = true;
					speedMultiplier = 0.1f;
					// 500 update frames, counted down in updateGame.
					powerupTime = 500;
					powerupsLeft -= 1;
				}
			}
		}
	}
}
