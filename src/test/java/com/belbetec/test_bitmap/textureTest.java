/*
 * Tests the texture plugin against the registered media store, each test starting from a fresh
 * store and a new plugin. Cases cover the video-path scan and its state before scanning, pairing
 * each video with its thumbnail path, PNG thumbnails made from decoded frames, textures read from
 * fixed paths, and getstring. Videos are made readable with Device.letDecoderRead, and thumbnail
 * lookups succeed only where ShadowMediaStore is given a stub bitmap.
 */
package com.belbetec.test_bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class textureTest {

    private texture plugin;

    @Before
    public void setContext() {
        Device.register();
        plugin = new texture();
        // The plugin gets a bare Activity as its context rather than MainActivity.
        plugin.setContext(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void getVideoPathIsNullBeforeAScanAndThePathsAfter() {
        // Before a scan getVideoPath is a one-element array holding null, not an empty array.
        assertArrayEquals(new String[]{null}, plugin.getVideoPath());
        Device.addVideo("/videos/a.mp4");
        Device.addVideo("/videos/b.mp4");
        plugin.proProcessVideoPath();
        // Paths come back in the order their rows were inserted.
        assertArrayEquals(new String[]{"/videos/a.mp4", "/videos/b.mp4"}, plugin.getVideoPath());
    }

    @Test
    public void getVVPairsEachVideoWithItsThumbnailPath() throws Exception {
        // A real temp file, so kept's thumbnail exists on disk; gone's row points at a missing
        // file and is paired with it only because the stub bitmap lets MediaStore make one; none
        // has no row at all.
        String thumbnail = File.createTempFile("thumbnail", ".jpg").getPath();
        Device.addThumbnail(Device.addVideo("/videos/kept.mp4"), thumbnail);
        Device.addThumbnail(Device.addVideo("/videos/gone.mp4"), "/thumbnails/gone.jpg");
        Device.addVideo("/videos/none.mp4");
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565));
        plugin.getVV();
        // A null thumbnailpath concatenates as "null", which is how none's pair is matched.
        assertEquals(List.of("/videos/kept.mp4 " + thumbnail, "/videos/gone.mp4 /thumbnails/gone.jpg", "/videos/none.mp4 null"),
                plugin.VV.stream().map(pair -> pair.videopath + " " + pair.thumbnailpath).collect(Collectors.toList()));
        assertTrue(Device.allCursorsClosed());
    }

    @Test
    public void getVideoThumbnailGivesA210x118PngOrNoBytes() {
        Device.letDecoderRead("/videos/a.mp4");
        byte[] png = plugin.getVideoThumbnail("/videos/a.mp4");
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 210x118 PNG differs in shape from the 320x240 frame that letDecoderRead supplies.
        assertEquals(List.of(210, 118), List.of(decoded.getWidth(), decoded.getHeight()));
        // An unreadable video gives an empty array, not null.
        assertEquals(0, plugin.getVideoThumbnail("/videos/unreadable.mp4").length);
    }

    @Test
    public void fixedPathTexturesArePngOnlyWhenReadable() {
        // gettexturebyvideo reads one fixed path and is null until that path is made readable.
        assertNull(plugin.gettexturebyvideo());
        Device.letDecoderRead("/storage/sdcard1/video.mp4");
        byte[] png = plugin.gettexturebyvideo();
        assertEquals(210, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // No thumbnail is seeded, so the thumbnail-based texture stays null.
        assertNull(plugin.gettexturebythumbnail());
    }

    @Test
    public void getstring() {
        assertEquals("abcdefg", plugin.getstring());
    }
}
