/*
 * Lists recorded audio samples with a title, a formatted file size, an export button and a play
 * button. It also takes playback state changes from a PlaybackController that it creates itself.
 * Clicks are passed on: export sends the sample item to the RecordSampleListener, and play sends
 * the tapped view and position, then calls onSelect. The play-state callbacks switch between a
 * progress wheel and a play or pause icon inside the view held in the playLayout field.
 */
package com.my.ldnpy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.util.player.PlaybackController;

import java.util.List;

public class RecordSamplesAdapter extends BaseAdapter implements PlaybackController.PlayStateView {

    private List<RecordSamples.ItemsBean> samples;
    private View playLayout;
    private RecordSampleListener listener;
    private PlaybackController helper;

    public RecordSamplesAdapter(List<RecordSamples.ItemsBean> samples, RecordSampleListener listener, int width) {
        this.samples = samples;
        this.listener = listener;
        width = RecordAdapter.getScreenWidth(MyApplication.getInstance());
        helper = new PlaybackController();
        // The adapter registers itself, so the controller's loading, start, stop and progress
        // events come back to the callbacks below.
        helper.setPlayStateListener(this);
    }

    @Override
    public int getCount() {
        return samples != null ? samples.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(final int position) {
        // This returns the position itself, not the sample, so callers read the item from the list
        // they passed in.
        return position;
    }

    @Override
    public View getView( final int position,  View view,  ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // The row is inflated from the application context rather than an Activity, so it
            // takes the application theme.
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.record_samples_tab_adapter, null);
            holder = new ViewHolder();
            holder.titleText = view.findViewById(R.id.title);
            holder.sizeText = view.findViewById(R.id.size);
            ImageView anim = view.findViewById(R.id.sound_line);//声音
            LinearLayout comment = view.findViewById(R.id.hint);
            holder.exportLayout = view.findViewById(R.id.export_layout);//导出
            holder.playLayout = view.findViewById(R.id.play_layout);//播放布局
            FrameLayout adContent = view.findViewById(R.id.ad_content);//廣告內容
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The item is final so the export listener below captures this row's sample. Both
        // listeners are set again on every bind, so a recycled row never fires for the item it
        // showed before.
        final RecordSamples.ItemsBean item = samples.get(position);
        holder.titleText.setText(item.getTitle());
        // The size must be a numeric string, or Long.parseLong throws NumberFormatException. For
        // example, "2048" is parsed to 2048, passed to FileUtils.formatSize, and the result fills
        // the record_size format string.
        holder.sizeText.setText(String.format(MyApplication.getInstance().getString(R.string.record_size), FileUtils.formatSize(Long.parseLong(item.getSize()))));
        //导出
        holder.exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExportClick(item);
            }
        });
        //播放音频 listener出发点击播放
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, and then onSelect runs with the same position.
                listener.onPlayClick(v, position);
                onSelect(position);
            }
        });

        return view;
    }

    public void onSelect(int pos) {

    }

    @Override
    public void onPlayStop() {
        // This undoes onLoading and onPlayStart: the wheel is hidden and the button goes back to
        // the play icon.
        playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        playLayout.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
        ((ImageView) playLayout.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_play);
    }

    @Override
    public void onPlayStart() {
        if (playLayout != null) {
            // While audio plays, the button shows the pause icon, which onPlayStop later swaps
            // back.
            playLayout.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            ((ImageView) playLayout.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_pause);
        }
    }

    @Override
    public void onLoading() {
        // While audio is loading, the wheel takes the place of the play button.
        playLayout.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
        playLayout.findViewById(R.id.play_btn).setVisibility(View.GONE);
    }

    @Override
    public void onPlayProgress() {

    }

    private static class ViewHolder {
        TextView sizeText;
        TextView titleText;
        LinearLayout exportLayout;
        LinearLayout playLayout;
    }

    /**
     * Implemented by the host, which decides how to export a sample or start playing it.
     */
    public interface RecordSampleListener {
        void onExportClick(RecordSamples.ItemsBean item);

        //播放
        void onPlayClick(View v, int pos);
    }
}
