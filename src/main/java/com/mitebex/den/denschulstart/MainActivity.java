/*
 * Hosts the app's main screen: content fragments are swapped into one container, a breadcrumb
 * strip of navigation entries sits in a horizontal scroller, and a floating assistant button
 * expands into a panel whose items open HTML text. Setup in init runs only after the storage
 * permission check passes, either straight from onCreate or later from onRequestPermissionsResult.
 * The field fragment records the splash or the last fragment passed to setFragment, and permission
 * and activity results are forwarded to it. The options menu reruns the splash update, opens
 * activation, purchase and imprint screens, toggles the assistant, clears local data through
 * ClearTask, or asks the server via Retrofit whether a newer app build exists. Each fragment shown
 * through setFragment adds a back-stack entry, and onBackPressed trims the breadcrumb list by one
 * before the framework pops that entry.
 */
package com.mitebex.den.denschulstart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.mitebex.den.denschulstart.classes.TimeHelper;
import com.mitebex.den.denschulstart.classes.Utils;
import com.mitebex.den.denschulstart.client.ApkHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.fragments.ActivationFragment;
import com.mitebex.den.denschulstart.fragments.BaseFragment;
import com.mitebex.den.denschulstart.fragments.HomeFragment;
import com.mitebex.den.denschulstart.fragments.NavigationLayout1;
import com.mitebex.den.denschulstart.fragments.NavigationLayout2;
import com.mitebex.den.denschulstart.fragments.NavigationLayout3;
import com.mitebex.den.denschulstart.fragments.SplashFragment;
import com.mitebex.den.denschulstart.fragments.TextFragment;
import com.mitebex.den.denschulstart.fragments.lesson.CatalogLessonsFragment;
import com.mitebex.den.denschulstart.model.Assistent;
import com.mitebex.den.denschulstart.model.AssistentItem;
import com.mitebex.den.denschulstart.model.Setting;
import com.mitebex.den.denschulstart.views.CustomWebView;

import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Keys for showFragment(int), resolved in getFragment; any other value makes getFragment
     * return null.
     */
    public static final int FRAGMENT_NAVIGATION = 0;
    public static final int FRAGMENT_LESSON = 1;
    public static final int FRAGMENT_CATEGORY = 2;
    public static final int FRAGMENT_ACTIVATION = 3;
    public static final int FRAGMENT_HOME = 4;
    public static final int FRAGMENT_TEXTEN = 7;
    public static final int REQUEST_CODE_BUY = 1234;
    public static final int BILLING_RESPONSE_RESULT_OK = 0;


    private HorizontalScrollView navigationScroll;
    /**
     * inflateLayout holds the breadcrumb views, layoutAssistent holds whichever assistant list or
     * text panel is open, and layoutRight is shown or hidden by fragments through showRight and
     * hideRight.
     */
    private LinearLayout inflateLayout, layoutRight, layoutAssistent;
    /**
     * Full-screen overlay behind the assistant panel; init gives it an empty click listener so
     * taps don't fall through to the content.
     */
    private FrameLayout layoutDialog;
    private List<View> navigations;
    private Toolbar toolbar;
    private Assistent assistent;
    private SplashFragment splashFragment;

    /**
     * viewSmall is the assistant button; viewBig and viewLarge are revealed and shrunk around it
     * with circular animations, both for the short pulse and for the opened panel.
     */
    private View viewBig, viewLarge, viewSmall;
     /**
      * True while the panel is open; showViews sets it, hideViews clears it, and viewSmall's click
      * reads it to decide between opening and closing.
      */
     boolean assistentVisible = false;
    /**
     * Created in onCreate on the main thread, so the pulse runnables posted to it run on the UI
     * thread and may touch views.
     */
    private Handler handler;
    /**
     * Mirrors the "_assistent" preference (default true); when false, setViewSmall hides the
     * assistant button even if items have text.
     */
    private boolean isAssistent;
    private SharedPreferences preferences;
    /**
     * Address opened by showKaufen in an external viewer.
     */
    private final String payment_url = "https://shop.example";

    /**
     * Chooses the download path in updateApp.
     */
    private boolean isDM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        navigations = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isAssistent = preferences.getBoolean("_assistent", true);

        navigationScroll = findViewById(R.id.navigation_scroll);
        inflateLayout = findViewById(R.id.inflate_navigation);
        layoutRight = findViewById(R.id.layout_right);
        layoutAssistent = findViewById(R.id.layout_assistent);
        layoutDialog = findViewById(R.id.layout_dialog);
        viewBig = findViewById(R.id.item_big);
        viewLarge = findViewById(R.id.item_large);
        viewSmall = findViewById(R.id.item_small);
        handler = new Handler();

        setSupportActionBar(toolbar);

        // Request code 1500 is passed along; if the permissions are missing, init is deferred
        // until onRequestPermissionsResult reports a grant.
        if (checkRequestPermissions(this, 1500)) {
            init();
        }
    }

    private void init() {
        // Points both fields at the splash fragment declared in the layout, so permission and
        // activity results go to the splash until setFragment replaces it.
        fragment = splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_splash);

        // consumes clicks so they don't reach the views below the dialog
        layoutDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The panel rows are rebuilt by initAssistent before each reveal, so they reflect the
        // assistant last given to setViewSmall.
        viewSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assistentVisible) {
                    hideViews();
                }else {
                    initAssistent();
                    showViews();
                }
            }
        });

        // The stored value defaults to 1 and this method writes 1 right after, so the install
        // notice appears only when a value below 1 was stored before.
        int version = preferences.getInt("version", 1);
        if (version < 1){
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage("Die neue Version der App wurde erfolgreich installiert.")
                    .setPositiveButton("ok", null)
                    .show();
        }
        preferences.edit().putInt("version", 1).apply();

        // The preference holds the local URI of a downloaded package, saved by onComplete; if that
        // file still exists on a later start, its path is shown in a toast and the file is
        // deleted.
        Uri uri = Uri.parse(preferences.getString("app_update_name", ""));
        File file = new File(uri.getPath());
        Log.e("tr", "file: " + file.getAbsolutePath());
        if (file.exists()) {
            Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            file.delete();
        }

    }

    /**
     * On API 23 and above, both storage permissions are requested and false is returned only when
     * read and write are both missing; if either one is granted, or on older versions, it returns
     * true at once. The request result arrives in onRequestPermissionsResult with the given code.
     */
    public boolean checkRequestPermissions(AppCompatActivity context, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the assistant for later panel builds, stops any running pulse, and hides all three
     * assistant views before deciding whether the button may show again.
     */
    public void setViewSmall(Assistent assistent) {
        this.assistent = assistent;

        // Removing both runnables keeps an earlier pulse loop from reopening views that are about
        // to be hidden.
        handler.removeCallbacks(deployRunnableAnimation);
        handler.removeCallbacks(runnableAnimation);

        viewSmall.setVisibility(View.GONE);
        viewLarge.setVisibility(View.GONE);
        viewBig.setVisibility(View.GONE);

        // A null assistant or the preference turned off leaves all three views hidden.
        if (assistent != null&& isAssistent) {
            boolean visible;
            // The button shows when any of the first three items has text. Item 1 is read only if
            // item 0 is empty, and item 2 only if item 1 is empty too, so a shorter list works as
            // long as an earlier item has text.
            if (TextUtils.isEmpty(assistent.items.get(0).text)) {
                if (TextUtils.isEmpty(assistent.items.get(1).text)) {
                    if (TextUtils.isEmpty(assistent.items.get(2).text)) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                } else {
                    visible = true;
                }
            } else {
                visible = true;
            }
            viewSmall.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Starts the six-pulse attention animation described at showAnimation.
            if (visible) showAnimation();

        }

    }

    /**
     * Rebuilds the panel from scratch: a close button that calls hideViews, then one row per
     * assistant item. Rows with empty text get the disabled image and no click listener; the rest
     * open a text panel whose close button calls this method again, returning the user to the list
     * instead of closing the assistant.
     */
    private void initAssistent() {
        layoutAssistent.removeAllViews();
        if (assistent != null) {
            final View root = LayoutInflater.from(this).inflate(R.layout.layout_assistent_dialog, layoutAssistent, false);
            ImageView itemClose = root.findViewById(R.id.item_close);
            itemClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideViews();
                }
            });

            LinearLayout layoutInflate = root.findViewById(R.id.inflate_layout);

            for (final AssistentItem item : assistent.items) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_layout_assistent, layoutInflate, false);

                ImageView image = view.findViewById(R.id.item_image);
                TextView title = view.findViewById(R.id.item_title);
                TextView sub_title = view.findViewById(R.id.item_sub_title);
                if (TextUtils.isEmpty(item.text)) {
                    image.setImageResource(item.image_disable);
                } else {
                    image.setImageResource(item.image);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initTextDialog(item.text, item.title, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initAssistent();
                                }
                            });
                        }
                    });
                }
                title.setText(item.title);
                sub_title.setText(item.sub_title);
                // getColor is given a resource id here, so sub_title_color must name a color
                // resource, not a packed color value.
                sub_title.setTextColor(getResources().getColor(item.sub_title_color));

                layoutInflate.addView(view);
            }
            layoutAssistent.addView(root);
        }
    }

    /**
     * The overlay is made visible before the panel is filled; the close button hides the overlay
     * and empties the container instead of going back to the assistant list.
     */
    public void showDescDialog(String text) {
        layoutDialog.setVisibility(View.VISIBLE);

        initTextDialog(text, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDialog.setVisibility(View.GONE);
                layoutAssistent.removeAllViews();

            }
        });
    }

    /**
     * Replaces whatever the container holds with a titled web view showing text; the caller's
     * listener alone decides what closing does.
     */
    private void initTextDialog(String text, String title, View.OnClickListener listener) {
        layoutAssistent.removeAllViews();
        View root = LayoutInflater.from(this).inflate(R.layout.layout_assistent_text_dialog, layoutAssistent, false);

        ImageView itemClose = root.findViewById(R.id.item_close);
        TextView textTitle = root.findViewById(R.id.item_title);
        textTitle.setText(title);
        itemClose.setOnClickListener(listener);
        CustomWebView wv = root.findViewById(R.id.web_view);
        wv.loadData(text);

        layoutAssistent.addView(root);
    }

    /**
     * Closes the overlay and panel and shrinks the two large views, leaving viewSmall visible so
     * the assistant can be reopened.
     */
    public void hideViews() {
        layoutDialog.setVisibility(View.GONE);
        layoutAssistent.removeAllViews();
        hideView(viewLarge, 300);
        hideView(viewBig, 300);
        assistentVisible = false;

    }

    private void showViews() {
        // Passing true makes the reveal of viewLarge show the overlay once it finishes; see
        // showView.
        showView(viewBig, 300, true);
        showView(viewLarge, 300, true);
        assistentVisible = true;

    }

    /**
     * One pulse: reveal both views with no overlay, hide them after 300 ms, then
     * deployRunnableAnimation pulses again 500 ms later. count_animation is incremented before the
     * check, so from 0 it allows pulses at counts 1 to 5: six pulses in all, after which it resets
     * to 0.
     */
    public void showAnimation() {
        showView(viewBig, 300, false);
        showView(viewLarge, 300, false);
        handler.postDelayed(runnableAnimation, 300);
    }

    /**
     * Starts the 300 ms shrink of both views and schedules the next pulse 500 ms from now, leaving
     * 200 ms with the views hidden before the next reveal.
     */
    private Runnable runnableAnimation = new Runnable() {
        @Override
        public void run() {
            hideView(viewLarge, 300);
            hideView(viewBig, 300);
            handler.postDelayed(deployRunnableAnimation, 500);
        }
    };
    private Runnable deployRunnableAnimation = new Runnable() {
        @Override
        public void run() {
            count_animation++;
            if (count_animation < 6) {
                showAnimation();
            } else count_animation = 0;
        }
    };
    /**
     * Counts pulses for deployRunnableAnimation; it starts at 0 and returns to 0 after the sixth
     * pulse.
     */
    int count_animation;

    /**
     * Circular reveal from the view's centre out to half its longer side; for a 100 by 60 view the
     * circle grows around (50, 30) from radius 0 to 50. The view is made visible before the
     * animation starts so the reveal has something to draw.
     */
    private void showView(final View myView, int duration, final boolean dialog) {

        // get the center for the clipping circle
        int cx = myView.getMeasuredWidth() / 2;
        int cy = myView.getMeasuredHeight() / 2;

        // get the final radius for the clipping circle
        int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

        myView.setVisibility(View.VISIBLE);

        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the viewLarge reveal opened by showViews shows the overlay, so it appears
                // once per opening, after the animation ends.
                if (dialog && myView.getId() == R.id.item_large) {
                    layoutDialog.setVisibility(View.VISIBLE);
                }
            }
        });
        anim.start();
    }

    /**
     * Reverse of showView, but the start radius is half the width only: a 100 by 60 view shrinks
     * from radius 50 to 0 and is then set to GONE so it stops taking touches.
     */
    private void hideView(final View myView, int duration) {

        // get the center for the clipping circle
        int cx = myView.getMeasuredWidth() / 2;
        int cy = myView.getMeasuredHeight() / 2;


        // get the initial radius for the clipping circle
        int initialRadius = myView.getWidth() / 2;

        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
        anim.setInterpolator(new FastOutLinearInInterpolator());
        anim.setDuration(duration);
        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                myView.setVisibility(View.GONE);

            }
        });

        // start the animation
        anim.start();
    }

    private void showSplash() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.show(splashFragment);
        // commitAllowingStateLoss lets this run even after the activity's state has been saved,
        // where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    public LinearLayout getNavigationLayout() {
        return inflateLayout;
    }

    public void hideRight() {
        layoutRight.setVisibility(View.GONE);
    }

    public void showRight() {
        layoutRight.setVisibility(View.VISIBLE);
    }

    /**
     * The splash (set in init) or the last fragment given to setFragment; results are forwarded to
     * it.
     */
    private Fragment fragment;

    public void showFragment(int key) {
        setFragment(getFragment(key));
    }

    public void showFragment(String catalog_id, String lesson_id, int position, int catalog_type) {
        // The ids reach getInstance in the order lesson_id, catalog_id, the reverse of this
        // method's parameter order.
        setFragment(CatalogLessonsFragment.getInstance(lesson_id, catalog_id, position, catalog_type));
    }

    public void showFragment(String catalog_name, String catalog_id, String lesson_id, int position, int catalog_type) {
        setFragment(CatalogLessonsFragment.getInstance(catalog_name, lesson_id, catalog_id, position, catalog_type));
    }

    /**
     * Each call builds a new fragment instance; none are cached or reused.
     */
    private BaseFragment getFragment(int key) {
        BaseFragment fragment;
        switch (key) {
            case FRAGMENT_ACTIVATION:
                fragment = new ActivationFragment();
                break;
            case FRAGMENT_HOME:
                fragment = new HomeFragment();
                break;
            case FRAGMENT_CATEGORY:
                fragment = NavigationLayout1.newInstance("13");
                break;
            case FRAGMENT_LESSON:
                fragment = NavigationLayout3.newInstance("0", getResources().getInteger(R.integer.catalog_spiel), "11", true);
                break;
            case FRAGMENT_NAVIGATION:
                fragment = NavigationLayout2.newInstance("0", getResources().getInteger(R.integer.default_catalog), "10", true, 0);
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    /**
     * The list must hold at least one crumb, or remove gets index -1 and throws.
     */
    public void removeLastNavigation() {
        navigations.remove(navigations.size() - 1);
        initNavigations();
    }

    public void addNavigation(String text, View.OnClickListener listener) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_navigation, getNavigationLayout(), false);
        TextView textView = view.findViewById(R.id.item_navigation);
        textView.setText(text);
        // A null listener leaves the crumb as plain text.
        if (listener != null)
            textView.setOnClickListener(listener);
        navigations.add(view);
        initNavigations();

    }

    /**
     * Redraws the whole strip from the navigations list after hiding the soft keyboard. With three
     * crumbs A, B, C it adds five views: A > B > C, with C disabled as the current location; a
     * lone crumb stays enabled.
     */
    public void initNavigations() {
        Utils.hideKeyboard(this);
        int count = navigations.size();
        // Clearing first detaches the stored crumb views, which must happen before they are added
        // again, since addView throws for a view that still has a parent.
        getNavigationLayout().removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = navigations.get(i);
            TextView textView = view.findViewById(R.id.item_navigation);
            if (count != 1 && i == count - 1) {
                textView.setEnabled(false);
            } else textView.setEnabled(true);
            getNavigationLayout().addView(view);
            if (i != count - 1) {
                // Separators are new views each time and are never stored in navigations.
                View viewNext = LayoutInflater.from(this).inflate(R.layout.item_navigation, getNavigationLayout(), false);
                TextView textViewNext = viewNext.findViewById(R.id.item_navigation);
                textViewNext.setText(">");
                getNavigationLayout().addView(viewNext);
            }
        }

        // Posted so the scroll runs after the new views are laid out; scrolling right away would
        // use the old width and miss the new last crumb.
        navigationScroll.post(new Runnable() {
            @Override
            public void run() {
                navigationScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    public int getNavigationsCount() {
        return navigations.size();
    }

    /**
     * Keeps crumbs 0 to position inclusive and closes the assistant. With four crumbs, position 1
     * keeps the first two; position -1 leaves the list empty. A position at or above the list size
     * makes get throw.
     */
    public void setNavigationPosition(int position) {
        setViewSmall(null);

        List<View> ns = new ArrayList<>();
        for (int i = 0; i <= position; i++) {
            ns.add(navigations.get(i));
        }
        navigations = ns;
        initNavigations();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_assistent);
        // Runs each time the menu is about to show, so the checkmark follows isAssistent after the
        // toggle in onOptionsItemSelected.
        item.setChecked(isAssistent);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // When TimeHelper.isActive reports true, the activation and purchase entries are dropped;
        // onBackPressed calls invalidateOptionsMenu so this check runs again.
        if (TimeHelper.isActive(this)) {
            menu.removeItem(R.id.action_aktiviren);
            menu.removeItem(R.id.action_eincaufe);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code whose first result is a grant reruns init; init first resets fragment
        // to the splash, so the forwarding below then reaches the splash.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init();
        }
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity does not use any result itself; it only passes each one on to the tracked
        // fragment.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_settings:
                // init, which finds the splash, waits for the storage permission
                splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_splash);
                // Clears the breadcrumb strip before the splash is shown so no stale crumbs remain
                // above it during the update.
                navigations.clear();
                initNavigations();
                showSplash();
                splashFragment.startUpdate();
                break;
            case R.id.action_aktiviren:
                showActiviren();
                break;

            case R.id.action_eincaufe:
                showKaufen();
                break;

            case R.id.action_impressum:
                showImpressum();
                break;
            case R.id.action_assistent:
                // The new value is saved at once and setViewSmall is reapplied to the stored
                // assistant, so turning it off hides the button and turning it on may start the
                // pulse.
                isAssistent = !isAssistent;
                preferences.edit().putBoolean("_assistent", isAssistent).apply();
                setViewSmall(assistent);
                break;

            case R.id.action_clear:
                new ClearTask(this).execute();
                break;

            case R.id.action_app:
                checkUpdate();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Inner task that wipes local data: a progress dialog that can't be cancelled is shown first,
     * database tables are cleared and the lessons folder under App's base path is deleted in the
     * background, and the activity finishes on success. Any Throwable in the background step turns
     * into false and a toast.
     */
    public class ClearTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private ProgressDialog dialog;

        public ClearTask(Context context) {
            this.context = context;
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Clear data...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (aBoolean) {
                finish();

            } else {
                Toast.makeText(context, "Die Daten konnten nicht gelöscht werden", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                new DbHelper(context).clearTables();

                File file = new File(App.getInstance().patch + "/lessons");
                Log.e("tr", "delete lessons: " + file.getAbsolutePath());

                if (file.exists()) {
                    deleteAll(file);
                    Log.e("tr", "delete lessons");

                }
                // Delete results are not checked, so a file left behind still yields true.
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        // File.delete only removes empty folders, so the contents go first.
        private void deleteAll(File file) {
            // listFiles returns null for a plain file or on an I/O error, so recursion stops there
            // and only delete runs.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteAll(child);
                }
            }
            file.delete();
        }
    }


    private DownloadManager downloadManager;
    private long refid;
    /**
     * Reacts to the download-complete broadcast: it looks up the download stored in refid, saves
     * its local URI under "app_update_name" for init to delete on a later start, and posts a
     * notification whose tap opens the system downloads list.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent downloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 and
            // refreshes it instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, downloadsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder;
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(refid);
            Cursor cursor = downloadManager.query(q);
            cursor.moveToFirst();

            String patch = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            Log.e("tr", "path: " + patch);
            preferences.edit().putString("app_update_name", patch).apply();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Below api 26 you dont need to set the channel
                CharSequence name = getString(R.string.app_name);
                String CHANNEL_ID = "default";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Android O and later drop notifications without a channel; creating the "default"
                // channel again with the same id leaves the existing one in place.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                mNotificationManager.createNotificationChannel(channel);
                mBuilder = new NotificationCompat.Builder(MainActivity.this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText("All Download completed");
            } else {
                mBuilder = new NotificationCompat.Builder(MainActivity.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText("All Download completed");
            }
            // Id 0 makes each new completion notice replace the previous one.
            mNotificationManager.notify(0, mBuilder.build());
        }
    };

    /**
     * Both buttons only dismiss the dialog; the user has to start the update again.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Internetverbindungsfehler")
                .setMessage("Sie sind nicht mit dem Internet verbunden. Bitte stellen Sie eine Verbindung zum Internet her, um das Update durchzuführen.")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton("cancel", null)
                .show();
    }

    /**
     * The server token is read from the local database, which is closed right after the call is
     * built; the Retrofit call then runs asynchronously and its callbacks arrive on the main
     * thread, where dialogs can be shown.
     */
    private void checkUpdate() {
        final TextHelper textHelper = new TextHelper(new DbHelper(this).getDataBase());
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Neue Version suchen ... ");


        Call<Setting> call = App.getRetrofitApi().getSetting(textHelper.getTime().token);
        textHelper.db.close();


        call.enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                // A missing body or isSuccess false is handled like a network failure, with the
                // connection error dialog.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    int versionint = response.body().getVersionint();

                    // The installed build is fixed at 1 here. A server versionint of 3 gives 1 < 3
                    // and the download dialog receives "3"; a versionint of 1 or less shows the
                    // already-current notice. The toast shows both numbers.
                    int build = 1;
                    Toast.makeText(MainActivity.this, "current: " + build + " versionint: " + versionint, Toast.LENGTH_LONG).show();
                    if (build < versionint)
                        showUpdateAppDialog(String.valueOf(versionint));
                    else
                        showActualAppDialog();

                } else {
                    showErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
                showErrorDialog();
            }
        });

    }

    private void updateApp(final String version) {
        // With version "3" the name is the app name followed by "_3.apk".
        final String fname = getString(R.string.app_name) + "_" + version + ".apk";

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Aktualisierung... ");
        dialog.show();
        isDM = false;

        if (isDM) {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(App.getInstance().host + "/docs/kita.apk");

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Aktualisierung");
            request.setDescription(fname);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);

            refid = downloadManager.enqueue(request);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;

                    while (downloading) {

                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(refid);

                        Cursor cursor = downloadManager.query(q);
                        cursor.moveToFirst();
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false;
                            dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle(R.string.app_name)
                                            .setMessage("Download success! Open downloads folder?")
                                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            })
                                            .setNegativeButton("cancel", null)
                                            .show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setMessage("App wird aktualisiert ... " + (bytes_downloaded * 100 / bytes_total) + "%");
                                }
                            });
                        }
                        cursor.close();
                    }
                }
            }).start();
        } else {
            // ApkHelper is given the relative path and the progress dialog already shown; the
            // override calls super first, and a false result offers a retry with the same version.
            new ApkHelper(this, "/docs/kita.apk", dialog) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (!aBoolean)
                        showErrorUpdateAppDialog(version);
                }
            }.execute();
        }
    }

    /**
     * Download starts only after the user confirms; Abbrechen just closes the dialog.
     */
    private void showUpdateAppDialog(final String version) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.app_name)
                .setMessage("Eine neue Version der App ist verfügbar. Möchten Sie diese herunterladen?")
                .setPositiveButton("Herunterladen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateApp(version);
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .show();
    }

    private void showActualAppDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.message_new_version_is_already)
                .setPositiveButton("ok", null)
                .show();
    }

    /**
     * Each retry calls updateApp again with the same version, so the user can retry as often as
     * the download fails until choosing Abbrechen.
     */
    private void showErrorUpdateAppDialog(final String version) {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.app_name)
                .setMessage("Error download")
                .setPositiveButton("Herunterladen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateApp(version);
                    }
                })
                .setNegativeButton("Abbrechen", null)
                .show();
    }

    /**
     * Opens payment_url with any app that handles ACTION_VIEW; if no such app exists,
     * startActivity throws ActivityNotFoundException and a message dialog is shown instead.
     */
    public void showKaufen() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payment_url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.message_app_not_fount)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Pushes an activation crumb and shows the activation fragment; tapping the crumb later trims
     * the strip and opens a fresh activation fragment.
     */
    public void showActiviren() {
        addNavigation(getResources().getString(R.string.action_aktiviren), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigationPosition(getNavigationsCount());
                showFragment(FRAGMENT_ACTIVATION);
            }
        });

        showFragment(FRAGMENT_ACTIVATION);
    }

    /**
     * Same pattern as showActiviren, showing the text fragment chosen by the impressum_id resource
     * both now and when its crumb is tapped.
     */
    public void showImpressum() {
        addNavigation(getResources().getString(R.string.action_impressum), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigationPosition(getNavigationsCount());
                setFragment(TextFragment.newInstance(getResources().getInteger(R.integer.impressum_id), 0, "", false));

            }
        });
        setFragment(TextFragment.newInstance(getResources().getInteger(R.integer.impressum_id), 0, "", false));
    }

    /**
     * Records the fragment as the result target and replaces the content container. The back-stack
     * entry, named after the fragment class, is what onBackPressed's super call pops; a plain
     * commit throws if it runs after the activity state is saved.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // finish does not return, so the breadcrumb trim and back-stack pop below still run.
        if (fragment instanceof HomeFragment) finish();

        // Drops the last crumb to match the fragment being popped: three crumbs give position 1
        // and keep two, one crumb gives -1 and empties the list, and an empty list gives -2 and is
        // left alone.
        int position = getNavigationsCount() - 2;
        if (position >= -1) {
            setNavigationPosition(position);
        }
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pending pulse runnables would otherwise run after destruction and animate views of a
        // dead activity.
        handler.removeCallbacks(deployRunnableAnimation);
        handler.removeCallbacks(runnableAnimation);
        super.onDestroy();
    }
}
