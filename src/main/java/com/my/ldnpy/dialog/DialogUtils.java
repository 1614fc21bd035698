package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.my.ldnpy.account.login.VipInfoLoader;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.ConsumeInfo;
import com.my.ldnpy.tts.data.RecordAdapter;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.MusicSelectionHelper;

/**
 * Dialog helpers; each returns the shown dialog so the caller can dismiss it.
 */
public class DialogUtils {

    /** Marks a listener type the dialog helpers report back to. */
    public interface Item {
    }

    /** A one-button tip ("知道了"); the callback hears onDismiss when it is closed. */
    public static CommonTipsDialog showTipDialog(Context context, CommonTipsDialog.DialogCallback callback, String message) {
        CommonTipsDialog dialog = new CommonTipsDialog(context, callback);
        dialog.showWithRightButton(message, context.getString(R.string.dialog_common_i_know));
        return dialog;
    }

    /** A titled two-button question: left reports onLeftClick, right reports onDismiss. */
    public static CommonTipsDialog showDialog(Context context, String title, String message, String right, String left, CommonTipsDialog.DialogCallback callback) {
        CommonTipsDialog dialog = new CommonTipsDialog(context, callback);
        dialog.setTitle(title);
        // show takes left before right, the reverse of this method's parameter order.
        dialog.show(message, left, right);
        return dialog;
    }

    /** Reports which button of a two-button dialog was tapped: 0 the right one, 1 the left one. */
    public interface OnButtonClickListener extends Item {
        void onButtonClick(int index);
    }

    /** A locked background track: right ("解锁", 0) pays to unlock it, left ("更换音乐", 1) picks another. */
    public static CommonTipsDialog showLockDialog(Context context, String message, final OnButtonClickListener listener) {
        // "解锁" is the right button (0), "更换音乐" the left (1).
        return showDialog(context, "温馨提示", message, "解锁", "更换音乐", new CommonTipsDialog.DialogCallback() {
            @Override
            public void onLeftClick() {
                listener.onButtonClick(1);
            }

            @Override
            public void onDismiss() {
                listener.onButtonClick(0);
            }
        });
    }

    /** After a trial listen: how many synthesis characters are left this month, once the pay info (1042) is reloaded. */
    public static void showRemainingTip(Activity activity) {
        // The tip is shown whether the reload works or not.
        new VipInfoLoader(activity).loadInfo(new VipInfoLoader.InfoCallback() {
            @Override
            public void onSuccess3(ConsumeInfo consumeInfo) {
                show();
            }

            @Override
            public void onFailed(String error) {
                show(); // not reloaded: the count as last loaded
            }

            /** On the UI thread: the loader answers on its own. */
            private void show() {
                int left = MusicSelectionHelper.getInstance(activity).getTextSizeLeft();
                // left is the format argument of remaining_text_tip.
                activity.runOnUiThread(() -> showTipDialog(activity, null, activity.getString(R.string.remaining_text_tip, left)));
            }
        });
    }
    /** Reports back from the rename dialog after a failed export. */
    public interface DialogListener extends Item {
        void showMessage(String message);

        void refreshExportList();

        void onEmpty();
    }

    /** A message with an OK button. */
    public static AlertDialog showMessage(Context context, String title, String message) {
        // A null button listener just closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(R.string.OK), null).show();
    }

    /** A message under a label ("文件位置": the path), with an OK button. */
    public static AlertDialog showInfo(Context context, String title, String label, String message) {
        // A full-width colon "：" joins the label and the message.
        return showMessage(context, title, label + "：" + message);
    }

    /** A spinner with a message that the caller dismisses. */
    public static AlertDialog showProgressDialog(Context context, String message) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new android.widget.ProgressBar(context));
        android.widget.TextView text = new android.widget.TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        // Not cancelable: back and outside taps leave it open until the caller dismisses the
        // returned dialog.
        return new AlertDialog.Builder(context).setView(layout).setCancelable(false).show();
    }

    /** A permission was refused: the message says where to allow it. */
    public static AlertDialog showPermissionDialog(Context context, String message) {
        return showMessage(context, null, message);
    }

    /** After a failed export: shows the work's name (the reason) and lets the list refresh. */
    public static AlertDialog showRefreshDialog(Context context, com.my.ldnpy.bl.bizinterface.model.AudioWork work, final DialogListener listener) {
        // OK runs only refreshExportList; the work's title is the message.
        return new AlertDialog.Builder(context).setMessage(work.title)
                .setPositiveButton(context.getString(R.string.OK), (d, w) -> listener.refreshExportList()).show();
    }

    /** What the rename dialog reports: the new name, then that the list may refresh; onDismiss on close. */
    public interface RenameCallback extends Item {
        void onNameChanged(String name);

        void onClear();

        void onDismiss();
    }

    /** Renames a work: an edit box with its title; confirm saves the title in the works database. */
    public static AlertDialog show(Context context, final AudioWork work, final RenameCallback callback) {
        final EditText edit = new EditText(context);
        edit.setText(work.title);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(edit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("确定", (d, which) -> {
                    String name = edit.getText().toString().trim();
                    // AlertDialog buttons close the dialog anyway, so a blank name just closes
                    // without renaming.
                    if (name.length() == 0) {
                        return;
                    }
                    // The title is set on the work before updateRecord so the stored row takes it;
                    // callbacks come after the save.
                    work.title = name;
                    RecordAdapter.getInstance(context).updateRecord(work);
                    callback.onNameChanged(name);
                    callback.onClear();
                })
                .create();
        // Runs after every close: cancel, confirm, back or outside tap.
        dialog.setOnDismissListener(d -> callback.onDismiss());
        dialog.show();
        return dialog;
    }
}
