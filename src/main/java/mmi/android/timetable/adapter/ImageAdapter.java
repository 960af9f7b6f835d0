/*
 * Shows one Bitmap per row in the ImageView of a caller-supplied layout, reusing recycled rows
 * through the holder kept in each view's tag. The context must be an Activity, since rows are
 * inflated through its layout inflater.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import mmi.android.timetable.R;

public class ImageAdapter extends ArrayAdapter<Bitmap> {

    private Context context;
    private int layoutId;
    private List<Bitmap> bitmaps;
    /**
     * The holder of the row most recently bound is kept here; getView writes it again on every
     * call before using it.
     */
    private Holder holder;

    public ImageAdapter(Context context, int layoutId, List<Bitmap> bitmaps) {
        super(context, layoutId, bitmaps);
        this.context = context;
        this.layoutId = layoutId;
        this.bitmaps = bitmaps;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Bitmap bm = bitmaps.get(position);

        if (v == null) {
            holder = new Holder();
            v = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
            // The given layout must contain an ImageView with id ivImageAdapter, or this cast
            // fails.
            holder.iv = (ImageView) v.findViewById(R.id.ivImageAdapter);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.iv.setImageBitmap(bm);
        return v;
    }

    class Holder {
        ImageView iv;
    }
}
