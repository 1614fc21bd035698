/*
 * Fetches background-music data through TrialAccessChecker and keeps each raw reply as a file in
 * the data directory. loadMusicList chooses between the cached onlinemusic.data and a fresh "1018"
 * request by comparing the version stored in MusicSelectionHelper with the count from
 * ConfigManager. A successful fresh request records that count as the new version and passes the
 * items to OnlineMusicCallback. load only fetches the user-music reply under "1019" and writes it
 * to usermusic.data.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItems;
import com.my.ldnpy.bl.bizinterface.model.BgmMusicResult;
import com.my.ldnpy.bl.bizinterface.model.UserMusicItems;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;

import core.util.common.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCache extends ApiClient {
    public interface OnlineMusicCallback {
        void onLoaded(ArrayList<BgMusicItems> items);
        void onError();
    }

    /**
     * Only the user-music request runs here; the online list is loaded separately through
     * loadMusicList.
     */
    public void load(Context context) {
        loadUserMusic(context);
    }

    private void loadUserMusic(final Context context) {
        try {
            TrialAccessChecker.checkTrialAccess(context, "1019", "", new ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject j = new JSONObject(data);
                        j.getString("status");
                        // The JSONObject parse and status lookup come first, so a reply that is
                        // not a JSON object with a status key throws JSONException and is never
                        // saved. Otherwise the reply is stored whatever its status.
                        saveToFile(data, "usermusic.data");
                        UserMusicItems umi = JSON.parseObject(data, UserMusicItems.class);
                        // 状态校验结果未使用
                        umi.status.equalsIgnoreCase("0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String networkError) {
                }

                @Override
                public void onFailed(String error, String message) {
                    ErrorHandler.handle(this, error, message);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces fileName under StoragePaths.getDataDir() with data encoded as UTF-8. An IOException
     * is printed and not rethrown, so callers are not told about a failed write.
     */
    private void saveToFile(String data, String fileName) {
        try {
            File f = new File(StoragePaths.getDataDir() + fileName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(StoragePaths.getDataDir()
                    + fileName);
            byte[] d = data.getBytes("UTF-8");
            outputStream.write(d);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file as UTF-8 and joins its lines with no separator, which is enough for the
     * single JSON reply stored there. Returns null when the path is missing, is not a regular
     * file, or cannot be read.
     */
    private String readFromFile(Context context, String fileName) {
        StringBuffer json = new StringBuffer();
        File f = new File(StoragePaths.getDataDir() + fileName);
        if (f.isFile() && f.exists()) {
            try {
                InputStreamReader inputStreamReader =
                        new InputStreamReader(new FileInputStream(f), "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    json.append(lineTxt);
                }
                inputStreamReader.close();
                bufferedReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return json.toString();
        } else {
            return null;
        }
    }

    /**
     * Fetches the online list and writes the reply to onlinemusic.data before its status is
     * checked.
     */
    private void loadOnlineMusic(final OnlineMusicCallback callback, final Context context, final int version) {
        try {
            TrialAccessChecker.checkTrialAccess(context, "1018", "", new ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    saveToFile(data, "onlinemusic.data");
                    BgmMusicResult bgmmusic = JSON.parseObject(data, BgmMusicResult.class);
                    if (bgmmusic.status.equalsIgnoreCase("0")) {
                        LogUtils.d("queryOnlineBgm", "result ok");
                        // The version is recorded only on status "0". After a failed reply, the
                        // next loadMusicList call with the same config count fetches again instead
                        // of trusting the file just written.
                        MusicSelectionHelper.getInstance(context).setBackgroundMusicVersion(version);
                        callback.onLoaded(bgmmusic.items);
                    } else {
                        LogUtils.d("queryOnlineBgm", "no result");
                        callback.onError();
                    }
                }

                @Override
                public void onFailed(String networkError) {
                    callback.onError();
                }

                @Override
                public void onFailed(String error, String message) {
                    ErrorHandler.handle(this, error, message);
                }
            });
        } catch (Exception e) {
            // An exception while starting the request is reported as onError, with no detail.
            callback.onError();
        }
    }

    /**
     * Uses the cache only when forceRemoteLoad is false, the config count is not newer than the
     * stored version, and onlinemusic.data exists and parses. For example, a stored version of 3
     * with a config count of 5 forces a fetch; after it succeeds, version 5 is stored and a later
     * call with count 5 reads the file. A config count of 0 never triggers a fetch on its own.
     */
    public void loadMusicList(boolean forceRemoteLoad, OnlineMusicCallback callback,
                              Context context) {
        boolean isFirst = true;
        int ver = MusicSelectionHelper.getInstance(context).getBackgroundMusicVersion();
        int cfgVer = ConfigManager.getInstance(context).getOnlineMusicCount();
        if (!forceRemoteLoad && cfgVer > 0 && cfgVer > ver) {
            isFirst = false;
        }
        if (forceRemoteLoad) {
            isFirst = false;
        }
        if (isFirst && new File(StoragePaths.getDataDir() + "onlinemusic.data").exists()) {
            String strBgm = readFromFile(context, "onlinemusic.data");
            if (strBgm != null) {
                BgmMusicResult bgmmusic = JsonUtils2.fromJson(strBgm,
                        BgmMusicResult.class);
                if (bgmmusic != null) {
                    // A cache hit calls onLoaded before loadMusicList returns. Otherwise the
                    // result comes through the request callbacks.
                    callback.onLoaded(bgmmusic.items);
                    return;
                }
            }
        }
        // Passes cfgVer rather than the stored version, so a successful fetch marks the cache as
        // current for this config count.
        loadOnlineMusic(callback, context, cfgVer);
    }
}
