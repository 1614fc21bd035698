package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * A dubbed work: a demo from demo.xml or one the user made.
 */
public class AudioWork implements Serializable {
    public int id;
    public String title;
    public String musicName;
    public String mp3Url;
    public double totalTime;
    public String lrcUrl;
    public String voiceName;
}
