/*
 * Shows a small popup menu with three play-mode rows and reports the tapped row as an index
 * through a ChargeCallback. The indexes are fixed: 0 for the single row, 1 for sequence and 2 for
 * loop, and both onClick and setMode use them. Callers set the listener and the current mode and
 * then show the popup; a tap sends the index and dismisses it.
 */
package com.my.ldnpy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;

public class PlayModePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    LinearLayout singleLayout,sequenceLayout,loopLayout;
    ImageView singleIcon,sequenceIcon,loopIcon;
    TextView singleText,sequenceText,loopText;
    ChargeCallback listener;
    /**
     * The popup sizes itself to the inflated layout and takes focus, and all three rows share this
     * object as their click listener.
     */
    public PlayModePopup(Context context) {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.dialog_play_mode, null);
        singleLayout = contentView.findViewById(R.id.m_single_ll);
        sequenceLayout = contentView.findViewById(R.id.m_sequ_ll);
        loopLayout = contentView.findViewById(R.id.m_loop_ll);
        singleText= contentView.findViewById(R.id.m_single_tv);
        sequenceText= contentView.findViewById(R.id.m_sequ_tv);
        loopText= contentView.findViewById(R.id.m_loop_tv);
        singleIcon= contentView.findViewById(R.id.m_single_iv);
        sequenceIcon= contentView.findViewById(R.id.m_sequ_iv);
        loopIcon= contentView.findViewById(R.id.m_loop_iv);
        singleLayout.setOnClickListener(this);
        sequenceLayout.setOnClickListener(this);
        loopLayout.setOnClickListener(this);
        //设置view
        setContentView(contentView);
        //设置宽  取决于自定义布局内容的宽
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置高  同上
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置焦点
        setFocusable(true);
        //设置背景
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context,R.color.transparent));
        setBackgroundDrawable(colorDrawable);
    }

    /**
     * Highlights one row by comparing each row against position: the match gets its selected
     * background, red text and red icon, and the others get the default look. For setMode(2) the
     * loop row switches to bg_mode_bottom2 and icon_red_loop, while the single and sequence rows
     * keep white text. A value outside 0 to 2 leaves every row unselected.
     */
    private void updateMode(int position){
        singleLayout.setBackgroundResource(position==0?R.drawable.bg_mode_top2:R.drawable.bg_mode_top1);
        // The middle row takes a plain parsed color rather than a drawable, unlike the top and
        // bottom rows.
        sequenceLayout.setBackgroundColor(Color.parseColor(position==1?"#F6F6F6":"#e6606060"));
        loopLayout.setBackgroundResource(position==2?R.drawable.bg_mode_bottom2:R.drawable.bg_mode_bottom1);
        singleText.setTextColor(ContextCompat.getColor(context,position==0?R.color.base_red:R.color.white));
        sequenceText.setTextColor(ContextCompat.getColor(context,position==1?R.color.base_red:R.color.white));
        loopText.setTextColor(ContextCompat.getColor(context,position==2?R.color.base_red:R.color.white));
        singleIcon.setImageResource(position==0?R.mipmap.icon_red_single:R.mipmap.icon_single);
        sequenceIcon.setImageResource(position==1?R.mipmap.icon_red_sequ:R.mipmap.icon_sequ);
        loopIcon.setImageResource(position==2?R.mipmap.icon_red_loop:R.mipmap.icon_loop);
    }

    @Override
    public void onClick(View v) {
        // setListener must have been called before any row is tapped, because each case calls the
        // listener directly; the index is sent before dismiss.
        switch (v.getId()){
            case R.id.m_single_ll:
                listener.onClick(0);
                dismiss();
                break;
            case R.id.m_sequ_ll:
                listener.onClick(1);
                dismiss();
                break;
            case R.id.m_loop_ll:
                listener.onClick(2);
                dismiss();
                break;
        }
    }

    public void setListener(ChargeCallback callback){
        this.listener=callback;
    }

    public void setMode(int position){
        updateMode(position);
    }
}
