/*
 * WebView with JavaScript enabled that turns link clicks into app navigation inside MainActivity
 * instead of loading them in place. Every URL the page tries to open goes through openUrl, which
 * recognises open_lesson:, open: and opencatalog: links and hands other links to the system with
 * ACTION_VIEW. Lesson and catalog links add an entry through addNavigation and replace the
 * fragment in content_frame. Image and PDF files open in their own activities. The view's context
 * is cast to MainActivity, so it must be created in one. HTML goes in through loadData with a
 * fixed base URL, and an optional LoadListener is told when a page finishes.
 */
package com.mitebex.den.denschulstart.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.MainActivity;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.activity.ImageActivity;
import com.mitebex.den.denschulstart.activity.PdfActivity;
import com.mitebex.den.denschulstart.database.CatalogHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.fragments.NavigationFragment;
import com.mitebex.den.denschulstart.fragments.lesson.CatalogLessonsFragment;
import com.mitebex.den.denschulstart.model.Catalog;

public class CustomWebView extends WebView {
    /**
     * Callback invoked from the client's onPageFinished after each page load.
     */
    public interface LoadListener {
        public void onPageFinished();
    }

    private LoadListener loadListener;

    public CustomWebView(final Context context) {
        super(context);
        init();
    }

    public CustomWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors end here, so every instance gets JavaScript, the link-routing client
     * and a default chrome client.
     */
    private void init() {
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(new CustomWebViewClient());
        this.setWebChromeClient(new WebChromeClient());
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            super.shouldOverrideUrlLoading(view, url);
            Log.e("tr", "url " + url);
            Uri uri = Uri.parse(url);
            return openUrl(uri);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (loadListener != null) {
                loadListener.onPageFinished();
            }
        }
    }

    /**
     * Any failure in the branches below (bad cast, missing URL part, number parse error, no
     * activity for an intent) is caught and printed, and the URL is still reported as handled.
     */
    private boolean openUrl(Uri uri) {
        try {
            final String url = uri.toString();
            Log.e("tr", "url: " + url);
            final MainActivity activity = (MainActivity) getContext();
            if (url.contains("open_lesson:")) {
                // variant 1
                String[] parts = url.split(":");
                final String lesson_id = parts[2].replaceAll("[^0-9]+", "");
                final int type_catalog = Integer.parseInt(parts[3].replaceAll("[^0-9]+", ""));
                CatalogHelper helper = new CatalogHelper(new DbHelper(getMainActivity()).getDataBase());
                // The navigation count taken before addNavigation is what the entry's click
                // handler later passes to setNavigationPosition.
                final int position = activity.getNavigationsCount();
                Catalog catalog = helper.getLessonName(lesson_id);
                activity.addNavigation(catalog.name, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setNavigationPosition(position);
                        showFormFragment(activity, lesson_id, type_catalog);
                    }
                });
                activity.hideViews();
                showFormFragment(activity, lesson_id, type_catalog);

            } else if (url.contains("open:")) {
                //variant 2
                if (activity != null) {
                    // Everything after open: is the file name; for example, ...open:a/b.pdf gives
                    // a/b.pdf, resolved under App's patch plus /lessons/upload/. The extension
                    // tests use contains, and names matching neither image nor PDF are ignored.
                    String name = url.substring(url.indexOf("open:") + 5, url.length());
                    String patch = App.getInstance().patch + "/lessons/upload/" + name;
                    if (name.contains(".png") || name.contains(".jpg") || name.contains(".gif")) {
                        Intent i = new Intent(activity, ImageActivity.class);
                        i.putExtra("path", patch);
                        i.putExtra("name", name);
                        activity.startActivity(i);
                    } else if (name.contains(".pdf")) {
                        PdfActivity.showActivity(activity, patch, name);
                    }
                }
            } else if (!url.contains("about:blank")) {
                if (url.contains("opencatalog:")) {
                    // variant 3
                    String[] parts = url.split(":");
                    final String catalog_id = parts[1].replaceAll("[^0-9]+", "");
                    final int type_catalog = Integer.parseInt(parts[2].replaceAll("[^0-9]+", ""));
                    Log.e("tr", "catalog_id: " + catalog_id + " type: " + type_catalog);
                    final int position = activity.getNavigationsCount();
                    CatalogHelper helper = new CatalogHelper(new DbHelper(getMainActivity()).getDataBase());
                    Catalog catalog = helper.getCatalogName(catalog_id);
                    // The entry's click handler and the transaction below build the same fragment,
                    // passing catalog_id both as the id and as the third argument.
                    activity.addNavigation(catalog.name, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.setNavigationPosition(position);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                                    NavigationFragment.newInstance(catalog_id, type_catalog, catalog_id))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
                    // Replacing content_frame with addToBackStack lets Back return to the previous
                    // fragment.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            NavigationFragment.newInstance(catalog_id, type_catalog, catalog_id))
                            .addToBackStack(null)
                            .commit();
                } else {
                    // Any other URL goes to the system via ACTION_VIEW. If no app handles it, the
                    // exception is caught below.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getMainActivity().startActivity(i);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public void loadData(final String url) {
        if (url == null)
            return;
        loadDataWithBaseURL("http://app/", url, "text/html", "UTF-8", null);
    }

    /**
     * Shared by the open_lesson branch and its navigation entry: it replaces content_frame with
     * CatalogLessonsFragment for the id and type, passing true as the third argument, and records
     * the change on the back stack.
     */
    private void showFormFragment(MainActivity activity, String id, int type_catalog) {
        activity.getSupportFragmentManager().beginTransaction().
                replace(R.id.content_frame,
                        CatalogLessonsFragment.getInstance(id, type_catalog, true))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Casts the context on every call, so it throws ClassCastException unless the view was created
     * with a MainActivity.
     */
    private MainActivity getMainActivity() {
        return  ((MainActivity) getContext());
    }
}
