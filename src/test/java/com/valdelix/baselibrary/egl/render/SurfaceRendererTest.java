/*
 * Drives SurfaceRenderer's GL callbacks by hand with null GL objects. It checks which frames turn
 * into bitmaps for the listener, and that the picture settings can be set and read back after a
 * new surface. It also checks that a queued picture is written as a JPEG with EXIF data, and that
 * nothing reaches the listener after release.
 */
package com.valdelix.baselibrary.egl.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DataPacket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurfaceRendererTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final SurfaceRenderer renderer = new SurfaceRenderer();

    /**
     * Runs even when an assertion fails, so the zoom of 2 and the offset set in the test do not
     * reach the next test.
     */
    @After
    public void resetPictureState() {
        renderer.setZoomScale(Zoom.CENTER_VARIABLE, 1, false);
        renderer.setTranslation(0, 0, false);
    }

    private void frame() {
        // A 64x36 frame of 64*36*3/2 = 3456 zero bytes.
        renderer.setFrameBuffer(new DataPacket(new byte[64 * 36 * 3 / 2], 64, 36), 64, 36);
    }

    @Test
    public void framesPictureVrFilterZoomTranslationGainBitmapAndReleaseRunTheirCpuSide() throws Exception {
        final List<Bitmap> shown = new ArrayList<>();
        renderer.setOnBitmapListener(new SurfaceRenderer.onBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                shown.add(bitmap);
            }
        });
        // Turns on the bitmap callback whose calls the assertions below count.
        renderer.setGainBitmap(true);
        frame(); // before the surface exists: dropped
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 180);
        renderer.onDrawFrame(null);
        assertTrue(shown.isEmpty());

        frame();
        frame();
        // Two frames queued before one draw give two bitmaps. Each bitmap has the surface size
        // 320x180, not the 64x36 frame size.
        renderer.onDrawFrame(null);
        assertEquals(2, shown.size());
        assertEquals(320, shown.get(1).getWidth());
        assertEquals(180, shown.get(1).getHeight());
        // The context is lost: a new surface, same stream size.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 180);

        renderer.switchVR(true);
        renderer.setFilterType(FilterType.SOURCE);
        renderer.setZoomScale(Zoom.CENTER_VARIABLE, 2, false);
        renderer.setTranslation(0.5f, -0.25f, false);
        renderer.setTexCoordArray(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
        // Read back before any frame is drawn.
        assertEquals(2, renderer.getZoomScale(), 0);
        assertEquals(0.5f, renderer.getTranslationX(), 0);
        assertEquals(-0.25f, renderer.getTranslationY(), 0);
        assertEquals(FilterType.SOURCE, renderer.getFilterType());

        File picture = new File(tmp.getRoot(), "p.jpg");
        // The picture stays pending until the next frame is drawn; that draw gives the third
        // bitmap and a JPEG whose EXIF width is 1280.
        renderer.callTakePicture(picture);
        frame();
        renderer.onDrawFrame(null);
        assertEquals(3, shown.size());
        ExifInterface exif = new ExifInterface(picture.getPath());
        assertEquals("1280", exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
        assertEquals(ConfigureInfo.IMAGE_CAMERA_MODE, exif.getAttribute(ExifInterface.TAG_MODEL));

        frame();
        // After release, neither the queued frame nor a new one produces a bitmap, so the count
        // stays 3.
        renderer.release();
        renderer.onDrawFrame(null);
        frame(); // after release: dropped
        renderer.onDrawFrame(null);
        assertEquals(3, shown.size());
    }
}
