/*
 * Stand-in for loading libsmartdevice-jni (the A922 glasses' link and codecs) in A922Engine: listed as a shadow, the
 * class is instrumented and its System.loadLibrary is a no-op.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.A922Engine;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(A922Engine.class)
public class ShadowA922Engine {

    @Resetter
    public static void reset() {
        A922Glasses.reset();
    }
}
