/*
 * Stand-in for loading libsmartdevice-jni (its RTMP publisher) in PublisherEngine: listed as a shadow, the class is
 * instrumented and its System.loadLibrary is a no-op.
 */
package com.cysavan.stubs.smartdevice;

import com.cysavan.smartdevice.PublisherEngine;

import org.robolectric.annotation.Implements;

@Implements(PublisherEngine.class)
public class ShadowPublisherEngine {
}
