/*
 * Callback for card events: a card was swiped, or none remain.
 */
package com.renvozo.beautyplusme.flipped.callback;

/**
 * 卡片事件监听接口
 */

public interface FlippedCardListener {
    void onCardSwiped();

    void onCardEmpty();
}
