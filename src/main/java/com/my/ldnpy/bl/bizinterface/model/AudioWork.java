package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/**
 * A dubbed work: a demo from demo.xml or one the user made.
 */
public class AudioWork implements Serializable {
    /**
     * Serializable with no declared serialVersionUID, so adding, renaming or retyping fields
     * changes its serialized form.
     */
    public int id;
    public String title;
    public String musicName;
    public String mp3Url;
    public double totalTime;
    public String lrcUrl;
    public String voiceName;

    // the works database row (tts.data.RecordAdapter, table TTSData)
    public int type;
    public String text;
    public int textLength;
    public String desc;
    public String rawPcmFileName;
    public String mixPcmFileName;
    public String lrcFileName;
    public String mixOldFileName;
    public String orglrcFileName;
    public String aigc;
    public String bgMusicName;
    public String time;
    public double duration;
    public String ossMp3Url;
    public String ossLrcUrl;
    public String shareUrl;
    public boolean mp3Purchased;
    public boolean lrcPurchased;
    public boolean isVip;
    public String mp3worksName;
    public boolean isCash;
    public String orderId;
    /** Coins a recorded sample costs to export (0: free). */
    public int fee;

    // 5: a sample work (its audio at a URL, not made here)
    public int sourceType;
    // a default head/tail cut already made of this work (RemoveHeadTailActivity)
    public String cacheFile;

    // set by the synthesizer (bl.tts.BaseSynthesizer)
    public int ttsMode;
    public String voicePersonName;
    public String startTime;
    public String timestamp;
    public String aigcInfo;
    public String mykjPath;
    public String lrcPath;

    // a list's play position of this work (ms), where playing it starts
    public int position;

    // a sample's local copy (h1b): its file name, path, the decoded speech of a made work, and
    // whether the copy is already on the device
    public String fileName;
    public String path;
    public String pcmPath;
    public boolean cached;

    /** The local copy of this work: path when set, else fileName in the works folder. */
    public String getPath() {
        // A null path falls back to fileName in the export dir; for example, "a.mp3" gives the
        // export dir plus "a.mp3". If both are null, the path ends in "null".
        return path != null ? path : com.my.ldnpy.core.util.StoragePaths.getExportDir() + fileName;
    }

    /** The exported mp3 of this work, named mp3worksName, in the works folder. */
    public String getMp3WorksPath() {
        // Built as storage root plus "works/"; a null mp3worksName makes the path end in "null".
        return com.my.ldnpy.core.util.StoragePaths.getStorageRoot() + "works/" + mp3worksName;
    }
}
