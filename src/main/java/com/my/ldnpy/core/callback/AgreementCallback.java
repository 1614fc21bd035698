package com.my.ldnpy.core.callback;

/**
 * Has only an agree callback; a refusal is not reported through this interface.
 */
public interface AgreementCallback {
    void onAgree();
}
