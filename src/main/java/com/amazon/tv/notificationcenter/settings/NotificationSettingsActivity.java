/*
 * Notification settings screen with a top header holding a do-not-disturb switch, stored in the
 * secure setting DO_NOT_DISTURB, and a nested header listing apps whose notifications can be
 * blocked. On each resume a FetchAppsTask loads the sorted app list and the client's blocked
 * packages on a background thread, builds an AppsData, and refreshes the app list getter. Until
 * that data arrives the list shows a loading row, and it shows a no-apps row when the list is
 * empty. Switch clicks are routed by switch id: 0 toggles do-not-disturb, and any other id picks
 * an app at id minus one, updating both the client and the local blocked set.
 */
package com.amazon.tv.notificationcenter.settings;

import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.BooleanGetter;
import com.amazon.tv.settingslib.Layout.DetailsProvider;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.LayoutTreeNode;
import com.amazon.tv.settingslib.Layout.Status;
import com.amazon.tv.settingslib.Layout.Switch;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationSettingsActivity extends SettingsLayoutActivity {
    private static final String TAG = NotificationSettingsActivity.class.getSimpleName();
    private static final String DO_NOT_DISTURB = "DO_NOT_DISTURB";
    /**
     * Optional intent extra naming a package whose row should be selected when the app list first
     * appears.
     */
    private static final String EXTRA_PACKAGE_NAME = "com.amazon.device.settings..PACKAGE_NAME";
    /**
     * Package-visible so the generated members injector can assign it; used to read, block and
     * unblock packages.
     */
    SaleClient client;
    private SortedAppsListBuilder appNotificationHandler;
    /**
     * Most recent fetch, kept so onPause can cancel it.
     */
    private FetchAppsTask task;
    /**
     * Null until the first fetch finishes, which is what makes the app list getter show its
     * loading row.
     */
    private AppsData appsData;

    private final BooleanGetter doNotInterruptBooleanGetter = new BooleanGetter() {
        // Reads the secure setting on every call and treats a missing value as 0, so the switch is
        // on only when the stored value is exactly 1.
        @Override public boolean get() {
            return Settings.Secure.getInt(
                    getApplicationContext().getContentResolver(), DO_NOT_DISTURB, 0 /*off*/) == 1;
        }
    };

    private final LayoutGetter appListLayoutGetter = new LayoutGetter() {
        @Override public Layout get() {
            Resources res = getResources();
            Layout layout = new Layout();
            if (appsData != null) {
                if (appsData.getNumApps() > 0) {
                    for (int i = 0; i < appsData.getNumApps(); ++i) {
                        Switch s = appsData.getAppInfo(i).getSwitch();
                        // A wrapper whose switch failed to build has a null switch and is left
                        // out, while the other switches keep their own ids.
                        if (s != null) {
                            layout.add(s);
                        }
                    }
                    // Preselects the row whose title matches the requested package's label;
                    // removing the extra afterwards keeps later rebuilds of this getter from
                    // overriding the user's own selection.
                    String packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
                    if (packageName != null) {
                        AppInfoWrapper appInfoWrapper = appsData.getAppInfo(packageName);
                        if (appInfoWrapper != null) {
                            layout.setSelectedByTitle(appInfoWrapper.getAppName());
                        }
                        getIntent().removeExtra(EXTRA_PACKAGE_NAME);
                    }
                } else {
                    layout.add(new Status.Builder(res, null).title(R.string.no_apps).detailsPane("")
                            .enabled(false)
                            .build());
                }
            } else {
                layout.add(new Status.Builder(res, null).title(R.string.loading).detailsPane("")
                        .enabled(false)
                        .build());
            }
            return layout;
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Injection and the list builder come before super.onCreate so both exist before any
        // base-class setup runs.
        DaggerAndroid.inject(this);
        appNotificationHandler = new SortedAppsListBuilder();
        super.onCreate(savedInstanceState);
    }

    @Override protected void onPause() {
        super.onPause();
        // Cancelling keeps a fetch from delivering data after the screen is left, since AsyncTask
        // skips onPostExecute for a cancelled task.
        if (task != null) {
            task.cancel(true);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        setLeftPaneTitle(R.string.notification_settings_title_under_icon);
        // Reloads on every resume, so apps installed or blocked elsewhere appear when the user
        // returns.
        fetchApps();
    }

    @Override public Layout createLayout() {
        Resources res = getResources();

        final Layout settings = new Layout();
        // The do-not-disturb switch is built with 0 as its builder's second argument, which
        // onSwitchClicked reads back with getId, while app switches start at 1. The app list is
        // added as a getter rather than fixed children so it can be rebuilt when the fetch
        // finishes.
        settings.add(new Header.Builder(res, null /*parent*/).title(R.string.notification_settings_title)
                .detailsPane(R.string.notification_settings_detail)
                .icon(R.drawable.icon_notifications)
                .intentAction("com.amazon.device.settings.action.NOTIFICATION_SETTING")
                .build()
                // add "dnd" toggle
                .add(new Switch.Builder(res, 0, null)
                        .title(R.string.do_not_interrupt_title)
                        .switchState(doNotInterruptBooleanGetter)
                        .detailsPane(new DetailsProvider() {
                            @Override public Fragment createFragment(LayoutTreeNode node, int startWithChildIndex) {
                                int msgId;
                                // The text is picked from the current setting each time a details
                                // fragment is created.
                                if (doNotInterruptBooleanGetter.get()) {
                                    msgId = R.string.do_not_interrupt_detail_off;
                                } else {
                                    msgId = R.string.do_not_interrupt_detail;
                                }
                                return TextDetailsFragment.newInstance(getString(msgId));
                            }
                        })
                        .build())
                // add app list
                .add(new Header.Builder(res, null /*parent*/).title(R.string.app_notifications_title)
                        .detailsPane(R.string.app_notifications_detail)
                        .intentAction("com.amazon.device.settings.action.OPEN_NOTIFICATION_APP_LIST")
                        .build()
                        .add(appListLayoutGetter))
        );
        return settings;
    }

    @Override public void onSwitchClicked(Switch item) {
        super.onSwitchClicked(item);
        int idx = item.getId();
        // newState is the opposite of the state the switch reports here; for example, an app
        // switch reporting on (not blocked) gives false, so the app gets blocked.
        boolean newState = !item.getSwitchState();

        // Id mapping example: the app at list index 2 was built with id 3, so clicking it reads
        // appsData.getAppInfo(2).
        if (idx == 0) {
            if (newState) {
                Settings.Secure.putInt(
                        getApplicationContext().getContentResolver(),
                        DO_NOT_DISTURB,
                        1 /*on*/);
            } else {
                Settings.Secure.putInt(
                        getApplicationContext().getContentResolver(),
                        DO_NOT_DISTURB,
                        0 /*off*/);
            }
            // Both the switch and the details pane are refreshed because each reads the setting
            // through the getter rather than holding a copy.
            doNotInterruptBooleanGetter.refreshView();
            refreshDetailsPane();
        } else {
            AppInfoWrapper appInfo = appsData.getAppInfo(idx - 1);
            String pkgName = appInfo.getPackageName();
            // The client call and the local set change go together: the local set drives the
            // switch state and details text without waiting for a refetch.
            if (newState) {
                client.unblockPackage(pkgName);
                appsData.removeBlocked(pkgName);
            } else {
                client.blockPackage(pkgName);
                appsData.addBlocked(pkgName);
            }
            appInfo.refreshSwitch();
        }
    }

    /**
     * Wraps one installed app with its settings switch, built once in the constructor with id
     * index + 1, whose on state comes from the blocked set shared with AppsData.
     */
    private class AppInfoWrapper {
        private final ApplicationInfo applicationInfo;
        private final PackageManager packageManager;
        private BooleanGetter switchStateGetter;
        private final int index;
        private Switch switchButton;
        private final Set<String> blockedPackages;

        public AppInfoWrapper(Set<String> blockedPackages, ApplicationInfo applicationInfo, int index) {
            this.applicationInfo = applicationInfo;
            this.index = index;
            this.blockedPackages = blockedPackages;
            this.packageManager = getPackageManager();
            setupSwitch();
        }

        /**
         * Any failure while loading the icon or label or building the switch is logged and leaves
         * switchButton and switchStateGetter null.
         */
        private void setupSwitch() {
            try {
                Switch.Builder builder = new Switch.Builder(getResources(), index + 1, null);
                Drawable icon = getAppIcon();
                // Use the generic icon when there is no icon, or for apps on external storage without a launch intent
                if (icon == null || (applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 &&
                        packageManager.getLaunchIntentForPackage(applicationInfo.packageName) == null) {
                    builder.icon(NotificationSettingsActivity.this.getDrawable(R.drawable.generic_app_icon_list));
                } else {
                    builder.icon(icon);
                }
                builder.title(getAppName());
                // On means notifications are allowed: the getter is true while the package is
                // absent from the shared blocked set, so AppsData.addBlocked flips it without
                // rebuilding the switch.
                switchStateGetter = new BooleanGetter() {
                    @Override public boolean get() {
                        return !blockedPackages.contains(applicationInfo.packageName);
                    }
                };
                builder.switchState(switchStateGetter);
                builder.detailsPane(new DetailsProvider() {
                            @Override public Fragment createFragment(LayoutTreeNode node, int startWithChildIndex) {
                                boolean isBlocked = blockedPackages.contains(applicationInfo.packageName);
                                // A blocked app shows the unblock text and an allowed app the
                                // block text.
                                int msgId = isBlocked ? R.string.app_unblock_details : R.string.app_block_details;
                                return TextDetailsFragment.newInstance(getString(msgId));
                            }
                        });
                switchButton = builder.build();
            } catch(Throwable e) {
                Log.e(TAG, "Could not build switch!", e);
            }
        }

        public String getAppName() {
            return applicationInfo.loadLabel(packageManager).toString();
        }

        public Drawable getAppIcon() {
            return applicationInfo.loadIcon(packageManager);
        }

        public Switch getSwitch() {
            return switchButton;
        }

        public String getPackageName() {
            return applicationInfo.packageName;
        }

        /**
         * Called after a block or unblock so the switch and its details pane reread the shared
         * blocked set.
         */
        public void refreshSwitch() {
            switchStateGetter.refreshView();
            refreshDetailsPane();
        }
    }

    /**
     * Result of one fetch: the wrappers in sorted order, a lookup by package name, and one private
     * blocked set that every wrapper reads.
     */
    private class AppsData {
        private final List<AppInfoWrapper> appsList;
        private final Map<String, AppInfoWrapper> packageNameToAppInfoWrapper;
        private final Set<String> blockedPackages;

        public AppsData(PackageManager packageManager, List<ApplicationInfo> appList, Set<String> pBlockedPackages) {
            appsList = new ArrayList<>(appList.size());
            blockedPackages = new HashSet<>(pBlockedPackages); // this list should be writable. duplicate the blocklist.
            packageNameToAppInfoWrapper = new HashMap<>(appList.size());
            for (int i = 0; i < appList.size(); ++i) {
                ApplicationInfo appInfo = appList.get(i);
                // Position i becomes the wrapper's index and so its switch id i + 1, matching the
                // getAppInfo(idx - 1) lookup in onSwitchClicked.
                AppInfoWrapper singleAppHandler = new AppInfoWrapper(blockedPackages, appInfo, i);
                appsList.add(singleAppHandler);
                // If two entries share a package name, the later one wins in the map while both
                // stay in the list.
                packageNameToAppInfoWrapper.put(singleAppHandler.getPackageName(), singleAppHandler);
            }
        }

        public int getNumApps() {
            return appsList.size();
        }

        public AppInfoWrapper getAppInfo(int idx) {
            return appsList.get(idx);
        }

        public AppInfoWrapper getAppInfo(String pkgName) {
            return packageNameToAppInfoWrapper.get(pkgName);
        }

        public void removeBlocked(String pkgName) {
            blockedPackages.remove(pkgName);
        }

        public void addBlocked(String pkgName) {
            blockedPackages.add(pkgName);
        }
    }

    private class FetchAppsTask extends AsyncTask<Void, Void, AppsData> {
        /**
         * Runs on a background thread, so the label and icon loading done by each AppInfoWrapper
         * constructor happens there too.
         */
        @Override protected AppsData doInBackground(Void... params) {
            try {
                List<ApplicationInfo> appInfos = appNotificationHandler.getAppList(NotificationSettingsActivity.this);
                Set<String> blockedPackages = client.getBlockedPackages();

                return new AppsData(getPackageManager(), appInfos, blockedPackages);
            } catch(Exception e) {
                Log.e(TAG, "Failed to get blocked packages data.", e);
                return new AppsData(getPackageManager(), new ArrayList<ApplicationInfo>(), new HashSet<String>());
            }
        }

        @Override protected void onPostExecute(AppsData appsData) {
            // Runs on the main thread; replacing the field and refreshing the getter makes the app
            // list rebuild from the new data.
            NotificationSettingsActivity.this.appsData = appsData;
            appListLayoutGetter.refreshView();
        }
    }

    private void fetchApps() {
        task = new FetchAppsTask();
        // The thread pool executor keeps the fetch from queuing behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
