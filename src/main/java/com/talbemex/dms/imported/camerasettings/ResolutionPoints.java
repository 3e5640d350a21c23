/*
 * Orders points by pixel area, x times y, so camera resolutions can be sorted by size.
 */
package com.talbemex.dms.imported.camerasettings;

import android.annotation.SuppressLint;
import android.graphics.Point;

import androidx.annotation.NonNull;

@SuppressLint("ParcelCreator")
public class ResolutionPoints extends Point implements Comparable<Point> {
    public ResolutionPoints(int x, int y){ set(x,y); }

    @Override
    public int compareTo(@NonNull Point another) {
        int other = another.x * another.y;
        int my  = x * y;
        // For 1920x1080 against 1280x720 this gives 2073600 minus 921600, which is positive.
        return  my - other;
    }

}
