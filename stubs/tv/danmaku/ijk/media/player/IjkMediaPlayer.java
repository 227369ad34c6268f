// A plain stand-in for the live player (a renderer into a game texture), which is not available here.
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    /** The URI of a live room: lid, then sid. */
    public static final String ROOM_URI = "liveroom://room?lid=%d&sid=%d";

    // The listeners are public: the live server, which is not here, reaches the player through them.
    public OnRequestUpdateTexture requestUpdateTextureListener;
    public onGetVbrListListener vbrListListener;
    public onNotifyIsFreeStreamListener freeStreamListener;
    public OnBufferingUpdateListener bufferingUpdateListener;
    public OnErrorListener errorListener;
    public OnCompletionListener completionListener;
    public onReportStatics reportStaticsListener;

    public int devMode;
    public int textureId;
    public int hardDecodeTexture;
    public boolean mediaCodecEnabled;
    public int loopCount = 1;
    public int muted;
    public final Map<String, String> avCodecOptions = new HashMap<>();
    public int frameDrop;

    // The stream or file it plays.
    public String lid;
    public String sid;
    public String cid;
    public long second;
    public String token;
    public String url;
    public String aKey;
    public boolean flag;
    public String localFile;

    /** "idle", "playing", "paused", "stopped" or "released". */
    public String state = "idle";
    public int uploads;

    /** The name of the first H.264 decoder on the device, "" when there is none. */
    public static String getPreferH264Decoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                return info.getName();
            }
        }
        return "";
    }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture listener) {
        requestUpdateTextureListener = listener;
    }

    public void setOnGetVbrListListener(onGetVbrListListener listener) {
        vbrListListener = listener;
    }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener listener) {
        freeStreamListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnReportStatics(onReportStatics listener) {
        reportStaticsListener = listener;
    }

    public void setDevMode(int devMode) {
        this.devMode = devMode;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setHardDecodeTexture(int textureId) {
        hardDecodeTexture = textureId;
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
    }

    public void setLoopLocalFileNumber(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public void setAvCodecOption(String name, String value) {
        avCodecOptions.put(name, value);
    }

    public void setFrameDrop(int frameDrop) {
        this.frameDrop = frameDrop;
    }

    /** Plays a live stream; its later events come from the live server. */
    public int StartPlay(String lid, String sid, String cid, long second, String token, String url, String aKey,
                         boolean flag) {
        this.lid = lid;
        this.sid = sid;
        this.cid = cid;
        this.second = second;
        this.token = token;
        this.url = url;
        this.aKey = aKey;
        this.flag = flag;
        state = "playing";
        if (reportStaticsListener != null) {
            reportStaticsListener.reportHttpStatics(url);
        }
        return 0;
    }

    /** Plays a local file: MediaPlayer.MEDIA_ERROR_IO when it cannot be read, else 0. */
    public int StartPlay(String localFile) {
        this.localFile = localFile;
        if (!new File(localFile).canRead()) {
            if (errorListener != null) {
                errorListener.onError(this, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
            return MediaPlayer.MEDIA_ERROR_IO;
        }
        state = "playing";
        // Each play of the file, loopCount in all, gives a frame and a full buffer; completion follows the last.
        for (int play = 0; play < Math.max(1, loopCount); play++) {
            if (requestUpdateTextureListener != null) {
                requestUpdateTextureListener.onRequestUpdateTexture();
            }
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(this, 100);
            }
        }
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
        return 0;
    }

    public void updateTextureContent() {
        uploads++;
    }

    public void start() {
        state = "playing";
    }

    public void pause() {
        state = "paused";
    }

    public void stop() {
        state = "stopped";
    }

    public void release() {
        state = "released";
    }

    /** Opens the protocol URI in the app that handles it: 0, or -1 when no app does. */
    public int OpenCCApp(Activity activity, String protocol) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(protocol));
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return -1;
        }
        activity.startActivity(intent);
        return 0;
    }

    public int OpenCCAppWithRoomId(Activity activity, int lid, int sid) {
        return OpenCCApp(activity, String.format(Locale.ROOT, ROOM_URI, lid, sid));
    }
}
