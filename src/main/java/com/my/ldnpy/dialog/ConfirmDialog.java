/*
 * Confirm dialog whose title, message and up to two buttons are stored by chained setters and
 * copied to the views only in onCreate. Since onCreate runs when the dialog is first shown, the
 * setters must be called before that; later calls only change fields. An empty title or message
 * hides its row. A button shows only if its setter was called, and the divider hides whenever
 * either button is missing. Each button runs its optional listener and then dismisses.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.ldnpy.R;
import com.my.lrcview.DisplayUtil;

public class ConfirmDialog extends Dialog {

    private Context context;
    RelativeLayout titleLayout;
    RelativeLayout msgLayout;
    private CharSequence message;
    private TextView titleView;
    private TextView messageView;
    private View divider;
    private TextView negativeView;
    private TextView positiveView;
    private CharSequence title;
    private CharSequence positiveText;
    private CharSequence negativeText;
    /**
     * Applied to the message row in onCreate. It is package-visible and defaults to CENTER.
     */
    int gravity = Gravity.CENTER;
    /**
     * 消除按钮的点击事件
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    /**
     * Set only by the button setters. In onCreate a false flag hides its button whatever its text
     * is.
     */
    private boolean hasNegative;
    private boolean hasPositive;
    /**
     * Drawable resource id for the positive button. 0 leaves it with no background.
     */
    int positiveBackground;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // setLayout takes pixels, so 30 px is taken off the width. For example, 1080 becomes 1050,
        // and the height wraps the content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(context) - 30
                , ViewGroup.LayoutParams.WRAP_CONTENT);


        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        msgLayout = (RelativeLayout) findViewById(R.id.msgLayout);
        titleView = (TextView) findViewById(R.id.title);
        // With no title, the title row is removed and the message row gets 30dp top and bottom
        // margins, converted to px. The cast needs msgLayout's parent in dialog_confirm to be a
        // LinearLayout.
        if (null == title || TextUtils.isEmpty(title.toString())) {
            titleLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.topMargin = DisplayUtil.dip2px(context, 30);
            params.bottomMargin = DisplayUtil.dip2px(context, 30);
            msgLayout.setLayoutParams(params);
        } else {
            titleView.setText(title);
        }
        messageView = (TextView) findViewById(R.id.message);
        if (null == message || TextUtils.isEmpty(message.toString())) {
            msgLayout.setVisibility(View.GONE);
        } else {
            msgLayout.setGravity(gravity);
            messageView.setText(message);
        }
        divider = findViewById(R.id.line);
        negativeView = (TextView) findViewById(R.id.negative);
        // Empty text hides the negative button even when setNegativeButton was called. hasNegative
        // is checked again at the end.
        if (null == negativeText || TextUtils.isEmpty(negativeText.toString())) {
            negativeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            negativeView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            negativeView.setText(negativeText);
        }
        // The listener runs before dismiss, so a null listener makes this a plain close button.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != negativeListener) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });
        positiveView = (TextView) findViewById(R.id.positive);
        // A 0 id clears any background the layout gave the button.
        positiveView.setBackgroundResource(positiveBackground == 0 ?
                0 : positiveBackground);
        // colorId must be a color resource id, not a color value, because it goes through
        // ContextCompat.getColor. 0 falls back to theme_color.
        positiveView.setTextColor(
                ContextCompat.getColor(context, positiveColor == 0 ? R.color.theme_color : positiveColor));
        positiveView.setText(null == positiveText ? "" : positiveText);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != positiveListener) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });
        // These checks run last, so they override the visibility set above. For example, a
        // negative button with text but no positive button still hides the divider.
        if (!hasPositive) {
            positiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (!hasNegative) {
            negativeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Color resource id for the positive text, read only in onCreate. 0 selects theme_color.
     */
    int positiveColor;

    public ConfirmDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        hasNegative = true;
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * backgroundId and colorId are resource ids. Pass 0 for no background and for the theme color.
     */
    public ConfirmDialog setPositiveButton(CharSequence text, int backgroundId, int colorId, View.OnClickListener listener) {
        hasPositive = true;
        this.positiveText = text;
        this.positiveBackground = backgroundId;
        this.positiveColor = colorId;
        this.positiveListener = listener;
        return this;
    }
}
