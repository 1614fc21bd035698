/*
 * Lets the user pick a voice anchor, either from a category grid or by searching by name, then
 * stores the choice and closes. onCreate gets the anchor types from AnchorManager, loading them
 * first if they are absent, and setupTypes builds the label grid and the anchor list adapter.
 * Label taps reach onClick, which refilters through filterByType. Text changes reach
 * filterByInput, which shows search results and hides the grid. filteredAnchors and allAnchors are
 * shared by these paths, and each path refills them before calling notifyDataSetChanged.
 */
package com.my.ldnpy.ui.tts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorTypes;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.Anchor;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.ui.adapter.AnchorAdapter;
import com.my.ldnpy.ui.adapter.LabelAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

/**
 * Also acts as the click callback for the category labels, registered on typeAdapter in
 * setupTypes.
 */
public class AnchorActivity extends BaseActivity implements ChargeCallback {
    AnchorTypes anchorTypes;
    @BindView(R.id.m_label_rv)
    RecyclerView mLabelRv;
    @BindView(R.id.m_anchor_lv)
    ListView mAnchorLv;
    @BindView(R.id.input_et)
    EditText mInputEt;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    String[] typeNames;
    String[] types;
    String[] tags;
    LabelAdapter typeAdapter;
    private AnchorAdapter anchorAdapter;
    /**
     * Index into types and typeNames of the current category; starts at 0 to match the category
     * setupTypes shows first.
     */
    int selectedIndex = 0;
    /**
     * Anchors of the current category left after the id filtering in filterByType; put back into
     * the adapter when the search box is emptied.
     */
    List<Anchor> filteredAnchors = new ArrayList<>();
    /**
     * Unfiltered anchors of the current category; filterByInput overwrites its contents with
     * search results.
     */
    List<Anchor> allAnchors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor);
        ButterKnife.bind(this);
        initStatusBar(mRootLl);
        // 初始化数据
        anchorTypes = AnchorManager.instance().getAnchorTypes();
        // If the manager has no types yet, setup waits for loadData to call back. On failure
        // nothing is set up, so the adapter stays null and the search box has no effect.
        if (anchorTypes == null) {
            AnchorManager.instance().loadData(new AnchorManager.ILoadListener() {
                @Override
                public void onLoadFinish() {
                    anchorTypes = AnchorManager.instance().getAnchorTypes();
                    setupTypes();
                }
                @Override
                public void onLoadFail() {
                }
            });
        } else {
            setupTypes();
        }
        // Typing before setupTypes has run is ignored by filterByInput while anchorAdapter is
        // still null.
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterByInput();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Empty text leaves inputAnchors null, which brings back the grid and the current category's
     * filteredAnchors. Any other text shows the searchByName results through allAnchors. Category
     * "99" is set in both cases.
     */
    private void filterByInput() {
        if (anchorAdapter == null) {
            return;
        }
        String input = mInputEt.getText().toString();
        List<Anchor> inputAnchors = null;
        if (!StringChecker.isEmpty(input)) {
            inputAnchors = AnchorManager.instance().searchByName(input);
        }
        anchorAdapter.setCategory("99");
        if (inputAnchors == null) {
            mLabelRv.setVisibility(View.VISIBLE);
            anchorAdapter.setAnchors(filteredAnchors, 0);
            anchorAdapter.notifyDataSetChanged();
        } else {
            mLabelRv.setVisibility(View.GONE);
            allAnchors.clear();
            allAnchors.addAll(inputAnchors);
            anchorAdapter.setAnchors(allAnchors, 0);
            anchorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs at least one type item, because types[0] picks the first category. typeNames, tags and
     * types are parallel arrays indexed like the label positions, so onClick(position) can index
     * types directly.
     */
    private void setupTypes() {
        typeNames = new String[anchorTypes.getItems().size()];
        types = new String[anchorTypes.getItems().size()];
        tags = new String[anchorTypes.getItems().size()];
        for (int i = 0; i < anchorTypes.getItems().size(); i++) {
            typeNames[i] = anchorTypes.getItems().get(i).getName();
            tags[i] = anchorTypes.getItems().get(i).getTag();
            types[i] = anchorTypes.getItems().get(i).getType();
        }
        typeAdapter = new LabelAdapter(this);
        typeAdapter.setTexts(typeNames);
        typeAdapter.setLabels(tags);
        typeAdapter.setItemClickListener(this);
        // Category labels are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mLabelRv.setLayoutManager(gridLayoutManager);
        mLabelRv.setAdapter(typeAdapter);
        // Runs before the adapter exists, so filteredAnchors already holds the first category when
        // it is passed to setAnchors.
        filterByType(types[0]);
        anchorAdapter = new AnchorAdapter(this);
        anchorAdapter.setAnchors(filteredAnchors, 0);
        anchorAdapter.setCategory(types[0]);
        // 点击每一个发音人的监听
        anchorAdapter.setListener(new ChargeCallback() {
            // Stores the chosen anchor's vip flag, id, name, icon and language, resets the speed
            // to 50, posts a "refresh" event over RxBus and closes. Playback is stopped first so
            // no preview keeps running after finish.
            @Override
            public void onClick(int position) {
                anchorAdapter.stopPlayback();
                Anchor anchor = anchorAdapter.getAnchors().get(position);
                // typeNames[selectedIndex] is the selected category tab, even when the list is
                // showing search results.
                ErrorReporter.report(AnchorActivity.this, "ChoiceAnchor", "typeName: " + typeNames[selectedIndex] + ";; anchorName: " +
                        anchor.getDetail().getAnchor().getName() + ";; anchorId: " + anchor.getDetail().getAnchor().getId());

                MusicSelectionHelper.getInstance(AnchorActivity.this).setSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
                MusicSelectionHelper.getInstance(AnchorActivity.this).setVoicePersonId(anchor.getDetail().getAnchor().getId());
                MusicSelectionHelper.getInstance(AnchorActivity.this).setVoicePersonName(anchor.getDetail().getAnchor().getName());
                MusicSelectionHelper.getInstance(AnchorActivity.this).setAnchorIcon(anchor.getDetail().getAnchor().getIcon());
                MusicSelectionHelper.getInstance(AnchorActivity.this).setVoiceSpeed(50);
                MusicSelectionHelper.getInstance(AnchorActivity.this).setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
                RxBus.get().post("refresh", new RxEvent("anchor"));
                finish();
            }
        });
        mAnchorLv.setAdapter(anchorAdapter);
    }

    /**
     * Drops ids starting with "sbc_" unless ConfigManager has sbc enabled, and ids starting with
     * "xzs_" unless the "isShowYZS" preference is true. For example, ids xzs_a, sbc_b and c keep
     * only c when both are off, and keep xzs_a and c when the preference is on and sbc is off.
     */
    private void filterByType(String typeName) {
        allAnchors = AnchorManager.instance().getShowAnchorsByType(typeName);
        // The cast relies on PrefsUtils.get returning a Boolean for this key, with FALSE as the
        // default.
        boolean isYZS = (Boolean) PrefsUtils.get(this, "isShowYZS", Boolean.FALSE);
        boolean sbcEnable = ConfigManager.getInstance(this).isSbcEnable();
        if (isYZS) { // 说明设置中勾选了翼座声
            if (sbcEnable) {
                // filteredAnchors then refers to the same list object as allAnchors, so later
                // changes to one show in the other.
                filteredAnchors = allAnchors;
            } else {
                filteredAnchors.clear();
                for (int i = 0; i < allAnchors.size(); i++) {
                    String id = allAnchors.get(i).getDetail().getAnchor().getId();
                    if (!id.startsWith("sbc_")) {
                        filteredAnchors.add(allAnchors.get(i));
                    }
                }
            }
        } else {// 没有勾选翼座声
            filteredAnchors.clear();
            for (int i = 0; i < allAnchors.size(); i++) {
                String categoryName = allAnchors.get(i).getDetail().getAnchor().getId();
                if (!categoryName.startsWith("xzs_")){
                    if (sbcEnable) {
                        filteredAnchors.add(allAnchors.get(i));
                    } else {
                        if (!allAnchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                            filteredAnchors.add(allAnchors.get(i));
                        }
                    }
                }
            }
        }
    }
    @OnClick(R.id.m_back_iv)
    public void onViewClicked() {
        // The adapter is null when the types never loaded.
        if (anchorAdapter != null) {
            anchorAdapter.stopPlayback(); // 停止可能正在播放的音频
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the MediaPlayerManager singleton's player when this screen is destroyed.
        MediaPlayerManager.getInstance().release();
    }
    /**
     * Called by typeAdapter when a category label is tapped; tapping the label that is already
     * selected does nothing.
     */
    @Override
    public void onClick(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            typeAdapter.selectedPosition = position;
            typeAdapter.notifyDataSetChanged();
            filterByType(types[position]);
            // 停止可能正在播放的音频
            anchorAdapter.stopPlayback();
            // -1 clears any anchor highlighted in the previous category.
            anchorAdapter.setSelectedPosition(-1);
            anchorAdapter.setCategory(types[position]);
            anchorAdapter.setAnchors(filteredAnchors, selectedIndex );
            anchorAdapter.notifyDataSetChanged();
        }
    }
}
