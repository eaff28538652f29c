/*
 * One history entry kept by ScrawlHistory: the slot value the step started from and the scrawl
 * mode it applied, never changed after construction; the initial entry uses NONE_VALUE and mode
 * NONE.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;

public class ScrawlStep {
    /**
     * 执行步骤的组合index
     */
    private int value = ScrawlHistory.NONE_VALUE;
    /**
     * 执行步骤类型
     */
    private AbsBaseScrawlGroup.ScrawlMode mode;

    public ScrawlStep(int value, AbsBaseScrawlGroup.ScrawlMode mode) {
        this.value = value;
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public AbsBaseScrawlGroup.ScrawlMode getMode() {
        return mode;
    }
}
