/*
 * Wraps the platform MediaPlayer with a tracked state so that calls made in a state the player
 * would reject are skipped and never reach the native player. Each overridden call checks the
 * volatile mState and forwards to super only when the state allows it. It then updates mState
 * before or after the forward, and it catches and prints any exception instead of throwing it.
 * newInstance installs an error listener that moves the player to ERROR and then resets it to
 * IDLE, so a failed source needs a fresh setDataSource and prepare before it can play again.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.media.MediaPlayer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileDescriptor;

public class AVMediaPlayer extends MediaPlayer {

    /**
     * These are the state codes held in mState and follow the MediaPlayer lifecycle; callers read
     * them through judgeState and write them through setState.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_ERROR = 8;
    public static final int STATE_END = 9;
    // 当前播放器的状态
    private volatile int mState = STATE_IDLE;

    /**
     * The error listener sets ERROR and then calls reset, which leaves the state at IDLE when it
     * succeeds. Returning true marks the error as handled, so MediaPlayer does not go on to call
     * the completion listener. A plain constructor call gets no such listener.
     */
    public static AVMediaPlayer newInstance() {
        AVMediaPlayer player = new AVMediaPlayer();
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                boolean isHandle = false;
                // The cast holds because this listener is created only here and is attached to an
                // AVMediaPlayer.
                if(mp != null) {
                    AVMediaPlayer player = (AVMediaPlayer)mp;
                    player.setState(STATE_ERROR);
                    player.reset();
                    isHandle = true;
                }
                return isHandle;
            }
        });
        return player;
    }

    /**
     * Returns -1 outside INITIALIZED, PREPARED, STARTED and PAUSED, and also when the platform
     * call throws. COMPLETED and STOPPED therefore give -1 as well.
     */
    @Override
    public int getDuration() {
        // 只有在initialized、prepared、started、paused 状态下，才能获取时长
        if(mState == STATE_INITIALIZED || mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED) {
            try {
                return super.getDuration();
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        // No playback is possible in these states, so the native call is skipped; in the other
        // states a thrown exception also yields false.
        if(mState == STATE_IDLE || mState == STATE_ERROR || mState == STATE_END || mState == STATE_STOPPED) {
            return false;
        }
        try {
            return super.isPlaying();
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    // 是否准备好了资源
    public boolean isReadyToPlay() {
        // Unlike start, which rejects STOPPED, this also reports STOPPED as ready.
        return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_COMPLETED || mState == STATE_STOPPED;
    }

    public boolean judgeState(int state) {
        return mState == state;
    }

    @Override
    public void pause() {
        // PAUSED is recorded before the platform call, so it stays PAUSED even if super.pause
        // throws.
        if(mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED) {
            mState = STATE_PAUSED;
            try {
                super.pause();
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void prepare() {
        // PREPARED is set only after super.prepare returns. If prepare throws, mState stays at
        // PREPARING, and later prepare calls are ignored because they require INITIALIZED. The
        // override drops the checked exception, so callers need no try block.
        if(mState == STATE_INITIALIZED) {
            mState = STATE_PREPARING;
            try {
                super.prepare();
                mState = STATE_PREPARED;
            } catch(Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    @Override
    public void prepareAsync() {
        // Leaves mState at PREPARING, and nothing in this class moves it to PREPARED afterwards,
        // so that step has to come through setState.
        if(mState == STATE_INITIALIZED) {
            mState = STATE_PREPARING;
            try {
                super.prepareAsync();
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void release() {
        // END is set first and unconditionally, so every guarded call afterwards is skipped even
        // if super.release throws.
        mState = STATE_END;
        try {
            super.release();
        } catch(Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    @Override
    public void reset() {
        try {
            // IDLE is recorded only after a successful reset, and that is what allows
            // setDataSource to be called again.
            super.reset();
            mState = STATE_IDLE;
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 只有在prepared / started / paused 状态才能调用
    @Override
    public void seekTo(int msec) {
        // Calls made in any other state are dropped silently; msec is passed on unchanged.
        if(mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED) {
            try {
                super.seekTo(msec);
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        // Accepted only from IDLE, so a second source requires reset first. INITIALIZED is set
        // only when the platform call succeeds; a failure leaves mState at IDLE.
        if(mState == STATE_IDLE) {
            try {
                super.setDataSource(fd);
                mState = STATE_INITIALIZED;
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        // Same IDLE-only rule as the single-argument form; offset and length select a region of
        // fd.
        if(mState == STATE_IDLE) {
            try {
                super.setDataSource(fd, offset, length);
                mState = STATE_INITIALIZED;
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void setDataSource(String path) {
        // Same IDLE-only rule, applied to a path or URI string.
        if(mState == STATE_IDLE) {
            try {
                super.setDataSource(path);
                mState = STATE_INITIALIZED;
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes mState with no check, so the caller must keep it in step with the native player; the
     * error listener from newInstance uses it to mark ERROR.
     */
    public void setState(int state) {
        mState = state;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Not state-checked; any error is only printed.
        try {
            super.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 只有prepared / started / paused / completed才能调用
    @Override
    public void start() {
        // STARTED is recorded before the native call, so a start that throws still reports STARTED
        // to isPlaying's guard and to judgeState.
        if(mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mState = STATE_STARTED;
            try {
                super.start();
            } catch(Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void stop() {
        // Stop is skipped in these three states. Any other state, including PREPARING and
        // COMPLETED, becomes STOPPED before the native call.
        if(mState == STATE_IDLE || mState == STATE_ERROR || mState == STATE_END) {
            return;
        }
        mState = STATE_STOPPED;
        try {
            super.stop();
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
