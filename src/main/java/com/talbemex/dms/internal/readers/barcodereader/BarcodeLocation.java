/*
 * Holds the four corner points of one detected barcode, in the order top-left, top-right,
 * bottom-right, bottom-left, and maps each Quadrant to its index in that list. parseJson builds an
 * instance from a "points" array of [x, y] pairs and returns null if the JSON is malformed.
 */
package com.talbemex.dms.internal.readers.barcodereader;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeLocation
{
    private static final String TAG_Points = "points";

    /**
     * Always holds exactly four points, stored in the order the constructor received them.
     */
    private final List<Point> mPoints;

    public enum Quadrant
    {
        TopLeft,
        TopRight,
        BottomRight,
        BottomLeft
    }

    BarcodeLocation(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy)
    {
        mPoints = new ArrayList<Point>();
        mPoints.add(new Point(ax,ay));
        mPoints.add(new Point(bx,by));
        mPoints.add(new Point(cx,cy));
        mPoints.add(new Point(dx,dy));
    }

    /**
     * Maps TopLeft, TopRight, BottomRight and BottomLeft to 0 through 3, the same order the
     * constructor stores the points in.
     */
    private int getPointIndex(Quadrant location){
        int i = 0;
        switch (location)
        {
        case TopLeft:
            i = 0;
            break;
        case TopRight:
            i = 1;
            break;
        case BottomRight:
            i = 2;
            break;
        case BottomLeft:
            i = 3;
            break;
        }
        return i;
    }

    public Point getPoint(Quadrant location)
    {
        int i = getPointIndex(location);
        return mPoints.get(i);
    }

    /**
     * Steps forward through the order TopLeft, TopRight, BottomRight, BottomLeft and wraps around
     * after BottomLeft; for example, BottomRight (2) with offset 3 gives (2+3)%4 = 1, which is
     * TopRight.
     */
    public Point getPointWithOffset(Quadrant location, int offset)
    {
        int i = getPointIndex(location);
        i = (i+offset)%4;
        return mPoints.get(i);
    }


    public static BarcodeLocation parseJson(final JSONObject loc)
    {
        BarcodeLocation point = null;

        try {
            int[] location = new int[8];

            JSONArray points = loc.getJSONArray(TAG_Points);
            // Only the first four pairs are read, and any extra pairs are ignored. If there are
            // fewer pairs, or a pair has no x or y value, a JSONException is thrown and null is
            // returned. Pair i fills slots 2i and 2i+1.
            for (int i = 0; i < 4; i++) {
                JSONArray posArray = points.getJSONArray(i);
                location[i*2] = posArray.getInt(0);
                location[i*2+1] = posArray.getInt(1);
            }
            point = new BarcodeLocation(location[0],location[1],location[2],location[3],location[4],location[5],location[6],location[7]);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Returns the live list, so a caller that moves these points, as ReaderBarcode does when it
     * applies the read-region offset, changes this object.
     */
    public List<Point> getPoints()
    {
        return mPoints;
    }

}
