/*
 * Shows one list row per subject with its colour, its name and two counts of missed classes,
 * excused and unexcused. The counts are totals over all categories when no category is given, and
 * totals for that one category otherwise. The mode picks which counts appear: EXCUSED hides the
 * unexcused view, UNEXCUSED blanks the excused text, and ALL shows both. Rows are recycled through
 * a Holder kept in the row's tag.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Subject;

public class SubjectWithMissedClassesAdapter extends ArrayAdapter<Subject> {

    /**
     * Display modes passed to the constructors. They are read in getView to decide which of the
     * two count views the row shows.
     */
    public static final int ALL = -1;
    public static final int UNEXCUSED = 0;
    public static final int EXCUSED = 1;

    private Context context;
    private List<Subject> subjects;
    /**
     * Stays null when the three-argument constructor is used, which makes getView show totals over
     * all categories.
     */
    private MissedClassCategory category;

    private int mode = ALL;

    public SubjectWithMissedClassesAdapter(Context context,
                                           List<Subject> subjects, int mode) {
        super(context, R.layout.subject_with_missed_classes_list_item, subjects);
        this.context = context;
        this.subjects = subjects;
        this.mode = mode;
    }

    public SubjectWithMissedClassesAdapter(Context context,
                                           List<Subject> subjects, MissedClassCategory category, int mode) {
        super(context, R.layout.subject_with_missed_classes_list_item, subjects);
        this.context = context;
        this.subjects = subjects;
        this.category = category;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listItem = convertView;

        Subject subject = subjects.get(position);
        Holder holder;

        // A row is inflated only when the list has none to recycle. A recycled row keeps the
        // Holder built here, including the hidden state of its unexcused view.
        if (listItem == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            listItem = inflater.inflate(
                    R.layout.subject_with_missed_classes_list_item, parent,
                    false);
            holder = new Holder();
            holder.tvSubject = (TextView) listItem.findViewById(R.id.subject_with_missed_classes_list_item_tvSubject);
            holder.tvSubject.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/robotoLight.ttf"));
            holder.tvExcused = (TextView) listItem.findViewById(R.id.subject_with_missed_classes_list_item_tvExcused);
            holder.subjectColor = listItem.findViewById(R.id.subject_with_missed_classes_list_item_colorView);
            holder.tvWithoutExcuse = (TextView) listItem.findViewById(R.id.subject_with_missed_classes_list_item_without_excuse);

            // Set only at inflation. This is enough because the mode never changes after
            // construction, so every recycled row already carries the same visibility.
            if (mode == EXCUSED) {
                holder.tvWithoutExcuse.setVisibility(View.GONE);
            }

            listItem.setTag(holder);

        } else {
            holder = (Holder) listItem.getTag();
        }

        holder.tvSubject.setText(subject.getName());

        // The two branches count the same things: totals over all of the subject's missed classes,
        // or only the ones in the chosen category.
        if (category == null) {
            holder.tvExcused.setText(Integer.toString(MissedClass
                    .getExcusedAmount(subject)));

            holder.tvWithoutExcuse.setText(Integer.toString(MissedClass
                    .getWithoutExcusedAmount(subject)));
        } else {
            holder.tvExcused.setText(Integer.toString(MissedClass
                    .getTotalExcusedMissedClassesForCategoryAndSubject(category, subject)));

            holder.tvWithoutExcuse.setText(Integer.toString(MissedClass
                    .getTotalUnexcusedMissedClassesForCategoryAndSubject(category, subject)));
        }

        // Both counts are always computed above. UNEXCUSED then blanks the excused text instead of
        // hiding its view, so that view still takes its space in the row.
        if (mode == UNEXCUSED) {
            holder.tvExcused.setText("");
        }

        holder.subjectColor.setBackgroundColor(subject.getColor());

        return listItem;
    }

    class Holder {
        TextView tvSubject;
        TextView tvExcused;
        TextView tvWithoutExcuse;
        View subjectColor;
    }
}
