/*
 * Shows the timetable either as a week grid (TimetableView) or, in day mode, as a ViewPager of
 * single-day pages, and runs the dialogs that edit, copy, disable, retime and annotate lessons.
 * Both modes read and change the lesson list held by the application object Stundenplan, and each
 * lesson change is also written to TimetableObjectDatabase, followed by a repaint or pager rebuild
 * and usually a widget update. Edit mode is tied to a support ActionMode whose callback clears
 * edit and copy mode when it ends, while switching between day and week view goes through
 * restartFrag, which builds a new fragment. The static fields fragment, stundenplan and weekdays
 * are filled by onCreateView and read by the static day pages, so onCreateView must run before any
 * page is built. The shown week is 0 or 1, taken from the grid in week view or worked out from the
 * pager page in day mode.
 */
package mmi.android.timetable.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.AddMissedClasses;
import mmi.android.timetable.activity.CreateExamActivity;
import mmi.android.timetable.activity.CreateGradeActivity;
import mmi.android.timetable.activity.CreateHomeworkActivity;
import mmi.android.timetable.activity.EditSubjectActivity;
import mmi.android.timetable.activity.EditTimetableObjectActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.NoteActivity;
import mmi.android.timetable.activity.SelectTeacherActivity;
import mmi.android.timetable.activity.SetLessonTimeActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.preferences.GeneralPreferences;
import mmi.android.timetable.preferences.TimetablePreferences;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.view.SingleDayTimetableView;
import mmi.android.timetable.view.TimetableView;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * Serves as listener for the grid's lesson, cell and weekday callbacks and for the floating edit
 * button. A null timetableView is how most methods tell that day mode is shown.
 */
public class TimetableFragment extends MmiFragment implements TimetableView.TimetableViewListener, View.OnClickListener{
	
	/**this integer specifies the REQUEST_CODE for Stundenplan-related activity-results, a.e., editing a lesson*/
	private static final int EDIT = 26, REQUEST_EDIT_SUBJECT = 322, REQUEST_LESSON_TIMES_EDIT = 347, REQUEST_LESSON_TIMES = 312;
	/**this integer specifies the REQUEST_CODE for the subject-chooser*/
	public static final int REQUEST_SUBJECT = 21;
	
	/**
	 * Bundle key for the A/B navigation index, written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String SELECTION = "selection";
	
	
	/**
	 * Static so that the static DayPageSectionFragment can pass this instance as listener to each
	 * SingleDayTimetableView; the action mode also starts activities through it.
	 */
	private static TimetableFragment fragment;
	/**
	 * Set by the Copy item of the edit dialog; while copy mode is on, each tap on an empty cell
	 * creates a lesson with this lesson's subject and room.
	 */
	private TimetableObject copyLesson; //Lesson that is copied
	private MmiActivity activity;
	/**
	 * Static and cast from the application context; onCreateOptionsMenu and getTimetableWeekmode
	 * fetch it again, so they do not depend on onCreateView having run first.
	 */
	private static Stundenplan stundenplan; //current Stundenplan
	/**
	 * Only created in week view or by editTimetable; stays null in day mode.
	 */
	private TimetableView timetableView;
	private Subject editSubject, //the subject which is to be assigned to a cell if clicked
	 createLessonSubject;
	private ViewPager viewPager;
	/**
	 * Callback object passed to startSupportActionMode; a new one is made each time edit mode is
	 * entered.
	 */
	private ActionMode mode;
	/**
	 * Handle of the running action mode; onActivityResult finishes it on a non-OK result, which
	 * ends edit mode through onDestroyActionMode.
	 */
	private android.support.v7.view.ActionMode actionMode;
	/**
	 * Visible weekdays in display order, beginning at the configured first day; indexed by pager
	 * position and searched by getIndex.
	 */
	private static int[] weekdays;
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Allows the fragment to add the timetable menu to the host's options menu.
		setHasOptionsMenu(true);
		activity = (MmiActivity) getActivity();
		stundenplan = (Stundenplan) activity.getApplicationContext();
		// Five weekdays plus one each for Saturday and Sunday when they are enabled.
		int amountOfDays = 5;
		if(stundenplan.saturdayIsEnabled()) amountOfDays++;
		if(stundenplan.isSundayEnabled()) amountOfDays++;
		weekdays = new int[amountOfDays];
		// Steps day by day from the first day of the week and skips disabled weekend days.
		// Example: first day Wednesday, both weekend days off: Wed, Thu, Fri, then SATURDAY jumps
		// to SUNDAY, which is above SATURDAY and wraps to MONDAY, giving Mon and Tue.
		int day = stundenplan.getFirstDayOfWeek();
		for (int i = 0; i < amountOfDays; i++) {
			// A disabled Saturday is skipped by moving straight to SUNDAY, which the next check
			// may skip as well.
			if(day==TimetableObject.SATURDAY && !stundenplan.saturdayIsEnabled()) day=TimetableObject.SUNDAY;
			// With Sunday off, any value past SATURDAY wraps to MONDAY; with Sunday on, only
			// values past SUNDAY wrap.
			if(day>TimetableObject.SATURDAY && !stundenplan.isSundayEnabled()) day = TimetableObject.MONDAY;
			else if(day>TimetableObject.SUNDAY) day = TimetableObject.MONDAY;
			weekdays[i] = day;
			day++;
		}
		
		// Has to be set before the pager builds its pages, because each page passes this static
		// reference to its day view.
		fragment = this;
		
		if(stundenplan.showdayOnly()) {
			
			// Day mode uses the plain title bar; the A/B list navigation belongs to the week view
			// only.
			ActionBar ab = ((MmiActivity)getActivity()).getSupportActionBar();
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setDisplayShowTitleEnabled(true);
			
			View v = inflater.inflate(R.layout.tabs_layout, container, false);
			
			// The floating button opens edit mode through onClick, which in turn switches to the
			// week view.
			FloatingActionButton fab = (FloatingActionButton)v.findViewById(R.id.tabs_layout_fabbutton);
			fab.setVisibility(View.VISIBLE);
			fab.setColor(0xFFFF4444);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) fab.setAlpha(0.95f);
			fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_edit));
			fab.setOnClickListener(this);
			
			viewPager = (ViewPager) v.findViewById(R.id.pager);
			viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
			
			// Picks the page for today: its distance from the first day of the week, wrapped into
			// the week when negative, and moved into the second half of the pages when the current
			// week is not an A week. Example: five days, today two days after the first day, B
			// week: 2 + 5 = page 7.
			int currentday = Stundenplan.getDayOfWeek();
			int firstday = stundenplan.getFirstDayOfWeek();
			// For one particular first-day value, with only Sunday enabled, the first day is moved
			// back by one before the subtraction.
			if(stundenplan.isSundayEnabled() && !stundenplan.saturdayIsEnabled() && firstday==8) firstday--;
			int selectDay = currentday-firstday;
			int days = 5;
			if(stundenplan.saturdayIsEnabled()) days++;
			if(stundenplan.isSundayEnabled()) days++;
			if(selectDay<0) selectDay += days;
			if(!Tools.isAWeek(activity)) selectDay += days;
			viewPager.setCurrentItem(selectDay);
			
			
			return v;
		}
		
		else {
			// Week view: the grid fills the whole container and is returned as the fragment's
			// view.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			timetableView = new TimetableView(activity, this);
			timetableView.setLayoutParams(params);	
			// The static edit flag survives restartFrag, so a rebuilt fragment comes back in edit
			// mode with the first subject preselected and its action mode started.
			if(TimetableActivity.editMode) {
				timetableView.setEditMode(TimetableActivity.editMode);
				if(stundenplan.getSubjects().size()>0) editSubject = stundenplan.getSubjects().elementAt(0);
				actionMode = activity.startSupportActionMode(new ActionMode());
			}
			
			
			// With A/B weeks the action bar becomes a two-item list; picking an item switches the
			// grid's week and repaints.
			if(stundenplan.abWeekIsEnabled()) {
				ActionBar actionbar = ((MmiActivity)getActivity()).getSupportActionBar();
				String weekA = String.format(activity.getString(R.string.xWeek), "A");
				String weekB = String.format(activity.getString(R.string.xWeek), "B");	
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_item_white, new String[]{weekA, weekB});
				ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
					
					@Override
					public boolean onNavigationItemSelected(int itemPosition, long itemId) {
						// Position 0 selects week 0 (A) and any other position week 1 (B).
						timetableView.setWeekmode(itemPosition==0?0:1);
						timetableView.repaint();
						return false;
					}
				};
				actionbar.setDisplayShowTitleEnabled(false);
				actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionbar.setListNavigationCallbacks(adapter, navigationListener);
				// A restored index wins, and otherwise the
				// current A/B week is preselected.
				int position = savedInstanceState != null ? savedInstanceState.getInt(SELECTION) : Tools.isAWeek(activity) ? 0 : 1;
				actionbar.setSelectedNavigationItem(position);
			}
			return timetableView;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The floating button enters edit mode with no particular lesson.
		editTimetable();
	}
	
	@Override
	public void onResume() {
		// Repaints before the fragment resumes, so the grid reflects the lesson list as it stands
		// on return.
		if(timetableView!=null) timetableView.repaint();
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		ActionBar ab = ((MmiActivity)getActivity()).getSupportActionBar();
		// Saves the index of the selected navigation item, which onCreateView reads back as the
		// preselected A/B week.
		outState.putInt(SELECTION, ab.getSelectedNavigationIndex());
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK finishes the running action mode and so leaves edit mode.
		if(resultCode==Activity.RESULT_OK) {
			if (requestCode == EDIT) {
				updateTimetableView();
			} else if(requestCode == REQUEST_SUBJECT) {
				if(data!=null) {
					// If no action mode is running, one is started and the grid is put into edit
					// mode before the subject is taken.
					if(actionMode==null) {
						actionMode = activity.startSupportActionMode(new ActionMode());
						timetableView.setEditMode(true);
					}
					// The returned "subjectIndex" picks the subject that later taps on empty cells
					// will use.
					this.editSubject = stundenplan.getSubjects().elementAt(data.getIntExtra("subjectIndex", -1));
				}
			} else if(requestCode == REQUEST_EDIT_SUBJECT) {
				updateTimetableView();
			} else if(requestCode==REQUEST_LESSON_TIMES_EDIT||requestCode==REQUEST_LESSON_TIMES) {
				// lesson times were changed, nothing to do here
			}
			
			else {
				// In day mode the view is switched to week mode with the static edit flag set, and
				// the rebuilt fragment enters edit mode; in week mode edit mode starts right here.
				if(stundenplan.showdayOnly()) {
					stundenplan.setShowDayOnly(false);
					TimetableActivity.editMode = true;
					restartFrag();
				} else {
					// Without any subject a hint asks the user to create one first, but edit mode
					// still starts.
					if(stundenplan.getSubjects().size()==0) Toast.makeText(activity, R.string.createsubjectfirst, Toast.LENGTH_LONG).show();
					else editSubject = stundenplan.getSubjects().elementAt(0);
					timetableView.setEditMode(true);
					if(mode==null) mode = new ActionMode();
					// The handle returned here is not stored, so the non-OK branch below cannot
					// finish this action mode through actionMode.
					activity.startSupportActionMode(mode);
				}
			}
		} else {
			if(actionMode!=null) actionMode.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateTimetableView() {
		// In day mode a fresh adapter rebuilds the day pages from the current lesson list; the
		// page index is read first and restored so the user stays on the same day.
		if(stundenplan.showdayOnly()) {
			
			int pos = viewPager.getCurrentItem();
			viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
			viewPager.setCurrentItem(pos);
		} else {
			timetableView.repaint();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Fills activity and stundenplan when they are still null, since the menu reads settings
		// from stundenplan.
		if(activity==null) activity = (MmiActivity) getActivity();
		if(stundenplan==null) stundenplan = (Stundenplan) activity.getApplicationContext();
		inflater.inflate(R.menu.showtimetablemenu, menu);
		
		// On phones the info, beta and teacher timetable items are hidden.
		if(!activity.isTablet()) {
			menu.findItem(R.id.timetableInfo).setVisible(false);
			menu.findItem(R.id.becomeBetaTester).setVisible(false);
			menu.findItem(R.id.showTeachersTimetable).setVisible(false);
		}
		
		// Icon and title show the mode the toggle switches to: day mode shows the week icon, and
		// the reverse.
		menu.findItem(R.id.toggleTimetableView).setIcon(stundenplan.showdayOnly()?R.drawable.ic_weekview:R.drawable.ic_dayview);
		menu.findItem(R.id.toggleTimetableView).setTitle(stundenplan.showdayOnly()?R.string.week:R.string.day);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case R.id.showTeachersTimetable:
			Intent i = new Intent(activity, SelectTeacherActivity.class);
			i.putExtra("selectTeacher", false);
			startActivity(i);
			break;
			
		case R.id.timetableInfo:
			new MaterialDialog.Builder(getActivity())
			.title(R.string.about)
			.content(Html.fromHtml(getString(R.string.aboutTimetable)))
			.build()
			.show();
			break;
			
		case R.id.action_showAllNotes:
			startActivity(new Intent(activity, NoteActivity.class));
			break;
			
		// Tablets open the general preferences. Phones open the timetable preferences, record
		// TimetableActivity as the target for the back key there, and finish the current activity.
		case R.id.timetableSettings:
			if(activity.isTablet()) {
				activity.startActivity(GeneralPreferences.class);
			} else {
				activity.startActivity(TimetablePreferences.class);
				stundenplan.setTimetableSettingsBackKeyAction(TimetableActivity.class);
				getActivity().finish();
			}
			break;
			
		// Opens the lesson-time editor, whose result code makes onActivityResult do nothing.
		case R.id.tamSetLessonTimes:
			startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES);
			break;
			
		case R.id.toggleTimetableView:
			// Icon and title are set from the setting before it is flipped, so they describe the
			// mode the next tap would switch back to.
			item.setIcon(stundenplan.showdayOnly()?R.drawable.ic_dayview:R.drawable.ic_weekview);
			item.setTitle(stundenplan.showdayOnly()?R.string.day: R.string.week);
			stundenplan.setShowDayOnly(!stundenplan.showdayOnly());
			// Rebuilds the fragment so that onCreateView builds the other view.
			restartFrag();
			break;
		}
		
		// Every item is also passed to the superclass, and its return value is returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void editTimetable() {
		// Enters edit mode without a lesson or position.
		editTimetable(null, -1);
	}
	/**
	 * Enters edit mode on the week grid. The first branch runs while lesson times are not yet
	 * marked as set and fills default times first; the second shows an info dialog unless the user
	 * turned it off. The lesson and position arguments are not read.
	 */
	private void editTimetable(TimetableObject lesson, int position) {
		
		if(!stundenplan.areTimesSet()) {
			// Preselects the first subject, if any, as the subject for tapped cells.
			if(stundenplan.getSubjects().size()!=0) editSubject=stundenplan.getSubjects().get(0);
			
			// Each pair compares the stored start and end of one lesson with the reference times
			// 7:55 and 8:40 and, where Time.compareTo returns true, writes a fixed default;
			// lessons 1 to 14 get consecutive slots, lesson 1 for example 8:40 to 9:25.
			if(stundenplan.getTimeStartForLesson(1).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(8, 40), 1); 
			if(stundenplan.getTimeEndForLesson(1).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(9, 25), 1);
			
			if(stundenplan.getTimeStartForLesson(2).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(9, 45), 2); 
			if(stundenplan.getTimeEndForLesson(2).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(10, 30), 2);
			
			
			if(stundenplan.getTimeStartForLesson(3).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(10, 35), 3); 
			if(stundenplan.getTimeEndForLesson(3).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(11, 20), 3);
			
			if(stundenplan.getTimeStartForLesson(4).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(11, 35), 4); 
			if(stundenplan.getTimeEndForLesson(4).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(12, 20), 4);
			
			
			if(stundenplan.getTimeStartForLesson(5).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(12, 25), 5); 
			if(stundenplan.getTimeEndForLesson(5).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(13, 10), 5);
			
			if(stundenplan.getTimeStartForLesson(6).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(13, 15), 6); 
			if(stundenplan.getTimeEndForLesson(6).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(14, 0), 6);
			
			
			if(stundenplan.getTimeStartForLesson(7).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(14, 0), 7); 
			if(stundenplan.getTimeEndForLesson(7).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(14, 45), 7);
			
			
			if(stundenplan.getTimeStartForLesson(8).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(14, 45), 8); 
			if(stundenplan.getTimeEndForLesson(8).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(15, 30), 8);
			
			
			if(stundenplan.getTimeStartForLesson(9).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(15, 35), 9); 
			if(stundenplan.getTimeEndForLesson(9).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(16, 20), 9);
			
			
			if(stundenplan.getTimeStartForLesson(10).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(16, 25), 10); 
			if(stundenplan.getTimeEndForLesson(10).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(17, 10), 10);
			
			
			if(stundenplan.getTimeStartForLesson(11).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(17, 15), 11); 
			if(stundenplan.getTimeEndForLesson(11).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(18, 0), 11);
			
			
			if(stundenplan.getTimeStartForLesson(12).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(18, 0), 12); 
			if(stundenplan.getTimeEndForLesson(12).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(18, 45), 12);
			
			
			if(stundenplan.getTimeStartForLesson(13).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(18, 45), 13); 
			if(stundenplan.getTimeEndForLesson(13).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(19, 30), 13);
			
			
			if(stundenplan.getTimeStartForLesson(14).compareTo(new Time(7, 55)))
				stundenplan.setTimeStart(new Time(19, 45), 14); 
			if(stundenplan.getTimeEndForLesson(14).compareTo(new Time(8, 40)))
				stundenplan.setTimeEnd(new Time(20, 30), 14);
			
			
			
			// After the maximum of 15 lessons is set and times are marked as set, later calls take
			// the second branch.
			stundenplan.setMaxLessons(15);
			stundenplan.setTimesSet(true);
			
			
			
			
			// In day mode the view switches to week mode and is rebuilt, and the static edit flag
			// makes the new fragment start in edit mode.
			if(stundenplan.showdayOnly()) {
				stundenplan.setShowDayOnly(false);
				restartFrag();
				TimetableActivity.editMode = true;
			} else
			timetableView.setEditMode(true);
			
			
			// In day mode no grid exists, so a view that is never shown is created; the action
			// mode callback reads and changes timetableView and would otherwise hit null.
			if(timetableView==null) timetableView = new TimetableView(activity, fragment);
			mode = new ActionMode(); 
			actionMode = ((MmiActivity)getActivity()).startSupportActionMode(mode);
			
		} else {
			
			// Day mode is left the same way as in the first branch before edit mode starts.
			if(stundenplan.showdayOnly()) {
				stundenplan.setShowDayOnly(false);
				restartFrag();
				TimetableActivity.editMode = true;
			}
			
			
			if(!stundenplan.areTimesSet()) {
				startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES);
			}
			// The first subject, if any, becomes the subject placed on tapped cells.
			if(stundenplan.getSubjects().size()>0) this.editSubject = stundenplan.getSubjects().elementAt(0);
			if(timetableView==null) timetableView = new TimetableView(activity, fragment);
			timetableView.setEditMode(true);
			mode = new ActionMode();
			actionMode = ((MmiActivity)getActivity()).startSupportActionMode(mode);
			
			// The hint is shown until the user ticks the box; both the OK button and cancelling
			// store the box's state.
			if(stundenplan.showEditTimetableInfo()) {
				final CheckBox cb = new CheckBox(activity);
				cb.setText(R.string.neverShowAgain);
				TextView message = new TextView(activity);
				// Older platforms get a different text and white text colours.
				message.setText(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1?R.string.editTimetableInfoGinger:R.string.editTimetableInfoHoney);
				message.setTextSize(18f);
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
					cb.setTextColor(Color.WHITE);
					message.setTextColor(Color.WHITE);
				}
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(message);
				layout.addView(cb);
				layout.setPadding(10, 10, 10, 10);
				ScrollView scrollView = new ScrollView(activity);
				scrollView.addView(layout);
				
				new AlertDialog.Builder(activity)
				.setView(scrollView)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stundenplan.setShowEditTimetableInfo(!cb.isChecked());
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						stundenplan.setShowEditTimetableInfo(!cb.isChecked());
					}
				})
				.setPositiveButton(R.string.setLessonTimes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Opens the lesson-time editor; its result code makes onActivityResult do
						// nothing.
						startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES_EDIT);
					}
				})
				.show();
			}
		}
	}
	
	private void restartFrag() {
		// A TimetableActivity host is restarted; any other host is cast to MainActivity, which
		// gets a new TimetableFragment, so settings changed before this call are read again in
		// onCreateView.
		if (activity instanceof TimetableActivity) {
			((TimetableActivity)activity).restart();
		} else {
			((MainActivity)activity).setCurrentFragment(new TimetableFragment(), null, false);
		}
	}
	
	@Override
	public void onLessonLongClick(int position) {
		// A long click opens the same dialog as a normal click.
		onLessonClick(position);
	}
	
	@Override
	public void onEditClick() {
		editTimetable();
	}
	
	@Override
	public void onDayOfWeekClick(final int dayOfWeek) {
		
		// Uses timetableView to find the shown week, so this dialog works only in week view; the
		// title is the weekday name and that weekday's date in the shown week.
		String title = getWeekdayTitle(dayOfWeek) + ", " + Tools.formatCalendar(getActivity(), Tools.getDate(activity, dayOfWeek, timetableView.getWeekmode()),false); 
		String[] items = new String[]{
				getString(R.string.deactivateAllLessons), 
				getString(R.string.activateAllLessons), 
				getString(R.string.entire_day_absent),
				String.format(getString(R.string.showNotesForWeekday), getWeekdayTitle(dayOfWeek)),
				getString(R.string.showAllNotes) 
		};
		new MaterialDialog.Builder(activity)
		.title(title)
		.items(items)
		.itemsCallback(new MaterialDialog.ListCallback() {
			
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int which, String text) {
				// Items 0 and 1 run the weekday task; AsyncTask takes strings here, so the weekday
				// and the enable flag (true only for item 1) are sent as text, for example "true"
				// for Activate all.
				if(which<=1) {
					new DisableLessonsForWeekday()
					.execute(Integer.toString(dayOfWeek), Boolean.toString(which==1));
				}
				else if(which==2) {
					// Opens the missed-classes screen for that weekday's date in the shown week,
					// passed as milliseconds.
					Intent i = new Intent(getActivity(), AddMissedClasses.class);
					i.putExtra("calendar", Tools.getDate(getActivity(), dayOfWeek, timetableView.getWeekmode()).getTimeInMillis());
					startActivity(i);
				} else {
					Intent showNotes = new Intent(activity, NoteActivity.class);
					// Item 3 filters notes by weekday; item 4 opens all notes without an extra.
					if(which==3) showNotes.putExtra("noteDate", dayOfWeek);
					startActivity(showNotes);
				}
			}
		})
		.build()
		.show();
	}
	
	/**
	 * Opens the lesson editor; a RESULT_OK under EDIT then refreshes the view.
	 */
	public void onEditClick(int position) {
		Intent intent = new Intent(activity, EditTimetableObjectActivity.class);
		intent.putExtra("lessonPosition", position);
		startActivityForResult(intent, EDIT);
	}
	public void onDeleteClick(int position) {
		TimetableObject lesson = stundenplan.getLessons().elementAt(position);
		// Lessons that belong to one week only, and all lessons when A/B weeks are off, are
		// removed from the list and their database row deleted at the same index.
		if(lesson.getWeekMode()==TimetableObject.WEEK_A || lesson.getWeekMode()==TimetableObject.WEEK_B || !stundenplan.abWeekIsEnabled()) {
			stundenplan.getLessons().remove(position);
			new TimetableObjectDatabase(activity).deleteRow(position);
		} else {
			// A lesson for both weeks is kept for the week not shown: if the shown week equals
			// WEEK_A it becomes WEEK_B, otherwise WEEK_A.
			int weekmode = weekmode()==TimetableObject.WEEK_A?TimetableObject.WEEK_B:TimetableObject.WEEK_A;
			lesson.setWeekMode(weekmode);
			stundenplan.getLessons().set(position, lesson);
			new TimetableObjectDatabase(activity).set(position, lesson);
		}
		updateTimetableView();
		TimetableWidgetProvider.update(activity);
	}
	
	/**
	 * Returns the shown week: from the grid in week view, or from the pager page in day mode.
	 */
	private int weekmode() {
		int weekmode;
		if(timetableView!=null) {
			weekmode = timetableView.getWeekmode();
		} else {
			// index of the last page belonging to week A
			int max = 4;
			if(stundenplan.saturdayIsEnabled()) max++;
			if(stundenplan.isSundayEnabled()) max++;
			int page = viewPager.getCurrentItem();
			// Example with five days: pages 0 to 4 belong to week A and pages 5 to 9 to week B, so
			// page 6 gives 1.
			weekmode = page > max ? 1 : 0;
		}
		return weekmode;
	}
	
	@Override
	public void onEmptyLessonClick(int hour, int day, int weekmode) {
		// Without A/B weeks, or while copying, a new lesson is placed in both weeks whatever week
		// was tapped.
		if (!stundenplan.abWeekIsEnabled() || (timetableView!=null && timetableView.isCopyMode())) weekmode = TimetableObject.WEEK_AB;
		
		
		// Taps on empty cells only act in edit or copy mode.
		if(timetableView!=null&&(timetableView.isEditMode()||timetableView.isCopyMode())) {
			
			if(timetableView.isCopyMode()) {
				
					// The pasted lesson takes its start and end from the lesson-time table for the
					// tapped hour and its subject and room from copyLesson; copy mode stays on, so
					// every further tap pastes again until the action mode ends.
					TimetableObject lesson = new TimetableObject(
							stundenplan.getTimeStartForLesson(hour), stundenplan.getTimeEndForLesson(hour),
							copyLesson.getSubject(), copyLesson.getRoom(), day, hour, weekmode);
					stundenplan.getLessons().add(lesson);
					new TimetableObjectDatabase(activity).add(lesson);
					
					timetableView.repaint();
					
					TimetableWidgetProvider.update(activity);
					
			} else {
				
				if(editSubject!=null && stundenplan.getSubjects().size()!=0) {
					// Opens the lesson dialog for a new lesson (edit false) with an empty room and
					// the A & B box unticked.
					createLesson(editSubject, "", false, true, hour, day, false, -1);
					
				} else {
					Toast.makeText(activity, R.string.createsubjectfirst, Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
	/**
	 * Returns the position of a weekday in weekdays, or -1 when that day is not shown.
	 */
	private int getIndex(int value) {
		for (int i = 0; i < weekdays.length; i++) {
			if(weekdays[i]==value) return i;
		}
		return -1;
	}
	@Override
	public void onLessonClick(final int position) {
		// Edit mode gets a dialog for changing the lesson itself; otherwise the dialog offers
		// notes, subject tasks and time changes.
		if(timetableView!=null && timetableView.isEditMode()) {
			
			final TimetableObject lesson = stundenplan.getLessons().elementAt(position);
			// The date of the lesson's weekday in the shown week; the third item reads "disable
			// for <date>" if the lesson is enabled on that date and "enable" otherwise.
			Calendar disable = Tools.getDate(activity, lesson.getDayOfWeek(), getTimetableWeekmode());
			String elimination;
			
			if(lesson.isEnabled(disable)) {
				elimination = String.format(getString(R.string.disable_for), Tools.formatCalendar(getActivity(),disable,false));
			} else {
				elimination = getString(R.string.enable_lesson);
			}
			String[] items = {getString(R.string.edit), getString(R.string.copy), elimination, getString(R.string.delete), getString(R.string.changeTimeOfThisLesson), getString(R.string.changeTimeOfAllLessons)};
			new MaterialDialog.Builder(activity)
			.title(lesson.getSubject().toString())
			.items(items)
			.itemsCallback(new MaterialDialog.ListCallback() {
				
				@Override
				public void onSelection(MaterialDialog materialDialog, View view, int which, String text) {
						if(which==0) { //Editieren
						// Reopens the lesson dialog in edit mode at this position, with the A & B
						// box ticked for a both-weeks lesson.
						createLesson(lesson.getSubject(),
								lesson.getRoom(), 
								lesson.getWeekMode()==TimetableObject.WEEK_AB, 
								true, -1, -1, true, position);
						} else if(which==1) {
							Toast.makeText(activity, R.string.tapAnywhereToPaste, Toast.LENGTH_LONG).show();
							// Copy mode stays on until the action mode ends; onEmptyLessonClick
							// reads copyLesson for each paste.
							timetableView.setCopyMode(true);
							
							copyLesson = stundenplan.getLessons().elementAt(position);
							
						} else if(which==2){
							// Toggles the lesson's disabled state in the background.
							new LessonDisabler().execute(lesson);
							
						}
						else if(which==3) { //Löschen
							TimetableObjectDatabase database = new TimetableObjectDatabase(activity); 
							// Deleting a both-weeks lesson in edit mode keeps it for the week that
							// is not shown. Without A/B weeks it is removed, as in onDeleteClick.
							if(lesson.getWeekMode()==TimetableObject.WEEK_AB && stundenplan.abWeekIsEnabled()) {
								lesson.setWeekMode(timetableView.getWeekmode()!=TimetableObject.WEEK_A?TimetableObject.WEEK_A:TimetableObject.WEEK_B);
								stundenplan.getLessons().set(position, lesson);
								database.set(position, lesson);
							}
							else {
								stundenplan.getLessons().remove(position);
								database.deleteRow(position);
							}
							timetableView.repaint();
						} else if(which==4) { //time
							// Changes the time of this single lesson only.
							setLessonTime(lesson, true);
						} else {
							startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES);
						}
					
				}
			})
			.build()
			.show();
		} else {
			// The lesson is looked up again through the application context.
			final TimetableObject lesson = ((Stundenplan)activity.getApplicationContext()).getLessons().elementAt(position);
			Calendar disable = Tools.getDate(activity, lesson.getDayOfWeek(), getTimetableWeekmode());
			String elimination;
			if(lesson.isEnabled(disable)) {
				elimination = String.format(getString(R.string.disable_for), Tools.formatCalendar(getActivity(),disable,false));
			} else {
				elimination = getString(R.string.enable_lesson);
			}
			
			new MaterialDialog.Builder(activity)
			.title(lesson.getSubject()+" "+lesson.getTimeStart().toString() + " \u2013 " + lesson.getLastLessonTimeEnd(activity).toString())
			.items(new String[]{
					getString(R.string.showNotes),
					getString(R.string.addNote), 
					getString(R.string.subjectOptions),
					elimination,
					getString(R.string.changeTimeOfThisLesson),
					getString(R.string.changeTimeOfAllLessons),
					getString(R.string.edit)
			})
			.itemsCallback(new MaterialDialog.ListCallback() {
				
				@Override
				public void onSelection(MaterialDialog materialDialog, View view, int index, String text) {
					switch(index) {
					case 0: //Show Notes
						Intent i = new Intent(activity, NoteActivity.class);
						// Notes are filtered by the subject's position and the lesson's weekday.
						i.putExtra("subjectIndex", lesson.getSubject().getPosition(activity));
						i.putExtra("noteDate", lesson.getDayOfWeek());
						startActivity(i);
						break;
					case 1: //Add note
						// The note is dated on the lesson's weekday in the shown week.
						addNote(Tools.getDate(activity, lesson.getDayOfWeek(), getTimetableWeekmode()), lesson);
						break;
					case 2: //Subject options
						String[] items = {getString(R.string.createhomework), getString(R.string.createExam), getString(R.string.addGrade), getString(R.string.edit)};
						new MaterialDialog.Builder(activity)
						.title(R.string.subjectOptions)
						.items(items)
						.itemsCallback(new MaterialDialog.ListCallback() {
							
							@Override
							public void onSelection(MaterialDialog materialDialog, View view, int index, String charSequence) {
								switch (index) {
								case 0:
									Intent i = new Intent(activity, CreateHomeworkActivity.class);
									i.putExtra("subjectIndex", lesson.getSubject().getPosition(activity));
									startActivity(i);
									break;
								case 1:
									i = new Intent(activity, CreateExamActivity.class);
									i.putExtra("subjectIndex", lesson.getSubject().getPosition(activity));
									startActivity(i);
									break;
								case 2:
									i = new Intent(activity, CreateGradeActivity.class);
									// The grade screen reads the subject from "subjectPos", not
									// "subjectIndex".
									i.putExtra("subjectPos", lesson.getSubject().getPosition(activity));
									startActivity(i);
									break;
								case 3:
									i = new Intent(activity, EditSubjectActivity.class);
									i.putExtra("subjectIndex", lesson.getSubject().getPosition(activity));
									// The result code makes onActivityResult refresh the view
									// after the subject is edited.
									startActivityForResult(i, REQUEST_EDIT_SUBJECT);
									break;
								default:
									break;
								}
							}
						})
						.build()
						.show();						
						break;
					case 3: //Disable lesson
						new LessonDisabler().execute(lesson);
						break;
					case 4: //chage time of this lesson
						// Goes straight to the time dialog in day mode, or when
						// getSameLessonAmountAfter reports 1; otherwise the user first picks which
						// lesson to change.
						setLessonTime(lesson, timetableView==null || lesson.getSameLessonAmountAfter(activity, getTimetableWeekmode()) == 1);
						break;
					case 5: //change time of all lessons
						startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES);
						break;
					case 6: //Edit
						editTimetable(lesson, position);
						break;
					default: break;
					}
				}
			})
			.build()
			.show();
		}
	}
	
	private void setLessonTime(final TimetableObject lesson, boolean single) {
		
		// Without single, a spinner lists the lesson numbers the user can pick before the time
		// dialog opens.
		if(!single) {
			int amount = lesson.getSameLessonAmountAfter(activity, getTimetableWeekmode());
			String[] lessonNumbers = new String[amount];
			// Lesson numbers in the spinner are getLesson() plus one. Example: getLesson() 2 and
			// amount 3 fill "3", "4", "5".
			for(int i = (lesson.getLesson()+1); i <= lesson.getLesson()+amount; i++) {
				lessonNumbers[i-lesson.getLesson()-1] = Integer.toString(i);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, lessonNumbers);
			TextView tv = new TextView(activity);
			tv.setTextSize(16f);
			tv.setText(R.string.chooseLessonToChangeTime);
			final Spinner spinner = new Spinner(activity);
			spinner.setAdapter(adapter);
			
			LinearLayout parent = new LinearLayout(activity);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.addView(tv);
			parent.addView(spinner);
			
			new MaterialDialog.Builder(activity)
			.title(getWeekdayTitle(lesson.getDayOfWeek()))
			.customView(parent)
			.negativeText(R.string.cancel)
			.positiveText(R.string.ok)
			.positiveColor(getResources().getColor(R.color.dialog_button_color))
			.negativeColor(getResources().getColor(R.color.dialog_button_color))
			.callback(new MaterialDialog.Callback() {
				@Override
				public void onPositive(MaterialDialog materialDialog) {
					TimetableObject tto;
					// The first entry stands for the clicked lesson itself; any other entry is
					// found among the following identical lessons by its number minus one, so "5"
					// finds getLesson() 4.
					if(spinner.getSelectedItemPosition() == 0) {
						tto = lesson;
					} else {
						tto = getLesson(lesson.getSameLessonsAfter(activity, getTimetableWeekmode()), Integer.parseInt(spinner.getSelectedItem().toString())-1);
					}
					// The chosen lesson reopens this method in single mode.
					setLessonTime(tto, true);
				}
				
				@Override
				public void onNegative(MaterialDialog materialDialog) {}
				
			})
			.build()
			.show();
		} else {
			String title = getWeekdayTitle(lesson.getDayOfWeek()) + ", ";
			int hour = lesson.getLesson();
			String sHour;
			// Builds the ordinal from the 0-based lesson number: hour 0 gives "1st lesson" and
			// hour 3 gives "4th lesson".
			if(hour==0) sHour = "1"+getString(R.string.st)+" "+getString(R.string.lesson);
			else if(hour==1) sHour = "2"+getString(R.string.nd)+" "+getString(R.string.lesson);
			else if(hour==2) sHour = "3"+getString(R.string.rd)+" "+getString(R.string.lesson);
			else sHour = (hour+1)+getString(R.string.th)+" "+getString(R.string.lesson);
			title+=sHour;
			// Copies, so the time pickers change only these values and the lesson stays as it is
			// until Save.
			final Time start = new Time(lesson.getTimeStart().getHour(), lesson.getTimeStart().getMinute());
			final Time end = new Time(lesson.getTimeEnd().getHour(), lesson.getTimeEnd().getMinute());
			TextView tvStart = new TextView(activity);
			tvStart.setText(R.string.start);
			final Button btnStart = new Button(activity);
			btnStart.setText(lesson.getTimeStart().toString());
			btnStart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							start.setHour(hourOfDay);
							start.setMinute(minute);
							btnStart.setText(start.toString());
						}
					}, start.getHour(), start.getMinute(), Time.is24()).show();
				}
			});
			TextView tvEnd = new TextView(activity);
			tvEnd.setText(R.string.end);
			final Button btnEnd = new Button(activity);
			btnEnd.setText(lesson.getTimeEnd().toString());
			btnEnd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							end.setHour(hourOfDay);
							end.setMinute(minute);
							btnEnd.setText(end.toString());
						}
					}, end.getHour(), end.getMinute(), Time.is24()).show();
				}
			});
			
			LinearLayout parent = new LinearLayout(activity);
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
				tvStart.setTextColor(Color.WHITE);
				tvEnd.setTextColor(Color.WHITE);
			}
			parent.setPadding(10, 10, 10, 10);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.addView(tvStart);
			parent.addView(btnStart);
			parent.addView(tvEnd);
			parent.addView(btnEnd);
			
			new MaterialDialog.Builder(activity)
			.negativeText(R.string.cancel)
			.customView(parent)
			.title(title)
			.positiveText(R.string.save)
			.positiveColor(getResources().getColor(R.color.dialog_button_color))
			.negativeColor(getResources().getColor(R.color.dialog_button_color))
			.callback(new MaterialDialog.Callback() {
				
				@Override
				public void onPositive(MaterialDialog materialDialog) {
					
					// Save writes the picked times into the lesson and stores it at the position
					// returned by getPosition.
					lesson.setTimeStart(start);
					lesson.setTimeEnd(end);
					
					new TimetableObjectDatabase(activity).set(lesson.getPosition(activity), lesson);
					// Only the day pager is rebuilt here, when no grid exists.
					if(timetableView==null) updateTimetableView();
					
					TimetableWidgetProvider.update(activity);
				}
				
				@Override
				public void onNegative(MaterialDialog materialDialog) {}
			})
			.build()
			.show();
		}
	}
	
	/**
	 * Returns the first lesson with the given 0-based number, or null when none matches.
	 */
	private TimetableObject getLesson(Vector<TimetableObject> lessons, int lesson) {
		for (TimetableObject o : lessons) {
			if(o.getLesson()==lesson) return o;
		}
		return null;
	}
	/**
	 * Shows a text field for a note on this lesson's subject and date; Save stores the note in
	 * NoteDatabase and adds it to the notes list in memory.
	 */
	private void addNote(Calendar date, TimetableObject lesson) {
		TextView tv = new TextView(activity);
		tv.setTextSize(17f);
		tv.setText(String.format(getString(R.string.noteFor), lesson.getSubject().toString(), Tools.formatCalendar(getActivity(), date, true)));
		final EditText et = new EditText(activity);
		
		LinearLayout parent = new LinearLayout(activity);
		parent.setPadding(10, 10, 10, 10);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(tv);
		parent.addView(et);
		
		new AlertDialog.Builder(activity)
		.setView(parent)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Note note = new Note(lesson.getSubject(), date, et.getText().toString());
				
				new NoteDatabase(activity).add(note);
				
				stundenplan.getNotes().add(note);
			}
		})
		.show();
	}
	
	/**
	 * Same result as weekmode(): the grid's week in week view, or in day mode week B for pages
	 * after the last A page.
	 */
	private int getTimetableWeekmode() {
		int weekmode;
		if(timetableView!=null) {
			weekmode = timetableView.getWeekmode();
		} else {
			int page = viewPager.getCurrentItem();
			// Example with Saturday on: totalDays is 5, pages 0 to 5 are week A and pages 6 to 11
			// week B.
			int totalDays = 4;
			stundenplan = (Stundenplan)getActivity().getApplicationContext();
			if(stundenplan.saturdayIsEnabled()) totalDays++;
			if(stundenplan.isSundayEnabled()) totalDays++;
			if(page > totalDays) {
				weekmode=1;
				page -= totalDays;
				page--;
			} else weekmode=0;
			
		}
		return weekmode;
	}
	
	/**
	 * Works out the calendar date of a weekday in a given week from positions in weekdays: the day
	 * offset is the selected index minus today's index, with today's index moved by seven when the
	 * given week differs from the current one.
	 */
	private Calendar getDate(int day, int weekMode) {
		Calendar date = Calendar.getInstance();
		int weekMode_now = Tools.getWeekMode(activity);
		int today = getIndex(Stundenplan.getDayOfWeek());
		int selectedDay = getIndex(day);
		// Example: today at index 1, selected day at index 3: same week gives +2 days; a later
		// week moves today to -6 and gives +9 days.
		if(weekMode>weekMode_now) today-=7;
		else if(weekMode<weekMode_now) today+=7;
		int adjust = 0;
		if(!stundenplan.saturdayIsEnabled()) adjust++;
		if(!stundenplan.isSundayEnabled()) adjust++;
		
		int addDays = selectedDay-today;
		
		// Calendar is lenient by default, so a day of month outside the month rolls into the next
		// or previous month.
		date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH)+addDays);
		return date;
	}
	
	/**
	 * Maps Calendar weekday constants to names; any other value, Sunday included, gives Sunday.
	 */
	private String getWeekdayTitle(int dayOfWeek) {
		switch(dayOfWeek) {
		case Calendar.MONDAY: 
			return getString(R.string.monday);
		case Calendar.TUESDAY:
			return getString(R.string.tuesday);
		case Calendar.WEDNESDAY:
			return getString(R.string.wednesday);
		case Calendar.THURSDAY:
			return getString(R.string.thursday);
		case Calendar.FRIDAY:
			return getString(R.string.friday);
		case Calendar.SATURDAY:
			return getString(R.string.saturday);
		default:
			return getString(R.string.sunday);
		}
	}
	
	@Override
	public void onUpdate() {
		// Listener callback from the views; refreshes whichever view is shown.
		updateTimetableView();
	}
	
	/**
	 * One page of the day pager; it reads the static weekdays and fragment, so the outer
	 * onCreateView must have run first.
	 */
	public static class DayPageSectionFragment extends Fragment {
		
		public static final String ARG_SECTION_NUMBER = "section_number";
		private int page;
		private Stundenplan stundenplan;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			page = getArguments().getInt(ARG_SECTION_NUMBER);
			int totalDays = 4;
			stundenplan = (Stundenplan)getActivity().getApplicationContext();
			if(stundenplan.saturdayIsEnabled()) totalDays++;
			if(stundenplan.isSundayEnabled()) totalDays++;
			int weekmode;
			// Pages after the last A page are week B and are folded back onto a weekday index.
			// Example with five days: totalDays 4, page 7 gives week 1 and index 7 - 4 - 1 = 2.
			if(page > totalDays) {
				weekmode=1;
				page -= totalDays;
				page--;
			} else weekmode=0;
			return new SingleDayTimetableView(getActivity(), fragment, weekdays[page], weekmode);
		}
		
		private int getDayOfWeek(int position) {
				return 2;
			
		}
	}
	
	/**
	 * Page count is the number of shown days, doubled when A/B weeks are on; each page only
	 * receives its position.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new DayPageSectionFragment();
			Bundle args = new Bundle();
			args.putInt(DayPageSectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;

		}

		@Override
		public int getCount() {
			int amount = 5;
			if(stundenplan.saturdayIsEnabled()) {
				amount++;
			}
			if(stundenplan.isSundayEnabled()) {
				amount++;
			}
			if(stundenplan.abWeekIsEnabled()) {
				amount*=2;
			}
			return amount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// B-week positions are folded back onto the same weekdays. Example with five days:
			// position 7 shows weekdays[2].
			if(position>=weekdays.length) position = position-weekdays.length;
			int d = weekdays[position];
			return getWeekdayTitle(d);
		}
	}
	
	
	
	
	/**
	 * Shows the lesson dialog with a subject spinner, a room field and an A & B box; Save passes
	 * the choices to onCreateLesson.
	 */
	private void createLesson(Subject subject, String room, boolean weekAB, boolean showAB, final int hour, final int weekday, final boolean edit, final int position) {
		createLessonSubject = subject;
		
		Spinner subjects = new Spinner(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Subject.subjectsToStringVector(stundenplan.getSubjects()));
		subjects.setAdapter(adapter);
		
		// Preselects the given subject by its position in the subject list.
		subjects.setSelection(subject.getPosition(getActivity()));
		subjects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				createLessonSubject = stundenplan.getSubjects().elementAt(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		TextView title = new TextView(getActivity());
		title.setText(R.string.room);
		title.setTextSize(15f);
		final EditText et = new EditText(getActivity());
		et.setHint(R.string.optional);
		et.setText(room);
		et.setSelection(room.length());
		// Posted so the keyboard opens after the field is on screen; the activity check skips this
		// when the fragment is already detached.
		et.post(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity()!=null) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});
		
		LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		navParams.setMargins(0, 10, 0, 0);
		
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setBackgroundColor(0xFFf5f5f5);
		layout.setPadding(10, 10, 10, 10);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(subjects);
		layout.addView(title);
		layout.addView(et);
		
		final CheckBox ab = new CheckBox(getActivity());
		// The box is hidden when showAB is false and is only added to the layout when A/B weeks
		// are on.
		if(!showAB) ab.setVisibility(View.GONE);
		ab.setChecked(weekAB);
		if(stundenplan.abWeekIsEnabled()) {
			ab.setText("A & B");
			layout.addView(ab);
		}
		
		new AlertDialog.Builder(getActivity())
		.setView(layout)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel, Save and cancelling all hide the keyboard.
				hideKeyboard(et);
			}
		})
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the subject the spinner shows, the typed room and the box state; hour,
				// weekday and position pass through unchanged.
				onCreateLesson(createLessonSubject, et.getText().toString(), ab.isChecked(), hour, weekday, edit, position);
				hideKeyboard(et);
				timetableView.repaint();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideKeyboard(et);
			}
		})
		.show();
	}
	
	private void hideKeyboard(EditText et) {
		if(getActivity()!=null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
	
	private void onCreateLesson(Subject subject, String room, boolean ab, int hour, int weekday, boolean edit, int position) {
		if(edit) {
			
			TimetableObjectDatabase database = new TimetableObjectDatabase(activity);
			
			TimetableObject lesson = stundenplan.getLessons().elementAt(position);
			// Unticking A & B on a both-weeks lesson splits it: a new lesson with the new subject
			// and room goes to the shown week, and the original keeps its old data for the other
			// week.
			if(lesson.getWeekMode()==TimetableObject.WEEK_AB && !ab) {
				Time timeStart = lesson.getTimeStart();
				Time timeEnd = lesson.getTimeEnd();
				int dayOfWeek = lesson.getDayOfWeek();
				int lessonNum = lesson.getLesson();
				int weekmode = timetableView.getWeekmode();
				
				TimetableObject lesson2 = new TimetableObject(timeStart, timeEnd, subject, room, dayOfWeek, lessonNum, weekmode);
				stundenplan.getLessons().add(lesson2);
				database.add(lesson2);
				
				// If the shown week is WEEK_A the original becomes WEEK_B, otherwise WEEK_A.
				lesson.setWeekMode(timetableView.getWeekmode()==TimetableObject.WEEK_A?TimetableObject.WEEK_B:TimetableObject.WEEK_A);
				stundenplan.getLessons().set(position, lesson);
				database.set(position, lesson);
				
			} else {
				Time timeStart = lesson.getTimeStart();
				Time timeEnd = lesson.getTimeEnd();
				int dayOfWeek = lesson.getDayOfWeek();
				int lessonNum = lesson.getLesson();
				// A ticked box makes the lesson both-weeks; otherwise it keeps its week. Times,
				// day and lesson number are taken over from the old lesson.
				int weekmode = ab?TimetableObject.WEEK_AB:lesson.getWeekMode();
				
				lesson = new TimetableObject(timeStart, timeEnd, subject, room, dayOfWeek, lessonNum, weekmode);
				
				stundenplan.getLessons().set(position, lesson);
				database.set(position, lesson);
			}
			timetableView.repaint();
		} else {
			
			// Remembers the subject so the next tap on an empty cell preselects it.
			editSubject = subject;
			Time start = stundenplan.getTimeStartForLesson(hour);
			Time end = stundenplan.getTimeEndForLesson(hour);
			// A new lesson belongs to the week shown in the TimetableView, or to both weeks with
			// "A & B": one lesson in the list and one row in the database.
			int weekmode = ab ? TimetableObject.WEEK_AB : timetableView.getWeekmode();
			TimetableObject lesson = new TimetableObject(start, end, subject, room, weekday, hour, weekmode);
			stundenplan.getLessons().add(lesson);
			
			new TimetableObjectDatabase(activity).add(lesson);
			
			timetableView.repaint();
			
			TimetableWidgetProvider.update(this.activity);
			
			timetableView.repaint();
		}
	}
	
	/**
	 * Callback of the edit action mode: its menu picks the subject, switches the week and opens
	 * lesson times, and ending it clears edit and copy mode.
	 */
	class ActionMode implements android.support.v7.view.ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.timetableactionmode, menu);
			if(!stundenplan.abWeekIsEnabled()) menu.findItem(R.id.tamSelectWeekMode).setVisible(false);
			else menu.findItem(R.id.tamSelectWeekMode).setTitle(String.format(getString(R.string.xWeek), timetableView.getWeekmode()==0 ? "A" : "B"));
			return true;
		}
		@Override
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode actionMode,
				Menu menu) {
			// False reports that the menu needs no update.
			return false;
		}
		@Override
		public void onDestroyActionMode(
				android.support.v7.view.ActionMode mode) {
			
			timetableView.setEditMode(false);
			timetableView.setCopyMode(false);
			// Clears the static flag as well, so a rebuilt fragment does not reopen edit mode.
			TimetableActivity.editMode = false;
		}
		
		@Override
		public boolean onActionItemClicked(
				android.support.v7.view.ActionMode mode, MenuItem item) {
			if(item.getItemId()==R.id.tamSelectSubject) {
				Intent i = new Intent(activity, SubjectActivity.class);
				i.putExtra("forResult", true);
				startActivityForResult(i, REQUEST_SUBJECT);
			} else if(item.getItemId()==R.id.tamSelectWeekMode) {
				// Switches between week 0 and 1 and keeps the action bar's list navigation on the
				// same week.
				if(timetableView.getWeekmode()==1) {
					timetableView.setWeekmode(0);
					activity.getSupportActionBar().setSelectedNavigationItem(0);
				} else {
					timetableView.setWeekmode(1);
					activity.getSupportActionBar().setSelectedNavigationItem(1);
				}
				timetableView.repaint();
				item.setTitle(String.format(getString(R.string.xWeek), timetableView.getWeekmode()==0 ? "A" : "B"));
			} else if(item.getItemId() == R.id.icSetLessonTimes) {
				fragment.startActivityForResult(new Intent(activity, SetLessonTimeActivity.class), REQUEST_LESSON_TIMES_EDIT);
			} else mode.finish();
			return false;
		}
	
	}
	
	/**
	 * Toggles lessons between disabled and enabled in the background. Outside edit mode in week
	 * view the identical lessons that follow are toggled too; the disable date is the lesson's
	 * weekday in the shown week.
	 */
	private class LessonDisabler extends AsyncTask<TimetableObject, Void, Void> {
		private ProgressDialog dialog;
		private Calendar disable;
		@Override
		protected Void doInBackground(TimetableObject... params) {
			TimetableObject lesson = params[0];
			Vector<TimetableObject> lessons = new Vector<TimetableObject>();
			lessons.add(lesson);
			if(timetableView!=null && !timetableView.isEditMode()) lessons.addAll(lesson.getSameLessonsAfter(activity, getTimetableWeekmode()));
			TimetableObjectDatabase database = new TimetableObjectDatabase(activity);
			disable = Tools.getDate(activity, lesson.getDayOfWeek(), getTimetableWeekmode());
			for(TimetableObject tto : lessons) {
				// Whether the lesson runs now, as the background service decides it (isNow).
				boolean running = tto.isNow(activity);
				if(tto.isEnabled(activity, getTimetableWeekmode(), Tools.getDate(activity, tto.getDayOfWeek(), getTimetableWeekmode()))) {
					// With muting on, disabling a running lesson clears notification id 123 and
					// applies the after-lessons ringer setting. Enabling a lesson that then runs sets
					// the silent mode and posts id 123 again, so both ids must stay equal.
					tto.setDisable(disable);
					tto.setEnabled(false);
					disabled=true;
					// Acts only when muting is on and the lesson ran before the change but no
					// longer does.
					if(stundenplan.muteDevice() && running && !tto.isNow(activity)) {
						((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.LESSON_NOTIFICATION_KEY);
						setPreferedRinger();
					}
				} else {
					tto.setDisable(null);
					tto.setEnabled(true);
					// The mirror case: muting on and the enabled lesson now runs though it did not
					// before.
					if(stundenplan.muteDevice() && !running && tto.isNow(activity)) {
						((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(stundenplan.getPreferedSilentMode());
						// The notification shows the running lesson's subject and the minutes it
						// has left.
						TimetableObject currentLesson = TimetableObject.getCurrent(activity);
						if (currentLesson != null) {
							Tools.notify(activity, stundenplan, currentLesson.getSubject().toString() + " (" + currentLesson.getMinutesRemaining() + "min)", getString(R.string.yourPhoneIsSilent), TimetableActivity.class, R.drawable.ic_timetable_notification, Notification.DEFAULT_LIGHTS, Constants.LESSON_NOTIFICATION_KEY, true);
						}
					}
				}
				// Every toggled lesson is written back at the position getPosition returns.
				database.set(tto.getPosition(activity), tto);
			}
			return null;
		}
		
		private void setPreferedRinger() {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE); 
			int volume = stundenplan.getRingermodeAfterLessons();
			// Setting 0 means silent and 1 vibrate; any other value turns the ring volume up to
			// its maximum.
			if(volume==0) audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			else if(volume==1) audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			else audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		}
		/**
		 * True once any lesson was disabled; onPostExecute then shows the date toast.
		 */
		private boolean disabled;
	
		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute has refreshed the view and updated
			// the widget.
			dialog = new ProgressDialog(activity);
			dialog.setMessage("...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			updateTimetableView();
			TimetableWidgetProvider.update(activity);
			if (disabled) Toast.makeText(activity, String.format(getString(R.string.lessonDisabledForDate), Tools.formatCalendar(getActivity(), disable, true)), Toast.LENGTH_LONG).show();
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Enables or disables all lessons of one weekday in the shown week; it reads the week from
	 * timetableView, so it runs only in week view.
	 */
	private class DisableLessonsForWeekday extends AsyncTask<String, Void, Void> {

		private ProgressDialog dialog;
		
		@Override
		protected Void doInBackground(String... params) {
			int day = Integer.parseInt(params[0]);
			boolean enable = Boolean.parseBoolean(params[1]);
			
			int weekmode = timetableView.getWeekmode();
			Vector<TimetableObject> lessons = TimetableObject.getLessons(day, stundenplan.getLessons(), weekmode);
			TimetableObjectDatabase database = new TimetableObjectDatabase(activity);
			Calendar disableDate = null;
			// Disabling stamps the weekday's date in the shown week; enabling clears the date with
			// null.
			if(!enable) disableDate = Tools.getDate(activity, day, weekmode);
			for(TimetableObject lesson : lessons) {
				lesson.setDisable(disableDate);
				lesson.setEnabled(enable);
				database.set(lesson.getPosition(activity), lesson);
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setMessage("...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Refreshes the view before the progress dialog is removed.
			updateTimetableView();
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
