/*
 * Connects PersonalActivity's fields to views under the source view and installs four listeners.
 * Item clicks on the personal, use and device lists call the matching activity handler with the
 * row position. A click on the back image goes through a debouncing listener to onViewClicked.
 * Each view that gets a listener is kept in a field, so unbind can clear it; unbind nulls
 * everything and may run only once.
 */
package com.my.ldnpy.ui.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class PersonalActivity_ViewBinding implements Unbinder {
    private PersonalActivity target;

    private View personalLvView;

    private View useLvView;

    private View deviceLvView;

    private View backView;

    public PersonalActivity_ViewBinding(PersonalActivity target, View source) {
        this.target = target;

        View view;
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // One lookup serves both the field and the item listener, so the error text names both
        // when the view is absent.
        view = Utils.findRequiredView(source, R.id.m_personal_lv, "field 'mPersonalLv' and method 'OnPersonalItemClick'");
        // castView checks that the found view really is a ListView before it is assigned.
        target.mPersonalLv = Utils.castView(view, R.id.m_personal_lv, "field 'mPersonalLv'", ListView.class);
        // Stored so unbind can detach the item listener from this exact view.
        personalLvView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is forwarded; the parent, item view and row id are dropped,
                // and unlike the back button these clicks are not debounced.
                target.OnPersonalItemClick(position);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_use_lv, "field 'mUseLv' and method 'OnUseItemClick'");
        target.mUseLv = Utils.castView(view, R.id.m_use_lv, "field 'mUseLv'", ListView.class);
        useLvView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnUseItemClick(position);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_device_lv, "field 'mDeviceLv' and method 'OnDeviceItemClick'");
        target.mDeviceLv = Utils.castView(view, R.id.m_device_lv, "field 'mDeviceLv'", ListView.class);
        deviceLvView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnDeviceItemClick(position);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        // ButterKnife's debouncing listener ignores a further click until the main loop re-enables
        // it, so a quick double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        PersonalActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before the fields are cleared, so any later unbind call fails at the guard.
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mPersonalLv = null;
        target.mUseLv = null;
        target.mDeviceLv = null;

        ((AdapterView<?>) personalLvView).setOnItemClickListener(null);
        // The anonymous listeners capture target, so removing them keeps the list views from
        // holding on to the activity after unbind.
        personalLvView = null;
        ((AdapterView<?>) useLvView).setOnItemClickListener(null);
        useLvView = null;
        ((AdapterView<?>) deviceLvView).setOnItemClickListener(null);
        deviceLvView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
