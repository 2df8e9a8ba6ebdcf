/*
 * Holds one MAB setup, made of an optional id, the aggregator configs and a show timeout in
 * seconds, and builds it from JSON. fromJson reads required keys with throwing getters, so any
 * missing or mistyped required key surfaces as an IllegalArgumentException wrapping the
 * JSONException. The optional keys selfRaiseRate and loadTimeoutSecond become null when absent,
 * and deferRetryUntilShown defaults to false.
 */
package com.doodlemobile.helper.mab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MabConfig {

    private final String mabId;
    private final List<AggregatorConfig> aggregatorConfigs;
    private final int showTimeoutSecond;

    /** 完整构造：含 mabId + showTimeoutSecond（fromJson 使用）。 */
    public MabConfig(String mabId, List<AggregatorConfig> aggregatorConfigs, int showTimeoutSecond) {
        this.mabId = mabId;
        this.aggregatorConfigs = aggregatorConfigs;
        this.showTimeoutSecond = showTimeoutSecond;
    }

    /** 仅 configs，mabId 为 null，默认 120s。 */
    public MabConfig(List<AggregatorConfig> aggregatorConfigs) {
        this(null, aggregatorConfigs, 120);
    }

    /** 指定 showTimeoutSecond，mabId 为 null。 */
    public MabConfig(List<AggregatorConfig> aggregatorConfigs, int showTimeoutSecond) {
        this(null, aggregatorConfigs, showTimeoutSecond);
    }

    /**
     * @throws IllegalArgumentException if json is malformed or type is layer
     */
    public static MabConfig fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // Checked before any other key is read, so a layer config is rejected even if it lacks
            // MAB fields.
            if ("layer".equals(root.optString("type"))) {
                throw new IllegalArgumentException("use LayerConfig.fromJson() for type=layer configs");
            }
            // Optional; the same value is copied into every AggregatorConfig so each one can log
            // it.
            String mabId = root.optString("mab_id", null);
            // Required here, unlike the constructors without it, which default to 120.
            int showTimeoutSecond = root.getInt("showTimeoutSecond");
            JSONArray aggregators = root.getJSONArray("aggregators");
            List<AggregatorConfig> configs = new ArrayList<>();
            for (int i = 0; i < aggregators.length(); i++) {
                JSONObject agg = aggregators.getJSONObject(i);
                String aggregatorId = agg.getString("id");
                String adPlatform = agg.getString("platform");
                int priority = agg.getInt("priority");
                double raiseRate = agg.getDouble("raiseRate");
                Double selfRaiseRate = agg.has("selfRaiseRate") ? agg.getDouble("selfRaiseRate") : null;
                double cacheExpireSecond = agg.getDouble("cacheExpireSecond");
                Double loadTimeoutSecond = agg.has("loadTimeoutSecond") ? agg.getDouble("loadTimeoutSecond") : null;
                boolean deferRetryUntilShown = agg.optBoolean("deferRetryUntilShown", false);

                JSONArray adUnitsJson = agg.getJSONArray("adUnits");
                List<AdUnitSpec> adUnits = new ArrayList<>();
                // Ad units keep their JSON order, which is the order selectAdUnitSpec scans when
                // matching floors, so they should be listed by ascending floorEcpm.
                for (int j = 0; j < adUnitsJson.length(); j++) {
                    JSONObject adUnit = adUnitsJson.getJSONObject(j);
                    String adUnitId = adUnit.getString("adUnitId");
                    double floorEcpm = adUnit.getDouble("floorEcpm");
                    // The key must be present, but it may hold JSON null, which is stored as a
                    // null slot id.
                    if (!adUnit.has("amazonSlotId")) {
                        throw new JSONException("missing amazonSlotId in adUnit");
                    }
                    String amazonSlotId = adUnit.isNull("amazonSlotId") ? null : adUnit.getString("amazonSlotId");
                    adUnits.add(new AdUnitSpec(adUnitId, floorEcpm, amazonSlotId));
                }

                configs.add(new AggregatorConfig(
                        aggregatorId, mabId, adPlatform, priority, raiseRate, selfRaiseRate, cacheExpireSecond, loadTimeoutSecond, adUnits,
                        deferRetryUntilShown
                ));
            }
            return new MabConfig(mabId, configs, showTimeoutSecond);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid MabConfig JSON: " + e.getMessage(), e);
        }
    }

    public List<AggregatorConfig> getAggregatorConfigs() {
        return aggregatorConfigs;
    }

    public String getMabId() {
        return mabId;
    }

    public int getShowTimeoutSecond() {
        return showTimeoutSecond;
    }
}
