/*
 * Shows one local media file full screen. PNG and JPEG paths are loaded through Universal Image
 * Loader into a zoomable TouchImageView, with a progress bar while loading. GIF paths go to a
 * GifImageView. getInstance stores the path and name in the arguments, onCreateView binds the
 * views and hides the title, and onActivityCreated picks the viewer from the path.
 */
package com.mitebex.den.denschulstart.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.views.TouchImageView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ImageFragment extends BaseFragment {
    private TouchImageView imageView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String name;
    /**
     * File path from the path argument. It must be non-null, since contains is called on it
     * directly.
     */
    private String patch;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;

    static public ImageFragment getInstance( String path, String name) {
        ImageFragment fragment = new ImageFragment();

        Bundle params = new Bundle();
        params.putString("path", path);
        params.putString("name", name);
        fragment.setArguments(params);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the root view
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // Get the views
        imageView = view.findViewById(R.id.item_image);
        gifImageView = view.findViewById(R.id.item_gif);
        progressBar = view.findViewById(R.id.item_progress);
        textView = view.findViewById(R.id.item_title);
        textView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get arguments
        name = getArguments().getString("name");
        patch = getArguments().getString("path");
        // Matching uses contains on the whole path and is case-sensitive except for .JPG. A path
        // such as photo.Png or photo.jpeg is not loaded here and reaches the gif check instead.
        // Image types are tested first, so a path containing both .png and .gif is shown as an
        // image.
        if (patch.contains(".png") || patch.contains(".jpg") || patch.contains(".JPG")) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file://" + patch, imageView.getImage(), new ImageLoadingListener() {
                // Only onLoadingStarted shows the progress bar. Every other outcome hides it
                // again, so a failed or cancelled load does not leave it visible.
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image closes the hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });
        } else if (patch.contains(".gif")) {
            gifImageView.setVisibility(View.VISIBLE);
            // The GIF view reads the file directly, without the image loader or the progress bar.
            gifImageView.setImageURI(Uri.fromFile(new File(patch)));
        }

    }
}
