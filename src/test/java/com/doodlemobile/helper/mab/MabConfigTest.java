/*
 * Checks that MabConfig.fromJson reads every aggregator field and leaves optional ones null or
 * false when absent. It also checks that layer configs and inputs missing required keys are
 * refused.
 */
package com.doodlemobile.helper.mab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MabConfigTest {

    private static final String TOP = "'showTimeoutSecond':30,";
    private static final String AGG = "'id':'a','platform':'MAX','priority':2,'raiseRate':1.2,'cacheExpireSecond':600,";
    /**
     * amazonSlotId is given as an explicit null, which differs from leaving the key out.
     */
    private static final String SLOT = ",'amazonSlotId':null";

    /**
     * Builds one aggregator holding ad unit u1 at floor 1.5 from the given fragments, then swaps
     * single quotes for double so the parser sees standard JSON.
     */
    private static String json(String top, String agg, String slot) {
        return ("{" + top + "'aggregators':[{" + agg
                + "'adUnits':[{'adUnitId':'u1','floorEcpm':1.5" + slot + "}]}]}").replace('\'', '"');
    }

    @Test
    public void parsesAndFillsDefaults() {
        MabConfig c = MabConfig.fromJson(json("'mab_id':'m'," + TOP,
                AGG + "'selfRaiseRate':1.5,'loadTimeoutSecond':20,'deferRetryUntilShown':true,", ",'amazonSlotId':'s'"));
        AggregatorConfig a = c.getAggregatorConfigs().get(0);
        assertEquals("m", c.getMabId());
        assertEquals(30, c.getShowTimeoutSecond());
        // One joined string checks every field; 600 and 20 print as 600.0 and 20.0, so both times
        // come back as floating values.
        assertEquals("a m MAX 2 1.2 1.5 600.0 20.0 true", a.getAggregatorId() + " " + a.getMabId() + " "
                + a.getAdPlatform() + " " + a.getPriority() + " " + a.getRaiseRate() + " " + a.getSelfRaiseRate()
                + " " + a.getCacheExpireSecond() + " " + a.getLoadTimeoutSecond() + " " + a.isDeferRetryUntilShown());
        assertEquals("u1", a.getAdUnitIds().get(0).getAdUnitId());
        assertEquals(1.5, a.getAdUnitIds().get(0).getFloorEcpm(), 0);

        // Without mab_id, selfRaiseRate, loadTimeoutSecond and deferRetryUntilShown, the results
        // are null, null, null and false.
        c = MabConfig.fromJson(json(TOP, AGG, SLOT));
        a = c.getAggregatorConfigs().get(0);
        assertNull(c.getMabId());
        assertNull(a.getSelfRaiseRate());
        assertNull(a.getLoadTimeoutSecond());
        assertFalse(a.isDeferRetryUntilShown());
    }

    @Test
    public void refusesLayerTypeAndMissingKeys() {
        // Rejected in turn: type layer, no showTimeoutSecond, no aggregators, no raiseRate, an ad
        // unit without the amazonSlotId key, and truncated JSON.
        String[] bad = {json("'type':'layer'," + TOP, AGG, SLOT), json("", AGG, SLOT), "{\"showTimeoutSecond\":30}",
                json(TOP, AGG.replace("'raiseRate':1.2,", ""), SLOT), json(TOP, AGG, ""), "{"};
        for (String json : bad) {
            try {
                MabConfig.fromJson(json);
                fail(json);
            } catch (IllegalArgumentException e) {
                // Only the layer case names LayerConfig, and the others say Invalid; the == test
                // works because json is the array's own element.
                assertTrue(e.getMessage(), e.getMessage().contains(json == bad[0] ? "LayerConfig" : "Invalid"));
            }
        }
    }
}
