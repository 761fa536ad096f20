/*
 * Checks MainActivity under Robolectric against the media store that Device registers before each
 * test. Each test begins with start(), which builds the activity through its full lifecycle and
 * drains the main looper, so work posted during start-up has run before any assertion. The
 * thumbnail tests seed video and thumbnail rows through Device and set the bitmap ShadowMediaStore
 * returns for thumbnails. They then check either the messages logged under the tag "Thumbnail" or
 * the returned path, and that every cursor the store handed out was closed. The last test feeds
 * ShadowMediaMetadataRetriever frames and failures directly.
 */
package com.belbetec.test_bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void registerMediaStore() {
        // Clears the cursor record and registers a fresh store with a thumbnails table, which
        // Robolectric's own media provider lacks; every thumbnail query below depends on it.
        Device.register();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this drain, anything the activity posted to the main thread while starting would
        // not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void toolbarIsTheActionBarWithSettingsHandled() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Both titles must match, which holds only once setSupportActionBar has made the toolbar
        // the action bar.
        assertEquals("test_bitmap", activity.getActionBar().getTitle());
        assertEquals("test_bitmap", toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        // True means the activity's options handler consumed the Settings item.
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
    }

    @Test
    public void floatingButtonShowsItsMessage() {
        start().findViewById(R.id.fab).performClick();
        // The Snackbar in use shows its text as a Toast, so the message is read back from
        // ShadowToast.
        assertEquals("Replace with your own action", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startUpScanKeepsExistingThumbnailsAndAsksMediaStoreForTheRest() throws Exception {
        // The three videos take the three logged branches: kept has a thumbnail row whose file
        // exists on disk, gone has a row pointing at a file that does not exist, and none has no
        // thumbnail row; the expected messages, double space included, must match exactly and in
        // insertion order.
        File thumbnail = File.createTempFile("thumbnail", ".jpg");
        long kept = Device.addVideo("/videos/kept.mp4");
        long gone = Device.addVideo("/videos/gone.mp4");
        long none = Device.addVideo("/videos/none.mp4");
        Device.addThumbnail(kept, thumbnail.getPath());
        Device.addThumbnail(gone, "/thumbnails/gone.jpg");
        // Without a stub bitmap, thumbnail lookups through MediaStore yield null, as the next test
        // shows for creatThumbnail.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565));
        start();
        assertEquals(List.of("Get Thumbnail exist !!:" + kept, "Get Bitmap !!:" + gone,
                "Can't get Bitmap  == NULL :" + none), thumbnailLog());
        // The start-up scan must have closed every cursor it opened.
        assertTrue(Device.allCursorsClosed());
    }

    @Test
    public void creatThumbnailGivesTheStoredPathOnlyWhenMediaStoreMakesABitmap() {
        MainActivity activity = start();
        long video = Device.addVideo("/videos/a.mp4");
        Device.addThumbnail(video, "/thumbnails/a.jpg");
        // A thumbnail row alone is not enough: with no stub bitmap the result is null, and once
        // MediaStore returns a bitmap the row's stored path comes back.
        assertNull(activity.creatThumbnail(activity.getContentResolver(), video));
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565));
        assertEquals("/thumbnails/a.jpg", activity.creatThumbnail(activity.getContentResolver(), video));
    }

    @Test
    public void testcreateVideoThumbnailCapsMiniKindAt512AndGivesNullForAnUnreadableVideo() {
        MainActivity activity = start();
        // hd.mp4 gets a 1920x1080 frame at time 1, and broken.mp4 makes the retriever throw when
        // given that source.
        ShadowMediaMetadataRetriever.addFrame("/videos/hd.mp4", 1, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/videos/broken.mp4"), new IllegalArgumentException());
        Bitmap mini = activity.TestcreateVideoThumbnail("/videos/hd.mp4", MediaStore.Video.Thumbnails.MINI_KIND);
        // MINI_KIND scales the long side down to 512 keeping the shape: 1920x1080 times 512/1920
        // gives 512x288, while FULL_SCREEN_KIND keeps 1920x1080.
        assertEquals(List.of(512, 288), List.of(mini.getWidth(), mini.getHeight()));
        Bitmap full = activity.TestcreateVideoThumbnail("/videos/hd.mp4", MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        assertEquals(List.of(1920, 1080), List.of(full.getWidth(), full.getHeight()));
        // A retriever failure gives null rather than an exception.
        assertNull(activity.TestcreateVideoThumbnail("/videos/broken.mp4", MediaStore.Video.Thumbnails.MINI_KIND));
    }

    private static List<String> thumbnailLog() {
        // Message text only, in logging order, so the comparison ignores level and other log
        // fields.
        return ShadowLog.getLogsForTag("Thumbnail").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
