/*
 * Declares the content URIs and column metadata for the notification count provider. Each enum
 * constant maps a column name to a column type; COUNT is "notificationsCount" and defaults to INT.
 * A static block builds a read-only map from column name to type for every constant. The two count
 * URIs are made by appending a path to the base URI.
 */
package com.amazon.tv.notificationcenter.count;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NotificationCenterContract {
	/*
	 * Defines the URIs and columns through which clients query the notification counts
	 * exposed by {@link NotificationCountProvider}.
	 */

	public enum ColumnTypes {
		INT
	}

	public enum NotificationCount implements BaseColumns {
		COUNT("notificationsCount");

		/**
		 * Filled once in the static block below from values(), so a new constant appears here
		 * automatically, keyed by its column name and not its enum name.
		 */
		public static final Map<String, ColumnTypes> COLUMNS;

		static {
			Map<String, ColumnTypes> columnMap = new HashMap<String, ColumnTypes>();

			for (NotificationCount col : values()) {
				columnMap.put(col.toString(), col.getColumnType());
			}

			COLUMNS = Collections.unmodifiableMap(columnMap);
		}

		/**
		 * Unlike COLUMNS, this is listed by hand, so a new constant must also be added here to get
		 * a place in the row order.
		 */
		static final String[] COLUMN_NAMES_IN_ORDER = {
				COUNT.toString(),
		};

		private final String column;
		private final ColumnTypes type;

		NotificationCount(final String col) {
			// The single-argument constructor defaults the type to INT.
			this(col, ColumnTypes.INT);
		}

		NotificationCount(final String col, final ColumnTypes type) {
			this.column = col;
			this.type = type;
		}

		@Override
		public String toString() {
			return column;
		}

		public ColumnTypes getColumnType() {
			return type;
		}
	}

	public static final Uri BASE_CONTENT_URI =
			Uri.parse("content://com.amazon.tv.notificationcenter.provider.NotificationCountProvider");

	/**
	 * Built from the base URI's string form plus a path, giving base + "/undismissed/count".
	 */
	public static final Uri CONTENT_URI_UNDISMISSED = Uri.parse(BASE_CONTENT_URI + "/undismissed/count");
	public static final Uri CONTENT_URI_UNREAD = Uri.parse(BASE_CONTENT_URI + "/unread/count");
}
