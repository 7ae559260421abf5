/*
 * Immutable, serializable holder of two values, each of which may be null. Equality compares both
 * components with null-safe checks, and hashCode combines them so that equal pairs get equal
 * hashes.
 */
package app.util;

import java.io.Serializable;

public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair)) {
            return false;
        } else {
            Pair otherPair = (Pair) other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise delegates to equals, so
            // components may be null.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.first, otherPair.first)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.second, otherPair.second)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        A firstValue = this.first;
        int firstHash = firstValue != null ? firstValue.hashCode() : 0;
        B secondValue = this.second;
        // Null components hash to 0. For example, a first hash of 2 and a second hash of 3 give
        // 2*31+3 = 65.
        int result = firstHash * 31;
        int secondHash = secondValue != null ? secondValue.hashCode() : 0;
        return result + secondHash;
    }

    @Override
    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
