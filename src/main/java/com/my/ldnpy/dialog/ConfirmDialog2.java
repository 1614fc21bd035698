/*
 * Builds a two-button confirmation dialog from caller-supplied title, message and button labels,
 * inflating its layout once in the constructor. Clicking either button dismisses the dialog and
 * then reports the choice through an optional ConfirmListener set with setListener.
 */
package com.my.ldnpy.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.ldnpy.R;

import core.util.common.text.StringChecker;

public class ConfirmDialog2 extends BaseDialog implements View.OnClickListener {
    protected Context context;
    private TextView titleView;
    private View separatorView;
    private TextView contentView;
    private TextView cancelView;
    protected ConfirmListener listener;

    public ConfirmDialog2(Context context,String title,String content,String okButton,String cancelButton) {
        super(context);
        this.context = context;
        init(title,content,okButton, cancelButton);
    }

    /**
     * An empty title or message hides its view entirely, while an empty button label keeps
     * whatever text the layout already gives that button. Inside this method the local contentView
     * is the inflated root, while this.contentView is the message TextView found within it.
     */
    private void init(String title,CharSequence content,String okButton,String cancelButton) {
        // Touching outside closes the dialog without calling either listener method, because the
        // listener is only reached from onClick.
        setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ask, null);
        this.titleView = ((TextView) contentView.findViewById(R.id.title));

        if (StringChecker.isEmpty(title)) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(title);
        }

        this.separatorView = contentView.findViewById(R.id.ver_sep_line);
        this.contentView = ((TextView) contentView.findViewById(R.id.content));
        if (StringChecker.isEmpty(content)) {
            this.contentView.setVisibility(View.GONE);
        } else {
            this.contentView.setText(content);
        }

        TextView tv = (TextView) contentView.findViewById(R.id.dlg_ok);
        if (!StringChecker.isEmpty(okButton)) {
            tv.setText(okButton);
        }
        tv.setOnClickListener(this);

        this.cancelView = ((TextView) contentView.findViewById(R.id.dlg_cancel));
        if (!StringChecker.isEmpty(cancelButton)) {
            this.cancelView.setText(cancelButton);
        }
        this.cancelView.setOnClickListener(this);

        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss first and only then notify, so with a null listener a button still
        // closes the dialog, and the callback runs after dismissal has been requested.
        switch (v.getId()) {
            case R.id.dlg_ok:
                dismiss();
                if (listener!=null){
                    listener.onConfirm();
                }
                break;
            case R.id.dlg_cancel:
                dismiss();
                if (listener!=null){
                    listener.onCancel();
                }
                break;

            default:
                break;
        }
    }

    public void setListener(ConfirmListener listener){
        this.listener=listener;
    }

   public interface ConfirmListener{
        void onConfirm();
        void onCancel();
    }
}
