/*
 * Builds each homework row with a short text preview, the subject stripe and label, the due date
 * and a days-left badge, and keeps the homework items whose check box is ticked. Rows are recycled
 * through HomeworkHolder, so every field that differs between items is written on each getView
 * call. Ticking or unticking a box adds or removes that item in selectedHomework and then calls
 * the CheckListener, which can read the current selection through getSelectedHomework. The context
 * must be an Activity, because rows are inflated through its layout inflater.
 */
package mmi.android.timetable.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.interfaces.CheckListener;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.tools.Tools;

public class HomeworkAdapter extends ArrayAdapter<Homework>{
	private List<Homework> homeworklist;
	private Context context;
	private CheckListener listener;
	/**
	 * Homework items whose boxes are ticked, in the order they were ticked; it starts empty and
	 * outlives any single row.
	 */
	private Vector<Homework> selectedHomework;

	public HomeworkAdapter(Context context, List<Homework> data, CheckListener listener) {
		super(context, R.layout.homework_list_item, data);
		this.context = context;
		this.homeworklist = data;
		this.listener = listener;
		selectedHomework = new Vector<Homework>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HomeworkHolder holder = null;

		// A null convertView means a fresh row, so its child views are found once and kept in a
		// holder on the view's tag.
		if(v == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			v = inflater.inflate(R.layout.homework_list_item, parent, false);
			holder = new HomeworkHolder();
			holder.homework = (TextView) v.findViewById(R.id.tvListItemHomework);
			holder.homework.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/robotoLight.ttf"));

			holder.info = (TextView) v.findViewById(R.id.tvInfo);
			holder.subjectColor = v.findViewById(R.id.hwli_subjectColor);
			holder.done = (CheckBox) v.findViewById(R.id.cbDone);

			holder.isOnlyPic = (ImageView) v.findViewById(R.id.ivIsOnlyPhoto);
			holder.daysLeft = (TextView) v.findViewById(R.id.tvDaysLeft);
			holder.whiteCenter = v.findViewById(R.id.homework_list_item_whiteCenter);


			v.setTag(holder);
		} else {
			holder = (HomeworkHolder) v.getTag();
		}

		Homework h = homeworklist.get(position);

		String homework = h.getHomework();
		// Text over 50 characters is cut to its first 50 and given an ellipsis, so a 60-character
		// entry shows as 51 characters.
		if (homework.length() > 50) {
			homework = homework.substring(0, 50) + "\u2026";
		}

		holder.homework.setText(homework);

		String sDue = Tools.formatCalendar(context, h.getCalendar(), false);

		// Visibility is decided from the full text, not the shortened preview: an empty text shows
		// the picture icon and hides the text view.
		holder.isOnlyPic.setVisibility(h.getHomework().length() == 0 ? View.VISIBLE : View.GONE);
		holder.homework.setVisibility(h.getHomework().length() == 0 ? View.GONE : View.VISIBLE);

		// Homework with no subject gets a black stripe, the general label and the white centre
		// view; both branches set all three views, so nothing carries over from a recycled row.
		if (h.getSubject() == null){
			holder.subjectColor.setBackgroundColor(Color.BLACK);
			holder.info.setText(context.getString(R.string.general) + ", " + sDue);
			holder.whiteCenter.setVisibility(View.VISIBLE);
		}
		else {
            holder.subjectColor.setBackgroundColor(h.getSubject().getColor());
			holder.info.setText(h.getSubject().toString() + ", " + sDue);
			holder.whiteCenter.setVisibility(View.GONE);
		}

		int daysLeft = h.getDaysLeft();

		String sDaysLeft = "";

		// More than one day gives "N days", one day gives tomorrow and zero gives today; a
		// negative count leaves the string empty, which hides the badge below.
		if (daysLeft > 1)
			sDaysLeft = daysLeft + " " + context.getString(R.string.days_lower);
		else if (daysLeft == 1)
			sDaysLeft = context.getString(R.string.tomorrow);
		else if (daysLeft == 0)
			sDaysLeft = context.getString(R.string.today);

		if (sDaysLeft.length() > 0) {
			holder.daysLeft.setText(sDaysLeft);
			holder.daysLeft.setVisibility(View.VISIBLE);
		}
		else
			holder.daysLeft.setVisibility(View.GONE);

		// The old listener is taken off before the box shows whether this homework is selected, so
		// a recycled row's state changes no selection.
		holder.done.setOnCheckedChangeListener(null);
		// Whether a box is ticked depends on contains, which compares by Homework.equals.
		holder.done.setChecked(selectedHomework.contains(h));
		holder.done.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The item is looked up again by the captured position when the box changes,
					// not taken from the local variable.
					selectedHomework.add(homeworklist.get(position));
				}else {
					selectedHomework.remove(homeworklist.get(position));
				}
				listener.onCheckChanged();
			}
		});


		return v;
	}

	static class HomeworkHolder {
		TextView homework;
		TextView info;
		View subjectColor;
		CheckBox done;

		ImageView isOnlyPic;

		TextView daysLeft;

        View whiteCenter;
	}

	/**
	 * Returns the live selection vector itself, so later ticks and unticks show up in what the
	 * caller holds.
	 */
	public Vector<Homework> getSelectedHomework(){
		return this.selectedHomework;
	}
}
