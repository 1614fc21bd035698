/*
 * Turns user text into synthesized speech files and reports progress, results and errors through a
 * SynthesizerManageListener, leaving the engine-specific work to subclasses. start() resets all
 * per-run state, prepares the text and silence bytes, then calls initSpeechParams and
 * startSynthesizer in that order. Segments are written as temp ".N.mp3" files and joined into one
 * combined file, either locally or by a server request followed by a download, after which end()
 * fills in duration, metadata and a lyric file. savePcmFileAndDeleteSrcFile then copies the
 * results to timestamped names. Most callbacks are invoked without a null check, so the listener
 * must be set before start or end runs.
 */
package com.my.ldnpy.bl.tts;

import android.content.Context;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.my.ldnpy.bl.bizinterface.model.SynInfos;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.audio.AudioMerger;
import com.my.ldnpy.core.audio.DelayParams;
import com.my.ldnpy.core.download.FileDownloader;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.AudioUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import common.util.lrc.LrcWriter;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.TextCleaner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.util.common.text.StringChecker;

/**
 * Subclasses implement the six abstract methods, which drive the actual engine; the shared fields
 * below are read and reset by both this class and its subclasses.
 */
public abstract class BaseSynthesizer {
    /**
     * 当前的tts当前按钮的状态
     */
    public boolean isWorking;
    /**
     * initTTSData stores the caller's AudioWork reference itself, so duration, aigcInfo and the
     * saved paths written later land on the caller's object.
     */
    public AudioWork mTtsData;
    /**
     * In multi mode this is derived from the number of files already in the temp dir; otherwise it
     * is reset to 0.
     */
    public int mFrame = 0;
    protected boolean isFirstFrame = true;
    /**
     * Bounds the segment scan in combineAudioFile and is passed to onSynthesizeFile, so it must
     * equal the number of ".N.mp3" segments produced.
     */
    protected int mTotalFrames = 0;
    protected String mText;
    protected String mSyncText; //唇形使用文本
    public String mTaskId;
    protected int splitIndex = 0;
    /**
     * token请求重试的次数
     */
    protected int mTokenRetryTime = 0;
    protected SynthesizerManageListener mSynthesizerManageListener;
    protected int mSynthesizerCount;// 分段合成数量
    public boolean isMulti = false;
    public boolean isContinue = false;
    public boolean isComplete = true;
    public boolean isOnlySync;//是否只合成唇形
    boolean isReset = false;
    public boolean isOver = false;
    /**
     * Rebuilt by splitText and splitText2, which both clear it first, so only the latest split is
     * kept.
     */
    protected List<SplitText> splitTexts = new ArrayList<>();
    /**
     * 正在合成的合集的位置
     */
    int index = -1;
    /**
     * 全局是否已经刷新过token
     */
    boolean isRefreshToken = false;
    protected Context mContext;
    protected Anchor mAnchor;
    protected AnchorManager mAnchorManager;
    public int mEndIndex;
    public int mStartIndex;
    public boolean isCanceled;
    /**
     * 推流合成完毕后剩余的时间
     */
    public int backLength;
    public static final int VoicePersionChoiceError = 10000;
    public static final int NetWorkError = 10001;
    public static int ONE_COUNT = 300;
    /**
     * Static, so it is shared by every synthesizer instance; each start() sets it back to 0.
     */
    public static int textIndex;//文本当前的位置
    public int mBufferProgress;  //剩余文本缓存量
    public int mProgressIndex; //读到哪个字了
    /**
     * Holds the bytes of the base-dir delay.mp3, loaded by initByte during start;
     * addDelay(FileOutputStream, int) writes it as a silence block.
     */
    byte[] tmp;
    ControlQueue controlQueue;
    public int mTotalBufferProgress;
    public volatile int continueNum;    //当前重试数量
    /**
     * Static and reset to 3 by every start(), so a change made for one instance affects every
     * instance until the next start.
     */
    public static volatile int continueSize = 3;       //重试总数量
    String voiceId;


    public abstract void startSynthesizer();

    public abstract void initSpeechParams();

    public abstract void pauseSpeaking();

    public abstract void resumeSpeaking();

    public abstract void stopSpeaking();

    /**
     * voiceId is captured once here, so getRawPcmFilePath keeps using the voice selected when this
     * object was created, even if the selection changes later.
     */
    public BaseSynthesizer(Context context) {
        mContext = context;
        mAnchorManager = AnchorManager.instance();
        mAnchor = mAnchorManager.getAnchorById(MusicSelectionHelper.getInstance(mContext).getVoicePersonId());
        voiceId = MusicSelectionHelper.getInstance(mContext).getVoicePersonId();
    }

    /**
     * 把单个合成完成的文件合成一个
     */
    public void combineAudioFile() {
        // Indexes with a missing or empty file are skipped so a gap does not break the merge; with
        // mTotalFrames = 3 and an empty ".1.mp3", only ".0.mp3" and ".2.mp3" are merged.
        List<String> files = new ArrayList<>();
        for (int i = 0; i < mTotalFrames; i += 1) {
            if (FileUtils.getFileSize(mContext, StoragePaths.getTempDir() + "." + i + ".mp3") > 0) {
                files.add(StoragePaths.getTempDir() + "." + i + ".mp3");
            }
        }
        mSynthesizerManageListener.onSynthesizeCombine(1);
        AudioMerger.mergeAudio(files, getSynthesizerFilePath(), null);
    }

    /**
     * With more than one segment the combining is delegated to requestCombineText; with one, the
     * ".0.mp3" segment (the same name getFileName(0) builds) is copied as the combined file and
     * end() finishes directly. Combine state 1 is not reported in continue mode.
     */
    public void end(HashMap<String, Object> params, int count) {
        if (!isContinue)
            mSynthesizerManageListener.onSynthesizeCombine(1);
        if (count > 1) {
            requestCombineText(params);
        } else {
            FileUtils.copyFile(getTmpPath() + ".0.mp3", getSynthesizerFilePath());
            end();
        }
    }

    public String getLrcFilePath() {
        return StoragePaths.getAudioDir() + "lrc.lrc";
    }

    /**
     * The duration is read from the combined file. An "AIGC" entry in the combined file's
     * metadata is copied to aigcInfo, and the lyric file is written from mText before the end
     * callback.
     */
    public void end() {
        // The combined file must exist by now, because duration, metadata and the lyric timing are
        // all read from it.
        mTtsData.duration = FileUtils.getFileDuration(mContext, getSynthesizerFilePath());
        MediaInformation mediaInfo = FFmpeg.getMediaInformation(getSynthesizerFilePath());
        if (mediaInfo != null) {
            for (Map.Entry<String, String> map : mediaInfo.getMetadataEntries()) {
                if (map.getKey().equals("AIGC")) {
                    mTtsData.aigcInfo = map.getValue();
                }
            }
        }
        // The lyric file uses mText, the whitespace-normalized text, not the punctuation-stripped
        // mSyncText.
        LrcWriter.writeLrcFile(getLrcFilePath(), mText, mTtsData.duration);
        mSynthesizerManageListener.onSynthesizeEnd(0, "");
    }

    private void requestCombineText(HashMap<String, Object> params) {
        // The server request is skipped only when mTaskId is non-empty, equals the taskId in
        // params, and the combined file already exists; in that case end() runs on the existing
        // file.
        if (StringChecker.isEmpty(mTaskId) || (!mTaskId.equals(params.get("taskId")) ||
                !FileUtils.fileExists(getSynthesizerFilePath()))) {
            // params is serialized to JSON and sent with the fixed code "1017" and a retry
            // argument of 0; the outcome arrives through the callback below.
            TrialAccessChecker.checkTrialAccessWithRetry(mContext, "1017", JsonUtils2.toJson(params), 0, new ResultCallback() {
                @Override
                public void onFailed(String code, String msg) {
                    // Codes 100046 to 100051 are all reported to the listener as "100046"; 100054
                    // and 100055 produce an end event with 100055 and a message, then a failure
                    // with "100055"; any other code ends with 500 and the server message.
                    if (code.equals("100046") || code.equals("100047") || code.equals("100048")
                            || code.equals("100049") || code.equals("100050") || code.equals("100051")) {
                        mSynthesizerManageListener.onSynthesizeFailed("100046");
                    } else if ("100054".equals(code) || "100055".equals(code)) {
                        mSynthesizerManageListener.onSynthesizeEnd(100055, "本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包");
                        mSynthesizerManageListener.onSynthesizeFailed("100055");
                    } else {
                        mSynthesizerManageListener.onSynthesizeEnd(500, msg);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    // After cancel() the response is dropped: nothing is downloaded and the
                    // listener receives no end event.
                    if (isCanceled)
                        return;
                    SynInfos synInfos = JsonUtils2.fromJson(data, SynInfos.class);
                    // The tmp directory plus ".synthesizer.mp3" is the same path
                    // getSynthesizerFilePath builds, so end() reads the downloaded file.
                    FileDownloader.getInstance().download(synInfos.intactOssUrl, getTmpPath(), ".synthesizer.mp3",
                            new FileDownloader.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    // Qualified so the outer no-argument end() runs, which reads
                                    // the downloaded file and fires onSynthesizeEnd.
                                    BaseSynthesizer.this.end();
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    mSynthesizerManageListener.onSynthesizeEnd(500, "下载失败");
                                }
                            });
                }

                @Override
                public void onFailed(String code) {
                    ErrorHandler.handleError(this, code);
                }
            });
            return;
        }
        end();
    }

    /**
     * Both stages run in sequence: mText gets whitespace cleanup, and mSyncText applies
     * punctuation-to-comma replacement on top of mText.
     */
    public void initText(String text) {
        mText = getSynText(text);
        mSyncText = getSynText(mText, true);
    }

    public static String getSynText(String content) {

        try {
            // CRLF is replaced before a lone LF so that "a\r\nb" becomes "a,b"; in the other order
            // a stray carriage return would remain before the comma.
            content = content.replaceAll("\r\n", ",").replaceAll("\n", ",");
            content = content.replaceAll("\u00A0", " ").replaceAll("\u3000", " ");
            content = content.replaceAll("\\|&\\|", "");
            // On an exception the text keeps whatever replacements already succeeded and is still
            // passed to normalizeText.
            content = replaceSpace(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextCleaner.normalizeText(content);
    }

    /**
     * 把标点和特殊符号替换为逗号，得到用于合成的文本
     */
    public String getSynText(String content, boolean forSync) {
        try {
            content = content.replaceAll("\n", ",");
            content = content.replaceAll("\uff04", "\\$");
            content = content.replaceAll("\uff40", ",");
            content = content.replaceAll("\uff5e", ",");
            content = content.replaceAll("\uff01", ",");
            content = content.replaceAll("@", ",");
            content = content.replaceAll("\uff03", ",");
            content = content.replaceAll("\u2026\u2026", ",");
            content = content.replaceAll("&", ",");
            content = content.replaceAll("\uff0a", ",");
            content = content.replaceAll("\uff08", ",");
            content = content.replaceAll("\uff09", ",");
            content = content.replaceAll("[\uff1a]", ",");
            content = content.replaceAll("\uff1f", ",");
            content = content.replaceAll("\uff0f", ",");
            content = content.replaceAll("\uff5c", ",");
            content = content.replaceAll("[\u300a]", ",");
            content = content.replaceAll("[\u300b]", ",");
            content = content.replaceAll("[\uff1b]", ",");
            content = content.replaceAll("[\u3002]", ",");
            content = content.replaceAll("~", ",");
            content = content.replaceAll("!", ",");
            content = content.replaceAll("@", ",");
            content = content.replaceAll("#", ",");
            content = content.replaceAll("&", ",");
            content = content.replaceAll("/^", ",");
            content = content.replaceAll("[:]", ",");
            content = content.replaceAll("[*]", "\u4e58");
            content = content.replaceAll("[(]", ",");
            content = content.replaceAll("[)]", ",");
            content = content.replaceAll("[|]", ",");
            content = content.replaceAll("[<]", ",");
            content = content.replaceAll("[>]", ",");
            content = content.replaceAll("[;]", ",");
            content = content.replaceAll("\uff1a", ",");
            content = content.replaceAll("\\\uff1a", ",");
            content = content.replaceAll("\\\u201d", ",");
            content = content.replaceAll("\\\u201c", ",");
            content = content.replaceAll("\u263a", "");
            content = content.replaceAll("\"", "");
            // Runs last, so it sees text whose punctuation has already been turned into commas.
            content = AudioUtils.cleanText(content);
        } catch (Exception e) {
        }
        // Any exception is swallowed and the text is returned with the replacements made up to
        // that point.
        return content;
    }

    /**
     * 获取语音合成的文件名
     */
    public String getSynthesizerFilePath() {
        // One fixed path in the temp dir, shared by combineAudioFile, end(), the download target,
        // clearSynPcmFile and savePcmFileAndDeleteSrcFile.
        return StoragePaths.getTempDir() + ".synthesizer.mp3";
    }


    public String getTmpPath() {
        return StoragePaths.getTempDir();
    }


    public String getRawPcmFilePath() {
        // A voiceId containing "bd_" uses a raw ".pcm" name; any other voice uses ".mp3".
        if (voiceId.contains("bd_")) {
            return StoragePaths.getAudioDir() + "raw.pcm";
        } else {
            return StoragePaths.getAudioDir() + "raw.mp3";
        }
    }


    public String getMixPcmFilePath() {
        return StoragePaths.getAudioDir() + "mix.pcm";
    }

    public void savePcmFileAndDeleteSrcFile() {
        // Without a started work item, nothing is copied and combine state 2 is not reported.
        if (mTtsData == null) {
            return;
        }
        // 复制合成文件
        String synFile = String.format("%s%sraw", StoragePaths.getAudioDir(), mTtsData.timestamp);
        String synthesizerFilePath = getSynthesizerFilePath();
        if (FileUtils.fileExists(synthesizerFilePath)) {
            FileUtils.copyFile(synthesizerFilePath, synFile + ".mykj");
            mTtsData.mykjPath = synFile + ".mykj";
        }

        // 保存歌词文件
        String lrcFile = String.format("%s%slrc.lrc", StoragePaths.getAudioDir(), mTtsData.timestamp);
        String cacheLrcFilePath = getLrcFilePath();
        if (FileUtils.fileExists(cacheLrcFilePath)) {
            File srcLrcFile = new File(cacheLrcFilePath);
            File destLrcFile = new File(lrcFile);
            try {
                FileUtils.copyFile(srcLrcFile, destLrcFile);
                mTtsData.lrcPath = lrcFile;
                // The cached lyric file is deleted only after a successful copy; on an IOException
                // it stays and lrcPath is left unset.
                srcLrcFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 保存合成文件
        if (isMulti) {
            try {
                mSynthesizerManageListener.onSynthesizeFile(mTtsData, mTotalFrames);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reported whether or not either copy took place.
        mSynthesizerManageListener.onSynthesizeCombine(2);
    }

    public void clearPcmFile() {
        // In multi mode the whole temp dir is wiped. start() calls this only when isMulti is
        // false, so during start only the directory recreation and the lyric deletion take effect.
        if (isMulti) {
            FileUtils.deleteDir(StoragePaths.getTempDir());
        }
        File file = new File(StoragePaths.getTempDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtils.deleteFile(getLrcFilePath());
    }

    /**
     * Removes only the combined file; the ".N.mp3" segment files stay.
     */
    public void clearSynPcmFile() {
        File file = new File(StoragePaths.getTempDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        FileUtils.deleteFile(getSynthesizerFilePath());
    }

    public void cancel() {
        // The flag is set first so that the pending combine response and continueSynthesizer both
        // see the cancellation. This is one of the few places where the listener is null-checked.
        isCanceled = true;
        stopSpeaking();
        isWorking = false;
        if (mSynthesizerManageListener != null) {
            mSynthesizerManageListener.onSynthesizePause();
        }
    }

    public final void setSynthesizerManageListener(SynthesizerManageListener manageListener) {
        mSynthesizerManageListener = manageListener;
    }

    public int getTotalProgress(int index) {
        int textLength = mText.length();
        double rate2 = (mEndIndex - mStartIndex) * 1.0 / textLength;
        double rate1 = (mStartIndex) * 1.0 / mText.length();
        // Maps a 0 to 100 progress within the current range onto the whole text. For a text of 200
        // chars with start 50 and end 100, rate1 and rate2 are both 0.25, so index 100 gives 25 +
        // 25 = 50. With an empty mText and zero indices both ratios are NaN and the int cast gives
        // 0.
        return (int) (100 * rate1 + rate2 * index);
    }

    public void start(AudioWork param) {
        // In multi mode initTTSData counts the temp files before anything is cleared, and
        // clearPcmFile is skipped, so earlier segments survive.
        initTTSData(param);
        if (!isMulti) {
            clearPcmFile();
        }
        initText(param.text);
        controlQueue = new ControlQueue();
        // Loads the silence bytes before synthesis starts, since addDelay(FileOutputStream, int)
        // writes them.
        initByte();
        mStartIndex = 0;
        mEndIndex = 0;
        backLength = 0;
        textIndex = 0;
        splitIndex = 0;
        mProgressIndex = 0;
        mSynthesizerCount = 0;
        mTotalBufferProgress = 0;
        mTokenRetryTime = 0;
        mBufferProgress = 0;
        isWorking = false;
        continueNum = 0;
        continueSize = 3;
        isRefreshToken = false;
        // Cleared so an instance that was cancelled earlier can run again.
        isCanceled = false;
        initSpeechParams();
        // Subclass hooks come last, after every counter and flag above has been reset.
        startSynthesizer();
    }

    /**
     * Writes the silence bytes num times. A null fos is replaced by a new stream on the combined
     * file, which truncates it, and that stream stays local to this method. Each failed write is
     * logged and the loop goes on.
     */
    protected void addDelay(FileOutputStream fos, int num) {
        for (int i = 0; i < num; i++) {
            try {
                if (fos == null)
                    fos = new FileOutputStream(getSynthesizerFilePath());
                fos.write(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void initByte() {
        AudioUtils.initAudio();
        // Loads delay.mp3 from the base dir, not the temp-dir file of the same name that
        // addDelay(String, float) writes.
        tmp = File2byte(new File(StoragePaths.getBaseDir() + "delay.mp3"));
    }

    public static byte[] File2byte(File tradeFile) {
        // The buffer is sized from File.length(), which is 0 for a missing file, so a missing file
        // yields an empty array after the exception is logged.
        byte[] buffer = new byte[(int) tradeFile.length()];
        try {
            FileInputStream fis = new FileInputStream(tradeFile);
            fis.read(buffer);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public void initTTSData(AudioWork param) {
        mTtsData = param;
        mTtsData.ttsMode = 1;
        mTtsData.voicePersonName = MusicSelectionHelper.getInstance(mContext).getVoicePersonName();
        // startTime is formatted from epoch seconds, while timestamp keeps milliseconds and
        // prefixes the file names saved later.
        mTtsData.startTime = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd HH:mm:ss");
        mTtsData.timestamp = System.currentTimeMillis() + "";
        if (isMulti) {
            try {
                List<File> fileList = FileUtils.listFiles(StoragePaths.getTempDir());
                // Counts the existing temp files, excluding the combined file when present; for
                // ".0.mp3", ".1.mp3" and ".synthesizer.mp3", mFrame becomes 2, and the value never
                // drops below 0.
                mFrame = fileList.size() > 0 ? fileList.size() : 0;
                if (FileUtils.fileExists(getSynthesizerFilePath())) {
                    mFrame = mFrame - 1 < 0 ? 0 : mFrame - 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mFrame = 0;
        }
    }


    /**
     * In this class onSynthesizeCombine receives 1 before combining and 2 after saving, and
     * onSynthesizeEnd receives 0 on success and 500 or 100055 on failure.
     */
    public interface SynthesizerManageListener {

        void onSynthesizeCombine(int state);

        void onSynthesizeRange(int start, int end);

        void onSynthesizeBufferProgress(int bufferPercent);

        void onSynthesizePlayProgress(int playPercent);

        void onSynthesizeFile(AudioWork param, int totalFrames) throws IOException;

        void onSynthesizePause();

        void onSynthesizePlaying();

        void onSynthesizeEnd(int errorNum, String error);

        void onSynthesizeFailed(String code);

        void onSynthesizeFlameEnd(int errorNum, String error);
    }

    public static String replaceSpace(String str) {
        // Collapses every run of whitespace into a single space, so "a \t b" becomes "a b"; the
        // pattern is compiled on each call.
        Pattern p = Pattern.compile("\\s+");
        Matcher m = p.matcher(str);
        String sp = m.replaceAll(" ");
        return sp;
    }

    /**
     * 给合成后的文件增加一段静音
     */
    protected void addDelay(String targetPath, float walkSpeedParam) {
        // The target and a silence file are merged into a temp "delay.mp3", and that file and the
        // target are then passed to FileUtils.saveMeta.
        List<String> files = new ArrayList<>();
        files.add(targetPath);
        files.add(getDelayFile(walkSpeedParam));
        String tempCombine = StoragePaths.getTempDir() + "delay.mp3";
        AudioMerger.mergeAudio(files, tempCombine, null);
        FileUtils.saveMeta(tempCombine, targetPath);
    }


    /**
     * Builds the ".N.mp3" names that combineAudioFile scans and that end(params, count) uses for
     * index 0.
     */
    protected String getFileName(int end) {
        return StoragePaths.getTempDir() + "." + end + ".mp3";
    }

    protected String getPCMFileName(int index) {
        return StoragePaths.getTempDir() + "." + index + ".pcm";
    }

    public String getDelayFile(float delayParam) {
        if (delayParam <= 0.1f) {
            delayParam = 0.1f;
        }
        // Values at or below 0.1 are raised to 0.1, and the cache key is the value in tenths,
        // truncated. Both 0.25 and 0.29 map to "2.mp3", so whichever is requested first sets the
        // actual length of the shared file.
        int t = (int) (delayParam * 10);
        String p = StoragePaths.getBaseDir() + ".delay/" + t + ".mp3";
        if (!new File(p).exists()) {
            // Generated only when absent, using the exact delayParam rather than the truncated
            // key.
            AudioMerger.generateSilence(p, DelayParams.create(delayParam + "", "1", 1));
        }
        return p;
    }

    public abstract void continueSycn();

    /**
     * Calls startSynthesizer on a new thread. In continue mode each call uses one of continueSize
     * retries and does nothing once they are spent; otherwise only cancellation stops it.
     */
    public void continueSynthesizer() {
        new Thread() {
            @Override
            public void run() {
                if (isContinue) {
                    if (!isCanceled && continueNum < continueSize) {
                        continueNum++;
                        startSynthesizer();
                    }
                } else {
                    if (!isCanceled)
                        startSynthesizer();
                }
            }
        }.start();
    }

    protected int splitText(String content, int widthLimit) {
        // Runs of adjacent markers like "[1秒][0.5秒]" match as one group whose numbers are summed
        // to 1.5. chunks[i] is the text before match i, which keeps chunks and matches in step.
        content = TextCleaner.normalizeText(content);
        splitTexts.clear();
        int total = 0, index = 0;
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(content);
        // A marker at the very start produces an empty chunks[0], which counts as blank, so its
        // pause is dropped.
        String[] chunks = content.split("(\\[(\\d+(.\\d+)?)秒\\])+");
        while (matcher.find()) {
            SplitText splitText = new SplitText();
            splitText.setIndex(index);
            String time = matcher.group();
            //截取中括号里的秒数
            String[] notes = time.split("[秒\\[\\]]");
            float sum = 0;
            for (String note : notes) {
                if (!StringChecker.isEmpty(note)) {
                    sum += Float.parseFloat(note);
                }
            }
            // A chunk that is blank after punctuation-to-comma cleanup yields no segment; its
            // pause is folded into the previous segment. The guard is index - 1 > 0, so a blank
            // chunk at index 0 or 1, or one before any segment exists, drops its pause.
            if (StringChecker.isEmpty(getSynText(chunks[index], true).replace(",", "").trim())) {
                if (index - 1 > 0 && !splitTexts.isEmpty()) {
                    //空白段的停顿累加到上一段
                    SplitText preSpiltText = null;
                    preSpiltText = splitTexts.get(splitTexts.size() - 1);
                    preSpiltText.setDelay(preSpiltText.getDelay() + (float) sum);
                }
                index++;
                continue;
            }
            // An empty piece list skips the chunk without adding a segment, and its pause is lost.
            List<String> chunkTexts = TextCleaner.splitToList(chunks[index], widthLimit);
            if (chunkTexts.isEmpty()) {
                index++;
                continue;
            }
            splitText.setTexts(chunkTexts);
            splitText.setDelay((float) sum);
            splitTexts.add(splitText);
            total += splitText.getTexts().size();
            // The cumulative piece count up to and including this segment; segments of 3 and 2
            // pieces get 3 and 5.
            splitText.setDelayFrame(total);
            index++;
        }
        // The text after the last marker becomes a segment with delay 0 and no delay frame set.
        if (index < chunks.length) {
            SplitText splitText = new SplitText();
            splitText.setDelay(0);
            List<String> passageTexts = TextCleaner.splitToList(chunks[index], widthLimit);
            splitText.setTexts(passageTexts);
            splitText.setIndex(index);
            splitTexts.add(splitText);
            total += splitText.getTexts().size();
        }
        // The total counts the pieces across all segments, not the number of segments.
        return total;
    }

    /**
     * Same segmentation as splitText, but pieces are cut by TextCleaner.splitByWidth instead of
     * splitToList; keep the two in step when changing marker handling.
     */
    protected int splitText2(String content, int widthLimit) {
        content = TextCleaner.normalizeText(content);
        splitTexts.clear();
        int total = 0, index = 0;
        Pattern pattern = Pattern.compile("(\\[(\\d+(.\\d+)?)秒\\])+");
        Matcher matcher = pattern.matcher(content);
        String[] chunks = content.split("(\\[(\\d+(.\\d+)?)秒\\])+");
        while (matcher.find()) {
            SplitText splitText = new SplitText();
            splitText.setIndex(index);
            String time = matcher.group();
            //截取中括号里的秒数
            String[] notes = time.split("[秒\\[\\]]");
            float sum = 0;
            for (String note : notes) {
                if (!StringChecker.isEmpty(note)) {
                    sum += Float.parseFloat(note);
                }
            }
            if (StringChecker.isEmpty(getSynText(chunks[index], true).replace(",", "").trim())) {
                if (index - 1 > 0 && !splitTexts.isEmpty()) {
                    //空白段的停顿累加到上一段
                    SplitText preSpiltText = null;
                    preSpiltText = splitTexts.get(splitTexts.size() - 1);
                    preSpiltText.setDelay(preSpiltText.getDelay() + (float) sum);
                }
                index++;
                continue;
            }
            List<String> chunkTexts = TextCleaner.splitByWidth(chunks[index], widthLimit);
            if (chunkTexts.isEmpty()) {
                index++;
                continue;
            }
            splitText.setTexts(chunkTexts);
            splitText.setDelay((float) sum);
            splitTexts.add(splitText);
            total += splitText.getTexts().size();
            splitText.setDelayFrame(total);
            index++;
        }
        // String.split drops a trailing empty string, so text ending in a marker leaves index
        // equal to chunks.length, and no tail segment is added.
        if (index < chunks.length) {
            SplitText splitText = new SplitText();
            splitText.setDelay(0);
            List<String> passageTexts = TextCleaner.splitByWidth(chunks[index], widthLimit);
            splitText.setTexts(passageTexts);
            splitText.setIndex(index);
            splitTexts.add(splitText);
            total += splitText.getTexts().size();
        }
        return total;
    }
}
