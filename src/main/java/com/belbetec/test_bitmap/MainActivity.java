/*
 * On creation, lists every video in external MediaStore storage and pairs each video path with a
 * thumbnail file path. A thumbnail file is reused when it still exists on disk; otherwise
 * creatThumbnail asks MediaStore to build one. The path lists live only inside onCreate.
 * TestcreateVideoThumbnail is a separate route that pulls a frame straight from the video file
 * with MediaMetadataRetriever instead of going through MediaStore.
 */
package com.belbetec.test_bitmap;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    public class videodata{
        public String videopath;
        public String thumbnailpath;
    }

    /**
     * Returns a frame from the video at filePath, or null when the file can't be read or yields no
     * frame; only MINI_KIND results are shrunk, and any other kind returns the frame at full size.
     */
    public Bitmap TestcreateVideoThumbnail(String filePath, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // The time is in microseconds, so this asks for a frame at the very start of the
            // video.
            bitmap = retriever.getFrameAtTime(1);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            // Release runs in finally so the retriever is freed whether or not a frame was read;
            // its own failures are swallowed so they can't replace the result.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (bitmap == null) return null;
        if (kind == MediaStore.Video.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // Scales so the longer side becomes 512 while keeping the aspect ratio; for example
            // 1920x1080 gives scale 512/1920, about 0.2667, so w = 512 and h = round(288.0) = 288.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        return bitmap;
    }

    /**
     * Returns the file path of the MINI_KIND thumbnail MediaStore holds for this video id, or
     * null. getThumbnail runs first because the provider creates a missing thumbnail there, so the
     * later query can find its row; the bitmap itself is only checked for null.
     */
    public String creatThumbnail(ContentResolver cr,long id){
        String result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // These options shape the decoded bitmap: 16-bit RGB_565 without dithering, half the
        // memory of ARGB_8888.
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        String [] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};

        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,id, MediaStore.Video.Thumbnails.MINI_KIND, options);
        if (bitmap == null)
        {
            Log.e("Thumbnail","Can't get Bitmap  == NULL :"+id);
            return result;
        }
        Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);

        // Only the first matching row is read.
        if(thumbCursor.moveToFirst()){
            Log.e("Thumbnail","Get Bitmap !!:"+id);
            int idx = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            result = thumbCursor.getString(idx);
        }
        else{
            Log.e("Thumbnail","Can't get Bitmap  == NULL :"+id);
        }
        thumbCursor.close();
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        String [] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        ArrayList<String> videoPaths = new ArrayList<String>();
        ArrayList<String> thumbPaths = new ArrayList<String>();
        ContentResolver cr = getContentResolver();

        // A null projection returns all columns. moveToFirst plus a count-bounded loop with
        // moveToNext visits each row once; with no videos the count is 0 and the loop body never
        // runs.
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        int totalCount = c.getCount();
        for (int i = 0; i < totalCount; i++)
        {
            int videoid;
            String thumbpath;
            int pathColumnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoid = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            videoPaths.add(c.getString(pathColumnIndex));
            Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoid, null, null);
            // A thumbnail row can name a file that was since deleted, so the path is checked on
            // disk before reuse; a missing row and a missing file both fall through to
            // creatThumbnail.
            if(thumbCursor.moveToFirst()){
                thumbpath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                File file = new File(thumbpath);
                if (file.exists()) {
                    thumbCursor.close();
                    thumbPaths.add(thumbpath);
                    Log.e("Thumbnail","Get Thumbnail exist !!:"+videoid);
                } else {
                    thumbCursor.close();
                    // This can add null to thumbPaths when no thumbnail can be made, so videoPaths
                    // and thumbPaths keep the same index for the same video.
                    thumbpath = creatThumbnail(cr, videoid);
                    thumbPaths.add(thumbpath);
                }
                Log.e("OPENFILE","thumbCursor.moveToFirst()");
            }else{
                thumbCursor.close();
                thumbpath = creatThumbnail(cr, videoid);
                thumbPaths.add(thumbpath);
            }
            c.moveToNext();
        }
        c.close();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the superclass
        // handler.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
