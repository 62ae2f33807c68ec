package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/**
 * Methods in this interface are called when the context menu is cancelled or an option is selected.
 */
public interface IContextMenuHandler {
  /** Called when an option is selected */
  void onMenuOptionSelected(int contextMenuOptionId);

  /** Called when a context menu is canceled, such as if the back button is pressed. */
  void onMenuCanceled();
}
