/*
 * Shows a full-width wheel of month counts, each row labelled with a total price, and reports the
 * chosen row to a ChargeCallback. The caller sets a ChargeInfo and a listener before the dialog is
 * shown, because onCreate reads the promotion price and the confirm button calls the listener.
 * onCreate builds one label per month from the count MusicSelectionHelper returns, installs
 * MonthAdapter and picks a start row. The scroll listener then keeps selectedIndex in step with
 * the wheel, and both wheel listeners enlarge the centred row's text through highlightSelected.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.widget.wheelview.OnWheelChangedListener;
import com.my.widget.wheelview.OnWheelScrollListener;
import com.my.widget.wheelview.WheelView;
import com.my.widget.wheelview.adapters.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Note: 选择月分席位
 */
public class MonthPickerDialog extends Dialog implements View.OnClickListener{
    Context context;
    WheelView wheelView;
    /**
     * Labels such as "1个月", "2个月"; the adapter shares this list, so its order fixes the zero-based
     * index sent to the callback.
     */
    List<String> months = new ArrayList<>();
    MonthAdapter adapter;
    TextView cancelButton,sureButton;

    private int selectedTextSize = 20;
    private int normalTextSize = 14;

    /**
     * Zero-based, so index 0 means one month; it changes only when scrolling finishes, not on
     * every wheel change.
     */
    int selectedIndex = 0;
    /**
     * Per-month price in whole units; a row's total is this value times its month count.
     */
    int price ;
    ChargeCallback listener;
    ChargeInfo chargeInfo;

    public MonthPickerDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_cancle_tv) {  //Other 将模态dialog消失
            dismiss();
        } else if (id == R.id.m_sure_tv) {   //解释: 点击确定,回调所选月份并关闭窗体
            // Sends the zero-based row index, not the month count, so a 12-month choice arrives as
            // 11.
            listener.onClick(selectedIndex);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_month);
        getWindow().setLayout(RecordAdapter.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);

        cancelButton = (TextView) findViewById(R.id.m_cancle_tv);
        sureButton = (TextView) findViewById(R.id.m_sure_tv);
        wheelView = (WheelView) findViewById(R.id.wheelview);

                // The count arrives as a string and is parsed with Integer.parseInt below, so a
                // non-numeric value throws NumberFormatException here.
                String months = MusicSelectionHelper.getInstance(context).getUpSVipMonth(); //Other 可选择的月份数量
                // Parsing as float and casting drops the fraction, e.g. "19.9" becomes 19, and
                // every total shown is a multiple of that whole number.
                price = (int) Float.parseFloat(chargeInfo.promotionPrice);
                for (int i = 0; i < Integer.parseInt(months); i++) {    //生成可以选择的月分数量数组
                    this.months.add((i + 1)+"个月");
                }
                adapter = new MonthAdapter(context, this.months,0,selectedTextSize,normalTextSize);
                wheelView.setVisibleItems(5);   //展示条目数量
                wheelView.setViewAdapter(adapter);
                // E.g. a count of 24 starts on row 11 (12个月), while a count of 12 or less starts
                // on row 0; selectedIndex is set here because the scroll listener fires only after
                // the user moves the wheel.
                if(Integer.parseInt(months)>12){   //Other 在大于12的时候让当前项选中为12个月
                    wheelView.setCurrentItem(11);
                    selectedIndex =11;
                }else {
                    wheelView.setCurrentItem(0);
                    selectedIndex =0;
                }
                wheelView.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) { //Other 滑动时放大当前选项
                        // Only resizes text while moving; the stored selection waits for
                        // onScrollingFinished.
                        String currentText = (String)adapter.getItemText(wheel.getCurrentItem());
                        highlightSelected(currentText, adapter);
                    }
                });

                wheelView.addScrollingListener(new OnWheelScrollListener() {
                    @Override
                    public void onScrollingStarted(WheelView wheel) {
                    }

                    @Override
                    public void onScrollingFinished(WheelView wheel) { //Other 停止时候记录并放大当前选项
                        String currentText = (String)adapter.getItemText(wheel.getCurrentItem());
                        selectedIndex  = wheel.getCurrentItem();
                        highlightSelected(currentText, adapter);
                    }
                });

                cancelButton.setOnClickListener(this);
                sureButton.setOnClickListener(this);
    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    /**
     * Walks the views the adapter has created and gives the selected size to any whose text
     * contains currentText, resetting every other view to the normal size.
     */
    public void highlightSelected(String currentText, MonthAdapter adapter) {   //Other 使选中的文字变大
        ArrayList<View> arrayList = adapter.getItemViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView currentView = (TextView) arrayList.get(i);
            if (currentView.getText().toString().contains(currentText)) {
                currentView.setTextSize(selectedTextSize);
            } else {
                currentView.setTextSize(normalTextSize);
            }
        }
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /**
     * 月分席位适配器
     */
    private class MonthAdapter extends WheelTextAdapter {
        List<String> items;
        /**
         * Hands the start index and both text sizes to WheelTextAdapter; the row layout's
         * tempValue view carries the label.
         */
        protected MonthAdapter(Context context, List<String> items,int currentIndex,int selectedTextSize,int normalTextSize) {
            super(context, R.layout.item_birth_year,0,currentIndex,selectedTextSize,normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);  //Other 设置条目文字控件id
        }

        @Override
        protected CharSequence getItemText(int index) {  //提供每个项都显示的内容
            // Returns an empty string while the list is empty instead of indexing into it.
            if (items.size() > 0) {
                return items.get(index) +"";
            }
            return "";
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.tempValue);
            // Replaces the label with HTML that adds the total in a coloured span, e.g. index 2
            // with price 15 reads "3个月  ¥45"; highlightSelected therefore matches against this
            // longer text.
            textView.setText(Html.fromHtml(items.get(index)+"  <font color='#F5455F'>¥"+price*(index+1)+"</font>"));
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();    //数量
        }
    }

}
