/*
 * Turns a PartnersDataSet's partner list into list rows that each show one partner image. Rows are
 * inflated once and then recycled through a ViewHolder kept in the view tag. Each bind clears the
 * image and starts a load of the partner's getImage2x value.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Partners;
import com.bridania.master.util.ImageLoader;

public class PartnersAdapter extends LifeCycleAdapter
{
    protected final LayoutInflater mInflater;
    protected final PartnersDataSet mData;

    public PartnersAdapter(final Context context, final PartnersDataSet generated)
    {
        mInflater = LayoutInflater.from(context);
        mData = generated;
    }

    @Override
    public int getCount()
    {
        return (mData.partnerList.size());
    }

    @Override
    public Partners getItem(int position)
    {
        return (mData.partnerList.get(position));
    }

    @Override
    public long getItemId(int position)
    {
        // The row ID is the partner's model ID, not its position in the list.
        return (getItem(position).getId());
    }

    public String getItemName(int position)
    {
        return (getItem(position).getName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Partners partner = mData.partnerList.get(position);
        final ViewHolder viewHolder;

        // Only a new row is inflated and given a ViewHolder, while a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.partners_list_item, null);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = ((ViewHolder) convertView.getTag());
        }

        // Clearing the image first stops a recycled row from showing the previous partner's
        // picture while the new one loads.
        viewHolder.imageView.setImageBitmap(null);
        ImageLoader.loadImage(viewHolder.imageView.getContext(), partner.getImage2x(), viewHolder.imageView);

        return (convertView);
    }

    /**
     * Caches the image view so findViewById runs once per inflated row instead of on every bind.
     */
    static final class ViewHolder
    {
        public final ImageView imageView;

        public ViewHolder(final View view)
        {
            imageView = view.findViewById(R.id.partnerview);
        }
    }
}
