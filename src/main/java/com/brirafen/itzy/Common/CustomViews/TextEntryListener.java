/*
 * Callback that receives the text a user typed when confirming a dialog.
 */
package com.brirafen.itzy.Common.CustomViews;

public interface TextEntryListener {
    void onTextEntered(String text);
}
