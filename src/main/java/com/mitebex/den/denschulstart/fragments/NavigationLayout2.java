/*
 * Shows a catalog level as a three-column grid split into pages, with previous and next arrows to
 * move between them. onActivityCreated builds the page list once and restores the page from the
 * "page" argument. initPage then shows the current page, updates the arrows and replaces the last
 * breadcrumb. The new breadcrumb reopens this screen at the page that is current when it is
 * clicked. Tapping an item adds a breadcrumb and opens BookLayout2 with the item's id and its
 * index in the full catalog.
 */
package com.mitebex.den.denschulstart.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.Navigation2Adapter;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class NavigationLayout2 extends BaseFragment implements Navigation2Adapter.OnItemClickListener {

    private List<List<Catalog>> pages;
    private Navigation2Adapter adapter;

    private String id;
    private String right_id;
    private int catalog_type;
    private boolean first;
    private RecyclerView recyclerView;
    private boolean right = true;

    public static NavigationLayout2 newInstance(String id, int type, String right_id, boolean first, int position) {
        NavigationLayout2 fragment = new NavigationLayout2();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("right_id", right_id);
        args.putInt("catalog_type", type);
        args.putInt("page", position);
        args.putBoolean("first", first);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_2, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        imagePrev = v.findViewById(R.id.item_prev);
        imageNext = v.findViewById(R.id.item_next);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        id = getArguments().getString("id");
        // Restores the page a breadcrumb was created on. The value must be below the number of
        // pages built below, or initPage cannot find it.
        position = getArguments().getInt("page", 0);
        first = getArguments().getBoolean("first", false);
        right_id = getArguments().getString("right_id");
        catalog_type = getArguments().getInt("catalog_type");

        recyclerView.setLayoutManager(new GridLayoutManager(getMainActivity(), 3));
        adapter = new Navigation2Adapter(getMainActivity(), this);
        recyclerView.setAdapter(adapter);
        List<Catalog> catalogList = getCatalog(id, catalog_type);

        pages = new ArrayList();

        List<Catalog> catalogs = new ArrayList<>();

        // split the catalog into pages of six items
        for (int i = 0; i < catalogList.size(); i++) {
            // A full page is pushed when index 6, 12 and so on is reached. The last page is pushed
            // one step early, before its final item is added, which works because the same list
            // object is then filled. For 7 items, i=6 pushes items 0 to 5 and then pushes the new
            // list, which receives item 6. This gives pages of 6 and 1.
            if (i > 0 && i % 6 == 0) {
                pages.add(catalogs);
                catalogs = new ArrayList<>();
            }
            if (i == catalogList.size() - 1) {
                pages.add(catalogs);
            }
            Catalog catalog = catalogList.get(i);
            // Stores the index in the whole catalog, not on the page, so onItemClick can pass it
            // to BookLayout2.
            catalog.catalog_position = i;
            catalogs.add(catalog);
        }
        // an empty catalog still gets its one (empty) page
        if (pages.isEmpty()) pages.add(catalogs);

        getMainActivity().showRight();
        showRight(right_id, catalog_type, first);

        imagePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position > 0) {
                    position--;
                    initPage();
                }
            }
        });
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps next in range even on the first page, where initPage leaves next enabled.
                // With a single page, next stays enabled, but a click does nothing.
                if (position < pages.size() - 1) {
                    position++;
                    initPage();
                }
            }
        });
        initPage();
    }

    private int position;
    private ImageView imageNext;
    private ImageView imagePrev;

    private void initPage() {
        // The first branch wins when there is only one page, so prev is grayed and disabled while
        // next stays active.
        adapter.setList(pages.get(position));
        if (position == 0) {
            imagePrev.setColorFilter(Color.GRAY);
            imagePrev.setEnabled(false);
            imageNext.setVisibility(View.VISIBLE);
            imageNext.setEnabled(true);
            imageNext.setColorFilter(null);
        } else if (position == pages.size() - 1) {
            imagePrev.setEnabled(true);
            imagePrev.setVisibility(View.VISIBLE);
            imageNext.setEnabled(false);
            imagePrev.setColorFilter(null);
            imageNext.setColorFilter(Color.GRAY);
        } else {
            imageNext.setEnabled(true);
            imagePrev.setEnabled(true);
            imagePrev.setColorFilter(null);
            imageNext.setColorFilter(null);
            imagePrev.setVisibility(View.VISIBLE);
            imageNext.setVisibility(View.VISIBLE);
        }

        adapter.setList(pages.get(position));

        // The previous page's breadcrumb is removed before the new one is added, so paging changes
        // the last entry instead of growing the trail.
        getMainActivity().removeLastNavigation();
        final int navigationPos = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(getResources().getString(R.string.home_2_menu), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(navigationPos);
                // Reads the position field when clicked, so the rebuilt screen opens on the page
                // that is current at that moment.
                getMainActivity().setFragment(NavigationLayout2.newInstance("0", getResources().getInteger(R.integer.default_catalog), "10", true, position));
            }
        });
    }

    private void showNavigationFragment(String id, int position) {
        // Always passes "0" as the id and the tapped item's id as right_id, together with its
        // index in the whole catalog.
        getMainActivity().setFragment(BookLayout2.newInstance("0", catalog_type, id, position));
    }

    @Override
    public void onItemClick(final Catalog catalog, final int catalog_position) {
        // The index is taken before addNavigation, so it matches the new breadcrumb that clicking
        // later restores.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                showNavigationFragment(catalog.id, catalog.catalog_position);
            }
        });
        showNavigationFragment(catalog.id, catalog.catalog_position);
    }
}
