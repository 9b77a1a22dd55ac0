/*
 * Shows one catalog from the list under id, with arrows to step through its siblings. For each
 * catalog it shows the logo, the name and a RecyclerView of child entries, points the right pane
 * at it, and replaces the last breadcrumb. Tapping a child adds a breadcrumb and calls
 * MainActivity.showFragment. The back button returns to NavigationLayout2.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.adapter.CatalogAdapter;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class BookLayout2 extends BaseFragment {


    private String id;

    private RecyclerView recyclerView;
    private ImageView imageNext;
    private ImageView imagePrev;

    private ImageView imageBack;

    private String right_id;

    private List<Catalog> catalogList;

    /**
     * Index into catalogList. It is not checked, so an empty list or an out-of-range index throws
     * at the first catalogList.get.
     */
    private int position;

    private int catalog_type;

    private CatalogAdapter adapter;

    private TextView textTitle;

    private ImageView imageView;


    /**
     * newInstance does not store this key, so instances it creates read false.
     */
    private boolean first;

    private boolean right = true;

    ImageLoader imageLoader = ImageLoader.getInstance();


    public static BookLayout2 newInstance(String id, int catalog_type, String right_id, int position) {

        BookLayout2 fragment = new BookLayout2();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("right_id", right_id);
        bundle.putInt("catalog_type", catalog_type);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_layout_2, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        textTitle = view.findViewById(R.id.item_title);

        imageView = view.findViewById(R.id.item_image);

        imageNext = view.findViewById(R.id.item_next);
        imagePrev = view.findViewById(R.id.item_prev);

        imageBack = view.findViewById(R.id.item_back);


        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        id = getArguments().getString("id");
        first = getArguments().getBoolean("first", false);
        // May be null. It is used only for the first right-pane fill.
        right_id = getArguments().getString("right_id", null);
        catalog_type = getArguments().getInt("catalog_type", 0);

        position = getArguments().getInt("position");


        catalogList = getCatalog(id, catalog_type);


        recyclerView.setLayoutManager(new LinearLayoutManager(getMainActivity()));

        getMainActivity().showRight();
        // Fills the right pane with right_id. getLessons on the next line replaces it with the
        // current catalog, so the later transaction wins.
        showRight(right_id, catalog_type, first);
        getLessons(catalogList.get(position));

        imagePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position > 0) {

                    position--;

                    getLessons(catalogList.get(position));
                }
            }
        });
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < catalogList.size() - 1) {
                    position++;
                    getLessons(catalogList.get(position));
                }
            }
        });



        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().removeLastNavigation();
                // Drops this breadcrumb and opens NavigationLayout2 with fixed arguments and the
                // default catalog type from resources.
                getMainActivity().setFragment(NavigationLayout2.newInstance("0", getResources().getInteger(R.integer.default_catalog), "10",true,0 ));
            }
        });




    }

    private void getLessons(final Catalog catalog) {

        // Index 0 is checked first. A one-item list takes the first branch and shows no next arrow.
        if (position == 0) {
            imagePrev.setVisibility(View.GONE);
            imageNext.setVisibility(catalogList.size() > 1 ? View.VISIBLE : View.GONE);

        } else if (position == catalogList.size() - 1) {
            imagePrev.setVisibility(View.VISIBLE);
            imageNext.setVisibility(View.GONE);

        } else {
            imagePrev.setVisibility(View.VISIBLE);
            imageNext.setVisibility(View.VISIBLE);

        }


        // Keeps the right pane in step with the catalog now shown.
        showRight(catalog.id, catalog_type, first);

        imageLoader.displayImage("file://" + catalog.logo, imageView);
        textTitle.setText(catalog.getCatalogName());

        // A new adapter is built on every catalog change, and its click handler captures this
        // catalog.
        adapter = new CatalogAdapter(getMainActivity(), new CatalogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final Catalog item, final int position) {


                right = false;


                  // Captured before addNavigation, so it is the index of the breadcrumb added
                  // next.
                  final int lessonPosition =  getMainActivity().getNavigationsCount();
                getMainActivity().addNavigation(item.name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        getMainActivity().setNavigationPosition(lessonPosition);
                        // Passes the shown parent's name and id, the child's lesson_id and its
                        // adapter position.
                        getMainActivity().showFragment(catalog.name, catalog.id, item.lesson_id, position, catalog_type);

                    }
                });


                getMainActivity().showFragment(catalog.name, catalog.id, item.lesson_id, position, catalog_type);

            }
        });
        recyclerView.setAdapter(adapter);

        // Children are read by the shown catalog's id with the same catalog_type, and they are
        // numbered from 0 in their own list.
        adapter.setList(getCatalog(catalog.id, catalog_type));

        // Replaces the previous breadcrumb rather than adding one for each step through the
        // catalogs.
        getMainActivity().removeLastNavigation();

        final int navigationPos = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(catalog.name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                getMainActivity().setNavigationPosition(navigationPos);
                // Reopens on catalog list "0" at this catalog's catalog_position, which is its
                // index in the list it was loaded from.
                getMainActivity().setFragment(BookLayout2.newInstance("0", catalog_type, right_id, catalog.catalog_position));
            }
        });


    }
}
