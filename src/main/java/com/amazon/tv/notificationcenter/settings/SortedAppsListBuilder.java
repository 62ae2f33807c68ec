/*
 * Produces the installed applications that the notification settings screen lists, in locale-aware
 * label order. getAppList refills one reused list on each call: it clears it, builds a comparator
 * for the given context, keeps only packages that
 * NotificationCardContextMenuOption.shouldDisplayInSettings accepts, and sorts them.
 */
package com.amazon.tv.notificationcenter.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amazon.tv.notificationcenter.contextmenu.NotificationCardContextMenuOption;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortedAppsListBuilder {
    /**
     * getAppList returns this same list, and the next call clears and refills it, so a caller
     * keeping the list sees it change.
     */
    private final List<ApplicationInfo> appList;
    private Comparator<ApplicationInfo> appInfoComparator;

    public SortedAppsListBuilder() {
        this.appList = new ArrayList<ApplicationInfo>();
    }

    private void init(final Context context) {
        appInfoComparator = new Comparator<ApplicationInfo>() {
            @Override public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
                final CharSequence lName = lhs.loadLabel(context.getPackageManager());
                final CharSequence rName = rhs.loadLabel(context.getPackageManager());
                // Apps with a null label sort after labelled ones: a null right label returns -1
                // so the left app comes first, and two null labels compare equal.
                if (rName == null && lName == null) {
                    return 0;
                } else if (rName == null) {
                    return -1;
                } else if (lName == null) {
                    return 1;
                }
                return Collator.getInstance(Locale.getDefault()).compare(lName, rName);
            }
        };
    }
    
    public List<ApplicationInfo> getAppList(Context context) {
        buildAppList(context);
        return appList;
    }

    private void buildAppList(Context context) {
        appList.clear();
        init(context);

        final List<ApplicationInfo> appInfo = context.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo info : appInfo) {
            if (NotificationCardContextMenuOption.shouldDisplayInSettings(context, info.packageName)) {
                this.appList.add(info);
            }
        }

        Collections.sort(appList, appInfoComparator);
    }
}
