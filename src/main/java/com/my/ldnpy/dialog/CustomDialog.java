package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.my.ldnpy.R;

/**
 * A dialog built from a layout: the builder sets the layout, gravity, animation and the click
 * handlers of views in it, then shows it.
 */
public class CustomDialog extends Dialog {

    public interface OnClickListener {
        void onClick(CustomDialog dialog, View view);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * T is the builder's own type, so chained setters on a subclass return the subclass. The
     * unchecked casts hold only when T is that class.
     */
    public static class DialogBuilder<T extends DialogBuilder<?>> {
        private final Context context;
        private View contentView;
        private int gravity = Gravity.CENTER;
        private int animStyle;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Keyed by view id; a second listener for the same id replaces the first.
         */
        private final SparseArray<OnClickListener> clickListeners = new SparseArray<>();
        private CustomDialog dialog;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T setLayout(int layoutId) {
            // Inflated with no parent, so the layout root's own layout params are dropped and the
            // window size below applies. Call this before findView and show.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setGravity(int gravity) {
            this.gravity = gravity;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setOnClickListener(int viewId, OnClickListener listener) {
            clickListeners.put(viewId, listener);
            return (T) this;
        }

        /**
         * null before setLayout. It lets the caller fill views before show.
         */
        public View findView(int viewId) {
            return contentView == null ? null : contentView.findViewById(viewId);
        }

        public CustomDialog show() {
            // The theme is always DialogStyle, whatever the constructor is given elsewhere.
            dialog = new CustomDialog(context, R.style.DialogStyle);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Listeners are bound here, so one added after show does not reach the dialog already
            // shown.
            for (int i = 0; i < clickListeners.size(); i++) {
                final OnClickListener listener = clickListeners.valueAt(i);
                View view = contentView.findViewById(clickListeners.keyAt(i));
                // An id missing from the layout is skipped without error.
                if (view != null) {
                    view.setOnClickListener(v -> listener.onClick(dialog, v));
                }
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(gravity);
                // Full width, with height wrapping the content; the gravity places it, for example
                // Gravity.BOTTOM for a sheet.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // 0 keeps the style's own animation.
                if (animStyle != 0) {
                    window.setWindowAnimations(animStyle);
                }
            }
            dialog.show();
            return dialog;
        }

        /**
         * false before the first show.
         */
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
