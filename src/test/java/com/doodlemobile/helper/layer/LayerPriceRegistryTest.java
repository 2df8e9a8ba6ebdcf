/*
 * Checks how resolveFloor picks a floor from the ladder 1, 2, 5, and that each recorded probe
 * serves one call; the true and false sides are kept apart.
 */
package com.doodlemobile.helper.layer;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerPriceRegistryTest {

    private final List<Double> ladder = Arrays.asList(1.0, 2.0, 5.0);

    @Before
    public void setUp() {
        LayerPriceRegistry.clear(true);
        LayerPriceRegistry.clear(false);
    }

    @Test
    public void resolveFloorConsumesEachProbeOnce() {
        LayerPriceRegistry.recordProbeHit(true, "u", 3);
        LayerPriceRegistry.recordActiveProbeHit(true, 0.5);
        LayerPriceRegistry.recordProbeHit(false, "u", 2);
        // On the true side the unit probe 3 is used first and gives 2.0, the step below it. Next,
        // the active probe 0.5, under every step, gives the lowest step, 1.0. With no probe left,
        // the top step 5.0 comes back.
        assertEquals(2.0, LayerPriceRegistry.resolveFloor(true, "u", ladder), 0);
        assertEquals(1.0, LayerPriceRegistry.resolveFloor(true, "u", ladder), 0);
        assertEquals(5.0, LayerPriceRegistry.resolveFloor(true, "u", ladder), 0);
        // The false side's own probe 2 gives 1.0, since a step equal to the probe is not taken.
        assertEquals(1.0, LayerPriceRegistry.resolveFloor(false, "u", ladder), 0);
        assertEquals(5.0, LayerPriceRegistry.resolveFloor(false, "u", ladder), 0);

        LayerPriceRegistry.recordActiveProbeHit(false, 9);
        // An empty ladder resolves to 0.0.
        assertEquals(0.0, LayerPriceRegistry.resolveFloor(false, "v", Collections.emptyList()), 0);
        assertEquals(5.0, LayerPriceRegistry.resolveFloor(false, "v", ladder), 0);
    }
}
