/*
 * Pairs a drawable resource id with a text label.
 */
package com.evvemex.zombie;

public class Data {
    Data(int imageId, String text) {
        this.imageId = imageId;
        this.txt = text;
    }
    public int imageId;
    public String txt;
}
