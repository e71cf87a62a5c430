/*
 * Stand-in for CalledByNative of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): marks the
 * members the SDK's native side calls.
 */
package org.leiartc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
    String value() default "";
}
