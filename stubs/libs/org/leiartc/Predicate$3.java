/*
 * Stand-in for Predicate$3 of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the negation of a
 * predicate.
 */
package org.leiartc;

public class Predicate$3<T> implements Predicate<T> {
    private final Predicate<T> predicate;

    public Predicate$3(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    @Override
    public boolean test(T value) {
        return !predicate.test(value);
    }
}
