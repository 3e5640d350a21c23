/*
 * Turns each recorded buffer into samples on the caller's thread, swaps them in as a new array and
 * asks for a redraw. onDraw then spreads those samples across the view's width and scales them to
 * its height, drawing them as connected line segments.
 */
package com.talbemex.dms.helpers.audiohelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of the latest audio buffer (16-bit little-endian PCM) that AudioHelper
 * recorded.
 */
public class VisualizationView extends View
{
    private final Paint mPaint = new Paint();
    private short[] mSamples = new short[0];

    public VisualizationView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mPaint.setColor( Color.WHITE );
        mPaint.setStrokeWidth( 2f );
        mPaint.setAntiAlias( true );
    }

    /**
     * Takes a copy of the samples and redraws; may be called from any thread.
     */
    public void updateVisualizer( byte[] pcm16, int numBytes )
    {
        short[] samples = new short[numBytes / 2];
        for ( int i = 0; i < samples.length; i++ )
        {
            // The low byte is masked to stop sign extension, while the shifted high byte keeps its
            // sign; the bytes 0x00 and 0xFF give -256.
            samples[i] = (short) ( ( pcm16[2 * i] & 0xff ) | ( pcm16[2 * i + 1] << 8 ) );
        }
        // A new array replaces the old one instead of being filled in place.
        mSamples = samples;
        postInvalidate();
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        short[] samples = mSamples;
        int width = getWidth();
        float mid = getHeight() / 2f;
        // Fewer than two samples, or a view not yet measured, draws nothing.
        if ( samples.length < 2 || width == 0 )
        {
            return;
        }
        // Each pair of neighbouring pixel columns gets one segment of four coordinates, so a width
        // of 100 gives 99 segments.
        float[] points = new float[( width - 1 ) * 4];
        for ( int x = 0; x < width - 1; x++ )
        {
            points[x * 4] = x;
            // Column x reads sample x * length / width, so 2048 samples over 1024 pixels use every
            // second sample; a full-scale sample reaches the top or bottom edge, with positive
            // values drawn above the middle.
            points[x * 4 + 1] = mid - mid * samples[x * samples.length / width] / 32768f;
            points[x * 4 + 2] = x + 1;
            points[x * 4 + 3] = mid - mid * samples[( x + 1 ) * samples.length / width] / 32768f;
        }
        canvas.drawLines( points, mPaint );
    }
}
