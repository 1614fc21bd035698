/*
 * Shows a full-width dialog anchored to the bottom of the screen with a list of string choices and
 * a cancel label. The owner must call setItems and setListener before the first show, because
 * onCreate copies items into a PolyphonicAdapter and the row click handler calls the listener.
 * Tapping a row passes its position to the ChargeCallback and then dismisses. Tapping cancel
 * dismisses without any callback.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.ui.adapter.PolyphonicAdapter;

public class PolyphonicDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so the adapter built in onCreate gets the caller's context rather than the dialog's
     * themed one.
     */
    Context context;
    TextView cancelView;
    ListView listView;
    PolyphonicAdapter adapter;
    ChargeCallback listener;
    String[] items;

    public PolyphonicDialog(Context context) {
        super(context, R.style.BaseDialogTheme);
        this.context = context;
    }

    /**
     * Only the cancel label is registered with this listener, so any click here closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_polyphonic);
        Window window = getWindow();
        // getWindow() can return null, so layout, animation and gravity are applied only when a
        // window exists.
        if (window != null) {
            // Full width and content height, which together with bottom gravity makes a bottom
            // sheet.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        listView = findViewById(R.id.m_muilt_lv);
        cancelView = findViewById(R.id.m_cancle_tv);
        cancelView.setOnClickListener(this);

        adapter = new PolyphonicAdapter(context);
        // Items are read here once, on the first show, so a later setItems call does not change
        // the rows already in the list.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into the items array, for example 0 for the first
                // string; the listener must already be set.
                listener.onClick(position);
                dismiss();
            }
        });
    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        this.items = items;
    }
}
