package com.telnotix.dangerdots;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Holds powerups at random positions, each drawn as a circle in its own colour.
 */
public class PowerupModel {

/** The list of powerups currently in play */
    public final List<Powerup> powerups = new LinkedList<Powerup>();

    /**
     * Gets a copy of the list of powerups.
     * @return
     */
    public List<Powerup> getPowerups() {
        // Returns a copy, so callers can iterate while the list is changed.
        return new ArrayList<Powerup>(powerups);
    }
    
    public String getType(Powerup pup){
    	return pup.type;
    }

    public void addPowerup(String type, int color, float vX, float vY, float width, float height) {
    	float[] startPos = getStartPosition(width, height);
        powerups.add(new Powerup(type, color, vX, vY, startPos[0], startPos[1]));
    }
    
    /**
     * Draws all powerups onto the canvas
     * @param canvas The Canvas to be drawn onto.
     */
    public void draw(Canvas canvas) {
        for (final Powerup powerup : powerups) {
            powerup.bounds.set(powerup.coordX - powerup.radius, powerup.coordY - powerup.radius, powerup.coordX + powerup.radius, powerup.coordY + powerup.radius);
            canvas.drawOval(powerup.bounds, powerup.paint);
        }
    }

    /**
     * Represents and draws one powerup bounding box
     *
     */
    public static final class Powerup {
        /** the radius of this powerup */
        float radius = 20.0f;
        /** Horizontal velocity */
        float speedX;
        /** Vertical velocity */
        float speedY;

        /** current horizontal coordinate */
        float coordX;
        /** current vertical coordinate */
        float coordY;
        /** type of powerup */
        String type;
        
        /** rebuilt from the centre on every draw */
        RectF bounds = new RectF();
        /** filled with the powerup's colour */
        Paint paint = new Paint();

        public Powerup(String pType, int pColor, float vX, float vY, float posX, float posY) {
            speedX = vX;
            speedY = vY;
            
            coordX = posX;
            coordY = posY;
            
            type = pType;
            paint.setColor(pColor);

        }
    }

    /**
     * Keeps the centre 20 px from every edge; a width of 400 gives x in [20, 380).
     */
    private float[] getStartPosition(float maxWidth, float maxHeight){
    	float[] coords = new float[2];
    	Random random = new Random();
	    // Reseeding with the generator's own output gives no more randomness than it had.
	    random.setSeed(random.nextLong());
	    coords[0] = (random.nextFloat() * (maxWidth - 40)) + 20; // for x
	    coords[1] = (random.nextFloat() * (maxHeight - 40)) + 20; // for y
    	return coords;
    }
}
