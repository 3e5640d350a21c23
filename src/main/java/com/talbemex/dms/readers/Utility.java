/*
 * Rotates a list of points in place by whole quarter turns, measured against the current camera
 * preview size.
 */
package com.talbemex.dms.readers;

import android.app.Activity;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.talbemex.dms.helpers.camerahelper.CameraWrapperBase;

import java.util.List;

public class Utility
{
    private final static String TAG = "Utility";

    @NonNull
    public static List<Point> applyRotationToPoints(Activity aActivity, @NonNull List<Point> aPointInput, int aRotation)
    {
        // The count is taken before the loop because the loop removes and re-adds elements.
        int lNumPoints = aPointInput.size();
        // A rotation of 0 is treated as 90.
        if (aRotation == 0) aRotation = 90;

        aActivity.getWindowManager().getDefaultDisplay().getRotation();

        // Rounds to quarter turns, so 135 gives 2 and 270 gives 3; results outside 0 to 3 match no
        // case and leave the new point at (0,0).
        int QuadTurns = Math.round(aRotation / 90.0f);
        Point previewSize = CameraWrapperBase.get().getPreviewSizeAsPoint();
        // Without a preview size the points are returned unchanged.
        if (previewSize == null) return aPointInput;
        Point pTemp;
        for (int i = 0; i < lNumPoints; ++i)
        {
            // Takes from the front and appends at the back, so after n passes the list holds the
            // rotated points in their original order.
            pTemp = aPointInput.remove(0);
            Point newPt = new Point();
            switch (QuadTurns)
            {
                case 0:
                    newPt.x = pTemp.x;
                    newPt.y = pTemp.y;
                    break;
                case 1: // rotate 90 degrees
                    // With a preview of (640,480), the point (100,50) becomes (430,100).
                    newPt.x = previewSize.y - pTemp.y;
                    newPt.y = pTemp.x;
                    break;
                case 2:{ // rotate 180 degrees
                    newPt.x = previewSize.x - pTemp.x;
                    newPt.y = previewSize.y - pTemp.y;
                    break;
                }
                case 3:
                    newPt.x = pTemp.y;
                    newPt.y = previewSize.x - pTemp.x;
                    break;
            }//switch
            aPointInput.add(newPt);
        }//for
        return aPointInput;
    }//method
}//class
