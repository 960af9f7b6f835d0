/*
 * Follows notes from the timetable to the notes screen. A tapped lesson opens an item dialog whose
 * entries add a note or open that lesson's notes. NoteActivity lists notes for all days, for one
 * day given in its intent, or for one subject picked in the action bar. Views are found by walking
 * the window's view tree and matching tags or types, since lessons carry their TimetableObject as
 * tag and day headers their day number. Changes made in one screen are read in another, and the
 * final checks run after a restart, so they cover what was stored.
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest
{
	/**
	 * After TestSupport.restart(), the reloaded app comes from its return value, as the first test
	 * does with a local of the same name.
	 */
	private final Stundenplan app = TestSupport.app();

	@Test
	public void notesAreAddedFromTheTimetableListedByDayAndSubjectEditedAndDeleted()
	{
		// Maths on Monday and Art on Tuesday, each in the first slot.
		lesson(TestSupport.subject("Maths", "M", 0xFF0000FF), TimetableObject.MONDAY);
		lesson(TestSupport.subject("Art", "A", 0xFFFF0000), TimetableObject.TUESDAY);
		TestSupport.restart();
		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++)
		{
			// Entry 1 of a lesson's dialog adds a note for it; type() fills in the note and saves.
			tapLesson(timetable, i == 0 ? "Maths" : "Art");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			type(i == 0 ? "ruler" : "brushes");
		}

		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
		// Unfiltered, "brushes" is listed before "ruler".
		assertEquals("[brushes, ruler]", texts(notes).toString());
		// Subject entry 2 keeps only Art's note; entry 0 shows all again.
		pickSubject(notes, 2);
		assertEquals("[brushes]", texts(notes).toString());
		pickSubject(notes, 0);
		assertEquals("[brushes, ruler]", texts(notes).toString());

		// An intent with NOTE_DAY_OF_WEEK limits the list to that day.
		NoteActivity monday = Robolectric.buildActivity(NoteActivity.class,
				new Intent(app, NoteActivity.class).putExtra(NoteActivity.NOTE_DAY_OF_WEEK, TimetableObject.MONDAY)).setup().get();
		assertEquals("[ruler]", texts(monday).toString());
		tapNote(monday, 0);
		// Entry 1 of a note's dialog edits the note.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type("ruler and compass");
		assertEquals("[ruler and compass]", texts(monday).toString());

		// The first screen now shows the Monday screen's edit. Its first note, "brushes", is
		// deleted through entry 0 and a confirmation.
		tapNote(notes, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[ruler and compass]", texts(notes).toString());

		Stundenplan app = TestSupport.restart();
		// One note remains, tied to Maths and dated on a Monday.
		assertEquals(1, app.getNotes().size());
		assertEquals("ruler and compass", app.getNotes().get(0).getNote());
		assertEquals("Maths", app.getNotes().get(0).getSubject().getName());
		assertEquals(Calendar.MONDAY, app.getNotes().get(0).getDate().get(Calendar.DAY_OF_WEEK));
	}

	/** S24: the notes of Sunday, the timetable's day 8, are those dated on Calendar's Sunday. */
	@Test
	public void sundaysNotesAreListed()
	{
		// Saturday and Sunday are enabled before the Sunday lesson is added.
		app.setSaturdayEnabled(true);
		app.setSunday(true);
		lesson(TestSupport.subject("Maths", "M", 0xFF0000FF), TimetableObject.SUNDAY);
		TestSupport.restart();
		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		tapLesson(timetable, "Maths");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type("ruler");

		// The Sunday header is the view tagged with Integer TimetableObject.SUNDAY; entry 3 of its
		// dialog starts that day's notes.
		find(timetable, v -> Integer.valueOf(TimetableObject.SUNDAY).equals(v.getTag())).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent sunday = shadowOf(timetable).getNextStartedActivity();
		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, sunday).setup().get();
		// The title is the day's name.
		assertEquals(app.getString(R.string.sunday), notes.getTitle().toString());
		assertEquals("[ruler]", texts(notes).toString());
	}

	/** S25: "show notes" of a lesson lists that subject's notes of the day, its subject picked. */
	@Test
	public void notesOfALessonShowItsSubjectOnly()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		Subject art = TestSupport.subject("Art", "A", 0xFFFF0000);
		lesson(maths, TimetableObject.MONDAY);
		// Art is the second lesson of the same Monday.
		new TimetableObjectDatabase(app).add(new TimetableObject(new Time(8, 45), new Time(9, 30), art, "R2",
				TimetableObject.MONDAY, 1, TimetableObject.WEEK_AB));
		Calendar monday = Calendar.getInstance();
		// A date in the current week moved to Monday, matching the lessons' day.
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		new NoteDatabase(app).add(new Note(maths, monday, "ruler"));
		new NoteDatabase(app).add(new Note(art, monday, "brushes"));
		TestSupport.restart();
		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		tapLesson(timetable, "Art");
		// Entry 0 of a lesson's dialog starts the notes of that lesson.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class, shadowOf(timetable).getNextStartedActivity())
				.setup().get();
		assertEquals("[brushes]", texts(notes).toString());
		// The action bar's subject list is preset to Art, entry 2.
		assertEquals(2, notes.getSupportActionBar().getSelectedNavigationIndex());
	}

	/** S26: deleting the last note empties the list. */
	@Test
	public void theLastNoteGoesWhenDeleted()
	{
		new NoteDatabase(app).add(new Note(TestSupport.subject("Maths", "M", 0xFF0000FF), Calendar.getInstance(), "ruler"));
		TestSupport.restart();
		NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
		tapNote(notes, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list empties and the noNotes view shows.
		assertEquals("[]", texts(notes).toString());
		assertEquals(View.VISIBLE, notes.findViewById(R.id.noNotes).getVisibility());
	}

	private static void lesson(Subject subject, int day)
	{
		// Every lesson here runs 8:00 to 8:45 with "R1", 0 and WEEK_AB.
		new TimetableObjectDatabase(TestSupport.app()).add(new TimetableObject(new Time(8, 0), new Time(8, 45), subject,
				"R1", day, 0, TimetableObject.WEEK_AB));
	}

	/** The first view under the activity's window that passes the test. */
	private static View find(Activity activity, Predicate<View> test)
	{
		// Starting at the decor view includes the action bar's views as well as the content.
		return find(activity.getWindow().getDecorView(), test);
	}

	private static View find(View view, Predicate<View> test)
	{
		// Searches depth first, testing a parent before its children, and returns the first match
		// or null.
		if (test.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the timetable's lesson of the subject. */
	private static void tapLesson(Activity timetable, String subject)
	{
		// Lessons are matched by their TimetableObject tag and subject name.
		find(timetable, v -> v.getTag() instanceof TimetableObject
				&& ((TimetableObject) v.getTag()).getSubject().getName().equals(subject)).performClick();
	}

	/** Picks an entry of the action bar's subject list (0 = all). */
	private static void pickSubject(Activity activity, int entry)
	{
		((Spinner) find(activity, v -> v instanceof Spinner)).setSelection(entry);
		// Idles so the list reloads for the new entry.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the n-th note row (date headers are not counted). */
	private static void tapNote(Activity activity, int n)
	{
		ListView list = (ListView) activity.findViewById(R.id.noteListView);
		// Only Note items count toward n, so headers in between are skipped. The row is taken by
		// child index, which matches the position while the list is not scrolled.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Note && n-- == 0)
			{
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
	}

	/** Types into the open note dialog and saves. */
	private static void type(String text)
	{
		// The dialog's view is a LinearLayout whose second child is the EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The note texts the list shows. */
	private static List<String> texts(Activity activity)
	{
		// Idles first. Only laid-out children holding a tvNote view are counted, so date headers
		// drop out.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.noteListView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView note = (TextView) list.getChildAt(i).findViewById(R.id.tvNote);
			if (note != null)
				texts.add(note.getText().toString());
		}
		return texts;
	}
}
