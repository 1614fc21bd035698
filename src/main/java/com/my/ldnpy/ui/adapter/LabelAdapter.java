/*
 * Shows an array of strings as selectable chips in a RecyclerView. The chip at selectedPosition
 * gets the theme colors, and chips can carry a HOT or NEW badge taken from a parallel labels
 * array. Callers supply the texts with setTexts, optional badges with setLabels and a
 * ChargeCallback with setItemClickListener, and a tap reports its position through that callback.
 * Nothing here changes selectedPosition, so moving the highlight means setting it and refreshing
 * the adapter.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.widget.GradientView;

import core.util.common.text.StringChecker;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    Context context;
    int bgColor;
    ChargeCallback itemClickListener;
    /**
     * Index of the highlighted chip, starting at the first item; a tap does not update it.
     */
    public int selectedPosition = 0;
    String[] texts;
    /**
     * Parallel to texts: labels[i] is the badge for texts[i], so a non-empty labels array must be
     * at least as long as texts.
     */
    String[] labels;

    /**
     * Replaces the array without notifying the view, so the caller must refresh the adapter
     * afterwards.
     */
    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public LabelAdapter(Context context) {
        this.context = context;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, int position) {
        if (selectedPosition == position) {
            holder.labelView.setContentColor(ContextCompat.getColor(context, R.color.white));
            holder.labelView.setBgColor(ContextCompat.getColor(context, R.color.theme_color));
        } else {
            holder.labelView.setContentColor(ContextCompat.getColor(context, R.color.title_txt));
            // bgColor stays 0 unless it is set, and 0 selects the fixed default grey, so a set
            // value of 0 also gets the grey.
            if (bgColor == 0) {
                holder.labelView.setBgColor(Color.parseColor("#F4F4F4"));
            } else {
                holder.labelView.setBgColor(bgColor);
            }
        }
        holder.labelView.setText(texts[position]);
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the first tap; the position passed is the one
                // captured at bind time.
                itemClickListener.onClick(position);
            }
        });
        // A null or empty labels array hides every badge; otherwise each badge is looked up by
        // position.
        if (labels == null || labels.length == 0) {
            holder.hotIcon.setVisibility(View.INVISIBLE);
        } else {
            if (StringChecker.isEmpty(labels[position])) {
                holder.hotIcon.setVisibility(View.INVISIBLE);
            } else {
                // Only the exact, case-sensitive strings "HOT" and "NEW" choose an icon.
                if (labels[position].equals("HOT")) {
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setImageResource(R.mipmap.icon_label_hot);
                } else if (labels[position].equals("NEW")) {
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setImageResource(R.mipmap.icon_label_new);
                }
            }
        }
    }


    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_lable, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null texts array counts as empty, so the adapter can be attached before setTexts is
        // called.
        return texts == null ? 0 : texts.length;
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {
        GradientView labelView;
        ImageView hotIcon;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelView = (GradientView) itemView.findViewById(R.id.m_lable_tv);
            hotIcon = (ImageView) itemView.findViewById(R.id.m_hot_iv);
        }
    }

    public void setItemClickListener(ChargeCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }




}
