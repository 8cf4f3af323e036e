/*
 * Lists artists as one-line rows showing each artist's name, read from the list in a
 * ParticipantDataSet; setData swaps that holder and tells the list to redraw.
 */
package com.bridania.master.lineup.participant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist rows by name; the row id is the artist id.
 */
public class ParticipantsAdapter extends LifeCycleAdapter {

    /**
     * The list reference is final, so a holder keeps one list for life while its contents can
     * still change.
     */
    public static class ParticipantDataSet implements DataSet {
        public final List<Artist> artistList = new ArrayList<>();
    }

    private ParticipantDataSet mData;

    public ParticipantsAdapter(ParticipantDataSet data) {
        mData = data;
    }

    public void setData(ParticipantDataSet data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.artistList.size();
    }

    @Override
    public Artist getItem(int position) {
        return mData.artistList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the artist's own id, not the row position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; both it and a fresh simple_list_item_1 row are cast
        // to TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getName());
        return row;
    }
}
