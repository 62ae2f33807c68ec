/*
 * Value object for one store notification that the code outside can only read. A Builder sets the
 * fields, and build() assigns an adapter id from a process-wide map keyed by card id. The same
 * card id always maps to the same number for the life of the process, and a new id takes the next
 * number, which gives a list view stable ids across refetches. The flag checks test Android
 * Notification flag bits.
 */
package com.amazon.tv.notificationcenter.model;

import android.app.Notification;
import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * One notification from the store, as shown on a card. Built through {@link Builder}.
 */
public final class NotificationCard {

    // Adapter ids by card id, so a card keeps its id across refetches and no two cards share one.
    private static final Map<String, Long> ADAPTER_IDS = new HashMap<>();

    private String id;
    private String title;
    private String text;
    private String packageName;
    private long timeStamp;
    private String smallIconUri;
    private String largeIcon;
    private String category;
    private String tag;
    private int flags;
    private PendingIntent contentIntent;
    private PendingIntent deleteIntent;
    private String appDisplayName;
    private long adapterId;

    private NotificationCard() {
    }

    /**
     * Ids are numbered in first-seen order. For example, building cards "a", "b", then "a" again
     * yields 0, 1, 0. The method is synchronized so that concurrent builds cannot give one number
     * to two ids. A null id is an ordinary HashMap key and gets one number like any other.
     */
    private static synchronized long getAdapterId(final String id) {
        Long adapterId = ADAPTER_IDS.get(id);
        if (adapterId == null) {
            // Entries are never removed, so the size before the put is always the next unused
            // number.
            adapterId = (long) ADAPTER_IDS.size();
            ADAPTER_IDS.put(id, adapterId);
        }
        return adapterId;
    }

    public String getCardId() {
        return id;
    }

    public long getAdapterId() {
        return adapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getSmallIconUri() {
        return smallIconUri;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public boolean isAutoCancel() {
        // FLAG_AUTO_CANCEL marks a notification that should go away once its content is opened.
        return (flags & Notification.FLAG_AUTO_CANCEL) != 0;
    }

    /**
     * Ongoing and no-clear notifications cannot be dismissed by the user.
     */
    public boolean isDismissible() {
        // Either bit set makes this false. For example, flags holding only FLAG_AUTO_CANCEL give
        // true.
        return (flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR)) == 0;
    }

    /**
     * Every setter writes straight into the single card held, so setters called after build()
     * still change the card that was returned.
     */
    public static final class Builder {
        private final NotificationCard card = new NotificationCard();

        public Builder setId(final String id) {
            card.id = id;
            return this;
        }

        public Builder setTitle(final String title) {
            card.title = title;
            return this;
        }

        public Builder setText(final String text) {
            card.text = text;
            return this;
        }

        public Builder setPackageName(final String packageName) {
            card.packageName = packageName;
            return this;
        }

        public Builder setTimeStamp(final long timeStamp) {
            card.timeStamp = timeStamp;
            return this;
        }

        public Builder setSmallIcon(final String smallIconUri) {
            card.smallIconUri = smallIconUri;
            return this;
        }

        public Builder setLargeIcon(final String largeIcon) {
            card.largeIcon = largeIcon;
            return this;
        }

        public Builder setCategory(final String category) {
            card.category = category;
            return this;
        }

        public Builder setTag(final String tag) {
            card.tag = tag;
            return this;
        }

        public Builder setFlags(final int flags) {
            card.flags = flags;
            return this;
        }

        public Builder setContentIntent(final PendingIntent contentIntent) {
            card.contentIntent = contentIntent;
            return this;
        }

        public Builder setDeleteIntent(final PendingIntent deleteIntent) {
            card.deleteIntent = deleteIntent;
            return this;
        }

        public Builder setAppDisplayName(final String appDisplayName) {
            card.appDisplayName = appDisplayName;
            return this;
        }

        /**
         * Each builder builds one card.
         */
        public NotificationCard build() {
            // The id has to be set before this call; a card built without setId is numbered under
            // the null key.
            card.adapterId = getAdapterId(card.id);
            return card;
        }
    }
}
