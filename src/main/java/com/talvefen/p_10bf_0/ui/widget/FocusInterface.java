/*
 * Callback pair reporting which position gained or lost focus.
 */
package com.talvefen.p_10bf_0.ui.widget;

public interface FocusInterface {
    void OnFocusGet(int position);
    void OnFocusLost(int position);
}
