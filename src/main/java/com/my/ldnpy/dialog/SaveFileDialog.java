package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.SaveCallback;

/**
 * Asks to go on with the named text; confirm reports to the save listener, cancel only closes.
 */
public class SaveFileDialog extends Dialog implements View.OnClickListener {
    private String fileName;
    private SaveCallback saveListener;

    public SaveFileDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_file);
        // Set after setContentView: the dialog takes the full screen width and the height of its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView nameText = findViewById(R.id.m_name_tv);
        nameText.setText(fileName);
        findViewById(R.id.m_sure_tv).setOnClickListener(this);
        findViewById(R.id.m_cancle_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only confirm reaches the listener, and it does so before the dialog closes. Both buttons
        // close it.
        if (v.getId() == R.id.m_sure_tv && saveListener != null) {
            saveListener.onConfirm();
        }
        dismiss();
    }

    /**
     * Read once in onCreate, so set it before the first show.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOnSaveListener(SaveCallback listener) {
        this.saveListener = listener;
    }
}
