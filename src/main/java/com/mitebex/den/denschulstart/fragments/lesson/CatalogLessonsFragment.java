/*
 * Lesson screen opened from a catalog. When category_id is set, it loads that category's entries
 * and wires back and forward buttons that step through them by category_position. Each step
 * replaces the last breadcrumb with the neighbouring entry's name, then opens a new instance with
 * the same catalog name, category and type plus the neighbour's lesson id and position. Without
 * category_id, the navigation buttons are hidden.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitebex.den.denschulstart.database.CatalogHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.fragments.LessonFragment;
import com.mitebex.den.denschulstart.model.Catalog;

public class CatalogLessonsFragment extends LessonFragment {

    private String catalog_name;
    private CatalogHelper catalogHelper;
    private int catalog_type;

    /**
     * Same as the variant below but without catalog_name, so onActivityCreated reads null for it
     * and the title gets no name.
     */
    public static CatalogLessonsFragment getInstance(String lesson_id, String category_id, int position, int type_catalog) {
        CatalogLessonsFragment fragment = new CatalogLessonsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lesson_id", lesson_id);
        bundle.putString("category_id", category_id);
        bundle.putInt("type_catalog", type_catalog);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CatalogLessonsFragment getInstance(String catalog_name, String lesson_id, String category_id, int position, int type_catalog) {
        CatalogLessonsFragment fragment = new CatalogLessonsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lesson_id", lesson_id);
        bundle.putString("category_id", category_id);
        bundle.putInt("type_catalog", type_catalog);
        bundle.putString("catalog_name", catalog_name);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Puts no category_id or position into the arguments, only the lesson, the catalog type and a
     * back flag.
     */
    public static CatalogLessonsFragment getInstance(String lesson_id, int type_catalog, boolean back) {
        CatalogLessonsFragment fragment = new CatalogLessonsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lesson_id", lesson_id);
        bundle.putInt("type_catalog", type_catalog);
        bundle.putBoolean("back", back);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (category_id != null) {

            navButtons.setVisibility(View.VISIBLE);

            catalogHelper = new CatalogHelper(new DbHelper(getMainActivity()).getDataBase());
            catalog_type = getArguments().getInt("type_catalog");
            catalog_name = getArguments().getString("catalog_name");
            // The entries of this category and type; category_position indexes into this list.
            list = catalogHelper.getCatalog(category_id, catalog_type);

            Log.e("tr", "list " + list.size());


            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current entry's breadcrumb is dropped before the neighbour's is added,
                    // so the trail keeps one crumb for the place within this category. Example: at
                    // category_position 3, back removes the last crumb, moves to 2, adds the name
                    // of list entry 2 and opens its lesson.
                    getMainActivity().removeLastNavigation();
                    category_position--;
                    final Catalog item = list.get(category_position);
                    // The new crumb's index is the count before adding it, so clicking that crumb
                    // later restores the trail to it and reopens the same entry.
                    final int position = getMainActivity().getNavigationsCount();
                    getMainActivity().addNavigation(item.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getMainActivity().setNavigationPosition(position);
                            getMainActivity().setFragment(CatalogLessonsFragment.getInstance(catalog_name, item.lesson_id, category_id, category_position, catalog_type));
                        }
                    });
                    getMainActivity().setFragment(CatalogLessonsFragment.getInstance(catalog_name, item.lesson_id, category_id, category_position, catalog_type));
                }
            });

            itemForvard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMainActivity().removeLastNavigation();
                    // Mirrors the back handler, but moves category_position up by one.
                    category_position++;
                    final Catalog item = list.get(category_position);
                    final int position = getMainActivity().getNavigationsCount();
                    getMainActivity().addNavigation(item.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getMainActivity().setNavigationPosition(position);
                            getMainActivity().setFragment(CatalogLessonsFragment.getInstance(catalog_name, item.lesson_id, category_id, category_position, catalog_type));
                        }
                    });
                    getMainActivity().setFragment(CatalogLessonsFragment.getInstance(catalog_name, item.lesson_id, category_id, category_position, catalog_type));
                }
            });

            textTitle.setText(catalog_name);
            showNavButton();

        } else {
            navButtons.setVisibility(View.GONE);
        }


    }
}
