package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/** denotes the current state of the Context Menu */
enum ContextMenuState {
  // Context Menu is not shown
  NOT_SHOWN,
  // Context Menu currently shown and options are fixed
  SHOWN,
  // Context Menu is currently showing loading dialog
  LOADING,
  // Context Menu is currently shown after loading and options are fixed
  SHOWN_AFTER_LOADING
}
