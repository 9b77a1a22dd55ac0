/*
 * UpdateHelper drives the work and calls back through the two listener interfaces this fragment
 * implements. onProgress toggles the progress text, and getProgress hands that view over for
 * updates. checkPermission asks MainActivity for permissions with request code 1500. onSuccess or
 * onFailure ends the splash, and onFailure shows the error dialog before taking the success path.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.MainActivity;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.UpdateHelper;

import java.io.File;

/**
 * Covers the screen while the install check runs, with a full content update on the first start,
 * then shows Home. Offline it reports the error and goes on with the stored content.
 */
public class SplashFragment extends BaseFragment implements UpdateHelper.UpdateListener, UpdateHelper.CheckTimeListener {

    private TextView textProgress;
    private UpdateHelper updateHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        textProgress = view.findViewById(R.id.item_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateHelper = new UpdateHelper(getMainActivity(), this);
        // The second argument is true only when patch has no lessons folder yet, so a full update
        // runs only until content has been unpacked once.
        updateHelper.checkTime(this, !new File(App.getInstance().patch + "/lessons").exists());
    }

    /**
     * Forces the same check with a full update, as on a first start.
     */
    public void startUpdate() {
        updateHelper.checkTime(this, true);
    }

    @Override
    public void onProgress(boolean isload) {
        textProgress.setVisibility(isload ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public TextView getProgress() {
        return textProgress;
    }

    @Override
    public void checkPermission() {
        getMainActivity().checkRequestPermissions(getMainActivity(), 1500);
    }

    @Override
    public void onSuccess() {
        // commitAllowingStateLoss lets the hide go through even when the callback arrives after
        // the activity saved its state. The cost is that this change can be lost on restore.
        getMainActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        getMainActivity().showFragment(MainActivity.FRAGMENT_HOME);
    }

    @Override
    public void onFailure() {
        getMainActivity().showErrorDialog();
        onSuccess();
    }
}
