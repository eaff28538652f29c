/*
 * Records one audio track and one video track into a single file through Android MediaCodec
 * encoders and a MediaMuxer. Callers must run initThreads first: it creates the drain thread and
 * the listener list. prepare, start and stop only post tasks to that thread, where
 * prepareEncoders, _start, stopInternal and every drain and feed run. Video frames arrive through
 * the codec's input Surface. PCM audio enters through writeAudio into a ring buffer that
 * audioFeedTask copies into codec input buffers. drainEncoder adds tracks, starts the muxer once
 * every enabled track has a format, writes samples, and calls finish when every enabled track
 * reaches end of stream.
 */
package com.renvozo.flycamera;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 视频编码器核心类.
 */
public class MediaEncoder {
    /**
     * Bounds the total time writeAudio waits for ring space, and is the timeout that stopAndWait
     * uses.
     */
    public static final int STOP_TIMEOUT_MS = 2000;
    /**
     * TIME takes progress from the presentation times of encoded audio, reported only after the
     * first video sample. SAMPLES adds the duration of each writeAudio call. FRAMES adds the
     * duration of each chunk queued into the audio codec.
     */
    public static final int PROGRESS_MODE_TIME = 0;
    public static final int PROGRESS_MODE_SAMPLES = 1;
    public static final int PROGRESS_MODE_FRAMES = 2;
    private static final String TAG = "FLY_Encoder";

    /**
     * Selector passed to drainEncoder; the muxer's own track indices are held separately in
     * videoTrackIndex and audioTrackIndex.
     */
    private static final int TRACK_VIDEO = 0;
    private static final int TRACK_AUDIO = 1;

    /**
     * STATE_RELEASED holds until initThreads runs and again after release. STATE_IDLE follows
     * initThreads and releaseCodecs. STATE_PREPARED follows a successful prepareEncoders, and
     * STATE_RECORDING follows _start. STATE_FIRST_FRAME is reached once every enabled track has
     * written a sample. STATE_STOPPING follows the normal stop request, and codec exceptions set
     * STATE_ERROR.
     */
    private static final int STATE_PREPARED = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_FIRST_FRAME = 2;
    private static final int STATE_STOPPING = 3;
    private static final int STATE_IDLE = 4;
    private static final int STATE_ERROR = 5;
    private static final int STATE_RELEASED = -1;

    /**
     * Codes given to onStart; _start sends 0 on success and ERROR_5 when the encoder is not in the
     * prepared state.
     */
    public final class StartError {
        public static final int ERROR_1 = 1;
        public static final int ERROR_2 = 2;
        public static final int ERROR_3 = 3;
        public static final int ERROR_4 = 4;
        public static final int ERROR_5 = 5;
    }

    /**
     * Codes given to onPrepareResult; prepareEncoders sends 0 on success, ERROR_1, ERROR_4 or
     * ERROR_6 from the checks, and also the literals 8 and 9.
     */
    public final class PrepareError {
        public static final int ERROR_1 = 1;
        public static final int ERROR_2 = 2;
        public static final int ERROR_3 = 3;
        public static final int ERROR_4 = 4;
        public static final int ERROR_5 = 5;
        public static final int ERROR_6 = 6;
    }

    /**
     * Codes given to onStop; this class sends NORMAL, MAX_DURATION, TIMEOUT, NOT_RECORDING and
     * RUNTIME_ERROR.
     */
    public static class StopReason {
        public static final int NORMAL = 0;
        public static final int REASON_1 = 1;
        public static final int TIMEOUT = 2;
        public static final int NOT_RECORDING = 3;
        public static final int REASON_4 = 4;
        public static final int REASON_5 = 5;
        public static final int REASON_6 = 6;
        public static final int MAX_DURATION = 7;
        public static final int REASON_8 = 8;
        public static final int RUNTIME_ERROR = 9;
    }

    /**
     * onAudioStart is called from _start once the ring buffer is reset, so the capture side can
     * begin calling writeAudio; onAudioStop is called once from notifyStopped.
     */
    public interface AudioCallback {
        void onAudioStart();

        void onAudioStop();
    }

    /**
     * onVideoStart comes from _start when audio is off, or from the first audioFeedTask run when
     * both tracks are on; onVideoStop is called from every stop path that follows a matching
     * start.
     */
    public interface VideoCallback {
        void onVideoStart();

        void onVideoStop();
    }

    /**
     * Most callbacks run on the drain thread. onProgress also runs on the writeAudio caller's
     * thread in SAMPLES mode, and on the updateVideoProgress caller's thread when audio is off.
     */
    public interface EncoderListener {
        void onVideoFileAvailable();

        void onPrepareResult(int error);

        void onProgress(long currentUs);

        void onStart(int error);

        void onStop(int reason);
    }

    /**
     * Not volatile, yet it is written on the drain thread and read by public methods on caller
     * threads.
     */
    private int state = STATE_RELEASED;

    /**
     * Volatile because setters run on caller threads while the drain thread reads them during
     * prepare, start, drain and release.
     */
    private volatile boolean videoEnabled = true;
    private volatile boolean audioEnabled = true;

    private String outputPath;
    private MediaMuxer muxer;
    private MediaCodec videoCodec = null;
    private MediaCodec audioCodec = null;
    TrackWriter videoWriter;
    TrackWriter audioWriter;
    private int videoTrackIndex;
    private int audioTrackIndex;
    /**
     * Starts at -1 so a first sample stamped 0 still passes the strictly-greater test in
     * drainEncoder; releaseCodecs resets both to -1.
     */
    private long lastAudioPtsUs = -1;
    private long lastVideoPtsUs = -1;
    /**
     * Both must be true, or the other track disabled, before state moves to STATE_FIRST_FRAME and
     * onVideoFileAvailable fires.
     */
    private boolean firstAudioWritten;
    private boolean firstVideoWritten;
    /**
     * Polling interval for stopInternal when a stop arrives before any first frame; the next two
     * fields add up the time spent waiting across reposts.
     */
    private long waitPollMs = 100;
    private long waitStartMillis;
    private long waitElapsedMillis;
    /**
     * With the default 0, a stop during STATE_RECORDING times out on its first run.
     * waitStartMillis is set to now, elapsed adds 0, and 0 >= 0 calls handleTimeout.
     */
    private long firstFrameTimeoutMs = 0;

    /**
     * Width of one PCM sample in bytes; 2 means 16-bit audio. It drives both bytesToUs and the
     * ring size.
     */
    private int bytesPerSample = 2;
    private boolean muxerStarted = false;
    private boolean videoTrackAdded = false;
    private boolean audioTrackAdded = false;
    /**
     * Set when the encoder emits an output buffer flagged end-of-stream; finish runs when every
     * enabled track has one.
     */
    private boolean videoEOS = false;
    /**
     * Set after the stop path has drained video to end of stream, or by handleTimeout. From then
     * on drainEncoder returns at once for video.
     */
    private boolean videoEosSignaled;
    private boolean audioEOS = false;
    /**
     * Set once the end-of-stream input buffer has been queued, or by handleTimeout. After that
     * audioFeedTask queues nothing, and the audio drain keeps polling on try-again instead of
     * returning.
     */
    private boolean audioEosQueued;
    /**
     * Written under audioLockForStop so writeAudio cannot publish new data after the stop path
     * decides to queue end of stream.
     */
    private volatile boolean audioStopRequested;
    /**
     * True between onAudioStart and onAudioStop; writeAudio drops its data while it is false.
     */
    private boolean audioStarted = false;
    private boolean videoCallbackStarted;

    /**
     * The muxer thread is created in each successful prepareEncoders and quit in releaseCodecs.
     * The single drain thread lives from initThreads to release and serializes all codec work.
     */
    private Handler muxerHandler;
    private HandlerThread muxerThread;
    private Handler drainHandler;
    private HandlerThread drainThread;

    private VideoCallback videoCallback;
    private AudioCallback audioCallback;
    // ring buffer of raw audio data, written by writeAudio and read by audioFeedTask
    byte[] audioBuffer;
    /**
     * Step used to push a non-increasing video timestamp forward. With the default 24 fps it is
     * 1000000 / 24 / 2 = 20833 µs in integer math.
     */
    private long frameDurationUs;

    /**
     * Created by getInputSurface and released in releaseCodecs or on the next getInputSurface
     * call.
     */
    private Surface inputSurface;

    /**
     * Created by initThreads and set to null by release; addListener depends on that order.
     */
    private ArrayList<EncoderListener> listeners;
    /**
     * Tasks are kept as fields so removeCallbacks can drop a pending copy before reposting, which
     * merges repeated requests into one run.
     */
    private Runnable videoDrainTask = new Runnable() {
        @Override
        public void run() {
            drainEncoder(TRACK_VIDEO);
        }
    };
    private Runnable audioDrainTask = new Runnable() {
        @Override
        public void run() {
            drainEncoder(TRACK_AUDIO);
        }
    };
    private Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            prepareEncoders();
        }
    };
    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            _start();
        }
    };
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopInternal();
        }
    };
    /**
     * Ring indices into audioBuffer, starting at -1 until prepare or start sets them to 0. Equal
     * values mean empty. writeAudio always leaves one byte free, so a full ring never looks empty.
     */
    int audioReadPos = -1;
    int audioWritePos = -1;
    /**
     * writeAudio waits here when the ring is full, and audioFeedTask notifies after it consumes
     * data.
     */
    private Object audioLock = new Object();
    /**
     * Default 600000 ms, which is ten minutes; updateProgress stops the recording once progressUs
     * exceeds 600000000 µs. It also scales the storage estimate.
     */
    private long maxDurationMs = 10 * 60 * 1000;
    /**
     * Free space that must remain beyond estimateOutputBytes for prepare to pass the storage
     * check.
     */
    private long minStorageBytes = 1024 * 1024;
    private boolean maxDurationReached = false;
    private Object audioLockForStop = new Object();
    private long progressUs;
    /**
     * Presentation time stamped on each audio input buffer. It starts at 0 on each start and grows
     * by the duration of the bytes queued.
     */
    private long audioPresentationUs;
    /**
     * stopSync waits on this lock until notifyStopped sets recordStopped.
     */
    private Object lockForSyncStop = new Object();
    private volatile boolean recordStopped;
    /**
     * prepareAndStartSync waits on this lock until the posted task sets prepareAndStartDone.
     */
    private Object prepareLock = new Object();
    private volatile boolean prepareAndStartDone;
    private int progressMode = PROGRESS_MODE_TIME;
    /**
     * When true, notifyStopped calls preloadCodecs so the next prepareEncoders can reuse codecs
     * that already exist.
     */
    private boolean preloadOnStop = false;

    /**
     * Runs on the drain thread and moves pending PCM from the ring into at most one codec input
     * buffer per run. It reposts itself when data remains or no input buffer is free.
     */
    private Runnable audioFeedTask = new Runnable() {
        @Override
        public void run() {
            if (!isRecording()) {
                return;
            }
            // When both tracks are on, onVideoStart is held back until this first feed run after
            // start.
            if (!videoCallbackStarted) {
                if (audioEnabled && videoEnabled && videoCallback != null) {
                    videoCallback.onVideoStart();
                    videoCallbackStarted = true;
                }
            }
            if (!audioEosQueued) {
                // The write position is read once because writeAudio may advance it concurrently;
                // every length below uses this snapshot.
                int localWritePos = audioWritePos;
                // An empty ring is skipped only while no stop is pending. After a stop it goes on,
                // so an end-of-stream buffer, possibly of zero bytes, is still queued.
                if (localWritePos == audioReadPos && !audioStopRequested) {
                    Log.d(TAG, "empty audio buffer write to codec");
                } else {
                    ByteBuffer[] inputBuffers;
                    try {
                        inputBuffers = audioCodec.getInputBuffers();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "getInputBuffers throw exception");
                        e.printStackTrace();
                        state = STATE_ERROR;
                        stop();
                        return;
                    }

                    // Each feed attempt also schedules an audio drain so encoded output keeps
                    // leaving the codec and input buffers come free.
                    scheduleAudioDrain();

                    int inputIndex;
                    try {
                        inputIndex = audioCodec.dequeueInputBuffer(0);
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "dequeueInputBuffer throw exception");
                        e.printStackTrace();
                        state = STATE_ERROR;
                        stop();
                        return;
                    }
                    // No input buffer is free right now, so it retries in 10 ms instead of
                    // blocking the drain thread.
                    if (inputIndex < 0) {
                        drainHandler.removeCallbacks(audioFeedTask);
                        drainHandler.postDelayed(audioFeedTask, 10);
                    } else {
                        ByteBuffer inputBuffer = inputBuffers[inputIndex];
                        int readyLen = inputBuffer.remaining();
                        int pendingLen;
                        // Pending length counts across the wrap. For example, with a ring of 88200
                        // bytes, read at 88000 and write at 100, it is 100 + 200 = 300.
                        if (localWritePos >= audioReadPos) {
                            pendingLen = localWritePos - audioReadPos;
                        } else {
                            pendingLen = localWritePos + (audioBuffer.length - audioReadPos);
                        }
                        boolean tooSmall;
                        // If the data exceeds the buffer's remaining space, only that space is
                        // filled and the rest waits for the next run.
                        if (pendingLen > readyLen) {
                            Log.w(TAG, "input buffer too small," + pendingLen + ":" + readyLen);
                            tooSmall = true;
                        } else {
                            readyLen = pendingLen;
                            tooSmall = false;
                        }
                        // For example, 4410 bytes at 2 bytes per sample, 44100 Hz and one channel
                        // gives 1000000 * 4410 / 2 / 44100 / 1 = 50000 µs.
                        long inputUs = bytesToUs(readyLen);

                        if (progressMode == PROGRESS_MODE_FRAMES) {
                            progressUs += inputUs;
                            updateProgress();
                        }
                        if (readyLen != 0) {
                            int lenLeft2 = 0;
                            int lenLeft1 = readyLen;
                            // A chunk that crosses the end of the ring is copied in two parts: the
                            // tail of the array first, then the start.
                            if (audioReadPos + readyLen > audioBuffer.length) {
                                lenLeft1 = audioBuffer.length - audioReadPos;
                                lenLeft2 = readyLen - lenLeft1;
                            }
                            if (lenLeft1 != 0) {
                                inputBuffer.put(audioBuffer, audioReadPos, lenLeft1);
                            }
                            if (lenLeft2 != 0) {
                                inputBuffer.put(audioBuffer, 0, lenLeft2);
                            }
                        }
                        // The read position advances by what was copied and wraps to 0 at the ring
                        // length.
                        audioReadPos = (audioReadPos + readyLen) % audioBuffer.length;

                        // A partial fill is never flagged end-of-stream, even after a stop; the
                        // immediate repost carries the rest, and a later buffer gets the flag.
                        if (tooSmall) {
                            Log.d(TAG, "some audio data left");
                            audioCodec.queueInputBuffer(inputIndex, 0, readyLen, audioPresentationUs, 0);
                            drainHandler.removeCallbacks(audioFeedTask);
                            drainHandler.post(audioFeedTask);
                        } else {
                            if (audioStopRequested) {
                                audioEosQueued = true;
                                Log.d(TAG, "queue last audio buffer:" + audioPresentationUs);
                                audioCodec.queueInputBuffer(inputIndex, 0, readyLen, audioPresentationUs,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                audioCodec.queueInputBuffer(inputIndex, 0, readyLen, audioPresentationUs, 0);
                            }
                        }
                        // The timestamp advances only after queuing, so each buffer is stamped
                        // with the total duration queued before it.
                        audioPresentationUs += inputUs;

                        // Wakes a writeAudio caller waiting for ring space now that bytes were
                        // consumed.
                        synchronized (audioLock) {
                            audioLock.notify();
                        }
                    }
                }
            }
        }
    };

    /**
     * Only the default formats are built here; initThreads must still run before prepare, start,
     * stop or addListener.
     */
    public MediaEncoder() {
        Log.d(TAG, "new Encoder");
        videoFormat = new MediaFormat();
        audioFormat = new MediaFormat();

        configureFormats();
    }

    /**
     * Runs inside drainEncoder on the drain thread once the last enabled track reports end of
     * stream. It drops queued tasks, frees codecs and the muxer, and reports MAX_DURATION if
     * updateProgress set the flag, otherwise NORMAL.
     */
    private void finish() {
        Log.d(TAG, "done");
        drainHandler.removeCallbacksAndMessages(null);
        releaseCodecs();
        if (maxDurationReached) {
            notifyStopped(StopReason.MAX_DURATION);
        } else {
            notifyStopped(StopReason.NORMAL);
        }
    }

    /**
     * Multiplies in long first to keep precision. For example, 88200 bytes at 2 bytes, 44100 Hz
     * and one channel gives 1000000 µs; a zero divisor throws ArithmeticException.
     */
    public static long bytesToDurationUs(int len, int bytesPerSample,
            int sampleRate, int channleCount) {
        return 1000000L * len / bytesPerSample / sampleRate / channleCount;
    }

    /**
     * Walks every encoder and each of its supported types, and logs each profile and level pair.
     * Values are matched only against the AVC constants, and anything unmatched logs as "UNKNOW".
     */
    public static void logCodecProfiles() {
        int num = MediaCodecList.getCodecCount();
        for (int i = 0; i < num; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int i2 = 0; i2 < types.length; i2++) {
                    MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(types[i2]);
                    MediaCodecInfo.CodecProfileLevel[] profiles = cap.profileLevels;
                    if (profiles != null) {
                        for (int i3 = 0; i3 < profiles.length; i3++) {
                            String level = "UNKNOW";
                            String profile = "UNKNOW";
                            switch (profiles[i3].level) {
                                case CodecProfileLevel.AVCLevel1:
                                    level = "1";
                                    break;
                                case CodecProfileLevel.AVCLevel1b:
                                    level = "1b";
                                    break;
                                case CodecProfileLevel.AVCLevel12:
                                    level = "12";
                                    break;
                                case CodecProfileLevel.AVCLevel13:
                                    level = "13";
                                    break;
                                case CodecProfileLevel.AVCLevel2:
                                    level = "2";
                                    break;
                                case CodecProfileLevel.AVCLevel21:
                                    level = "21";
                                    break;
                                case CodecProfileLevel.AVCLevel22:
                                    level = "22";
                                    break;
                                case CodecProfileLevel.AVCLevel3:
                                    level = "3";
                                    break;
                                case CodecProfileLevel.AVCLevel31:
                                    level = "31";
                                    break;
                                case CodecProfileLevel.AVCLevel32:
                                    level = "32";
                                    break;
                                case CodecProfileLevel.AVCLevel4:
                                    level = "4";
                                    break;
                                case CodecProfileLevel.AVCLevel41:
                                    level = "41";
                                    break;
                                case CodecProfileLevel.AVCLevel42:
                                    level = "42";
                                    break;
                                case CodecProfileLevel.AVCLevel5:
                                    level = "5";
                                    break;
                                case CodecProfileLevel.AVCLevel51:
                                    level = "51";
                                    break;
                                case CodecProfileLevel.AVCLevel52:
                                    level = "52";
                                    break;
                                case CodecProfileLevel.AVCLevel11:
                                    level = "11";
                                    break;
                            }
                            switch (profiles[i3].profile) {
                                case CodecProfileLevel.AVCProfileBaseline:
                                    profile = "baseline";
                                    break;
                                case CodecProfileLevel.AVCProfileHigh:
                                    profile = "high";
                                    break;
                                case CodecProfileLevel.AVCProfileHigh10:
                                    profile = "high10";
                                    break;
                                case CodecProfileLevel.AVCProfileHigh422:
                                    profile = "high422";
                                    break;
                                case CodecProfileLevel.AVCProfileHigh444:
                                    profile = "high444";
                                    break;
                                case CodecProfileLevel.AVCProfileMain:
                                    profile = "main";
                                    break;
                                case CodecProfileLevel.AVCProfileExtended:
                                    profile = "extended";
                                    break;
                            }
                            Log.d(TAG, "level:" + level + " profile:" + profile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rounds to the nearest multiple of 16, with a remainder of 8 rounding up. For example, 1080
     * becomes 1088, 1085 becomes 1088, and 1031 becomes 1024.
     */
    private int alignTo16(int x) {
        int mod = x % 16;
        if (mod != 0) {
            if (mod <= 7) {
                x -= mod;
            } else {
                x += (16 - mod);
            }
        }
        return x;
    }

    private void notifyPrepareResult(int code) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPrepareResult(code);
            }
        }
    }

    /**
     * Runs on the drain thread. Setting STATE_RECORDING lets the guarded drain and feed tasks run.
     * Codecs start before onStart, and the ring is reset before onAudioStart so the first
     * writeAudio sees an empty buffer.
     */
    private void _start() {
        Log.d(TAG, "_start");
        if (state == STATE_PREPARED) {
            videoCallbackStarted = false;
            if (!audioEnabled && videoEnabled && videoCallback != null) {
                videoCallbackStarted = true;
                videoCallback.onVideoStart();
            }

            state = STATE_RECORDING;

            firstAudioWritten = false;
            firstVideoWritten = false;

            videoEOS = false;
            audioEOS = false;
            maxDurationReached = false;

            if (videoEnabled) {
                videoEosSignaled = false;
                videoCodec.start();
            }
            if (audioEnabled) {
                audioCodec.start();
                audioEosQueued = false;
                audioPresentationUs = 0;
            }
            progressUs = 0;

            // Resets the first-frame wait that stopInternal adds up; -1 marks that no wait has
            // started.
            waitStartMillis = -1;
            waitElapsedMillis = 0;

            audioStopRequested = false;

            notifyStart(0);

            if (audioEnabled) {
                audioReadPos = 0;
                audioWritePos = 0;

                if (audioCallback != null) {
                    Log.d(TAG, "onAudioShouldStart");
                    audioCallback.onAudioStart();
                } else {
                    Log.w(TAG, "audio should start but callback not found");
                }
                // Set only after onAudioStart returns, so writeAudio calls made while that
                // callback runs are dropped.
                audioStarted = true;
            }
        } else {
            // Any state other than prepared, including a second start while recording, reports
            // ERROR_5 without touching the codecs.
            Log.d(TAG, "START_ERROR_ENCODER_NOT_YET_PREPARED");
            notifyStart(StartError.ERROR_5);
        }
    }

    /**
     * Uses the current audio format's sample rate and channel count with bytesPerSample.
     */
    private long bytesToUs(int bytes) {
        return bytesToDurationUs(bytes, bytesPerSample,
                audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }

    /**
     * Runs on the drain thread and branches on state. STATE_RECORDING means some enabled track has
     * no sample yet, so it polls until firstFrameTimeoutMs. STATE_FIRST_FRAME takes the normal
     * stop, and STATE_ERROR releases and reports a runtime error. Every other state, STATOPPING
     * included, reports NOT_RECORDING.
     */
    private void stopInternal() {
        Log.d(TAG, "_stop");
        if (state == STATE_RECORDING) {
            Log.d(TAG, "waitting for first frame");
            if (waitStartMillis < 0) {
                waitStartMillis = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            // Elapsed time adds up across reposts. With a 500 ms timeout and 100 ms polling, about
            // five reposts pass before handleTimeout.
            waitElapsedMillis += (now - waitStartMillis);

            if (waitElapsedMillis >= firstFrameTimeoutMs) {
                handleTimeout();
                return;
            }
            waitStartMillis = now;
            drainHandler.postDelayed(stopTask, waitPollMs);
        } else if (state == STATE_FIRST_FRAME) {
            if (videoCallbackStarted && videoCallback != null) {
                videoCallback.onVideoStop();
            }

            state = STATE_STOPPING;

            // The flag is set under audioLockForStop, so writeAudio publishes no more data. The
            // feed task then drains what remains in the ring and queues end of stream.
            if (audioEnabled) {
                synchronized (audioLockForStop) {
                    audioStopRequested = true;
                    drainHandler.removeCallbacks(audioFeedTask);
                    drainHandler.post(audioFeedTask);
                }
            }
            // With state now STOPPING, the video drain keeps polling on try-again, so this call
            // returns only after video end of stream. That may already run finish if audio has
            // ended; only then is videoEosSignaled set.
            if (videoEnabled) {
                videoCodec.signalEndOfInputStream();
                drainEncoder(TRACK_VIDEO);
                videoEosSignaled = true;
            }
        } else if (state == STATE_ERROR) {
            Log.d(TAG, "STOP_ERROR_RUNTIME_EXCEPTION");
            if (videoCallbackStarted && videoCallback != null) {
                videoCallback.onVideoStop();
            }

            drainHandler.removeCallbacksAndMessages(null);
            releaseCodecs();
            notifyStopped(StopReason.RUNTIME_ERROR);
        } else {
            Log.d(TAG, "STOP_ERROR_RECORD_NOT_YET_START");
            notifyStopped(StopReason.NOT_RECORDING);
        }
        Log.d(TAG, "end _stop");
    }

    /**
     * Both end-of-stream flags are set so later feed and video drain runs do nothing. Codecs and
     * muxer are freed after a 10 ms pause, and TIMEOUT is reported; releaseCodecs leaves state
     * IDLE, which makes queued tasks return early.
     */
    private void handleTimeout() {
        Log.d(TAG, "handle timeout");
        if (videoCallbackStarted && videoCallback != null) {
            videoCallback.onVideoStop();
        }
        videoEosSignaled = true;
        audioEosQueued = true;
        Log.d(TAG, "sleep 10 milliseconds");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "unsleep");
        releaseCodecs();
        Log.d(TAG, "STOP_ERROR_WAITTING_FIRST_FRAME_TIME_OUT");
        notifyStopped(StopReason.TIMEOUT);

    }

    private void notifyStart(int code) {
        Log.d(TAG, "_onStart:" + code);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStart(code);
            }
        }
    }

    /**
     * The order is onAudioStop first, then listeners, then waking any stopSync waiter, then
     * optionally preloading codecs for the next prepare.
     */
    private void notifyStopped(int code) {
        Log.d(TAG, "_onStop:" + code);
        if (audioStarted) {
            if (audioCallback != null) {
                Log.d(TAG, "onAudioShouldStop");
                audioCallback.onAudioStop();
            } else {
                Log.d(TAG, "audio should stop but callback not found");
            }
            audioStarted = false;
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStop(code);
            }
        }
        synchronized (lockForSyncStop) {
            recordStopped = true;
            lockForSyncStop.notify();
            Log.d(TAG, "notify record stopped lock");
        }
        if (preloadOnStop) {
            preloadCodecs();
        }
    }

    /**
     * Listeners get the value before the limit check. Once the limit trips, onProgress stops and
     * stop is posted a single time, because maxDurationReached stays true until the next _start.
     */
    private void updateProgress() {
        if (!maxDurationReached) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onProgress(progressUs);
                }
            }
            if (progressUs > maxDurationMs * 1000) {
                Log.d(TAG, "exceed max duration");
                maxDurationReached = true;
                stop();
            }
        }
    }

    private void notifyVideoFileAvailable() {
        Log.d(TAG, "_onVideoFileAvailable");
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onVideoFileAvailable();
            }
        }
    }

    /**
     * Pulls every available output buffer from one encoder without blocking and routes it to the
     * muxer. A track whose format is added before the muxer starts returns early, leaving its
     * output in the codec. A request for a disabled track throws.
     */
    private void drainEncoder(int trackIndex) {
        MediaCodec encoder;

        if (!isRecording()) {
            Log.d(TAG, "not in recording state:" + state);
            return;
        }

        if (trackIndex == TRACK_AUDIO && audioEnabled) {
            if (audioTrackAdded && !muxerStarted) {
                return;
            }
            encoder = audioCodec;
        } else {
            if (trackIndex != TRACK_VIDEO || !videoEnabled) {
                throw new RuntimeException("error data type:"
                        + Integer.toString(trackIndex));
            }
            if (videoEosSignaled) {
                return;
            }
            encoder = videoCodec;
            if (videoTrackAdded && !muxerStarted) {
                return;
            }
        }

        ByteBuffer[] encoderOutputBuffers;
        try {
            // A failure here or in dequeue moves to STATE_ERROR and posts stop, which then
            // releases everything and reports RUNTIME_ERROR.
            encoderOutputBuffers = encoder.getOutputBuffers();
        } catch (IllegalStateException e) {
            Log.e(TAG, "getOutputBuffers throw exception");
            e.printStackTrace();
            state = STATE_ERROR;
            stop();
            return;
        }

        while (true) {
            BufferInfo bufferInfo = new BufferInfo();
            int encoderOutputBufIndex;
            try {
                encoderOutputBufIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
            } catch (IllegalStateException e) {
                Log.e(TAG, "dequeueOutputBuffer throw exception");
                e.printStackTrace();
                state = STATE_ERROR;
                stop();
                return;
            }

            if (encoderOutputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // keep polling only while the end of stream is still expected
                if (trackIndex == TRACK_AUDIO) {
                    if (!audioEosQueued) {
                        break;
                    }
                } else {
                    if (state != STATE_STOPPING) {
                        break;
                    }
                }

            } else if (encoderOutputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Older codec APIs can swap their output buffer array, so the local array is
                // refreshed before the next index is used.
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderOutputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each track is added once its real output format is known. The muxer starts only
                // when every enabled track has been added. The other track is then drained at once
                // to flush output it held back while waiting.
                MediaFormat newFormat = encoder.getOutputFormat();
                int targetTrackIndex = muxer.addTrack(newFormat);
                if (trackIndex == TRACK_AUDIO) {
                    audioTrackAdded = true;
                    audioTrackIndex = targetTrackIndex;
                    audioWriter.setTrackIndex(audioTrackIndex);
                    // The muxer cannot start yet; this track's output stays queued in the codec
                    // until the video format arrives.
                    if (!videoTrackAdded && videoEnabled) {
                        break;
                    }
                    Log.d(TAG, "start muxer");
                    muxer.start();
                    muxerStarted = true;
                    if (videoEnabled) {
                        drainEncoder(TRACK_VIDEO);
                    }
                } else {
                    videoTrackIndex = targetTrackIndex;
                    videoWriter.setTrackIndex(videoTrackIndex);
                    videoTrackAdded = true;
                    if (!audioTrackAdded && audioEnabled) {
                        break;
                    }
                    Log.d(TAG, "start muxer");
                    muxer.start();
                    muxerStarted = true;
                    if (audioEnabled) {
                        drainEncoder(TRACK_AUDIO);
                    }
                }
            } else if (encoderOutputBufIndex < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: "
                        + encoderOutputBufIndex);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderOutputBufIndex];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer "
                            + encoderOutputBufIndex + " was null");
                }
                // Codec-config buffers are not written as samples; that data reaches the muxer
                // through the format passed to addTrack.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    int checkTrackIndex = (trackIndex == TRACK_AUDIO)
                            ? audioTrackIndex : videoTrackIndex;
                    ((Buffer) encodedData).position(bufferInfo.offset);
                    ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                    final boolean shouldWriteToMuxer;
                    if (trackIndex == TRACK_AUDIO) {
                        // An audio buffer whose timestamp does not strictly increase is dropped
                        // entirely.
                        if (bufferInfo.presentationTimeUs > lastAudioPtsUs) {
                            lastAudioPtsUs = bufferInfo.presentationTimeUs;
                            shouldWriteToMuxer = true;
                        } else {
                            shouldWriteToMuxer = false;
                            Log.w(TAG, "wrong audio time stamp");
                        }
                    } else {
                        shouldWriteToMuxer = true;
                        // A video buffer is never dropped; a bad timestamp is replaced. For
                        // example, after 1000000 µs at 24 fps, the sample is stamped 1020833 µs.
                        if (bufferInfo.presentationTimeUs > lastVideoPtsUs) {
                            lastVideoPtsUs = bufferInfo.presentationTimeUs;
                        } else {
                            Log.w(TAG, "wrong video time stamp");
                            lastVideoPtsUs += frameDurationUs;
                            bufferInfo.presentationTimeUs = lastVideoPtsUs;
                        }
                    }
                    if (shouldWriteToMuxer) {
                        if (trackIndex == TRACK_VIDEO) {
                            // The sample goes to videoWriter and is then pushed toward the muxer
                            // on the muxer thread.
                            videoWriter.writeSample(encodedData, bufferInfo);
                            videoWriter.pushToMuxer(muxer, muxerHandler);
                            // State becomes STATE_FIRST_FRAME only when the second enabled track
                            // writes its first sample. That lets stopInternal take the normal path
                            // instead of polling.
                            if (!firstVideoWritten) {
                                Log.d(TAG, "first video frame writted");
                                firstVideoWritten = true;
                                if (firstAudioWritten || !audioEnabled) {
                                    state = STATE_FIRST_FRAME;
                                    notifyVideoFileAvailable();
                                }

                            }
                        } else {
                            // In TIME mode, progress is the latest audio timestamp, and it is
                            // reported only once video has started writing.
                            if (progressMode == PROGRESS_MODE_TIME) {
                                progressUs = bufferInfo.presentationTimeUs;
                                if (firstVideoWritten) {
                                    updateProgress();
                                }
                            }
                            audioWriter.writeSample(encodedData, bufferInfo);
                            audioWriter.pushToMuxer(muxer, muxerHandler);
                            if (!firstAudioWritten) {
                                Log.d(TAG, "first audio frame writted");
                                firstAudioWritten = true;
                                if (firstVideoWritten || !videoEnabled) {
                                    state = STATE_FIRST_FRAME;
                                    notifyVideoFileAvailable();
                                }
                            }
                        }
                    }
                }
                // The buffer goes back to the codec only after writeSample has received it, and
                // before the end-of-stream check.
                encoder.releaseOutputBuffer(encoderOutputBufIndex, false);
                // An end-of-stream output cancels this track's pending drains. finish runs only
                // when the other track has also ended or is disabled.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (state != STATE_STOPPING) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    if (trackIndex == TRACK_VIDEO) {
                        Log.d(TAG, "video stream finished");
                        videoEOS = true;
                        drainHandler.removeCallbacks(videoDrainTask);
                        if (audioEOS || !audioEnabled) {
                            finish();
                        }
                    } else {
                        Log.d(TAG, "audio stream finished");
                        audioEOS = true;
                        drainHandler.removeCallbacks(audioDrainTask);
                        if (videoEOS || !videoEnabled) {
                            finish();
                        }
                    }
                    Log.d(TAG, "break due to eof");
                    // Nothing follows end of stream, so the loop ends even while STOPPING, when
                    // try-again would otherwise keep it polling.
                    break;
                }
            }
        }
    }

    private MediaFormat videoFormat, audioFormat;

    /**
     * Defaults are AVC fed from a Surface at 4 Mbps, 24 fps and one-second keyframe spacing, plus
     * AAC-LC mono at 44100 Hz, 128 kbps and 16384-byte input. Width and height are set only by
     * setVideoSize, so it must run before prepare and getVideoSize.
     */
    private void configureFormats() {
        videoFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
        int frameRate = 24;
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        frameDurationUs = (1000 * 1000 / frameRate / 2);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096 * 4);
        videoEnabled = true;
        audioEnabled = true;
    }

    public void setIFrameInterval(int interval) {
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);
    }

    /**
     * Checks run in order: hardware encode support, idle state, an existing ancestor of the output
     * path, and free space. Each enabled codec is then created, or reused from preloadCodecs, and
     * configured. The muxer is opened, and the muxer thread starts only after every step succeeds.
     */
    private boolean prepareEncoders() {
        Log.d(TAG, "_prepare");

        if (!OrientationUtils.isHardwareEncodeSupported()) {
            Log.d(TAG, "PREPARE_ERROR_HARDWARE_ENCODE_UNSUPPORTED");
            notifyPrepareResult(PrepareError.ERROR_4);
            return false;
        } else if (state != STATE_IDLE) {
            Log.d(TAG, "PREPARE_ERROR_PREVIOUS_TASK_NOT_COMPLETED");
            notifyPrepareResult(PrepareError.ERROR_1);
            return false;
        }
        // Walks up to the nearest existing ancestor so StatFs can measure its volume; for
        // /a/b/c.mp4 where only /a exists, it measures /a.
        File file = new File(outputPath);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            Log.d(TAG, "PREPARE_ERROR_ILLEGAL_OUTPUT_FILE_PATH");
            notifyPrepareResult(8);
            return false;
        }

        // Uses the worst case of a full maxDurationMs at the configured bitrates.
        final long videoSize = estimateOutputBytes();
        Log.d(TAG, "the output video would at most occupy about " + Float.toString(videoSize / 1024f / 1024f)
                + " mb");
        StatFs stat = new StatFs(file.getPath());
        long availableBytes = stat.getAvailableBytes();
        Log.d(TAG, "available storage for video out path is " + Long.toString(availableBytes) + " bytes");
        // Fails unless the estimate plus minStorageBytes fits in the free space.
        if (videoSize + minStorageBytes > availableBytes) {
            Log.d(TAG, "PREPARE_ERROR_STORAGE_NOT_ENOUGH");
            notifyPrepareResult(PrepareError.ERROR_6);
            return false;
        }

        if (videoEnabled) {
            try {
                Log.d(TAG, "create video encoder");
                if (videoCodec == null) {
                    videoCodec = MediaCodec.createEncoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
                }
            } catch (IOException e) {
                Log.e(TAG, "create video encoder throw exception");
                e.printStackTrace();
                notifyPrepareResult(9);
                return false;
            }

            Log.d(TAG, "configure video codec");
            try {
                videoCodec.configure(videoFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IllegalStateException e) {
                Log.e(TAG, "configure video codec throw exception");
                e.printStackTrace();
                notifyPrepareResult(9);
                return false;
            }
        }
        // The ring holds one second of PCM. The default 2 bytes, 44100 Hz and one channel give
        // 88200 bytes, and it is reallocated only when that size changes.
        if (audioEnabled) {
            int desiredBuffSize = bytesPerSample
                    * audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) * audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (audioBuffer == null || audioBuffer.length != desiredBuffSize) {
                audioBuffer = new byte[desiredBuffSize];
                Log.d(TAG, "audio buffer size:" + Integer.toString(desiredBuffSize));
            }
            audioReadPos = 0;
            audioWritePos = 0;
            try {
                Log.d(TAG, "create audio encoder");
                if (audioCodec == null) {
                    audioCodec = MediaCodec.createEncoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
                }
            } catch (IOException e) {
                Log.e(TAG, "create audio encoder throw exception");
                e.printStackTrace();
                // releasePreloaded drops both codec fields, including a video codec already
                // configured above.
                releasePreloaded();
                notifyPrepareResult(9);
                return false;
            }

            Log.d(TAG, "configure audio codec");
            try {
                audioCodec.configure(audioFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IllegalStateException e) {
                Log.e(TAG, "configure video codec throw exception");
                e.printStackTrace();
                releasePreloaded();
                notifyPrepareResult(9);
                return false;
            }
        }
        try {
            Log.d(TAG, "create MediaMuxer:" + outputPath);
            muxer = new MediaMuxer(outputPath, 0);
        } catch (IOException e) {
            Log.e(TAG, "create MediaMuxer throw exception");
            e.printStackTrace();
            releasePreloaded();
            notifyPrepareResult(9);
            return false;
        }
        // State is set before the muxer thread exists, but both happen before onPrepareResult(0)
        // is sent.
        state = STATE_PREPARED;

        muxerThread = new HandlerThread("MuxerThread");
        muxerThread.start();
        muxerHandler = new Handler(muxerThread.getLooper());
        notifyPrepareResult(0);

        return true;
    }

    /**
     * Each enabled codec is stopped, with IllegalStateException tolerated, and released. The input
     * surface is freed. Queued muxer work gets up to 100 ms to finish before the muxer is stopped
     * and released. Track flags and timestamp guards are then reset and state returns to IDLE.
     */
    private void releaseCodecs() {
        Log.d(TAG, "releaseEncoder");
        if (videoEnabled) {
            if (videoCodec != null) {
                try {
                    Log.d(TAG, "stop video encoder");
                    videoCodec.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "stop video encoder throw exception");
                    e.printStackTrace();
                }
                if (videoCodec != null) {
                    Log.d(TAG, "release video encoder");
                    videoCodec.release();
                    videoCodec = null;
                }
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }

        if (audioEnabled) {
            if (audioCodec != null) {
                try {
                    Log.d(TAG, "stop audio encoder");
                    audioCodec.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "stop audio encoder throw exception");
                    e.printStackTrace();
                }
                if (audioCodec != null) {
                    Log.d(TAG, "release audio encoder");
                    audioCodec.release();
                    audioCodec = null;
                }
            }
        }
        Log.d(TAG, "join muxer thread");
        // quitSafely still runs messages already due on the muxer thread, but the join waits at
        // most 100 ms before muxer.stop runs.
        muxerThread.quitSafely();
        try {
            muxerThread.join(100);
        } catch (InterruptedException e) {
            Log.e(TAG, "join muxer thread timeout");
            e.printStackTrace();
        }
        muxerThread = null;
        Log.d(TAG, "muxer thread joined");
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop muxer throw exception");
                e.printStackTrace();
            }
            try {
                muxer.release();
            } catch (IllegalStateException e) {
                Log.d(TAG, "release muxer throw exception");
                e.printStackTrace();
            }
            muxer = null;
        }

        audioTrackAdded = false;
        videoTrackAdded = false;
        muxerStarted = false;
        lastAudioPtsUs = -1;
        lastVideoPtsUs = -1;
        state = STATE_IDLE;
    }

    /**
     * Puts the video drain at the front of the drain queue so encoded frames leave the codec ahead
     * of queued audio work. With audio off, progress comes from durationUs instead.
     */
    public void updateVideoProgress(final long durationUs) {
        drainHandler.removeCallbacks(videoDrainTask);
        drainHandler.postAtFrontOfQueue(videoDrainTask);
        if (!audioEnabled) {
            progressUs = durationUs;
            updateProgress();
        }
    }

    private void scheduleAudioDrain() {
        drainHandler.removeCallbacks(audioDrainTask);
        drainHandler.post(audioDrainTask);
    }

    public void setPreloadOnStop(boolean enabled) {
        preloadOnStop = enabled;
    }

    /**
     * Releases codecs without stopping them, which fits codecs that were created or configured but
     * never started.
     */
    public void releasePreloaded() {
        if (videoCodec != null) {
            Log.d(TAG, "release preLoaded video encoder");
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            Log.d(TAG, "release preLoaded audio encoder");
            audioCodec.release();
            audioCodec = null;
        }
    }

    /**
     * Producer side of the ring buffer. It waits under audioLock for more free bytes than len, for
     * at most STOP_TIMEOUT_MS in total, and returns if that runs out. It then copies the data with
     * wrap-around, publishes the new write position and posts the feed task.
     */
    public void writeAudio(byte[] buff, int len) {
        if (!audioStarted) {
            return;
        }
        // A chunk larger than the ring can never fit, since the free space is at most length - 1,
        // so it is discarded after the full wait.
        if (len > audioBuffer.length) {
            Log.w(TAG, "single buffer too large to queue in audio buffer");
        }
        synchronized (audioLock) {
            long date = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - date > STOP_TIMEOUT_MS) {
                    Log.w(TAG, "may discard some audio data");
                    return;
                }
                // With write ahead of read, for example ring 88200, read 0 and write 100, free
                // space is 0 + 88200 - 100 - 1 = 88099. With write behind, read 500 and write 100,
                // it is 400.
                int availableSpace = audioWritePos >= audioReadPos ? audioReadPos
                        + audioBuffer.length - audioWritePos - 1
                        : audioReadPos - audioWritePos;
                if (availableSpace > len) {
                    break;
                }
                Log.w(TAG, "audio buffer full,wait");
                try {
                    audioLock.wait(STOP_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    Log.e(TAG, "watting for audio buffer lock interrupted");
                    e.printStackTrace();
                    break;
                }
            }
        }
        // The copy happens outside audioLock; it lands past the published write position, so the
        // feed task does not read these bytes yet.
        int lenLeft2 = 0;
        int lenLeft1 = len;
        if (audioWritePos + len > audioBuffer.length) {
            lenLeft1 = audioBuffer.length - audioWritePos;
            lenLeft2 = len - lenLeft1;
        }
        if (lenLeft1 != 0) {
            System.arraycopy(buff, 0, audioBuffer, audioWritePos, lenLeft1);
        }
        if (lenLeft2 != 0) {
            System.arraycopy(buff, lenLeft1, audioBuffer, 0, lenLeft2);
        }
        // Once a stop is pending the copied bytes are never published, so the final write position
        // seen by the end-of-stream feed run stays fixed.
        synchronized (audioLockForStop) {
            if (audioStopRequested) {
                return;
            }
            audioWritePos = (audioWritePos + len) % audioBuffer.length;
            drainHandler.removeCallbacks(audioFeedTask);
            drainHandler.post(audioFeedTask);
        }
        if (progressMode == PROGRESS_MODE_SAMPLES) {
            progressUs = bytesToUs(len) + progressUs;
            updateProgress();
        }
    }

    public void setMaxDurationMs(long ms) {
        maxDurationMs = ms;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setVideoCallback(VideoCallback callback) {
        videoCallback = callback;
    }

    public void setAudioCallback(AudioCallback callback) {
        audioCallback = callback;
    }

    /**
     * Gate checked by audioFeedTask and drainEncoder; STOPPING counts as recording so the final
     * drains still run.
     */
    public boolean isRecording() {
        return state == STATE_RECORDING || state == STATE_FIRST_FRAME
                || state == STATE_STOPPING;
    }

    /**
     * Preloaded codecs are freed first. The drain queue is cleared and the thread joined before
     * prepared-but-unstarted codecs are released. A second call, or a call before initThreads,
     * only logs a warning.
     */
    public void release() {
        Log.d(TAG, "release");
        releasePreloaded();
        if (state != STATE_RELEASED && drainThread != null) {
            drainHandler.removeCallbacksAndMessages(null);
            drainThread.quitSafely();
            Log.d(TAG, "drain thread quit safely");
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "drain thread joined");
            if (state == STATE_PREPARED) {
                releaseCodecs();
            }
            drainThread = null;
            drainHandler = null;
            listeners = null;
            state = STATE_RELEASED;
        } else {
            Log.w(TAG, "Encoder already released");
        }
    }

    /**
     * Read by prepare, start, drain and release, so it is set before prepare and left alone while
     * recording.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    /**
     * How long stopInternal keeps polling for the first sample of every enabled track before
     * reporting TIMEOUT.
     */
    public void setFirstFrameTimeoutMs(long timeout) {
        firstFrameTimeoutMs = timeout;
    }

    public void setBytesPerSample(int bytes) {
        bytesPerSample = bytes;
    }

    public void addListener(EncoderListener listener) {
        listeners.add(listener);
    }

    public void setMinStorageBytes(long bytes) {
        minStorageBytes = bytes;
    }

    /**
     * Must run before any other public method except the setters. It builds the drain thread, its
     * Handler, the listener list and both TrackWriters, and moves state to IDLE.
     */
    public void initThreads() {
        drainThread = new HandlerThread("DrainThread");
        drainThread.start();
        // Busy-waits until the thread reports alive, before its looper is fetched.
        while (!drainThread.isAlive()) {
            Log.i(TAG, "waiting for thread to run");
        }
        drainHandler = new Handler(drainThread.getLooper());
        listeners = new ArrayList<EncoderListener>();
        state = STATE_IDLE;
        videoWriter = new TrackWriter(5);
        audioWriter = new TrackWriter(10);
    }

    public int getFrameRate() {
        return videoFormat
                .getInteger(MediaFormat.KEY_FRAME_RATE);
    }

    public FrameSize getVideoSize() {
        final int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        final int height = videoFormat
                .getInteger(MediaFormat.KEY_HEIGHT);
        return new FrameSize(width, height);
    }

    /**
     * Maps codes 1 to 6 onto a MIME type; any other code leaves the format unchanged. Only the AAC
     * cases set a profile, so picking another type keeps the earlier AAC profile key.
     */
    public void setAudioEncoderType(int type) {
        String mime;
        switch (type) {
            case 1:
                mime = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
                break;
            case 2:
                mime = MediaFormat.MIMETYPE_AUDIO_AMR_WB;
                break;
            case 3:
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mime = MediaFormat.MIMETYPE_AUDIO_AAC;
                break;
            case 4:
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
                mime = MediaFormat.MIMETYPE_AUDIO_AAC;
                break;
            case 5:
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectELD);
                mime = MediaFormat.MIMETYPE_AUDIO_AAC;
                break;
            case 6:
                mime = MediaFormat.MIMETYPE_AUDIO_VORBIS;
                break;
            default:
                return;
        }
        audioFormat.setString(MediaFormat.KEY_MIME, mime);
    }

    /**
     * Unknown codes only log, keeping the current MIME type.
     */
    public void setVideoEncoderType(int type) {
        String mime;
        switch (type) {
            case 1:
                mime = MediaFormat.MIMETYPE_VIDEO_H263;
                break;
            case 2:
                mime = MediaFormat.MIMETYPE_VIDEO_AVC;
                break;
            case 3:
                mime = MediaFormat.MIMETYPE_VIDEO_MPEG4;
                break;
            case 4:
                mime = MediaFormat.MIMETYPE_VIDEO_VP8;
                break;
            case 5:
                mime = MediaFormat.MIMETYPE_VIDEO_VP9;
                break;
            default:
                Log.w(TAG, "error video encoder");
                return;
        }
        videoFormat.setString(MediaFormat.KEY_MIME, mime);
    }

    /**
     * Only posts the start task; the outcome arrives through onStart.
     */
    public void start() {
        Log.d(TAG, "start");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        drainHandler.post(startTask);
    }

    /**
     * Only posts the prepare task; the outcome arrives through onPrepareResult.
     */
    public void prepare() {
        Log.d(TAG, "prepare");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        drainHandler.post(prepareTask);
    }

    /**
     * Creates any missing encoder from the current MIME types so prepareEncoders can skip
     * creation. A failure leaves the field null, and prepare then tries again.
     */
    public void preloadCodecs() {
        try {
            if (videoCodec == null) {
                final String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                Log.d(TAG, "preLoad video codec:" + mime);
                videoCodec = MediaCodec.createEncoderByType(mime);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (audioCodec == null) {
                final String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                Log.d(TAG, "preLoad audio codec:" + mime);
                audioCodec = MediaCodec.createEncoderByType(mime);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both steps run in one task, so no other drain task can run between prepare and start. The
     * done flag is set even when prepare fails.
     */
    public void prepareAndStart() {
        Log.d(TAG, "prepareAndStart");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        drainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (prepareEncoders()) {
                    _start();
                }
                synchronized (prepareLock) {
                    prepareAndStartDone = true;
                    prepareLock.notify();
                }
            }
        });
    }

    /**
     * Blocks the caller until the posted task finishes. Called on the drain thread it would wait
     * forever, since the task could never run. Interrupts are logged and the wait goes on.
     */
    public void prepareAndStartSync() {
        Log.d(TAG, "prepareAndStart");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        prepareAndStartDone = false;
        prepareAndStart();
        Log.d(TAG, "wait prepareAndStart done");
        synchronized (prepareLock) {
            while (!prepareAndStartDone) {
                try {
                    prepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "prepareAndStart done");
    }

    /**
     * Only posts the stop task; the result arrives through onStop.
     */
    public void stop() {
        Log.d(TAG, "stop");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        drainHandler.post(stopTask);
    }

    /**
     * Valid only between a successful prepare and start, since MediaCodec allows
     * createInputSurface only after configure and before start. Any earlier surface is freed
     * first. On failure it moves to STATE_ERROR, posts stop and returns null.
     */
    public Surface getInputSurface() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        try {
            inputSurface = videoCodec.createInputSurface();
        } catch (IllegalStateException e) {
            state = STATE_ERROR;
            stop();
        }
        return inputSurface;
    }

    /**
     * Bytes for the whole duration; the defaults give 128000 / 8 * 600000 / 1000 + 4000000 / 8 *
     * 600000 / 1000 = 9600000 + 300000000 = 309600000.
     */
    public long estimateOutputBytes() {
        long baseRate = 0;
        if (audioEnabled) {
            baseRate += (audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                    / 8 * maxDurationMs / 1000);
        }
        if (videoEnabled) {
            baseRate += (videoFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                    / 8 * maxDurationMs / 1000);
        }
        return baseRate;
    }

    /**
     * Posts stop and waits until notifyStopped signals, or until timeout ms have passed since the
     * call. On timeout it returns silently, so the caller cannot tell the stop has not finished.
     */
    public void stopSync(long timeout) {
        Log.d(TAG, "stopSync");
        if (state == STATE_RELEASED) {
            throw new RuntimeException("encoder was released");
        }
        final long date = System.currentTimeMillis();
        recordStopped = false;
        stop();
        synchronized (lockForSyncStop) {
            while (!recordStopped) {
                // Elapsed time is measured from the start of the call, so spurious wakeups do not
                // extend the total wait.
                if (System.currentTimeMillis() - date > timeout) {
                    Log.e(TAG, "wait record stopped timeout!");
                    return;
                }
                Log.d(TAG, "wait record stopped lock");
                try {
                    lockForSyncStop.wait(timeout);
                } catch (InterruptedException e) {
                    Log.e(TAG, "wait record stop lock timeout");
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public void stopAndWait() {
        stopSync(STOP_TIMEOUT_MS);
    }

    /**
     * prepareEncoders reads this path for the space check and the muxer, so it is set before
     * prepare.
     */
    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setVideoBitrate(int bitrate) {
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    }

    /**
     * The frame rate must be nonzero, since the step divides by it; 30 fps gives 1000000 / 30 / 2
     * = 16666 µs.
     */
    public void setFrameRate(int frameRate) {
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        frameDurationUs = (1000 * 1000 / frameRate / 2);
    }

    public void setAudioChannelCount(int chennelIndex) {
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, chennelIndex);
    }

    public void setAudioBitrate(int rate) {
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, rate);
    }

    public void setAudioSampleRate(int sampleRate) {
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
    }

    /**
     * Both dimensions pass through alignTo16, so 1920x1080 is stored as 1920x1088.
     */
    public void setVideoSize(int w, int h) {
        videoFormat.setInteger(MediaFormat.KEY_WIDTH, alignTo16(w));
        videoFormat.setInteger(MediaFormat.KEY_HEIGHT, alignTo16(h));
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * Accepts only TIME and SAMPLES; any other value, FRAMES included, throws.
     */
    public void setProgressMode(int mode) {
        if (mode == PROGRESS_MODE_TIME || mode == PROGRESS_MODE_SAMPLES) {
            progressMode = mode;
        } else {
            throw new RuntimeException("invalid progress mode");
        }
    }
}
