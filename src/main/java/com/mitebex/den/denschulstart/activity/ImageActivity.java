/*
 * Shows a swipeable pager of full-screen images, one ImageFragment per page, with a toolbar title
 * that follows the selected page and print and share actions for the current image. The inner
 * PageAdapter fills the shared list of Tab rows when it is built. It takes either the single image
 * named by the intent's "path" and "name" extras, or the rows LessonsHelper returns for the
 * "lesson_id" and "type" extras. selectImage copies the selected row's name and path into fields,
 * and both print and share read those fields, so they act on whichever page was selected last.
 */
package com.mitebex.den.denschulstart.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.classes.Utils;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.fragments.ImageFragment;
import com.mitebex.den.denschulstart.model.Tab;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends AppCompatActivity
{
    /**
     * Start page, taken from the "position" extra and defaulting to 0.
     */
    private int position;
    private ViewPager viewPager;
    /**
     * Set only inside the PageAdapter constructor and null until that adapter exists.
     */
    public List<Tab> list;
    private String name;
    private Button buttonPrint;
    private Button buttonShare;
    /**
     * Path of the currently selected image, kept in step with name by selectImage.
     */
    private String patch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        viewPager = findViewById(R.id.view_pager);

        buttonPrint = findViewById(R.id.item_print);
        buttonShare = findViewById(R.id.item_share);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Building the adapter fills list, so this must run before the selectImage call below,
        // which reads list.
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Runs when the user swipes to another page, moving the title, name and path to that page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                selectImage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        position = getIntent().getIntExtra("position", 0);

        // Called directly so the start page gets its title even if the listener does not fire, as
        // when the start page is already page 0; position must lie inside list or list.get throws.
        selectImage(position);

        viewPager.setCurrentItem(position);

        buttonPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doPhotoPrint();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doPhotoShare();
            }
        });
    }

    /**
     * Copies the row at position into name and patch, which doPhotoPrint and doPhotoShare read,
     * and shows the row's name as the title.
     */
    private void selectImage(int position)
    {
        name = list.get(position).name;
        patch = list.get(position).path;
        getSupportActionBar().setTitle(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home returns true at once, while print and share run their action and then still reach
        // the superclass call.
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_print:
                doPhotoPrint();
                break;
            case R.id.action_share:
                doPhotoShare();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the current image in a one-element list, the form Utils.doPhotoPrint takes; the
     * toolbar button and the menu item both land here.
     */
    private void doPhotoPrint()
    {
        List<Tab> list = new ArrayList<>();
        Tab tab = new Tab();
        tab.name = name;
        tab.path = patch;
        list.add(tab);
        Utils.doPhotoPrint(this, list);
    }

    /**
     * Same one-element wrapping of the current image, here handed to Utils.doPhotoShare.
     */
    private void doPhotoShare()
    {
        List <Tab> list = new ArrayList<>();
        Tab tab = new Tab();
        tab.name = name;
        tab.path = patch;
        list.add(tab);
        Utils.doPhotoShare(this, list);
    }

    /**
     * Pages over the activity's list, with fragments created and released by
     * FragmentStatePagerAdapter as the user swipes.
     */
    public class PageAdapter extends FragmentStatePagerAdapter
    {

        public PageAdapter(FragmentManager fm)
        {
            super(fm);
            // The database helper is needed only by the lesson branch below.
            LessonsHelper helper = new LessonsHelper(new DbHelper(ImageActivity.this).getDataBase());

            // A "path" extra shows that one image; otherwise the rows are chosen by the
            // "lesson_id" and "type" extras of the launching intent.
            if (getIntent().hasExtra("path")) {
                Tab tab = new Tab();
                tab.path = getIntent().getStringExtra("path");
                tab.name = getIntent().getStringExtra("name");
                list = new ArrayList<>();
                list.add(tab);
            } else {
                list = helper.getTab(getIntent().getStringExtra("lesson_id"),
                        getIntent().getStringExtra("type"));
            }
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page gets the path and name of the row at the same index that selectImage reads
            // for that page.
            return ImageFragment.getInstance(list.get(position).path, list.get(position).name);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }
    }
}
