/*
 * Checks two small value rules: equal address entries collapse into one in a hash set, and
 * resetting a device hides its power reading and puts the level back at 100.
 */
package com.zalvira.music.smartlink.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LinkSourceTest {

    @Test
    public void aServerFoundTwiceIsListedOnce() {
        Set<Address> found = new HashSet<>();
        found.add(new Address(8, "AA:BB", "Player"));
        found.add(new Address(8, "AA:BB", "Player"));
        // This entry differs from the first two only in its first number, so it counts as a
        // separate element and the set ends with two of the three.
        found.add(new Address(2, "AA:BB", "Player"));
        assertEquals(2, found.size());
    }

    @Test
    public void resetDeviceShowsNoPower() {
        DeviceInfo device = new DeviceInfo();
        device.setPowerState(1, 3000, 4200, 3600);
        assertTrue(device.canViewPower());
        assertEquals(50, device.getPowerState());
        // Before the reset, power is viewable at 50; after it, power is not viewable and the level
        // reads 100.
        device.reset();
        assertFalse(device.canViewPower());
        assertEquals(100, device.getPowerState());
    }
}
