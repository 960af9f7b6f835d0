/*
 * Edits the start and end time of each lesson slot in a popup and writes them back to the
 * application's timetable and to every stored lesson. onCreate copies the times into two arrays
 * and repairs any end that comes before its start. drawLessonTimeChooser builds one start and one
 * end button per lesson, and onClick updates the arrays through a time picker and marks the screen
 * edited. The menu action checks the times for order and overlap; if anything changed, it runs
 * Save on a background thread, which finishes with RESULT_OK. Backing out with edits asks whether
 * to save, discard or stay.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

public class SetLessonTimeActivity extends MmiActivity implements View.OnClickListener
{
  /**
   * Number of lessons per day, read from the timetable; all four arrays are sized to it and
   * indexed by lesson number from 0.
   */
  private int maxLessons;
  private Time[] startTimes, endTimes;
  private Button[] startButtons, endButtons;
  private Stundenplan stundenplan;
  /**
   * Set by any time pick; decides whether leaving saves and whether back asks about discarding.
   */
  private boolean edited = false;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    showAsPopup();
    // Keeps a tap outside the popup from closing it, which would skip the unsaved-changes prompt
    // in onBackPressed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    {
      setFinishOnTouchOutside(false);
    }

    stundenplan = (Stundenplan) getApplicationContext();

    maxLessons = stundenplan.getMaxLessons();
    startTimes = new Time[maxLessons];
    endTimes = new Time[maxLessons];
    for (int i = 0; i < startTimes.length; i++)
    {
      startTimes[i] = stundenplan.getTimeStartForLesson(i);
      endTimes[i] = stundenplan.getTimeEndForLesson(i);
      // An end before its start is replaced by start plus 45 minutes and stored at once. For
      // example, start 08:00 with end 07:50 becomes 08:00 to 08:45.
      if (endTimes[i].isBefore(startTimes[i]))
      {
        endTimes[i].setHour(startTimes[i].getHour());
        endTimes[i].setMinute(startTimes[i].getMinute() + 45);
        stundenplan.setTimeEnd(endTimes[i], i);
      }
    }
    startButtons = new Button[maxLessons];
    endButtons = new Button[maxLessons];

    drawLessonTimeChooser();
  }

  private void chooseMaxLessons()
  {
    TextView title = new TextView(this);
    title.setText(R.string.chooseMaxLessons);
    final EditText et = new EditText(this);
    et.setInputType(InputType.TYPE_CLASS_NUMBER);

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(title);
    layout.addView(et);
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
    {
      et.setTextColor(Color.WHITE);
      title.setTextColor(Color.WHITE);
    }
    layout.setPadding(10, 10, 10, 10);
    new AlertDialog.Builder(this).setView(layout).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        finish();
        setResult(RESULT_CANCELED);
      }
    }).setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (et.getText().length() == 0)
        {
          Toast.makeText(getApplicationContext(), R.string.textFieldError, Toast.LENGTH_LONG).show();
          chooseMaxLessons();
        }
        else
        {
          maxLessons = Integer.parseInt(et.getText().toString());
        }
      };
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        finish();
        setResult(RESULT_CANCELED);
      }
    }).show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.createmenu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
    }
    else
    {
      // Two passes: first, each lesson must not end before it starts; then, each lesson must not
      // start before the previous one ends. Example: lesson 1 ending at 08:45 and lesson 2
      // starting at 08:40 fails the second pass.
      boolean error = false;
      int i = 0;
      for (i = 0; i < maxLessons; i++)
      {
        if (endTimes[i].isBefore(startTimes[i]))
        {
          error = true;
          break;
        }
      }
      if (!error)
      {
        for (i = 1; i < maxLessons; i++)
        {
          if (startTimes[i].isBefore(endTimes[i - 1]))
          {
            error = true;
            break;
          }
        }
      }
      if (error)
      {
        // The negative button is the save-anyway path; the positive one only closes the dialog and
        // leaves the editor open.
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.lessonTimesError).setNegativeButton(R.string.saveAnyways, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            if (edited)
            {
              new Save().execute();
            }
            else
            {
              finish();
            }
          }
        }).setPositiveButton(R.string.cancel, null).show();
      }
      else
      {
        // With no edits there is nothing to write, so the screen just closes.
        if (edited)
        {
          new Save().execute();
        }
        else
        {
          finish();
        }
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Every finish reports RESULT_OK, replacing any result set before it; discarding the edits
   * bypasses it and reports RESULT_CANCELED.
   */
  @Override
  public void finish()
  {
    setResult(RESULT_OK);
    super.finish();
  }

  @Override
  public void onBackPressed()
  {
    if (edited)
    {
      new AlertDialog.Builder(this).setMessage(R.string.discardChanges).setNegativeButton(R.string.cancel, null).setNeutralButton(R.string.save, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Save closes the screen through Save.onPostExecute, so the caller still gets RESULT_OK
          // after the write.
          new Save().execute();
        }
      }).setPositiveButton(R.string.discard, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          setResult(RESULT_CANCELED);
          SetLessonTimeActivity.super.finish();
        }
      }).show();
    }
    else
    {
      finish();
    }
  }

  /**
   * Builds the whole form in code: a heading, then for each lesson a bold label with start and end
   * buttons. Each button's tag is "s" or "e" plus the 0-based index, which onClick reads back. The
   * buttons are kept in arrays so onTimeSet can relabel them.
   */
  private void drawLessonTimeChooser()
  {
    ScrollView scrollView = new ScrollView(this);
    LinearLayout parent = new LinearLayout(this);
    parent.setPadding(10, 0, 10, 0);
    parent.setOrientation(LinearLayout.VERTICAL);

    TextView tvSingleClassTime = new TextView(this);
    tvSingleClassTime.setText(R.string.singleClassTimeInstructions);
    parent.addView(tvSingleClassTime);

    for (int i = 0; i < maxLessons; i++)
    {
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.setMargins(0, 10, 0, 0);
      TextView lesson = new TextView(this);
      lesson.setLayoutParams(params);
      lesson.setTextSize(20);
      lesson.setTypeface(null, Typeface.BOLD);
      // Displayed numbering starts at 1, so index 0 appears as "Lesson 1".
      lesson.setText(getString(R.string.lesson) + " " + (i + 1));

      TextView start = new TextView(this);
      start.setText(R.string.start);
      startButtons[i] = new Button(this);
      startButtons[i].setTag("s" + i);
      startButtons[i].setOnClickListener(this);
      startButtons[i].setText(startTimes[i].toString());
      params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.setMargins(0, 5, 0, 0);

      TextView end = new TextView(this);
      end.setLayoutParams(params);
      end.setText(R.string.end);
      endButtons[i] = new Button(this);
      endButtons[i].setTag("e" + i);
      endButtons[i].setOnClickListener(this);
      endButtons[i].setText(endTimes[i].toString());

      parent.addView(lesson);
      parent.addView(start);
      parent.addView(startButtons[i]);
      parent.addView(end);
      parent.addView(endButtons[i]);
    }
    scrollView.addView(parent);
    setContentView(scrollView);
  }

  @Override
  public void onClick(View v)
  {
    // Tag is "s" or "e" (start or end) followed by the lesson index
    final String tag = (String) v.getTag();
    final boolean startTime = tag.startsWith("s");
    // Example: tag "e3" selects the end time at index 3, which is displayed as lesson 4.
    final int lesson = Integer.parseInt(tag.substring(1));
    Time time = null;
    if (startTime)
    {
      time = startTimes[lesson];
    }
    else
    {
      time = endTimes[lesson];
    }
    (new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
    {
      @Override
      public void onTimeSet(TimePicker view, int hourOfDay, int minute)
      {
        // Choosing a start also resets that lesson's end to start plus 45 minutes, replacing any
        // end picked earlier. For example, a start of 09:00 sets the end to 09:45.
        edited = true;
        if (startTime)
        {
          startTimes[lesson].setHour(hourOfDay).setMinute(minute);
          endTimes[lesson].setHour(startTimes[lesson].getHour());
          endTimes[lesson].setMinute(startTimes[lesson].getMinute() + 45);
        }
        else
        {
          endTimes[lesson].setHour(hourOfDay).setMinute(minute);
        }
        startButtons[lesson].setText(startTimes[lesson].toString());
        endButtons[lesson].setText(endTimes[lesson].toString());
      }
    }, time.getHour(), time.getMinute(), Time.is24())).show();
  }

  /**
   * Writes the edited times off the UI thread while a non-cancelable progress dialog blocks input,
   * then finishes the screen.
   */
  class Save extends AsyncTask<Void, Void, Void>
  {
    private ProgressDialog dialog;

    @Override
    protected Void doInBackground(Void... params)
    {
      // First stores every slot's times in the timetable. Then it gives each lesson object the
      // times of its own slot number and rewrites it in TimetableObjectDatabase at the row
      // getPosition reports.
      for (int i = 0; i < startTimes.length; i++)
      {
        stundenplan.setTimeStart(startTimes[i], i);
        stundenplan.setTimeEnd(endTimes[i], i);
      }
      Vector<TimetableObject> lessons = stundenplan.getLessons();
      TimetableObjectDatabase database = new TimetableObjectDatabase(SetLessonTimeActivity.this);
      for (TimetableObject lesson : lessons)
      {
        // lesson.getLesson() must be below maxLessons, because it indexes the arrays directly.
        lesson.setTimeEnd(endTimes[lesson.getLesson()]);
        lesson.setTimeStart(startTimes[lesson.getLesson()]);
        database.set(lesson.getPosition(SetLessonTimeActivity.this), lesson);
      }
      return null;
    }

    @Override
    protected void onPreExecute()
    {
      dialog = new ProgressDialog(SetLessonTimeActivity.this);
      dialog.setCancelable(false);
      dialog.setMessage(getString(R.string.savingTimes));
      dialog.show();
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result)
    {
      if (dialog.isShowing())
      {
        dialog.dismiss();
      }
      // Goes through the finish override, so the caller receives RESULT_OK.
      finish();
      super.onPostExecute(result);
    }
  }
}
