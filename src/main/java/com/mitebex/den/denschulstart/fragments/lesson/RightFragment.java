/*
 * Fills a side panel for a lesson, catalog or category entry with either HTML in a web view or a
 * list of title and text rows. onActivityCreated reads lesson_id, type and first from the
 * arguments. buildList then picks a LessonsHelper query and stores the result in the shared right
 * field, which Task and ListAdapter both read later. When the result is HTML, Task builds the page
 * off the main thread and loads it. The description button appears only after the page finishes
 * loading, and only if a description exists.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Constants;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.fragments.BaseFragment;
import com.mitebex.den.denschulstart.model.Data;
import com.mitebex.den.denschulstart.model.Right;
import com.mitebex.den.denschulstart.views.CustomWebView;

public class RightFragment extends BaseFragment {

    private ListAdapter adapter;
    private RecyclerView recyclerView;
    private String lesson_id;
    /**
     * When true, the Texten query is used regardless of type.
     */
    private boolean first;
    private Right right;
    private int type;
    private CustomWebView wv;
    private ImageView buttonDesc;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_right, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        wv = v.findViewById(R.id.item_web);
        buttonDesc = v.findViewById(R.id.item_desc);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));

        // Arguments must have been set; a missing type reads as 0 and a missing first as false.
        lesson_id = getArguments().getString("lesson_id");
        type = getArguments().getInt("type");
        first = getArguments().getBoolean("first", false);

        buildList();
    }

    private void buildList() {
        LessonsHelper helper = new LessonsHelper(new DbHelper(getMainActivity()).getDataBase());
        Log.e("tr", "id right: " + lesson_id + "type: " + type);
        // The first flag overrides type. Otherwise type must match one of the four constants, or
        // right is left unassigned when isRight is read below.
        if(first) {
            right = helper.getRightTexten(lesson_id);
            Log.e("tr", "type: first");
        } else {
            if(type == Constants.TYPE_LESSON) {
                Log.e("tr", "type: lesson");
                right = helper.getRight(lesson_id);
            } else
            if(type == Constants.TYPE_CATALOG) {
                Log.e("tr", "type: catalog");
                // Both catalog kinds run the same query and differ only in the type value passed
                // as text.
                right = helper.getRightCatalog(lesson_id, String.valueOf(type));
            } else
            if(type == Constants.TYPE_CATALOG_P) {
                Log.e("tr", "type: catalog_b");
                right = helper.getRightCatalog(lesson_id, String.valueOf(type));
            } else
            if(type == Constants.TYPE_CATEGORY) {
                Log.e("tr", "type: category");
                right = helper.getRightCategory(lesson_id);
            }
        }

        if(right.isRight) {
            recyclerView.setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);
            // Registered before Task loads the page, so the description check runs once the built
            // HTML has finished rendering.
            wv.setLoadListener(new CustomWebView.LoadListener() {
                @Override
                public void onPageFinished() {
                    if(!TextUtils.isEmpty(right.rightdescription)) {
                        buttonDesc.setVisibility(View.VISIBLE);
                        buttonDesc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMainActivity().showDescDialog(right.rightdescription);
                            }
                        });
                    } else {
                        buttonDesc.setVisibility(View.GONE);
                    }
                }
            });
            new Task().execute();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            wv.setVisibility(View.GONE);
            adapter = new ListAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the page in the background from right.right. Null or empty text skips getBuildHtml
     * and goes to loadData unchanged.
     */
    public class Task extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String tmp = right.right;
            if(!TextUtils.isEmpty(tmp)) {
                tmp = getBuildHtml(tmp);
            } else {
                Log.e("tr", "right empty");
            }
            return tmp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            wv.loadData(s);
        }
    }

    /**
     * Binds one Data row per entry of right.list, which must be non-null whenever isRight is
     * false.
     */
    public class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getMainActivity()).inflate(R.layout.item_right, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Data item = right.list.get(position);
            holder.textTitle.setText(item.title);
            holder.textText.setText(item.text);
        }

        @Override
        public int getItemCount() {
            return right.list.size();
        }
    }

    /**
     * Holds the title and text views of one item_right row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView textTitle;
        public final TextView textText;

        public ViewHolder(View v) {
            super(v);
            textText = v.findViewById(R.id.item_text);
            textTitle = v.findViewById(R.id.item_title);
        }
    }
}
