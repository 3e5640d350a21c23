package com.talbemex.dis.interfaces;

/**
 * An aiming view that can move its center vertically.
 */
public interface DISReticleOffset {

    /**
     * @param vOffset The vertical offset of the center, in percent of the parent height.
     */
    void setCenterOffset(int vOffset);
}
