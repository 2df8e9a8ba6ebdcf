/*
 * Runs a one-at-a-time auction over ad aggregators: configs are sorted by priority and queued as
 * candidate bids, and requestNext pops candidates, picks an ad unit whose floor is near a target
 * price, and starts a single load tracked in bidding. Load results arrive through onBidderLoaded
 * and onBidderLoadFailed, which move the in-flight bidder into winners or drop it. peekMaxRevenue
 * and pollMaxRevenue pick the filled winner with the highest eCPM, and that same best eCPM becomes
 * the base price for later candidates. onShown clears the queue and may requeue the shown
 * aggregator in self-raise mode; reset destroys everything and refills the queue.
 */
package com.doodlemobile.helper.mab;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MabAuctioneer {

    private static final String TAG = "MAB";

    public enum RequestResult {
        Success,
        Busy,
        NoAvailableSource
    }

    private final List<AggregatorConfig> priorityAggregators; // 按 priority 排序
    /**
     * FIFO of pending attempts; addCandidate keeps at most one entry per aggregator id, and
     * entries are consumed by requestNext.
     */
    private final Queue<AggregatorBid> candidatesQueue;
    /**
     * Bidders that finished loading; they leave this list when polled, when their cache expires,
     * or on reset and destroy.
     */
    private final List<MabBidder> winners;
    private final BidderFactory bidderFactory;
    private final RetryGate retryGate;

    /**
     * The single in-flight load; while it is non-null requestNext returns Busy instead of starting
     * another load.
     */
    private MabBidder bidding;
    /**
     * Handed to every bidder created in requestNext; bidders created while this is null skip all
     * their engine callbacks.
     */
    private MabEngine engine;

    public MabAuctioneer(List<AggregatorConfig> configs, BidderFactory factory) {
        this.priorityAggregators = new ArrayList<>(configs);
        // Ascending order, so aggregators with smaller priority numbers are queued and tried
        // first.
        Collections.sort(priorityAggregators, new Comparator<AggregatorConfig>() {
            @Override
            public int compare(AggregatorConfig a, AggregatorConfig b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        this.candidatesQueue = new LinkedList<>();
        this.winners = new ArrayList<>();
        this.bidderFactory = factory;
        this.retryGate = new RetryGate();
    }

    /**
     * An aggregator is not queued if it already has a cached winner, is the one loading, or is
     * already queued. For deferRetryUntilShown aggregators the retry gate is checked only after
     * those duplicate checks, so a retry is marked used only for a bid that actually enters the
     * queue.
     */
    private void addCandidate(AggregatorBid bid) {
        String aggregatorId = bid.config.getAggregatorId();
        if (containsWinner(aggregatorId)) return;
        if (bidding != null && bidding.getAggregatorId().equals(aggregatorId)) return;
        if (containsCandidate(aggregatorId)) return;
        if (isDeferRetryUntilShown(bid.config)) {
            if (!retryGate.canRetry(aggregatorId)) return;
            retryGate.markRetryUsed(aggregatorId);
        }
        candidatesQueue.add(bid);
    }

    private boolean containsCandidate(String aggregatorId) {
        for (AggregatorBid b : candidatesQueue) {
            if (b.config.getAggregatorId().equals(aggregatorId)) return true;
        }
        return false;
    }

    private boolean containsWinner(String aggregatorId) {
        for (MabBidder b : winners) {
            if (b.getAggregatorId().equals(aggregatorId)) return true;
        }
        return false;
    }

    /** 检查同一个 adUnitId 的 MabBidder 是否正在 loading 或 cached。 */
    private boolean isAdUnitInUse(String adUnitId) {
        // Checks the in-flight bidder and the cached winners but not queued candidates, because a
        // queued candidate has no ad unit chosen yet.
        if (bidding != null && adUnitId.equals(bidding.getAdUnitSpec().getAdUnitId())) {
            return true;
        }
        for (MabBidder b : winners) {
            if (adUnitId.equals(b.getAdUnitSpec().getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    private boolean isDeferRetryUntilShown(AggregatorConfig config) {
        return config.isDeferRetryUntilShown();
    }

    /**
     * Same teardown as reset but without refilling the queue.
     */
    public void destroy() {
        if (bidding != null) {
            bidding.destroy();
            bidding = null;
        }
        for (MabBidder bidder : winners) {
            bidder.destroy();
        }
        winners.clear();
        candidatesQueue.clear();
    }

    /**
     * Returns 0 when no winner is filled, so a candidate without its own floor then gets a target
     * price of 0 and usually the first listed ad unit.
     */
    public double getMaxRevenue() {
        double max = 0;
        for (MabBidder bidder : winners) {
            if (bidder.isFilled() && bidder.getEcpm() > max) {
                max = bidder.getEcpm();
            }
        }
        return max;
    }

    public void onBidderCacheExpired(MabBidder bidder) {
        // MabBidder does not override equals, so this removes this exact instance.
        winners.remove(bidder);
    }

    public void onBidderLoadFailed(MabBidder bidder) {
        // Matched by id: a failure reported by a bidder that is no longer the in-flight one is
        // ignored. The failed bidder is kept nowhere else, so it is simply dropped.
        if (bidding != null && bidding.getId() == bidder.getId()) {
            bidding = null;
        }
    }

    public void onBidderLoaded(MabBidder bidder) {
        // Only the in-flight bidder is promoted; a load that completes after its bidder was
        // replaced does not enter winners.
        if (bidding != null && bidding.getId() == bidder.getId()) {
            winners.add(bidder);
            bidding = null;
        }
    }

    /**
     * 广告展示后调用：
     * <ol>
     *   <li>通知 retryGate 广告已展示</li>
     *   <li>清空 candidatesQueue</li>
     *   <li>若当前广告的供应商配置了 selfRaiseRate，则以其 eCPM 为基准、带 selfRaise 模式重新加入</li>
     * </ol>
     * winners 保留不清空。
     */
    public void onShown(MabBidder shown) {
        retryGate.onAdShown();
        candidatesQueue.clear();
        if (shown.getConfig().getSelfRaiseRate() != null) {
            // The shown ad's eCPM becomes this bid's floor, so requestNext uses it as the base
            // price instead of getMaxRevenue. This entry is added directly and does not pass
            // through addCandidate's duplicate and retry-gate checks.
            candidatesQueue.add(new AggregatorBid(shown.getConfig(), true, shown.getEcpm()));
        }
    }

    public MabBidder peekMaxRevenue() {
        MabBidder maxBidder = null;
        for (MabBidder bidder : winners) {
            if (bidder.isFilled()) {
                // Strict greater-than, so on equal eCPM the earliest added winner is kept; returns
                // null when none is filled.
                if (maxBidder == null || bidder.getEcpm() > maxBidder.getEcpm()) {
                    maxBidder = bidder;
                }
            }
        }
        return maxBidder;
    }

    public MabBidder pollMaxRevenue() {
        MabBidder ret = peekMaxRevenue();
        if (ret != null) {
            // Removed from winners, so reset and destroy no longer destroy it; the caller now owns
            // its lifecycle.
            winners.remove(ret);
        }
        return ret;
    }

    public void refillCandidatesQueue() {
        for (AggregatorConfig config : priorityAggregators) {
            // Every configured aggregator is offered in priority order; addCandidate filters out
            // those already queued, loading or cached.
            addCandidate(new AggregatorBid(config, false, null));
        }
    }

    /**
     * Drains the queue until one load starts. Candidates that now have a winner, have no usable ad
     * unit, collide with an in-use ad unit, get no ad from the factory, or whose load returns
     * false are discarded and the next one is tried.
     */
    public RequestResult requestNext() {
        if (bidding != null) {
            return RequestResult.Busy;
        }

        while (!candidatesQueue.isEmpty()) {
            AggregatorBid candidate = candidatesQueue.poll();
            if (candidate == null || containsWinner(candidate.config.getAggregatorId())) {
                continue;
            }

            // Example: best cached winner at eCPM 2.0 and raiseRate 1.2 give a target of 2.4; a
            // self-raise bid instead uses the shown ad's eCPM as its base.
            double basePrice = candidate.floor != null ? candidate.floor : getMaxRevenue();
            AdUnitSpec adUnitSpec = selectAdUnitSpec(candidate.config, basePrice, candidate.useSelfRaise);
            if (adUnitSpec == null) continue; // AdUnitSpec 为空，跳过此供应商

            // 去重：同一个 adUnitId 不能有两个实例同时 loading/cached
            if (isAdUnitInUse(adUnitSpec.getAdUnitId())) {
                Log.d(TAG, "mab_id=" + candidate.config.getMabId() + " [requestNext] skip dup"
                        + " adUnitId=" + adUnitSpec.getAdUnitId()
                        + " aggr=" + candidate.config.getAggregatorId());
                continue;
            }

            MabBidder bidder = new MabBidder(candidate.config, adUnitSpec);
            MabAdBase ad = bidderFactory.create(candidate.config.getAdPlatform(), adUnitSpec, bidder);
            // The factory may return null; that candidate is dropped and the loop moves on.
            if (ad == null) continue;

            bidder.setAd(ad);
            // Engine and self-raise flag are set before load so that the first callback can
            // already reach the engine.
            bidder.setEngine(engine);
            bidder.setSelfRaise(candidate.useSelfRaise);
            if (bidder.load()) {
                bidding = bidder;
                return RequestResult.Success;
            }
        }

        // Reached when the queue is exhausted without starting any load; bidding stays null.
        return RequestResult.NoAvailableSource;
    }

    public void reset() {
        if (bidding != null) {
            bidding.destroy();
            bidding = null;
        }
        for (MabBidder bidder : winners) {
            bidder.destroy();
        }
        winners.clear();
        candidatesQueue.clear();
        refillCandidatesQueue();
    }

    /**
     * 根据 floor 和 raiseRate 选择档位：
     * <ol>
     *   <li>selfRaise 且配置了 selfRaiseRate 时使用 selfRaiseRate，否则使用 raiseRate</li>
     *   <li>targetPrice = basePrice × rate</li>
     *   <li>找到 floorEcpm >= targetPrice 的第一个档位，若没有则取最后一档</li>
     *   <li>若找到的档位不是第一档，则与前一个档位比较，取更接近 targetPrice 的（相同时取找到的档位）</li>
     * </ol>
     *
     * @param config    供应商配置
     * @param basePrice 基准价格（shown 后用广告自身价格，否则用 getMaxRevenue）
     * @param selfRaise 是否为 shown 后的 selfRaise 模式
     */
    AdUnitSpec selectAdUnitSpec(AggregatorConfig config, double basePrice, boolean selfRaise) {
        List<AdUnitSpec> adUnits = config.getAdUnitIds();
        if (adUnits == null || adUnits.isEmpty()) {
            return null;
        }

        double rate = (selfRaise && config.getSelfRaiseRate() != null)
                ? config.getSelfRaiseRate()
                : config.getRaiseRate();
        double targetPrice = basePrice * rate;

        // The scan treats adUnits as ordered by ascending floor. Example: floors [1.0, 2.0, 4.0]
        // and target 2.4 give idx 2; the gaps are 1.6 to 4.0 and 0.4 to 2.0, so the 2.0 unit is
        // chosen.
        int idx = -1;
        for (int i = 0; i < adUnits.size(); i++) {
            if (adUnits.get(i).getFloorEcpm() >= targetPrice) {
                idx = i;
                break;
            }
        }

        AdUnitSpec result;
        if (idx == -1) {
            result = adUnits.get(adUnits.size() - 1);
        } else if (idx == 0) {
            result = adUnits.get(0);
        } else {
            double gapCurrent = Math.abs(adUnits.get(idx).getFloorEcpm() - targetPrice);
            double gapPrev = Math.abs(adUnits.get(idx - 1).getFloorEcpm() - targetPrice);
            result = gapCurrent <= gapPrev ? adUnits.get(idx) : adUnits.get(idx - 1);
        }

        Log.d(TAG, "mab_id=" + config.getMabId() + " [selectAdUnitSpec] aggregator=" + config.getAggregatorId()
                + " platform=" + config.getAdPlatform()
                + " basePrice=" + basePrice + " rate=" + rate + " targetPrice=" + targetPrice
                + " useSelfRaise=" + selfRaise
                + " selected=" + (result != null ? result.getAdUnitId() + "(floor=" + result.getFloorEcpm() + ")" : "null"));
        return result;
    }

    public void setEngine(MabEngine engine) {
        this.engine = engine;
    }

    /**
     * One queued attempt for an aggregator, carrying whether to use selfRaiseRate and an optional
     * fixed base price.
     */
    private static final class AggregatorBid {
        final AggregatorConfig config;
        final boolean useSelfRaise;
        final Double floor; // null 则使用 getMaxRevenue()

        AggregatorBid(AggregatorConfig config, boolean useSelfRaise, Double floor) {
            this.config = config;
            this.useSelfRaise = useSelfRaise;
            this.floor = floor;
        }
    }
}
