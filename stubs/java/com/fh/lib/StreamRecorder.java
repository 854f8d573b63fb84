/* Part of the stand-in for the device's video SDK (com.fh.lib): records the received I420 frames
   as an H.264 MP4 with jcodec. The stand-in records video only, no audio. */
package com.fh.lib;

import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Encodes on a thread of its own, each frame timed by when it arrived; frames that come while
 * five wait are dropped (encoding is slow), so stopping takes a moment at most.
 */
class StreamRecorder extends Thread {
    private static StreamRecorder sRecorder;

    private final BlockingQueue<Frame> mFrames = new ArrayBlockingQueue<>(5);
    private final SinkImpl mSink;
    private final long mStartTime = System.currentTimeMillis();
    private volatile boolean mRunning = true;

    private StreamRecorder(File file) throws Exception {
        mSink = SinkImpl.createWithStream(NIOUtils.writableChannel(file), Format.MOV, Codec.H264, null);
        mSink.init();
    }

    static synchronized boolean startRecord(String path) {
        if (sRecorder != null) {
            return false;
        }
        try {
            sRecorder = new StreamRecorder(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        sRecorder.start();
        return true;
    }

    /**
     * Returns once the file is complete.
     */
    static void stopRecord() {
        StreamRecorder recorder;
        synchronized (StreamRecorder.class) {
            recorder = sRecorder;
            sRecorder = null;
        }
        if (recorder != null) {
            recorder.mRunning = false;
            try {
                recorder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Every frame the SDK delivers while recording: I420 of the given size.
     */
    static synchronized void onFrame(byte[] yuv, int width, int height) {
        if (sRecorder != null) {
            sRecorder.mFrames.offer(new Frame(yuv, width, height, System.currentTimeMillis() - sRecorder.mStartTime));
        }
    }

    @Override
    public void run() {
        // A frame is written once the next one has come, which gives its duration.
        Frame last = null;
        long frameNo = 0;
        try {
            while (mRunning || !mFrames.isEmpty()) {
                Frame frame = mFrames.poll(50, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                if (last != null) {
                    write(last, frame.time - last.time, frameNo++);
                }
                last = frame;
            }
            if (last != null) {
                write(last, 40, frameNo);
            }
            mSink.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void write(Frame frame, long duration, long frameNo) throws Exception {
        Picture picture = Picture.create(frame.width, frame.height, ColorSpace.YUV420J);
        int offset = 0;
        for (int plane = 0; plane < 3; plane++) {
            // jcodec keeps samples as signed bytes around 0.
            byte[] data = picture.getPlaneData(plane);
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ((frame.yuv[offset + i] & 0xFF) - 128);
            }
            offset += data.length;
        }
        Packet packet = Packet.createPacket(null, frame.time, 1000, Math.max(duration, 1), frameNo, Packet.FrameType.KEY, null);
        mSink.outputVideoFrame(new VideoFrameWithPacket(packet, new PixelStore.LoanerPicture(picture, 0)));
    }

    private static class Frame {
        final byte[] yuv;
        final int width;
        final int height;
        /** Milliseconds since the recording started. */
        final long time;

        Frame(byte[] yuv, int width, int height, long time) {
            this.yuv = yuv;
            this.width = width;
            this.height = height;
            this.time = time;
        }
    }
}
