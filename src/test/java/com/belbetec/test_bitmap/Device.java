package com.belbetec.test_bitmap;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/** The device's part for tests and starts: the media-store stand-in, its rows, its decoder. */
final class Device {

    private Device() {
    }

    /** Every cursor the media store has handed out since register. */
    private static final List<Cursor> cursors = new ArrayList<>();

    /** The media store, keeping the cursors that it hands out. */
    public static class Store extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every cursor handed out is kept so allCursorsClosed can check it later; the list is
            // static and outlives a single test.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    static void register() {
        // Cleared first, so cursors from an earlier test or start do not count against this one.
        cursors.clear();
        // Robolectric creates a new Store and calls its onCreate, so each register starts with an
        // empty in-memory database.
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    static boolean allCursorsClosed() {
        // True when no cursor was handed out at all.
        return cursors.stream().allMatch(Cursor::isClosed);
    }

    static long addVideo(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        // The provider appends the new row id to the uri, and parseId reads it back.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    static void addThumbnail(long videoId, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Thumbnails.DATA, path);
        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
    }

    /** The paths given as -Dvideos=a.mp4,b.mp4, each put into the media store. */
    static String[] addVideosFromCommandLine() {
        // With no property, split gives one empty string; it is skipped below but still returned
        // to callers.
        String[] videos = System.getProperty("videos", "").split(",");
        for (String video : videos) {
            if (!video.isEmpty()) addVideo(video);
        }
        return videos;
    }

    /** The decoder reads the video as 320x240 and 2 s long, with a frame at its middle. */
    static void letDecoderRead(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds: 1_000_000 is 1 s, the middle of the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }
}
