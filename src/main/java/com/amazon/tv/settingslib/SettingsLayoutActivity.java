/*
 * Subclasses supply the tree in createLayout and override the empty click callbacks; the rest only
 * connects the layout, the fragment and the metrics. In onCreate, the top header's name and title
 * are read before navigateToAction, because afterwards getHeader() returns the level navigated to.
 * Metrics are initialised before the helper is built around the same singleton.
 */
package com.amazon.tv.settingslib;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.tv.settingslib.analytics.CevicheMetrics;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;

/**
 * Base of a settings screen: shows the Layout that createLayout returns in a SettingsLayoutFragment,
 * opened at the header whose intent action is the starting intent's, with the title and icon of
 * the top header in the left pane. Back leaves a level of the layout before it leaves the screen.
 * The screen appearing and disappearing, named by the top header, and each switch toggle are
 * reported through CevicheMetricsHelper.
 */
public abstract class SettingsLayoutActivity extends Activity
        implements SettingsLayoutFragment.Listener, SettingsLayoutFragment.OnViewCreatedListener {

    private SettingsLayoutFragment mSettingsLayoutFragment;
    private Layout mLayout;
    private CevicheMetricsHelper mCevicheMetricsHelper;
    private String mScreenName;

    public abstract Layout createLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The metrics singleton is initialised with this activity before the helper wraps it.
        CevicheMetrics.getInstance().init(this);
        mCevicheMetricsHelper = new CevicheMetricsHelper(CevicheMetrics.getInstance());

        mLayout = createLayout();
        // Read before navigateToAction moves the cursor. A layout without any Header makes the
        // next line throw NullPointerException.
        final Layout.Header topHeader = mLayout.getHeader();
        // Kept as the top header's name for the screen events, wherever the user navigates.
        mScreenName = topHeader.getMetricName();
        mLayout.navigateToAction(getIntent().getAction());

        mSettingsLayoutFragment = new SettingsLayoutFragment.Builder()
                .title(topHeader.getHeaderTitle())
                .icon(topHeader.mIcon)
                .build();
        mSettingsLayoutFragment.setLayout(mLayout);
        // The field is set directly, so the fragment can call back this activity's onViewCreated.
        mSettingsLayoutFragment.mOnViewCreatedListener = this;
        SettingsLayoutFragment.add(getFragmentManager(), mSettingsLayoutFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the disappear event in onPause, so each visible span is reported once.
        mCevicheMetricsHelper.emitScreenAppearEvent(mScreenName, getPackageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCevicheMetricsHelper.emitScreenDisappearEvent(mScreenName);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns false when it has no level to leave, and only then does the
        // activity handle back itself.
        if (!mSettingsLayoutFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Nothing to set up once the fragment's view exists; subclasses may add to it.
     */
    @Override
    public void onViewCreated() {
    }

    public void setLeftPaneTitle(int titleResourceId) {
        mSettingsLayoutFragment.setLeftPaneTitle(titleResourceId);
    }

    /**
     * Shows the details of the selected row again, for instance after its state changed.
     */
    public void refreshDetailsPane() {
        mSettingsLayoutFragment.refreshDetailsPane();
    }

    @Override
    public void onHeaderClick(Layout.Header header) {
    }

    @Override
    public void onActionClicked(Layout.Action action) {
    }

    @Override
    public void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int selectionItemId) {
    }

    /**
     * Reports the toggle; called before the subclass changes the state, so the switch still
     * reads its current value.
     */
    @Override
    public void onSwitchClicked(Layout.Switch switchItem) {
        // The event is named after the level shown now, unlike the screen events, which use the
        // top header.
        mCevicheMetricsHelper.emitSwitchToggleEvent(switchItem, mLayout.getHeader().getMetricName());
    }

    @Override
    public void onSwitchClicked(Layout.SwitchWithHiddenToggle switchItem) {
        mCevicheMetricsHelper.emitSwitchToggleEvent(switchItem, mLayout.getHeader().getMetricName());
    }

    @Override
    public void onHeaderClicked(Layout.Header header) {
    }

    @Override
    public void onStatusClicked(Layout.Status status) {
    }

    /**
     * The row's own click handling goes ahead.
     */
    @Override
    public boolean onRightIconClicked(Layout.LayoutRow row) {
        return false;
    }
}
