/*
 * Receives the outcome of a coin purchase started by CoinHelper.
 */
package com.my.ldnpy.core.helper;

public interface PayCallback {
    void onSuccess();

    void onStart();
}
