/*
 * Renders a speech recording over a background track into one raw 16-bit PCM output file, on its
 * own thread. The constructor stores the timing and volume settings, and run() works out the
 * target length from them. run() then makes the background long enough and streams both inputs in
 * 0.5-second blocks through the inherited toShorts, mix and toBytes helpers. The output order is
 * an optional background lead-in, then each speech repetition over lowered background with
 * background-only gaps between them, then an optional background tail. startMix launches the
 * thread, cacel raises a flag the main loop reads, and the listener hears onFinish or onError.
 */
package com.my.ldnpy.bl.tts;

import com.my.ldnpy.core.util.PhoneUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.my.ldnpy.core.util.FileUtils;

import sound.util.sound.mix.AudioMixThread;

/**
 * One instance renders one output file; it is a Thread subclass, so start() may run only once.
 */
public class WorkSaveThread extends AudioMixThread {

	private float mTxtBgmVolRatio; // 文字播放伴奏音量比例
	private float mBgmVolRatio; // 伴奏音量比例
	private float mTTsVolRatio; // TTS播放音量比例
	private String mBgmPath; // 伴奏路径
	private String mTtsPath; // TTS路径
	private int mLoopTimes; // TTS播放循环次数
	private int mLoopIntvl; // TTS播放间隔时间
	private int mPlayDelay; // 播放延迟时间
	private int mBgmMoreDur; // 伴奏多余播放
	private int mRawId; // raw资源Id
	private String mOutPath; // 输出文件路径
	private MixListener mListener; // 监听
	private double mTtsDur; // TTS文件时间
	private double mTotalDur; // 总时长
	private boolean mBgmVolDecrease; // 背景音渐弱
	private boolean mPlayBgToEnd; // 尾部播放伴奏

	public static final float BGM_BASERATIO = 1.5f; // 伴奏播放基础音量比例
	// 淡入淡出的基础值
	private final static float FADE_BASE = 1.0f;
	// 淡入淡出的递减量
	private final static float FADE_REDUCE = 0.3f;

	private boolean mCancel; // 是否取消

	public WorkSaveThread(String ttsFilePath, String bgmFilePath, int bgmRawId, int loopTimes, int loopIntvl,
			int playDelay, int bgmMoreDur, String outFilePath, float bgmVolRatio, float ttsVolRatio,
			MixListener listener, double ttsDur, boolean bgmDecrease, boolean playBgToEnd) {
		mTtsPath = ttsFilePath;
		mLoopTimes = loopTimes;
		mLoopIntvl = loopIntvl;
		mPlayDelay = playDelay;
		mBgmMoreDur = bgmMoreDur;
		mRawId = bgmRawId;
		mOutPath = outFilePath;
		mBgmVolRatio = bgmVolRatio;
		mTTsVolRatio = ttsVolRatio;
		mBgmPath = bgmFilePath;
		mListener = listener;
		mTtsDur = ttsDur;
		mBgmVolDecrease = bgmDecrease;
		mPlayBgToEnd = playBgToEnd;
		// With ducking on, background under speech plays at 30% of the normal ratio, e.g. 1.0
		// gives 0.3.
		if (bgmDecrease) {
			mTxtBgmVolRatio = bgmVolRatio * 0.30f;
		} else {
			mTxtBgmVolRatio = bgmVolRatio;
		}
	}

	private void calcTotalTime() {
		// Example: delay 2, speech 3000, three loops, interval 1 and tail 2 give 2000 + 9000 +
		// 2000 + 2000 = 15000.
		mTotalDur = mPlayDelay * 1000 + mTtsDur * mLoopTimes + (mLoopTimes - 1)
				* mLoopIntvl * 1000
				+ mBgmMoreDur * 1000;
	}

	private void checkBgmDuration() throws FileNotFoundException, IOException {
		InputStream is = PhoneUtils.openResource(mBgmPath, mRawId);
		// The stream's available() count is taken as the whole track length in bytes.
		int bgmLen = is.available();
		is.close();
		double ms = bytesToSeconds(bgmLen, 16, 16000);
		if (ms < mTotalDur) {
			// 伴奏不够长时，循环拼接到临时文件
			int loopTimes = (int) Math.ceil(mTotalDur / ms);
			if (loopTimes > 1) {
				// The temporary file sits beside the speech file and is also set to be deleted
				// when the JVM exits.
				String bgmPath = mTtsPath + ".bgmtmp";
				File f = new File(bgmPath);
				f.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(f);
				byte[] buffer = new byte[16000];
				for (int i = 0; i < loopTimes; i++) {
					is = PhoneUtils.openResource(mBgmPath, mRawId);
					int len = is.read(buffer);
					while (len > 0) {
						fos.write(buffer, 0, len);
						len = is.read(buffer);
					}
					is.close();
				}
				fos.close();
				// Later openResource calls in run() receive the concatenated file's path instead.
				mBgmPath = bgmPath;
			}
		}
	}

	private void fadeInData(short[] src) {
		int len = src.length;
		for (int i = 0; i < len; i++) {
			// The gain falls from nearly 1 at the first sample to 0.3 at the last, multiplied by
			// mBgmVolRatio.
			float ratio = FADE_BASE - (i + 1) * 0.7f / len;
			int dst = (int) (src[i] * ratio * mBgmVolRatio);
			// Results are clamped to the signed 16-bit range, so loud input saturates instead of
			// wrapping.
			if (dst > 32767) {
				dst = 32767;
			}
			if (dst < -32768) {
				dst = -32768;
			}
			src[i] = (short) dst;
		}
	}

	private void fadeOutData(short[] src) {
		int len = src.length;
		for (int i = 0; i < len; i++) {
			// The mirror ramp: the gain rises from about 0.3 at the first sample to 1 at the last.
			float ratio = FADE_BASE - (len - i - 1) * 0.7f / len;
			int dst = (int) (src[i] * ratio * mBgmVolRatio);
			if (dst > 32767) {
				dst = 32767;
			}
			if (dst < -32768) {
				dst = -32768;
			}
			src[i] = (short) dst;
		}
	}

	private int getIntvlLen() {
		// Converts interval seconds to bytes at 32000 bytes per second of 16-bit, 16000 Hz audio.
		return mLoopIntvl * 32000;
	}

	private float getPower(InputStream is) throws IOException {
		// Closes the stream after measuring, so callers must not reuse it.
		float power = measurePower(is);
		is.close();
		return power;
	}

	@Override
	public void run() {
		FileInputStream tis = null;
		FileOutputStream fos = null;
		InputStream bis = null;
		try {
			tis = new FileInputStream(mTtsPath);
			// mTotalDur must be set before checkBgmDuration reads it, and that call may swap
			// mBgmPath before it is opened below.
			calcTotalTime();
			checkBgmDuration();
			// 每毫秒32字节
			int totalLen = (int) (mTotalDur * 32.0);
			File f = new File(mOutPath);
			if (f.exists()) {
				f.delete();
			}
			bis = PhoneUtils.openResource(mBgmPath, mRawId);
			bytesToSeconds(bis.available(), 16, 16000);
			fos = new FileOutputStream(mOutPath, false);

			// 每段16000字节，即0.5秒
			byte[] ttsBuffer2 = new byte[16000];
			byte[] bgmBuffer2 = new byte[16000];
			short[] ttsFrame = new short[8000];
			short[] bgmFrame = new short[8000];
			// Mixed in as the speech side wherever only background should sound.
			byte[] silence = new byte[16000];
			for (int i = 0; i < 16000; ++i) {
				silence[i] = 0;
			}
			int outedLen = 0;
			// Cancellation is seen only here, so a pass already under way finishes writing first.
			while (!mCancel && outedLen < totalLen) {
				// 0-2.开始暂停
				if (mPlayDelay > 0) {
					// The delay is filled with delay*2 half-second blocks, the last being the
					// ramp, e.g. 2 s gives 3 plain blocks plus 1.
					int totalSeg = mPlayDelay * 2 - 1;
					int segment = 0;
					while (segment < totalSeg) {
						bis.read(bgmBuffer2);
						toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
						toShorts(silence, silence.length, ttsFrame);
						byte[] mixed = toBytes(
								mix(bgmFrame, mBgmVolRatio, ttsFrame, mTTsVolRatio, ttsFrame.length));
						fos.write(mixed);
						outedLen += 16000;
						segment++;
					}
					bis.read(bgmBuffer2);
					toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
					// Lowers the background toward the speech level just before speech begins.
					fadeInData(bgmFrame);
					byte[] mixed = toBytes(bgmFrame);
					fos.write(mixed);
					outedLen += 16000;
				}
				// 0-3.播放开始
				for (int loop = 0; loop < mLoopTimes; loop++) {
					// Reopened for each repetition so every pass reads the speech from its start.
					tis.close();
					tis = null;
					tis = new FileInputStream(mTtsPath);

					// 0-3-2.all segment
					int len = tis.read(ttsBuffer2);
					while (len > 0) {
						// A short final read converts only len bytes and mixes len/2 samples, so
						// the written block is shorter too.
						if (len < 16000) {
							bis.read(bgmBuffer2);
							toShorts(bgmBuffer2, len, bgmFrame);
							toShorts(ttsBuffer2, len, ttsFrame);
							byte[] mixed = toBytes(
									mix(bgmFrame, mTxtBgmVolRatio, ttsFrame, mTTsVolRatio, len / 2));
							fos.write(mixed);
							outedLen += len;
						} else {
							bis.read(bgmBuffer2);
							toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
							toShorts(ttsBuffer2, ttsBuffer2.length, ttsFrame);
							byte[] mixed = toBytes(mix(bgmFrame, mTxtBgmVolRatio, ttsFrame,
									mTTsVolRatio, ttsFrame.length));
							fos.write(mixed);
							outedLen += 16000;
						}
						len = tis.read(ttsBuffer2);
					}
					// Only gaps between repetitions get the interval sequence; the final
					// repetition goes to the closing ramp.
					if (loop < mLoopTimes - 1) {
						if (mLoopIntvl > 0) {
							// 0-3-3.最后一段伴奏播放中断播放
							bis.read(bgmBuffer2);
							toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
							fadeOutData(bgmFrame);
							byte[] mixed = toBytes(bgmFrame);
							fos.write(mixed);
							outedLen += 16000;

							// 0-3-4.background play
							int totalSeg = mLoopIntvl * 2 - 2;
							for (int i = 0; i < totalSeg; ++i) {
								bis.read(bgmBuffer2);
								toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
								toShorts(silence, silence.length, ttsFrame);
								byte[] mixed2 = toBytes(mix(bgmFrame, mBgmVolRatio, ttsFrame,
										mTTsVolRatio, ttsFrame.length));
								fos.write(mixed2);
								outedLen += 16000;
							}

							// 0-3-5.first segment continue play
							bis.read(bgmBuffer2);
							toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
							fadeInData(bgmFrame);
							byte[] mixed3 = toBytes(bgmFrame);
							fos.write(mixed3);
							outedLen += 16000;
						}
					} else {
						// 0-4.fade out the last segment
						bis.read(bgmBuffer2);
						toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
						// After the final repetition the background ramps back to full level.
						fadeOutData(bgmFrame);
						byte[] mixed = toBytes(bgmFrame);
						fos.write(mixed);
						outedLen += 16000;
					}
				}
				// The tail takes bgmMoreDur*2 - 1 blocks and stops early if the background runs
				// out.
				if (mBgmMoreDur > 0) {
					// play backgound more
					int totalSeg = mBgmMoreDur * 2 - 1;
					for (int segment = 0; segment < totalSeg; segment++) {
						int bgmLen = bis.read(bgmBuffer2);
						if (bgmLen <= 0)
							break;
						toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
						toShorts(silence, silence.length, ttsFrame);
						byte[] mixed = toBytes(
								mix(bgmFrame, mBgmVolRatio, ttsFrame, mTTsVolRatio, ttsFrame.length));
						fos.write(mixed);
						outedLen += 16000;
					}
				} else if (mPlayBgToEnd) {
					// Without a fixed tail, the rest of the background plays until a read returns
					// nothing.
					int bgmLen = bis.read(bgmBuffer2);
					while (bgmLen > 0) {
						toShorts(bgmBuffer2, bgmBuffer2.length, bgmFrame);
						toShorts(silence, silence.length, ttsFrame);
						byte[] mixed = toBytes(
								mix(bgmFrame, mBgmVolRatio, ttsFrame, mTTsVolRatio, ttsFrame.length));
						fos.write(mixed);
						bgmLen = bis.read(bgmBuffer2);
						outedLen += bgmLen;
					}
				}
			}
			// A cancelled render has its output marked for deletion at exit and triggers no
			// callback.
			if (mCancel) {
				File f2 = new File(mOutPath);
				f2.deleteOnExit();
			} else {
				if (mListener != null) {
					mListener.onFinish();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Open or I/O failures report onError, and onFinish is then not called.
			if (mListener != null) {
				mListener.onError();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onError();
			}
		} finally {
			try {
				if (tis != null) {
					tis.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				// Only a concatenated temporary background is cleaned up, never the source track.
				if (FileUtils.exists(mBgmPath) && mBgmPath.endsWith(".bgmtmp")) {
					new File(mBgmPath).deleteOnExit();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void startMix(MixListener listener) {
		// The listener given here replaces the one passed to the constructor, and the cancel flag
		// is cleared before start.
		mListener = listener;
		mCancel = false;
		start();
	}

	@Override
	public void cacel() {
		// Only sets the flag; run() stops at its next loop check.
		mCancel = true;
	}
}
