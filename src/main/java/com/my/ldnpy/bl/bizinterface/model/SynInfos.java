package com.my.ldnpy.bl.bizinterface.model;

import java.util.List;

/**
 * Answer of the synthesis requests: 1001/1014 give the frame's audio (rawMp3Url), 1012 the text
 * split into frames (serverUri, taskId, totalFrames), 1017 the combined audio (intactOssUrl).
 */
public class SynInfos {
    public String rawMp3Url;
    public String intactOssUrl;
    public List<String> serverUri;
    public String taskId;
    /**
     * A primitive, so it reads 0 rather than null when nothing sets it.
     */
    public int totalFrames;
}
