/*
 * Robolectric tests for MediaActivity, the album screen. Before each test, five files are written
 * into a media folder under the app's external files directory. Each test then opens the activity
 * on that folder through its intent and drives it with clicks, list taps, swipes and direct calls
 * on the app's analysis listener. The helpers share the activity and pager fields, so open (or an
 * equivalent build) must run before page, click, tap or swipe. Each helper idles the main looper
 * so that posted work has run before the next assertion.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoalbum.fragment.PhotoFragment;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.utils.ElectricityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    private File dir;
    private MediaActivity activity;
    private ViewPager pager;

    @Before
    public void makeMedia() throws Exception {
        // The folder is created if absent; the same file names are rewritten before every test, so
        // each test starts from the same five files.
        dir = new File(MyApplication.getInstance().getExternalFilesDir(null), "media");
        dir.mkdirs();
        // Two images, two videos and a text file; the tests expect two items on each page, so
        // e.txt shows on neither.
        String[] names = {"a.jpg", "b.png", "c.mp4", "d.mp4", "e.txt"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Every file, whatever its extension, gets the same 64x48 JPEG bytes, which is
                // what lets the photo thumbnail decode into a BitmapDrawable.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Times grow with the index: a.jpg gets 1000000 ms and e.txt 5000000 ms, so b.png is
            // the newest image and d.mp4 the newest video, which the tests expect to be listed
            // first.
            file.setLastModified(1000000L * (i + 1));
        }
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards lets
        // posted loading finish before the pager is looked up.
        activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(R.id.mViewPager);
    }

    private AbsListView page(int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Type 0 picks the first PhotoFragment, and any other type picks the first fragment
            // that is not one. The fragment's root view is used as the list, and null comes back
            // when no fragment matches.
            if ((fragment instanceof PhotoFragment) == (type == 0)) {
                return (AbsListView) fragment.getView();
            }
        }
        return null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item i of a page; returns the activity it started, if any. */
    private Intent tap(int type, int i) {
        AbsListView list = page(type);
        // The position and id are both i, and the child at i must already be laid out for the
        // click to reach it.
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded intent and gives null when the tap started
        // nothing, which is how the tests tell a selection tap from an open.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The drag runs along the vertical middle: a down, ten moves 20 ms apart, then an up at
        // 220 ms. For example, swipe(20, width - 20) drags rightwards, which brings back the
        // previous page.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AnalysisListener listener() throws Exception {
        // BaseApplication keeps the current receiver in a private field, so reflection is used to
        // see who is registered and to feed it data directly.
        Field field = BaseApplication.class.getDeclaredField("analysisListener");
        field.setAccessible(true);
        return (AnalysisListener) field.get(MyApplication.getInstance());
    }

    @Test
    public void albumShowsPagesByTabAndSwipeWithThumbnailsAndLiveIndicators() throws Exception {
        open(MediaActivity.intent(app(), dir.getPath()));
        assertEquals(0, pager.getCurrentItem());
        AbsListView photos = page(0);
        assertEquals(2, photos.getCount());
        // Each photo cell is a LinearLayout holding the thumbnail at child 0 and the file name at
        // child 1.
        LinearLayout newest = (LinearLayout) photos.getChildAt(0);
        assertEquals("b.png", ((TextView) newest.getChildAt(1)).getText().toString());
        assertTrue(((ImageView) newest.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, page(1).getCount());

        click(R.id.video);
        assertEquals(1, pager.getCurrentItem());
        // The video tab moved to page 1; a rightward swipe returns to page 0 and a leftward one
        // goes back to 1.
        swipe(20, pager.getWidth() - 20);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager.getWidth() - 20, 20);
        assertEquals(1, pager.getCurrentItem());

        // The resumed album activity is expected to be the registered listener, so the data calls
        // below reach its indicators.
        assertSame(activity, listener());
        listener().data(2023, new byte[]{3});
        ImageView gps = activity.findViewById(R.id.gps_status_iv);
        assertEquals(R.drawable.ic_gps_5, shadowOf(gps.getBackground()).getCreatedFromResId());
        listener().data(215, new byte[]{80});
        // The expected text is built with the same ElectricityUtils conversions, so this checks
        // the wiring from listener to label rather than the conversion formula.
        assertEquals(ElectricityUtils.planePercent(ElectricityUtils.toFloat((byte) 80)) + "%",
                ((TextView) activity.findViewById(R.id.plane_v_tx)).getText().toString());
    }

    @Test
    public void editSelectAllShareAndDeleteActOnTheCurrentPageOnly() {
        // Recreated, as on rotation: the pages come back without getItem.
        activity = Robolectric.buildActivity(MediaActivity.class, MediaActivity.intent(app(), dir.getPath())).setup().recreate().get();
        pager = activity.findViewById(R.id.mViewPager);
        click(R.id.video);
        click(R.id.edit_tv);
        Button edit = activity.findViewById(R.id.edit_tv);
        assertEquals(activity.getString(R.string.albumlibrary_cancel), edit.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.album_edit_layout).getVisibility());
        // While editing, the swipe is expected to leave the video page current.
        swipe(20, pager.getWidth() - 20);
        assertEquals(1, pager.getCurrentItem());
        // The video page selects on tap; the photo page is not in edit mode.
        assertNull(tap(1, 0));
        click(R.id.share_layout);
        // With item 0, the newest video d.mp4, selected, the send intent is read from the started
        // intent's EXTRA_INTENT extra and carries a single stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("d.mp4"));
        click(R.id.select_all_layout);
        click(R.id.share_layout);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Select all on the video page gives two streams, both videos, so the photos are not
        // included.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Item 0 of the photo page is b.png, the newest image; since that page is not editing, the
        // tap opens it with ACTION_VIEW instead of selecting it.
        Intent view = tap(0, 0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("b.png"));

        // Cancel resets the selection: nothing is left to share.
        click(R.id.edit_tv);
        assertEquals(activity.getString(R.string.albumlibrary_edit), edit.getText().toString());
        // The long click is sent straight through the list's listener; the share that follows
        // starting nothing shows that no item was left selected after the cancel and this long
        // press.
        page(1).getOnItemLongClickListener().onItemLongClick(page(1), page(1).getChildAt(0), 0, 0);
        click(R.id.share_layout);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete asks first; only the selected file goes.
        assertNull(tap(1, 1));
        click(R.id.delete_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file must still exist while the confirmation dialog is open; only the positive
        // button removes it.
        assertTrue(new File(dir, "c.mp4").exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "c.mp4").exists());
        assertTrue(new File(dir, "d.mp4").exists());
        // The video list is refreshed after the delete, leaving only d.mp4.
        assertEquals(1, page(1).getCount());
    }

    @Test
    public void backReturnsToTheControlScreenWhenOpenedFromItElseCloses() {
        // This intent names ControlActivity as the caller, so back is expected to start that
        // screen and finish the album.
        open(MediaActivity.intent(app(), ControlActivity.class, dir.getPath()));
        click(R.id.img_back);
        assertEquals(ControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        open(MediaActivity.intent(app(), dir.getPath()));
        // Opened without a caller, back only finishes the activity and starts nothing.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static Context app() {
        return MyApplication.getInstance();
    }
}
