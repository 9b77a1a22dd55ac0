/*
 * Shows all categories from the database in a three-column grid, taking only a right_id argument
 * for showRight. Tapping a category adds a breadcrumb to the main activity and opens BookLayout1
 * for it. The breadcrumb's click reopens that same category.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.CatalogAdapter;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class NavigationLayout1 extends BaseFragment implements CatalogAdapter.OnItemClickListener {

    private List<Catalog> catalogList;
    private CatalogAdapter adapter;

    private String id;
    private String right_id;
    private int catalog_type;
    private RecyclerView recyclerView;

    public static NavigationLayout1 newInstance(String id) {
        NavigationLayout1 fragment = new NavigationLayout1();
        Bundle args = new Bundle();
        args.putString("right_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_1, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        right_id = getArguments().getString("right_id");

        // Unlike the other navigation screens, this one has no catalog_type argument. It passes 0
        // as the type to showRight.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new CatalogAdapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        catalogList = getCategoryes();
        adapter.setList(catalogList);

        getMainActivity().showRight();
        showRight(right_id, 0, true);
    }

    private void showNavigationFragment() {
        getMainActivity().setFragment(CategoryFragment.newInstance());
    }

    private void showLessonsFragment(String id, String right_id){
        getMainActivity().setFragment(BookLayout1.newInstance(id, right_id, 0));
    }

    /**
     * Opens a new helper on a fresh database handle and closes the handle once the list is read.
     */
    public List<Catalog> getCategoryes() {
        CategoryHelper categoryHelper = new CategoryHelper(new DbHelper(getMainActivity()).getDataBase());
        List<Catalog> catalogList = categoryHelper.getCategoryes();
        categoryHelper.db.close();
        return catalogList;
    }

    @Override
    public void onItemClick(final Catalog catalog, int catalog_position) {
        // The breadcrumb index is taken before adding, so clicking the entry later returns
        // navigation to exactly this step.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                showLessonsFragment(catalog.id, catalog.name);
            }
        });
        Log.e("tr", "cat_id: "+catalog.id);
        // The category name goes into BookLayout1's right_id slot and the start position is always
        // 0.
        showLessonsFragment(catalog.id, catalog.name);
    }
}
