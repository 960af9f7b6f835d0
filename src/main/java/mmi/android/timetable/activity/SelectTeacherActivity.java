/*
 * Lists the timetable's teachers in a popup and lets the user add, edit and delete them or, in a
 * choosing mode, pick one. onCreate builds an adapter over a name list that mirrors the teachers
 * vector. Each later change updates teacherStrings and teachers at the same index, stores the
 * change in TeacherDatabase and calls updateList to refresh the view. Edits and deletions are
 * pushed into subjects by updateSubjects, which matches teachers by object identity. The
 * SELECT_TEACHER extra decides whether a tap returns a position or opens the options dialog.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.database.TeacherDatabase;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;

public class SelectTeacherActivity extends MmiActivity implements OnItemClickListener, OnItemLongClickListener
{
  /** The key given by the Intent which tells the Activity if it should return the selected teacher as a result or if it
   * should show the teacher options instead */
  public final static String SELECT_TEACHER = "selectTeacher";

  /**
   * Backs the list view with teacherStrings, so that vector must be changed before
   * notifyDataSetChanged in updateList.
   */
  private ArrayAdapter<String> adapter;
  private ListView llTeacher;
  /**
   * Holds one name per teacher in the same order as teachers, so a position in the list view is an
   * index into both vectors and into TeacherDatabase.
   */
  private Vector<String> teacherStrings;
  private Vector<Teacher> teachers;
  /**
   * True when the caller wants a teacher chosen and returned; false when the screen only manages
   * teachers.
   */
  private boolean selectTeacher;
  /**
   * Placeholder that is visible only while the list is empty; tapping it opens the add dialog.
   */
  private View noTeacher;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    showAsPopup();

    setContentView(R.layout.select_teacher);

    teachers = stundenplan.getTeachers();
    teacherStrings = getTeacherStrings(teachers);
    adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, teacherStrings);

    llTeacher = (ListView) findViewById(R.id.select_teacher_llTeacher);
    llTeacher.setAdapter(adapter);
    llTeacher.setOnItemClickListener(this);
    llTeacher.setOnItemLongClickListener(this);

    noTeacher = findViewById(R.id.select_teacher_noTeacher);
    noTeacher.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        createTeacher(null, false);
      }
    });
    // Hidden here when teachers exist; after this, updateList keeps its visibility in step with
    // the adapter count.
    if (teachers.size() > 0)
    {
      noTeacher.setVisibility(View.GONE);
    }

    // A missing extra defaults to choosing mode, so a caller must pass false explicitly to get the
    // manage behaviour.
    selectTeacher = getIntent().getBooleanExtra(SELECT_TEACHER, true);

    setTitle(R.string.teacher);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.addmenu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  private Vector<String> getTeacherStrings(Vector<Teacher> teachers)
  {
    Vector<String> result = new Vector<String>();
    for (Teacher teacher : teachers)
    {
      result.add(teacher.getName());
    }
    return result;
  }

  /**
   * In choosing mode, returns the tapped index under Teacher.POSITION with RESULT_OK and closes;
   * otherwise a plain tap acts like a long press and opens the options dialog.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (selectTeacher)
    {
      Intent result = new Intent();
      result.putExtra(Teacher.POSITION, position);
      setResult(RESULT_OK, result);
      finish();
    }
    else
    {
      onItemLongClick(parent, view, position, id);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.addMenuAdd)
    {
      createTeacher(null, false);
    }
    else if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows a name, phone and email form in a dialog. On save it either appends a new teacher or,
   * when edit is true, replaces the one at teacher.getPosition(). A non-null teacher pre-fills the
   * fields, which is how a rejected entry is shown again.
   */
  private void createTeacher(final Teacher teacher, final boolean edit)
  {
    TextView tvName = new TextView(this);
    tvName.setText(R.string.name);
    final EditText etName = new EditText(this);

    TextView tvPhone = new TextView(this);
    tvPhone.setText(R.string.phone);

    final EditText etPhone = new EditText(this);
    etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
    etPhone.setHint(R.string.optional);

    TextView tvEmail = new TextView(this);
    tvEmail.setText(R.string.email);

    final EditText etEmail = new EditText(this);
    etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    etEmail.setHint(R.string.optional);

    LinearLayout parent = new LinearLayout(this);
    parent.setOrientation(LinearLayout.VERTICAL);
    parent.addView(tvName);
    parent.addView(etName);
    parent.addView(tvPhone);
    parent.addView(etPhone);
    parent.addView(tvEmail);
    parent.addView(etEmail);

    parent.setPadding(10, 10, 10, 10);

    if (teacher != null)
    {
      etName.setText(teacher.getName());
      etPhone.setText(teacher.getPhoneNumber());
      etEmail.setText(teacher.getEmail());
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    {
      tvName.setTextColor(Color.WHITE);
      etName.setTextColor(Color.WHITE);

      tvPhone.setTextColor(Color.WHITE);
      etPhone.setTextColor(Color.WHITE);

      tvEmail.setTextColor(Color.WHITE);
      etEmail.setTextColor(Color.WHITE);
    }

    new AlertDialog.Builder(this).setView(parent).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // The candidate is built before validation so that a rejected new entry can be reopened
        // with everything the user typed.
        Teacher t = new Teacher(etName.getText().toString());
        t.setPhoneNumber(etPhone.getText().toString());
        t.setEmail(etEmail.getText().toString());

        // An empty name reopens the dialog rather than saving; an edit reopens as the same edit.
        if (etName.getText().length() == 0)
        {
          Toast.makeText(SelectTeacherActivity.this, R.string.enterAName, Toast.LENGTH_LONG).show();
          createTeacher(edit ? teacher : t, edit);
        }
        else if (teacherExists(etName.getText().toString()) && !edit)
        {
          // The duplicate-name check applies only to new teachers, so an edit may keep its own
          // name. Example: adding "Smith" when "Smith" is already in teachers shows the toast and
          // reopens the form with the typed values.
          Toast.makeText(SelectTeacherActivity.this, R.string.teacherAlreadyExists, Toast.LENGTH_LONG).show();
          createTeacher(t, false);
        }
        else if (edit)
        {
          // The edited teacher's stored position is used as the index into the name list, both
          // teacher vectors and the database row, so all four stay aligned.
          int pos = teacher.getPosition();
          teacherStrings.set(pos, t.getName());
          teachers.set(pos, t);
          stundenplan.getTeachers().set(pos, t);
          updateList();
          new TeacherDatabase(getApplicationContext()).set(pos, t);
          // Passes the original object, because updateSubjects finds references by identity rather
          // than by name.
          updateSubjects(teacher, t);
        }
        else
        {
          // A new teacher is appended to both vectors, matching the row the list view adds at the
          // end.
          teacherStrings.add(t.getName());
          updateList();
          teachers.add(t);
          new TeacherDatabase(getApplicationContext()).add(t);
        }
      };
    }).show();
  }

  /**
   * Replaces every reference to old in each subject's teacher list with t, or removes it when t is
   * null (deletion). A subject is rewritten to SubjectDatabase at its index only when the name
   * changed or the teacher was removed. For example, editing just the phone number keeps the name,
   * so the write is skipped.
   */
  private void updateSubjects(Teacher old, Teacher t)
  {
    Vector<Subject> subjects = stundenplan.getSubjects();
    SubjectDatabase database = new SubjectDatabase(this);
    for (int i = 0; i < subjects.size(); i++)
    {
      Subject subject = subjects.elementAt(i);
      if (subject.getTeacher() == null)
      {
        continue;
      }
      for (int k = 0; k < subject.getTeacher().size(); k++)
      {
        Teacher teacher = subject.getTeacher().get(k);
        // Identity comparison: only the exact object held in the teachers vector matches, not a
        // different Teacher with equal fields.
        if (teacher == old)
        {
          if (t != null)
          {
            subject.getTeacher().set(k, t);
          }
          else
          {
            subject.getTeacher().remove(old);
          }
          if (t != null && old.getName().equals(t.getName()))
          {
            // No need to update
          }
          else
          {
            database.set(i, subject);
          }
        }
      }
    }
  }

  /**
   * Exact, case-sensitive match against the current names, so "smith" does not clash with "Smith".
   */
  private boolean teacherExists(String name)
  {
    for (Teacher teacher : teachers)
    {
      if (teacher.getName().equals(name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the option list for one teacher. Edit and delete are always present; in manage mode,
   * call and email are added when those fields are non-empty. Returns true so the long press is
   * consumed and no item click follows.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
  {
    String[] items;
    if (selectTeacher)
    {
      items = new String[] { getString(R.string.edit), getString(R.string.delete) };
    }
    else
    {
      Vector<String> vitems = new Vector<String>();
      vitems.add(getString(R.string.edit));
      vitems.add(getString(R.string.delete));

      if (teachers.elementAt(position).getPhoneNumber() != null && teachers.elementAt(position).getPhoneNumber().length() > 0)
      {
        vitems.add(getString(R.string.callTeacher));
      }
      if (teachers.elementAt(position).getEmail() != null && teachers.elementAt(position).getEmail().length() > 0)
      {
        vitems.add(getString(R.string.sendEmailTeacher));
      }
      items = new String[vitems.size()];
      for (int i = 0; i < vitems.size(); i++)
      {
        items[i] = vitems.elementAt(i);
      }
    }
    new AlertDialog.Builder(this).setTitle(R.string.teacher).setItems(items, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // The indices follow the list that was built, so index 2 means call only when a phone
        // number exists. With an email but no phone, the items are edit, delete, email, and index
        // 2 sends an email instead.
        if (which == 0)
        {
          createTeacher(teachers.elementAt(position), true);
        }
        else if (which == 1)
        {
          new AlertDialog.Builder(SelectTeacherActivity.this).setMessage(String.format(getString(R.string.deleteTeacherPrompt), teachers.elementAt(position).getName()))
              .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // Subjects are cleaned before removal, while position still refers to the
                  // teacher being deleted; after removal, every later teacher shifts down one
                  // index.
                  updateSubjects(teachers.elementAt(position), null);
                  teacherStrings.remove(position);
                  teachers.remove(position);
                  updateList();
                  new TeacherDatabase(getApplicationContext()).remove(position);
                }
              }).show();
        }
        else if (which == 2)
        {
          if (teachers.elementAt(position).getPhoneNumber() != null && teachers.elementAt(position).getPhoneNumber().length() != 0)
          {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + teachers.elementAt(position).getPhoneNumber()));
            startActivity(callIntent);
          }
          else
          {
            intentEmail(teachers.elementAt(position).getEmail());
          }
        }
        else if (which == 3)
        {
          intentEmail(teachers.elementAt(position).getEmail());
        }
      }
    }).show();
    return true;
  }

  /**
   * Opens a chooser for any app that handles a plain-text send, with the teacher's address
   * pre-filled as the recipient.
   */
  private void intentEmail(String to)
  {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
    startActivity(Intent.createChooser(intent, getString(R.string.sendEmailTeacher)));
  }

  /**
   * Call this after changing teacherStrings so the list redraws and the placeholder toggles. For
   * example, deleting the last teacher brings the count to 0 and shows the placeholder again.
   */
  private void updateList()
  {
    adapter.notifyDataSetChanged();
    noTeacher.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
  }
}
