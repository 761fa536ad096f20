/*
 * Tests the MPMP player with ShadowMediaPlayer behind it. Before each test every media source is
 * given an 8000 ms duration with no preparation delay, the shadow of each MediaPlayer created is
 * captured in decoder, and an initialized player is made on a bare Activity. The load and seekTo
 * helpers drain the main looper before reading state, so the shadow's asynchronous callbacks have
 * run, and idle(8000) plays a video through. What the native half received is read back from the
 * "MPMP.native" log, filtered to this player and one kind of report by nativeReports. Cases cover
 * ids and textures, source kinds, transport, seeking, looping, volume, drawing, errors, resizing
 * and destroy.
 */
package org.torravik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MPMPTest {

    /**
     * Event numbers as the native half logs them, kept as ints for events() to turn into log text.
     */
    private static final int EVENT_LOAD = MPMP.Events.LOAD.getValue();
    private static final int EVENT_LOADED = MPMP.Events.LOADED.getValue();
    private static final int EVENT_PLAY = MPMP.Events.PLAY.getValue();
    private static final int EVENT_ERROR = MPMP.Events.ERROR.getValue();

    /**
     * The shadow of the latest MediaPlayer the player created, set by the create listener in
     * setup.
     */
    private ShadowMediaPlayer decoder;
    private Activity activity;
    private MPMP player;

    @Before
    public void createAndInitialize() {
        // Every source reports 8000 ms and no preparation delay, so a load prepares on the next
        // drain and 8 s of clock time reaches the end.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Reassigned on each creation, so after a reload decoder refers to whichever MediaPlayer
        // was made last.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> decoder = shadow);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new MPMP(activity);
        player.Initialize();
        assertTrue(player.IsInitialized());
    }

    private void idle(long millis) {
        // idleFor advances the looper clock by millis and runs whatever falls due; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MPMP.State load(String path) {
        player.Load(path);
        idle(0);
        return player.getState();
    }

    /** What the native half handed to the host for this player, in order. */
    private List<String> nativeReports(String kind) {
        // Log lines read "player <id> <kind> <value>": for id 1 and kind "event", "player 1 event
        // 7" yields "7", and the id keeps other players' reports out.
        String prefix = "player " + player.GetId() + " " + kind;
        return ShadowLog.getLogsForTag("MPMP.native").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).map(msg -> msg.substring(prefix.length()).trim())
                .collect(Collectors.toList());
    }

    private List<String> events(int... values) {
        // Turns event numbers into the strings nativeReports returns, so the lists compare
        // directly.
        return java.util.Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.toList());
    }

    private String videoFile() throws Exception {
        // A real, empty file, since a file URI to a missing path is expected to fail.
        return File.createTempFile("video", ".mp4").getPath();
    }

    /**
     * After SetOBBPath a load of this path is expected to play from the zip's assets/clip.mp4
     * entry; with no OBB path set it fails.
     */
    private static final String OBB_VIDEO = "/storage/emulated/0/Android/obb/com.belbetec.test_bitmap/clip.mp4";

    /** An expansion zip holding assets/clip.mp4. */
    private String obbFile() throws Exception {
        File obb = File.createTempFile("main.1.com.belbetec.test_bitmap", ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/clip.mp4"));
            // The media info provider from setup answers for every source, so these few bytes need
            // not be a video.
            zip.write("clip".getBytes());
        }
        return obb.getPath();
    }

    @Test
    public void eachPlayerGetsItsOwnIdAndTextureFromTheNativeHalf() {
        MPMP second = new MPMP(activity);
        second.Initialize();
        // Ids are handed out in sequence: a second player's id is the first's plus one.
        assertEquals(player.GetId() + 1, second.GetId());
        List<String> textures = ShadowLog.getLogsForTag("MPMP").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("m_iSurfaceTextureID")).distinct().collect(Collectors.toList());
        assertEquals(2, textures.size());
        // Each player logs its own texture id: two distinct lines, neither of them 0.
        assertFalse(textures.contains("m_iSurfaceTextureID: 0"));
    }

    @Test
    public void loadOfAFileUriAutoplaysAndReportsLoadPlayLoaded() throws Exception {
        // Autoplay is on by default, so after one drain the state is STARTED and the events run
        // LOAD, PLAY, LOADED in that order.
        assertEquals(MPMP.State.STARTED, load("file://" + videoFile()));
        // The 8000 ms duration is reported in seconds.
        assertEquals(8.0, player.GetDuration(), 0);
        assertEquals(events(EVENT_LOAD, EVENT_PLAY, EVENT_LOADED), nativeReports("event"));
    }

    @Test
    public void loadOfAnAssetAnotherSchemeAndAnObbPathEachPlay() throws Exception {
        // One player loads three sources in turn: a bare name as an asset, an http URL, and the
        // OBB path once the zip is set.
        assertEquals(MPMP.State.STARTED, load("clip.mp4"));
        assertEquals(MPMP.State.STARTED, load("http://example.com/clip.mp4"));
        player.SetOBBPath(obbFile());
        assertEquals(MPMP.State.STARTED, load(OBB_VIDEO));
    }

    @Test
    public void loadOfAMissingAssetFileOrObbEntryEndsInError() throws Exception {
        // Four failures: an asset not packaged, a file that does not exist, the OBB path with no
        // zip set, and an entry the zip lacks; each reports ERROR alone, with no LOAD before it.
        assertEquals(MPMP.State.ERROR, load("missing.mp4"));
        assertEquals(MPMP.State.ERROR, load("file:///nonexistent/missing.mp4"));
        assertEquals(MPMP.State.ERROR, load(OBB_VIDEO));
        player.SetOBBPath(obbFile());
        assertEquals(MPMP.State.ERROR, load(OBB_VIDEO.replace("clip", "missing")));
        assertEquals(events(EVENT_ERROR, EVENT_ERROR, EVENT_ERROR, EVENT_ERROR), nativeReports("event"));
        assertTrue(player.isNotReady());
    }

    @Test
    public void transportPausesStopsCompletesAndPlaysAgain() throws Exception {
        load("file://" + videoFile());
        player.Pause();
        assertTrue(player.IsPaused());
        player.Stop();
        assertEquals(MPMP.State.STOPPED, player.getState());
        player.Play();
        assertTrue(player.IsPlaying());
        // Running the full 8000 ms reaches completion; Play then starts again from 0 s.
        idle(8000);
        assertEquals(MPMP.State.PLAYBACKCOMPLETED, player.getState());
        player.Play();
        assertTrue(player.IsPlaying());
        assertEquals(0.0, player.GetCurrentPosition(), 0);
    }

    private double seekTo(float position, boolean isNormalizedPosition) {
        player.SeekTo(position, isNormalizedPosition);
        idle(0);
        return player.GetCurrentPosition();
    }

    @Test
    public void seekToTakesNormalizedPositionsAndSecondsClampedToTheVideo() throws Exception {
        // With autoplay off the load stops at PREPARED, so the position moves only by the seeks
        // below.
        player.SetAutoPlay(false);
        assertEquals(MPMP.State.PREPARED, load("file://" + videoFile()));
        // Normalized positions scale by the 8 s duration: 0.25 gives 2 s and 1.5 clamps to 8 s;
        // seconds are taken as given within range, while -1 clamps to 0 and 20 to 8.
        assertEquals(2.0, seekTo(0.25f, true), 0);
        assertEquals(8.0, seekTo(1.5f, true), 0);
        assertEquals(2.5, seekTo(2.5f, false), 0);
        assertEquals(0.0, seekTo(-1f, false), 0);
        assertEquals(8.0, seekTo(20f, false), 0);
    }

    @Test
    public void loopingSuppressesCompletion() throws Exception {
        player.SetLooping(true);
        load("file://" + videoFile());
        // With looping on, running the whole duration leaves it playing and no PLAYBACKCOMPLETED
        // is reported.
        idle(8000);
        assertTrue(player.IsPlaying());
        assertFalse(nativeReports("event").contains(String.valueOf(MPMP.Events.PLAYBACKCOMPLETED.getValue())));
    }

    @Test
    public void volumeAndBalanceReachThePlayerAsLeftAndRight() throws Exception {
        load("file://" + videoFile());
        player.SetVolume(0.5f);
        player.SetBalance(0.5f);
        assertEquals(0.5f, player.GetCurrentVolume(), 0);
        // Volume 0.5 with balance 0.5 reaches the MediaPlayer as 0.25 left and 0.5 right, while
        // GetCurrentVolume still reports 0.5.
        assertEquals(List.of(0.25f, 0.5f), List.of(decoder.getLeftVolume(), decoder.getRightVolume()));
    }

    @Test
    public void drawIsTrueOnlyForANewFrameAndDrawsNativelyEachCall() throws Exception {
        load("file://" + videoFile());
        // Draw is true only after onFrameAvailable flags a frame and false again after that frame
        // is drawn, yet each of the three calls reports a native draw.
        assertFalse(player.Draw());
        player.onFrameAvailable(null);
        assertTrue(player.Draw());
        assertFalse(player.Draw());
        assertEquals(3, nativeReports("draw").size());
    }

    @Test
    public void errorsEndInErrorAndADeadServerWhilePlayingReloads() throws Exception {
        load("file://" + videoFile());
        decoder.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        // A dead media server while playing starts a reload, reported as a fresh LOAD after the
        // first three events; only those first four are compared.
        assertEquals(events(EVENT_LOAD, EVENT_PLAY, EVENT_LOADED, EVENT_LOAD), nativeReports("event").subList(0, 4));
        idle(0);
        assertTrue(player.IsPlaying());
        // Any other error ends in ERROR, reported as the last event.
        decoder.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(MPMP.State.ERROR, player.getState());
        List<String> events = nativeReports("event");
        assertEquals(String.valueOf(EVENT_ERROR), events.get(events.size() - 1));
    }

    @Test
    public void aNewVideoSizeChangesTheTextureOnce() throws Exception {
        load("file://" + videoFile());
        // Sets the size the shadow reports, since the listener calls below pass no MediaPlayer to
        // read it from.
        ReflectionHelpers.setField(decoder, "videoWidth", 1280);
        ReflectionHelpers.setField(decoder, "videoHeight", 720);
        player.onVideoSizeChanged(null, 1280, 720);
        // The repeated call with an unchanged size must not raise a second TEXTURE_CHANGED;
        // UpdateTextureSize then sends a single size report, 1280x720.
        player.onVideoSizeChanged(null, 1280, 720);
        player.UpdateTextureSize();
        assertEquals(List.of(1280, 720), List.of(player.GetVideoWidth(), player.GetVideoHeight()));
        String textureChanged = String.valueOf(MPMP.Events.TEXTURE_CHANGED.getValue());
        assertEquals(1, nativeReports("event").stream().filter(textureChanged::equals).count());
        assertEquals(List.of("1280x720"), nativeReports("size"));
    }

    @Test
    public void destroyEndsThePlayer() throws Exception {
        load("file://" + videoFile());
        player.Destroy();
        // After Destroy the state is END; Play then leaves the player not ready and Draw returns
        // false.
        assertEquals(MPMP.State.END, player.getState());
        player.Play();
        assertTrue(player.isNotReady());
        assertFalse(player.Draw());
    }
}
