package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Text samples of one category.
 */
public class TextSamples {
    private String type;
    private String name;
    private List<AudioWork> items;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * There is no default list, so this is null until a reply fills it.
     */
    public List<AudioWork> getItems() {
        return items;
    }
}
