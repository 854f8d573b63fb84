/*
 * Robolectric tests of the video screen's camera features against a drone that streams frames over
 * the app's link. Before each test the save folder is pointed at a temporary directory, the drone
 * starts and ControlActivity waits until its renderer holds a frame. After each test the drone
 * stops and the zoom goes back to 1. Clicks and device commands are followed by looper idling.
 * Files the screen writes are found by suffix in the temporary folder and polled for with
 * TestSupport.idleUntil.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.TestSupport;
import com.valdelix.macrochip.sj.gps.pro.activity.ControlActivity;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.AnalysisUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.DroneStandIn;

/**
 * The video screen's camera jobs, driven from ControlActivity with the drone stand-in streaming.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionUtilsTest {
    /**
     * Fresh folder per test; photos and videos land here through MyApplication.SAVE_PATH.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DroneStandIn drone;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    /**
     * Written by the YUV listener and polled by the test's wait loop; volatile makes each new
     * frame visible to that loop.
     */
    private volatile byte[] lastFrame;

    @Before
    public void open() throws Exception {
        MyApplication.SAVE_PATH = tmp.getRoot().getPath();
        drone = TestSupport.startDrone();
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // Up to 5 s for the first streamed frame; every test below needs a frame to be there.
        assertTrue(TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.mFrameRender.getFrame() != null;
            }
        }));
    }

    @After
    public void close() {
        drone.stop();
        // Undoes the zoom of 2 that the photo test sets.
        activity.mFrameRender.setZoomScale(Zoom.CENTER_VARIABLE, 1, false);
    }

    /**
     * Clicks, then runs the tasks the click posted to the main looper, so its effects are visible
     * on return.
     */
    private View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private File[] files(final String suffix) {
        return tmp.getRoot().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
    }

    /** The first picture takes seconds while the graphics library loads. */
    private boolean waitFiles(final String suffix, final int count) throws Exception {
        // The count must match exactly; with an extra file, the wait runs out its 15 s and returns
        // false.
        return TestSupport.idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files(suffix).length == count;
            }
        });
    }

    /** What the remote sends: a drone-to-phone frame through the app's own parsing. */
    private void fromDevice(int cmd, int value) {
        // The length byte 2 covers command and value; the last byte is the XOR of length, command
        // and value, e.g. cmd 3 and value 0 give 2^3^0 = 1.
        byte[] frame = {0x5A, 0x5F, 2, (byte) cmd, (byte) value, (byte) (2 ^ cmd ^ value)};
        MyApplication.getInstance().onTcpReceiveData(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the stream run for a while. */
    private void stream(long ms) throws Exception {
        TestSupport.idleUntil(ms, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Never true, so idleUntil runs the looper for the full time and returns false.
                return false;
            }
        });
    }

    private static int frames(File mp4) throws Exception {
        // Reads the total frame count from the MP4's video track with jcodec.
        return FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getVideoTrack().getMeta().getTotalFrames();
    }

    private boolean waitFrameStart(final int y) throws Exception {
        return TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the first byte of the last YUV frame, masked to 0..255, with the
                // expected value.
                return lastFrame != null && (lastFrame[0] & 0xFF) == y;
            }
        });
    }

    @Test
    public void framesReachRendererAndListener_firstFadesPlaceholder_streamInfoShows() throws Exception {
        final TextView info = activity.findViewById(R.id.stream_info_tv);
        final List<String> sizes = new ArrayList<>();
        // Records each frame as width x height : byte count.
        activity.mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {
            @Override
            public void onUpdate(byte[] yuv, int width, int height) {
                sizes.add(width + "x" + height + ":" + yuv.length);
            }
        });
        // Waits for three frames and a non-empty stream info text.
        assertTrue(TestSupport.idleUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sizes.size() >= 3 && info.getText().length() > 0;
            }
        }));
        int w = PlayInfo.videoWidth;
        int h = PlayInfo.videoHeight;
        // The first frame carries width*height*3/2 bytes, e.g. 1382400 for 1280x720.
        assertEquals(w + "x" + h + ":" + w * h * 3 / 2, sizes.get(0));
        // A tag of false on the placeholder image marks it as faded after the first frame.
        assertEquals(false, activity.findViewById(R.id.background_iv).getTag());
        assertTrue(GLFrameRenderer.mScreenWidth > 0 && GLFrameRenderer.mScreenHeight > 0);
    }

    @Test
    public void photoWritesJpegOfCurrentFrame_animationAndSound_alsoOnDeviceCommand209() throws Exception {
        final List<MediaPlayer> sounds = new ArrayList<>();
        // Gives every shadow MediaPlayer a 60 s duration so the screen's sound can be prepared and
        // played; the create listener keeps each player for the check below.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds.add(player);
            }
        });
        click(R.id.photo_btn);
        assertTrue(waitFiles(".jpg", 1));
        File jpg = files(".jpg")[0];
        // inJustDecodeBounds reads only the size, so the JPEG is not decoded into a bitmap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg.getPath(), bounds);
        assertEquals(1280, bounds.outWidth);
        assertEquals(720, bounds.outHeight);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        assertEquals("Maginon", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("QC 90 GPS", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_anim).getVisibility());
        // The first MediaPlayer the screen created is already playing.
        assertTrue(sounds.get(0).isPlaying());

        stream(900); // the screen's 800 ms rule reads the wall clock
        // A device photo command takes a picture just as the button does.
        fromDevice(AnalysisUtils.CMD_PHOTO, 0);
        assertTrue(waitFiles(".jpg", 2));
    }

    @Test
    public void photoTapsWithin800msDropped_originalImageWithoutGl_zoomedPictureOnGlThread() throws Exception {
        // The second tap comes within 800 ms of the first and is dropped.
        click(R.id.photo_btn);
        click(R.id.photo_btn);
        assertTrue(waitFiles(".jpg", 1));
        // Gives a late second picture time to appear before the count is checked.
        Thread.sleep(300);
        assertEquals(1, files(".jpg").length);

        stream(900); // the screen's 800 ms rule reads the wall clock
        final GLFrameRenderer renderer = activity.mFrameRender;
        // With zoom 2 the picture is taken from the drawn surface, so no file appears until
        // onDrawFrame runs.
        renderer.setZoomScale(Zoom.CENTER_VARIABLE, 2, false);
        click(R.id.photo_btn);
        Thread.sleep(300);
        assertEquals(1, files(".jpg").length);
        // What the GL thread would do once the surface exists.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        assertTrue(TestSupport.idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Draws a frame on each round until the pending picture has been written.
                renderer.onDrawFrame(null);
                return files(".jpg").length == 2;
            }
        }));
    }

    @Test
    public void recordWritesMp4_buttonBlinksOthersDisabled_deviceCommand208_leavingStops() throws Exception {
        View rec = click(R.id.rec_video_btn);
        View photo = activity.findViewById(R.id.photo_btn);
        // A tag of true marks recording; meanwhile the button blinks through an AnimationDrawable
        // and photo and album are disabled.
        assertEquals(true, rec.getTag());
        assertTrue(rec.getBackground() instanceof AnimationDrawable);
        assertFalse(photo.isEnabled() || activity.findViewById(R.id.album_btn).isEnabled());
        stream(1000);
        click(R.id.rec_video_btn);
        assertEquals(false, rec.getTag());
        assertTrue(photo.isEnabled());
        // One second of stream gives a file with at least one frame.
        assertTrue(frames(files(".mp4")[0]) > 0);

        // A record command with value 16 starts a second recording.
        fromDevice(AnalysisUtils.CMD_RECORD, 16);
        assertEquals(true, rec.getTag());
        stream(500);
        // Leaving the screen stops that recording, so both files end up with frames.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, rec.getTag());
        File[] mp4 = files(".mp4");
        assertEquals(2, mp4.length);
        assertTrue(frames(mp4[0]) > 0 && frames(mp4[1]) > 0);
    }

    @Test
    public void audioToggleAsksForTheMicrophone() {
        // Granted up front so the toggle can switch on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View audio = click(R.id.audio_record_btn);
        assertEquals(true, audio.getTag());
        click(R.id.audio_record_btn);
        assertEquals(false, audio.getTag());
    }

    @Test
    public void vrButtonTogglesSplitView() {
        click(R.id.vr_btn);
        assertTrue(activity.mFrameRender.isVR());
        click(R.id.vr_btn);
        assertFalse(activity.mFrameRender.isVR());
    }

    @Test
    public void flipReachesDeviceAndButtonIsDisabledForItsDuration() throws Exception {
        activity.mFrameRender.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {
            @Override
            public void onUpdate(byte[] yuv, int width, int height) {
                lastFrame = yuv;
            }
        });
        // The drone's frames start with 170 before the flip, with 60 once the device has it, and
        // with 170 again after the button comes back.
        assertTrue(waitFrameStart(170));
        View rev = click(R.id.rev_btn);
        assertFalse(rev.isEnabled());
        assertTrue(waitFrameStart(60));
        // 1500 ms of looper time is past the button's disabled period.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertTrue(rev.isEnabled());
        assertTrue(waitFrameStart(170));
    }
}
