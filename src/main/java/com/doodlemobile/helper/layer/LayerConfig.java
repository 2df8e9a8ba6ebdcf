/*
 * Builds the immutable settings for one ad layer, either from constructor arguments or by parsing
 * JSON in fromJson, and hands them to LayerEngine through getters. fromJson reads the layer id,
 * show timeout, floor ladder, the aggregators with their ad units, and an optional mock block.
 * Before constructing the object it sorts the floor ladder ascending, each aggregator's ad units
 * by floor eCPM and the aggregators by priority. The nested MockConfig carries simulated delays
 * and the ad unit ids that should fail, and LayerEngine reads it when an aggregator's platform is
 * MOCK.
 */
package com.doodlemobile.helper.layer;

import com.doodlemobile.helper.mab.AdUnitSpec;
import com.doodlemobile.helper.mab.AggregatorConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-layer configuration — immutable domain model consumed by {@link LayerEngine}.
 *
 * <p>Holds layer identity, {@code showTimeoutSecond}, floorLadder, and the
 * aggregator configs used for the Ad0/Ad1/Ad2 slot roles.
 *
 * <h3>Dependencies</h3>
 * <ul>
 *   <li>{@link AggregatorConfig}</li>
 * </ul>
 */
public class LayerConfig {

    // ── Fields ──

    private final String layerId;
    /**
     * Order matters: LayerEngine maps the first three entries to slots 0, 1 and 2. After fromJson
     * sorting, the three lowest priority numbers fill those slots.
     */
    private final List<AggregatorConfig> aggregatorConfigs;
    private final int showTimeoutSecond;
    /**
     * Passed unchanged to every slot load; ascending when produced by fromJson, empty when the
     * JSON has no ladder.
     */
    private final List<Double> floorLadder;
    /**
     * Null when no mock block was given; LayerEngine then uses its own defaults of a 500 ms load
     * delay, no show delay and no forced failures.
     */
    private final MockConfig mockConfig;

    public LayerConfig(String layerId,
                       int showTimeoutSecond,
                       List<Double> floorLadder,
                       List<AggregatorConfig> aggregatorConfigs) {
        // Delegates with a null mock configuration.
        this(layerId, showTimeoutSecond, floorLadder, aggregatorConfigs, null);
    }

    public LayerConfig(String layerId,
                       int showTimeoutSecond,
                       List<Double> floorLadder,
                       List<AggregatorConfig> aggregatorConfigs,
                       MockConfig mockConfig) {
        this.layerId = layerId;
        this.showTimeoutSecond = showTimeoutSecond;
        this.floorLadder = floorLadder;
        this.aggregatorConfigs = aggregatorConfigs;
        this.mockConfig = mockConfig;
    }

    // ── JSON parsing ──

    /**
     * Parse a {@code LayerConfig} from a JSON string.
     *
     * <pre>
     * {
     *   "showTimeoutSecond": 20,
     *   "floorLadder": [0.5, 0.8],
     *   "aggregators": [
     *     {
     *       "id": "adapter_toutiao",
     *       "platform": "TOUTIAO",
     *       "priority": 1,
     *       "cacheExpireSecond": 1800,
     *       "loadTimeoutSecond": 10,
     *       "adUnits": [
     *         {
     *           "adUnitId": "001",
     *           "floorEcpm": 0.3,
     *           "amazonSlotId": "abcd-1234"  // optional; null or absent
     *         }
     *       ]
     *     }
     *   ],
     *   "mockConfig": {
     *     "loadDelaySec": 1,
     *     "showDelaySec": 0,
     *     "failAdUnitIds": ["001"]
     *   }
     * }
     * </pre>
     *
     * {@code showTimeoutSecond} is optional; defaults to 120 when absent.
     * {@code mockConfig} is optional; absent means no mock configuration.
     */
    public static LayerConfig fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);

            // The layer id is read from the "mab_id" key; when absent it stays null and
            // LayerEngine substitutes an empty string.
            String layerId = root.optString("mab_id", null);

            // A document without this key yields 120 seconds, which LayerEngine turns into a
            // 120000 ms show timeout.
            int showTimeoutSecond = root.optInt("showTimeoutSecond", 120);

            List<Double> floorLadder = new ArrayList<>();
            JSONArray floorArr = root.optJSONArray("floorLadder");
            if (floorArr != null) {
                for (int i = 0; i < floorArr.length(); i++) {
                    floorLadder.add(floorArr.getDouble(i));
                }
            }
            // Sorted ascending, e.g. [0.8, 0.5] becomes [0.5, 0.8]; an absent array leaves the
            // ladder empty.
            floorLadder.sort(Double::compareTo);

            // getJSONArray throws when "aggregators" is missing, and the catch below turns that
            // into IllegalArgumentException. Fewer than three entries parse fine here but are
            // rejected by the LayerEngine constructor.
            JSONArray aggsArr = root.getJSONArray("aggregators");
            List<AggregatorConfig> aggregators = new ArrayList<>();
            for (int i = 0; i < aggsArr.length(); i++) {
                JSONObject a = aggsArr.getJSONObject(i);

                String id = a.getString("id");
                String platform = a.getString("platform");
                int priority = a.getInt("priority");
                double cacheExpire = a.getDouble("cacheExpireSecond");
                // Null stands for no per-aggregator load timeout when the key is absent.
                Double loadTimeout = a.has("loadTimeoutSecond")
                        ? a.getDouble("loadTimeoutSecond") : null;

                JSONArray unitsArr = a.getJSONArray("adUnits");
                List<AdUnitSpec> units = new ArrayList<>();
                for (int j = 0; j < unitsArr.length(); j++) {
                    JSONObject u = unitsArr.getJSONObject(j);
                    String adUnitId = u.getString("adUnitId");
                    double floorEcpm = u.getDouble("floorEcpm");
                    // isNull is true both for an absent key and for a JSON null, so either case
                    // yields a null slot id.
                    String amazonSlotId = u.isNull("amazonSlotId")
                            ? null : u.optString("amazonSlotId");
                    units.add(new AdUnitSpec(adUnitId, floorEcpm, amazonSlotId));
                }
                // LayerEngine relies on ascending floor order: slot 0 takes the first, cheapest
                // unit, and higher slots search forward for the first floor above the previous
                // fill. For example, floors 0.8 and 0.3 become 0.3 and 0.8.
                units.sort((a1, a2) -> Double.compare(a1.getFloorEcpm(), a2.getFloorEcpm()));

                aggregators.add(new AggregatorConfig(
                        id, layerId, platform, priority, 1.0, null,
                        cacheExpire, loadTimeout, units, false));
            }
            // Sorted by ascending priority; List.sort is stable, so equal priorities keep their
            // JSON order.
            aggregators.sort((a1, a2) -> Integer.compare(a1.getPriority(), a2.getPriority()));

            MockConfig mockConfig = null;
            JSONObject mockJson = root.optJSONObject("mockConfig");
            if (mockJson != null) {
                // When the keys are missing, the defaults are a 1 second load delay and no show
                // delay.
                long loadDelaySec = mockJson.optLong("loadDelaySec", 1);
                long showDelaySec = mockJson.optLong("showDelaySec", 0);
                Set<String> failIds = new HashSet<>();
                JSONArray failArr = mockJson.optJSONArray("failAdUnitIds");
                if (failArr != null) {
                    for (int i = 0; i < failArr.length(); i++) {
                        failIds.add(failArr.getString(i));
                    }
                }
                mockConfig = new MockConfig(loadDelaySec, showDelaySec, failIds);
            }

            return new LayerConfig(layerId, showTimeoutSecond, floorLadder, aggregators, mockConfig);

        } catch (JSONException e) {
            // Every JSON failure surfaces as an unchecked IllegalArgumentException that keeps the
            // original cause.
            throw new IllegalArgumentException("Invalid LayerConfig JSON: " + e.getMessage(), e);
        }
    }

    // ── Getters ──

    public List<AggregatorConfig> getAggregatorConfigs() {
        return aggregatorConfigs;
    }

    public List<Double> getFloorLadder() {
        return floorLadder;
    }

    public String getLayerId() {
        return layerId;
    }

    public MockConfig getMockConfig() {
        return mockConfig;
    }

    public int getShowTimeoutSecond() {
        return showTimeoutSecond;
    }

    // ── MockConfig ──

    /**
     * Mock-specific configuration for testing.
     *
     * @param loadDelaySec    simulated network delay before load callback (seconds)
     * @param showDelaySec    simulated presentation delay after show (seconds)
     * @param failAdUnitIds   adUnitIds that should fail to load (for fallback testing)
     */
    public static class MockConfig {
        public final long loadDelaySec;
        public final long showDelaySec;
        public final Set<String> failAdUnitIds;

        public MockConfig(long loadDelaySec, long showDelaySec, Set<String> failAdUnitIds) {
            this.loadDelaySec = loadDelaySec;
            this.showDelaySec = showDelaySec;
            // Readers of the field get a read-only view, and later changes to the original set
            // stay visible through it.
            this.failAdUnitIds = Collections.unmodifiableSet(failAdUnitIds);
        }

        public boolean shouldFail(String adUnitId) {
            // Exact string match; LayerEngine asks once per ad unit when it builds a mock factory.
            return failAdUnitIds.contains(adUnitId);
        }
    }
}
