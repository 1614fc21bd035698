/*
 * Connects AnchorActivity's annotated view fields and its back button to views found under a given
 * root, and disconnects them in unbind. The constructor looks up each required view by id and type
 * and sends back-button clicks through a debouncing listener to onViewClicked. unbind may run only
 * once; a second call throws because target is already null.
 */
package com.my.ldnpy.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class AnchorActivity_ViewBinding implements Unbinder {
  private AnchorActivity target;

  private View backView;

  public AnchorActivity_ViewBinding(final AnchorActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when an id is missing or has the wrong type, so binding fails on a
    // layout that lacks any of these views.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
    target.mAnchorLv = Utils.findRequiredViewAsType(source, R.id.m_anchor_lv, "field 'mAnchorLv'", ListView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AnchorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mLabelRv = null;
    target.mAnchorLv = null;
    target.mInputEt = null;

    // Clearing the listener stops the back view from keeping a reference to the activity after
    // unbinding.
    backView.setOnClickListener(null);
    backView = null;
  }
}
