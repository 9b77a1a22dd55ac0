/*
 * Binds a list of Catalog rows into a RecyclerView, one item_catalog view per row, showing its
 * name, a bracketed count for folders and a voice icon when flagged. The list starts empty;
 * setList swaps in a new one and redraws every row. Clicks go to the listener given at
 * construction, and no click handlers are set when that listener is null.
 */
package com.mitebex.den.denschulstart.adapter;

import android.content.Context;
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

public class CatalogAdapter extends RecyclerView.Adapter<BaseHolder>
{
    private List<Catalog> list;
    private Context context;
    private boolean module;
    private ImageLoader imageLoader;
    private OnItemClickListener listener;

    /**
     * Receives the clicked row and the adapter position it had when it was bound.
     */
    public interface OnItemClickListener
    {
        void onItemClick(Catalog item, int position);
    }

    public CatalogAdapter(Context context, OnItemClickListener listener)
    {
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        list = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and refreshes every row.
     */
    public void setList(List<Catalog> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_catalog, parent, false);
        return new CatalogHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder bholder, int position)
    {
        final Catalog item = list.get(position);
        // The cast holds because onCreateViewHolder creates only CatalogHolder instances.
        CatalogHolder holder = (CatalogHolder) bholder;

        // This is a substring test, so any is_folder value containing "1" counts as a folder; a
        // folder whose cnt is 5 shows "(5)".
        if (item.is_folder.contains("1"))
        {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("("+String.valueOf(item.cnt)+")");
        }
        else
        {
            holder.count.setVisibility(View.GONE);
        }

        // Both branches set visibility because a recycled view may still carry the state of an
        // earlier row.
        if (item.isVoice)
        {
            holder.imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imageView.setVisibility(View.GONE);
        }

        holder.title.setText(item.name);

        if (listener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is the value captured when the row was bound, not looked up again
                    // at click time.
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
        private final TextView title;
        private final TextView count;
        private final ImageView imageView;

        public CatalogHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.item_title);
            count = view.findViewById(R.id.item_count);
            imageView = view.findViewById(R.id.item_voice);
        }
    }
}
