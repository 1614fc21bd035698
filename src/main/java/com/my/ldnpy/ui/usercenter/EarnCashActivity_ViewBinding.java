/*
 * Connects an EarnCashActivity to the views of its layout through ButterKnife's Unbinder contract.
 * The constructor looks up each required view in the source view and stores it in the activity's
 * fields. It also attaches debouncing click listeners to four views, and all four forward to the
 * activity's single onClick method. Those four views are kept in this object's fields so unbind
 * can detach their listeners. unbind clears both the activity's view fields and these references,
 * and works only once per binding.
 */
package com.my.ldnpy.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ldnpy.R;
import com.my.widget.GradientView;

public class EarnCashActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which is how a second unbind call is detected.
     */
    private EarnCashActivity target;

    /**
     * Kept so unbind can remove the click listeners. The invite view also fills the activity's
     * mInviteTv field, while the other three have no field there.
     */
    private View inviteClickView;
    private View backClickView;
    private View shareClickView;
    private View cashClickView;

    public EarnCashActivity_ViewBinding(final EarnCashActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // message names the field, so a layout mismatch shows at bind time.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        // The invite view is both stored and clickable, so it is found once and then cast
        // separately. The description string names both uses for the error message.
        View view = Utils.findRequiredView(source, R.id.m_invite_tv, "field 'mInviteTv' and method 'onClick'");
        target.mInviteTv = Utils.castView(view, R.id.m_invite_tv, "field 'mInviteTv'", GradientView.class);
        inviteClickView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick, so a
        // quick burst of taps reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mInvitesTv = Utils.findRequiredViewAsType(source, R.id.m_invites_tv, "field 'mInvitesTv'", TextView.class);
        target.mIncomeTv = Utils.findRequiredViewAsType(source, R.id.m_income_tv, "field 'mIncomeTv'", TextView.class);
        target.mExtractedTv = Utils.findRequiredViewAsType(source, R.id.m_extracted_tv, "field 'mExtractedTv'", TextView.class);
        target.mWithdrawnTv = Utils.findRequiredViewAsType(source, R.id.m_withdrawn_tv, "field 'mWithdrawnTv'", TextView.class);
        target.mOneCommissionRateTv = Utils.findRequiredViewAsType(source, R.id.m_one_commission_rate_tv, "field 'mOneCommissionRateTv'", TextView.class);
        target.mTwoCommissionRateTv = Utils.findRequiredViewAsType(source, R.id.m_two_commission_rate_tv, "field 'mTwoCommissionRateTv'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'tabLayout'", SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTipsTv = Utils.findRequiredViewAsType(source, R.id.m_tips_tv, "field 'mTipsTv'", TextView.class);
        // The back, share and cash views are needed only for clicks, so no activity field receives
        // them, and the local view variable is reused for each.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_share_tv, "method 'onClick'");
        shareClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_cash_tv, "method 'onClick'");
        cashClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        EarnCashActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootLl = null;
        target.mInviteTv = null;
        target.mInvitesTv = null;
        target.mIncomeTv = null;
        target.mExtractedTv = null;
        target.mWithdrawnTv = null;
        target.mOneCommissionRateTv = null;
        target.mTwoCommissionRateTv = null;
        target.tabLayout = null;
        target.mViewPager = null;
        target.mTipsTv = null;

        // Listeners are removed before the references are dropped, so the views no longer hold
        // listeners that reach the activity through target.
        inviteClickView.setOnClickListener(null);
        inviteClickView = null;
        backClickView.setOnClickListener(null);
        backClickView = null;
        shareClickView.setOnClickListener(null);
        shareClickView = null;
        cashClickView.setOnClickListener(null);
        cashClickView = null;
    }
}
