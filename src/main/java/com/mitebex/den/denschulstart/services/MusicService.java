/*
 * Bound service that owns at most one MediaPlayer and reports playback to the app through
 * broadcasts on the com.mitebex.music.receiver action, each carrying a status code. A client
 * binds, gets the service from MyBinder, calls setData to load and prepare a file, and then calls
 * onStart to play it. While playback runs, a handler tick posted once a second broadcasts the
 * duration and current position. The tick reschedules itself only while the player is playing.
 * Pause, stop, completion and release update the running flag and the cached duration and current
 * values that the getters expose.
 */
package com.mitebex.den.denschulstart.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Values of the status extra in the broadcast intents built by getIntent.
     */
    public static final int STATUS_COMPLETION = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_START = 3;
    public static final int STATUS_STOP = 4;
    public static final int STATUS_PAUSE = 5;
    public static final int STATUS_RELEASE = 0;
    public static final int STATUS_REPEAT = 6;
    public static final int STATUS_DURATION = 7;
    public static final int STATUS_GONE = 8;
    private MediaPlayer mediaPlayer;
    /**
     * Index supplied by the caller of setData and only handed back through getPosition.
     */
    private int position;
    /**
     * Last known playback position and track length in milliseconds. They are refreshed by the
     * per-second tick (duration also in onPrepared) and reset to 0 on release.
     */
    private int current = 0;
    private int duration = 0;
    AudioManager am;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public int getCurrent() {
        return current;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * When true, onCompletion calls onStart again, so the finished track plays from the beginning.
     */
    private boolean repeat = false;

    public boolean isRunning() {
        return running;
    }

    /**
     * Requires a loaded player, because mediaPlayer is null before setData and after onReliase.
     */
    public boolean isPlaying(){
        return mediaPlayer.isPlaying();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Starts true. onPause and onStop clear it and onStart sets it again. While it is false, the
     * tick returns without broadcasting or rescheduling.
     */
    private boolean running = true;


    @Override
    public void onCreate() {
        super.onCreate();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Replaces any current player: the old one is stopped and released, then a new one is
     * configured and prepared synchronously, which blocks the calling thread. Playback does not
     * begin until onStart is called.
     */
    public void setData(String patch, int position) {
        this.position = position;
        Log.e("tr", "path " + patch);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                onReliase();
            }
            mediaPlayer = new MediaPlayer();
            Log.e("tr", "plauer " + mediaPlayer);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(patch);
            mediaPlayer.prepare();
        } catch (IOException e) {
            sendBroadcast(getIntent(STATUS_GONE));
            Log.e("tr", e.getMessage());
        }
    }

    /**
     * Builds the intent used by every broadcast: the fixed action, with the status code in the
     * status extra.
     */
    private Intent getIntent(int status) {
        Intent intent = new Intent("com.mitebex.music.receiver");
        intent.putExtra("status", status);
        return intent;
    }

    /**
     * Local binder that onBind returns, so clients in the same process can call the service's
     * methods directly.
     */
    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public MyBinder myBinder = new MyBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("tr", "startcommand");
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e("tr", "rebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Clearing running makes the next tick return early, which ends the per-second broadcasts
     * until onStart runs.
     */
    public void onPause() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
        setRunning(false);
    }

    public void seekToo(int position) {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(position);
    }

    /**
     * Skips forward 3000 ms from the current position; for example, from 10000 ms it seeks to
     * 13000 ms.
     */
    public void onNext() {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 3000);
    }

    /**
     * Seeks back 3000 ms. Near the start the target can be negative (1000 - 3000 = -2000) and is
     * passed to seekTo unchanged.
     */
    public void onPrev() {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 3000);
    }

    /**
     * Starts or resumes playback, marks the service running and posts the first tick one second
     * later.
     */
    public void onStart() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        setRunning(true);
        initCalback();
    }

    /**
     * The pending tick is removed before the null check, so a stop cancels updates even without a
     * player. After stop, MediaPlayer must be prepared again before it can play.
     */
    public void onStop() {
        handler.removeCallbacks(onEverySecond);
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        setRunning(false);
        sendBroadcast(getIntent(STATUS_STOP));
    }

    /**
     * Releases the player and resets the cached duration and current values; any exception is only
     * printed. The tick is not cancelled here, but it returns early once mediaPlayer is null.
     */
    public void onReliase() {
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.release();
            mediaPlayer = null;
            duration = 0;
            current = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Broadcasts completion first. With repeat on, onStart then restarts the track and
        // reschedules the tick.
        sendBroadcast(getIntent(STATUS_COMPLETION));
        if (isRepeat())
            onStart();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Caches the track length and sends it as the max extra with STATUS_PREPARED.
        duration = mediaPlayer.getDuration();
        Intent intent = getIntent(STATUS_PREPARED);
        intent.putExtra("max", duration);
        sendBroadcast(intent);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the service and
     * runs the tick there.
     */
    private Handler handler = new Handler();
    /**
     * Each run reposts itself before reporting, so ticks continue only while running is true, a
     * player exists and it is playing. Once playback pauses or ends, the chain stops until onStart
     * calls initCalback again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) return;
            if (mediaPlayer == null) return;
            if (mediaPlayer.isPlaying()) {
                initCalback();
                duration = mediaPlayer.getDuration();
                current = mediaPlayer.getCurrentPosition();
                Intent intent = getIntent(STATUS_DURATION);
                intent.putExtra("duration", duration);
                intent.putExtra("current", current);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Removing before posting keeps at most one tick pending, so repeated onStart calls do not
     * stack timers.
     */
    private void initCalback() {
        handler.removeCallbacks(onEverySecond);
        handler.postDelayed(onEverySecond, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancels the tick before releasing the player so that no scheduled run is left behind.
        handler.removeCallbacks(onEverySecond);
        onReliase();
        super.onDestroy();
    }
}
