/*
 * Shows the Spiele HTML of the current lesson in a web view. onActivityCreated falls back to
 * lesson 1 when none is set and optionally shows a back control. It then starts Task, which reads
 * the stored HTML, closes the database and wraps the text with getBuildHtml. The result is loaded
 * into the web view on the main thread.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Constants;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.views.CustomWebView;

public class SpieleFragment extends BaseLessonFragment {

    private CustomWebView wv;
    private boolean back;
    private ImageView imageView;
    private LinearLayout layoutControl;

    /**
     * The back flag decides whether the control bar with its back button is shown.
     */
    public static SpieleFragment getInstance(boolean back) {
        SpieleFragment fragment = new SpieleFragment();
        Bundle b = new Bundle();
        b.putBoolean("back", back);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spiele, container, false);
        wv = v.findViewById(R.id.web_view);
        imageView = v.findViewById(R.id.item_back);
        layoutControl = v.findViewById(R.id.item_control);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no lesson set, lesson "1" is used. The right panel is opened for it as a lesson.
        if(lesson_id == null) {
            lesson_id = "1";
            showRight(lesson_id, Constants.TYPE_LESSON);
        }
        // When back is false, the control layout keeps the visibility it was inflated with and
        // gets no listener.
        back = getArguments().getBoolean("back", false);
        if(back) {
            layoutControl.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().onBackPressed();
                }
            });
        }

        new Task().execute();
    }

    public class Task extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Opens its own database connection and closes it as soon as the Spiele text is read,
            // before the HTML is built.
            LessonsHelper helper = new LessonsHelper(new DbHelper(getMainActivity()).getDataBase());
            String tmp = helper.getSpiele(lesson_id);
            helper.db.close();
            // A null result skips getBuildHtml, so loadData receives null.
            if (tmp != null) {
                tmp = getBuildHtml(tmp);
            }
            return tmp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            wv.loadData(s);
        }
    }
}
