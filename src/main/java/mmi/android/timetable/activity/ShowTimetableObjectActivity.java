package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * Read-only view of one lesson, picked by the "lessonPosition" extra as an index into
 * stundenplan's lessons.
 */
public class ShowTimetableObjectActivity extends MmiActivity {

    /**
     * Current lesson
     */
    private TimetableObject lesson;
    /**
     * All lessons
     */
    private Vector<TimetableObject> lessons;
    private TextView dayOfWeek;
    private TextView tvLesson;
    private TextView from;
    private TextView to;
    private TextView room;
    private TextView roomTitle;
    private String weekday;
    private AutoResizeTextView subject;
    private int position;
    private TextView deaktivated;
    private TextView weeks;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showtimtableobject);

        subject = (AutoResizeTextView) findViewById(R.id.showTTOSubject);
        dayOfWeek = (TextView) findViewById(R.id.showTTODayOfWeek);
        dayOfWeek.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        tvLesson = (TextView) findViewById(R.id.showTTOLesson);
        tvLesson.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        from = (TextView) findViewById(R.id.showTTOFrom);
        from.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        to = (TextView) findViewById(R.id.showTTOTo);
        to.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        room = (TextView) findViewById(R.id.showTTORoom);
        room.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        roomTitle = (TextView) findViewById(R.id.tvRoomShowTimetableObject);
        weeks = (TextView) findViewById(R.id.tvWeeks);
        weeks.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/robotoLight.ttf"));
        deaktivated = (TextView) findViewById(R.id.tvDeaktivated);
        deaktivated.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/roboto.ttf"));
        // The same index is later passed to the edit screen and used for deletion.
        position = getIntent().getIntExtra("lessonPosition", -1);
        lessons = stundenplan.getLessons();
        lesson = lessons.elementAt(position);
        subject.setText(lesson.getSubject().toString());
        subject.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf"));
        subject.setSingleLine(true);
        subject.setTextSize(55f);
        // Subject name kept on one line, starting at 55 and capped at 100 before resizing.
        subject.setMaxTextSize(100f);
        subject.resizeText();

        // The week A/B row is shown only when alternating weeks are enabled.
        if (!stundenplan.abWeekIsEnabled()) {
            findViewById(R.id.tvTitleWeeks).setVisibility(View.GONE);
        } else {
            // Week mode 0 is week A, 1 is week B, any other value means both weeks.
            switch (lesson.getWeekMode()) {

                case TimetableObject.WEEK_A:
                    weeks.setText("A");
                    break;
                case TimetableObject.WEEK_B:
                    weeks.setText("B");
                    break;
                default:
                    weeks.setText("A & B");
                    break;

            }
        }

        findViewById(R.id.showLesson_llSubjectColor).setBackgroundColor(lesson.getSubject().getColor());
        setTitle(R.string.lesson);
        // On tablets the edit/delete menu is not inflated, so a long-press hint is shown instead.
        if (isTablet()) {
            Toast.makeText(this, R.string.longPressToEdit, Toast.LENGTH_SHORT)
                    .show();
        }

        // An empty room hides both the room value and its heading.
        if (lesson.getRoom().length() == 0) {
            roomTitle.setVisibility(View.GONE);
            room.setVisibility(View.GONE);
        }

        // Uses Calendar day constants for Monday to Saturday; Sunday is stored as 8.
        switch (lesson.getDayOfWeek()) {

            case Calendar.MONDAY:
                weekday = getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                weekday = getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                weekday = getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                weekday = getString(R.string.saturday);
                break;
            case TimetableObject.SUNDAY:
                weekday = getString(R.string.sunday);
                break;

        }
        dayOfWeek.setText(weekday);
        // Lessons are stored from 0 and shown from 1, e.g. 0 shows "1".
        tvLesson.setText(Integer.toString(lesson.getLesson() + 1));
        from.setText(lesson.getTimeStart().toString());
        to.setText(lesson.getTimeEnd().toString());
        room.setText(lesson.getRoom());
        // The weeks value is hidden here as well; the earlier check hid only its heading.
        if (!stundenplan.abWeekIsEnabled()) {
            weeks.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Phones only; tablets use long press instead of this menu.
        if (!isTablet()) {
            getMenuInflater().inflate(R.menu.showtimetableobjectmenu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.editTimetableObject:
                Intent i = new Intent(this, EditTimetableObjectActivity.class);
                i.putExtra("lessonPosition", position);
                startActivity(i);
                break;
            case R.id.deleteTimetableObject:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.areYouSureDeleteLesson)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Removes the lesson from the in-memory list and the
                                        // database row at the same index, then returns to the
                                        // timetable and refreshes the widget.
                                        stundenplan.getLessons().remove(position);
                                        new TimetableObjectDatabase(getApplicationContext()).deleteRow(position);
                                        startActivity(TimetableActivity.class);
                                        finish();
                                        TimetableWidgetProvider.update(ShowTimetableObjectActivity.this);
                                    }
                                }).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
