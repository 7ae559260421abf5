/*
 * Checks that Pair compares and hashes both elements with nulls allowed, never equals a non-Pair
 * even one with the same text, and prints as (first, second).
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PairTest {
    @Test
    public void equalsHashAndTextWithNulls() {
        assertEquals(new Pair<>(1, "a"), new Pair<>(1, "a"));
        assertEquals(new Pair<>(null, null), new Pair<>(null, null));
        assertNotEquals(new Pair<>(1, "a"), new Pair<>(1, "b"));
        assertNotEquals(new Pair<>(null, "a"), new Pair<>(1, "a"));
        assertNotEquals(new Pair<>(1, "a"), "(1, a)");
        // The expected hashes fit 31 times the first hash plus the second, with null hashing to 0:
        // 31*1+2 = 33 and 0+2 = 2.
        assertEquals(33, new Pair<>(1, 2).hashCode());
        assertEquals(2, new Pair<>(null, 2).hashCode());
        assertEquals("(1, null)", new Pair<>(1, null).toString());
    }
}
