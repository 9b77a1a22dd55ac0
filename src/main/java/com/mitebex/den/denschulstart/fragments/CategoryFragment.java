/*
 * Shows all categories from the local database in a three-column grid and opens the lesson list of
 * a category when it is tapped, after adding a breadcrumb for it. onActivityCreated sets up the
 * grid and adapter, loads the categories through getCategoryes and hides the right-hand panel.
 * onItemClick is called back by CatalogAdapter, which receives this fragment as its listener.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.CatalogAdapter;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class CategoryFragment extends BaseFragment implements CatalogAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private CatalogAdapter adapter;
    private List<Catalog> catalogList;


    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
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
        // Init components
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Passing this as the listener routes item taps to onItemClick.
        adapter = new CatalogAdapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        // Get catalogs
        catalogList = getCategoryes();
        adapter.setList(catalogList);
        // Hide navigation
        getMainActivity().hideRight();
    }

    private void showNavigationFragment() {
        getMainActivity().setFragment(newInstance());
    }

    private void showLessonsFragment(String id) {
        getMainActivity().setFragment(CategoryLessonsFragment.newInstance(id));
    }

    // Get catalog
    public List<Catalog> getCategoryes() {
        // Opens a database connection for this one query and closes it once the list is read, so
        // each call opens its own connection.
        CategoryHelper categoryHelper = new CategoryHelper(new DbHelper(getMainActivity()).getDataBase());
        List<Catalog> list = categoryHelper.getCategoryes();
        categoryHelper.db.close();
        return list;
    }

    @Override
    public void onItemClick(final Catalog catalog, final int catalog_position) {
        // The breadcrumb count is taken before addNavigation. A later click on this breadcrumb
        // passes it to setNavigationPosition and then reopens the same category's lessons.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                showLessonsFragment(catalog.id);
            }
        });
        Log.e("tr","cat_id: " + catalog.id);
        showLessonsFragment(catalog.id);
    }
}
