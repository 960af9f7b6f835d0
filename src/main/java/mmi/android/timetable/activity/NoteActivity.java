/*
 * Lists notes, optionally limited to one day of the week and one subject, in a popup window whose
 * action bar drop-down offers All plus the subjects. The drop-down listener sets the subject and
 * calls updateAdapter. updateAdapter fetches notes through getNotes, sorts them, interleaves date
 * headers and rebinds the list, restoring the saved scroll offset. Tapping a note offers delete or
 * edit; both change stundenplan's note list and NoteDatabase at the note's position, then rebuild
 * the list.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.NoteAdapter;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

public class NoteActivity extends MmiActivity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private Vector<Note> notes;
	/**
	 * Holds date headers and Note objects in display order; only the Note entries react to taps.
	 */
	private Vector<Object> adapterContent;
	/**
	 * Holds the subjects shown in the drop-down; drop-down position p maps to element p - 1, since
	 * position 0 is All.
	 */
	private Vector<Subject> subjects;
	private NoteAdapter adapter;
	private Subject subject;
	/**
	 * dayOfWeek is -1 when there is no day filter; scrollX and scrollY hold the list offset from
	 * the last tap and are restored after each rebuild.
	 */
	private int dayOfWeek, scrollX, scrollY;

	public static final String NOTE_DAY_OF_WEEK = "noteDate";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showAsPopup();
		// A value of -1 means no subject was passed.
		int subPos = getIntent().getIntExtra("subjectIndex", -1);
		dayOfWeek = getIntent().getIntExtra(NOTE_DAY_OF_WEEK, -1);
		if (subPos == -1)
			subject = null;
		else
			subject = stundenplan.getSubjects().elementAt(subPos);

		if (dayOfWeek == -1)
			setTitle(R.string.notes);
		else
			setTitle(TimetableObject.getDayOfWeek(this, dayOfWeek));
		
		setContentView(R.layout.notes);
		listView = (ListView)findViewById(R.id.noteListView);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		Vector<TimetableObject> lessons = TimetableObject.getLessons(dayOfWeek, stundenplan.getLessons(), TimetableObject.WEEK_AB);
		subjects = new Vector<Subject>();
		// With a day given, the drop-down offers only the distinct subjects of that day's lessons,
		// in lesson order; without a day it offers all subjects.
		if (dayOfWeek != -1)
		{
			for (TimetableObject lesson : lessons)
				if (!subjects.contains(lesson.getSubject()))
					subjects.add(lesson.getSubject());
		}
		else
			subjects = stundenplan.getSubjects();

		ArrayAdapter<String> actionbarAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_white);
		actionbarAdapter.add(getString(R.string.all));
		for (Subject s : subjects)
			actionbarAdapter.add(s.toString());

		actionbar.setListNavigationCallbacks(actionbarAdapter, navigationListener);
		// indexOf is shifted by one for the All entry; a passed subject with no lessons that day
		// gives -1 + 1 = 0, which selects All.
		if (subject != null) actionbar.setSelectedNavigationItem(subjects.indexOf(subject) + 1);
	}

	private Vector<Note> getNotes()
	{
		Vector<Note> result;
		// Notes are matched by Calendar's day of the week, where Sunday is 1.
		int day = dayOfWeek == TimetableObject.SUNDAY ? Calendar.SUNDAY : dayOfWeek;
		// With both a day and a subject, All still lists the whole day; otherwise the selected
		// subject's notes for that day are listed.
		if (dayOfWeek != -1 && subject != null)
		{
			if (getSupportActionBar().getSelectedNavigationIndex() == 0)
				result = Note.getNotes(this, day);
			else
				result = Note.getNotes(this, day, subject);
		}
		else
		{
			// Without a day, All gives every stored note and a subject gives all notes of that
			// subject; with a day and no subject, All gives the day's notes.
			if (getSupportActionBar().getSelectedNavigationIndex() == 0 && dayOfWeek == -1)
				result = stundenplan.getNotes();
			else
				if (getSupportActionBar().getSelectedNavigationIndex() == 0 && dayOfWeek != -1)
					result = Note.getNotes(this, day);
				else
					result = Note.getNotes(this, subject);
		}
		return sortNotes(result);
	}

	ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener()
	{
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId)
		{
			if (itemPosition != 0)
				subject = subjects.elementAt(itemPosition - 1);
			else
				subject = null;

			notes = getNotes();
			updateAdapter();
			return true;
		}
	};

	private void updateAdapter()
	{
		notes = getNotes();
		adapterContent = getNotesWithHeaders();
		// With no notes, the adapter is removed and the noNotes view is shown instead.
		if (notes.size() == 0)
		{
			findViewById(R.id.noNotes).setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		}
		else
		{
			findViewById(R.id.noNotes).setVisibility(View.GONE);
			adapter = new NoteAdapter(this, adapterContent);
			listView.setAdapter(adapter);
			// The scroll is posted so that it runs after the list has taken the new adapter.
			listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					listView.scrollTo(scrollX, scrollY);
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item, not only home, closes the activity.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The offset is saved so the list returns to it after a delete or edit rebuilds it.
		scrollX = listView.getScrollX();
		scrollY = listView.getScrollY();
		// Date headers are not Notes and ignore taps.
		if (parent.getItemAtPosition(position) instanceof Note)
		{
			final Note note = (Note)parent.getItemAtPosition(position);
			// The position in stundenplan's note list is looked up before the dialogs open and is
			// used for both the list removal and the database removal.
			final int pos = note.getPosition(this);
			
			new AlertDialog.Builder(NoteActivity.this).setItems(new String[]{getString(R.string.delete), getString(R.string.edit)}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Item 0 is delete and item 1 is edit.
					if (which == 0)
						new AlertDialog.Builder(NoteActivity.this).setMessage(R.string.areYouSure).setNegativeButton(R.string.cancel, null)
																								  .setPositiveButton(R.string.delete,
																								    				 new DialogInterface.OnClickListener()
																								  	{
																								  		@Override
																								  		public void onClick(DialogInterface dialog, int which)
																								  		{
																								  			stundenplan.getNotes().remove(pos);
																								  			notes = getNotes();
																								  			new NoteDatabase(NoteActivity.this).remove(pos);
																								  			adapterContent = getNotesWithHeaders();
																								  			updateAdapter();
																								  		}
																								  	}).show();
					else
						editNote(note);
				}
			}).show();
		}
	}

	/**
	 * Bubble sort that puts the largest getDays() first; equal values are never swapped, so they
	 * keep their order. For example, 3, 5, 1 becomes 5, 3, 1 in the first pass, and a second pass
	 * with no swap ends the loop. Each swap builds a new vector, so the passed vector is never
	 * reordered, and stundenplan's own list stays as it is when getNotes passes it in.
	 */
	private Vector<Note> sortNotes(Vector<Note> notes)
	{
		boolean sorted = false;
		int size = notes.size();
		if (size != 0)
		{
			while (!sorted)
			{
				sorted = true;
				for (int i = 1; i < size; i++)
					if (notes.elementAt(i).getDays() > notes.elementAt(i - 1).getDays())
					{
						notes = swapNotes(notes, i, i - 1);
						sorted = false;
					}
			}
		}
		return notes;
	}

	/**
	 * Copies the notes into an array, swaps the two slots and copies them back into a new Vector,
	 * leaving the argument unchanged.
	 */
	private Vector<Note> swapNotes(Vector<Note> notes, int pos1, int pos2)
	{
		Note[] array = new Note[notes.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = notes.elementAt(i);
		Note übergang = array[pos1];
		array[pos1] = array[pos2];
		array[pos2] = übergang;
		Vector<Note> result = new Vector<Note>();
		for (int i = 0; i < array.length; i++)
			result.add(array[i]);
		return result;
	}

	/**
	 * A date header goes before the first note and before every note whose date Tools.compareDates
	 * reports as different from the previous one. For example, dates A, A, B give A, note, note,
	 * B, note. Equal dates share one header only when they are adjacent, so the result depends on
	 * the order from getNotes.
	 */
	private Vector<Object> getNotesWithHeaders()
	{
		Vector<Object> result = new Vector<Object>();
		for (int i = 0; i < notes.size(); i++)
		{
			if (i > 0)
			{
				if (!Tools.compareDates(notes.elementAt(i).getDate(), notes.elementAt(i - 1).getDate()))
					result.add(notes.elementAt(i).getDate());
			}
			else
				result.add(notes.elementAt(i).getDate());
			result.add(notes.elementAt(i));
		}
		return result;
	}
	
	private void editNote(final Note note)
	{
		TextView tv = new TextView(this);
		tv.setTextSize(17f);
		tv.setText(R.string.note);
		final EditText et = new EditText(this);
		et.setText(note.getNote());
		et.setSelection(note.getNote().length());
		
		LinearLayout parent = new LinearLayout(this);
		parent.setPadding(10, 10, 10, 10);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(tv);
		parent.addView(et);
		
		new AlertDialog.Builder(this).setView(parent).setNegativeButton(R.string.cancel, null)
															.setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The edit replaces the note with a new one that keeps the subject and date; an
				// empty text is stored as is.
				Note newNote = new Note(note.getSubject(), note.getDate(), et.getText().toString());
				// The position is looked up again at save time, and the same slot is then replaced
				// in the database and in stundenplan's list.
				int pos = note.getPosition(NoteActivity.this);
				new NoteDatabase(NoteActivity.this).set(pos, newNote);
				stundenplan.getNotes().set(pos, newNote);
				updateAdapter();
			}
		}).show();
	}
}
