/*
 * Drives CCLive under Robolectric: it builds an activity, initializes CCLive, plays a temporary
 * local file, calls StartLive with a local URL, feeds player events and a message, then stops.
 * ShadowCCLive is installed through @Config and collects what the engine received into
 * ShadowCCLive.received. show runs after each step, so each printout lists only the notifications
 * that step produced.
 */
package com.netease.messiah;

import android.app.Activity;

import com.CCMsgSdk.CCMsgSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the game engine's part with CCLive and prints each call's result and what the engine received.
 * Run: mvn -B test -Dtest=CCLiveExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.messiah", shadows = ShadowCCLive.class)
public class CCLiveExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CCLive live = new CCLive(activity);
        live.initialize();
        show("initialize()", null);
        show("IsSupportHardDec()", live.IsSupportHardDec());

        // Eight bytes go into a temporary .mp4 file, which is passed to StartLiveWithLocalVideo
        // and deleted after StopLive.
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        show("StartLiveWithLocalVideo(" + video.getName() + ", 3, false)",
                live.StartLiveWithLocalVideo(video.getPath(), 3, false));
        show("UpdateFrame()", live.UpdateFrame());
        show("UpdateFrame()", live.UpdateFrame());
        live.SetLoopCount(2);
        show("SetLoopCount(2)", null);
        live.StopLive();
        show("StopLive()", null);
        video.delete();

        show("StartLive(..., http://127.0.0.1/live.flv, ..., 5, true)", live.StartLive("1001", "2002", "3",
                "token", "http://127.0.0.1/live.flv", "key", 0, 5, 0, true));
        // The live server's side: one quality list and one error.
        IjkMediaPlayer player = live.mPlayer;
        // mPlayer is read straight from CCLive, and its listeners are invoked directly in place of
        // events from the live server.
        player.vbrListListener.setVbrList(Arrays.asList("high", "medium", "low"), "high");
        player.errorListener.onError(player, -1004, 0);
        show("live server: quality list, error", null);
        live.MuteLive(1);
        show("MuteLive(1)", null);
        live.Pause(1);
        show("Pause(1)", null);

        // The message goes to the shared CCMsgSdk instance before ControlLiveMsg and FetchMessage
        // run.
        CCMsgSdk.shareInstance().receiveMessage("{\"text\":\"hello\"}");
        show("ControlLiveMsg(peer, 1)", live.ControlLiveMsg("peer", 1));
        show("FetchMessage()", Arrays.toString(live.FetchMessage()));
        live.OpenCCAppWithProtocol("liveroom://room?lid=1001&sid=2002");
        show("OpenCCAppWithProtocol(liveroom://room?lid=1001&sid=2002)", null);
        live.StopLive();
        show("StopLive()", null);
    }

    private static void show(String call, Object result) {
        System.out.println(result == null ? call : call + " -> " + result);
        for (String notification : ShadowCCLive.received) {
            System.out.println("    engine received " + notification);
        }
        // Clearing after each print keeps a notification from showing up again under the next
        // call.
        ShadowCCLive.received.clear();
    }
}
