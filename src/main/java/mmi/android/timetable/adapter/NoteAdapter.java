/*
 * Shows a mixed list in which Calendar entries become date headers and Note entries become note
 * rows with their subject colour and name. Any item that is not a Note is cast to Calendar, so the
 * list may hold only these two types. The context must be an Activity for inflation.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import mmi.android.timetable.R;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.tools.Tools;

public class NoteAdapter extends ArrayAdapter<Object> {
	private List<Object> notes;
	private Context context;

	public NoteAdapter(Context context, List<Object> notes) {
		super(context, R.layout.note_list_item, notes);
		this.notes = notes;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder holder;

		Note n = null;
		Calendar date = null;

		Object o = notes.get(position);

		if (o instanceof Note) {
			n = (Note) o;
		}
		else {
			date = (Calendar) o;
		}

		// The convertView is not used here, so every call inflates the layout picked from the
		// item's type.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		int layout;
		if (n == null) {
			layout = R.layout.date_header;
		}
		else {
			layout = R.layout.note_list_item;
		}

		v = inflater.inflate(layout, parent, false);
		holder = new Holder();

		holder.tvDate = (TextView) v.findViewById(R.id.tvDate);
		holder.tvNote = (TextView) v.findViewById(R.id.tvNote);
		holder.color = v.findViewById(R.id.noteSubjectColor);
		holder.tvSubject = (TextView) v.findViewById(R.id.tvNoteSubject);

		v.setTag(holder);

		if (date != null) {
			// Days since the header date: exactly one gives the yesterday label, more than one
			// gives the formatted days-ago string, and zero or fewer add no suffix.
			int daysAgo = Tools.getDays(date, Calendar.getInstance());

			String sDaysAgo = "";

			if (daysAgo == 1)
				sDaysAgo = " - " + context.getString(R.string.yesterday).toUpperCase();
			else if (daysAgo > 0)
				sDaysAgo = " - " + String.format(context.getString(R.string.daysAgo), daysAgo);

			// Header text is the formatted date in upper case, followed by any suffix, for example
			// a date two days back followed by " - " and the days-ago text for 2.
			holder.tvDate.setText(Tools.formatCalendar(context, date, true).toUpperCase() + sDaysAgo);
		}
		else if (n != null) {
			holder.tvNote.setText(n.getNote());
			// A note row reads its colour and name from the note's subject.
			holder.color.setBackgroundColor(n.getSubject().getColor());
			holder.tvSubject.setText(n.getSubject().toString());
		}

		return v;
	}

	static class Holder {
		TextView tvDate;
		TextView tvNote;
		View color;
		TextView tvSubject;
	}
}
