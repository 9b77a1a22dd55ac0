/*
 * Shows one lesson's tabs of a single type in a view pager, with a horizontal thumbnail strip, and
 * loads the tab list from the lesson database. The pager Adapter's constructor fills list, which
 * the strip, initPatch and the print and share buttons all read, so the Adapter must be built
 * before those run. Subclasses supply the tab type and may override initPlayer, which receives the
 * selected tab's path and audio text on every page change. The print and share menu appears only
 * for the picture-card, poster and template subclasses.
 */
package com.mitebex.den.denschulstart.fragments.lesson;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Utils;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.fragments.LessonFragment;
import com.mitebex.den.denschulstart.fragments.PagerFragment;
import com.mitebex.den.denschulstart.model.Tab;

import java.util.List;

public abstract class BaseLessonPagerFragment extends BaseLessonFragment {

    /**
     * Tabs for lesson_id of type getTypes(); it stays null until the Adapter is constructed.
     */
    public List<Tab> list;

    private Adapter adapter;
    private LinearLayout layoutMenu;
    private Button buttonPrint;
    private Button buttonShare;

    public LessonFragment lessonFragment;
    public ViewPager viewPager;

    /**
     * This field is separate from the lesson_id declared in BaseLessonFragment, and the code in
     * this class reads this one.
     */
    public String lesson_id;

    public abstract String getTypes();

    public abstract String getFolder();

    public RecyclerView recyclerView;

    /**
     * Path and audio text of the selected tab, kept current by initPatch.
     */
    public String patch;
    public String audiotext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutMenu = view.findViewById(R.id.layout_menu);
        buttonPrint = view.findViewById(R.id.item_print);
        buttonShare = view.findViewById(R.id.item_share);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments holding lesson_id are required here, and this must come before the Adapter is
        // built, because its constructor queries with lesson_id.
        lesson_id = getArguments().getString("lesson_id");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new Adapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);

        // The fragment occupying content_frame in the activity is cast to LessonFragment; the
        // players and print actions go through it.
        lessonFragment = (LessonFragment) getMainActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);

        recyclerView.setAdapter(new ListAdapter());

        // Tab 0 is selected before any page event, so patch and audiotext already hold the first
        // tab when a subclass's onResume runs.
        initPatch(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The fields are updated first, so initPlayer receives the new tab's data.
                initPatch(position);
                initPlayer(patch, audiotext);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonFragment.setDisableUnbind(false);
                Utils.doPhotoPrint(getMainActivity(), list);
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonFragment.setDisableUnbind(false);
                Utils.doPhotoShare(getMainActivity(), list);
            }
        });

        if (this instanceof BildkartenFragment || this instanceof PosterFragment || this instanceof VolrageFragment) {
            layoutMenu.setVisibility(View.VISIBLE);
        } else {
            layoutMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves patch and audiotext unchanged when the list is empty; otherwise position must be a
     * valid index into list.
     */
    private void initPatch(int position){
        if(list.size() > 0) {
            patch = list.get(position).path;
            audiotext = list.get(position).audiotext;
        }
    }

    /**
     * Does nothing here; AudioFragment overrides it to drive the player.
     */
    public void initPlayer(String patch, String audiotext){}


    /**
     * Each Adapter re-reads the tabs from the database in its constructor. Each page is a
     * PagerFragment that gets the tab's name, path and index plus the lesson id and type, and
     * audio pages also get audio=true.
     */
    public class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            LessonsHelper helper = new LessonsHelper(new DbHelper(getMainActivity()).getDataBase());
            list = helper.getTab(lesson_id, getTypes());
        }

        @Override
        public Fragment getItem(int position) {
            Tab tab = list.get(position);
            PagerFragment fragment = new PagerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", tab.name);
            bundle.putString("path", tab.path);
            bundle.putInt("position", position);
            bundle.putString("lesson_id", lesson_id);
            bundle.putString("type", getTypes());

            if (BaseLessonPagerFragment.this instanceof AudioFragment)
                bundle.putBoolean("audio", true);

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ImageLoader imageLoader = ImageLoader.getInstance();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getMainActivity()).inflate(R.layout.item_list_image, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            Tab item = list.get(position);
            holder.textView.setText(item.name);
            holder.textView.setTypeface(faceArial);

            // Paths containing .mp3 get a fixed audio icon. Other paths are loaded as local file
            // URIs, with the spinner shown until loading completes, fails or is cancelled.
            if (item.path.contains(".mp3")) {
                holder.imageView.setImageResource(R.drawable.audio);
            } else {
                String patch = "file://" + item.path;

                Log.e("tr", "LIST_PATCH: " + patch);

                imageLoader.displayImage(patch, holder.imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches page without animation, which fires onPageSelected when the page
                    // actually changes.
                    viewPager.setCurrentItem(position, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final ProgressBar progressBar;
        public final TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            progressBar = itemView.findViewById(R.id.item_progress);
            textView = itemView.findViewById(R.id.item_title);
        }
    }

}
