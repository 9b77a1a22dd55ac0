/*
 * newInstance packs id, type, right_id and right into the arguments. onActivityCreated reads the
 * text with that id from the local database, puts its title in the header and its content, wrapped
 * by getBuildHtml, into the web view. It then either opens MainActivity's right pane and fills it
 * through showRight with right_id and type, or hides the pane.
 */
package com.mitebex.den.denschulstart.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.model.Text;
import com.mitebex.den.denschulstart.views.CustomWebView;

/**
 * Shows one of the server's texts, with the right pane of text right_id when right is set.
 */
public class TextFragment extends BaseFragment {

    private TextView textTitle;
    private CustomWebView wv;

    public static TextFragment newInstance(int id, int type, String right_id, boolean right) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putInt("type", type);
        args.putString("right_id", right_id);
        args.putBoolean("right", right);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        textTitle = view.findViewById(R.id.item_title);
        wv = view.findViewById(R.id.web_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database is opened for this one read and closed right after, so nothing holds it
        // while the fragment lives.
        TextHelper helper = new TextHelper(new DbHelper(getMainActivity()).getDataBase());
        Text text = helper.getText(getArguments().getInt("id"));
        helper.db.close();
        textTitle.setText(text.title);
        // A text without content shows only its title and leaves the web view empty.
        if (text.content != null) {
            wv.loadData(getBuildHtml(text.content));
        }
        // type serves only the right pane; the main text is looked up by id alone.
        if (getArguments().getBoolean("right")) {
            getMainActivity().showRight();
            showRight(getArguments().getString("right_id"), getArguments().getInt("type"), true);
        } else {
            getMainActivity().hideRight();
        }
    }
}
