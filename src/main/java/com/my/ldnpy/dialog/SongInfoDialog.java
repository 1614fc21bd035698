package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.music.download.DownloadTask;

/**
 * Shows a background-music track that is ready to use (its name and size); "使用" makes it the
 * background music (its name, and "name;path" as the path) and tells the listener.
 */
public class SongInfoDialog extends Dialog {
    public interface OnFinishListener {
        void onFinish(boolean success);
    }

    DownloadTask task;
    OnFinishListener listener;

    public SongInfoDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    /**
     * Needed before the first show, because onCreate reads the name and size from it.
     */
    public void setTask(DownloadTask task) {
        this.task = task;
    }

    public void setCallback(OnFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_song_info);
        TextView name = findViewById(R.id.m_name_tv);
        TextView size = findViewById(R.id.m_size_tv);
        name.setText(task.name);
        // sizeText is used when present, otherwise the raw size. Either is followed by "MB".
        size.setText("大小：" + (task.sizeText != null ? task.sizeText : task.size) + "MB");
        findViewById(R.id.m_cancle_tv).setOnClickListener(v -> dismiss());
        findViewById(R.id.m_use_tv).setOnClickListener(v -> {
            MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicName(task.name);
            // Stored as the name, ";" and the path, e.g. "rain;/a/b.mp3", so the name travels with
            // the path.
            MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicPath(task.name + ";" + task.filePath);
            dismiss();
            // The dialog is closed first, and the listener always gets true.
            if (listener != null) {
                listener.onFinish(true);
            }
        });
    }
}
