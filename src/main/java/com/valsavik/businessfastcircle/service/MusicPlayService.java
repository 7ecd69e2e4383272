package com.valsavik.businessfastcircle.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.valsavik.businessfastcircle.global.constant.MusicConstant;
import com.valsavik.businessfastcircle.util.LogUtil;

import java.io.IOException;

public class MusicPlayService extends Service {
    private static final String TAG = "MusicPlayService";

    public static final String COMMAND_PLAY = "play";
    public static final String COMMAND_PAUSE = "pause";
    public static final String COMMAND_STOP = "stop";
    public static final String COMMAND_REPLAYT = "replay";

    private MediaPlayer mMediaPlayer;

    public MusicPlayService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "onStartCommand：" + intent);
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String command = intent.getStringExtra("command");
        switch (command) {
            case COMMAND_PLAY:
                initMusicPlayer();
                playMusic();
                break;
            case COMMAND_PAUSE:
                pauseMusic();
                break;
            case COMMAND_REPLAYT:
                replayMusic();
                break;
            case COMMAND_STOP:
                stopMusic();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化音乐播放器
     */
    private void initMusicPlayer() {
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        if(mMediaPlayer != null){
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(MusicConstant.mCurrentMusicUrl);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        LogUtil.e(TAG, "onPrepared");
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        LogUtil.e(TAG, "onError：");
                        return false;
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                    }
                });
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pauseMusic() {
        if(mMediaPlayer != null){
            mMediaPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    private void stopMusic(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();

            mMediaPlayer.release();

            mMediaPlayer = null;

            stopSelf();
        }
    }

    /**
     * 继续播放
     */
    private void replayMusic() {
        if(mMediaPlayer != null){
            mMediaPlayer.start();
        }
    }
}
