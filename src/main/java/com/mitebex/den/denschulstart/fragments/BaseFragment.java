/*
 * Common base for the app's screen fragments. It loads two Arial typefaces and turns on the
 * options menu once the activity exists, caches the host MainActivity, and reads catalog lists
 * numbered by position. It also wraps lesson HTML so resource links point at local lesson files,
 * and swaps a RightFragment into the right pane. Subclasses must call super.onActivityCreated to
 * get the typefaces.
 */
package com.mitebex.den.denschulstart.fragments;

import android.graphics.Typeface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.MainActivity;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.database.CatalogHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.fragments.lesson.RightFragment;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

public class BaseFragment extends Fragment {

    public Typeface faceItalic;
    public Typeface faceArial;


    /**
     * Filled on the first getMainActivity call. The cast assumes the host activity is a
     * MainActivity.
     */
    private MainActivity activity;

    /**
     * Built when the fragment is constructed, so App.getInstance().patch must already be set when
     * any subclass is instantiated.
     */
    private String patch = "file://" + App.getInstance().patch + "/lessons/";

    public BaseFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        faceItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Arial Italic.ttf");
        faceArial = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Arial.ttf");


        setHasOptionsMenu(true);

    }

    /**
     * If this is called before the fragment is attached, getActivity returns null and nothing is
     * cached, so a later call tries again.
     */
    public MainActivity getMainActivity() {
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        return activity;
    }


    public List<Catalog> getCatalog(String category_id, int catalog_type) {
        CatalogHelper helper = new CatalogHelper(new DbHelper(getMainActivity()).getDataBase());
        List<Catalog> list = helper.getCatalog(category_id, catalog_type);
        // catalog_position becomes the item's index in this list, so the third item gets 2.
        // Screens later reopen a catalog by that index.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).catalog_position = i;
        }
        // The database is closed before returning, and the Catalog objects stay usable afterwards.
        helper.db.close();

        return list;
    }

    public String getBuildHtml(String html_body) {

        // replaceAll treats its first argument as a regex, which matches literally here because
        // "/lessons/" has no special characters. Every occurrence becomes the local path, so
        // src="/lessons/a.png" turns into the file URL ending in /lessons/a.png.
        html_body = html_body.replaceAll("/lessons/", patch);

        String patchCss = patch + "lessons.css";

        return "<html><head><link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"" + patchCss + "\"/></head><body>" + html_body + "</body></html>";

    }

    /**
     * Replaces whatever is in content_right with a new RightFragment that gets lesson_id and type
     * as arguments. commit runs the transaction asynchronously.
     */
    public void showRight(String lesson_id, int type) {

        RightFragment rightFragment = new RightFragment();

        Bundle bundle = new Bundle();

        bundle.putString("lesson_id", lesson_id);
        bundle.putInt("type", type);
        rightFragment.setArguments(bundle);

        getMainActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_right, rightFragment).commit();

    }

    /**
     * Same as the two-argument version, plus a "first" flag in the arguments.
     */
    public void showRight(String lesson_id, int type,boolean first) {

        RightFragment rightFragment = new RightFragment();

        Bundle bundle = new Bundle();

        bundle.putString("lesson_id", lesson_id);
        bundle.putInt("type", type);
        bundle.putBoolean("first", first);
        rightFragment.setArguments(bundle);

        getMainActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_right, rightFragment).commit();

    }
}
