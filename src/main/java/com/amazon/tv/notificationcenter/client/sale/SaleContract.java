package com.amazon.tv.notificationcenter.client.sale;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Contract to define URI column reference.
 */
public final class SaleContract {
    /**
     * Every table URI in this contract is built from this authority.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://com.amazon.device.sale.provider");

    /** The sale notifications table contract. */
    public static final class Notifications {

        /** Content URI for the notifications table. */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,
            "notification");
    }

    /** The blocked package table contract. */
    public static final class BlockedPackages {

        /** List of string used for query call using {@link #CONTENT_URI} */
        public static final List<String> QUERY_PROJECTION =
                ImmutableList.of("blockpkgname");

        /** Content URI for the blocked packages table. */
        public static final Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_CONTENT_URI, "notification_blockedpackagelist");
    }
}
