/*
 * Stand-in for Predicate of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): a test on one
 * value.
 */
package org.leiartc;

public interface Predicate<T> {
    boolean test(T value);
}
