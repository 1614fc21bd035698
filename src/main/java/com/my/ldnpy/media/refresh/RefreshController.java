/*
 * Keeps one shared instance that, once the application reports it is initialized, asks AdHelper
 * and the record and text tabs of SamplesManager to refresh, and fetches AnchorManager.
 */
package com.my.ldnpy.media.refresh;

import android.content.Context;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.bl.tts.SamplesManager;
import com.my.ldnpy.core.helper.AdHelper;

public class RefreshController {
    private static RefreshController instance;
    private Context context;

    private RefreshController(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is stored; contexts passed later are ignored.
     */
    public static RefreshController getInstance(Context context) {
        if (instance == null) {
            synchronized (RefreshController.class) {
                if (instance == null) {
                    instance = new RefreshController(context);
                }
            }
        }
        return instance;
    }

    public void refresh() {
        if (MyApplication.initialized) {
            AdHelper.getInstance(context).onRefresh("");
            SamplesManager.instance().onRefresh("record");
            SamplesManager.instance().onRefresh("text");
            // Only fetches the instance; nothing on it is refreshed here.
            AnchorManager.instance();
        }
    }
}
