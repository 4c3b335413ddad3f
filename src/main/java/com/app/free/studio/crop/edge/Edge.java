/*
 * Coordinates start at 0 and change only through setCoordinate and offset. Width and height are
 * RIGHT - LEFT and BOTTOM - TOP at the moment of the call, so both are 0 before any window is
 * placed.
 */
package com.app.free.studio.crop.edge;

/**
 * The four edges of the crop window, each with its coordinate in view pixels. There is one crop
 * window on screen at a time, so the edges are shared.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
