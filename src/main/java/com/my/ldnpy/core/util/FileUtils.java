package com.my.ldnpy.core.util;
import java.util.List;
import java.util.ArrayList;
import java.io.IOException;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.File;
import android.content.Context;
/**
 * Static file helpers over plain paths; the copy and write helpers report failure by returning
 * false, and never throw.
 */
public class FileUtils {
    /** Copies a raw resource to dir + name (dir ends with a separator); false if it fails. */
    public static boolean copyRawFile(Context context, int rawId, String name, String dir) {
        // dir ends with a separator, so createDir makes the whole directory, even when its name
        // holds a dot.
        createDir(dir);
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(dir + name)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Makes the directory (or, for a file path, its parent directory). */
    public static void createDir(String path) {
        File f = new File(path);
        // A path that ends with a separator, or whose last part has no dot, counts as a directory.
        // "a/b/song.mp3" makes only "a/b", and "a/v1.2" also makes only "a".
        if (path.endsWith(File.separator) || !f.getName().contains(".")) {
            f.mkdirs();
        } else if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
    }

    /** The last part of a path: "/a/b/song.mp3" gives "song.mp3". */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file name without its extension: "song.mp3" gives "song". */
    public static String getFileTitle(String fileName) {
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole (".nomedia" stays ".nomedia"), and
        // only the last extension goes ("a.b.mp3" gives "a.b").
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Copies a file, making the target's directory; false if it fails. */
    public static boolean copyFile(String from, String to) {
        // The trailing separator makes createDir create the parent itself, even when the parent's
        // name holds a dot.
        createDir(new File(to).getAbsoluteFile().getParent() + File.separator);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Streams in to out in 8 KB chunks; neither stream is closed here, because the callers' try
     * blocks close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // read gives -1 at the end of the stream. Only the n bytes just read are written, since
        // the rest of buf holds old data.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * File.delete fails on a non-empty directory; deleteDir removes those.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The file's length in bytes, 0 if it does not exist. */
    public static long getFileSize(Context context, String path) {
        return getFileSize(path);
    }

    /** The files in a directory. */
    public static List<File> listFiles(String dir) throws IOException {
        // listFiles gives null when dir is missing, is not a directory or cannot be read; that
        // case becomes the IOException.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            throw new IOException("Not a directory: " + dir);
        }
        List<File> list = new ArrayList<>();
        for (File f : files) {
            // Subdirectories are left out, and nothing below them is listed.
            if (f.isFile()) {
                list.add(f);
            }
        }
        return list;
    }

    /** A byte count as text: "512B", "1.5K", "2.25M". */
    public static String formatSize(long size) {
        // "#.##" keeps at most two decimals and drops trailing zeros: 1536 gives "1.5K", 2359296
        // gives "2.25M".
        java.text.DecimalFormat df = new java.text.DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "M";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
    }

    /** Writes text to the file, appending or replacing; false if it fails. */
    public static boolean writeFile(String path, String text, boolean append) {
        try (OutputStream out = new FileOutputStream(path, append)) {
            // A fixed UTF-8 keeps the bytes the same whatever the platform's default charset.
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    /** A file that exists and holds data. */
    public static boolean isFileReady(String path) {
        // An empty file counts as not ready, just as a missing one does.
        return path != null && new File(path).isFile() && new File(path).length() > 0;
    }

    /** The file's length in bytes, 0 if it does not exist. */
    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so no exists check is needed.
        return path == null ? 0 : new File(path).length();
    }

    /** Empties the file (makes it if missing). */
    public static void clearFile(String path) {
        // Opening without append truncates the file, or creates it when its directory exists; a
        // failure is ignored.
        writeFile(path, "", false);
    }

    public static boolean appendText(String path, String text, boolean append) {
        return writeFile(path, text, append);
    }

    public static void copyFile(File from, File to) throws IOException {
        if (!copyFile(from.getAbsolutePath(), to.getAbsolutePath())) {
            throw new IOException("copy failed: " + from);
        }
    }

    /** Puts the file made at from in place of to. */
    public static boolean saveMeta(String from, String to) {
        // from is deleted only after the copy succeeded. If that delete fails, to already holds
        // the new content but false comes back.
        return copyFile(from, to) && deleteFile(from);
    }

    /** The playing time of an audio file in milliseconds, 0 if it can't be read. */
    public static long getFileDuration(Context context, String path) {
        if (!isFileReady(path)) {
            return 0;
        }
        com.arthenica.mobileffmpeg.MediaInformation info = com.arthenica.mobileffmpeg.FFmpeg.getMediaInformation(path);
        // A null duration means ffmpeg could not read one, and it counts as 0 like a missing file.
        return info == null || info.getDuration() == null ? 0 : info.getDuration();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteDir(String path) {
        File f = new File(path);
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // delete fails on a non-empty directory, and their results are not checked.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteDir(c.getAbsolutePath());
            }
        }
        return f.delete();
    }

    /** Whether the path names a raw PCM file (ends with "pcm"). */
    public static boolean isPcmFile(String path) {
        // Only the suffix is checked, with case: "a.PCM" does not match, while "xpcm" does.
        return path != null && path.endsWith("pcm");
    }

    /** The bytes of all files under a directory (0 if it does not exist). */
    public static long getDirSize(String path) {
        File file = new File(path);
        // A missing path is neither file nor directory, so it adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child.getPath());
            }
        }
        return size;
    }
}
