/*
 * Connects BillsActivity's bill ListView row clicks to its OnItemClick method and removes that
 * link on unbind.
 */
package com.my.ldnpy.ui.usercenter;

import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class BillsActivity_ViewBinding implements Unbinder {
    private BillsActivity target;
    private View listView;

    public BillsActivity_ViewBinding(BillsActivity target, View source) {
        this.target = target;
        // Fails at bind time if the layout lacks the list view ID.
        View view = Utils.findRequiredView(source, R.id.m_bills_lv, "method 'OnItemClick'");
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.OnItemClick(position);
            }

        });
    }

    @Override
    public void unbind() {
        // A second unbind call throws instead of being ignored.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clears the activity reference and the click listener so the view no longer calls the
        // activity.
        target = null;

        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;

    }
}
