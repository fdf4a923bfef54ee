package com.telnotix.dangerdots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Holds prizes, each drawn as an animated sprite strip.
 */
public class PrizeModel {

/** The list of prizes currently in play */
    public final List<Prize> prizes = new LinkedList<Prize>();

    /**
     * Gets a copy of the list of prizes.
     * @return
     */
    public List<Prize> getPrizes() {
        // Returns a copy, so it is a snapshot.
        return new ArrayList<Prize>(prizes);
    }

    public void addPrize(Bitmap bmp, float speedX, float speedY, float width, float height) {
    	float[] startPos = getStartPosition(width, height);
        prizes.add(new Prize(bmp, speedX, speedY, startPos[0], startPos[1]));
    }
    private void setRect(Prize prize) {
        // Frame n starts at 230·n px on the strip, so frame 6 runs from 1380 to 1610.
        prize.mRect.left = prize.mBmpWidth * prize.mFrame;
        prize.mRect.right = prize.mRect.left + prize.mBmpWidth;
    }
    /**
     * Draws all prizes onto the canvas
     * @param canvas The Canvas to be drawn onto.
     */
    public void draw(Canvas canvas) {
        for (final Prize prize : prizes) {
        	// The frame runs 0→6→0 back and forth, one step per draw, so the animation speed
        	// depends on frame rate.
        	if(prize.mFrame == 6){
        		prize.mReverse = true;
        	}
        	setRect(prize);
            // Draws at 1/4 of the frame size: 230×200 becomes about 56×50, centred on the
            // coordinates.
            prize.bounds.set(prize.coordX - prize.mBmpWidth / 8, prize.coordY - prize.mBmpHeight / 8, prize.coordX + prize.mBmpWidth / 8, prize.coordY + prize.mBmpHeight / 8);
            
            canvas.drawBitmap(prize.mBmp, prize.mRect, prize.bounds, null);
            if(!prize.mReverse){
            	prize.mFrame++;
            }else{
            	prize.mFrame--;
            	if(prize.mFrame == 0){
            		prize.mReverse = false;
            	}
            }
        }
    }

    /**
     * Represents and draws one prize bounding box
     *
     */
    public static final class Prize {
        /** the radius of this prize */
        float radius = 25.0f;
        /** Horizontal velocity */
        float speedX;
        /** Vertical velocity */
        float speedY;

        /** current horizontal coordinate */
        float coordX;
        /** current vertical coordinate */
        float coordY;
        
        /** Old coordinates */
        float oldX;
        float oldY;
        RectF bounds = new RectF();


        private Bitmap mBmp; // the animation sequence
        private Rect mRect = new Rect(); // the source region of the current frame
        private int mBmpWidth = 230; // width of one frame
        private int mBmpHeight = 200; // height of one frame
        private int mFrame = 0;
        private boolean mReverse = false;
        public Prize(Bitmap bmp, float vX, float vY, float posX, float posY) {
            speedX = vX;
            speedY = vY;
            
            coordX = posX;
            coordY = posY;

            mBmp = bmp;
            // The source covers rows 10 to 210, 200 px, which matches mBmpHeight.
            mRect.top = 10;
            mRect.bottom = 210;

        }
    }

    private float[] getStartPosition(float maxWidth, float maxHeight){
    	float[] coords = new float[2];
    	Random random = new Random();
		// Keeps the centre 15 px from every edge; a width of 300 gives x in [15, 285).
		coords[0] = (random.nextFloat() * (maxWidth - 30)) + 15; // for x
		coords[1] = (random.nextFloat() * (maxHeight - 30)) + 15; // for y
    	return coords;
    }
}
