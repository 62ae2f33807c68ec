package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import java.util.ArrayList;

/**
 * An interface representing various event callbacks that will bubble up from the {@link
 * ContextMenuManager}.
 */
public interface IContextMenuEventsListener {
  /** Callback when the context menu appears. */
  void onMenuAppear(String title);

  /** Callback when the context menu disappears. */
  void onMenuDisappear();
  /**
   * 
   * @param contextMenuOptions of options shown.
   */
  void onMenuOptionsAppear(ArrayList<ContextMenuOption> contextMenuOptions);

    /**
     * 
     * @param contextMenuOptionId that was selected.
     */
    void onMenuOptionSelected(int contextMenuOptionId);

}
