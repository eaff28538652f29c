/*
 * Undo and redo history for scrawl steps, mapping each state to one of HISTORY_SIZE rotating slot
 * values that start at startValue. indices and steps are parallel lists: entry 0 is the initial
 * state, and each push appends the slot for the new state plus a ScrawlStep naming the slot it
 * started from. A push drops any redo entries, and once the lists are full the oldest entry after
 * entry 0 is removed and undo can no longer reach entry 0.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;

import java.util.ArrayList;
import java.util.List;

public class ScrawlHistory {

    public static final int HISTORY_SIZE = 6;

    public static final int NONE_VALUE = -1;

    /**
     * Position of the current state in both lists; lastIndex is the newest entry redo can reach,
     * and minIndex the oldest one undo can reach.
     */
    private int currentIndex = 0;

    private int lastIndex = 0;

    private int minIndex = 0;

    /**
     * 各步骤对应的纹理索引
     */
    private final List<Integer> indices;
    /**
     * 步骤记录
     */
    private final List<ScrawlStep> steps;

    private final int startValue;

    private final int wrapValue;

    public ScrawlHistory(int startValue) {
        this.startValue = startValue;
        // Slot values cycle from startValue to wrapValue - 1; e.g. startValue 10 gives 10, 11,
        // ..., 15, then 10 again.
        wrapValue = this.startValue + HISTORY_SIZE;
        indices = new ArrayList<>(HISTORY_SIZE + 1);
        steps = new ArrayList<>(HISTORY_SIZE + 1);
        //第一个始终有一个纹理，是初始状态组合，索引为startValue（真实索引）
        indices.add(startValue);

        steps.add(new ScrawlStep(NONE_VALUE, AbsBaseScrawlGroup.ScrawlMode.NONE));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void push(AbsBaseScrawlGroup.ScrawlMode scrawlMode) {
        //丢弃当前位置之后可重做的步骤
        if (currentIndex < lastIndex) {
            while (currentIndex < lastIndex) {
                indices.remove(lastIndex);
                steps.remove(lastIndex);
                lastIndex = lastIndex - 1;
            }
        }
        //push操作后，先分配一个新纹理，对应的索引
        Integer lastIndex = indices.get(currentIndex);
        steps.add(new ScrawlStep(lastIndex, scrawlMode));
        Integer newIndex = lastIndex + 1;
        if (newIndex >= wrapValue) {
            newIndex = startValue;
        }
        indices.add(newIndex);
        //判断是否达到历史缓存上限，达到上限后移除最早的一步
        if (currentIndex < HISTORY_SIZE) {
            currentIndex++;
            this.lastIndex++;
        } else {
            indices.remove(1);
            steps.remove(1);
        }
        // minIndex only grows: once the history has filled, a newer state can hold startValue,
        // entry 0's slot, so undo stops at entry 1 from then on.
        int newMinIndex = (currentIndex == HISTORY_SIZE ? 1 : 0);
        if (minIndex < newMinIndex)
            minIndex = newMinIndex;
    }

    public int getStepValue() {
        return steps.get(currentIndex).getValue();
    }

    public boolean hasMode(AbsBaseScrawlGroup.ScrawlMode scrawlMode) {
        // Only steps up to currentIndex count, so undone steps do not report their mode.
        if (currentIndex >= steps.size())
            return false;
        for (int i = 0; i <= currentIndex; i++) {
            if (steps.get(i).getMode() == scrawlMode)
                return true;
        }
        return false;
    }

    public int getCurrentValue() {
        return indices.get(currentIndex);
    }

    /**
     * 往回返回，返回是否执行了
     */
    public boolean undo() {
        if (canUndo()) {
            currentIndex--;
            return true;
        }
        return false;
    }

    /**
     * 点一次前进一步
     */
    public void redo() {
        if (canRedo())
            currentIndex++;
    }

    /**
     * 返回上一步可用
     */
    public boolean canUndo() {
        return currentIndex > minIndex;
    }

    /**
     * 前进一步可用
     */
    public boolean canRedo() {
        return currentIndex < lastIndex;
    }

    public boolean isAtStart() {
        return currentIndex == 0;
    }
}
