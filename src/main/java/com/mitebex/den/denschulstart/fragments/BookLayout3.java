/*
 * Shows one catalog as a two-sided book. The catalog's entries are split into pages, and one page
 * at a time is drawn into a left and a right column, with previous and next arrows to move between
 * pages. onCreateView binds the views. onActivityCreated reads the arguments, builds the page list
 * and wires the arrows, and setPage draws the page at the current position. The position field is
 * shared by the arrow listeners and setPage and must stay a valid index into pages. Each page
 * drawn replaces the last breadcrumb with one that reopens this book, and each item opens its
 * lesson through the main activity.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.model.Catalog;
import com.mitebex.den.denschulstart.model.Page;

import java.util.ArrayList;
import java.util.List;

public class BookLayout3 extends BaseFragment {
    private boolean right = true;
    private TextView textTitle;
    private String name;
    private boolean first;
    /**
     * Index of the page on screen. It starts from the argument and is moved by the arrows, and
     * setPage reads it to choose the column layout and which arrows to show.
     */
    private int position;
    private String id;
    private String right_id;
    private int catalog_type;
    private List<Catalog> catalogList;
    private String logo;
    private  LinearLayout layoutLeft;
    private  LinearLayout layoutRight;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView imageNext;
    private ImageView imagePrev;
    /**
     * Built once in onActivityCreated. It stays empty when the catalog has no entries.
     */
    private List<Page> pages;
    private ImageView imageBack;

    public BookLayout3() {}

    /**
     * Packs the values into the bundle read back in onActivityCreated. position picks the page to
     * open first and must be below the number of pages the catalog yields, since it is passed
     * straight to pages.get.
     */
    public static BookLayout3 newInstance(String id, int catalog_type, String right_id, int position, String name, String logo) {
        BookLayout3 fragment = new BookLayout3();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("logo", logo);
        args.putString("right_id", right_id);
        args.putInt("catalog_type", catalog_type);
        args.putInt("position", position);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the root view
        View view = inflater.inflate(R.layout.fragment_book_layout_3, container, false);
        // Get the views
        textTitle = view.findViewById(R.id.item_title);
        layoutLeft = view.findViewById(R.id.layout_page_left);
        layoutRight = view.findViewById(R.id.layout_page_right);
        imageNext = view.findViewById(R.id.item_next);
        imagePrev = view.findViewById(R.id.item_prev);
        imageBack = view.findViewById(R.id.item_back);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get arguments
        id = getArguments().getString("id");
        logo = getArguments().getString("logo");
        name = getArguments().getString("name");
        // Falls back to false when the bundle has no first key, and newInstance does not add one.
        first = getArguments().getBoolean("first", false);
        right_id = getArguments().getString("right_id");
        catalog_type = getArguments().getInt("catalog_type");
        position = getArguments().getInt("position");
        // Set title
        textTitle.setText(name);
        // Get catalog
        catalogList = getCatalog(id, catalog_type);
        // show navigation
        getMainActivity().showRight();
        // Show right
        showRight(right_id, catalog_type, first);
        // Show pages
        pages = new ArrayList<>();
        // First list
        List<Catalog> list = new ArrayList<>();
        Log.e("tr", "catalog " + catalogList.size());
        // With no catalog entries, no page is built or drawn, so both columns keep whatever they
        // held.
        if (catalogList.size() > 0) {
            if (catalogList.size() > 5) {
                // First page holds 5 items, every following page 8
                for (int i = 0; i < catalogList.size(); i++) {
                    // The current list is closed before entry i is added, so entry i starts the
                    // new page. With 14 entries the check fires at i = 5 and i = 13, giving pages
                    // 0-4, 5-12 and 13. For i below 5, i - 5 is negative and its remainder is
                    // never 0.
                    if (i == 5 || (i - 5) % 8 == 0) {
                        Page page = new Page();
                        page.setList(list);
                        pages.add(page);
                        list = new ArrayList<>();
                    }
                    list.add(catalogList.get(i));
                }
                // Adds the last, possibly partial page. After a split the loop always adds the
                // current entry, so list is not empty here.
                if (list.size() > 0) {
                    Page page = new Page();
                    page.setList(list);
                    pages.add(page);
                }
            } else {
                Page page = new Page();
                // Five or fewer entries form one page that holds catalogList itself, not a copy.
                page.setList(catalogList);
                pages.add(page);
            }
            // Needs 0 <= position < pages.size(), otherwise get throws IndexOutOfBoundsException.
            setPage(pages.get(position));
        }

        // Listeners
        imagePrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first page. Together with the last-page check in the next listener,
                // this keeps position inside pages.
                if (position > 0) {
                    position--;
                    setPage(pages.get(position));
                }
            }
        });
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < pages.size() - 1) {
                    position++;
                    setPage(pages.get(position));
                }
            }
        });
        // Back drops the last breadcrumb and replaces this screen with a NavigationLayout3 built
        // from fixed arguments, whichever catalog is open.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().removeLastNavigation();
                getMainActivity().setFragment(NavigationLayout3.newInstance("0",
                        getResources().getInteger(R.integer.catalog_spiel), "11", true));
            }
        });
    }

    /**
     * Sets the arrows for the current position, rebuilds both columns from the page's entries,
     * then swaps in a fresh breadcrumb for this book.
     */
    private void setPage(Page page) {
        // An arrow shows only where a move is possible: none for a single page, only next on the
        // first page, only prev on the last page.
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
        // Each call rebuilds the columns from scratch. Without clearing them, the views of the
        // previous page would stay next to the new ones.
        layoutLeft.removeAllViews();
        layoutRight.removeAllViews();
        LinearLayout layout;
        LayoutInflater inflater;
        View view;
        TextView textView;
        ImageView imageView;
        List<Catalog> list = page.getList();
        // The first page puts all its entries, at most five, in the right column and the catalog
        // logo in the left column.
        if (position == 0) {
            for (int i = 0; i < list.size(); i++) {
                Catalog item = list.get(i);
                layout = layoutRight;
                inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_book_3_item, layout, false);
                textView = view.findViewById(R.id.item_title);
                Log.e("tr","item " + item.name);
                textView.setText(item.name.replaceAll("<br>", "\n"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The breadcrumb count is captured before addNavigation, so a later click
                        // on this breadcrumb can pass it to setNavigationPosition and then reopen
                        // the same lesson that the direct click below opens.
                        final int position = getMainActivity().getNavigationsCount();
                        getMainActivity().addNavigation(item.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMainActivity().setNavigationPosition(position);
                                getMainActivity().showFragment(id, item.lesson_id, item.catalog_position, catalog_type);
                            }
                        });
                        getMainActivity().showFragment(id, item.lesson_id, item.catalog_position, catalog_type);
                    }
                });
                layout.addView(view);
            }

            layout = layoutLeft;
            inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_book_3_logo, layout, false);
            imageView = view.findViewById(R.id.item_image);
            imageLoader.displayImage("file://" + logo, imageView);
            layout.addView(view);
        } else {

            for (int i = 0; i < list.size(); i++) {
                Catalog item = list.get(i);
                // Later pages hold up to eight entries. The first three go to the left column and
                // the rest to the right, so a full page splits three and five.
                layout = i < 3 ? layoutLeft : layoutRight;
                inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_book_3_item, layout, false);
                textView = view.findViewById(R.id.item_title);
                textView.setText(item.name.replaceAll("<br>", "\n"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getMainActivity().getNavigationsCount();
                        getMainActivity().addNavigation(item.name, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getMainActivity().setNavigationPosition(position);
                                getMainActivity().showFragment(id, item.lesson_id, item.catalog_position, catalog_type);
                            }
                        });
                        getMainActivity().showFragment(id, item.lesson_id, item.catalog_position, catalog_type);
                    }
                });
                layout.addView(view);
            }
        }
        // Drops the last breadcrumb before adding a new one, so paging through the book keeps a
        // single entry for it instead of one per page.
        getMainActivity().removeLastNavigation();
        // This local hides the page field and holds the breadcrumb count. The listener reads
        // BookLayout3.this.position when clicked, so the breadcrumb reopens the book at the page
        // shown at that moment.
        final int position = getMainActivity().getNavigationsCount();
        getMainActivity().addNavigation(name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setNavigationPosition(position);
                getMainActivity().setFragment(BookLayout3.newInstance(id, catalog_type, right_id, BookLayout3.this.position, name, logo));
            }
        });
    }
}
