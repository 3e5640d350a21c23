package com.talbemex.dms.imported.camerasettings;

/**
 * Parameters of a rule action: the preview resolution and the camera settings, a list of
 * key=value pairs separated by ';'.
 */
public class Parameters {
    private String mWidth;
    private String mHeight;
    private String mLimited;
    private String mPostProcessing;
    private String mCameraCorrections;

    public void setWidth(String width) { mWidth = width; }
    public void setHeight(String height) { mHeight = height; }
    public void setLimited(String limited) { mLimited = limited; }
    public void setPostProcessing(String postProcessing) { mPostProcessing = postProcessing; }
    public void setCameraCorrections(String cameraCorrections) { mCameraCorrections = cameraCorrections; }

    String getWidth() { return mWidth; }
    String getHeight() { return mHeight; }
    String getCameraCorrections() { return mCameraCorrections; }
}
