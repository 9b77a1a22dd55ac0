/*
 * Shows an audio player for a lesson's audio tabs and keeps its controls in step with the music
 * service reached through lessonFragment. Button clicks call the service directly. A broadcast
 * receiver refreshes the seek bar, time label and play icon from status broadcasts; it is
 * registered in onResume and removed in onPause. onResume either loads the current tab's path into
 * the service or, when a player already exists, moves the pager to the service's position. Page
 * changes in the base pager reach initPlayer(String, String), which hands the new path to the
 * service only when the create flag is set.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.services.MusicService;

/**
 * Audio tab of a lesson. It keeps the player controls in step with the music service held by
 * lessonFragment, using broadcasts on "com.mitebex.music.receiver".
 */
public class AudioFragment extends BaseLessonPagerFragment {

    private ImageButton itemNext;
    private ImageButton itemPause;
    private ImageButton itemPrev;
    private ImageButton itemRepeat;

    private SeekBar progressBar;
    private TextView mMediaTime;
    private LinearLayout layoutPlauer;

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    /**
     * Decides whether the next initPlayer(String, String) call sends its path to the service.
     * onResume clears it when a player already exists, so the page change caused by syncing the
     * pager to the service's position does not reload the track. Any initPlayer(String, String)
     * call with a non-null path sets it to true again.
     */
    private boolean create = false;
    private TextView textAudio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the shared pager layout, and the player views below are looked
        // up in that same layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        layoutPlauer = v.findViewById(R.id.layout_plauer);
        itemNext = v.findViewById(R.id.item_next);
        itemPause = v.findViewById(R.id.item_pause);
        itemPrev = v.findViewById(R.id.item_prev);
        itemRepeat = v.findViewById(R.id.item_repeat);
        progressBar = v.findViewById(R.id.progressBar);
        mMediaTime = v.findViewById(R.id.item_time);
        textAudio = v.findViewById(R.id.item_text);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        itemNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonFragment.getMusicService().onNext();
            }
        });

        itemPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonFragment.getMusicService().onPrev();
            }
        });

        itemRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeat state is held by lessonFragment; initRepeat only redraws the icon
                // from it.
                lessonFragment.setRepeat(!lessonFragment.isRepeat());
                initRepeat();
            }
        });

        itemPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player yet, onResume is called first so the current tab's path reaches
                // the service through setData before playback is toggled.
                if (lessonFragment.getMusicService().getMediaPlayer() != null) {
                    initPause();
                } else {
                    onResume();
                    initPause();
                }
            }
        });

        // The action must match the service's broadcast. The receiver is registered in onResume
        // and unregistered in onPause.
        intentFilter = new IntentFilter("com.mitebex.music.receiver");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "status" yields 0, which matches no case. Broadcasts are ignored while
                // the service has no media player. initPlayer runs first and makes the controls
                // visible, so STATUS_GONE can still hide them afterwards.
                int status = intent.getIntExtra("status", 0);
                if (lessonFragment.getMusicService().getMediaPlayer() != null) {
                    initPlayer();
                    switch (status) {
                        case MusicService.STATUS_COMPLETION:
                            itemPause.setImageResource(R.drawable.ic_play_grey600_36dp);
                            stop();
                            break;
                        // Only the seek bar range is set here; progress and the time label wait
                        // for STATUS_DURATION or initPlayer.
                        case MusicService.STATUS_PREPARED:
                            progressBar.setMax(intent.getIntExtra("max", 0));
                            break;
                        case MusicService.STATUS_DURATION:
                            if (progressBar != null) {
                                int duration = intent.getIntExtra("duration", 0);
                                progressBar.setMax(duration);
                                int current = intent.getIntExtra("current", 0);
                                progressBar.setProgress(current);
                                updateTime(duration, current);
                            }
                            break;
                        case MusicService.STATUS_GONE:
                            layoutPlauer.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };


    }

    /**
     * The choice depends on the service's isPlaying state at the moment of the tap. The icon
     * changes first, then the service is told to pause or start.
     */
    private void initPause() {
        if (lessonFragment.getMusicService().isPlaying()) {
            pause();
            lessonFragment.getMusicService().onPause();
        } else {
            start();
            lessonFragment.getMusicService().onStart();
        }
    }

    private void initRepeat() {
        if (lessonFragment.isRepeat())
            itemRepeat.setImageResource(R.drawable.ic_repeat_grey600_36dp);
        else {
            itemRepeat.setImageResource(R.drawable.ic_repeat_off_grey600_36dp);
        }
    }

    /**
     * Duration and position are read straight from the service rather than from a broadcast, so
     * the controls are right immediately after onResume or a page change. This also runs on every
     * received broadcast and replaces the seek bar listener each time. The listener only seeks on
     * user drags, so setProgress calls driven by broadcasts never feed back into the service.
     */
    private void initPlayer() {
        layoutPlauer.setVisibility(View.VISIBLE);

        if (lessonFragment.getMusicService().isPlaying())
            start();
        else
            pause();

        progressBar.setMax(lessonFragment.getMusicService().getDuration());
        progressBar.setProgress(lessonFragment.getMusicService().getCurrent());

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    lessonFragment.getMusicService().seekToo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateTime(lessonFragment.getMusicService().getDuration(), lessonFragment.getMusicService().getCurrent());

        initRepeat();

        // The lyrics link is shown only when the selected tab has non-empty audiotext. Tapping it
        // shows that text, rendered from HTML, in a dialog.
        if (!TextUtils.isEmpty(audiotext)) {
            textAudio.setVisibility(View.VISIBLE);
            textAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View layout = inflater.inflate(R.layout.layout_text_dialog, null, false);
                    TextView text = layout.findViewById(R.id.item_text);
                    text.setText(Html.fromHtml(audiotext));
                    builder.setTitle("Liedtext öffnen");
                    builder.setView(layout);
                    builder.setPositiveButton("ok", null);
                    builder.show();
                }
            });
        } else {
            textAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Times arrive in milliseconds. Example: a duration of 3725000 gives 1 h 2 min 5 s, so the
     * long form is used, and a current time of 30000 shows as 00:00:30 / 01:02:05. Under one hour
     * of duration only minutes and seconds appear, so 125000 of 180000 shows as 02:05 / 03:00.
     * Hours wrap at 24 because of the modulo.
     */
    private void updateTime(int duration, int current) {

        Log.e("tr", "duration: " + duration);
        Log.e("tr", "current: " + current);
        int dSeconds = (duration / 1000) % 60;
        int dMinutes = (duration / 60000) % 60;
        int dHours = (duration / 3600000) % 24;
        int cSeconds = (current / 1000) % 60;
        int cMinutes = (current / 60000) % 60;
        int cHours = (current / 3600000) % 24;
        if (dHours == 0) {
            mMediaTime.setText(String.format("%02d:%02d / %02d:%02d", cMinutes, cSeconds, dMinutes, dSeconds));
        } else {
            mMediaTime.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d", cHours, cMinutes, cSeconds, dHours, dMinutes, dSeconds));
        }
        // A duration of 0 makes the division throw; the exception is caught, so only this log line
        // is skipped.
        try {
            Log.d("Value: ", String.valueOf(current * 100 / duration));
            progressBar.getProgress();
        } catch (Exception ignore) {
        }
    }

    /**
     * Registering here pairs with the unregister in onPause. patch holds the tab chosen by
     * initPatch in the base class, 0 until a page is selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().registerReceiver(receiver, intentFilter);
        if (lessonFragment.getMusicService().getMediaPlayer() == null) {
            create = true;
            if (patch != null) {
                lessonFragment.getMusicService().setData(patch, 0);
                initPlayer();
            }
        } else {
            create = false;
            initPlayer();
            // Moving the pager may fire onPageSelected; create is false at that point, so the
            // track already playing is not reloaded.
            viewPager.setCurrentItem(lessonFragment.getMusicService().getPosition());
        }
    }

    @Override
    public void onPause() {
        getMainActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Called by the base pager on each page change. A null path returns early and leaves create
     * unchanged.
     */
    @Override
    public void initPlayer(String path, String audioText) {
        if (path == null) return;
        super.initPlayer(path, audioText);
        initPlayer();
        if (create) {
            lessonFragment.getMusicService().setData(path, viewPager.getCurrentItem());
        }
        create = true;
    }

    @Override
    public String getTypes() {
        // The base Adapter uses this type to query the lesson's tabs and passes it to each page as
        // "type".
        return "audiotracks";
    }

    @Override
    public String getFolder() {
        return "audiotracks";
    }

    public void start() {
        itemPause.setImageResource(R.drawable.ic_pause_grey600_36dp);
    }

    /**
     * Only the views are reset; the service is not called.
     */
    public void stop() {
        progressBar.setProgress(0);
        mMediaTime.setText("00:00 / 00:00");
    }

    public void pause() {
        itemPause.setImageResource(R.drawable.ic_play_grey600_36dp);
    }


}
