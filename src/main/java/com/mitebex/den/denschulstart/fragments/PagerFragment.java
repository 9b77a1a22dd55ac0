/*
 * Shows one page of a lesson pager, set up entirely from its arguments. An audio entry shows its
 * name as text, and any other entry shows the image file at path. Tapping the image opens
 * ImageActivity at the same lesson, type and position. Views are found in onCreateView and filled
 * in onActivityCreated, so the arguments must be set before the fragment is added.
 */
package com.mitebex.den.denschulstart.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.activity.ImageActivity;

public class PagerFragment extends BaseFragment {
    private ImageView imageView;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        imageView = view.findViewById(R.id.item_image);
        textView = view.findViewById(R.id.item_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // getBoolean returns false when "audio" is absent, so entries without the flag are shown
        // as images.
        if (args.getBoolean("audio")) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setTypeface(faceArial);
            textView.setText(args.getString("name"));
        } else {
            ImageLoader.getInstance().displayImage("file://" + args.getString("path"), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras come from the args captured when the view was set up, read at the
                    // moment of the click.
                    Intent i = new Intent(getActivity(), ImageActivity.class);
                    i.putExtra("lesson_id", args.getString("lesson_id"));
                    i.putExtra("type", args.getString("type"));
                    i.putExtra("position", args.getInt("position"));
                    startActivity(i);
                }
            });
        }
    }
}
