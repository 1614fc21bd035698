/*
 * Caches anchor categories (AnchorTypes) and anchor details (AnchorDetails) for the whole process;
 * loadData fills them from JSON files on external storage or, failing that, from network requests.
 * Each loader compares the version from ConfigManager with the version stored in
 * MusicSelectionHelper: a newer config version deletes the cached file and refetches, otherwise
 * the file is parsed. A missing or empty cache also leads to a fetch, and a successful fetch
 * writes its result back to the same file. The lookup methods all read the in-memory
 * anchorDetails, so their results depend on a load having finished.
 */
package com.my.ldnpy.bl.tts;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.account.login.AnchorListApi;
import com.my.ldnpy.account.login.OrderStatusLoader;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.bl.bizinterface.model.AnchorTypes;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RealAnchorManager {
    private Context mContext;
    private AnchorTypes mAnchorTypes;
    /**
     * Read by every lookup method and stays null until a file load, a successful request or
     * setAnchorDetails fills it.
     */
    AnchorDetails anchorDetails;

    private RealAnchorManager(){
        mContext = MyApplication.getInstance();
    }

    private static RealAnchorManager anchorManager = null;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static RealAnchorManager instance() {
        if (anchorManager == null) {
            synchronized (RealAnchorManager.class) {
                if (anchorManager == null) {
                    anchorManager = new RealAnchorManager();
                }
            }
        }
        return anchorManager;
    }

    private void loadAnchorType(){
        if(PhoneUtils.hasPermission(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")){
            String path = StoragePaths.getAnchorTypesPath();
            File file = new File(path);
            int versionCode = MusicSelectionHelper.getInstance(mContext).getRealAnchorDetailVersion();
            int realTypeVersion = ConfigManager.getInstance(mContext).getRealAnchorVersion();
            // Example: a config version of 3 against a stored 2 deletes the file and fetches with
            // 3. On success 3 is stored, so the next call reads the file instead.
            if(realTypeVersion>versionCode){
                if(file.exists()){
                    file.delete();
                }
                requestRealType(realTypeVersion);
            }else{
                if(file.exists()){
                    try {
                        InputStream iStream = new FileInputStream(file);
                        InputStreamReader iReader = new InputStreamReader(iStream);
                        BufferedReader bReader = new BufferedReader(iReader);
                        String line;
                        // Each line is parsed, but only the last line's result is kept; the file
                        // is written as one JSON string.
                        while((line=bReader.readLine())!=null){
                            mAnchorTypes = JsonUtils2.fromJson(line, AnchorTypes.class);
                        }
                        iStream.close();
                        // An empty or item-less cache is deleted and the method re-entered; that
                        // call finds no file and goes to the network, so the recursion is one
                        // level deep.
                        if (null==mAnchorTypes|| null==mAnchorTypes.getItems()|| mAnchorTypes.getItems().size()==0){
                            FileUtils.deleteFile(StoragePaths.getAnchorTypesPath());
                            loadAnchorType();
                        }
                    } catch (Exception e) {

                    }
                }else{
                    requestRealType(realTypeVersion);
                }
            }
        }else{
            // Without the storage permission the file is never read, and version 1 is passed,
            // which becomes the stored version on success.
            requestRealType(1);
        }

    }

    /**
     * Mirrors loadAnchorType for the anchor list file. It shares the same stored version, which a
     * success in either request updates.
     */
    private void loadAnchors(){
        if(PhoneUtils.hasPermission(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            String path = StoragePaths.getAnchorsPath();
            File file = new File(path);
            int versionCode = MusicSelectionHelper.getInstance(mContext).getRealAnchorDetailVersion();
            int realTypeVersion = ConfigManager.getInstance(mContext).getRealAnchorVersion();
            if (realTypeVersion > versionCode) {
                if (file.exists()) {
                    file.delete();
                }
                requestRealList();
            } else {
                if (file.exists()) {
                    try {
                        InputStream iStream = new FileInputStream(file);
                        InputStreamReader iReader = new InputStreamReader(iStream);
                        BufferedReader bReader = new BufferedReader(iReader);
                        String line;
                        while ((line = bReader.readLine()) != null) {
                            anchorDetails = JsonUtils2.fromJson(line, AnchorDetails.class);
                        }
                        iStream.close();
                        // Same one-level retry as in loadAnchorType: deleting the file makes the
                        // re-entered call request the list.
                        if (null == anchorDetails || null == anchorDetails.getAnchors() || anchorDetails.getAnchors().size() == 0) {
                            FileUtils.deleteFile(StoragePaths.getAnchorsPath());
                            loadAnchors();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    requestRealList();
                }
            }
        }else{

            requestRealList();
        }
    }

    private void requestRealList(){
        new AnchorListApi(mContext).getAnchorList(null, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                anchorDetails = JsonUtils2.fromJson(response, AnchorDetails.class);

                //网络的type只是一个数字  而实际上是type可以是多个数字 所以这里需要改造成多个数字的格式
                for(int i=0;i<anchorDetails.getAnchors().size();i++){
                    // Example: a server type "3" becomes "0,3", so every anchor also matches type
                    // "0", the type of the all-anchors item added in requestRealType. Cached files
                    // already hold the converted form, so this runs once per fetch.
                    String types = "0,"+anchorDetails.getAnchors().get(i).getAnchor().getType();
                    anchorDetails.getAnchors().get(i).getAnchor().setType(types);
                }

                // Stores the current config version so later loads read the cached file instead of
                // fetching.
                int versionCode = ConfigManager.getInstance(mContext).getRealAnchorVersion();
                MusicSelectionHelper.getInstance(mContext).setRealAnchorDetailVersion(versionCode);
                FileUtils.writeFile(StoragePaths.getAnchorsPath(), JSON.toJSONString(anchorDetails), false);
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFailed(String code, String message) {
                ErrorHandler.handle(this, code, message);
            }
        });
    }

    private void requestRealType(final int servVer){
        new OrderStatusLoader(mContext).loadStatus(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                mAnchorTypes = JsonUtils2.fromJson(response, AnchorTypes.class);
                List<AnchorTypes.ItemsBean> items = mAnchorTypes.getItems();
                AnchorTypes.ItemsBean mItemBean = new AnchorTypes.ItemsBean();
                mItemBean.setId("0");
                mItemBean.setName("所有主播");
                mItemBean.setType("0");
                // Puts the all-anchors item (type "0") first in the category list, ahead of the
                // server's categories.
                items.add(0, mItemBean);
                mAnchorTypes.setItems(items);
                // Stores the version the caller passed, not one read from the response.
                MusicSelectionHelper.getInstance(mContext).setRealAnchorDetailVersion(servVer);
                FileUtils.writeFile(StoragePaths.getAnchorTypesPath(), JSON.toJSONString(mAnchorTypes), false);
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFailed(String code, String message) {
                ErrorHandler.handle(this, code, message);
            }
        });
    }

    public AnchorTypes getAnchorTypes(){
        return mAnchorTypes;
    }

    /**
     * Returns null both when nothing is loaded and when the loaded object has no anchor list.
     */
    public AnchorDetails getAnchors(){
        if(anchorDetails!=null&&anchorDetails.getAnchors()!=null){
            return anchorDetails;
        }else{
            return null;
        }
    }

    /**
     * Matches whole comma-separated tokens: with a type "0,3", "3" matches but "33" does not. The
     * break stops an anchor being added twice when a token repeats.
     */
    public List<AnchorDetails.AnchorsBean> getAnchorsByType(String type){
        List<AnchorDetails.AnchorsBean> mList = new ArrayList<>();
        for(AnchorDetails.AnchorsBean anchorBean:anchorDetails.getAnchors()){
            String[] typeList = anchorBean.getAnchor().getType().split(",");
            for(String vType:typeList){
                if (vType.equals(type)){
                    mList.add(anchorBean);
                    break;
                }
            }
        }
        return mList;
    }

    /**
     * Returns the first anchor whose id equals the given one, or null if none matches or nothing
     * is loaded.
     */
    public AnchorDetails.AnchorsBean getAnchorById(String id){
        if(anchorDetails!=null){
            for(AnchorDetails.AnchorsBean anchorBean:anchorDetails.getAnchors()){
                if(anchorBean.getAnchor().getId().equals(id)){
                    return anchorBean;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the id is not found or nothing is loaded, the same value as a match at the
     * first position.
     */
    public int getPositionById(String id){
        if(anchorDetails!=null){
            for(int i=0;i<anchorDetails.getAnchors().size();i++){
                if(anchorDetails.getAnchors().get(i).getAnchor().getId().equals(id)){
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Loads the categories first, then the anchors. Each step may use the cache file or start a
     * request.
     */
    public void loadData(){
        loadAnchorType();
        loadAnchors();
    }

    /**
     * Replaces only the in-memory details. It writes nothing to disk and does not add the "0,"
     * type prefix.
     */
    public void setAnchorDetails(AnchorDetails anchorDetails) {
        this.anchorDetails = anchorDetails;
    }
}
