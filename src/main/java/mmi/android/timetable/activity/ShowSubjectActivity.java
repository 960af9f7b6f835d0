package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;

/**
 * Shows a Subject
 *
 */
public class ShowSubjectActivity extends MmiActivity {

    /**
     * Position of the Subject
     */
    private int position;
    /**
     * The Subject
     */
    private Subject subject;
    /**
     * All subjects
     */
    private Vector<Subject> subjects;
    private AutoResizeTextView tvSubjectName;
    private TextView teacherTitle;
    private TextView tvSubjectNameShort;
    private TextView tvTeacher;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAsPopup();
        setContentView(R.layout.showsubject);
        tvSubjectName = (AutoResizeTextView) findViewById(R.id.tvShowSubjectSubjectName);
        tvSubjectName.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/roboto.ttf"));
        tvSubjectNameShort = (TextView) findViewById(R.id.tvShowSubjectSubjectNameShort);
        tvSubjectNameShort.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        tvTeacher = (TextView) findViewById(R.id.tvShowSubjectTeacher);
        tvTeacher.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        teacherTitle = (TextView) findViewById(R.id.tvTeacher);
        Toast.makeText(this, R.string.longPressToEdit, Toast.LENGTH_SHORT)
                .show();
        // The subject is picked by the position held in stundenplan, not by an intent extra.
        position = stundenplan.getSubjectPosition();
        subjects = stundenplan.getSubjects();

        subject = subjects.elementAt(position);
        String subjectName = subject.getName();
        String subjectNameShort = subject.getShortName();
        Vector<Teacher> teachers = subject.getTeacher();
        String teacher = "";
        // Without teachers both the teacher text and its heading are hidden.
        if (teachers.size() == 0) {
            tvTeacher.setVisibility(View.GONE);
            teacherTitle.setVisibility(View.GONE);
        } else {
            for (Teacher t : teachers) {
                // One teacher per line; the text keeps a trailing newline.
                teacher += t.getName() + "\n";
            }
            tvTeacher.setText(teacher);
        }
        tvSubjectName.setText(subjectName);
        tvSubjectName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf"));
        // Single line, starting at 55 with a cap of 500, set before resizeText so the fit uses
        // these limits.
        tvSubjectName.setSingleLine(true);
        tvSubjectName.setTextSize(55f);
        tvSubjectName.setMaxTextSize(500f);
        tvSubjectName.resizeText();

        tvSubjectNameShort.setText(subjectNameShort);
        findViewById(R.id.llShowSubjectColor).setBackgroundColor(subjects.elementAt(position).getColor());

        setTitle(R.string.subject);
    }

    @Override
    public void onUpdate() {
        // Closes when the shown subject is gone: either the list shrank so position equals its
        // size, or another subject now sits at that position.
        if (position == subjects.size() || !subjects.elementAt(position).equals(subject)) {
            finish();
        }
        super.onUpdate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this popup, with no result.
        finish();
    }
}
