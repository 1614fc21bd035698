/*
 * Binds each view field of an AudioAdapter.ViewHolder from its row layout, and clears those fields
 * again. The constructor looks up seven views by id in the source view and stores them in the
 * holder. unbind nulls the same fields and can succeed only once per binding.
 */
package com.my.ldnpy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ldnpy.R;
import com.my.widget.CircleImageView;

public class AudioAdapter$ViewHolder_ViewBinding implements Unbinder {
	private AudioAdapter.ViewHolder target;

	/**
	 * Each lookup throws if the id is missing or the view has another type, and names the quoted
	 * field in the error.
	 */
	public AudioAdapter$ViewHolder_ViewBinding(AudioAdapter.ViewHolder target, View source) {
		this.target = target;

		target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
		target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
		target.mArtistTv = Utils.findRequiredViewAsType(source, R.id.m_artist_tv, "field 'mArtistTv'", TextView.class);
		target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
		target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
		target.mChoiceLl = Utils.findRequiredViewAsType(source, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
		target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		AudioAdapter.ViewHolder target = this.target;
		// The target is cleared before the fields, so a second call sees null and throws instead
		// of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mHeadIv = null;
		target.mTitleTv = null;
		target.mArtistTv = null;
		target.mDurationTv = null;
		target.mChoiceIv = null;
		target.mChoiceLl = null;
		target.mRootLl = null;
	}
}
