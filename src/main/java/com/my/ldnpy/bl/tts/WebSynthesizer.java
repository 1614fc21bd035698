/*
 * Synthesizes speech for mText through server requests, one frame at a time, and passes each
 * downloaded MP3 to the listener from BaseSynthesizer. initSpeechParams reads voice and speed and
 * picks a mode: a single frame for subtitle sync or text of at most 300 characters, reuse of an
 * earlier split list when a task id is held, or a split request whose reply fills list, mTaskId
 * and mTotalFrames. Reuse and split both post MSG_GET_TOKEN, and its handler calls
 * startSynthesizer. startSynthesizer either reports a cached playable file or requests the current
 * frame, and every completed frame goes through onSynthesisCompleted, which advances mFrame and
 * continues or ends. Async replies are dropped when the frame, voice, speed, text or task id has
 * changed in the meantime.
 */
package com.my.ldnpy.bl.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.SynInfos;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.download.FileDownloader;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

/**
 * 语音合成/播放管理类
 */
public class WebSynthesizer extends BaseSynthesizer {

    /**
     * Posted once the frame count is known. The handler starts synthesis only when isWorking is
     * false, so repeated posts while working do nothing.
     */
    private static final int MSG_GET_TOKEN = 1;
    private String voiceId;
    private String speechRate;
    private FileOutputStream mOs;
    /**
     * Built in requestSysc only when the last segment is requested, then passed to end() after the
     * final frame. The single-frame path never sets it here.
     */
    HashMap<String, Object> lastParam;

    public WebSynthesizer(Context context) {
        super(context);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_TOKEN:
                    if (!isWorking) {
                        isWorking = true;
                        startSynthesizer();
                    }
                    break;
            }

        }
    };

    @Override
    public void initSpeechParams() {
        voiceId = MusicSelectionHelper.getInstance(mContext).getVoicePersonId();
        speechRate = MusicSelectionHelper.getInstance(mContext).getVoiceSpeed();
        // mText is rewritten before the 300-character checks, so the threshold applies to the
        // processed text.
        mText = getSynText(mText, true);
        // Sync-only mode marks one frame as working but posts no message, so startSynthesizer must
        // be called by the caller.
        if (isOnlySync) {//只进行字幕匹配
            isWorking = true;
            mTotalFrames = 1;
        } else {//合成音频与字幕全部操作
            // Without segments an old task id cannot be reused, so it is cleared and the text is
            // split again.
            if (list == null || list.size() < 1) {
                mTaskId = "";
            }
            if (!StringChecker.isEmpty(mTaskId)) {//以前合成过
                // Example: text of 200 characters with a held task id becomes one frame sent
                // whole, while 1200 characters with 4 stored segments gives mTotalFrames = 4 and a
                // posted message.
                if (mText.length() <= 300) {//单句合成
                    isWorking = true;
                    mTotalFrames = 1;
                } else {
                    mTotalFrames = list.size();
                    mHandler.sendEmptyMessage(MSG_GET_TOKEN);
                }
            } else {//没有合成过
                if (mText.length() <= 300) {//单句合成
                    isWorking = true;
                    mTotalFrames = 1;
                } else {
                    // Asynchronous; frames are only known once the reply arrives in
                    // requestSpliteText.
                    requestSpliteText();
                }
            }
        }

    }

    /**
     * 合成停止
     */
    @Override
    public void stopSpeaking() {

    }

    /**
     * Runs only while isWorking. Each call handles exactly mFrame, and onSynthesisCompleted
     * re-enters through continueSynthesizer for the next frame.
     */
    @Override
    public void startSynthesizer() {
        if (isWorking) {
            File file = new File(getFileName(mFrame));
            // A stream left over from an earlier frame is dropped when the current frame's file is
            // absent, so a new one is opened for this path.
            if (!file.exists()) {
                mOs = null;
            }
            //创建输出流
            if (!FileUtils.fileExists(getFileName(mFrame)) || FileUtils.fileExists(getFileName(mFrame)) && FileUtils.getFileDuration(mContext, getFileName(mFrame)) < 1000) {
                if (mOs == null) {
                    try {
                        mOs = new FileOutputStream(getFileName(mFrame));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reset here and set again only in onSynthesisCompleted.
            isComplete = false;
            // A cached file counts as playable only when getFileDuration reports more than 1000,
            // and then no request is made.
            if (FileUtils.fileExists(getFileName(mFrame)) && FileUtils.getFileDuration(mContext, getFileName(mFrame)) > 1000) {//存在该音频
                onSynthesisCompleted();
            } else {
                // With one frame the whole mText is sent; otherwise the segment stored at index
                // mFrame is sent.
                if (mTotalFrames == 1) {
                    requestSingleFrame(mText,voiceId,speechRate,mFrame);
                } else {
                    requestSysc(list.get(mFrame),voiceId,speechRate,mFrame,mTaskId);
                }
            }
        }
    }

    /**
     * isCanceled makes any pending success callback return before downloading or completing a
     * frame.
     */
    @Override
    public void cancel() {
        super.cancel();
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }

    }


    /**
     * The request body uses the fields voiceId and speechRate. The id and speechRate arguments are
     * captured only to detect later changes in the callbacks.
     */
    private void requestSingleFrame(final String text, final String id, final String speechRate, final int frame) {
        // 1.拼接参数
        Map<String, Object> params = new HashMap<>();
        params.put("anchor", voiceId);
        params.put("anchorVolume", "50");
        params.put("speed", speechRate);
        if (MusicSelectionHelper.getInstance(mContext).isVoiceEmotion()){
            params.put("isEmotion", "1");
            params.put("degree", MusicSelectionHelper.getInstance(mContext).getVoiceDegree());
            params.put("style", MusicSelectionHelper.getInstance(mContext).getVoiceEmotion());
        }else {
            params.put("isEmotion", "0");
            params.put("degree", "0");
            params.put("style", "0");
        }
        params.put("text", text);
        // Timing options sent under "advance". textInterval is "3" here and "0" for segmented
        // frames.
        Map<String, String> map = new HashMap<>();
        map.put("afterTextTime", "0");
        map.put("beforeTextTime", "2");
        map.put("loopTime", "1");
        map.put("musicEndTime", "-1");
        map.put("musicStartTime", "0");
        map.put("musicVolumeRatio", "1");
        map.put("textInterval", "3");
        map.put("textVolumeRatio", "1");

        params.put("advance", map);
        // Logging happens only when PreferenceUtils.enabled is set.
        if (PreferenceUtils.enabled){
            LogUtils.d("WebSynthesizer", "1001 开始合成："+frame);
            PreferenceUtils.log("1001 开始合成："+frame);
            PreferenceUtils.logWithTime("requestSingleFrame   param=="+ JsonUtils2.toJson(params));
        }

        TrialAccessChecker.checkTrialAccessWithRetry(mContext, "1001", JsonUtils2.toJson(params), 0, new ResultCallback() {
            @Override
            public void onFailed(String code, String errorMsg) {
                // Six codes all report failure as "100046". 100054 and 100055 end with 100055 and
                // also report failure. Any other code ends with 500.
                if (code.equals("100046")
                        || code.equals("100047")
                        || code.equals("100048")
                        || code.equals("100049")
                        || code.equals("100050")
                        || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                }else if ("100054".equals(code)|| "100055".equals(code)){
                    mSynthesizerManageListener.onSynthesizeEnd(100055,errorMsg);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (PreferenceUtils.enabled){
                    PreferenceUtils.logWithTime("1001 requestSingleFrame result=="+result);
                }
                // Replies that arrive after cancel are ignored.
                if (isCanceled) {//停止合成
                    return;
                }
                // The captured frame, speed and voice are compared with the current fields, so a
                // reply for a frame the user skipped away from is discarded.
                if (frame != mFrame||speechRate != WebSynthesizer.this.speechRate||!id.equals(voiceId)){//已经跳转播放
                    return;
                }
                if (!mText.contains(text)) {//文本不一致
                    return;
                }
                String fileName = getFileName(mFrame);
                // The file may have been written while the request was pending; a playable one is
                // used without downloading.
                if (FileUtils.fileExists(fileName) && FileUtils.getFileDuration(mContext, getFileName(mFrame)) > 1000) {//文件存在且可播放
                    onSynthesisCompleted();
                } else {
                    SynInfos synInfos = JsonUtils2.fromJson(result, SynInfos.class);
                    // Saves rawMp3Url from the reply into the temp directory under a name built
                    // from the frame index.
                    FileDownloader.getInstance().download(synInfos.rawMp3Url, getTmpPath(),"." + mFrame + ".mp3", new FileDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            // The download is asynchronous too, so the staleness checks are
                            // repeated before completing the frame.
                            if (frame != mFrame || speechRate != WebSynthesizer.this.speechRate || !id.equals(voiceId)) {//已经跳转播放
                                if (PreferenceUtils.enabled){
                                    PreferenceUtils.log("1001  拦截 5555555");
                                }
                                return;
                            }
                            if (!mText.contains(text)) {//文本不一致
                                if (PreferenceUtils.enabled){
                                    PreferenceUtils.log("1001  拦截 666666666");
                                }
                                return;
                            }

                            onSynthesisCompleted();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // A failed download ends synthesis with 500 instead of retrying.
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                    });
                }
            }

            // The single-argument failure overload is delegated to ErrorHandler.
            @Override
            public void onFailed(String errorMsg) {
                ErrorHandler.handleError(this, errorMsg);
            }
        });

    }



    @Override
    public void pauseSpeaking() {

    }

    @Override
    public void resumeSpeaking() {

    }


    /**
     * Called after mFrame has been incremented. It marks a pause point after every third completed
     * frame: mFrame = 4 gives 3 % 3 == 0, and so does 7, while mFrame = 1 gives 0, which fails the
     * > 0 test.
     */
    private void resetContinueData() {
        if (PreferenceUtils.enabled){
            PreferenceUtils.log("resetContinueData  mFrame==="+mFrame);
        }
        if ((mFrame - 1) > 0 &&(mFrame - 1) % 3 == 0) {
            isOver = true;
            if (PreferenceUtils.enabled){
                PreferenceUtils.log("resetContinueData  isOver==="+isOver+"  isReset=="+isReset);
            }
            // If continueSycn already ran, the pause is cleared at once and the counters are reset
            // to continueNum 0 and size 3.
            if (isReset){
                continueNum = 0;
                BaseSynthesizer.continueSize = 3;
                isOver = false;
            }
        }

    }

    /**
     * Reports one frame's audio as ready, updates progress, then either finishes or moves on to
     * the next frame.
     */
    public void onSynthesisCompleted() {
        // Reached with progress already at 100 and the synthesizer file not ready, this reports
        // the voice's language limit for ZH or EN. For any other language it only stops working,
        // with no listener call.
        if (mTotalBufferProgress == 100&&!FileUtils.isFileReady(getSynthesizerFilePath())){//判断该发音人是否可以播放此文件
            String lg = mAnchor.getDetail().getAnchor().getLg();
            if (lg.equals("ZH")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayChinese));
                ErrorReporter.report(mContext,"Synthesize_ErrorCode","sbc===当前发音人只能播放中文");
            } else if (lg.equals("EN")) {
                mSynthesizerManageListener.onSynthesizeEnd(10000, mContext.getString(R.string.OnlyPlayEnglish));
                ErrorReporter.report(mContext,"Synthesize_ErrorCode","sbc===当前发音人只能播放英文");
            }
            isWorking = false;
            return;
        }
        // Integer division: frame 1 of 4 gives 2 * 100 / 4 = 50, and frame 0 of 3 gives 33.
        mTotalBufferProgress = (mFrame + 1) * 100 / mTotalFrames;
        mSynthesizerManageListener.onSynthesizeBufferProgress(mTotalBufferProgress);
        // The first frame starts playback; later frames hand their file to the listener.
        if (mFrame == 0) {
            mSynthesizerManageListener.onSynthesizePlaying();
        } else {
            mSynthesizerManageListener.onSynthesizeFlameEnd(mFrame, getFileName(mFrame));
        }
        isComplete = true;
        mFrame++;
        // After the last frame, progress is forced to 100 and end() receives lastParam.
        if (mFrame >= mTotalFrames) {//最后一帧
            isWorking = false;
            mTotalBufferProgress = 100;
            end(lastParam,mTotalFrames);
        } else {
            resetContinueData();
            continueSynthesizer();
        }
    }

    /**
     * Sets isReset first. If resetContinueData has not paused yet, the flag makes its next pause
     * point clear itself immediately.
     */
    @Override
    public void continueSycn() {
        isReset = true;
        if (isOver){
            continueNum = 0;
            BaseSynthesizer.continueSize = 3;
            isOver = false;

            // Resumes only if frames remain, and clears isReset because that request has been
            // used.
            if (mFrame < mTotalFrames){
                isReset = false;
                continueSynthesizer();
            }
        }

    }


    /**
     * Segment texts from the split reply, indexed by mFrame. It is replaced wholesale in
     * requestSpliteText.
     */
    List<String> list = new ArrayList<>();
    /**
     * 分段合成当前帧并下载音频
     */
    private void requestSysc(final String text, final String id, final String speechRate,final int frame, final String taskId) {
        // 1.拼接参数
        Map<String, Object> params = new HashMap<>();
        // The body takes text, frame numbers and task id from the fields. The text argument is
        // used only in the change check.
        params.put("anchor", voiceId);
        params.put("anchorVolume", "50");
        params.put("speed", speechRate);
        /****************   发音人情感 **************************************/
        if (MusicSelectionHelper.getInstance(mContext).isVoiceEmotion()){
            params.put("isEmotion", "1");
            params.put("degree", MusicSelectionHelper.getInstance(mContext).getVoiceDegree());
            params.put("style", MusicSelectionHelper.getInstance(mContext).getVoiceEmotion());
        }else {
            params.put("isEmotion", "0");
            params.put("degree", "0");
            params.put("style", "0");
        }
        // Frame position and task id are sent with each segment, tying it to the task returned by
        // the split request.
        params.put("currentFrame", mFrame + "");
        params.put("totalFrame", mTotalFrames + "");
        params.put("taskId", mTaskId);
        params.put("text", list.get(mFrame));

        Map<String, String> map = new HashMap<>();
        map.put("afterTextTime", "0");
        map.put("beforeTextTime", "2");
        map.put("loopTime", "1");
        map.put("musicEndTime", "-1");
        map.put("musicStartTime", "0");
        map.put("musicVolumeRatio", "1");
        map.put("textInterval", "0");
        map.put("textVolumeRatio", "1");

        params.put("advance", map);
        // Only the last segment's frame numbers, task id and timing are saved for end().
        if(mFrame + 1 == mTotalFrames){
            lastParam = new HashMap<>();
            lastParam.put("currentFrame", mFrame + "");
            lastParam.put("totalFrame", mTotalFrames + "");
            lastParam.put("taskId", mTaskId);
            lastParam.put("advance", map);
        }

        TrialAccessChecker.checkTrialAccessWithRetry(mContext, "1014", JsonUtils2.toJson(params), 0, new ResultCallback() {
            @Override
            public void onFailed(String code, String errorMsg) {
                if (code.equals("100046")
                        || code.equals("100047")
                        || code.equals("100048")
                        || code.equals("100049")
                        || code.equals("100050")
                        || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                }else if ("100054".equals(code)|| "100055".equals(code)){

                    mSynthesizerManageListener.onSynthesizeEnd(100055,errorMsg);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {

                if (isCanceled) {//停止合成
                    return;
                }
                // A different task id means a new split replaced the one this reply belongs to.
                if (!taskId.equals(mTaskId)) {//已经跳转播放
                    return;
                }

                if (frame != mFrame||speechRate != WebSynthesizer.this.speechRate||!id.equals(voiceId)){//已经跳转播放
                    return;
                }
                // The segment must still be part of the current text; otherwise the reply is
                // dropped.
                if(!mText.contains(text)) {//文本不一致
                    return;
                }
                SynInfos synInfos = JsonUtils2.fromJson(result, SynInfos.class);
                if (FileUtils.fileExists(getFileName(mFrame)) && FileUtils.getFileDuration(mContext, getFileName(mFrame)) > 1000) {//文件存在且可播放
                    onSynthesisCompleted();
                } else {
                    FileDownloader.getInstance().download(synInfos.rawMp3Url, getTmpPath(),"." + mFrame + ".mp3", new FileDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            // After the download, only frame and task id are re-checked, not
                            // voice, speed or text.
                            if (frame != mFrame) {//已经跳转播放
                                return;
                            }
                            if (!taskId.equals(mTaskId)) {//已经跳转播放
                                return;
                            }
                            onSynthesisCompleted();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            // A failed segment download ends the whole run with 500.
                            mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ErrorHandler.handleError(this, errorMsg);
            }
        });
    }



    /**
     * Sends the full mText under request id "1012". On success the reply's segments, task id and
     * frame count replace the current ones, then MSG_GET_TOKEN is posted.
     */
    private void requestSpliteText(){
        // 1.拼接参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("text", mText);
        TrialAccessChecker.checkTrialAccessWithRetry(mContext, "1012", JsonUtils2.toJson(params), 0, new ResultCallback() {

            @Override
            public void onFailed(String code, String errorMsg) {
                if (code.equals("100046")
                        || code.equals("100047")
                        || code.equals("100048")
                        || code.equals("100049")
                        || code.equals("100050")
                        || code.equals("100051")) {
                    mSynthesizerManageListener.onSynthesizeFailed("100046");
                }else if ("100054".equals(code)|| "100055".equals(code)){

                    mSynthesizerManageListener.onSynthesizeEnd(100055,errorMsg);
                    mSynthesizerManageListener.onSynthesizeFailed("100055");
                } else {
                    mSynthesizerManageListener.onSynthesizeEnd(500, errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                SynInfos synInfos = JsonUtils2.fromJson(result, SynInfos.class);
                list = synInfos.serverUri;
                mTaskId = synInfos.taskId;
                mTotalFrames = synInfos.totalFrames;
                // Posted after the fields are set, so startSynthesizer sees the new list and
                // count.
                mHandler.sendEmptyMessage(MSG_GET_TOKEN);
            }

            @Override
            public void onFailed(String errorMsg) {
                // The single-argument failure overload is delegated to ErrorHandler, as in the
                // other requests.
                ErrorHandler.handleError(this, errorMsg);
            }
        });
    }
}
