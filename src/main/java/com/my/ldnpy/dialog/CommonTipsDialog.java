/*
 * Builds and drives a full-screen tips dialog with a title, message text, up to two text buttons
 * and an optional linear progress bar, laid out from dialog_common_tips. A constructor creates and
 * shows an AlertDialog, then initViews swaps in the custom layout and wires the listeners. After
 * that, show, setTitle, setProgress and the other setters fill the views. Button clicks and the
 * back key reach the caller through DialogCallback and then close the dialog via dismiss. When no
 * usable activity exists the dialog field stays null and the setters return without effect.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.ldnpy.PlayEvent;
import com.my.ldnpy.R;

/**
 * Acts as click listener for both buttons and key listener for the dialog, so user input is routed
 * through this one object.
 */
public class CommonTipsDialog implements View.OnClickListener,
        DialogInterface.OnKeyListener {
    /**
     * Checked for finishing or destroyed state before the dialog is shown or dismissed.
     */
    private Activity activity;
    protected AlertDialog dialog;
    protected DialogCallback callback;
    protected TextView titleText;

    protected TextView rightButton;
    protected TextView leftButton;
    protected ImageView leftLine;
    protected ImageView leftLineClick;

    protected TextView contentText;
    protected ProgressBar progressBar;
    protected TextView progressText;
    protected View titleSpace;
    /**
     * Starts false and is pushed to the dialog in initViews; onKey reads it to decide whether back
     * closes the dialog.
     */
    protected boolean cancelable = false;

    /**
     * Field initializers run before this body, so defaultCallback already exists when a null
     * callback is replaced. If the activity from PlayEvent is missing or finishing, no dialog is
     * built and the instance stays inert.
     */
    public CommonTipsDialog(DialogCallback callback) {
        this.callback = callback;
        if (callback == null)
            this.callback = defaultCallback;
        activity = PlayEvent.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()){
            dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();
            if (!activity.isFinishing())
                dialog.show();
            initViews(activity);
        }
    }

    /**
     * Applies the given window animation style after the base constructor has created and shown
     * the dialog.
     */
    public CommonTipsDialog(DialogCallback callback, int animStyle) {
        this(callback);
        Window window = dialog.getWindow();
        window.setWindowAnimations(animStyle);
    }

    /**
     * Uses the given context in place of the PlayEvent activity; the cast requires it to be an
     * Activity, and views are only set up when it is non-null.
     */
    public CommonTipsDialog(Context context, DialogCallback callback){
        this.callback = callback;
        if (callback == null)
            this.callback = defaultCallback;
        activity = (Activity) context;
        AlertDialog temp = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        dialog = temp;
        if (context != null){
            temp.show();
            initViews(context);
        }

    }

    /**
     * Called after show() so the custom layout replaces the content the AlertDialog installs when
     * first shown.
     */
    private void initViews(Context context){
        if (context == null){
            return;
        }
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1,-1);
        window.setContentView(R.layout.dialog_common_tips);
        titleText = window.findViewById(R.id.dialog_common_tv_title);
        titleSpace = window.findViewById(R.id.dialog_common_view_title_space);
        contentText = window.findViewById(R.id.dialog_common_content);
        leftButton = window.findViewById(R.id.dialog_common_tv_left);
        rightButton = window.findViewById(R.id.dialog_common_tv_rigth);
        leftLine = window.findViewById(R.id.dialog_common_iv_left_line);
        leftLineClick = window.findViewById(R.id.dialog_common_iv_left_line_click);
        progressBar = window.findViewById(R.id.dialog_common_progress_line);
        progressText = window.findViewById(R.id.dialog_common_progress_txt);
        ProgressBar progressIndicator = window.findViewById(R.id.dialog_common_progress_round);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // touchListener is already assigned here because field initializers run before any
        // constructor body.
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(this);
        leftButton.setOnTouchListener(touchListener);
        rightButton.setOnTouchListener(touchListener);
    }

    public interface DialogCallback {
        void onLeftClick();

        void onDismiss();
    }

    /**
     * No-op fallback so onClick and onKey can invoke callback without null checks.
     */
    private DialogCallback defaultCallback = new DialogCallback() {
        @Override
        public void onLeftClick() {

        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * The callback runs before dismiss, so it sees the dialog still open; the right button reports
     * onDismiss while the left one reports onLeftClick.
     */
    @Override
    public void onClick(View view) {
        if (view == rightButton) {
            callback.onDismiss();
            dismiss();
        }
        if (view == leftButton) {
            callback.onLeftClick();
            dismiss();
        }
    }

    /**
     * Only the first back event counts (repeat count 0). When not cancelable, returning false
     * leaves the key unhandled; when cancelable, back acts like the left button and returning true
     * stops the default cancel handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean b = false;
        // 拦截返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (!cancelable)
                return b;
            callback.onLeftClick();
            dismiss();
            b = true;
        }
        return b;
    }

    /**
     * A null title hides the title view and shows a spacer in its place.
     */
    public void setTitle(String title) {
        if (dialog == null)
            return;
        if (title == null) {
            titleText.setVisibility(View.GONE);
            titleSpace.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            titleSpace.setVisibility(View.GONE);
        }
    }

    public void setProgress(int total, int current) {
        if (dialog == null)
            return;
        progressBar.setMax(total);
        // Redraws only when current passes the shown progress by more than one percent of total.
        // With total 5000, step is 50: from 100, current 140 is skipped and 151 updates, showing
        // 151*100/5000 = 3% by integer division.
        int step = total / 100;
        // 限制update加载进度条的情况，避免卡顿
        if (current - progressBar.getProgress() > step) {
            // 显示百分比
            int percentage = current * 100 / total;
            progressBar.setProgress(current);
            progressText.setText(percentage + "%");
        }
    }

    public void showWithRightButton(String content, String rightTxt) {
        show(content, null, rightTxt);
    }

    public void setCancelable(boolean cancelable) {
        if (dialog == null)
            return;
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
    }

    /**
     * Shows content with neither button, so the dialog closes only through back when cancelable or
     * through dismiss.
     */
    public void showMessage(String content) {
        show(content, null, null);
    }

    /**
     * Reports false once the activity is finishing, even if the dialog itself still counts as
     * showing.
     */
    public boolean isShowing() {
        if (dialog != null && !activity.isFinishing())
            return dialog.isShowing();
        return false;
    }

    /**
     * Resets the bar to zero and reveals both bar and percentage text; setProgress then advances
     * them.
     */
    public void showProgress(int max) {
        if (dialog == null)
            return;
        progressBar.setProgress(0);
        progressBar.setMax(max);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("0%");
    }

    /**
     * A null text hides its button, and without a left button the right one switches to the
     * centered background. Any exception thrown while showing is caught and ignored.
     */
    public void show(String content, String leftTxt, String rightTxt) {
        if (dialog == null)
            return;
        if (rightTxt != null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightTxt);
        } else
            rightButton.setVisibility(View.GONE);
        if (leftTxt != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftTxt);
            leftLine.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
            leftLine.setVisibility(View.GONE);
            rightButton.setBackgroundResource(R.drawable.dialog_btn_center_change);
        }
        contentText.setText(content);
        try {
            if (!activity.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses only while the activity exists, is not finishing or destroyed, and the dialog is
     * showing; otherwise nothing happens, and exceptions are printed rather than thrown.
     */
    public void dismiss() {
        if (dialog == null)
            return;
        try {
            if (null != activity && !activity.isFinishing()) {
                if (!activity.isDestroyed()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the left button is visible, pressing either button swaps leftLine for leftLineClick
     * until the finger lifts.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (leftButton.getVisibility() == View.VISIBLE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    leftLine.setVisibility(View.GONE);
                    leftLineClick.setVisibility(View.VISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    leftLine.setVisibility(View.VISIBLE);
                    leftLineClick.setVisibility(View.GONE);
                }
            }
            // Returning false leaves the event unconsumed so the click listener still fires.
            return false;
        }
    };
}
