/*
 * Declares string constants only, with no behavior, so changing a value changes every key that
 * other code builds from it or compares with it. Most values begin with an underscore.
 */
package com.talbemex.dms.internal;

/**
 * @hide
 */
public class DataDictionaryInternal {

    @Deprecated public static final String ImageRec_Server_Json = "IR_Server_Json";
    /**
     * Elapsed_Time and Scheduler_Data end with an underscore instead of starting with one, unlike
     * most constants here.
     */
    public static final String Elapsed_Time = "Elapsed_";
    public static final String SignalStrength = "_SignalStrength";
    public static final String MessageCorrelation = "_MessageCorrelation";
    public static final String WatermarkCategory = "Reader";
    public static final String PayloadId = "_PayloadId";

    public static final String WatermarkType = "_WatermarkType";

    public static final String MarkLocationArray = "_MarkLocationArray";
    public static final String NumMarks = "_NumMarks";
    public static final String DESVersion = "_DESVersion";

    public static final String PixelFormat = "_PixelFormat";

    public static final String Cumulative_Read_Time = "_CumulativeReadTime";

    // Watermark Category names
    public static final String Category_Chroma = "Chroma";
    public static final String Category_Luma = "Luma";

    public static final String CenterX = "_CenterX";
    public static final String CenterY = "_CenterY";
    public static final String FineLocationX = "_FineLocationX";
    public static final String FineLocationY = "_FineLocationY";
    public static final String CoarseScale = "_CoarseScale";
    public static final String FineScale = "_FineScale";
    public static final String TimeToReadMicroseconds = "_TimeToReadMicroseconds";
    public static final String Scheduler_Data = "Scheduler_";

    /**
     * Reader holds the same value as WatermarkCategory, so a comparison by value cannot tell the
     * two apart.
     */
    public static final String Reader = "Reader";
    public static final String BlockLocations = "_BlockLocations";
}
