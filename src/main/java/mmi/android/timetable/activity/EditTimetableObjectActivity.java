package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mmi.android.timetable.R;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * Activity to display if the user selects a {@link mmi.android.timetable.object.TimetableObject TimetableObject}
 * to edit 
 */
public class EditTimetableObjectActivity extends CreateTimetableObjectActivity implements View.OnClickListener {

	/** Position of the selected timetableobject */
	private int position;


	@SuppressWarnings("deprecation")
	@TargetApi(14)
	@Override
	/** When the activity starts, the {@link mmi.android.timetable.object.TimetableObject  TimetableObject}
	 *  get loaded from the parent activity and the values will directly be displayed in the GUI
	 */
	protected void onCreate(Bundle savedInstanceState) {		
		// The theme has to be set before super.onCreate builds the views. Tablets keep the default
		// theme.
		if(!isTablet()){
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		// The caller must pass "lessonPosition". Without it the index is -1 and elementAt throws.
		position = getIntent().getIntExtra("lessonPosition", -1);		
		TimetableObject lesson = timetableObjects.elementAt(position);
		etRoom.setText(lesson.getRoom());
		btnTimeEnd.setText(lesson.getTimeEnd().toString());
		btnTimeStart.setText(lesson.getTimeStart().toString());		
		spLesson.setSelection(lesson.getLesson());
		hour = lesson.getLesson();		
		subject = lesson.getSubject();
		// The spinner index is the stored day minus 2, so day 2 selects the first entry.
		spDayOfWeek.setSelection(lesson.getDayOfWeek() -2);
		btnSelectSubject.setText(lesson.getSubject().toString());
		// Week mode 2 checks both boxes, 1 checks only week B, and any other value checks only
		// week A.
		if(lesson.getWeekMode() == TimetableObject.WEEK_AB){
			weekA.setChecked(true);
			weekB.setChecked(true);
		}else if(lesson.getWeekMode() == TimetableObject.WEEK_B){
			weekB.setChecked(true);
		}else{
			weekA.setChecked(true);
		}
	}
	/**
	 * Saves the timetableobject to the database
	 * Performs some checks to detect input errors, overrides Method from {@link mmi.android.timetable.activity.CreateTimetableObjectActivity CreateTimetableObjectActitvity}
	 */
	@Override
	protected void save() {
		// Only an end strictly before the start is rejected, so equal times are saved. When it is
		// rejected, nothing is stored and the activity stays open.
		if(timeEnd.isBefore(timeStart)){
			Toast.makeText(this, R.string.endBeforeStartLessonException, Toast.LENGTH_LONG).show();
		} else {			
			int weekMode = getWeekMode();
			TimetableObject tto = new TimetableObject(timeStart, timeEnd, subject, etRoom.getText().toString(), dayOfWeek, hour, weekMode);
			// The list and the database are written at the same position, so both must keep the
			// same order.
			timetableObjects.set(position, tto);
			setResult(RESULT_OK);
			timetableObjectDatabase.set(position, tto);
			sendDataToClient();
			setResult(RESULT_OK);
			if (!isTablet()) {
				startActivity(TimetableActivity.class);
			}
			TimetableWidgetProvider.update(this);
			finish();
		}
	}	
	
	@Override
	/** Overrides the default back button and simply finishes the activity
	 */
	public void onBackPressed() {		
		finish();
	}
}
