package com.my.ldnpy.bl.tts;

import android.content.Context;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.account.login.RecordSamplesService;
import com.my.ldnpy.account.login.TextSamplesLoader;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples;
import com.my.ldnpy.bl.bizinterface.model.RecordSamplesType;
import com.my.ldnpy.bl.bizinterface.model.TextSamplesType;

/**
 * Holds the sample lists the server offers: the recorded samples (1027, by type) and the text
 * samples (1026). Each is loaded on first use and again on refresh.
 */
public class SamplesManager {
    private static SamplesManager samplesManager;
    private Context mContext;
    private RecordSamplesType recordSamples;
    private TextSamplesType textSamples;

    public interface RecordSamplesListener {
        void onSuccess(RecordSamples recordSamples);

        void onFail();
    }

    private SamplesManager() {
        // Uses the application context, so the singleton holds on to no screen.
        mContext = MyApplication.getInstance();
    }

    public static synchronized SamplesManager instance() {
        if (samplesManager == null) {
            samplesManager = new SamplesManager();
        }
        return samplesManager;
    }

    /**
     * Hands the listener the recorded samples of the type (from the server on first use); onFail
     * when they can't be had or there is no such type. Called back on the loading thread.
     */
    public void getRecordSamplesByType(final RecordSamplesListener listener, final String type) {
        // Once loaded, the list is answered from memory. Only a later successful fetch or
        // onRefresh("record") replaces it.
        if (recordSamples != null) {
            answer(listener, type);
            return;
        }
        // Until one fetch succeeds, every call starts its own fetch, and the last reply to arrive
        // is the one kept.
        new RecordSamplesService(mContext).fetchRecordSamples(new RecordSamplesService.RecordSamplesCallback() {
            @Override
            public void onSuccess(RecordSamplesType result) {
                recordSamples = result;
                answer(listener, type);
            }

            @Override
            public void onFailed(String msg) {
                // A failed fetch leaves the cache empty, so the next call tries again.
                listener.onFail();
            }
        });
    }

    private void answer(RecordSamplesListener listener, String type) {
        // A reply without types, or without the asked type, ends in onFail. type must not be null,
        // since equals is called on it.
        if (recordSamples.getTypes() != null) {
            for (RecordSamples samples : recordSamples.getTypes()) {
                if (type.equals(samples.getType())) {
                    // If the type occurs more than once, the first group wins.
                    listener.onSuccess(samples);
                    return;
                }
            }
        }
        listener.onFail();
    }

    /** How many recorded samples there are in all types; 0 before they are loaded. */
    public int getRecordSamplesSize() {
        int size = 0;
        if (recordSamples != null && recordSamples.getTypes() != null) {
            for (RecordSamples samples : recordSamples.getTypes()) {
                if (samples.getItems() != null) {
                    size += samples.getItems().size();
                }
            }
        }
        return size;
    }

    /** Reloads the "record" or the "text" samples from the server. */
    public void onRefresh(String what) {
        // Any other value does nothing. A failed reload keeps the previous list.
        if ("record".equals(what)) {
            new RecordSamplesService(mContext).fetchRecordSamples(new RecordSamplesService.RecordSamplesCallback() {
                @Override
                public void onSuccess(RecordSamplesType result) {
                    recordSamples = result;
                }

                @Override
                public void onFailed(String msg) {
                }
            });
        } else if ("text".equals(what)) {
            new TextSamplesLoader(mContext).loadTextSamples(new TextSamplesLoader.TextSamplesCallback() {
                @Override
                public void onFailed(String content) {
                }

                @Override
                public void onSuccess(TextSamplesType textSamplesType) {
                    textSamples = textSamplesType;
                }
            });
        }
    }
}
