/*
 * Lists the lessons of one category in a single-column list and shows the right-hand panel for
 * that category. The lessons are read from the local database by the category id given to
 * newInstance. A tapped lesson gets a breadcrumb and opens the lesson screen with the lesson id,
 * this category id and the row's position. The id field links these steps: it is read from the
 * arguments first, then used by getLessons, showRight and the item clicks.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.CatalogAdapter;
import com.mitebex.den.denschulstart.classes.Constants;
import com.mitebex.den.denschulstart.database.CategoryLessonHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class CategoryLessonsFragment extends BaseFragment implements CatalogAdapter.OnItemClickListener{
    private RecyclerView recyclerView;
    private CatalogAdapter adapter;
    private List<Catalog> catalogList;
    /**
     * Category id from the arguments. It must be set before getLessons runs, since the query uses
     * it.
     */
    private String id;

    public CategoryLessonsFragment() {
    }

    public static CategoryLessonsFragment newInstance(String id) {
        CategoryLessonsFragment fragment = new CategoryLessonsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the root view
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        // Get the views
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get arguments
        id = getArguments().getString("id");
        Log.e("tr","cat_id: " + id);
        // Init components
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CatalogAdapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        // Get catalogs
        catalogList = getLessons();
        adapter.setList(catalogList);
        // Show rights
        getMainActivity().showRight();
        getMainActivity().hideViews();
        showRight(id, Constants.TYPE_CATEGORY);
    }

    private void showNavigationFragment() {
        getMainActivity().setFragment(newInstance(id));
    }

    private void showLessonsFragment(String id, String category_id, int position) {
        // The target is a different class with the same simple name in the lesson package, hence
        // the full name. It receives the lesson id, the category id and the position of the tapped
        // row.
        getMainActivity().setFragment(com.mitebex.den.denschulstart.fragments.lesson.CategoryLessonsFragment.getInstance(id, category_id, position));
    }

    // Get catalog
    public List<Catalog> getLessons() {
        // One connection per call, closed once the lessons for the current id are read.
        CategoryLessonHelper categoryLessonHelper = new CategoryLessonHelper(new DbHelper(getMainActivity()).getDataBase());
        List<Catalog> list = categoryLessonHelper.getLessons(id);
        categoryLessonHelper.db.close();
        return list;
    }
    @Override
    public void onItemClick(final Catalog catalog, final int catalog_position) {
        // Captured before addNavigation, so the breadcrumb can restore this point and reopen the
        // same lesson with the same row position.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                showLessonsFragment(catalog.id_lessons, id, catalog_position);
            }
        });
        showLessonsFragment(catalog.id_lessons, id, catalog_position);
    }
}
