/*
 * Shows a catalog level as a three-column grid without paging, loaded from the inherited
 * getCatalog using the id and catalog_type from the arguments. Tapping an item adds a breadcrumb
 * to the main activity and opens BookLayout3 for it. The breadcrumb's click reopens that same
 * item.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.Navigation2Adapter;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class NavigationLayout3 extends BaseFragment implements Navigation2Adapter.OnItemClickListener {

    private List<Catalog> catalogList;
    private Navigation2Adapter adapter;

    private String id;
    private String right_id;
    private int catalog_type;
    private boolean first;
    private RecyclerView recyclerView;
    private boolean right = true;

    public static NavigationLayout3 newInstance(String id, int type, String right_id, boolean first) {
        NavigationLayout3 fragment = new NavigationLayout3();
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
        View v = inflater.inflate(R.layout.fragment_navigation_3, container, false);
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

        recyclerView.setLayoutManager(new GridLayoutManager(getMainActivity(), 3));
        adapter = new Navigation2Adapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        // The whole list goes to the adapter at once; unlike NavigationLayout2, this screen does
        // not split it into pages.
        catalogList = getCatalog(id, catalog_type);
        adapter.setList(catalogList);

        getMainActivity().showRight();
        showRight(right_id, catalog_type, first);
    }

    private void showNavigationFragment(String catalog_id, String name, String logo) {
        // The catalog id fills both the id and right_id arguments, and the start position is 0.
        // The name and logo are passed along for BookLayout3 to use.
        getMainActivity().setFragment(BookLayout3.newInstance(catalog_id, catalog_type, catalog_id, 0, name, logo));
    }

    @Override
    public void onItemClick(final Catalog catalog, final int catalog_position) {
        // The breadcrumb index is read before the entry is added, so setNavigationPosition later
        // trims the trail back to this step.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                showNavigationFragment(catalog.id, catalog.name, catalog.logo);
            }
        });
        showNavigationFragment(catalog.id, catalog.name, catalog.logo);
    }

}
