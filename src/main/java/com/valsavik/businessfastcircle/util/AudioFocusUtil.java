/*
 * Requests and releases transient audio focus on the music stream. Both calls go through one
 * shared static listener, so the abandon call refers to the same listener that was used in the
 * request.
 */
package com.valsavik.businessfastcircle.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/*
 *
 * 申请和释放音频焦点的工具类
 *
 */
public class AudioFocusUtil {

    private static final String TAG = "AudioFocusUtil";

    /**
     * A single shared instance, because abandonAudioFocus recognises the request by this listener
     * object.
     */
    public static AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Below API 8 (FROYO) audio focus is unavailable, so the method returns 0 without a request.
     * Otherwise it returns the AudioManager result code, which is 1 when focus is granted and 0
     * when the request fails.
     */
    public static int requestTheAudioFocus(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return 0;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // GAIN_TRANSIENT asks for focus for a short time, so other apps expect it back.
        int result = am.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        LogUtil.e(TAG, "requestTheAudioFocus：" + result + "mActivity：" + context);
        return result;
    }

    /**
     * Releases the focus held by the shared listener, and does nothing when no AudioManager is
     * available.
     */
    public static void releaseTheAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null && mAudioFocusChangeListener != null) {
            int result = am.abandonAudioFocus(mAudioFocusChangeListener);
            LogUtil.e(TAG, "releaseTheAudioFocus：" + result);
        }
    }

}
