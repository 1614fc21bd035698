package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * The answer to 1027: recorded samples grouped by type.
 */
public class RecordSamplesType {
    /**
     * May be null; SamplesManager checks it before looping over the groups.
     */
    private List<RecordSamples> types;

    public List<RecordSamples> getTypes() {
        return types;
    }
}
