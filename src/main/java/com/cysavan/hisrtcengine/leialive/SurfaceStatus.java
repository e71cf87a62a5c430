/*
 * Lifecycle states of a render surface, from uninitialised through recreated.
 */
package com.cysavan.hisrtcengine.leialive;

public enum SurfaceStatus {
    UNINITED,
    CREATED,
    CHANGED,
    DESTROYED,
    RECREATED,
}
