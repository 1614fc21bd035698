/*
 * Both static methods have empty bodies, so calling them changes no state.
 */
package com.my.ldnpy.dialog;

public final class PolyphonicDialogUtil {

    public static void showItem(DialogUtils.Item item, String content) {
    }

    public static void clearItem(DialogUtils.Item item) {
    }
}
