/*
 * Represents a dated text note tied to a subject and offers static lookups over the note list held
 * by the Stundenplan application object. The lookups filter that list by weekday, subject or both,
 * keep its order and return new vectors. The instance methods find the note's position in that
 * list and compute a day distance from today.
 */
package mmi.android.timetable.object;

import android.content.Context;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.tools.Tools;

public class Note
{

	/**
	 * Fach zu dem die Notiz gehoert
	 */
	private Subject subject;

	/**
	 * Datum der Notiz
	 */
	private Calendar date;

	/**
	 * Inhalt der Notiz
	 */
	private String note;

	public Note(Subject subject, Calendar date, String note)
	{
		this.date = date;
		this.note = note;
		this.subject = subject;
	}

	public Calendar getDate()
	{
		return date;
	}

	/**
	 * Appends directly with no separator, so adding "b" to "a" gives "ab".
	 */
	public void addNote(String note)
	{
		this.note += note;
	}

	public String getNote()
	{
		return note;
	}

	public Subject getSubject()
	{
		return subject;
	}

	/**
	 * @param day
	 *            Wochentag
	 */
	public static Vector<Note> getNotes(Context context, int day, Subject subject)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Note> notes = stundenplan.getNotes();
		final Vector<Note> result = new Vector<Note>();

		for (final Note note : notes)
		{
			if (note.getDate().get(Calendar.DAY_OF_WEEK) == day && subject.equals(note.getSubject()))
			{
				result.add(note);
			}
		}

		return result;
	}

	/**
	 * Searches by reference and returns -1 if this note is not in the shared list.
	 */
	public int getPosition(Context context)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Note> notes = stundenplan.getNotes();
		final int size = notes.size();
		for (int i = 0; i < size; i++)
		{
			if (notes.elementAt(i) == this)
			{
				return i;
			}
		}
		return -1;
	}

	public static Vector<Note> getNotes(Context context, int day)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Note> notes = stundenplan.getNotes();
		final Vector<Note> result = new Vector<Note>();

		for (final Note note : notes)
		{
			if (note.getDate().get(Calendar.DAY_OF_WEEK) == day)
			{
				result.add(note);
			}
		}
		return result;
	}

	/**
	 * Sets both calendars to midnight before passing them to Tools.getDays, so the time of day
	 * does not affect the result; this also resets the time fields of the note's own stored date.
	 */
	public int getDays()
	{
		final Calendar now = Calendar.getInstance();
		now.set(Calendar.MILLISECOND, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MINUTE, 0);
		// HOUR and HOUR_OF_DAY are both cleared so that neither the 12-hour nor the 24-hour field
		// keeps a value when the time is recomputed.
		now.set(Calendar.HOUR, 0);
		now.set(Calendar.HOUR_OF_DAY, 0);

		date.set(Calendar.MILLISECOND, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.HOUR, 0);
		date.set(Calendar.HOUR_OF_DAY, 0);
		return Tools.getDays(now, date);
	}

	public static Vector<Note> getNotes(Context context, Subject selectedObject)
	{
		final Stundenplan stundenplan = (Stundenplan) context.getApplicationContext();
		final Vector<Note> notes = stundenplan.getNotes();
		final Vector<Note> result = new Vector<Note>();

		for (final Note note : notes)
		{
			// Calls equals on each note's subject, so every stored note needs a non-null subject
			// here.
			if (note.getSubject().equals(selectedObject))
			{
				result.add(note);
			}
		}

		return result;
	}

	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}
}
