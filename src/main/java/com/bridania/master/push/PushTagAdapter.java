/*
 * Backs an AdapterView with the tag list of a data set from PushTagSelectionFragment, using the
 * fragment only for a context when inflating rows. A tap flips the tag's registered flag in that
 * same list and then calls the listener, so the fragment reads the user's choices from the data
 * set it passed in.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.PushTag;
import com.bridania.master.view.FestToggle;

/**
 * The push tags of the push settings, one row each (the display name without the push prefix);
 * tapping a row registers or unregisters its tag.
 */
public class PushTagAdapter extends BaseAdapter {

    private final PushTagSelectionFragment mFragment;
    private final PushTagSelectionFragment.UrbanAirshipTagDataSet mData;
    private final PushTagSelectionFragment.OnTagItemClick mListener;

    public PushTagAdapter(PushTagSelectionFragment fragment, PushTagSelectionFragment.UrbanAirshipTagDataSet data,
                          PushTagSelectionFragment.OnTagItemClick listener) {
        mFragment = fragment;
        mData = data;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.tagList.size();
    }

    @Override
    public PushTag getItem(int position) {
        return mData.tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the tags' own ids.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and fully rebound below: its name, toggle state and click
        // listener.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mFragment.getContext()).inflate(R.layout.push_tag_item, parent, false);
        PushTag tag = getItem(position);
        String name = tag.getDisplayName();
        // The prefix is cut only when the data set says to use it and the name starts with it; for
        // example, prefix "en_" turns "en_News" into "News", while "News" stays as it is.
        if (mData.usePreffix && name.startsWith(mData.preffix)) {
            name = name.substring(mData.preffix.length());
        }
        ((TextView) view.findViewById(R.id.push_tag_name)).setText(name);
        FestToggle toggle = view.findViewById(R.id.push_tag_toggle);
        toggle.setChecked(tag.isRegistered());
        // Set on every bind so a recycled row flips the tag it now shows; the toggle is set from
        // the flag after the flip.
        view.setOnClickListener(v -> {
            tag.setRegistered(!tag.isRegistered());
            toggle.setChecked(tag.isRegistered());
            mListener.onClick();
        });
        return view;
    }
}
