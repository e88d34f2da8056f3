/*
 * Holds the twelve control and end points of one moon outline, read from a flat coordinate array.
 */
package com.baidu.dusecurity.module.trojan.uiutils.moonbtnview;

import android.graphics.Point;

public final class MoonPointSet {
    public Point ctrlPointB;
    public Point ctrlPointC;
    public Point ctrlPointD;
    public Point ctrlPointE;
    public Point ctrlPointF;
    public Point ctrlPointH;
    public Point ctrlPointI;
    public Point ctrlPointJ;
    public Point ctrlPointK;
    public Point ctrlPointL;
    public Point endPoint;
    public Point startPoint;

    /**
     * Expects at least 24 values as x,y pairs in the order start, B, C, D, E, F, end, H, I, J, K,
     * L, which differs from the field order; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public MoonPointSet(int[] coords){
        startPoint = new Point(coords[0], coords[1]);
        ctrlPointB = new Point(coords[2], coords[3]);
        ctrlPointC = new Point(coords[4], coords[5]);
        ctrlPointD = new Point(coords[6], coords[7]);
        ctrlPointE = new Point(coords[8], coords[9]);
        ctrlPointF = new Point(coords[10], coords[11]);
        endPoint = new Point(coords[12], coords[13]);
        ctrlPointH = new Point(coords[14], coords[15]);
        ctrlPointI = new Point(coords[16], coords[17]);
        ctrlPointJ = new Point(coords[18], coords[19]);
        ctrlPointK = new Point(coords[20], coords[21]);
        ctrlPointL = new Point(coords[22], coords[23]);
    }
}
