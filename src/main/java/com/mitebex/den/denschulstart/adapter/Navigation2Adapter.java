/*
 * Binds Catalog rows into a RecyclerView using item_category views. Each view shows a logo loaded
 * from a local file, a voice icon when flagged, and the name split into a title and a second line.
 * It uses the same setList and click-listener pattern as CatalogAdapter, with an empty list until
 * setList is called.
 */
package com.mitebex.den.denschulstart.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class Navigation2Adapter extends RecyclerView.Adapter<BaseHolder>
{
    private List<Catalog> list;
    private Context context;
    private boolean module;
    private ImageLoader imageLoader;
    private OnItemClickListener listener;

    public interface OnItemClickListener
    {
        void onItemClick(Catalog item, int position);
    }

    public Navigation2Adapter(Context context, OnItemClickListener listener)
    {
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        list = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void setList(List<Catalog> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CatalogHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder bholder, int position)
    {
        final Catalog item = list.get(position);
        CatalogHolder holder = (CatalogHolder) bholder;

        // Visibility is set in both branches because recycled views keep the previous row's state.
        if (item.isVoice)
        {
            holder.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageView.setVisibility(View.GONE);
        }
        Log.e("tr", "image "+item.logo);
        imageLoader.displayImage("file://" + item.logo, holder.imageLogo);

        // A name containing a colon is split into title and deck, so "Unit 1:Letters" shows "Unit
        // 1:" above "Letters"; without a colon the deck is hidden.
        if (item.name.contains(":"))
        {
            // Limit -1 keeps trailing empty parts, so "Unit 1:" still yields two elements with
            // titles[1] equal to ""; any text after a second colon is not shown.
            String[] titles = item.name.split(":", -1);
            holder.title.setText(titles[0]+":");
            holder.deck.setText(titles[1]);
            holder.deck.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.title.setText(item.name);
            holder.deck.setVisibility(View.GONE);
        }

        if (listener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the position captured when this row was bound.
                    listener.onItemClick(item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public class CatalogHolder extends BaseHolder
    {
        private final ImageView imageLogo;
        private final TextView title;
        private final TextView deck;
        /**
         * Voice indicator icon, separate from the logo image.
         */
        private final ImageView imageView;

        public CatalogHolder(View view)
        {
            super(view);
            imageLogo = view.findViewById(R.id.item_logo);
            title = view.findViewById(R.id.item_title);
            deck = view.findViewById(R.id.item_deck);
            imageView = view.findViewById(R.id.item_voice);
        }
    }
}
