/*
 * Feeds an ExpandableListView with two fixed groups: group 0 lists the user's audio works and
 * group 1 lists recorded samples. Each group shows at most three items, followed by a "more" row.
 * Group headers show a localized title plus an item count. Child rows are recycled through holder
 * objects, so every bind resets the reused widgets before filling them. Playback state lives in
 * two indices: expandedPosition marks the work row shown as playing and toggles when that row's
 * arrow area is tapped, while playingChild marks the sample row and is set by the caller. Clicks
 * go to a ChildActionListener, and updateData swaps both lists and triggers a rebind.
 */
package com.my.ldnpy.ui.adapter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples.ItemsBean;
import com.my.ldnpy.bl.tts.SamplesManager;
import com.my.ldnpy.core.util.RecordAdapter;

import com.my.ldnpy.core.util.FileUtils;
import core.util.common.text.StringChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkExpandAdapter extends BaseExpandableListAdapter {
    /**
     * Despite its name, this value is used as the separator line's height in pixels in
     * getChildView: 2 on screens wider than 960 pixels, otherwise 1.
     */
    private int spanCount;

    private List<ItemsBean> samples;

    private ArrayList<AudioWork> works;

    /**
     * May be null; every click handler checks for null before calling it, so a null listener just
     * makes taps do nothing.
     */
    private ChildActionListener listener;

    public WorkExpandAdapter(List<ItemsBean> samples,
            ArrayList<AudioWork> works, ChildActionListener listener,
            ExpandableListView listview) {
        new HashMap<>();
        this.listener = listener;
        this.works = works;
        this.samples = samples;
        // Picks the separator thickness once, at construction, from the current screen width; a
        // later change in width does not update it.
        if (RecordAdapter.getScreenWidth(MyApplication.getInstance()) > 960) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }

    }

    public int selectedGroup;

    /**
     * Only the title part is coloured #333333; the trailing "(n)" count keeps the TextView's own
     * colour because the span stops at title.length().
     */
    private SpannableString buildWorkTitle() {
        String title = MyApplication.getInstance().getString(R.string.main_second_title);
        String count = buildWorkCount();
        SpannableString span = new SpannableString(title + count);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }

    private String buildWorkCount() {
        // A null works list is shown as "(0)", matching getChildrenCount, which also treats null
        // as empty.
        return String.format("(%s)", works == null ? "0" : works.size() + "");
    }

    private SpannableString buildSampleTitle() {
        String title = MyApplication.getInstance().getString(R.string.main_sample_title);
        // The count comes from SamplesManager rather than from the samples list, so it can differ
        // from the number of rows shown under this header.
        String count = "(" + SamplesManager.instance().getRecordSamplesSize() + ")";
        SpannableString span = new SpannableString(title + count);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The labels are speaker and background music; when music is empty only the speaker part is
     * shown. For example, speaker "A" and music "B" gives "发音人:A   背景音乐:B".
     */
    private String buildVoiceInfo(String music, String speaker) {
        return StringChecker.isEmpty(music)
                ? String.format("发音人:%s", speaker)
                : String.format("发音人:%1$s   背景音乐:%2$s", speaker, music);

    }

    @Override
    public int getGroupCount() {

        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Caps each group at four rows: three item rows plus a "more" row at index 3. For example,
        // 10 works give 4 rows, while 2 works give 2 rows and no "more" row. A null list gives 0
        // rows.
        if (groupPosition == 0) {
            return works != null && works.size() > 3 ? 4
                    : (works != null ? works.size() : 0);
        } else if (groupPosition == 1) {
            return samples != null && samples.size() > 3
                    ? 4
                    : (samples != null ? samples.size() : 0);
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups carry no model object; the position itself is returned. Groups are told apart by
        // position throughout: 0 is works and 1 is samples.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Because ids are not stable, the list cannot keep expanded or selected state tied to
        // items across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Inflates and caches the two header views only when there is no recycled view to reuse; a
        // recycled view already carries its GroupHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance())
                    .inflate(R.layout.home_work_group_item, null);
            holder = new GroupHolder();
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.bgm_col_name);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.group_icon);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        if (groupPosition == 0) {
            holder.titleText.setText(buildWorkTitle());
        } else if (groupPosition == 1) {
            holder.titleText.setText(buildSampleTitle());
        }
        // The arrow icon reflects the expansion state passed in by the list, so it must be set on
        // every bind, not only when the view is inflated.
        if (!isExpanded) {
            holder.iconView.setImageResource(R.drawable.expand_arr_nor);
        } else {
            holder.iconView.setImageResource(R.drawable.expand_arr_sel);
        }
        return convertView;
    }

    /**
     * Holds the last value passed to setPlayingIndex. updateData raises it to 0 when it is not
     * positive; nothing in this class reads it when drawing rows.
     */
    private int playingIndex = -1;
    /**
     * Index of the sample row drawn with the pause icon; -1 means no sample row shows as playing.
     */
    private int playingChild = -1;
    /**
     * Index of the work row drawn with the pause icon; -1 means none. It is toggled by the row's
     * click handler and by setExpandedPosition.
     */
    private int expandedPosition = -1;
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance())
                    .inflate(R.layout.work_expand_child, null);
            holder = new ChildHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.work_name);
            holder.infoText = (TextView) convertView.findViewById(R.id.tts_info);
            holder.arrowView = convertView.findViewById(R.id.arr);
            holder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.arr_iv);
            holder.moreSamples = (TextView) convertView
                    .findViewById(R.id.more_samples);
            holder.workInfo = convertView.findViewById(R.id.work_info);
            holder.separator = convertView.findViewById(R.id.sep_line);
            holder.hintText = (TextView) convertView
                    .findViewById(R.id.more_hint);
            holder.exportHead = (LinearLayout) convertView
                    .findViewById(R.id.export_head);
            holder.loopLayout = (LinearLayout) convertView.findViewById(R.id.m_loop_ll);
            ImageView playIv =(ImageView) convertView.findViewById(R.id.m_play_iv);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        {
            // Recycled rows may come from either group, so the separator, progress wheel, arrow
            // icon and hint text are reset to the share defaults before the group-specific
            // branches overwrite them.
            holder.separator.setVisibility(View.VISIBLE);
            holder.separator.getLayoutParams().height = spanCount;
        }
        convertView.findViewById(R.id.progress_wheel).setVisibility(
                View.GONE);
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.arrowIcon.setImageResource(R.drawable.example_share);
        holder.hintText.setText("分享");
        if (groupPosition == 1) {// 示例

            // Rows 0 to 2 are item rows. Row 3 can only exist when the list has more than three
            // entries, so it becomes the "more" row.
            if (childPosition < 3) {
                holder.workInfo.setVisibility(View.VISIBLE);
                holder.moreSamples.setVisibility(View.GONE);
                holder.loopLayout.setVisibility(View.GONE);  // 示例没有循环按钮
                if (childPosition == playingChild) {// 正在播放
                    holder.arrowIcon
                            .setImageResource(R.drawable.red_pause);
                    holder.hintText.setText("暂停");
                } else {
                    holder.arrowIcon
                            .setImageResource(R.drawable.red_play);
                    holder.hintText.setText("播放");
                }

                holder.exportHead.setVisibility(View.VISIBLE);
                // samples is non-null here because getChildrenCount returns 0 for a null list, so
                // no row with this group position would be requested.
                final ItemsBean item = samples.get(childPosition);
                holder.nameText.setText(item.getTitle());
                // getSize() must hold a decimal number; Long.parseLong throws
                // NumberFormatException on anything else, including null, and that aborts the
                // bind.
                holder.infoText.setText(String.format(MyApplication.getInstance().getString(R.string.record_size), FileUtils.formatSize(Long.parseLong(item.getSize()))));

                // The listener is reattached on every bind, so a recycled view always exports the
                // item of its current position, not the item it showed before.
                holder.exportHead.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.exportSample(item);
                        }
                    }
                });
                holder.arrowView.setClickable(false);
            } else {
                // The "more" row in the samples group calls onRecordClick. The item rows' workInfo
                // is hidden here, so only the moreSamples text shows.
                holder.moreSamples.setVisibility(View.VISIBLE);
                holder.moreSamples.setText("更多成品");
                holder.moreSamples.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.base_red));
                holder.moreSamples.setTextSize(14f);
                holder.moreSamples.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRecordClick();
                        }
                    }
                });
                holder.workInfo.setVisibility(View.GONE);

            }
        } else if (groupPosition == 0) {// 作品

            if (childPosition < 3) {
                holder.workInfo.setVisibility(View.VISIBLE);
                holder.moreSamples.setVisibility(View.GONE);
                holder.loopLayout.setVisibility(View.GONE);
                // The work group compares against expandedPosition, whereas the sample group
                // compares against playingChild; the two groups keep separate playing markers.
                if (childPosition == getExpandedPosition()) {// 正在播放
                    holder.arrowIcon
                            .setImageResource(R.drawable.red_pause);
                    holder.hintText.setText("暂停");
                } else {
                    holder.arrowIcon
                            .setImageResource(R.drawable.red_play);
                    holder.hintText.setText("播放");
                }

                holder.exportHead.setVisibility(View.GONE);
                final AudioWork item = works.get(childPosition);
                // The display name falls back in order: title, then musicName, then text, each
                // used only when the ones before it are empty.
                if (StringChecker.isEmpty(item.title)) {
                    if (StringChecker.isEmpty(item.musicName)) {
                        holder.nameText.setText(item.text);
                    } else {
                        holder.nameText.setText(item.musicName);
                    }
                } else {
                    holder.nameText.setText(item.title);
                }
                holder.infoText.setText(buildVoiceInfo(item.bgMusicName,
                        item.voiceName));

                // Tapping the playing row clears the marker to -1; tapping another row moves the
                // marker there. The listener then gets the new value, so -1 means stop. For
                // example, with 1 playing, tapping row 1 passes -1 and tapping row 2 passes 2. The
                // icons change only when the list rebinds.
                holder.arrowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getExpandedPosition() == childPosition) {
                            setExpandedPosition(-1);
                        } else {
                            setExpandedPosition(childPosition);
                        }
                        if (listener != null) {
                            listener.playSample(item, getExpandedPosition());
                        }
                    }
                });
            } else {
                holder.moreSamples.setVisibility(View.VISIBLE);
                holder.moreSamples.setText("更多示例");
                holder.moreSamples.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.base_red));
                holder.moreSamples.setTextSize(14f);

                // The "more" row in the works group calls onTextSamplesClick.
                holder.moreSamples.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTextSamplesClick();
                        }
                    }
                });
                holder.workInfo.setVisibility(View.GONE);

            }

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only stores the value; no row is redrawn until the list rebinds.
     */
    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must trigger a rebind for the sample play
     * icons to change.
     */
    public void setPlayingChild(int index) {
        playingChild = index;
    }

    /**
     * Replaces both lists and clears the sample playing marker, but leaves expandedPosition as it
     * is. A work row can therefore still show as playing after new data arrives.
     * notifyDataSetChanged then rebinds every visible header and row.
     */
    public void updateData(List<ItemsBean> models, ArrayList<AudioWork> works) {
        if (playingIndex > 0)
            ;
        else {
            playingIndex = 0;
        }
        playingChild = -1;
        this.works = works;
        this.samples = models;
        notifyDataSetChanged();
    }

    /**
     * Caches the child row's views in the row's tag so a recycled row skips findViewById.
     */
    private static class ChildHolder {
        TextView nameText;
        TextView infoText;
        TextView moreSamples;
        ImageView arrowIcon;
        View arrowView;
        View workInfo;
        TextView hintText;
        View separator;
        LinearLayout exportHead;
        LinearLayout loopLayout;
    }

    private static class GroupHolder {
        public TextView titleText;
        public ImageView iconView;
    }

    /**
     * Like setPlayingChild, this changes no view by itself; the row icons follow only after a
     * rebind.
     */
    public void setExpandedPosition(int position) {
        this.expandedPosition = position;
    }

}
