package com.renvozo.beautyplusme.flipped.listener;

/**
 * Told when a card's emoji animation has ended and the card is to leave the deck.
 */
public interface CardRemovedListener {
    void onCardRemoved();
}
