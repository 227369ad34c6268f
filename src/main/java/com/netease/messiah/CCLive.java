/*
 * Connects native game code to an ijkplayer video player that draws into a GL texture, plus a
 * message SDK. Native code builds the object with an Activity and calls initialize to publish it
 * as the static instance. StartLive or StartLiveWithLocalVideo then creates the single player and
 * attaches listeners. Those listeners send player events back as "android:<kind>:<value>" strings
 * through OnNotify, and send bitrate lists through OnVbrsUpdate. The texture callback only raises
 * the updated flag, which UpdateFrame polls and clears. StopLive detaches and releases the player,
 * which lets a later start succeed.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive {

    /**
     * Set only by initialize, so it stays null until initialize has run on some object.
     */
    public static CCLive instance = null;

    /**
     * Never creates an object: before initialize it logs an error and returns null, so callers
     * must handle null.
     */
    public static CCLive getInstance()
    {
        if(instance == null)
        {
            Log.e("Messiah CCLive","instance is null");
        }
        return instance;
    }

    /**
     * A null activity makes both start methods return 0, and it is passed to both OpenCCApp calls.
     */
    private Activity mActivity = null;
    public CCLive(Activity act)
    {
        mActivity = act;
    }
    public void initialize()
    {
        // Publishing the instance before the native registration hook means getInstance already
        // returns this object once that hook runs.
        instance = this;
        NativeRegisterClass();
    }

    static {
        // Runs when the class is first initialized, so the "Game" library is loaded before any
        // native method here is called.
        System.loadLibrary("Game");
    }
// 只检测解码器
    public boolean IsSupportHardDec(){
        // A null or empty decoder name both give false, so any non-empty name counts as
        // hard-decode support.
        String version = IjkMediaPlayer.getPreferH264Decoder();
        if(version == null){
            Log.e("Messiah CCLive", "IsSupportHardDec: null");
            return false;
        }
        Log.e("Messiah CCLive", "IsSupportHardDec: " + version);
        return !version.equals("");
    }
    public void onDestroy(){
        // Only delegates to StopLive, which does nothing when no player exists.
        StopLive();
    }

    public static native void OnNotify(String extern);
    public static native void OnVbrsUpdate(String vbr,String firstvbr);
    /**
     * Volatile because the texture callback sets it and UpdateFrame reads and clears it, possibly
     * on different threads.
     */
    public static volatile boolean updated = false;
    public static native void NativeRegisterClass();
    /**
     * At most one player exists at a time, because a non-null value makes both start methods
     * return 0 until StopLive clears it.
     */
    public IjkMediaPlayer mPlayer = null;


    private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture() {
        @Override
        public void onRequestUpdateTexture() {
            // Only records the request; the texture is copied later, when UpdateFrame calls
            // updateTextureContent.
            updated = true;
        }
    };

    //VBR回调
    private IMediaPlayer.onGetVbrListListener mOnGetVbrListListener = new IMediaPlayer.onGetVbrListListener() {
        @Override
        public void setVbrList(List<String> vbrList, String currentVbr) {
            // Joins entries with ";" and no trailing separator: ["a","b","c"] gives "a;b;c" with
            // firstVbr "a"; an empty list sends "" and "".
            String str = "";
            String firstVbr = "";
            for (int i = 0; i < vbrList.size(); i++) {
                str += vbrList.get(i);
                if (i < vbrList.size() - 1) {
                    str += ";";
                }
                // The native side gets the list's first entry, not currentVbr, which this method
                // ignores.
                if (i == 0) {
                    firstVbr = vbrList.get(0);
                }
            }

            OnVbrsUpdate(str,firstVbr);
        }
    };
    // 非WIFI标记
    private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener() {
        @Override
        public void notifyIsFreeStream(int isFree) {
            // The flag is sent as a number, for example isFree 1 gives "android:netfree:1".
            OnNotify("android:netfree:" + isFree);
        }
    };
    // 进度通知
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int position) {
            OnNotify("android:buffer:" + position);
        }
    };
    // 错误提示
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int errCode, int any) {
            Log.e("Messiah CCLive","OnErrorListener : "+errCode+":"+any);
            OnNotify("android:error:" + errCode + ":" + any);
            // Returning true tells the player the error was handled; errCode 3 with any 7 was sent
            // above as "android:error:3:7".
            return true;
        }
    };
    // 完成通知
    private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            OnNotify("android:finish:1");
        }
    };

    private IMediaPlayer.onReportStatics mReportStatics = new IMediaPlayer.onReportStatics() {
        @Override
        public void reportHttpStatics(String fileUrl) {
            // The URL is forwarded unchanged after the "android:url:" prefix.
            OnNotify("android:url:" + fileUrl);
        }
    };
    // 两套启动接口
    // 普通的
    public int StartLive(String lid, String sid , String cid ,String token,String url,String aKey,long second, int textId,final int nMsg, boolean isOes){
        // Returns 1 once a player has been created and StartPlay was called, whatever StartPlay
        // itself returned. That result is only logged. Returns 0 if there is no activity, a player
        // already exists, or setup throws; a player that setup left behind is then released.
        if(mActivity == null){
            return 0;
        }
        try {
            if(mPlayer != null){
                // A second start is refused instead of replacing the running player, so the caller
                // must call StopLive first.
                return 0;
            }
            Log.e("Messiah CCLive","StartLive Begin : " + textId);
            mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            // All listeners are attached before StartPlay is called, so events from the start
            // itself reach native code.
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVbrListListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mReportStatics);

            // With isOes, MediaCodec is on and the id goes to setHardDecodeTexture; without it,
            // MediaCodec is off and the id goes to setTextureId.
            if (isOes) {
                mPlayer.setHardDecodeTexture(textId);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive","StartLive OES");
            }else{
                mPlayer.setTextureId(textId);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive","StartLive Not OES");
            }

            // Note the argument order: second comes before token here, and the last argument is
            // fixed at false.
            Log.e("Messiah CCLive","StartLive Begin res : " + mPlayer.StartPlay(lid,sid,cid,second,token,url,aKey,false));
            return 1;
        }catch (Exception e){
            Log.e("Messiah CCLive","StartLive Failed");
            // Releases the partly set-up player and nulls mPlayer, so a later start is not blocked
            // by it.
            StopLive();
            return 0;
        }
    }


    // 本地视频模式
    public int mLoopCount = 1;
    /**
     * Returns 1 once a player has been created and StartPlay was called, whatever StartPlay itself
     * returned. That result is only logged. Returns 0 if there is no activity, a player already
     * exists, or setup throws; a player that setup left behind is then released.
     */
    public int StartLiveWithLocalVideo(String localVideoFileName, int textId, boolean isOes){
        if(mActivity == null){
            return 0;
        }
        try {
            if(mPlayer != null){
                return 0;
            }
            Log.e("Messiah CCLive","StartLiveWithLocalVideo Begin : " + localVideoFileName);
            mPlayer = new IjkMediaPlayer();
            mPlayer.setDevMode(0);
            mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
            mPlayer.setOnGetVbrListListener(mOnGetVbrListListener);
            mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnCompletionListener(mCompListener);
            mPlayer.setOnReportStatics(mReportStatics);
            // 设置循环次数
            mPlayer.setLoopLocalFileNumber(mLoopCount);

            if (isOes) {
                mPlayer.setHardDecodeTexture(textId);
                mPlayer.setMediaCodecEnabled(true);
                Log.e("Messiah CCLive","StartLiveWithLocalVideo OES");
            }else{
                mPlayer.setTextureId(textId);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive","StartLiveWithLocalVideo Not OES");
            }

            // This overload gets only the file name; the loop count was applied just before the
            // texture setup.
            Log.e("Messiah CCLive","StartLiveWithLocalVideo Begin res : " + mPlayer.StartPlay(localVideoFileName));
            return 1;
        }catch (Exception e){
            Log.e("Messiah CCLive","StartLiveWithLocalVideo Failed");
            StopLive();
            return 0;
        }
    }

    public boolean UpdateFrame(){
        // Returns true only when a player exists and a redraw was requested since the last call;
        // with no player the flag stays set.
        if(mPlayer != null && updated){
            // Clearing before the copy means a callback that arrives during updateTextureContent
            // sets the flag again and is not lost.
            updated = false;
            mPlayer.updateTextureContent();
            return true;
        }else{
            return false;
        }
    }

    public void MuteLive(final int mute){
        if(mPlayer != null){
            // The int is passed through unchanged, so its meaning is the player's.
            mPlayer.setMuted(mute);
        }
    }

    public void SetLoopCount(int loopCount){
        // Stored so the next StartLiveWithLocalVideo uses it, and also applied at once to a
        // running player.
        mLoopCount = loopCount;
        if(mPlayer != null){
            mPlayer.setLoopLocalFileNumber(loopCount);
        }
    }

    public void OpenCCAppWithProtocol(String protocol){
        if(mPlayer != null){
            int ret = mPlayer.OpenCCApp(mActivity,protocol);
            OnNotify("android:app:" + ret);
        }else{
            // -2 is sent when no player exists, so every call produces exactly one "android:app:"
            // notification.
            OnNotify("android:app:-2");
        }
    }

    public void OpenCCAppWithRoomId(int lid,int sid){
        if(mPlayer != null){
            int ret = mPlayer.OpenCCAppWithRoomId(mActivity, lid,sid);
            OnNotify("android:app:" + ret);
        }else{
            OnNotify("android:app:-2");
        }
    }

    public void StopLive(){
        if(mPlayer != null){
            // Listeners are cleared before stop and release so no callback sends events to native
            // code during teardown; the updated flag is not reset.
            mPlayer.setOnReUpdateTextureListener(null);
            mPlayer.setOnGetVbrListListener(null);
            mPlayer.setNotifyIsFreeStreamListener(null);
            mPlayer.setOnBufferingUpdateListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.setOnReportStatics(null);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            Log.e("Messiah CCLive","StopLive");
        }
    }

    public void Pause(final int pauseOption){
        if(mPlayer == null){
            return;
        }
        // 0 resumes through start, and any other value pauses.
        if(pauseOption == 0){
            mPlayer.start();
        }else{
            mPlayer.pause();
        }
    }


    public void SetAvCodecOption(final String name,final String value){
        if(mPlayer == null){
            return;
        }
        // Ignored when no player exists and not stored, so a player started later will not have
        // this option.
        mPlayer.setAvCodecOption( name,  value);
    }

    public void SetFrameDrop(final int value){
        if(mPlayer == null){
            return;
        }
        // Like SetAvCodecOption, the value is dropped when no player exists.
        mPlayer.setFrameDrop(value);
    }

    public int ControlLiveMsg(String peerToken,int msgType){
        // Goes straight to the CCMsgSdk shared instance and does not need a player or an activity.
        return CCMsgSdk.shareInstance().control(peerToken,msgType);
    }

    public Object[] FetchMessage(){
        // Copies the fetched collection into an Object[] for the caller; the element types are
        // whatever CCMsgSdk returns.
        return CCMsgSdk.shareInstance().fetchMessage().toArray();
    }
}
