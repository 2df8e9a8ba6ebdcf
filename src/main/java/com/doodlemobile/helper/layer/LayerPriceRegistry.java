package com.doodlemobile.helper.layer;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 分层比价的 eCPM 注册表，负责「探测广告返回 eCPM」与「拉取底价 floor」两阶段之间的数据传递。
 * <p>
 * 以 <strong>adUnitId</strong> 为 key 在 {@link ConcurrentHashMap} 中暂存探测 eCPM；
 * {@link #resolveFloor} 按 key {@code remove} 取出（一次性消费）。
 * <p>
 * 按 {@code isRewarded} 分别维护两张映射表（激励视频 / 插屏），另有一个跨 key 的当前探测价作为 fallback：
 * <ul>
 *   <li>{@link #recordProbeHit} / {@link #resolveFloor} - 按 adUnitId 记录探测价 / 取 floor。</li>
 *   <li>{@link #recordActiveProbeHit} - 记录跨 key 的当前探测价，映射表未命中时由 {@link #resolveFloor} 使用。</li>
 * </ul>
 * 映射表为全局静态。
 */
public class LayerPriceRegistry {

    /**
     * 激励视频探测 eCPM 映射表，按 adUnitId 为 key，由 {@code recordProbeHit} 填充、
     * 在 {@code resolveFloor} 中 remove。
     */
    private static final ConcurrentHashMap<String, Double> rewardedProbeByUnitId = new ConcurrentHashMap<>();

    /**
     * 插屏版本的 {@link #rewardedProbeByUnitId}，按 adUnitId 为 key，各自独立。
     */
    private static final ConcurrentHashMap<String, Double> interProbeByUnitId = new ConcurrentHashMap<>();

    /** 当前 rewarded 探测价（跨 key，< 0 表示无），供 resolveFloor fallback 使用。 */
    private static volatile double activeRewardedProbeEcpm = -1;

    /** 当前 interstitial 探测价（跨 key，< 0 表示无），供 resolveFloor fallback 使用。 */
    private static volatile double activeInterProbeEcpm = -1;

    private LayerPriceRegistry() {
    }

    /**
     * 清空指定广告格式的探测映射表 + 该格式的当前探测价。
     */
    public static void clear(boolean isRewarded) {
        mapFor(isRewarded).clear();
        if (isRewarded) {
            activeRewardedProbeEcpm = -1;
        } else {
            activeInterProbeEcpm = -1;
        }
    }

    private static ConcurrentHashMap<String, Double> mapFor(boolean isRewarded) {
        return isRewarded ? rewardedProbeByUnitId : interProbeByUnitId;
    }

    /**
     * 从 parameterValue 里提取数值（去掉数字和小数点以外的字符）。
     *
     * @throws NumberFormatException 如果字符串不含数字
     */
    public static double parseProbeParameter(String rawParamValue) {
        // Every character except digits and dots is dropped, so "floor_1.5" gives 1.5 and "-2"
        // gives 2. Input like "1.2.3" still fails in parseDouble with NumberFormatException. A
        // null argument is not handled.
        String numeric = rawParamValue.replaceAll("[^0-9.]", "");
        if (TextUtils.isEmpty(numeric)) {
            throw new NumberFormatException("no numeric value in: " + rawParamValue);
        }
        return Double.parseDouble(numeric);
    }

    /**
     * 登记当前探测到的 eCPM（跨 key），供 {@link #resolveFloor} fallback 使用。
     */
    public static void recordActiveProbeHit(boolean isRewarded, double ecpm) {
        if (isRewarded) {
            activeRewardedProbeEcpm = ecpm;
        } else {
            activeInterProbeEcpm = ecpm;
        }
    }

    /**
     * 记录探测广告返回的 eCPM，供之后按 {@code adUnitId} 拉取 floor 时取用。
     * 按 adUnitId 为 key 存入静态映射表。
     *
     * @param probedEcpm 探测广告 eCPM
     */
    public static void recordProbeHit(boolean isRewarded, String adUnitId, double probedEcpm) {
        mapFor(isRewarded).put(adUnitId, probedEcpm);
    }

    /**
     * 根据探测 eCPM 计算 floor。按 adUnitId 从静态映射表原子 {@code remove} 探测价（一次性消费）；
     * 未命中时 fallback 到 {@link #activeRewardedProbeEcpm} / {@link #activeInterProbeEcpm}（同样一次性消费，< 0 视为无）。
     * 拿到探测价即返回 line 序列中 {@code < 探测价} 的最高线；若没有则返回最低线。
     * 没有探测价 → 返回最后一档线；序列为空 → 返回 0。
     *
     * @param isRewarded true=rewarded 映射表，false=inter 映射表
     * @param adUnitId   adUnit id
     * @param lines      底价 line 序列（升序）
     * @return floor
     */
    public static double resolveFloor(boolean isRewarded, String adUnitId, List<Double> lines) {
        // 首选：按 key 的映射表。原子 remove：值已被取走则本次未命中
        Double resolvedProbeEcpm = mapFor(isRewarded).remove(adUnitId);
        // fallback：跨 key 的当前探测价，同样一次性消费；< 0 表示未登记
        // The fallback is used only when the per-key map has no entry. In that case the cross-key
        // price is reset to -1 whether or not it was set, so it serves at most one lookup.
        if (resolvedProbeEcpm == null) {
            if (isRewarded) {
                double active = activeRewardedProbeEcpm;
                activeRewardedProbeEcpm = -1;
                if (active >= 0) {
                    resolvedProbeEcpm = active;
                }
            } else {
                double active = activeInterProbeEcpm;
                activeInterProbeEcpm = -1;
                if (active >= 0) {
                    resolvedProbeEcpm = active;
                }
            }
        }
        // With no probe price, the last line is returned, which is the highest when lines are
        // ascending. An empty list always gives 0, even when a probe price exists.
        if (resolvedProbeEcpm == null || lines.isEmpty()) {
            return lines.isEmpty() ? 0 : lines.get(lines.size() - 1);
        }
        // 取线序列里 < 探测价 的最高线；若没有则用最低线。
        double best = lines.get(0);
        // Only lines strictly below the probe count. For lines [1, 2, 5]: probe 3 gives 2, probe 2
        // gives 1, and probe 0.5 gives the minimum line 1. The list is assumed ascending, because
        // the last qualifying line wins.
        for (double line : lines) {
            if (line < resolvedProbeEcpm) best = line;
        }
        return best;
    }

}
