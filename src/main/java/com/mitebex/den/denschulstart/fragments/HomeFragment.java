/*
 * Builds the home screen: four tiles, a demo banner with buy and activate buttons, and a message
 * line whose text depends on the license state reported by TimeHelper. When the app is activated,
 * tiles 1 to 3 get click handlers that add a breadcrumb and open their section through the main
 * activity, and they are drawn enabled. Otherwise they get no handlers and are drawn greyed out.
 * Tile 4 and the two buttons are wired in both cases, and all breadcrumbs made here share the
 * index read once in onActivityCreated.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitebex.den.denschulstart.MainActivity;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.TimeHelper;

public class HomeFragment extends BaseFragment {

    private ImageView buttonKaufen;
    private ImageView buttonActiviren;
    private LinearLayout layout4;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout1;
    private LinearLayout layoutDemo;
    private TextView layoutTextOff;
    /**
     * Breadcrumb count read when the screen is set up. Every tile's breadcrumb passes it to
     * setNavigationPosition, so each one returns to the same point however many entries were added
     * later.
     */
    private int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the root view
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Get the views
        layout2 = view.findViewById(R.id.item_2);
        layout3 = view.findViewById(R.id.item_3);
        layout4 = view.findViewById(R.id.item_4);
        layout1 = view.findViewById(R.id.item_1);
        layoutDemo = view.findViewById(R.id.layout_demo);
        layoutTextOff = view.findViewById(R.id.text_off);
        buttonKaufen = view.findViewById(R.id.item_kaufen);
        buttonActiviren = view.findViewById(R.id.item_aktiviren);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Hide navigation
        getMainActivity().hideRight();
        // Read before any tile can be clicked, so it is the count before a tile adds its own
        // entry.
        position = getMainActivity().getNavigationsCount();
        // Check if activate or not
        if (TimeHelper.isActivation(getMainActivity())) {
            // Check payment days limit
            if (!TimeHelper.isActive(getMainActivity()) && TimeHelper.checkDayCount(getMainActivity(), layoutTextOff)) {
                layoutDemo.setVisibility(View.VISIBLE);
                // A paid state replaces the message with the serial text; otherwise the text is
                // left unchanged here.
                if (TimeHelper.isPayed(getMainActivity())) {
                    layoutTextOff.setText(R.string.off_time_serial);
                }
            } else {
                layoutDemo.setVisibility(View.GONE);
            }

            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().addNavigation(getResources().getString(R.string.home_2_menu),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMainActivity().setNavigationPosition(position);
                                    // Tile 2 opens FRAGMENT_NAVIGATION, tile 3 FRAGMENT_LESSON and
                                    // tile 1 FRAGMENT_CATEGORY, so the key does not follow the tile
                                    // number.
                                    getMainActivity().showFragment(MainActivity.FRAGMENT_NAVIGATION);
                                }
                            });
                    getMainActivity().showFragment(MainActivity.FRAGMENT_NAVIGATION);
                }
            });

            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().addNavigation(getResources().getString(R.string.home_3_menu),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMainActivity().setNavigationPosition(position);
                                    getMainActivity().showFragment(MainActivity.FRAGMENT_LESSON);
                                }
                            });
                    getMainActivity().showFragment(MainActivity.FRAGMENT_LESSON);
                }
            });

            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().addNavigation(getResources().getString(R.string.home_1_menu),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMainActivity().setNavigationPosition(position);
                                    getMainActivity().showFragment(MainActivity.FRAGMENT_CATEGORY);
                                }
                            });
                    getMainActivity().showFragment(MainActivity.FRAGMENT_CATEGORY);
                }
            });

            // Only the three tiles that received handlers above are given the enabled look.
            enableLayout(layout1);
            enableLayout(layout2);
            enableLayout(layout3);
        } else {
            // Without activation the banner always shows, and this branch attaches no click
            // handler to tiles 1 to 3.
            layoutDemo.setVisibility(View.VISIBLE);
            if (TimeHelper.isPayed(getMainActivity())) {
                layoutTextOff.setText(R.string.off_time_serial);
            } else {
                layoutTextOff.setText(R.string.off_time_text);
            }
            disableLayout(layout1);
            disableLayout(layout2);
            disableLayout(layout3);
        }

        buttonActiviren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showActiviren();
            }
        });
        buttonKaufen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showKaufen();
            }
        });

        layout1.setVisibility(View.VISIBLE);
        // Tile 4 is wired in both license states, so its text screen can be reached without
        // activation.
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().addNavigation(getResources().getString(R.string.home_4), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getMainActivity().setNavigationPosition(position);
                        showText();
                    }
                });
                showText();
            }
        });
    }


    /**
     * Expects the tile's first child to be an ImageView and its second a TextView; other child
     * types make the casts throw ClassCastException. Only the image is disabled and the label
     * greyed, and the tile's own click handler is left as it is.
     */
    private void disableLayout(LinearLayout layout) {
        ImageView imageView = (ImageView) layout.getChildAt(0);
        imageView.setEnabled(false);
        TextView textView = (TextView) layout.getChildAt(1);
        textView.setTextColor(getResources().getColor(R.color.colorGrayLight));
    }

    private void enableLayout(LinearLayout layout) {
        ImageView imageView = (ImageView) layout.getChildAt(0);
        imageView.setEnabled(true);
        TextView textView = (TextView) layout.getChildAt(1);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void showText() {
        getMainActivity().setFragment(TextFragment.newInstance(getResources().getInteger(R.integer.texten_id), 0, "9", true));
    }
}
