package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;

/**
 * Stand-in for the Aliyun player SDK's IPlayer (com.aliyun.player), which is not served: the
 * listener types, the state codes and the rotate/mirror modes the app sets.
 */
public interface IPlayer {
    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum RotateMode {ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270}

    enum MirrorMode {MIRROR_MODE_NONE, MIRROR_MODE_HORIZONTAL, MIRROR_MODE_VERTICAL}

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }
}
