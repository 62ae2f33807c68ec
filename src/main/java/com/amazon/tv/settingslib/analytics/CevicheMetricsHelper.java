/*
 * Turns layout nodes and metric names into Ceviche event builders and passes them to the
 * CevicheMetrics given at construction, which assigns ids, records parent links and sends the
 * events. Every name goes through replaceKeySuffix first, so "network_key" and "network" resolve
 * to the same id in CevicheMetrics. Screen events can carry a properties map. Switch events carry
 * ON/OFF values and selection-group events carry titles. emitAppearEventForChildren walks a
 * header's children, flattening nested getters, and reports each enabled switch or selection group
 * under the header's name.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;

import com.amazon.tv.settingslib.Layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CevicheMetricsHelper {

    /**
     * Receives every event; the helper keeps no state, so ids and parent links live only in this
     * object.
     */
    private CevicheMetrics mCevicheMetrics;

    /**
     * Strips only the trailing "_key": "network_key" gives "network", and "a_key_b_key" gives
     * "a_key_b". A name that is exactly "_key" gives an empty name. A
     * null name throws before CevicheMetrics can validate it.
     */
    private String replaceKeySuffix(String metricName) {
        if (metricName.endsWith("_key")) {
            return metricName.substring(0, metricName.length() - "_key".length());
        }
        return metricName;
    }

    /**
     * Element name for a selection group is derived from its header: "display_key" becomes
     * "display_selection", which is then tracked as a child of "display".
     */
    private String getOptionNameForSelectionGroup(String headerName) {
        return replaceKeySuffix(headerName) + "_selection";
    }

    /**
     * Depth-first walk that replaces each LayoutGetter with the children of the Layout it returns,
     * keeping order: children [A, getter→[B, getter→[C]], D] yield [A, B, C, D], and getters
     * themselves never appear in the result.
     */
    private List<Layout.LayoutTreeNode> getFlattenedChildren(Layout.LayoutGetter container) {
        List<Layout.LayoutTreeNode> children = new ArrayList<>();
        for (Layout.LayoutTreeNode node : container.get().getChildren()) {
            if (node instanceof Layout.LayoutGetter) {
                children.addAll(getFlattenedChildren((Layout.LayoutGetter) node));
            } else {
                children.add(node);
            }
        }
        return children;
    }

    private void emitAppearEventOfChild(Layout.LayoutTreeNode node, String parentName) {
        // Nodes with Ceviche events turned off are skipped, and among enabled nodes only switches
        // and selection groups emit; other node types are ignored.
        if (!node.isCevicheEventsEnabled()) {
            return;
        }
        if (node instanceof Layout.Switch) {
            emitSwitchAppearEvent((Layout.Switch) node, parentName);
        } else if (node instanceof Layout.SelectionGroup) {
            emitSelectionGroupAppearEvent((Layout.SelectionGroup) node, parentName);
        }
    }

    public CevicheMetricsHelper(CevicheMetrics cevicheMetrics) {
        this.mCevicheMetrics = cevicheMetrics;
    }

    public void emitScreenAppearEvent(String screenId, String parentScreenName) {
        // An empty map is still attached, since updateEventProps drops only null values.
        emitScreenAppearEvent(screenId, parentScreenName, Collections.emptyMap());
    }

    // Variant that attaches settings properties to the screen event
    public void emitScreenAppearEvent(String screenId, String parentScreenName,
            Map<String, String> properties) {
        SettingsEventProps.ScreenEventPropsBuilder builder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenId))
                .withSettingsProperties(properties);
        mCevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(parentScreenName));
    }

    /**
     * CevicheMetrics stores parentId under the stripped parent name before tracking, so the
     * screen's parent link uses this id instead of a generated one.
     */
    public void emitScreenAppearWithParentId(String screenId, String parentScreenName,
        String parentId, Map<String, String> properties) {
      SettingsEventProps.ScreenEventPropsBuilder builder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenId))
          .withSettingsProperties(properties);
      mCevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(parentScreenName), parentId);
    }

    public void emitSwitchAppearEvent(Layout.Switch toggle, String parentName) {
        final String currentValue = toggle.getSwitchState() ? "ON" : "OFF";
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(
                replaceKeySuffix(toggle.getMetricName()))
                .withCurrentValue(currentValue);
        mCevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(parentName));
    }

    public void emitSelectionGroupAppearEvent(Layout.SelectionGroup selectionGroup,
            String headerName) {
        // The group's no-argument title is the current value, and headerName serves both as the
        // parent and as the source of the element name.
        final String currentValue = selectionGroup.getTitle();
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(
                getOptionNameForSelectionGroup(headerName))
                .withCurrentValue(currentValue);
        mCevicheMetrics.trackAppearEvent(builder, replaceKeySuffix(headerName));
    }

    public void emitScreenDisappearEvent(String screenName) {
        emitScreenDisappearEvent(screenName, Collections.emptyMap());
    }

    /**
     * CevicheMetrics builds the event with the screen's existing id, then drops that id and its
     * recorded children's, so a later appear of the same screen gets fresh ids.
     */
    public void emitScreenDisappearEvent(String screenName, Map<String, String> properties) {
        SettingsEventProps.ScreenEventPropsBuilder builder = SettingsEventProps.getScreenEventPropsBuilder(replaceKeySuffix(screenName))
                .withSettingsProperties(properties);
        mCevicheMetrics.trackDisappearEvent(builder);
    }


    public void emitActionClickEvent(String optionName, String parentName) {
        SettingsEventProps.ActionEventPropsBuilder builder =
                SettingsEventProps.getActionEventPropsBuilder(replaceKeySuffix(optionName));
        mCevicheMetrics.trackClickEvent(builder, replaceKeySuffix(parentName));
    }


    public void emitSwitchToggleEvent(Layout.Switch toggle, String parentName) {
        emitSwitchToggleEvent(toggle.getMetricName(), toggle.getSwitchState(), parentName);
    }

    public void emitSwitchToggleEvent(Layout.SwitchWithHiddenToggle toggle, String parentName) {
        emitSwitchToggleEvent(toggle.getMetricName(), toggle.getSwitchState(), parentName);
    }

    /**
     * switchState becomes the current value and its opposite the new one, so the state from before
     * the toggle is expected: true gives current ON, new OFF.
     */
    public void emitSwitchToggleEvent(String metricName, boolean switchState, String parentName) {
        final String currentValue = switchState ? "ON" : "OFF";
        final String newValue = switchState ? "OFF" : "ON";
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(
                replaceKeySuffix(metricName))
                .withCurrentValue(currentValue)
                .withNewValue(newValue);
        mCevicheMetrics.trackClickEvent(builder, replaceKeySuffix(parentName));
    }

    public void emitSelectionChangeEvent(Layout.SelectionGroup selectionGroup, int selectedIndex,
                                         String headerName) {
        // Checked here because getOptionNameForSelectionGroup would throw NullPointerException on
        // null, and an empty header would yield "_selection", which passes the builder's
        // empty-name check.
        if (TextUtils.isEmpty(headerName)) {
            throw new IllegalArgumentException("Header name cannot be null or empty");
        }
        final String optionName = getOptionNameForSelectionGroup(headerName);
        final String currentValue = selectionGroup.getTitle();
        // selectedIndex is mapped through getItemIndex first, and the title at that index becomes
        // the new value.
        final String newValue = selectionGroup.getTitle(selectionGroup.getItemIndex(selectedIndex));
        SettingsEventProps.InputEventPropsBuilder builder = SettingsEventProps.getInputEventPropsBuilder(optionName)
                .withCurrentValue(currentValue)
                .withNewValue(newValue);
        mCevicheMetrics.trackClickEvent(builder, replaceKeySuffix(headerName));
    }

    /**
     * The header name is passed unstripped; each emit method strips "_key" itself. Getter children
     * are flattened so nodes nested in containers are reported directly under the header.
     */
    public void emitAppearEventForChildren(Layout.Header header) {
        final String name = header.getMetricName();
        for (Layout.LayoutTreeNode node : header.getChildren()) {
            if (node instanceof Layout.LayoutGetter) {
                for (Layout.LayoutTreeNode containerChild
                        : getFlattenedChildren((Layout.LayoutGetter) node)) {
                    emitAppearEventOfChild(containerChild, name);
                }
            } else {
                emitAppearEventOfChild(node, name);
            }
        }
    }
}
