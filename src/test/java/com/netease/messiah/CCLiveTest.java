/*
 * Robolectric tests of CCLive. Its native engine callbacks are shadowed by ShadowCCLive, which
 * appends each notification as a string to one static list. Each test drives CCLive's public
 * calls, or the listener fields on its IjkMediaPlayer, then compares that list and the player's
 * fields with the expected values. setUp clears the list and CCLive.updated and builds a fresh
 * activity and CCLive, because both statics would otherwise carry over between tests.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.net.Uri;

import com.CCMsgSdk.CCMsgSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * instrumentedPackages makes Robolectric instrument classes in CCLive's own package, which is what
 * lets the ShadowCCLive shadow apply to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.messiah", shadows = ShadowCCLive.class)
public class CCLiveTest {

    /**
     * The tests only compare this as text with what the player holds and what the engine is told.
     */
    private static final String URL = "http://127.0.0.1/live.flv";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * This is an alias of the shadow's static list, so clearing it in setUp resets what the engine
     * has received.
     */
    private final List<String> received = ShadowCCLive.received;
    private Activity activity;
    private CCLive live;

    @Before
    public void setUp() {
        received.clear();
        CCLive.updated = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        live = new CCLive(activity);
    }

    private int startLive(CCLive target, boolean isOes) {
        // Fixed arguments; 7 is the texture id that later asserts expect in either
        // hardDecodeTexture or textureId, depending on isOes.
        return target.StartLive("1", "2", "3", "token", URL, "key", 0, 7, 0, isOes);
    }

    private String video() throws IOException {
        File file = folder.newFile();
        // A real file on disk, so local-video starts find it, unlike the missing path used in
        // other tests.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file.getPath();
    }

    @Test
    public void initializePublishesAndRegisters() {
        live.initialize();
        assertSame(live, CCLive.getInstance());
        // initialize publishes this instance as the global one and sends exactly one register call
        // to the engine.
        assertEquals(List.of("register"), received);
    }

    @Test
    public void hardDecodingNeedsAnH264Decoder() {
        // With no codecs in Robolectric's list, hard decoding is reported as unsupported.
        assertFalse(live.IsSupportHardDec());
        ShadowMediaCodecList.reset(); // drops the list cached by the first call
        // A single decoder that advertises video/avc is enough to flip the answer to true.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 64)).setColorFormats(new int[0])
                        .build()).build());
        assertTrue(live.IsSupportHardDec());
    }

    @Test
    public void startLiveSetsTextureAndDecoding() {
        // A return of 1 means started. With isOes true the texture goes to hardDecodeTexture and
        // MediaCodec is on; with false it goes to textureId and MediaCodec is off.
        assertEquals(1, startLive(live, true));
        assertEquals(7, live.mPlayer.hardDecodeTexture);
        assertTrue(live.mPlayer.mediaCodecEnabled);
        assertEquals(URL, live.mPlayer.url);
        assertEquals(List.of("android:url:" + URL), received);
        // The stop is required before the second start, because a start while playing returns 0,
        // as startsRefusedWithoutActivityOrWhilePlaying shows.
        live.StopLive();
        assertEquals(1, startLive(live, false));
        assertEquals(7, live.mPlayer.textureId);
        assertFalse(live.mPlayer.mediaCodecEnabled);
    }

    @Test
    public void localVideoPlaysTheSetLoopCount() throws IOException {
        live.SetLoopCount(3);
        // A loop count of 3 produces three buffer:100 notifications, then a single finish:1.
        assertEquals(1, live.StartLiveWithLocalVideo(video(), 7, false));
        assertEquals(3, live.mPlayer.loopCount);
        assertEquals(List.of("android:buffer:100", "android:buffer:100", "android:buffer:100", "android:finish:1"),
                received);
        // Changing the loop count after the start also updates the running player.
        live.SetLoopCount(5);
        assertEquals(5, live.mPlayer.loopCount);
    }

    @Test
    public void playerEventsReachTheEngine() {
        startLive(live, false);
        received.clear();
        IjkMediaPlayer player = live.mPlayer;
        // Traced by the expected list: the entries are joined with ";" and the engine's second
        // argument is the first entry, "a", not the given "b". An empty list gives "vbrs::".
        player.vbrListListener.setVbrList(List.of("a", "b", "c"), "b");
        player.vbrListListener.setVbrList(List.of(), "");
        player.freeStreamListener.notifyIsFreeStream(1);
        player.bufferingUpdateListener.onBufferingUpdate(player, 40);
        // The error listener reports the error as handled and passes both numbers to the engine
        // unchanged.
        assertTrue(player.errorListener.onError(player, -1004, 2));
        player.completionListener.onCompletion(player);
        assertEquals(List.of("vbrs:a;b;c:a", "vbrs::", "android:netfree:1", "android:buffer:40",
                "android:error:-1004:2", "android:finish:1"), received);
    }

    @Test
    public void updateFrameUploadsOncePerReportedFrame() throws IOException {
        // Before any start there is nothing to upload, so UpdateFrame returns false.
        assertFalse(live.UpdateFrame());
        live.StartLiveWithLocalVideo(video(), 7, true);
        // One reported frame allows one upload: the first call is true, the repeat is false, and
        // uploads stays at 1.
        assertTrue(live.UpdateFrame());
        assertFalse(live.UpdateFrame());
        assertEquals(1, live.mPlayer.uploads);
    }

    @Test
    public void controlsThenStopLetANewStartWork() {
        startLive(live, false);
        IjkMediaPlayer player = live.mPlayer;
        // Each control call lands in the matching player field; Pause(1) and Pause(0) switch state
        // between paused and playing.
        live.MuteLive(1);
        live.SetAvCodecOption("threads", "2");
        live.SetFrameDrop(3);
        live.Pause(1);
        assertEquals("paused", player.state);
        live.Pause(0);
        assertEquals("playing", player.state);
        assertEquals(1, player.muted);
        assertEquals("2", player.avCodecOptions.get("threads"));
        assertEquals(3, player.frameDrop);
        live.onDestroy();
        live.StopLive();
        // onDestroy plus StopLive releases the player and clears mPlayer, and a later start then
        // succeeds again.
        assertEquals("released", player.state);
        assertNull(live.mPlayer);
        assertEquals(1, startLive(live, false));
    }

    @Test
    public void noNotificationAfterStopLive() throws IOException {
        startLive(live, false);
        IjkMediaPlayer player = live.mPlayer;
        live.StopLive();
        received.clear();
        // After StopLive, driving the old player directly produces no notifications, because its
        // listeners were cleared and updated stays false.
        player.StartPlay(video());
        player.StartPlay(folder.getRoot() + "/missing");
        player.StartPlay("1", "2", "3", 0, "token", URL, "key", false);
        assertNull(player.vbrListListener);
        assertNull(player.freeStreamListener);
        assertFalse(CCLive.updated);
        assertEquals(List.of(), received);
    }

    @Test
    public void openCCAppAnswersFromTheDevice() {
        // Before any start, both open calls report app:-2. After a start with no handling app, the
        // call reports -1. Once a resolver is registered, OpenCCAppWithRoomId(1, 2) reports 0 and
        // starts an activity on the same room URI the protocol call used.
        live.OpenCCAppWithProtocol("liveroom://room");
        live.OpenCCAppWithRoomId(1, 2);
        startLive(live, false);
        live.OpenCCAppWithProtocol("liveroom://room?lid=1&sid=2");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("liveroom://room?lid=1&sid=2"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "room.app";
        app.activityInfo.name = "room.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, app);
        live.OpenCCAppWithRoomId(1, 2);
        assertEquals(intent.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(List.of("android:app:-2", "android:app:-2", "android:url:" + URL, "android:app:-1",
                "android:app:0"), received);
    }

    @Test
    public void liveRoomMessages() {
        // A non-empty peer returns 0 and reaches CCMsgSdk's controls; an empty peer returns -1.
        assertEquals(0, live.ControlLiveMsg("peer", 2));
        assertEquals(-1, live.ControlLiveMsg("", 2));
        assertEquals(Integer.valueOf(2), CCMsgSdk.shareInstance().controls.get("peer"));
        CCMsgSdk.shareInstance().receiveMessage("hello");
        // FetchMessage drains the queue, so the second call returns an empty array.
        assertArrayEquals(new Object[] {"hello"}, live.FetchMessage());
        assertEquals(0, live.FetchMessage().length);
    }

    @Test
    public void startsRefusedWithoutActivityOrWhilePlaying() {
        // A null activity refuses the start. A second start while playing also returns 0 and keeps
        // the first start's texture settings.
        assertEquals(0, startLive(new CCLive(null), false));
        startLive(live, false);
        assertEquals(0, startLive(live, true));
        assertEquals(7, live.mPlayer.textureId);
    }

    @Test
    public void missingLocalFileReachesTheEngineAsAnError() {
        // A missing file still returns 1 from the start; the failure reaches the engine only as an
        // error notification ending in 0.
        assertEquals(1, live.StartLiveWithLocalVideo(folder.getRoot() + "/missing", 7, false));
        assertEquals(List.of("android:error:-1004:0"), received);
    }
}
