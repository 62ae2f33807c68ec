/*
 * Wraps an ArrayList of notification cards in display order and offers indexed reads, removal by
 * position and a copied snapshot. Both constructors start from a list of its own, so an outside
 * list and this one never share changes in either direction.
 */
package com.amazon.tv.notificationcenter.adapter;

import com.amazon.tv.notificationcenter.model.NotificationCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards the adapter shows, in display order. Holds its own copy of the given list, so it can
 * be changed whatever list it was built from.
 */
public class NotificationCardList {
    private final List<NotificationCard> cards;

    public NotificationCardList() {
        cards = new ArrayList<>();
    }

    public NotificationCardList(final List<NotificationCard> cards) {
        this.cards = new ArrayList<>(cards);
    }

    /**
     * Positions run from 0 to size() - 1; any other position throws IndexOutOfBoundsException from
     * the ArrayList.
     */
    public NotificationCard get(final int position) {
        return cards.get(position);
    }

    public int size() {
        return cards.size();
    }

    public void remove(final int position) {
        // Every later card moves down one position, so positions read before the removal shift for
        // those cards.
        cards.remove(position);
    }

    public void clear() {
        cards.clear();
    }

    /**
     * A snapshot: later changes to this list do not reach it.
     */
    public List<NotificationCard> toList() {
        return new ArrayList<>(cards);
    }
}
