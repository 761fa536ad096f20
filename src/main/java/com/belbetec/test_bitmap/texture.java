/*
 * Gives a caller video paths and thumbnail images from the device's MediaStore as plain arrays of
 * PNG bytes or Strings. A caller constructs it, calls setContext, then runs getVV or
 * proProcessVideoPath, which fill resultpath and set Bt; getVideoPath then copies resultpath out,
 * and getVideoThumbnail turns one path into a 210x118 PNG. gettexturebyvideo and
 * gettexturebythumbnail do the same conversion for fixed file paths.
 */
package com.belbetec.test_bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class texture {

    public class videodata{
        public String videopath;
        public String thumbnailpath;
    }

    /**
     * Filled only by getVV and replaced as a whole, never appended to, so each scan's results
     * stand alone.
     */
    public ArrayList<videodata> VV;
    public ArrayList<String> resultpath;
    /**
     * False from the constructor and set true only after a scan finishes; getVideoPath reads it to
     * decide whether resultpath holds scan results.
     */
    public Boolean Bt;
    private Context context;
    /**
     * Reads a frame from one fixed video path, resizes it to exactly 210x118 and returns PNG
     * bytes, or null if no frame could be made.
     */
    public byte[] gettexturebyvideo(){
        byte[] buffer = null;
        Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail("/storage/sdcard1/video.mp4", MediaStore.Video.Thumbnails.MINI_KIND);
        if (myBitmap != null){
            // Both sizes are forced, so any aspect ratio other than about 16:9 is stretched;
            // filter is false, so pixels are sampled without smoothing.
            myBitmap = Bitmap.createScaledBitmap(myBitmap, 210, 118, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            buffer = stream.toByteArray();
        }else{
            Log.e("OPENFILE","get bitmap from video fail");
        }
        return buffer;
    }

    /**
     * Returns PNG bytes of a fixed thumbnail file, or null when the file does not exist.
     * A file that can't be decoded gives null too.
     */
    public byte[] gettexturebythumbnail(){
        byte[] buffer = null;
        String thumbpath = "/storage/emulated/0/.thumbnails/1456901062327.jpg";
        Bitmap myBitmap;
        File imgFile = new  File(thumbpath);
        if(imgFile.exists()){
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if (myBitmap == null) return null;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            buffer = stream.toByteArray();
        }
        return buffer;
    }


    /**
     * Same lookup as in MainActivity: getThumbnail makes the provider create a missing thumbnail,
     * then the thumbnails table is queried for that video's file path; null when either step finds
     * nothing.
     */
    public String creatThumbnail(ContentResolver cr,long id){
        String result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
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

    /**
     * Starts with empty lists and Bt false, so getVideoPath before any scan returns a one-element
     * array holding null.
     */
    public texture(){
        Bt = false;
        VV = new ArrayList<videodata>();
        resultpath = new ArrayList<String>();
        Log.e("Unity","creat texture");
    }

    /**
     * Must be called before getVV or proProcessVideoPath, because both of them read the content
     * resolver from this context.
     */
    public void setContext(Context context){
        this.context = context;
    }

    public String getstring(){
        return "abcdefg";
    }

    /**
     * Fills VV with one video path and thumbnail path pair per MediaStore video, then sets Bt. A
     * thumbnailpath may be null if no thumbnail could be created.
     * resultpath gets the video paths too, so getVideoPath answers after either scan.
     */
    public void getVV(){
        String [] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        ArrayList<String> videoPaths = new ArrayList<String>();
        ArrayList<String> thumbPaths = new ArrayList<String>();
        ArrayList<videodata> videodetails = new ArrayList<videodata>();
        ContentResolver cr = context.getContentResolver();

        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // With no videos the count is 0, so the loop is skipped and VV and resultpath become empty
        // lists.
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
            if(thumbCursor.moveToFirst()){
                thumbpath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                File file = new File(thumbpath);
                if (file.exists()) {
                    thumbCursor.close();
                    thumbPaths.add(thumbpath);
                    Log.e("Thumbnail","Get Thumbnail exist !!:"+videoid);
                } else {
                    thumbCursor.close();
                    // A missing thumbnail file is regenerated, and the result may be null. Adding
                    // it either way keeps thumbPaths the same length as videoPaths, which the
                    // get(i) calls below depend on.
                    thumbpath = creatThumbnail(cr, videoid);
                    thumbPaths.add(thumbpath);
                }
                Log.e("OPENFILE","thumbCursor.moveToFirst()");
            }else{
                thumbCursor.close();
                thumbpath = creatThumbnail(cr, videoid);
                thumbPaths.add(thumbpath);
            }
            // Advancing the cursor here doesn't affect the lines below, which read the lists by
            // index i, not the cursor.
            c.moveToNext();
            // one entry per video, so each keeps its own paths
            videodata videodetail = new videodata();
            videodetail.videopath = videoPaths.get(i);
            videodetail.thumbnailpath = thumbPaths.get(i);
            videodetails.add(videodetail);
        }
        c.close();
        // The fields are assigned only after the loop, so if a query throws midway the previous
        // VV, resultpath and Bt stay as they were.
        resultpath = videoPaths;
        VV = videodetails;
        Bt = true;
    }

    /**
     * Lighter scan that collects only video paths into resultpath and sets Bt, with no thumbnail
     * work; VV keeps whatever an earlier getVV left.
     */
    public void proProcessVideoPath(){
        ArrayList<String> videoPaths = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();

        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        int totalCount = c.getCount();
        for (int i = 0; i < totalCount; i++)
        {
            int pathColumnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videoPaths.add(c.getString(pathColumnIndex));
            c.moveToNext();
        }
        c.close();
        resultpath = videoPaths;
        Bt = true;
    }

    /**
     * Copies resultpath into a new array; for example, after a scan of three videos it returns
     * three paths, and before any scan it returns {null}, length 1, not an empty array.
     */
    public String[] getVideoPath(){
        String [] result;
        if(Bt){
            int size = resultpath.size();
            result = new String[size];
            for(int i=0;i<size;i++){
                result[i] = resultpath.get(i);
            }
        }else{
            result = new String[]{null};
        }
        return result;
    }

    /**
     * Makes a MINI_KIND thumbnail from the video at path, resizes it to 210x118 and returns PNG
     * bytes; on failure it returns an empty array instead of null, so callers test the length.
     */
    public byte[] getVideoThumbnail(String path){
        byte[] buffer = null;
        Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (myBitmap != null){
            myBitmap = Bitmap.createScaledBitmap(myBitmap, 210, 118, false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            buffer = stream.toByteArray();
        }else{
            buffer = new byte[0];
            Log.e("Unity","Oh~~~ NO!!! Can't open file : "+path);
        }
        return buffer;
    }
}
