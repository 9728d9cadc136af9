package com.evvemex.zombie;

/**
 * One vertex of a mask, in the mask picture's coordinates scaled to 0..1.
 */
public class Vertices {
    float vX;
    float vY;

    public float getvX() {
        return vX;
    }

    public void setvX(float vX) {
        this.vX = vX;
    }

    public float getvY() {
        return vY;
    }

    public void setvY(float vY) {
        this.vY = vY;
    }
}
