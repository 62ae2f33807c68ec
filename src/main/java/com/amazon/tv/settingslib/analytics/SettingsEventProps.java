/*
 * Wraps one Ceviche EventProps per event and fills it through typed builders. The static factories
 * reject a null or empty name and return a builder that has already written a fixed "name" tag
 * (InputOption, ActionOption or SettingScreen) plus the element's key. Callers add values with
 * subclass setters, CevicheMetrics adds "id" and "parent" through the package-private withId and
 * withParentId, and build() hands back the filled EventProps. BaseBuilder's self-type parameter
 * with getBuilder() lets the shared setters return the concrete builder, so chains keep access to
 * subclass methods.
 */
package com.amazon.tv.settingslib.analytics;

import android.text.TextUtils;

import com.amazon.ceviche.EventProps;

import java.util.Map;

final class SettingsEventProps {

    private final EventProps mEventProps;

    /**
     * Private, so instances come only from BaseBuilder, each owning a fresh EventProps.
     */
    private SettingsEventProps() {
        mEventProps = new EventProps();
    }

    private EventProps getEventProps() {
        return mEventProps;
    }

    /**
     * Builder for screen props
     *
     * @param screenId the screenId
     * @return ScreenEventPropsBuilder
     */
    public static ScreenEventPropsBuilder getScreenEventPropsBuilder(String screenId) {
        if (TextUtils.isEmpty(screenId)) {
            throw new IllegalArgumentException("ScreenId cannot be empty");
        }
        return new ScreenEventPropsBuilder(screenId);
    }

    /**
     * Builder for ActionItem props
     *
     * @param optionName option name
     * @return ActionEventPropsBuilder
     */
    public static ActionEventPropsBuilder getActionEventPropsBuilder(String optionName) {
        if (TextUtils.isEmpty(optionName)) {
            throw new IllegalArgumentException("Action Item name cannot be empty");
        }
        return new ActionEventPropsBuilder(optionName);
    }

    /**
     * Builder for Input Option props
     *
     * @param optionName option name
     * @return InputEventPropsBuilder
     */
    public static InputEventPropsBuilder getInputEventPropsBuilder(String optionName) {
        if (TextUtils.isEmpty(optionName)) {
            throw new IllegalArgumentException("Input item name cannot be empty");
        }
        return new InputEventPropsBuilder(optionName);
    }

    static class InputEventPropsBuilder extends BaseBuilder<InputEventPropsBuilder> {

        /**
         * The option name is kept twice: as "optionName" in the event and as the element name
         * CevicheMetrics keys ids by.
         */
        private InputEventPropsBuilder(String optionName) {
            super(optionName);
            updateEventProps("name", "InputOption");
            updateEventProps("optionName", optionName);
        }

        /**
         * Sets the current settings value
         *
         * @param currentValue current settings value
         * @return InputEventPropsBuilder
         */
        public InputEventPropsBuilder withCurrentValue(String currentValue) {
            // A null value is skipped by updateEventProps, leaving currentSettingValue absent from
            // the event.
            updateEventProps("currentSettingValue", currentValue);
            return this;
        }

        /**
         * Sets the new settings value
         *
         * @param newValue new settings value
         * @return InputEventPropsBuilder
         */
        public InputEventPropsBuilder withNewValue(String newValue) {
            updateEventProps("newSettingValue", newValue);
            return this;
        }

        @Override
        protected InputEventPropsBuilder getBuilder() {
            return this;
        }
    }

    static class ActionEventPropsBuilder extends BaseBuilder<ActionEventPropsBuilder> {

        private ActionEventPropsBuilder(String optionName) {
            super(optionName);
            updateEventProps("name", "ActionOption");
            updateEventProps("optionName", optionName);
        }

        @Override
        protected ActionEventPropsBuilder getBuilder() {
            return this;
        }
    }

    static class ScreenEventPropsBuilder extends BaseBuilder<ScreenEventPropsBuilder> {


        /**
         * The screen id doubles as the element name, so CevicheMetrics keys this screen's id and
         * its children's under the same string sent as screenId.
         */
        private ScreenEventPropsBuilder(String screenId) {
            super(screenId);
            updateEventProps("name", "SettingScreen");
            updateEventProps("screenId", screenId);
        }

        /**
         * Sets the Settings Properties
         *
         * @param settingsProperties of settings
         * @return ScreenEventPropsBuilder
         */
        public ScreenEventPropsBuilder withSettingsProperties(Map<String, String> settingsProperties) {
            // A null map adds nothing; an empty map is still stored through putStringMap.
            updateEventProps("settingsProperties", settingsProperties);
            return this;
        }

        @Override
        protected ScreenEventPropsBuilder getBuilder() {
            return this;
        }
    }


    public static abstract class BaseBuilder<B extends BaseBuilder> {

        protected final SettingsEventProps mProps;

        /**
         * Name CevicheMetrics uses to look up or create this element's id and to record it as a
         * child of its parent.
         */
        private final String mUiElementName;

        BaseBuilder(String uiElementName) {
            mProps = new SettingsEventProps();
            mUiElementName = uiElementName;
        }

        /**
         * Sets the parent Id
         *
         * @param parentId of the parent
         * @return BaseBuilder
         */
        B withParentId(String parentId) {
            // The helper never calls this or withId; CevicheMetrics sets both from its id map.
            updateEventProps("parent", parentId);
            return getBuilder();
        }

        /**
         * Sets the uiId
         *
         * @param id the uiId
         * @return BaseBuilder
         */
        B withId(String id) {
            updateEventProps("id", id);
            return getBuilder();
        }

        String getUiElementName() {
            return mUiElementName;
        }

        protected void updateEventProps(String key, String value) {
            // Drops the pair when the key is null or empty or the value is null, so optional
            // setters can take null without adding an entry.
            if (!TextUtils.isEmpty(key) && value != null) {
                mProps.getEventProps().put(key, value);
            }
        }

        protected void updateEventProps(String key, Map<String, String> value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                mProps.getEventProps().putStringMap(key, value);
            }
        }

        public EventProps build() {
            // Returns the builder's own EventProps rather than a copy, so a setter called after
            // build() changes the object already returned.
            return mProps.getEventProps();
        }

        /**
         * Each subclass returns this, giving the shared setters their concrete return type.
         */
        protected abstract B getBuilder();
    }
}
