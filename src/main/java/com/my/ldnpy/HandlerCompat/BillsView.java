package com.my.ldnpy.HandlerCompat;

/**
 * A screen that can show a short message to the user.
 */
public interface BillsView {
    void showToast(CharSequence msg);
}
