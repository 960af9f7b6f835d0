/*
 * Dialog for picking a subject, an optional room and an A/B-week flag for a lesson, reporting the
 * choice through OnCreateLessonListener. The caller uses the show overload that takes all values;
 * it stores them in fields, and onCreateDialog later builds the spinner, room field and checkbox
 * from those fields. Only the save button calls the listener, while save, cancel and dismissal by
 * back each hide the soft keyboard.
 */
package mmi.android.timetable.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.DialogActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.Subject;

public class CreateLessonDialog extends DialogActivity{

	private Context context;
	private OnCreateLessonListener listener;
	
	private Subject subject;
	private String room;
	private boolean weekAB;
	private boolean showAB;
	
	/**
	 * Receives the selected subject, the room text as typed (possibly empty) and the checkbox
	 * state.
	 */
	public interface OnCreateLessonListener {
		void onOK(Subject subject, String room, boolean weekAB);
	}
	
	/**
	 * Stores the values the dialog is built with and shows it.
	 * @param context
	 */
	public void show(FragmentManager fm, Context context, Subject subject,
			String room, boolean weekAB, OnCreateLessonListener listener,
			boolean showAB) {
		
		this.context = context;
		this.subject = subject;
		this.room = room;
		this.listener = listener;
		this.weekAB = weekAB;
		this.showAB = showAB;
		show(fm, "createLesson");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. after a rotation), the values given to show are gone, so
		// the dialog is closed instead of being built without them.
		if (context == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The application object must be a Stundenplan, otherwise this cast throws.
		final Stundenplan stundenplan = (Stundenplan) context
				.getApplicationContext();
		// initilising the spinner:
		final Spinner subjects = new Spinner(context);
		// creating and settting the arrayadapter:
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item,
				Subject.subjectsToStringVector(stundenplan.getSubjects()));
		subjects.setAdapter(adapter);
		// subject must be non-null; its position in the subject list picks the initial spinner
		// entry.
		subjects.setSelection(subject.getPosition(context));
		// adding the listener for the Spinner:
		subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes getSubjects() directly. This holds because the adapter was built
				// from that same vector in the same order.
				subject = stundenplan.getSubjects().elementAt(position);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		//creating textView
		TextView title = new TextView(context);
		title.setText(R.string.room);
		title.setTextSize(15);
		
		
		final EditText et = new EditText(context);
		et.setHint(R.string.optional);
		et.setText(room);
		// room must be non-null; the cursor is put after the prefilled text.
		et.setSelection(room.length());
		// Posted so it runs once the field is attached and has a window token, then forces the
		// soft keyboard open.
		et.post(new Runnable() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 10, 0, 0);
		
		
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(0xfff5f5f5);
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(subjects);
		layout.addView(title);
		layout.addView(et);
		
		// Created even when it is not added to the layout, so ab.isChecked() on save still returns
		// the initial weekAB when A/B weeks are off.
		final CheckBox ab = new CheckBox(context);
		// With showAB false the box is hidden with GONE but still added when A/B weeks are
		// enabled, so its checked state is kept.
		if(!showAB)
			ab.setVisibility(View.GONE);
		ab.setChecked(weekAB);
		if(stundenplan.abWeekIsEnabled()){
			ab.setText("A & B");
			layout.addView(ab);	
		}
			
		// creating AlertDialog.builder
		return (new AlertDialog.Builder(context))
				.setView(layout)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								hideKeyboard(et);
							}
						})
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// subject is the latest spinner selection, and the room is read
								// straight from the field at the moment of saving.
								listener.onOK(subject, et.getText().toString(), ab.isChecked());
								hideKeyboard(et);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						hideKeyboard(et);
					}
				}).create();
	}
	
	/**
	 * Closes the soft keyboard using the window token of the room field.
	 */
	private void hideKeyboard(EditText et){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
