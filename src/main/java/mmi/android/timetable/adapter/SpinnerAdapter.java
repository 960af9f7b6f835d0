/*
 * Shows plain strings in a CheckedTextView, using the default spinner_item layout or a layout
 * passed to the constructor. Rows are recycled through Holder, and the context must be an Activity
 * for inflation.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import mmi.android.timetable.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private List<String> items;
    private Context context;
    /**
     * -1 means no layout was given, so getView falls back to spinner_item; only the three-argument
     * constructor changes it.
     */
    private int layout = -1;

    public SpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        layout = resource;
    }

    public SpinnerAdapter(Context context, List<String> items) {
        super(context, R.layout.spinner_item, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Holder holder;
        String string = items.get(position);

        if (v == null) {
            holder = new Holder();

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            if (layout == -1) {
                v = inflater.inflate(R.layout.spinner_item, parent, false);
            } else {
                v = inflater.inflate(layout, parent, false);
            }

            // Any layout used must have a CheckedTextView with id android.R.id.text1, or this cast
            // fails.
            holder.tv = (CheckedTextView) v.findViewById(android.R.id.text1);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.tv.setText(string);

        return v;
    }

    static class Holder {
        CheckedTextView tv;
    }
}
