package com.telnotix.dangerdots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Holds the enemies and moves them. Each one bounces off the box walls.
 */
public class EnemyModel {

/** The list of enemies currently in play */
    public final List<Enemy> enemies = new LinkedList<Enemy>();

    /**
     * Speeds are in pixels per frame; no elapsed time is applied.
     */
    public void moveWithCollisionDetection(Box box, float speedMultiplier) {
        for (final Enemy enemy : enemies) {
            enemy.x += enemy.speedX * speedMultiplier;
            enemy.y += enemy.speedY * speedMultiplier;

            // After a bounce the enemy is snapped back inside the wall so it cannot stay outside
            // and reverse every frame.
            if (enemy.x + enemy.radius > box.xMax) {
                enemy.speedX = -enemy.speedX;
                enemy.x = box.xMax - enemy.radius;
            } else if (enemy.x - enemy.radius < box.xMin) {
                enemy.speedX = -enemy.speedX;
                enemy.x = box.xMin + enemy.radius;
            }
            if (enemy.y + enemy.radius > box.yMax) {
                enemy.speedY = -enemy.speedY;
                enemy.y = box.yMax - enemy.radius;
            } else if (enemy.y - enemy.radius < box.yMin) {
                enemy.speedY = -enemy.speedY;
                enemy.y = box.yMin + enemy.radius;
            }
        }
    }

    /**
     * Gets a copy of the list of enemies.
     * @return
     */
    public List<Enemy> getEnemies() {
        // Copy, so callers may iterate while the list changes. Counting alone reads the live list.
        return new ArrayList<Enemy>(enemies);
    }

    public void addEnemy(Bitmap bmp, double vX, double vY, float width, float height, Ball ball) {
        enemies.add(new Enemy(bmp, vX, vY, width, height, ball));
    }

    /**
     * Draws all enemies onto the canvas
     * @param canvas The Canvas to be drawn onto.
     */
    public void draw(Canvas canvas) {
        for (final Enemy enemy : enemies) {
        	// Bounds are rebuilt from the centre every frame, so the sprite is drawn as a 30×30
        	// square.
        	enemy.bounds.set(enemy.x - enemy.radius, enemy.y - enemy.radius, enemy.x + enemy.radius, enemy.y + enemy.radius);
        	canvas.drawBitmap(enemy.mBmp, null, enemy.bounds, null);
        }
    }

    /**
     * Represents and draws one enemy bounding box
     *
     */
    public static final class Enemy {
        /** the radius of this enemy ball */
        float radius = 15.0f;
        /** Horizontal velocity */
        double speedX;
        /** Vertical velocity */
        double speedY;

        /** current horizontal coordinate */
        float x;
        /** current vertical coordinate */
        float y;
        
        Random random = new Random();
    
        private Bitmap mBmp; // the sprite
        RectF bounds = new RectF();
        
        public Enemy(Bitmap bmp, double vX, double vY, float maxWidth, float maxHeight, Ball ball) {
            speedX = vX;
            speedY = vY;
            
            // When the ball is in the right half, the vertical spawn range is the upper half of
            // the height.
            float spawnHeight = ball.x > maxWidth / 2 ? maxHeight / 2 : maxHeight;
            
            // x is in [radius, maxWidth − radius), so a new enemy is fully inside horizontally.
            x = random.nextFloat() * (maxWidth - 2 * radius) + radius;
            y = random.nextFloat() * (spawnHeight - 2 * radius) + radius;
            
            mBmp = bmp;
        }
    }

}
