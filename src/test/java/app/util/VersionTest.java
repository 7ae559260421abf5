/*
 * Checks Version's range rule, its ordering, equality, hash and text, and that ZERO equals 0.0.0.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void componentsMustLieBelow256() {
        // Each component must lie in 0..255: 256 and -1 both throw, while 255.255.255 is accepted.
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, -1, 0));
        assertEquals("255.255.255", new Version(255, 255, 255).toString());
    }

    @Test
    public void orderEqualityAndText() {
        // Order is by major, then minor, then patch: 1.2.3 is below 1.3.0, and 2.0.0 is above
        // 1.255.255.
        assertTrue(new Version(1, 2, 3).compareTo(new Version(1, 3, 0)) < 0);
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertEquals(new Version(1, 2, 3), new Version(1, 2, 3));
        // 66051 is 1<<16 | 2<<8 | 3, one byte per component, which the range rule keeps from
        // overlapping.
        assertEquals(66051, new Version(1, 2, 3).hashCode());
        assertNotEquals(new Version(1, 2, 3), "1.2.3");
        assertEquals("1.2.3", new Version(1, 2, 3).toString());
        // compareTo(null) throws rather than ordering null first or last.
        assertThrows(NullPointerException.class, () -> new Version(1, 0, 0).compareTo(null));
    }

    @Test
    public void zeroIsVersionZero() {
        assertEquals(new Version(0, 0, 0), Version.ZERO);
        assertEquals("0.0.0", Version.ZERO.toString());
    }
}
