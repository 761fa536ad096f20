/*
 * Seeds the media store with the command-line videos, makes each one readable by the metadata
 * retriever, and gives MediaPlayer a 2000 ms duration for every source before starting
 * MainActivity. The texture plugin then takes the activity as its context, scans, pairs videos
 * with thumbnail paths and encodes a thumbnail per video. An MPMP player is then loaded with the
 * first video and taken through seek, pause, play, draw and destroy, draining the looper after
 * load and seek. Last, the reports logged under "MPMP.native" are echoed, each event number named
 * by its MPMP.Events constant.
 */
package com.belbetec.test_bitmap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.torravik.media.MPMP;

import java.util.Arrays;

/**
 * In Unity's place: calls texture and MPMP as the Unity scene would, on the videos given as
 * -Dvideos=a.mp4,b.mp4, and prints what each call returns and the player's events (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySceneExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Device.register();
        String[] videos = Device.addVideosFromCommandLine();
        // Each video reads as a 320x240, 2 s stream with a frame at 1 s, so getVideoThumbnail has
        // a frame to encode.
        for (String video : videos) Device.letDecoderRead(video);
        // Every source reports 2000 ms with no preparation delay, so a load prepares on the next
        // drain.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        texture plugin = new texture();
        plugin.setContext(activity);
        // Before proProcessVideoPath the plugin holds no scan, which textureTest expects to print
        // as [null].
        System.out.println("getVideoPath before a scan: " + Arrays.toString(plugin.getVideoPath()));
        plugin.proProcessVideoPath();
        System.out.println("getVideoPath: " + Arrays.toString(plugin.getVideoPath()));
        plugin.getVV();
        for (texture.videodata pair : plugin.VV) {
            System.out.println("getVV: " + pair.videopath + " -> " + pair.thumbnailpath);
        }
        for (String video : videos) {
            // An unreadable video yields an empty array rather than null, so the length is always
            // printable.
            System.out.println("getVideoThumbnail(" + video + "): " + plugin.getVideoThumbnail(video).length + " PNG bytes");
        }

        MPMP player = new MPMP(activity);
        player.Initialize();
        player.Load("file://" + videos[0]);
        idle();
        System.out.println("Load: " + player.getState() + ", duration " + player.GetDuration() + " s");
        player.SeekTo(0.5f, true);
        // The seek completes only once the looper is drained; 0.5 normalized against the 2 s
        // duration lands at 1 s.
        idle();
        System.out.println("SeekTo(0.5, normalized): position " + player.GetCurrentPosition() + " s");
        player.Pause();
        System.out.println("Pause: " + player.getState());
        player.Play();
        System.out.println("Play: " + player.getState());
        System.out.println("Draw: " + player.Draw());
        player.Destroy();
        System.out.println("Destroy: " + player.getState());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MPMP.native")) {
            String report = item.msg;
            if (report.contains(" event ")) {
                // The number after the last space indexes MPMP.Events.values(), naming the event
                // beside its number.
                report += " (" + MPMP.Events.values()[Integer.parseInt(report.substring(report.lastIndexOf(' ') + 1))] + ")";
            }
            System.out.println("Native half: " + report);
        }
    }
}
