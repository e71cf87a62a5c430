/*
 * Stand-in for Predicate$1 of the WebRTC-derived RTC SDK org.leiartc (not served by any registry): the either-of
 * combination of two predicates.
 */
package org.leiartc;

public class Predicate$1<T> implements Predicate<T> {
    private final Predicate<T> first;
    private final Predicate<T> second;

    public Predicate$1(Predicate<T> first, Predicate<T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean test(T value) {
        return first.test(value) || second.test(value);
    }
}
