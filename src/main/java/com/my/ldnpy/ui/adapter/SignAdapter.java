/*
 * Shows a week of sign-in days, one cell per SignInfos entry. Each entry's status string decides
 * whether a check mark or a coin badge appears, and the position picks the weekday label. The list
 * comes in through setSigns and is read by position, and with no list the view is empty.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.SignInfos;

import java.util.List;

public class SignAdapter  extends BaseAdapter {

    Context context;
    List<SignInfos> signs;

    public SignAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return signs == null ? 0 : signs.size();
    }

    @Override
    public Object getItem(int position) {
        return signs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sign,null);
            holder = new ViewHolder();
            holder.choiceIcon = convertView.findViewById(R.id.m_choice_iv);
            holder.dayText = convertView.findViewById(R.id.m_time_tv);
            holder.coinText = convertView.findViewById(R.id.m_coin_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Status "1" shows the red check icon and hides the coin text. Status "0" and "2" show
        // "+coin" on a gray or a light red circle. Status must not be null, since equals is called
        // on it. Any other value changes neither view, so a recycled cell keeps the previous row's
        // look.
        if (signs.get(position).status.equals("1")){
            holder.choiceIcon.setVisibility(View.VISIBLE);
            holder.coinText.setVisibility(View.GONE);
            holder.choiceIcon.setImageResource(R.mipmap.icon_choice_red);
        }else if (signs.get(position).status.equals("0")){
            holder.choiceIcon.setVisibility(View.GONE);
            holder.coinText.setVisibility(View.VISIBLE);
            holder.coinText.setBackgroundResource(R.drawable.circle_gray);
            holder.coinText.setText("+"+signs.get(position).coin);
        }else if (signs.get(position).status.equals("2")){
            holder.choiceIcon.setVisibility(View.GONE);
            holder.coinText.setVisibility(View.VISIBLE);
            holder.coinText.setBackgroundResource(R.drawable.circle_light_red);
            holder.coinText.setText("+"+signs.get(position).coin);
        }
        // Positions 0 to 6 map to the Monday through Sunday labels. From position 7 on, the label
        // is not set, so a recycled cell keeps its old day.
        switch (position){
            case 0:holder.dayText.setText("周一");
            break;
            case 1:holder.dayText.setText("周二");
                break;
            case 2:holder.dayText.setText("周三");
                break;
            case 3:holder.dayText.setText("周四");
                break;
            case 4:holder.dayText.setText("周五");
                break;
            case 5:holder.dayText.setText("周六");
                break;
            case 6:holder.dayText.setText("周日");
                break;
            default:
                break;
        }
        return convertView;
    }

    public void setSigns(List<SignInfos> list){
        // Only the reference is stored, so the caller must call notifyDataSetChanged for the grid
        // to redraw.
        this.signs = list;
    }

    private static class ViewHolder{
        ImageView choiceIcon;
        TextView dayText;
        TextView coinText;
    }
}
