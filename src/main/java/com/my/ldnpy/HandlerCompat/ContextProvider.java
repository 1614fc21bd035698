package com.my.ldnpy.HandlerCompat;

import android.content.Context;

/**
 * Supplies the Context a caller needs for resources or system services.
 */
public interface ContextProvider {
    Context getContext();
}
