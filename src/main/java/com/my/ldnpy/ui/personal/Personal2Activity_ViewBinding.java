/*
 * Binds Personal2Activity's title bar, title text, list and name text to views found under the
 * source view. It also routes clicks on the back image to the activity's onViewClicked through a
 * debouncing listener. The constructor fills the target's fields and keeps the back view, so
 * unbind can later detach its listener.
 */
package com.my.ldnpy.ui.personal;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class Personal2Activity_ViewBinding implements Unbinder {
    private Personal2Activity target;

    private View backView;

    public Personal2Activity_ViewBinding(Personal2Activity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has another type, using the
        // quoted text to name the failing field.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mPersonalLv = Utils.findRequiredViewAsType(source, R.id.m_personal_lv, "field 'mPersonalLv'", ListView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        // Kept only so unbind can remove the click listener it installs next.
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        Personal2Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a second unbind call hits the guard above and throws instead of
        // clearing twice.
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mPersonalLv = null;
        target.mNameTv = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
