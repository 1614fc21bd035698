package com.my.ldnpy.core.util;
import android.os.Environment;

import java.io.File;
import com.my.ldnpy.MyApplication;
/**
 * Folders under the app's storage root. Each folder helper creates its folder and ends with a
 * separator, so a file name can be appended directly.
 */
public class StoragePaths {
    /** The app's storage root (its external files dir), ending with a separator. */
    public static String getStorageRoot() {
        // getExternalFilesDir gives null when shared storage is unavailable; internal storage
        // takes over then.
        File dir = MyApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = MyApplication.getInstance().getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static String dir(String name) {
        // The root is looked up and the folder made on every call.
        File dir = new File(getStorageRoot(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Background music files (downloaded, imported, and their decoded copies). */
    public static String getMusicDir() {
        return dir("music");
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    /** Cached server replies (music lists). */
    public static String getDataDir() {
        return dir("data");
    }

    /**
     * One fixed name, so each use overwrites the last.
     */
    public static String getTempFilePath() {
        return getCacheDir() + "temp.mp3";
    }

    /** The scratch file in the cache dir (a generated image or audio that is used once). */
    public static String getCachePath() {
        return getCacheDir() + "cache.tmp";
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getStorageDir() {
        return getStorageRoot();
    }

    /** Where the synthesizer writes its numbered segments (".0.mp3", ".1.mp3", ...). */
    public static String getTempDir() {
        return dir("temp");
    }

    public static boolean isMounted() {
        // This reports the primary shared storage only; getStorageRoot may sit on internal storage
        // instead.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the volume holding the path. */
    public static long getAvailableBytes(String path) {
        // getUsableSpace gives 0 for a path that does not exist, so pass an existing one.
        return new File(path).getUsableSpace();
    }

    /** The cached real-anchor (human voice) types. */
    public static String getAnchorTypesPath() {
        // Types and anchors share the "real" folder.
        return dir("real") + "types.json";
    }

    /** The cached real anchors with their samples. */
    public static String getAnchorsPath() {
        return dir("real") + "anchors.json";
    }

    /** The works' audio and lyrics files (saved, cut, converted). */
    public static String getAudioDir() {
        return dir("audio");
    }
    /** Edited audio (cut, joined) made from a work. */
    public static String getOutputDir() {
        return dir("output");
    }
    /** Exported MP3 files of the works (AudioWork.getMp3WorksPath). */
    public static String getExportDir() {
        return dir("works");
    }

    /** The synthesizer's own files (pause silences, delay.mp3). */
    public static String getBaseDir() {
        return dir("base");
    }

    /** The saved TTS anchor list, one encrypted anchor per line. */
    public static String getAnchorFilePath() {
        // Kept in the download folder, beside type.data.
        return getDownloadDir() + "anchors.data";
    }

    /** The saved TTS anchor types (one JSON line). */
    public static String getTypeFilePath() {
        return getDownloadDir() + "type.data";
    }

    /** The coin spendings not yet sent to the server (DES-encrypted JSON). */
    public static String getConsumeCachePath() {
        return getDataDir() + "consume.data";
    }

    /** The coupon the user took (DES-encrypted JSON), kept until it is used or ends. */
    public static String getCouponCachePath() {
        return getDataDir() + "coupon.data";
    }

    /** Downloaded pictures (avatars, covers). */
    public static String getImageDir() {
        return dir("image");
    }
}
