/*
 * Shows the lessons of one category as a two-column book, twelve entries per page. newInstance
 * stores the id, the name and the start page. onActivityCreated loads the lessons, splits them
 * into Page objects, shows the page at position, and wires the arrows and the back button. setPage
 * redraws both columns and replaces the last breadcrumb with one that reopens this book. Tapping a
 * lesson adds a breadcrumb and opens CategoryLessonsFragment.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Constants;
import com.mitebex.den.denschulstart.database.CategoryLessonHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.fragments.lesson.CategoryLessonsFragment;
import com.mitebex.den.denschulstart.model.Catalog;
import com.mitebex.den.denschulstart.model.Page;

import java.util.ArrayList;
import java.util.List;

public class BookLayout1 extends BaseFragment {


    private String id;
    private String name;
    private List<Catalog> catalogList;

    private List<Page> pages;

    private ImageView imageNext;

    private ImageView imagePrev;

    private LinearLayout layoutLeft;
    private LinearLayout layoutRight;
    private TextView textTitle;

    private ImageView imageBack;


    /**
     * Index into pages. It starts from the arguments, moves with the arrows, and must stay between
     * 0 and pages.size() - 1.
     */
    private int position = 0;


    public static BookLayout1 newInstance(String id, String name, int position) {
        BookLayout1 fragment = new BookLayout1();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_layout_1, container, false);

        textTitle = view.findViewById(R.id.item_title);
        layoutLeft = view.findViewById(R.id.layout_page_left);
        layoutRight = view.findViewById(R.id.layout_page_right);
        imageNext = view.findViewById(R.id.item_next);
        imagePrev = view.findViewById(R.id.item_prev);
        imageBack = view.findViewById(R.id.item_back);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        id = getArguments().getString("id");
        name = getArguments().getString("name");
        // The position is not checked, so a page index past the end throws at pages.get below.
        position = getArguments().getInt("position");
        Log.e("tr", "position: " + position);

        textTitle.setText(name);

        // id must be set before this call, because getLessons reads it.
        catalogList = getLessons();
        // The right pane is made visible before showRight fills it.
        getMainActivity().showRight();

        getMainActivity().hideViews();

        // Fills the right pane with this category's entry, using the TYPE_CATEGORY type.
        showRight(id, Constants.TYPE_CATEGORY);

        pages = new ArrayList<>();
        Page page;
        List<Catalog> list = new ArrayList<>();

        Log.e("tr", "list " + catalogList.size());
        // With no lessons, pages stays empty and no page is drawn. Both arrow handlers are then
        // no-ops, because position > 0 fails and position < -1 fails.
        if (catalogList.size() > 0) {
            // Up to twelve lessons go on one page, which reuses catalogList itself.
            if (catalogList.size() > 12) {

                for (int i = 0; i < catalogList.size(); i++) {
                    // A new page is closed before each index that is a multiple of 12 after 0. For
                    // example, 30 lessons give pages of 12, 12 and 6.
                    if (i > 0 && i % 12 == 0) {
                        page = new Page();

                        page.setList(list);
                        pages.add(page);
                        list = new ArrayList<>();
                    }
                    list.add(catalogList.get(i));


                }

                // Adds the last 1 to 12 lessons left over after the loop.
                if (list.size() > 0) {

                    page = new Page();
                    page.setList(list);
                    pages.add(page);
                }
            } else {
                page = new Page();
                page.setList(catalogList);
                pages.add(page);
            }

            setPage(pages.get(position));

        }


        imagePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position > 0) {
                    position--;
                    setPage(pages.get(position));
                }
            }
        });
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position < pages.size() - 1) {

                    position++;
                    setPage(pages.get(position));
                }
            }
        });


        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().removeLastNavigation();
                // Drops this book's breadcrumb and returns to NavigationLayout1 with the fixed
                // argument "13".
                getMainActivity().setFragment(NavigationLayout1.newInstance("13"));


            }
        });


    }

    private void setPage(Page page) {

        // The first page hides prev and the last page hides next. With two pages, position 0 shows
        // only next and position 1 shows only prev. A single page hides both arrows.
        if (pages.size() > 1) {

            if (position == 0) {
                imagePrev.setVisibility(View.GONE);
                imageNext.setVisibility(View.VISIBLE);

            } else if (position == pages.size() - 1) {
                imagePrev.setVisibility(View.VISIBLE);
                imageNext.setVisibility(View.GONE);

            } else {
                imagePrev.setVisibility(View.VISIBLE);
                imageNext.setVisibility(View.VISIBLE);

            }
        } else {
            imagePrev.setVisibility(View.GONE);
            imageNext.setVisibility(View.GONE);
        }

        // Both columns are cleared first so switching pages does not pile up old rows.
        layoutLeft.removeAllViews();
        layoutRight.removeAllViews();


        List<Catalog> list = page.getList();

        // Reset for each page, so unit headings start again on every page.
        String einheit_id = "";
        for (int i = 0; i < list.size(); i++) {

            final Catalog item = list.get(i);

            LinearLayout layout;

            // The first four entries and their headings go in the left column. The rest, up to
            // eight on a full page, go in the right column.
            if (i < 4) {
                layout = layoutLeft;
            } else {
                layout = layoutRight;
            }

            // A title view is inflated for every entry, but it is added only when the unit
            // changes.
            TextView textViewtitle = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_book_1_title, layout, false);

            // a heading is added whenever the unit changes
            if (!einheit_id.equals(item.einheit_id)) {
                einheit_id = item.einheit_id;
                textViewtitle.setText(item.einheit_name);
                layout.addView(textViewtitle);
            }


            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_book_1_item, layout, false);

            TextView textView = view.findViewById(R.id.item_title);

            textView.setText(item.lesson_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The navigation count is read before addNavigation, so it is the index of the
                    // new breadcrumb. Clicking that breadcrumb later restores navigation to that
                    // index.
                    final int position = getMainActivity().getNavigationsCount();
                    getMainActivity().addNavigation(item.einheit_name + " > " + item.name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            getMainActivity().setNavigationPosition(position);
                            // Passes this book's id as the lesson category and the entry's
                            // catalog_position, which is its index in the full lesson list rather
                            // than on the page.
                            showLessonsFragment(item.id_lessons, BookLayout1.this.id, item.catalog_position);
                        }
                    });
                    showLessonsFragment(item.id_lessons, BookLayout1.this.id, item.catalog_position);

                }
            });

            layout.addView(view);

        }

        // Each page change removes the last breadcrumb and adds this book's, so paging replaces
        // the entry instead of stacking new ones.
        getMainActivity().removeLastNavigation();
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getMainActivity().setNavigationPosition(position);
                // Reads the position field at click time, so the book reopens on whatever page was
                // last shown.
                getMainActivity().setFragment(BookLayout1.newInstance(id, name, BookLayout1.this.position));
            }
        });


    }

    private void showLessonsFragment(String id, String lesson_category_id, int position) {
        getMainActivity().setFragment(CategoryLessonsFragment.getInstance(id, lesson_category_id, position));
    }

    /**
     * Loads the lessons for id and numbers catalog_position by index in the same way as
     * getCatalog. The database is closed before the list is returned.
     */
    public List<Catalog> getLessons() {
        CategoryLessonHelper categoryLessonHelper = new CategoryLessonHelper(new DbHelper(getMainActivity()).getDataBase());
        List<Catalog> list = categoryLessonHelper.getLessons(id);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).catalog_position = i;
        }
        categoryLessonHelper.db.close();
        return list;
    }
}
