package com.talbemex.dis.interfaces;

/**
 * The common type of the detector view's listeners: DMSDetectorView accepts a DISListener or a
 * DISExtendedListener.
 */
public interface DISBaseListener {
}
