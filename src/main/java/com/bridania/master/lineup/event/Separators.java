package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;

/**
 * The separator rows of the lineup lists: a section title, strong for the larger sections.
 */
public class Separators {

    private Separators() {
    }

    public static View make(Context context, String title, boolean strong) {
        // Inflated with no parent, so layout parameters on the root of list_separator are ignored
        // and the list supplies its own.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.list_separator, null);
        view.setText(title);
        // Separators that are not strong keep the layout's own colors.
        if (strong) {
            view.setBackgroundResource(R.color.main_fest_color);
            view.setTextColor(context.getResources().getColor(R.color.nav_bar_text_color));
        }
        return view;
    }
}
