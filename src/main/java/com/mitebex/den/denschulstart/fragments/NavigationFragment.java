/*
 * Shows one level of a catalog as a vertical list. Tapping an entry either opens a deeper level of
 * the same kind or hands a lesson to the main activity. The id, type and right_id come through
 * newInstance arguments; onActivityCreated loads the list with the inherited getCatalog and calls
 * showRight. Every tap also adds a breadcrumb entry to the main activity, and clicking that entry
 * later replays the same navigation.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.CatalogAdapter;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class NavigationFragment extends BaseFragment implements CatalogAdapter.OnItemClickListener {

    private List<Catalog> catalogList;
    private CatalogAdapter adapter;

    private String id;
    private String right_id;
    private int catalog_type;
    private boolean first;
    private RecyclerView recyclerView;

    /**
     * Without the first flag, onActivityCreated reads first as false through the default in
     * getBoolean.
     */
    public static NavigationFragment newInstance(String id, int type, String right_id) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("right_id", right_id);
        args.putInt("catalog_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public static NavigationFragment newInstance(String id, int type, String right_id, boolean first) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("right_id", right_id);
        args.putInt("catalog_type", type);
        args.putBoolean("first", first);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        id = getArguments().getString("id");
        first = getArguments().getBoolean("first", false);
        right_id = getArguments().getString("right_id");
        catalog_type = getArguments().getInt("catalog_type");

        recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));
        adapter = new CatalogAdapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        // The id and catalog_type from the arguments select which level is listed; the same
        // catalog_type is passed on to every deeper level.
        catalogList = getCatalog(id, catalog_type);
        adapter.setList(catalogList);

        getMainActivity().showRight();
        showRight(right_id, catalog_type, first);
    }

    private void showNavigationFragment(String id, String right_id) {
        getMainActivity().setFragment(NavigationFragment.newInstance(id, catalog_type, right_id));
    }

    private boolean right = true;

    @Override
    public void onItemClick(final Catalog catalog, final int catalog_position) {
        Log.e("tr", "lesson_id " + catalog.lesson_id);
        // A lesson_id of "0" marks an entry without a lesson, which opens another
        // NavigationFragment with the entry's id as both id and right_id. Any other value opens
        // the lesson.
        if (catalog.lesson_id.equals("0")) {
            // The count is taken before addNavigation, so it equals the index the new breadcrumb
            // receives. Clicking the breadcrumb resets navigation to that index before showing the
            // level again.
            final int position = getMainActivity().getNavigationsCount();
            getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setNavigationPosition(position);
                    showNavigationFragment(catalog.id, catalog.id);
                }
            });
            showNavigationFragment(catalog.id, catalog.id);
        } else {
            right = false;
            final int position = getMainActivity().getNavigationsCount();
            getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setNavigationPosition(position);
                    // Passes this level's id, not the entry's id, with the tapped entry's lesson
                    // and position. That lets the lesson screen know its surrounding list.
                    getMainActivity().showFragment(id, catalog.lesson_id, catalog_position, catalog_type);
                }
            });
            getMainActivity().showFragment(id, catalog.lesson_id, catalog_position, catalog_type);
        }
    }
}
