package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * The answer to 1026: text samples grouped by category.
 */
public class TextSamplesType {
    private List<TextSamples> types;

    /**
     * Null until filled from a reply; SamplesManager keeps the latest one.
     */
    public List<TextSamples> getTypes() {
        return types;
    }
}
