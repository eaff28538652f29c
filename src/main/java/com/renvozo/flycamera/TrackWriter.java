package com.renvozo.flycamera;

import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Hands one track's encoded samples to the muxer on the muxer's thread. Samples are copied, so
 * the codec's buffer can be released at once; at most capacity samples wait, and a writer that
 * finds the queue full waits for the muxer thread to take one.
 */
public class TrackWriter {
    private final BlockingQueue<Sample> pending;
    private volatile int trackIndex = -1;

    private static class Sample {
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(ByteBuffer source, MediaCodec.BufferInfo sourceInfo) {
            data = ByteBuffer.allocate(sourceInfo.size);
            ByteBuffer src = source.duplicate();
            src.position(sourceInfo.offset);
            src.limit(sourceInfo.offset + sourceInfo.size);
            data.put(src);
            data.flip();
            info.set(0, sourceInfo.size, sourceInfo.presentationTimeUs, sourceInfo.flags);
        }
    }

    public TrackWriter(int capacity) {
        pending = new ArrayBlockingQueue<>(capacity);
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void writeSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        try {
            pending.put(new Sample(data, info));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Writes every waiting sample to the muxer on the handler's thread. */
    public void pushToMuxer(final MediaMuxer muxer, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Sample sample;
                while ((sample = pending.poll()) != null) {
                    muxer.writeSampleData(trackIndex, sample.data, sample.info);
                }
            }
        });
    }
}
