/*
 * Composes predicates: and, or and negate wrap their operands in a new Predicate$2, Predicate$1 or
 * Predicate$3 respectively, evaluating nothing at call time.
 */
package app.compat;

import org.leiartc.Predicate;
import org.leiartc.Predicate$1;
import org.leiartc.Predicate$2;
import org.leiartc.Predicate$3;

/**
 * Static fallbacks for the default methods of Predicate.
 */
public final class PredicateDefaults{

    public static <T> Predicate<T> and(Predicate<T> self,Predicate<T> other){
        return new Predicate$2(self, other);
    }
    public static <T> Predicate<T> negate(Predicate<T> self){
        return new Predicate$3(self);
    }
    public static <T> Predicate<T> or(Predicate<T> self,Predicate<T> other){
        return new Predicate$1(self, other);
    }
}
