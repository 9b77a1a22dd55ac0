/*
 * Plain view holder base that the adapters' own holders extend.
 */
package com.mitebex.den.denschulstart.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder
{
    public BaseHolder(View view)
    {
        super(view);
    }
}
