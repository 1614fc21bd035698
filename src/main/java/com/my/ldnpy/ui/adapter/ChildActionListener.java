package com.my.ldnpy.ui.adapter;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples;

/**
 * Clicks in the home list's rows: export a sample, open the full lists, play a work.
 */
public interface ChildActionListener {
    void exportSample(RecordSamples.ItemsBean sample);

    void onRecordClick();

    void playSample(AudioWork sample, int adapterPosition);

    void onTextSamplesClick();
}
