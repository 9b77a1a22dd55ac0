/*
 * Shows one lesson as a row of tabs, each opening a child fragment for a kind of content. A tab
 * works only when the database reports content of that type for the lesson. The tab screen also
 * binds to MusicService so child fragments can reach it through getMusicService. onActivityCreated
 * reads the arguments, builds the tabs, shows the first child and prepares the service intent and
 * connection. onResume binds, onPause pauses and releases the service without unbinding, and
 * onDestroy unbinds.
 */
package com.mitebex.den.denschulstart.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Constants;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.fragments.lesson.AudioFragment;
import com.mitebex.den.denschulstart.fragments.lesson.BaseLessonFragment;
import com.mitebex.den.denschulstart.fragments.lesson.BildkartenFragment;
import com.mitebex.den.denschulstart.fragments.lesson.PosterFragment;
import com.mitebex.den.denschulstart.fragments.lesson.SpieleFragment;
import com.mitebex.den.denschulstart.fragments.lesson.VolrageFragment;
import com.mitebex.den.denschulstart.model.Assistent;
import com.mitebex.den.denschulstart.model.Catalog;
import com.mitebex.den.denschulstart.services.MusicService;

import java.util.List;

public class LessonFragment extends BaseFragment {


    private LinearLayout tabLayout;
    private View selectIndicator;
    private TextView selectText;
    /**
     * Each index i is used both as the tab position for Constants.getType and as the switch key in
     * getLessonFragment, so reordering this array changes what each tab loads.
     */
    private int[] tabs = new int[]{
            R.string.tab_spiele,
            R.string.tab_bildkarten,
            R.string.tab_poster,
            R.string.tab_volrage,
            R.string.tab_audios,

    };

    /**
     * The child currently placed in tab_fragment; each showFragment call replaces it with a new
     * instance.
     */
    private BaseLessonFragment fragment;
    public String lesson_id;
    public String category_id;
    /**
     * Last tab shown; it starts at 0, so the showFragment call at the end of onActivityCreated
     * opens index 0.
     */
    private int position = 0;
    /**
     * Index of this lesson inside list, read only by showNavButton.
     */
    public int category_position = 0;
    public List<Catalog> list;

    public ImageView itemBack;
    public ImageView itemForvard;
    public TextView textTitle;

    private MusicService musicService;

    public MusicService getMusicService() {
        return musicService;
    }

    public RelativeLayout navButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lesson, container, false);
        tabLayout = v.findViewById(R.id.layout_tab);
        itemBack = v.findViewById(R.id.item_back);
        itemForvard = v.findViewById(R.id.item_forward);
        textTitle = v.findViewById(R.id.item_catalog_title);
        navButtons = v.findViewById(R.id.nav_buttons);
        return v;
    }

    /**
     * For example, with a list of 5 and category_position 0, back is hidden and forward shown; at
     * 4, forward is hidden. For an empty list, size minus one is -1, so forward is hidden. list
     * must be assigned before this runs.
     */
    public void showNavButton() {
        itemBack.setVisibility(category_position > 0 ? View.VISIBLE : View.GONE);
        itemForvard.setVisibility(category_position >= list.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must exist and hold lesson_id, category_id and position; back defaults to
        // false and is passed on to every child in showFragment.
        lesson_id = getArguments().getString("lesson_id");
        back = getArguments().getBoolean("back", false);
        category_id = getArguments().getString("category_id");
        category_position = getArguments().getInt("position");
        Log.e("tr", "category_position " + category_position);

        LessonsHelper lessonsHelper = new LessonsHelper(new DbHelper(getMainActivity()).getDataBase());

        for (int i = 0; i < tabs.length; i++) {
            // A per-iteration copy of i for the click listener to capture; it shadows the position
            // field.
            int position = i;
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tab, tabLayout, false);
            final TextView textView = tabView.findViewById(R.id.item_title);
            final View indicator = tabView.findViewById(R.id.item_indicator);
            textView.setText(tabs[i]);
            tabLayout.addView(tabView);
            textView.setTextColor(getResources().getColor(R.color.colorBlack));
            // Tabs without content get no click listener and are drawn gray, so they cannot be
            // selected.
            boolean isTabContent = lessonsHelper.isTabContent(lesson_id, Constants.getType(position));
            if (isTabContent) {
                // The FRAGMENT_SPIELE tab starts selected only if it has content; otherwise no
                // indicator shows until a tab is clicked.
                if (position == Constants.FRAGMENT_SPIELE) {
                    selectIndicator = indicator;
                    selectText = textView;
                }
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectText != null) {
                            selectIndicator.setVisibility(View.GONE);
                        }
                        selectIndicator = indicator;
                        selectText = textView;
                        selectIndicator.setVisibility(View.VISIBLE);
                        showFragment(position);
                    }
                });
            } else {
                textView.setTextColor(getResources().getColor(R.color.colorGrayLight));
            }
        }
        if (selectIndicator != null && selectText != null)
            selectIndicator.setVisibility(View.VISIBLE);

        // Shows index 0 on creation, whether or not that tab has content.
        showFragment(position);
        showRight(lesson_id, Constants.TYPE_LESSON);

        Assistent assistent = lessonsHelper.getAssistent(lesson_id);
        getMainActivity().setViewSmall(assistent);

        // onBind in onResume uses this intent and sConn, so onActivityCreated must run before the
        // first resume.
        intent = new Intent(getActivity(), MusicService.class);
        intent.setPackage(getActivity().getPackageName());

        sConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MusicService.MyBinder myBinder = (MusicService.MyBinder) binder;
                // musicService stays null until this callback, so getMusicService, isRepeat and
                // setRepeat give a usable result only after the binding completes.
                musicService = myBinder.getService();
                bound = true;
            }

            public void onServiceDisconnected(ComponentName name) {
                bound = false;
            }
        };
    }

    private ServiceConnection sConn;
    private Intent intent;
    boolean bound = false;

    boolean back = false;

    /**
     * When set to false, onPause leaves the service running and untouched; the default is true.
     */
    private boolean disable_unbind = true;

    public void setDisableUnbind(boolean disable_unbind) {
        this.disable_unbind = disable_unbind;
    }

    @Override
    public void onResume() {
        super.onResume();
        onBind();

    }

    public void onBind() {
        // Binds through the activity, which is why onDestroy also unbinds through the activity.
        if (!bound) getMainActivity().bindService(intent, sConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases via onReliase but keeps the binding; only onDestroy calls unbindService.
     */
    public void onClickUnBind(View v) {
        if (!bound) return;
        musicService.onReliase();
    }

    public boolean isRepeat() {
        return musicService.isRepeat();
    }

    public void setRepeat(boolean repeat) {
        musicService.setRepeat(repeat);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bound && disable_unbind) {
            musicService.onPause();
            onClickUnBind(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bound is cleared here so a later onResume on the same instance binds again.
        if (bound) {
            getMainActivity().unbindService(sConn);
            bound = false;
        }
    }

    /**
     * Uses the activity's support fragment manager, so tab_fragment is resolved among the
     * activity's views. Each call creates a fresh child with its own arguments.
     */
    public void showFragment(int position) {
        this.position = position;
        FragmentManager fragmentManager = getMainActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = getLessonFragment(position);
        Bundle args = new Bundle();
        args.putString("lesson_id", lesson_id);
        args.putBoolean("back", back);

        fragment.setArguments(args);
        transaction.replace(R.id.tab_fragment, fragment);
        transaction.commit();
    }

    /**
     * Maps the five Constants positions to new child instances; any other value returns null.
     */
    private BaseLessonFragment getLessonFragment(int position) {
        switch (position) {
            case Constants.FRAGMENT_SPIELE:
                return new SpieleFragment();
            case Constants.FRAGMENT_BILDKARTEN:
                return new BildkartenFragment();
            case Constants.FRAGMENT_POSTER:
                return new PosterFragment();
            case Constants.FRAGMENT_VORLAGE:
                return new VolrageFragment();
            case Constants.FRAGMENT_AUDIO:
                return new AudioFragment();
        }
        return null;
    }
}
