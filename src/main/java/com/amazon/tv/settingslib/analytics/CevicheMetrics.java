package com.amazon.tv.settingslib.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.ceviche.Ceviche;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton that gives each element name a random UI id and sends appear, disappear and click
 * events carrying that id and the parent's id. Ids are keyed by name, so two elements with the
 * same name share one id while both are tracked.
 */
public class CevicheMetrics {

    private static final String TAG = CevicheMetrics.class.getSimpleName();

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile CevicheMetrics sInstance = null;

    /**
     * While this is null, every track method logs and returns without recording any ids.
     */
    private Ceviche mCeviche;

    private final Map<String, String> mIdMapper = new HashMap<>();

    /**
     * Maps a parent name to the names reported under it, so removing a screen can also remove its
     * children's ids.
     */
    private final Map<String, Set<String>> mChildrenMapper = new HashMap<>();

    /**
     * Drops the ids of the element's recorded children and of the element itself, so the next
     * lookup for any of them makes a new UUID. A name with nothing recorded changes nothing.
     */
    private void teardownMappers(String uiElementName) {
        if (mChildrenMapper.containsKey(uiElementName)) {
            for (String child : mChildrenMapper.get(uiElementName)) {
                mIdMapper.remove(child);
            }
            mChildrenMapper.remove(uiElementName);
        }
        mIdMapper.remove(uiElementName);
    }

    private void addChildForParent(String parent, String child) {
        Set<String> children;
        if (mChildrenMapper.containsKey(parent)) {
            children = mChildrenMapper.get(parent);
        } else {
            children = new HashSet<>();
        }
        children.add(child);
        mChildrenMapper.put(parent, children);
    }

    /**
     * Each name gets one random UUID, which stays the same across calls until teardownMappers
     * removes it. Names reaching here are non-empty builder names or checked parent names, so
     * getUiId does not throw.
     */
    private String getOrCreateUiId(String uiElementName) {
        if (!mIdMapper.containsKey(uiElementName)) {
            mIdMapper.put(uiElementName, UUID.randomUUID().toString());
        }
        return getUiId(uiElementName);
    }

    /**
     * Returns the CevicheMetrics Instance
     *
     * @return the CevicheMetric Instance
     */
    public static CevicheMetrics getInstance() {
        if (sInstance == null) {
            synchronized (CevicheMetrics.class) {
                if (sInstance == null) {
                    sInstance = new CevicheMetrics();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gives the metrics the Ceviche client: the first call creates it, later calls keep it.
     */
    public synchronized void init(Context context) {
        if (mCeviche == null) {
            mCeviche = new Ceviche(context.getApplicationContext());
        }
    }

    /**
     * get Ui id for which id is needed
     *
     * @param uiElementName name of the ui element for which id is needed
     * @return unique uiId
     * @throws IllegalArgumentException if passed an null or empty uiElementName
     */
    public String getUiId(String uiElementName) {
        if (TextUtils.isEmpty(uiElementName)) {
            throw new IllegalArgumentException("UI element name cannot be null or empty");
        }
        // Null when the name has no id yet or its id was torn down.
        return mIdMapper.get(uiElementName);
    }

    /**
     * Tracks the appear event for a Screen
     *
     * @param builder    for ScreenEventProps
     * @param parentName of the parent for the screen
     * @param parentId   id of the parent for the screen
     * @throws IllegalArgumentException if passed an null builder or empty parent name or parent id
     */
    public void trackAppearEvent(final SettingsEventProps.ScreenEventPropsBuilder builder,
                                 String parentName, String parentId) {
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (TextUtils.isEmpty(parentId)) {
            throw new IllegalArgumentException("Parent id cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i(TAG, "Ceviche not initialized yet.");
            return;
        }
        // The caller's parent id replaces any generated id for that name. It must be stored before
        // delegating so the parent lookup there returns it instead of a new UUID.
        mIdMapper.put(parentName, parentId);
        trackAppearEvent(builder, parentName);
    }

    /**
     * Tracks the appear event of an element under the given parent
     *
     * @param builder    for the event props
     * @param parentName of the parent for the element
     * @throws IllegalArgumentException if passed an null builder or empty parent name
     */
    public void trackAppearEvent(final SettingsEventProps.BaseBuilder builder,
                                 String parentName) {
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i(TAG, "Ceviche not initialized yet.");
            return;
        }
        final String uiElementName = builder.getUiElementName();
        // A screen that appears again first drops its old id and its children's ids, so each
        // appearance gets a fresh id. Example: "wifi" shown twice is reported with two different
        // UUIDs.
        if (builder instanceof SettingsEventProps.ScreenEventPropsBuilder) {
            teardownMappers(uiElementName);
        }
        addChildForParent(parentName, uiElementName);
        mCeviche.trackAppear(builder.withId(getOrCreateUiId(uiElementName))
                .withParentId(getOrCreateUiId(parentName))
                .build());
    }

    /**
     * Tracks the disappear of the Screen
     *
     * @param builder for ScreenEventProps
     * @throws IllegalArgumentException if passed an null builder
     */
    public void trackDisappearEvent(final SettingsEventProps.ScreenEventPropsBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (mCeviche == null) {
            Log.i(TAG, "Ceviche not initialized yet.");
            return;
        }
        // The id is fixed before teardown so the disappear event carries the same id as the appear
        // event. A screen never shown gets a fresh id that is dropped right after.
        builder.withId(getOrCreateUiId(builder.getUiElementName()));
        teardownMappers(builder.getUiElementName());
        mCeviche.trackDisappear(builder.build());
    }

    /**
     * Tracks the Action Item click event
     *
     * @param builder    for ActionEventProps
     * @param parentName of the parent
     * @throws IllegalArgumentException if passed an null builder or empty parent name
     */
    public void trackClickEvent(final SettingsEventProps.ActionEventPropsBuilder builder,
                                String parentName) {
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i(TAG, "Ceviche not initialized yet.");
            return;
        }
        final String uiElementName = builder.getUiElementName();
        // Recording the element under its parent lets that screen's teardown clear this id. Until
        // then, repeated clicks reuse it.
        addChildForParent(parentName, uiElementName);
        mCeviche.trackClick(builder.withId(getOrCreateUiId(uiElementName))
                .withParentId(getOrCreateUiId(parentName))
                .build());
    }

    /**
     * Tracks an Input(Switch and SelectionGroup) click event
     *
     * @param builder    for InputEventProps
     * @param parentName of the parent
     * @throws IllegalArgumentException if passed an null builder or empty parent name
     */
    public void trackClickEvent(final SettingsEventProps.InputEventPropsBuilder builder,
                                String parentName) {
        if (builder == null) {
            throw new IllegalArgumentException("Builder cannot be null");
        }
        if (TextUtils.isEmpty(parentName)) {
            throw new IllegalArgumentException("Parent name cannot be null or empty");
        }
        if (mCeviche == null) {
            Log.i(TAG, "Ceviche not initialized yet.");
            return;
        }
        final String uiElementName = builder.getUiElementName();
        // Recorded under the parent so the parent screen's teardown clears this id.
        addChildForParent(parentName, uiElementName);
        mCeviche.trackClick(builder.withId(getOrCreateUiId(uiElementName))
                .withParentId(getOrCreateUiId(parentName))
                .build());
    }
}
