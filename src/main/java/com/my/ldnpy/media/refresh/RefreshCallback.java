/*
 * Base class for listeners asked to refresh, given a tab name.
 */
package com.my.ldnpy.media.refresh;

public abstract class RefreshCallback {
    public abstract void onRefresh(String tab);
}
