/*
 * Picks a filter id at random in proportion to weight. loadFilters must run first. It fills a pool
 * list in which each id appears once per unit of weight, a map of loaded filters and a map of
 * usage records restored through CameraConfig. pickRandomFilter draws uniformly from the pool and
 * redraws ids found among the latest picks, where the lookback is shorter for heavier filters.
 * recordUsage counts clicks and, at fixed thresholds, raises weights, adds more pool copies and
 * saves the records.
 */
package com.renvozo.beautyplusme.camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterParams;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 根据权重随机获取一个滤镜id
 */
public class RandomFilterPicker {
    private static final String TAG = RandomFilterPicker.class.getName();

    /**
     * Weighted draw list in which duplicates carry the weight, e.g. ids 7 (weight 2) and 9 (weight
     * 1) give [7, 7, 9], so 7 comes up two times in three.
     */
    private List<Integer> pool;

    /**
     * Filters kept by the last loadFilters, keyed by id; recordUsage counts only ids found here.
     */
    private HashMap<Integer, FilterBean> filterMap;

    /**
     * Usage records keyed by id, restored from and saved to CameraConfig; may also hold ids that
     * are not in filterMap.
     */
    private HashMap<Integer, FilterRecord> statsMap;

    // 总权重
    private int totalWeight = 0;
    // 选取一组滤镜得到的滤镜总数
    private int filterCount = 0;

    // 记录最近选择过的滤镜
    private List<Integer> recentFilters = new ArrayList<>();

    // 最大记录数
    private int maxRecent = 6;

    // 倍数因子，越大过滤效果越严格
    private int weightFactor = 4;

    public int pickRandomFilter() {
        // Returns -1 when loadFilters has not run or left the pool empty.
        if (pool == null || pool.isEmpty()) return -1;
        int filterId = -1;
        try {
            Random rand = new Random();
            int num = rand.nextInt(pool.size());
            Debug.d(TAG, ">>>randomFilter num=" + num);
            filterId = pool.get(num);
            // Ids that canUseFilter rejects are drawn again recursively while some loaded filter
            // can still be used. An id without a stats
            // record may make canUseFilter throw; the exception is logged and that id is still
            // returned.
            FilterRecord item = statsMap.get(filterId);

            // 过滤
            if (!canUseFilter(item) && anyFilterUsable()) return pickRandomFilter();

            // 记录已使用的滤镜
            addRecentFilter(item);
        } catch (Exception e) {
            Debug.error(TAG, e);
        }
        return filterId;
    }

    /**
     * True if at least one loaded filter passes canUseFilter. When recent history blocks every
     * filter, this lets pickRandomFilter return the blocked draw instead of retrying forever.
     */
    private boolean anyFilterUsable() {
        for (int id : filterMap.keySet()) {
            if (canUseFilter(statsMap.get(id))) return true;
        }
        return false;
    }

    public void recordUsage(Context context, int filterId) {
        if (context == null) throw new NullPointerException("context == null");
        // Ids at or below 0, including the -1 from an empty pick, are ignored, as are ids that
        // were not loaded.
        if (filterId <= 0) return;
        if (filterMap.containsKey(filterId)) {
            FilterRecord item = statsMap.get(filterId);
            // Both thresholds test for equality, so each fires once per filter: the fifth click
            // adds one weight, and the fifteenth may add weight to the whole category. Clicks
            // after 15 change only the count.
            int clickCount = item.getClickCount() + 1;
            item.setClickCount(clickCount);

            boolean needSync = false;
            // 点击次数达到5次时，权重+1，并把该滤镜加入池子
            if (clickCount == 5) {
                item.setWeight(item.getWeight() + 1);
                pool.add(filterId);
                needSync = true;
            }

            // 点击次数达到15次时，若该类别下的滤镜都满15次，则这些滤镜权重+1并加入池子
            if (clickCount == 15) {
                String category = item.getCategory();
                if (!TextUtils.isEmpty(category)) {
                    ArrayList<Integer> categoryFilterIds = new ArrayList<>();
                    boolean fullClick = true;
                    // Every record in statsMap with this category is checked. One record below 15
                    // cancels the bonus for all of them, e.g. clicks 15, 15, 9 give nothing, and
                    // when the third reaches 15 all three gain 1 weight and one more pool copy.
                    for (FilterRecord record : statsMap.values()) {
                        if (category.equals(record.getCategory())) {
                            if (record.getClickCount() < 15) {
                                fullClick = false;
                                continue;
                            }

                            categoryFilterIds.add(record.getFilterId());
                        }
                    }
                    // 如果这个类别下的各滤镜都满一定次数
                    if (fullClick && !categoryFilterIds.isEmpty()) {
                        // 所有满一定次数的滤镜都增加权重
                        for (int id : categoryFilterIds) {
                            FilterRecord record = statsMap.get(id);
                            record.setWeight(record.getWeight() + 1);
                            pool.add(id);
                        }
                        needSync = true;
                    }
                }
            }

            // 数据有更新，记录到本地
            if (needSync) CameraConfig.setRandomFilterBeans(context, statsMap);
        }
    }

    public void loadFilters(Context context, ArrayList<FilterParams> filterList) {
        if (context == null) throw new NullPointerException("context == null");
        // 读取本地保存的滤镜统计数据
        statsMap = CameraConfig.getRandomFilterBeans(context);
        if (statsMap == null) statsMap = new HashMap<>();
        // An empty saved map is treated as a first run: a record is created for every listed
        // filter at its level. Otherwise saved weights win, and only filters missing from the
        // saved map get a fresh record.
        boolean willInitRecords = statsMap.isEmpty();

        // 初始化
        pool = new ArrayList<>();
        // Pool, totals and filterMap are reset on every call; with a null or empty list they stay
        // empty, so pickRandomFilter returns -1.
        totalWeight = 0;
        filterCount = 0;
        filterMap = new HashMap<>();
        if (filterList == null || filterList.isEmpty()) {
            return;
        }
        for (FilterParams group : filterList) {
            if (group.items == null || group.items.isEmpty()) continue;

            for (FilterBean bean : group.items) {
                if (!(bean instanceof FilterBean)) continue;
                // getFilterId() is the filter id and getLevel() its starting weight. Entries
                // where either is 0 are left out.
                if (bean.getFilterId() == 0 || bean.getLevel() == 0) continue;

                // 读取统计数据
                int weight = bean.getLevel();
                if (willInitRecords) {
                    // 使用当前类别创建
                    statsMap.put(bean.getFilterId(), new FilterRecord(bean.getFilterId(), bean.getLevel(), group.title, 0));
                    totalWeight += bean.getLevel();
                } else {
                    FilterRecord item = statsMap.get(bean.getFilterId());
                    if (item == null) {
                        item = new FilterRecord(bean.getFilterId(), bean.getLevel(), group.title, 0);
                        statsMap.put(bean.getFilterId(), item);
                    }
                    // totalWeight sums the weights actually placed in the pool, e.g. saved weights
                    // 2 and 3 give totalWeight 5 and a five-entry pool. An id listed in two groups
                    // is counted and pooled twice.
                    totalWeight += item.getWeight();
                    weight = item.getWeight();
                }

                // 有效的滤镜+1
                filterCount++;

                // Adds one copy of the id per unit of weight, e.g. weight 3 puts the id in the pool
                // three times.
                Integer[] copies = new Integer[weight];
                Arrays.fill(copies, bean.getFilterId());
                pool.addAll(Arrays.asList(copies));

                // 加入列表
                filterMap.put(bean.getFilterId(), bean);
            }
        }
    }

    /**
     * Keeps the newest id first, capped at maxRecent. When the list is full the oldest (last)
     * entry is dropped before the new id goes to index 0, e.g. [a, b, c, d, e, f] plus g gives [g,
     * a, b, c, d, e]. A repeated id is stored again.
     */
    public void addRecentFilter(FilterRecord item) {
        if (item == null) return;
        if (recentFilters == null) recentFilters = new ArrayList<>();
        if (recentFilters.size() == maxRecent) {
            recentFilters.remove(maxRecent - 1);
        }
        recentFilters.add(0, item.getFilterId());
    }

    public boolean canUseFilter(FilterRecord item) {
        // With nothing loaded or no pick history yet, every filter passes.
        if (filterCount == 0 || totalWeight == 0) return true;
        if (recentFilters == null || recentFilters.isEmpty()) return true;

        // 需要检查的最近记录数
        int sampleCount = totalWeight * weightFactor / (item.getWeight() * filterCount);
        // 小于1取1；大于最大记录数取最大记录数
        if (sampleCount < 1) sampleCount = 1;
        else if (sampleCount > maxRecent) sampleCount = maxRecent;

        // The lookback is weightFactor times the average weight divided by this filter's weight,
        // using integer division. E.g. totalWeight 12 over 6 filters (average 2) with factor 4: a
        // weight-1 filter checks 8 picks, capped to 6, and a weight-4 filter checks 2. The filter
        // is refused if its id is in that newest slice.
        boolean canUse = true;
        for (int i = 0, limit = sampleCount; i < limit && i < recentFilters.size(); i++) {
            int recentId = recentFilters.get(i);
            if (item.getFilterId() == recentId) {
                canUse = false;
                break;
            }
        }

        Debug.d(TAG, ">>>isRandomFilterCanUse = " + canUse);
        return canUse;
    }
}
