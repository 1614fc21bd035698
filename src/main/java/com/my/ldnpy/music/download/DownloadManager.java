package com.my.ldnpy.music.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Downloads background-music files one task at a time on a worker thread and tells its single
 * listener of each change. Tasks are found again by url and name; imported local files are kept
 * as finished tasks. Both lists are kept in the app's files across starts; a download cut off by
 * the end of the program comes back paused.
 */
public class DownloadManager {
    private static DownloadManager instance;
    public DownloadListener listener;
    private final ArrayList<DownloadTask> tasks = new ArrayList<>();
    private final ArrayList<DownloadTask> recentTasks = new ArrayList<>();
    private final Map<DownloadTask, Thread> workers = Collections.synchronizedMap(new IdentityHashMap<>());
    private final File store;

    public interface DownloadListener {
        void onDownloadStart(DownloadTask task);

        void onDownloadProgress(DownloadTask task, float progress);

        void onDownloadError(DownloadTask task, int errorCode, String errorMsg, String response);

        void onDownloadComplete(DownloadTask task);

        default void onDownloadPause(DownloadTask task) {
        }

        default void onDownloadCancel() {
        }

        default void onDownloadChanged(DownloadTask task) {
        }

        default void onDataFailed() {
        }
    }

    @SuppressWarnings("unchecked")
    private DownloadManager(Context context) {
        store = new File(context.getApplicationContext().getFilesDir(), "music_tasks");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
            tasks.addAll((ArrayList<DownloadTask>) in.readObject());
            recentTasks.addAll((ArrayList<DownloadTask>) in.readObject());
        } catch (Exception e) {
            // nothing kept yet
        }
        for (DownloadTask task : tasks) {
            if (task.state == DownloadTask.State.Waiting || task.state == DownloadTask.State.Downloading) {
                task.state = DownloadTask.State.Paused;
            }
        }
    }

    private synchronized void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
            out.writeObject(tasks);
            out.writeObject(recentTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public synchronized DownloadTask getTask(String url, String name) {
        for (DownloadTask task : tasks) {
            if (same(task.url, url) && same(task.name, name)) {
                return task;
            }
        }
        return null;
    }

    /** The imported local file of this file name, or null. */
    public synchronized DownloadTask getTask(String fileName) {
        for (DownloadTask task : recentTasks) {
            if (same(task.fileName, fileName)) {
                return task;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public synchronized ArrayList<DownloadTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized ArrayList<DownloadTask> getRecentTasks() {
        return new ArrayList<>(recentTasks);
    }

    /** Keeps an imported local file; it is ready at once. */
    public synchronized void addTask(DownloadTask task) {
        task.state = DownloadTask.State.Finished;
        task.source = DownloadTask.Source.Local;
        recentTasks.remove(task);
        recentTasks.add(0, task);
        save();
    }

    /** Queues an online track and starts downloading it. */
    public void startDownload(DownloadTask task) {
        synchronized (this) {
            if (!tasks.contains(task)) {
                tasks.add(task);
            }
            task.state = DownloadTask.State.Waiting;
        }
        save();
        if (listener != null) {
            listener.onDownloadStart(task);
        }
        Thread worker = new Thread(() -> download(task));
        workers.put(task, worker);
        worker.start();
    }

    public void resumeDownload(DownloadTask task) {
        if (task.state != DownloadTask.State.Downloading && task.state != DownloadTask.State.Finished) {
            startDownload(task);
        }
    }

    /** Pauses a running download; the next start downloads the file again. */
    public void pause(DownloadTask task) {
        if (task.state == DownloadTask.State.Downloading || task.state == DownloadTask.State.Waiting) {
            task.state = DownloadTask.State.Paused;
            if (listener != null) {
                listener.onDownloadPause(task);
            }
        }
    }

    /** Pauses a running task, starts any other unfinished one. */
    public void toggle(DownloadTask task) {
        if (task.state == DownloadTask.State.Downloading) {
            pause(task);
        } else {
            resumeDownload(task);
        }
    }

    /** Tells the listener that the tasks changed (a price or url was updated). */
    public void refresh() {
        save();
        if (listener != null) {
            listener.onDownloadChanged(null);
        }
    }

    private void download(DownloadTask task) {
        task.state = DownloadTask.State.Downloading;
        task.downloaded = 0;
        File target = new File(task.filePath);
        File part = new File(task.filePath + ".part");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            task.total = Math.max(conn.getContentLengthLong(), 1);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (task.state != DownloadTask.State.Downloading || workers.get(task) != Thread.currentThread()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    task.downloaded += n;
                    if (listener != null) {
                        listener.onDownloadProgress(task, task.downloaded * 1f / task.total);
                    }
                }
            }
            if (workers.get(task) != Thread.currentThread()) {
                return;
            }
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot write " + target);
            }
            task.total = task.downloaded;
            task.state = DownloadTask.State.Finished;
            save();
            if (listener != null) {
                listener.onDownloadComplete(task);
            }
        } catch (Exception e) {
            if (workers.get(task) != Thread.currentThread()) {
                return;
            }
            part.delete();
            task.state = DownloadTask.State.Failed;
            save();
            if (listener != null) {
                listener.onDownloadError(task, -1, String.valueOf(e.getMessage()), "");
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
