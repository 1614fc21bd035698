package com.my.ldnpy.core.callback;

/**
 * One-choice callback: a button number, list position or result code.
 */
public interface ChargeCallback {
    /**
     * What i means depends on the caller; one interface serves all three uses.
     */
    void onClick(int i);
}
