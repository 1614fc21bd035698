/*
 * Keeps one shared list of speech anchors and their type catalogue, and loads them once through a
 * lazily created singleton. The source depends on the storage permission and on a stored version
 * number. It can be an encrypted cache file with one record per line, a fresh download, or the
 * plain JSON lines bundled in assets. Failed decryption, parsing or download falls back to the
 * assets. Each valid record gets a round-robin icon for its voice group and goes into mAnchors,
 * and the single ILoadListener set by loadData is told when loading ends. The query, search and
 * price methods then read that shared list and mostly assume loading has finished.
 */
package com.my.ldnpy.bl.tts;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.account.login.AnchorDetailsFetcher;
import com.my.ldnpy.account.login.PreferenceUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.UserManager;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetail;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.bl.bizinterface.model.AnchorTypes;
import com.my.ldnpy.core.download.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.my.ldnpy.core.util.JsonUtils2;
import core.util.common.PrefsUtils;
import core.util.common.log.LogUtils;

/**
 * Only instance creation is synchronized; load callbacks and query methods read and write the
 * fields below with no further locking.
 */
public class AnchorManager {
    private static AnchorManager mSelf = null;
    /**
     * Cipher key for UserManager.encrypt and UserManager.decrypt on the anchor cache file. The
     * writers and loadAnchorsDetail must use this same key or every cached line fails to decrypt.
     */
    private static final String KEY = "iioo00_^";
    private static final String TAG = AnchorManager.class.getSimpleName();
    private List<Anchor> mAnchors;
    private Map<String, Integer> mVoicePersonMap;
    /**
     * Copied from the validity flag of the anchor with the hard-coded id checked in the load
     * loops. getAnchorNameById uses it to pick its fallback.
     */
    public boolean isXiaoYiEnable = true;
    /**
     * Only the most recent listener passed to loadData is notified; an earlier one is replaced,
     * not queued.
     */
    private ILoadListener mListener;
    private AnchorTypes mAnchorTypes;
    /**
     * loaded is true only after a successful rebuild of mAnchors. isLoading stays true from
     * loadAnchors until a success or failure path resets it.
     */
    private boolean loaded = false;
    private boolean isLoading = false;
    /**
     * Taken from the application instance when the singleton is built, so the singleton must not
     * be created before the application exists.
     */
    private Context mContext = MyApplication.getInstance();
    /**
     * Icon pools by row: 0 men, 1 women, 2 children, 3 foreign men, 4 foreign women, matching the
     * branches that assign icons. Anchors reuse a row's icons in turn once it runs out.
     */
    private int[][] icons = new int[][]{{R.drawable.man_1, R.drawable.man_2, R.drawable.man_3,R.drawable.man_4, R.drawable.man_5, R.drawable.man_6, R.drawable.man_7, R.drawable.man_8, R.drawable.man_9},
            {R.drawable.woman_1, R.drawable.woman_2, R.drawable.woman_3, R.drawable.woman_4, R.drawable.woman_5, R.drawable.woman_6, R.drawable.woman_7, R.drawable.woman_8,
                    R.drawable.woman_9, R.drawable.woman_10, R.drawable.woman_11,R.drawable.woman_12,R.drawable.woman_13,R.drawable.woman_14,
                    R.drawable.woman_15, R.drawable.woman_16,R.drawable.woman_17,R.drawable.woman_18},
            {R.drawable.child_1, R.drawable.child_2, R.drawable.child_3, R.drawable.child_4},
            {R.drawable.f_man_1, R.drawable.f_man_2},
            {R.drawable.f_woman_1, R.drawable.f_woman_2}};

    /**
     * Callback for loadData callers. onLoadFinish fires after mAnchors is rebuilt, and onLoadFail
     * fires when reading, parsing or fetching fails.
     */
    public interface ILoadListener {
        void onLoadFinish();
        void onLoadFail();
    }

    /**
     * Carries the raw parsed records from whichever source was used to the list-building code in
     * loadAnchors.
     */
    interface ILoadAnchorListener {
        void onLoadAnchorSuccess(List<AnchorDetail> anchorDetails);
        void onLoadAnchorFail();
    }

    /**
     * Double-checked creation. The first call also starts loading, because the constructor calls
     * loadAnchors.
     */
    public static AnchorManager instance() {
        if (mSelf == null) {
            synchronized (AnchorManager.class) {
                if (mSelf == null) {
                    mSelf = new AnchorManager();
                }
            }
        }
        return mSelf;
    }

    /**
     * Constructing the instance starts a full load right away, so the first instance() call pays
     * the loading cost.
     */
    private AnchorManager() {
        loaded = false;
        loadAnchors();
    }

    /**
     * Reads the type catalogue from the bundled type.data asset; it is the path used when the
     * storage permission is missing.
     */
    private void getLocalType() {
        try {
            InputStream instream = mContext.getAssets().open("type.data");
            if (instream != null) {
                String line = null;
                InputStreamReader inputReader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputReader);
                // Each line is parsed into mAnchorTypes, so only the last line of the asset takes
                // effect.
                while ((line = buffreader.readLine()) != null) {
                    mAnchorTypes = JsonUtils2.fromJson(line, AnchorTypes.class);
                }
                instream.close();
                // An empty catalogue clears the cached type file and tries loadAnchorType again.
                if (mAnchorTypes == null || mAnchorTypes.getItems() == null || mAnchorTypes.getItems().size() == 0) {
                    FileUtils.clearFile(StoragePaths.getTypeFilePath());
                    loadAnchorType();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Read anchor type file error: " + e.getMessage());

        }
    }

    /**
     * Chooses the type catalogue source. With the permission and a current local version it uses
     * the cached file, or fetches and caches when the file is missing. A stale version deletes the
     * file and fetches again. Without the permission it reads the asset.
     */
    private void loadAnchorType() {

        if (PhoneUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            final String path = StoragePaths.getTypeFilePath();
            File file = new File(path);
            MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
            int localAnchorDetailVersion = musicSelectionHelper.getAnchorDetailVersion();
            int anchorDetailVersion = ConfigManager.getInstance(mContext).getAnchorDetailVersion();
            // The cache counts as current when the version MusicSelectionHelper stores is at least
            // the version in ConfigManager. For example, local 3 and config 3 reuse the file,
            // while local 2 and config 3 refetch.
            if (localAnchorDetailVersion >= anchorDetailVersion) {
                try {
                    if (file.exists()) {
                        String line = null;
                        InputStream instream = new FileInputStream(file);
                        try {
                            InputStreamReader inputReader = new InputStreamReader(instream);
                            BufferedReader buffreader = new BufferedReader(inputReader);
                            // As in getLocalType, the last line wins.
                            while ((line = buffreader.readLine()) != null) {
                                mAnchorTypes = JsonUtils2.fromJson(line, AnchorTypes.class);
                            }
                            instream.close();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Read anchor file error: " + e.getMessage());
                        }
                    } else {
                        // No cached file yet. The result of the PreferenceUtils fetch is written
                        // as one JSON line, and the version is recorded after that, so the next
                        // call takes the file path.
                        PreferenceUtils spHelper = new PreferenceUtils(mContext);
                        spHelper.getAnchorTypes(new PreferenceUtils.TypesCallback() {
                            @Override
                            public void onSuccess(AnchorTypes result) {
                                mAnchorTypes = result;
                                FileUtils.writeFile(path, JSON.toJSONString(result), false);
                                MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
                                musicSelectionHelper.setAnchorDetailVersion(ConfigManager.getInstance(mContext).getAnchorDetailVersion());
                            }

                            @Override
                            public void onFailed(String reason) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The old file is deleted before the refetch, so a failed fetch leaves no cached
                // catalogue behind.
                file.delete();
                PreferenceUtils spHelper = new PreferenceUtils(mContext);
                spHelper.getAnchorTypes(new PreferenceUtils.TypesCallback() {
                    @Override
                    public void onSuccess(AnchorTypes result) {
                        mAnchorTypes = result;
                        FileUtils.writeFile(path, JSON.toJSONString(result), false);
                    }

                    @Override
                    public void onFailed(String reason) {
                    }
                });
            }
        } else {
            // Without the storage permission no external file is touched.
            getLocalType();
        }
    }

    /**
     * Starts a full reload. Types are requested first, then the anchor records. The callback below
     * rebuilds mAnchors and reports to mListener.
     */
    private void loadAnchors() {
        // Set before any work so that loadData calls made while loading return early and do not
        // start a second load.
        isLoading = true;
        loadAnchorType();
        loadAnchorData(new ILoadAnchorListener() {
            @Override
            public void onLoadAnchorSuccess(List<AnchorDetail> anchorDetails) {
                // A new list replaces mAnchors, so lists handed out earlier by getAnchors keep the
                // old contents.
                mAnchors = new ArrayList<>();
                int boyIndex = 0;
                int childIndex = 0;
                int girlIndex = 0;
                int manIndex = 0;
                int girlsForeignerIndex = 0;
                for (AnchorDetail anchorDetail : anchorDetails) {
                    // The flag follows the record whether it is valid or not, so an invalid record
                    // for this id turns the flag off.
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")) {
                        isXiaoYiEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    // Only records whose validity field is exactly "1" become anchors; others are
                    // skipped, and their icon counters do not advance.
                    if ("1".equals(anchorDetail.getAnchor().getVaild())) {
                        Anchor anchor = new Anchor(anchorDetail);
                        // Each group has its own counter, taken modulo its pool size. For example,
                        // with 4 child icons the fifth child gets index 4 % 4 = 0 and reuses the
                        // first icon.
                        if (anchor.isChild()) {
                            boyIndex = boyIndex % icons[2].length;
                            anchor.setIcon(icons[2][boyIndex]);
                            boyIndex++;
                        } else if (anchor.isForeigner() && anchor.isMan()) {
                            childIndex = childIndex % icons[3].length;
                            anchor.setIcon(icons[3][childIndex]);
                            childIndex++;
                        } else if (anchor.isForeigner() && !anchor.isMan()) {
                            girlsForeignerIndex = girlsForeignerIndex % icons[4].length;
                            anchor.setIcon(icons[4][girlsForeignerIndex]);
                            girlsForeignerIndex++;
                        } else if (anchor.isMan()) {
                            girlIndex = girlIndex % icons[0].length;
                            anchor.setIcon(icons[0][girlIndex]);
                            girlIndex++;
                        } else {
                            manIndex = manIndex % icons[1].length;
                            anchor.setIcon(icons[1][manIndex]);
                            manIndex++;
                        }
                        mAnchors.add(anchor);
                    };

                }
                // The listener runs before loaded and isLoading are reset, so a loadData call made
                // inside onLoadFinish still sees isLoading true and returns.
                if (mListener != null) {
                    mListener.onLoadFinish();
                }
                loaded = true;
                isLoading = false;
            }
            @Override
            public void onLoadAnchorFail() {
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        });
    }

    /**
     * Picks the anchor record source. Cached files are encrypted and assets are plain, which is
     * why needDecrypt differs between the branches.
     */
    public void loadAnchorData(ILoadAnchorListener loadAnchorListener) {
        if (PhoneUtils.hasPermission(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            final String path = StoragePaths.getAnchorFilePath();
            File file = new File(path);
            MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
            int localAnchorDetailVersion = musicSelectionHelper.getAnchorDetailVersion();
            int anchorDetailVersion = ConfigManager.getInstance(mContext).getAnchorDetailVersion();
            // Same version rule as loadAnchorType. A current version with a missing file still
            // triggers a download.
            if (localAnchorDetailVersion >= anchorDetailVersion) {
                try {
                    if (file.exists()) {
                        InputStream instream = new FileInputStream(file);
                        loadAnchorsDetail(loadAnchorListener, instream, true);
                    } else {
                        downAnchorJson(anchorDetailVersion, loadAnchorListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onLoadFail();
                    }
                    loaded = false;
                    isLoading = false;
                }
            } else {
                // A stale cache is deleted before the download; downAnchorJson also clears the
                // target path.
                file.delete();
                downAnchorJson(anchorDetailVersion, loadAnchorListener);
            }
        } else {
            // Without the permission the bundled asset is read as plain lines with no decryption.
            try {
                InputStream instream = mContext.getAssets().open("anchors.data");
                loadAnchorsDetail(loadAnchorListener, instream, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one JSON record per line, after decrypting it first when needDecrypt is true. Any
     * unreadable cache falls back to the plain asset by calling itself with needDecrypt false, and
     * the result goes to loadAnchorListener.
     */
    private void loadAnchorsDetail(ILoadAnchorListener loadAnchorListener, InputStream instream, boolean needDecrypt) {
        List<AnchorDetail> anchorDetails = new ArrayList<>();
        if (instream != null) {
            String line = null;
            try {
                InputStreamReader inputReader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputReader);
                while ((line = buffreader.readLine()) != null) {
                    if (needDecrypt) {
                        // A null from decrypt on any line drops the whole cache file. The asset is
                        // parsed instead, and this pass returns without using lines already read.
                        line = UserManager.decrypt(line, KEY);
                        if (line == null) {
                            String path = StoragePaths.getAnchorFilePath();
                            File file = new File(path);
                            file.delete();
                            InputStream inStream = mContext.getAssets().open("anchors.data");
                            loadAnchorsDetail(loadAnchorListener, inStream, false);
                            return;
                        }
                    }
                    // A line whose parse result is null is skipped, not treated as an error.
                    AnchorDetail anchorDetail = JsonUtils2.fromJson(line, AnchorDetail.class);
                    if (anchorDetail != null) {
                        anchorDetails.add(anchorDetail);
                    }
                }
                instream.close();
                // A parsed count under 125 deletes the cache file and has loadLocalAnchor rebuild
                // it from assets. The records just read are still passed on below if there are
                // any.
                if (anchorDetails.size() < 125) {
                    String path = StoragePaths.getAnchorFilePath();
                    File file = new File(path);
                    file.delete();
                    loadLocalAnchor();
                }
                // An empty result is reloaded from the asset without decryption.
                if (anchorDetails.size() > 0) {
                    loadAnchorListener.onLoadAnchorSuccess(anchorDetails);
                } else {
                    InputStream inStream = mContext.getAssets().open("anchors.data");
                    loadAnchorsDetail(loadAnchorListener, inStream, false);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Read anchor file error: " + e.getMessage());
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        }
    }

    /**
     * Downloads the encrypted anchor file from the URL in ConfigManager. The target file is
     * cleared first, so an old copy is never mixed with the new one.
     */
    private void downAnchorJson(int anchorDetailVersion, ILoadAnchorListener loadAnchorListener) {
        FileUtils.clearFile(StoragePaths.getAnchorFilePath());
        LogUtils.d(TAG, "开始下载 " + StoragePaths.getAnchorFilePath());
        String anchorDetailUrl = ConfigManager.getInstance(mContext).getAnchorDetailUrl();
        try {
            FileDownloader.getInstance().download(new URL(anchorDetailUrl),
                    StoragePaths.getDownloadDir(),
                    "anchors.data", new FileDownloader.Listener(){
                        @Override
                        public void onDownloadSuccess(File file) {
                            LogUtils.d(TAG, "下载成功 " + StoragePaths.getAnchorFilePath());
                            LogUtils.d(TAG, "下载成功 " + FileUtils.getFileSize(StoragePaths.getAnchorFilePath()));
                            MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
                            // The version is saved before the file is parsed. A download that
                            // later fails to decrypt is still marked current, and
                            // loadAnchorsDetail then deletes it and uses assets.
                            musicSelectionHelper.setAnchorDetailVersion(anchorDetailVersion);
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                loadAnchorsDetail(loadAnchorListener, fis, true);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDownloadFailed(Exception ex) {
                            LogUtils.d(TAG, "onDownloadFailed = " + ex.getMessage());
                            LogUtils.d(TAG, "onDownloadFailed = " + ex.getMessage());
                            // On download failure the bundled asset is used, so the app still gets
                            // an anchor list.
                            try {
                                InputStream instream = mContext.getAssets().open("anchors.data");
                                loadAnchorsDetail(loadAnchorListener, instream, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onDownloading(int progress) {
                            LogUtils.d(TAG, "progress = " + progress);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the records through AnchorDetailsFetcher instead of a file download and rebuilds the
     * cache from them one record at a time.
     */
    private void downAnchor(ILoadAnchorListener loadAnchorListener){
        AnchorDetailsFetcher anchorDetailsFetcher = new AnchorDetailsFetcher(mContext);
        anchorDetailsFetcher.loadDetails(new AnchorDetailsFetcher.PlayEvent() {
            @Override
            public void onSuccess(AnchorDetails result) {
                List<AnchorDetail> anchorDetails = new ArrayList<>();
                String path = StoragePaths.getAnchorFilePath();
                // The cache is cleared first because the loop below appends.
                FileUtils.clearFile(path);
                JsonUtils2 jsonUtils2 = new JsonUtils2();
                for (AnchorDetails.AnchorsBean bean : result.getAnchors()) {
                    String json = jsonUtils2.toJson(bean);
                    anchorDetails.add(jsonUtils2.fromJson(json, AnchorDetail.class));
                    // One encrypted JSON record per line, the same format loadAnchorsDetail reads
                    // with needDecrypt true.
                    FileUtils.writeFile(path, UserManager.encrypt(json, KEY) + "\n", true);
                }
                MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
                int anchorDetailVersion = ConfigManager.getInstance(mContext).getAnchorDetailVersion();
                musicSelectionHelper.setAnchorDetailVersion(anchorDetailVersion);
                loadAnchorListener.onLoadAnchorSuccess(anchorDetails);
            }

            @Override
            public void onFailed(String reason) {
                LogUtils.i(TAG, "Anchor details download error");
                if (mListener != null) {
                    mListener.onLoadFail();
                }
                loaded = false;
                isLoading = false;
            }
        });
    }

    /**
     * Registers the listener and then does one of four things. It returns while a load is running,
     * starts a full load when there are no anchors, reloads only the types when they are missing,
     * or reports at once when already loaded.
     */
    public void loadData(ILoadListener loadListener) {
        mListener = loadListener;
        if (isLoading) {
            return;
        }
        if (mAnchors == null || mAnchors.size() == 0) {
            loadAnchors();
            return;
        }
        if (mAnchorTypes == null) {
            // This branch reloads types only and never calls the listener.
            loadAnchorType();
        } else {
            // When a load has failed but anchors remain, loaded is false and the listener gets no
            // call here.
            if (loaded) {
                mListener.onLoadFinish();
            }
        }
    }

    public AnchorTypes getAnchorTypes() {
        return mAnchorTypes;
    }

    /**
     * Never returns null. Before loading it returns a new empty list, not mAnchors.
     */
    public List<Anchor> getAnchors() {
        if (mAnchors != null) {
            return mAnchors;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the anchors to display. An empty list forces a synchronous rebuild from assets,
     * after which the list is filtered by the isShowYZS preference.
     */
    public List<Anchor> getShowAnchors() {
        boolean isShowYZS = (boolean) PrefsUtils.get(mContext, "isShowYZS", false);
        List<Anchor> anchors = getAnchors();
        List<Anchor> temp = new ArrayList<>();
        if (anchors.size() == 0) {
            // The cache file is deleted first because loadLocalAnchor appends to it.
            File file = new File(StoragePaths.getAnchorFilePath());
            file.delete();
            loadLocalAnchor();
            anchors = getAnchors();
        }
        if (isShowYZS) {
            // With the preference on, the shared list itself is returned, so callers must not
            // modify it.
            temp = anchors;
        } else {
            temp.clear();
            for (int i = 0; i < anchors.size(); i++) {
                // With the preference off, anchors whose id starts with "xzs_" are left out.
                if (!anchors.get(i).getDetail().getAnchor().getId().startsWith("xzs_")) {
                    temp.add(anchors.get(i));
                }
            }
        }
        return temp;
    }

    /**
     * Matches one element of the anchor's comma-separated type field exactly. For example, type
     * "3" matches "2,3" but not "13". When mAnchors is null it starts a load and returns an empty
     * list.
     */
    public List<Anchor> getAnchorsByType(String type) {
        ArrayList<Anchor> anchorList = new ArrayList<>();
        if (mAnchors == null) {
            loadAnchors();
        } else {
            for (Anchor anchor : mAnchors) {
                String[] types = anchor.getDetail().getAnchor().getType().split(",");
                for (String s : types) {
                    if (s.equals(type)) {
                        anchorList.add(anchor);
                        break;
                    }
                }
            }
        }
        return anchorList;
    }

    /**
     * Type-filtered version of getShowAnchors. An empty result rebuilds from assets and queries
     * once more. With the preference off, ids starting with "xzs_" are removed.
     */
    public List<Anchor> getShowAnchorsByType(String type) {
        boolean isShowYZS = (boolean) PrefsUtils.get(mContext, "isShowYZS", false);
        List<Anchor> anchors = getAnchorsByType(type);
        List<Anchor> temp = new ArrayList<>();
        if (anchors.size() == 0) {
            File file = new File(StoragePaths.getAnchorFilePath());
            file.delete();
            loadLocalAnchor();
            anchors = getAnchorsByType(type);
        }
        if (isShowYZS) {
            temp.clear();
            for (int i = 0; i < anchors.size(); i++) {
                if (!anchors.get(i).getDetail().getAnchor().getId().startsWith("bd_")) {
                    temp.add(anchors.get(i));
                }
            }
            temp = anchors;
        } else {
            temp.clear();
            for (int i = 0; i < anchors.size(); i++) {
                if (!anchors.get(i).getDetail().getAnchor().getId().startsWith("xzs_")) {
                    temp.add(anchors.get(i));
                }
            }
        }
        return temp;
    }

    /**
     * Returns the index of the first matching id. Both a missing id and a null list return 0,
     * which cannot be told apart from a match at position 0.
     */
    public int getPositionById(String id) {
        if (mAnchors != null) {
            for (int i = 0; i < mAnchors.size(); i++) {
                if (mAnchors.get(i).getDetail().getAnchor().getId().equals(id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Pattern.quote makes the name a literal, and find() matches it anywhere in the anchor name.
     * For example, "a" matches every name containing "a". mAnchors must already be loaded.
     */
    public List<Anchor> searchByName(String name) {
        List<Anchor> anchorList = new ArrayList<>();
        Pattern pattern = Pattern.compile(Pattern.quote(name));
        for (int i = 0; i < mAnchors.size(); i++) {
            Matcher matcher = pattern.matcher(mAnchors.get(i).getDetail().getAnchor().getName());
            if (matcher.find()) {
                anchorList.add(mAnchors.get(i));
            }
        }
        return anchorList;
    }

    /**
     * Returns null when the id is absent or nothing has been loaded.
     */
    public Anchor getAnchorById(String id) {
        if (mAnchors != null) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds mAnchors synchronously from the plain asset, bypassing listeners and flags. It also
     * appends each record, encrypted, to the cache file, so callers delete that file first to
     * avoid duplicate lines.
     */
    public void loadLocalAnchor() {
        List<AnchorDetail> anchorDetails = new ArrayList<>();
        try {
            InputStream instream = (AssetManager.AssetInputStream) (mContext.getAssets().open("anchors.data"));
            if (instream != null) {
                String line = null;
                InputStreamReader inputReader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputReader);
                while ((line = buffreader.readLine()) != null) {
                    AnchorDetail anchorDetail = JsonUtils2.fromJson(line, AnchorDetail.class);
                    if (anchorDetail != null) {
                        anchorDetails.add(anchorDetail);
                    }
                }
                instream.close();
                mAnchors = new ArrayList<>();
                int boyIndex = 0;
                int childIndex = 0;
                int girlIndex = 0;
                int manIndex = 0;
                int girlsForeignerIndex = 0;
                for (AnchorDetail anchorDetail : anchorDetails) {
                    if (anchorDetail.getAnchor().getId().equals("al_sijia")) {
                        isXiaoYiEnable = "1".equals(anchorDetail.getAnchor().getVaild());
                    }
                    // Every record is written, valid or not, so the rebuilt cache holds the full
                    // asset contents.
                    FileUtils.writeFile(StoragePaths.getAnchorFilePath(), UserManager.encrypt(new JsonUtils2().toJson(anchorDetail), KEY) + "\n", true);
                    // The validity check and icon cycling match loadAnchors, so both paths assign
                    // the same icons to the same records.
                    if ("1".equals(anchorDetail.getAnchor().getVaild())) {
                        Anchor anchor = new Anchor(anchorDetail);
                        if (anchor.isChild()) {
                            boyIndex = boyIndex % icons[2].length;
                            anchor.setIcon(icons[2][boyIndex]);
                            boyIndex++;
                        } else if (anchor.isForeigner() && anchor.isMan()) {
                            childIndex = childIndex % icons[3].length;
                            anchor.setIcon(icons[3][childIndex]);
                            childIndex++;
                        } else if (anchor.isForeigner() && !anchor.isMan()) {
                            girlsForeignerIndex = girlsForeignerIndex % icons[4].length;
                            anchor.setIcon(icons[4][girlsForeignerIndex]);
                            girlsForeignerIndex++;
                        } else if (anchor.isMan()) {
                            girlIndex = girlIndex % icons[0].length;
                            anchor.setIcon(icons[0][girlIndex]);
                            girlIndex++;
                        } else {
                            manIndex = manIndex % icons[1].length;
                            anchor.setIcon(icons[1][manIndex]);
                            manIndex++;
                        }
                        mAnchors.add(anchor);
                    };
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * With anchors loaded it returns the first exact name match, or null. With no anchors it
     * returns a fixed fallback anchor built from the embedded record and never null.
     */
    public Anchor getAnchorByName(String name) {
        if (mAnchors != null && mAnchors.size() > 0) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getName().equals(name)) {
                    return anchor;
                }
            }
        } else {
            // The fallback is parsed as a whole Anchor and only its detail is kept. It gets the
            // first women's icon and is not added to mAnchors.
            AnchorDetail anchorDetail = new AnchorDetail();
            String lineA = "{\"mDetail\":{\"anchor\":{\"character\":\"自然，温婉随和\",\"desc\":\"大家好，我是你们的录音主播思佳。我可以录制中文，也可以录制英文。我的声音听起来很自然，温婉随和，合成录音的效果感染力强，深受用户的喜爱，快来试一试吧。\",\"gender\":\"0\",\"id\":\"al_sijia\",\"lg\":\"zh_en\",\"name\":\"思佳\",\"price\":\"10,0|20,5|50,10|100,20|300,30|1000,50|5000,70|20000,150|100000,200\",\"type\":\"2,3\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_i_1.mp3\",\"vaild\":\"1\"},\"sample\":[{\"desc\":\"情感美文\",\"name\":\"和自己对话\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_1.mp3\"},{\"desc\":\"各类小商品\",\"name\":\"儿童玩具叫卖广告\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_2.mp3\"},{\"desc\":\"美食餐饮\",\"name\":\"烧烤促销广告\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_3.mp3\"},{\"desc\":\"文化宣传\",\"name\":\"建设科技强国\",\"url\":\"http://cdnmp3.iflytts.com/audio/voicepersion/al_sijia_w_5.mp3\"}]},\"mIcon\":2131231488}\n";
            anchorDetail = new JsonUtils2().fromJson(lineA, Anchor.class).getDetail();
            Anchor anchor = new Anchor(anchorDetail, icons[1][0]);
            return anchor;
        }
        return null;
    }

    /**
     * Returns {price, upper size of the tier} for a data size. The default is {record price from
     * ConfigManager, 1}, returned when no anchor is found or the size matches no tier.
     */
    public int[] getAnchorPriceById(String id, int dataSize) {
        String priceStr = "0";
        int price = ConfigManager.getInstance(mContext).getRecordPrice();
        int[] priceList = new int[]{price, 1};
        Anchor anchor = getAnchorByName(id);
        if (anchor != null) {
            if (anchor.getDetail().getAnchor() != null) {
                priceStr = anchor.getDetail().getAnchor().getPrice();
            } else {
                if (mAnchors != null && mAnchors.size() > 0) {
                    // Used when the anchor has no detail: it takes the first loaded anchor's price
                    // string, or the built-in tier string.
                    priceStr = mAnchors.get(0).getDetail().getAnchor() != null ? mAnchors.get(0).getDetail().getAnchor().getPrice() : "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                } else {
                    priceStr = "20,40|50,80|100,160|300,240|1000,400|5000,560|20000,1040";
                }
            }
            int curMaxSize = 0;
            int curMaxPrice = 0;
            // Tiers are "endSize,price" pairs separated by "|", and each range starts at the
            // previous end, both ends inclusive. With the built-in string, size 60 misses 0–20 and
            // 20–50 but matches 50–100, giving {160, 100}.
            String[] pricesList = priceStr.split("\\|");
            String startSize = "0";
            for (String priceItem : pricesList) {
                String[] prices = priceItem.split(",");
                String endSize = prices[0];
                if (dataSize >= Integer.parseInt(startSize) && dataSize <= Integer.parseInt(endSize)) {
                    priceList[0] = Integer.parseInt(prices[1]);
                    priceList[1] = Integer.parseInt(endSize);
                    return priceList;
                }
                startSize = endSize;
                if (Integer.parseInt(endSize) > curMaxSize) {
                    curMaxSize = Integer.parseInt(endSize);
                    curMaxPrice = Integer.parseInt(prices[1]);
                }
            }
            // Sizes above every tier get the largest tier. With the built-in string, size 30000
            // gives {1040, 20000}.
            if (dataSize > curMaxSize) {
                priceList[0] = curMaxPrice;
                priceList[1] = curMaxSize;
            }
        }
        return priceList;
    }

    /**
     * Returns the name for an id. When the id is not found it also resets the selected voice in
     * MusicSelectionHelper to a fallback anchor, so calling it can change that setting.
     */
    public String getAnchorNameById(String id) {

        if (mAnchors != null && mAnchors.size() > 0) {
            for (Anchor anchor : mAnchors) {
                if (anchor.getDetail().getAnchor().getId().equals(id)) {
                    return anchor.getDetail().getAnchor().getName();
                }
            }
        }
        // The fallback is the hard-coded anchor while its flag is on; otherwise it is the first
        // loaded anchor.
        if (isXiaoYiEnable) {
            MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
            musicSelectionHelper.setVoicePersonId("al_sijia");
            return "思佳";
        } else {
            MusicSelectionHelper musicSelectionHelper = MusicSelectionHelper.getInstance(mContext);
            // This branch relies on mAnchors holding at least one anchor.
            musicSelectionHelper.setVoicePersonId(mAnchors.get(0).getDetail().getAnchor().getId());
            return mAnchors.get(0).getDetail().getAnchor().getName();
        }
    }

}
