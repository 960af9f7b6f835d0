package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableDatabase;
import mmi.android.timetable.object.Timetable;

/**
 * Diese Klasse dient dem visuelle Adapter für die Darstellung eines Stundenplans einer View
 */
public class TimetableAdapter extends ArrayAdapter<Timetable> {

    private Context context;
    private List<Timetable> timetables;
    private Vector<Timetable> selectedTimetables;
    private Stundenplan stundenplan;

    public TimetableAdapter(Context context,
                            List<Timetable> timetables) {

        // The same list is kept in timetables, so getView reads the adapter's backing list.
        super(context, R.layout.timetable_list_item, timetables);

        this.timetables = timetables;
        this.context = context;
        this.selectedTimetables = new Vector<>();
        // The selection starts as the enabled timetables, as Stundenplan collects them at start.
        for (Timetable timetable : timetables)
            if (timetable.isEnabled())
                selectedTimetables.add(timetable);
        // The application object must be a Stundenplan. The checked timetables are handed to it.
        stundenplan = (Stundenplan) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listItem = convertView;

        Timetable timetable = timetables.get(position);
        Holder holder;

        if (listItem == null) {

            holder = new Holder();

            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            listItem = inflater.inflate(R.layout.timetable_list_item, parent,
                    false);

            holder.tvName = (TextView) listItem.findViewById(R.id.timetable_list_item_name);
            holder.tvName.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/robotoLight.ttf"));
            holder.cbEnabled = (CheckBox) listItem.findViewById(R.id.timetable_list_item_cbActivated);
            // The listener is attached once per inflated row. It fires on every change of the box,
            // including changes made by setChecked below when a recycled row switches state; those
            // match the shown timetable's stored flag and change nothing.
            holder.cbEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // The tag holds the position the row shows now, so a recycled row changes its
                    // current timetable. The database row is found through its _id.
                    int shownPosition = (Integer) buttonView.getTag();
                    Timetable shown = timetables.get(shownPosition);
                    if (shown.isEnabled() == isChecked)
                        return;

                    if (isChecked)
                        selectedTimetables.add(shown);
                    else
                        selectedTimetables.remove(shown);

                    stundenplan.setSelectedTimetables(selectedTimetables);

                    shown.setEnabled(isChecked);
                    TimetableDatabase database = new TimetableDatabase(context);
                    database.update(database.getIds()[shownPosition], shown);
                }
            });

            listItem.setTag(holder);
        } else {

            holder = (Holder) listItem.getTag();
        }

        holder.tvName.setText(timetable.getName());
        holder.cbEnabled.setTag(position);
        // Set on every bind so a recycled row shows the stored enabled flag of its current
        // timetable.
        holder.cbEnabled.setChecked(timetable.isEnabled());

        return listItem;
    }

    /**
     * Inner holder class
     */
    static class Holder {
        TextView tvName;
        CheckBox cbEnabled;
    }
}
