/*
 * Lists the subjects that have grades, showing each subject's name, colour, weighting and average
 * grade. The list comes from Subject.getSubjectsWithGrades and is fetched once for the superclass
 * and once for this adapter's own field, which getView reads. The average is shown either as a
 * custom grade string or as a number with one decimal, depending on the application's setting. The
 * application context must be a Stundenplan.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.tools.Tools;

public class SubjectWidthGradeAdapter extends ArrayAdapter<Subject> {
    private Vector<Subject> subjects;

    private Activity activity;

    public SubjectWidthGradeAdapter(Activity activity) {
        super(activity, R.layout.subject_grade_list_item, Subject.getSubjectsWithGrades((Stundenplan) activity.getApplicationContext()));
        this.activity = activity;
        subjects = Subject.getSubjectsWithGrades((Stundenplan) activity.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Subject s = this.subjects.elementAt(position);
        Holder holder = null;

        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.subject_grade_list_item, parent, false);
            holder = new Holder();

            holder.subject = (TextView) v.findViewById(R.id.tvGradeGroupName);
            holder.subjectColor = (LinearLayout) v.findViewById(R.id.gli_llSubjectColor);

            holder.grade = (TextView) v.findViewById(R.id.gli_tvGrade);
            holder.percent = (TextView) v.findViewById(R.id.tvSubjectPercent);

            v.setTag(holder);
        }
        else {
            holder = (Holder) v.getTag();
        }

        int color = s.getColor();

        // Brightness is taken as the plain sum of the red, green and blue channels, from 0 to 765.
        int overallColor = Color.red(color) + Color.green(color) + Color.blue(color);

        int textColor;

        // A sum of 170 or less gives white grade text and anything higher gives black; for
        // example, channels 100, 50 and 20 sum to 170 and give white, while 100, 50 and 21 give
        // black.
        if (overallColor <= 170) {
            textColor = Color.WHITE;
        }
        else {
            textColor = Color.BLACK;
        }

        holder.grade.setTextColor(textColor);

        holder.percent.setText(s.getWeighting() + "%");

        holder.subject.setText(s.toString());
        holder.subjectColor.setBackgroundColor(s.getColor());

        // The grade display mode is read from the shared Stundenplan instance on every call, so a
        // change of setting shows up the next time rows are bound.
        if (Stundenplan.getInstance().isShowCustomGrade()) {
            holder.grade.setText(CustomGrade.getClosestGradeString(s.getAverageGrade()));
        }
        else {
            // Without custom grades the average is formatted by Tools.formatDouble with one
            // decimal place.
            holder.grade.setText(Tools.formatDouble(s.getAverageGrade() , 1));
        }


        return v;
    }

    static class Holder {
        TextView grade;
        TextView percent;
        TextView subject;
        LinearLayout subjectColor;
    }
}
