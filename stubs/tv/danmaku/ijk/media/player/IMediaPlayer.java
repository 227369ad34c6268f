// A plain stand-in for the live player's interface and its listeners, which is not available here.
package tv.danmaku.ijk.media.player;

import java.util.List;

public interface IMediaPlayer {

    interface OnRequestUpdateTexture {
        void onRequestUpdateTexture();
    }

    interface onGetVbrListListener {
        void setVbrList(List<String> vbrList, String currentVbr);
    }

    interface onNotifyIsFreeStreamListener {
        void notifyIsFreeStream(int isFree);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface onReportStatics {
        void reportHttpStatics(String fileUrl);
    }
}
