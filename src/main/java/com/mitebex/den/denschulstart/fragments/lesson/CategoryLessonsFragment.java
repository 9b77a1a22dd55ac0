/*
 * Shows one lesson of a category and lets the user step to the previous or next lesson in it. When
 * a category id is present, it loads that category's lessons into the inherited list. Each back or
 * forward tap moves category_position, replaces the last breadcrumb with one for the new lesson,
 * and hands the activity a fresh instance built for it. The step is carried only through the new
 * fragment's arguments.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mitebex.den.denschulstart.database.CategoryLessonHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.fragments.LessonFragment;
import com.mitebex.den.denschulstart.model.Catalog;

public class CategoryLessonsFragment extends LessonFragment {

    private CategoryLessonHelper categoryLessonHelper;

    /**
     * Stores both ids and the position in the arguments under the keys lesson_id, category_id and
     * position; the back and forward handlers below rebuild the fragment through this method.
     */
    public static CategoryLessonsFragment getInstance(String lesson_id, String category_id, int position) {
        CategoryLessonsFragment fragment = new CategoryLessonsFragment();
        Bundle b = new Bundle();
        b.putString("lesson_id", lesson_id);
        b.putString("category_id", category_id);
        b.putInt("position", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(category_id != null) {
            navButtons.setVisibility(View.VISIBLE);
            // The helper reads through a new DbHelper database, and list holds the category's
            // lessons in the order getLessons returns them, indexed by category_position.
            categoryLessonHelper = new CategoryLessonHelper(new DbHelper(getMainActivity()).getDataBase());
            list = categoryLessonHelper.getLessons(category_id);

            // Back removes the current breadcrumb first so the one added below takes its place,
            // then steps one lesson down: from position 2 it loads list item 1 and opens a
            // fragment with position 1. The decremented position must still be a valid index.
            itemBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().removeLastNavigation();
                    category_position--;
                    final Catalog item = list.get(category_position);
                    textTitle.setText(item.einheit_name);
                    // Read before addNavigation, so it is the count the new breadcrumb is added
                    // onto; tapping that breadcrumb later restores this navigation position and
                    // reopens the lesson.
                    final int position = getMainActivity().getNavigationsCount();
                    getMainActivity().addNavigation(item.einheit_name + " > " + item.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMainActivity().setNavigationPosition(position);
                            getMainActivity().setFragment(CategoryLessonsFragment.getInstance(item.id_lessons, category_id, category_position));
                        }
                    });
                    getMainActivity().setFragment(CategoryLessonsFragment.getInstance(item.id_lessons, category_id, category_position));
                }
            });

            // Forward mirrors back one step up; the incremented position must stay below the list
            // size.
            itemForvard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().removeLastNavigation();
                    category_position++;
                    final Catalog item = list.get(category_position);
                    textTitle.setText(item.einheit_name);
                    final int position = getMainActivity().getNavigationsCount();
                    getMainActivity().addNavigation(item.einheit_name + " > " + item.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMainActivity().setNavigationPosition(position);
                            getMainActivity().setFragment(CategoryLessonsFragment.getInstance(item.id_lessons, category_id, category_position));
                        }
                    });
                    getMainActivity().setFragment(CategoryLessonsFragment.getInstance(item.id_lessons, category_id, category_position));
                }
            });
            // The initial title comes from the lesson at the passed position, which must index
            // into list.
            Catalog item = list.get(category_position);
            textTitle.setText(item.einheit_name);
            showNavButton();
        } else {
            // Without a category there is no list to step through, so the nav buttons are hidden.
            navButtons.setVisibility(View.GONE);
        }
    }

}
