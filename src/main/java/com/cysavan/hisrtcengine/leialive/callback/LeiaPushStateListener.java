/*
 * Single callback that receives push state changes as an integer code.
 */
package com.cysavan.hisrtcengine.leialive.callback;

public interface LeiaPushStateListener {

    void  onStateChange(int state);
}
