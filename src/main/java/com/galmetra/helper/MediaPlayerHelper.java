/*
 * Wraps an Android MediaPlayer to play either a network URL or a raw resource descriptor, and
 * replays the last source when a track ends while looping is on. Two lazily created shared
 * instances exist, and each owns its own player and a background HandlerThread. That thread's
 * Handler maps messages 101, 103 and 105 to restart, release and getInstance. URL playback
 * prepares asynchronously and starts in onPrepared, while descriptor playback prepares and starts
 * synchronously. The integer mState is shared by all paths: pause writes 5, restart 4, onPrepared
 * 3 and release 0, and onCompletion reads it to decide whether to replay.
 */
package com.galmetra.helper;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.galmetra.App;
import com.galmetra.control.netstatus.NetCheckUtils;
import com.galmetra.utils.SP2Util;

import java.io.IOException;

/**
 * Registers itself as the buffering, prepared and completion listener, so each player created here
 * calls back into this object.
 */
public class MediaPlayerHelper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    /**
     * A second, separate helper created by getSecondaryInstance, with its own player and thread;
     * it shares only sLock with sInstance.
     */
    private static MediaPlayerHelper sSecondaryInstance;
    private static MediaPlayerHelper sInstance;
    public MediaPlayer mPlayer;
    /**
     * Playback state code read by onCompletion; the values written here are 0, 1, 3, 4 and 5.
     */
    public int mState = 0;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Fragment mFragment;
    private String mMusicPath = null;
    private onCompletionListener mCompletionListener;
    /**
     * Whether onCompletion replays the current source; playMusic forces it to true, and
     * playAssetFd copies its argument into it.
     */
    private boolean mLooping = true;
    /**
     * Zero-length array used only as the monitor for the double-checked creation of both
     * instances.
     */
    private static final byte[] sLock = new byte[0];

    /**
     * Last descriptor kept for looped playback; restart and onCompletion replay it only when
     * mMusicPath is empty.
     */
    private AssetFileDescriptor mAssetFd;

    public MediaPlayerHelper() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mState = 1;
            // The handler thread must be started before initHandler runs, because the handler is
            // built on that thread's Looper.
            initHandlerThread();
            initHandler();
            mState = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        if (mHandler == null) {
            // Messages are handled on playHandlerThread rather than on the caller's thread.
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 101:
                            restart();
                            break;
                        case 103:
                            release();
                            break;
                        case 105:
                            MediaPlayerHelper.getInstance();
                            break;
                    }
                }
            };
        }
    }

    public static MediaPlayerHelper getInstance() {
        // The outer test skips the lock once the instance exists, and the inner test stops two
        // threads that both passed the outer test from each building a player.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerHelper();
                }
            }
        }
        return sInstance;
    }

    public static MediaPlayerHelper getSecondaryInstance() {
        if (sSecondaryInstance == null) {
            synchronized (sLock) {
                if (sSecondaryInstance == null) {
                    sSecondaryInstance = new MediaPlayerHelper();
                }
            }
        }
        return sSecondaryInstance;
    }

    public void setFragment(Fragment pFragment) {
        mFragment = pFragment;
    }

    private void startPlayback() {
        ensurePlayer();
        try {
            // Stop followed by reset returns the player to its idle state, so setDataSource is
            // accepted even if a track was playing.
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mMusicPath);
            // Returns at once; onPrepared starts playback once preparation finishes.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recreates the player after release has set it to null and rewires the three listeners;
     * unlike the constructor, it does not set the stream type.
     */
    private void ensurePlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnBufferingUpdateListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
        }
    }

    private void initHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("playHandlerThread");
            mHandlerThread.start();
        }
    }

    public void playRawResource(int rawId) {
        try {
            // A false music_state setting turns off playback here and in playAssetFd; when the
            // setting is missing it counts as on.
            if (!SP2Util.getBoolean("music_state", true)) {
                return;
            }
            // The descriptor is kept in mAssetFd so that completion or restart can replay it.
            mAssetFd = App.getAppResources().openRawResourceFd(rawId);
            playAssetFd(mAssetFd, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playRawResourceLooped(int rawId, boolean pIsLooper) {
        try {
            // There is no music_state check here, but playAssetFd makes one; when the setting is
            // off, the opened descriptor stays in mAssetFd without playing.
            mAssetFd = App.getAppResources().openRawResourceFd(rawId);
            playAssetFd(mAssetFd, pIsLooper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playAssetFd(AssetFileDescriptor pAssetFd, boolean pIsLooper) {
        try {
            if (!SP2Util.getBoolean("music_state", true)) {
                return;
            }
            if (pAssetFd == null) {
                return;
            }
            mLooping = pIsLooper;
            ensurePlayer();
            mPlayer.reset();
            mPlayer.setDataSource(pAssetFd.getFileDescriptor(), pAssetFd.getStartOffset(), pAssetFd.getLength());
            // prepare blocks the calling thread until the player is ready, unlike the asynchronous
            // URL path.
            mPlayer.prepare();
            mPlayer.start();
            if (!pIsLooper) {
                // Dropping a one-shot descriptor stops onCompletion and restart from replaying it.
                pAssetFd.close();
                mAssetFd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCompletionListener(onCompletionListener pCompletionListener) {
        mCompletionListener = pCompletionListener;
    }

    public void playMusic(String pMusicPath) {
        try {
            mLooping = true;
            // mLooping is set before the checks, so it becomes true even when an empty path or no
            // network makes the call return early.
            if (TextUtils.isEmpty(pMusicPath) || !NetCheckUtils.isNetworkConnected(App.getAppContext())) {
                return;
            }
            // Storing the path makes later restart and onCompletion calls prefer this URL over any
            // kept mAssetFd.
            mMusicPath = pMusicPath;
            Logger.t("mediaPlayer").d("playMusic");
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMusicPath(String pMusicPath) {
        mMusicPath = pMusicPath;
    }

    /**
     * Stops and releases the player, closes the descriptor, nulls the player field and then drops
     * pending handler messages; an exception at any step silently skips the remaining steps.
     */
    public void release() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
                mState = 0;
                if (mAssetFd != null) {
                    mAssetFd.close();
                    mAssetFd = null;
                }
                mPlayer = null;
                mHandler.removeCallbacksAndMessages(null);
                Logger.t("mediaPlayer").d("release");
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Sets mState to 4 even when no player exists. With a player, it replays the URL if one is
     * set, or else the kept descriptor with looping on. After release has nulled mPlayer, it does
     * nothing.
     */
    public void restart() {
        try {
            mState = 4;
            if (mPlayer != null) {
                if (!TextUtils.isEmpty(mMusicPath)) {
                    playMusic(mMusicPath);
                } else if (mAssetFd != null) {
                    playAssetFd(mAssetFd, true);
                }
            }
            Logger.t("mediaPlayer").d("start");
        } catch (Exception e) {
            Logger.e(e,    "start");
        }
    }

    public void pause() {
        try {
            if (mPlayer == null) {
                return;
            }
            // Writing 5 before pausing makes a later onCompletion skip its replay.
            mState = 5;
            mPlayer.pause();
            Logger.t("mediaPlayer").d("pause");
        } catch (Exception e) {
            Logger.e(e,    "pause");
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.t("mediaPlayer").d("onBufferingUpdate %s", percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener runs before the replay decision, whatever the state or the looping flag.
        int tState = mState;
        boolean tLoop = mLooping;
        Logger.t("mediaPlayer").d("onCompletion %s", "onCompletion:" + tState + "isLooper=" + tLoop);
        if (mCompletionListener != null) {
            mCompletionListener.onCompleted();
        }
        try {
            // Restart playback unless paused (5) or stopped (6)
            if (mState != 5 && mState != 6) {
                if (mPlayer != null) {
                    // Example: after playMusic(url), mLooping is true and mMusicPath holds url, so
                    // completion calls playMusic(url) again, which stops, resets and prepares it
                    // anew.
                    if (mLooping) {
                        if (!TextUtils.isEmpty(mMusicPath)) {
                            playMusic(mMusicPath);
                        } else if (mAssetFd != null) {
                            playAssetFd(mAssetFd, true);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Starting here is what begins URL playback after prepareAsync; state 3 then marks the
            // player as started.
            mp.start();
            mState = 3;
            Logger.t("mediaPlayer").d("onPrepared");
        } catch (Exception ignored) {

        }
    }

    /**
     * Callback run from onCompletion each time a track ends, before any replay.
     */
    public interface onCompletionListener {
        void onCompleted();
    }
}
