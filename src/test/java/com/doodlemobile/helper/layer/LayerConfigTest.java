/*
 * Checks that LayerConfig.fromJson fills defaults, sorts the ladder, aggregators and ad units, and
 * passes the top-level id down. It also checks that bad input is rejected with
 * IllegalArgumentException.
 */
package com.doodlemobile.helper.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.doodlemobile.helper.mab.AggregatorConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayerConfigTest {

    @Test
    public void fromJsonAppliesDefaultsAndSorts() {
        LayerConfig c = LayerConfig.fromJson("{'mab_id':'L','floorLadder':[0.8,0.5],'aggregators':["
                + "{'id':'b','platform':'MOCK','priority':2,'cacheExpireSecond':60,"
                + "'adUnits':[{'adUnitId':'x','floorEcpm':1}]},"
                + "{'id':'a','platform':'MOCK','priority':1,'cacheExpireSecond':60,'loadTimeoutSecond':5,"
                + "'adUnits':[{'adUnitId':'h','floorEcpm':2},{'adUnitId':'l','floorEcpm':0.3}]}],"
                + "'mockConfig':{'failAdUnitIds':['x']}}");
        // No showTimeoutSecond is given, so the default 120 appears; the ladder given as 0.8, 0.5
        // comes back ascending.
        assertEquals(120, c.getShowTimeoutSecond());
        assertEquals(Arrays.asList(0.5, 0.8), c.getFloorLadder());
        // Aggregator a has priority 1 and b has 2, so a comes first though listed second; each
        // aggregator carries the top-level mab_id.
        AggregatorConfig a = c.getAggregatorConfigs().get(0);
        assertEquals("a", a.getAggregatorId());
        assertEquals("L", a.getMabId());
        assertEquals(5.0, a.getLoadTimeoutSecond(), 0);
        // a's units are ordered by floor, putting l at 0.3 ahead of h at 2.
        assertEquals("l", a.getAdUnitIds().get(0).getAdUnitId());
        // b set no loadTimeoutSecond and gets null rather than a default.
        assertNull(c.getAggregatorConfigs().get(1).getLoadTimeoutSecond());
        LayerConfig.MockConfig mock = c.getMockConfig();
        assertEquals(1, mock.loadDelaySec);
        assertEquals(0, mock.showDelaySec);
        assertTrue(mock.shouldFail("x") && !mock.shouldFail("l"));

        // An empty object, truncated JSON and an aggregator with only an id are each rejected.
        for (String bad : new String[]{"{}", "[", "{'aggregators':[{'id':'a'}]}"}) {
            assertThrows(IllegalArgumentException.class, () -> LayerConfig.fromJson(bad));
        }
    }
}
