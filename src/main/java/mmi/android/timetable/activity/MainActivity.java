/*
 * Builds the app's home screen: a list of seven entries (timetable, homework, subjects, exams,
 * grades, missed classes, holidays), each with an icon and a short status line computed from the
 * stored data. On phones, tapping an entry opens a separate activity, and the background timetable
 * service is started if it is not running; on tablets the list sits beside a container in which
 * the chosen fragment is swapped in. setupMainScreenListItems fills the list once in onCreate, and
 * onResume rebuilds each entry in place through updateListView. The tablet's open fragment is
 * remembered as an index in stundenplan so a restart reopens it, and setCurrentFragment together
 * with backKeyFrag gives one level of back navigation between fragments.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.ImageWithTextAdapter;
import mmi.android.timetable.backgroundservices.TimetableService;
import mmi.android.timetable.fragment.ExamFragment;
import mmi.android.timetable.fragment.GradeFragment;
import mmi.android.timetable.fragment.HolidayFragment;
import mmi.android.timetable.fragment.HomeworkFragment;
import mmi.android.timetable.fragment.MissedClassesFragment;
import mmi.android.timetable.fragment.SubjectFragment;
import mmi.android.timetable.fragment.SubjectGradeFragment;
import mmi.android.timetable.fragment.SubjectMissedClassesFragment;
import mmi.android.timetable.fragment.TimetableFragment;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.ImageWithText;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.preferences.GeneralPreferences;
import mmi.android.timetable.tools.Tools;

/**
 * This class represents the first activity the user sees when starting the app
 */
public class MainActivity extends MmiActivity implements AdapterView.OnItemClickListener {
	/**
	 * These are the positions of the entries in the home list. On tablets the same numbers feed
	 * the stored fragment index, but that index is shifted from 5 on: 5 means
	 * SubjectGradeFragment, 6 MissedClassesFragment, 7 SubjectMissedClassesFragment and 8
	 * HolidayFragment.
	 */
	public static final int TIMETABLE = 0;
	public static final int HOMEWORK = 1;
	public static final int SUBJECT =  2;
	public static final int EXAMS = 3;
	public static final int GRADES = 4;
	public static final int HOURS_ABSENT = 5;
	public static final int HOLIDAYS = 6;
	/**
	 * Not a list position; it is only used as the stored index for SubjectMissedClassesFragment.
	 */
	public static final int ALL = 7;
	
	/**
	 * currentFragment is the fragment last placed in the tablet container. backKeyFrag, when
	 * non-null, is where the back key returns instead of finishing, and it is cleared after one
	 * use.
	 */
	private Fragment currentFragment, backKeyFrag;
	
	private ListView mainListView;
	private ImageWithTextAdapter mainScreenAdapter;
	//Items for ListView
	private Vector<ImageWithText> mainScreenItems;
	/**
	 * Home list on the tablet layout; mainListView is its phone counterpart, and only one of the
	 * two is assigned.
	 */
	private ListView lv;


	@TargetApi(14)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);

		/* Move old timetable folders on external storage */
		File folder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable");
		File old = new File(Environment.getExternalStorageDirectory(), "Timetable");
		// Runs when the new hidden folder is missing or the old one still exists. renameTo reports
		// failure only through its return value, which is ignored, so a missing subfolder is
		// simply skipped.
		if(!folder.exists() || old.exists()) {
			new File(old, "Homework").renameTo(new File(folder, "Homework"));
			new File(old, "Exams").renameTo(new File(folder, "Exams"));
		}

		// The item vector must exist before the adapter is built on it, and updateListView later
		// relies on its seven slots.
		setupMainScreenListItems();
		// The last argument is false only on a tablet held in portrait.
		mainScreenAdapter = new ImageWithTextAdapter(this, R.layout.main_list_item, mainScreenItems, (!(isPortrait() && isTablet())));
		if(isTablet()){ //tablet
			setContentView(R.layout.fragmenttest);
			final FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			currentFragment = new TimetableFragment();
			// Restores the last fragment from the stored index, falling back to TimetableFragment
			// for 0 or any unknown value. Example: a stored 6 opens MissedClassesFragment, which
			// is what the click handler stores when position 5 is tapped.
			switch (stundenplan.getFragmentIndex()) {
			case HOMEWORK:
				currentFragment = new HomeworkFragment();
				break;
			case SUBJECT:
				currentFragment = new SubjectFragment();
				break;
			case EXAMS:
				currentFragment = new ExamFragment();
				break;
			case GRADES:
				currentFragment = new GradeFragment();
				break;
			case HOURS_ABSENT:
				currentFragment = new SubjectGradeFragment();
				break;
			case HOLIDAYS:
				currentFragment = new MissedClassesFragment();
				break;
			case ALL:
				currentFragment = new SubjectMissedClassesFragment();
				break;
			case 8:
				currentFragment = new HolidayFragment();
				break;	
			default:
				break;
			}
			ft.replace(R.id.l2, currentFragment);
			ft.commit();
			//Init and set list view
			lv = (ListView) findViewById(R.id.fragmentTestListView);
			lv.setAdapter(mainScreenAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FragmentTransaction ft = fm.beginTransaction();
					currentFragment = new TimetableFragment();
					// Maps the tapped position to a fragment; position 0 or any other value keeps
					// the TimetableFragment created just above.
					switch(position) {
					case HOMEWORK:
						currentFragment = new HomeworkFragment();
						break;
					case SUBJECT:
						currentFragment = new SubjectFragment();
						break;
					case EXAMS:
						currentFragment = new ExamFragment();
						break;
					case GRADES:
						currentFragment = new GradeFragment();
						break;
					case HOURS_ABSENT:
						currentFragment = new MissedClassesFragment();
						break;
					case HOLIDAYS:
						currentFragment = new HolidayFragment();
						break;
					default:
						break;
					}

					// Whichever entry was tapped, the action bar is reset to standard navigation
					// with the timetable title.
					MainActivity.this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					MainActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(true);
					MainActivity.this.getSupportActionBar().setTitle(R.string.timetable);
					ft.replace(R.id.l2, currentFragment);
					ft.commit();
					// Stores the index that onCreate reopens from. Example: tapping position 6
					// creates a HolidayFragment and stores 8 (HOLIDAYS+2), tapping position 5
					// creates a MissedClassesFragment and stores 6, and any other tap stores its
					// own position.
					if(currentFragment instanceof HolidayFragment)
						stundenplan.setFragmentIndex(HOLIDAYS+2);
					else if(currentFragment instanceof MissedClassesFragment && !(currentFragment instanceof SubjectMissedClassesFragment))
						stundenplan.setFragmentIndex(HOLIDAYS);
					else if(currentFragment instanceof SubjectMissedClassesFragment)
						stundenplan.setFragmentIndex(HOLIDAYS+1);
					else
						stundenplan.setFragmentIndex(position);
				}
			});
		}
		else{ //smartphone
			setContentView(R.layout.main);

			// Only the phone path starts the background service, and only when the service reports
			// that it is not running.
			if(!TimetableService.isRunning())
				startService(new Intent(this, TimetableService.class));

			//init and set listview
			mainListView = (ListView) findViewById(R.id.mainListView);
			mainListView.setAdapter(mainScreenAdapter);
			mainListView.setOnItemClickListener(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tablets get no options menu from here; on phones the sync item is inflated but hidden.
		if(!isTablet()){
			getMenuInflater().inflate(R.menu.main, menu);
			menu.findItem(R.id.mainMenuSync).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		// Rebuilds all seven entries so that counts changed in other screens show on return.
		for(int i = TIMETABLE; i <= HOLIDAYS; i++)
			updateListView(i);
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		//Show About dialog
		case R.id.mainMenuInfo:
			//Add content programtically
			TextView message = new TextView(this);
			message.setTextSize(20);
			message.setText(String.format(getString(R.string.aboutTimetable), Calendar.getInstance().get(Calendar.YEAR)));
			ScrollView sv = new ScrollView(this);
			sv.setPadding(20, 10, 10, 10);
			sv.addView(message);

			//get Version
			try {
				// The about text is a format string filled with the package's version name; if the
				// lookup throws, the exception is swallowed and no dialog appears.
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				//Create dialog

				MaterialDialog infoDialog = new MaterialDialog.Builder(this)
						.title(R.string.about)
						.content(Html.fromHtml(String.format(getString(R.string.aboutTimetable), versionName)))
						.positiveText("OK")
						.build();
				infoDialog.show();
			} catch (PackageManager.NameNotFoundException e) {}
			break;

			//Send feedback
		case R.id.sendMail:
			String[] adress = {"feedback@timetable.example"};
			// Fallback used in the mail subject when the version lookup fails; the subject reads
			// as the app title, " v" and the version.
			String versionName = "3";
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}

			//Create Mail
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, adress);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.timetable) + " v" + versionName);

			emailIntent.setType("plain/text");

			// A chooser lets the user pick the mail app rather than launching a default one.
			startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
			break;
		case R.id.mainMenuSettings:
			startActivity(GeneralPreferences.class);
			break;
		case R.id.mainMenuSync:
			// Both buttons are given null listeners, so the dialog only displays and dismisses.
			new AlertDialog.Builder(this)
			.setMessage(Html.fromHtml("<html>Synchronisieren Sie Ihren Stundenplan zwischen mehreren Geräten<br><b>Bitte bedenken Sie, dass keine Bilder synchronisiert werden können!</br></html>"))
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton("Einrichten", null)
			.show();
			break;
		case R.id.showTeachers:
			Intent teacherIntent = new Intent(this, SelectTeacherActivity.class);
			teacherIntent.putExtra(SelectTeacherActivity.SELECT_TEACHER, false);
			startActivity(teacherIntent);
			break;
		case R.id.becomeBetaTester:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("https://community.example/timetable-beta"));
	        startActivity(browserIntent);
			break;
		}
		// Every branch falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Phone counterpart of the tablet click handler: each of positions 0 to 6 opens its own
		// activity, and any other position does nothing.
		switch (position) {
		case TIMETABLE:
			startActivity(TimetableActivity.class);
			break;
		case HOMEWORK:
			startActivity(HomeworkActivity.class);
			break;
		case SUBJECT:
			startActivity(SubjectActivity.class);
			break;
		case EXAMS:
			startActivity(ExamActivity.class);
			break;
		case GRADES:
			startActivity(GradeActivity.class);
			break;
		case HOURS_ABSENT:
			startActivity(MissedClassesActivity.class);
			break;
		case HOLIDAYS:
			startActivity(HolidayActivity.class);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Returns to the saved fragment once. setCurrentFragment is given null, which clears
		// backKeyFrag, so the next back press finishes. The stored index drops by one, e.g. 5
		// (SubjectGradeFragment) becomes 4 (GradeFragment) and 7 becomes 6
		// (MissedClassesFragment).
		if(backKeyFrag!=null){
			setCurrentFragment(backKeyFrag, null, true);
			stundenplan.setFragmentIndex(stundenplan.getFragmentIndex()-1);
		}
		else
			finish();
	}
	//Garbage Collection
	@Override
	protected void onPause() {
		// Requests a collection each time the activity leaves the foreground; the VM is free to
		// ignore the request.
		System.gc();
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		// Put activity in background
		moveTaskToBack(true);
	}

	/**
	 * Method to switch fragments
	 * @param fragment fragment to switch to
	 * @param backKeyFragment fragment which should be shown if clicking 'back'
	 * @param anim whether the switch is animated
	 */
	public void setCurrentFragment(Fragment fragment, Fragment backKeyFragment, boolean anim){
		// This stores index 5 (7) so that a restart on a tablet reopens SubjectGradeFragment
		// (SubjectMissedClassesFragment).
		if(fragment instanceof SubjectGradeFragment) 
			stundenplan.setFragmentIndex(HOURS_ABSENT);
		else if(fragment instanceof SubjectMissedClassesFragment)
			stundenplan.setFragmentIndex(ALL);
		// Replaces any earlier back target; passing null turns fragment back navigation off until
		// a later call sets one.
		backKeyFrag = backKeyFragment;
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// Slide animations apply only when anim is true; the replace targets the same container
		// that onCreate fills.
		if(anim)
			ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 1000, 1000);
		ft.replace(R.id.l2, fragment);
		ft.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Updates list entry
	 * @param pos position of list entry
	 */
	public void updateListView(int pos){
		// Each case rebuilds one entry and overwrites its slot, so the vector must already hold
		// seven items from setupMainScreenListItems. An unknown pos changes nothing but still
		// notifies the adapter.
		switch (pos) {
		case TIMETABLE:
			ImageWithText iwt = new ImageWithText(R.drawable.timetable, getString(R.string.timetable));
			// The info line shows the A or B week only when A/B weeks are enabled.
			if(stundenplan.abWeekIsEnabled()){
				String info = String.format(getString(R.string.xWeek), (Tools.isAWeek(this))? "A" : "B");
				iwt.setInfo(info);
			}

			//Einmalig konfigurieren
			if(!stundenplan.disMuteIndexSet()) {
				// This runs once across both builders: the mute index becomes 0 if muting is on,
				// otherwise DISABLE_MUTE_ALWAYS, and the set flag keeps later calls from
				// overwriting it.
				if(stundenplan.muteDevice())
					stundenplan.setDisableMuteIndex(0);
				else
					stundenplan.setDisableMuteIndex(Stundenplan.DISABLE_MUTE_ALWAYS);
				stundenplan.setDisMuteIndexSet(true);
			}
			mainScreenItems.set(TIMETABLE, iwt);
			break;
		case HOMEWORK:

			// With no undone homework the info line stays null; otherwise it reads the count
			// followed by the lowercase "not done" string.
			int upcomingHw = Homework.getUndoneHomework(this).size();
			mainScreenItems.set(HOMEWORK, iwt = new ImageWithText(R.drawable.homework, getString(R.string.homeworkMultiple), (upcomingHw==0)? null : Homework.getUndoneHomework(this).size() + " " + getString(R.string.notDone).toLowerCase()));
			break;
		case SUBJECT:
			mainScreenItems.set(SUBJECT, new ImageWithText(R.drawable.subjects, getString(R.string.subjects), null));
			break;
		case EXAMS:
			Exam nextExam = Exam.getNextExam();
			String examInfo = null;
			// Days left pick the label: 0 gives the "today" string, 1 gives "tomorrow", and 5
			// gives "5 " plus the lowercase days string. With no upcoming exam the label stays
			// null.
			if(nextExam!=null)
				if(nextExam.getDaysLeft() == 0)
					examInfo = getString(R.string.today);
				else if(nextExam.getDaysLeft() == 1)
					examInfo = getString(R.string.tomorrow);
				else 
					examInfo = nextExam.getDaysLeft() + " "+getString(R.string.days_lower);
			mainScreenItems.set(EXAMS, new ImageWithText(R.drawable.exams, getString(R.string.tests), examInfo));
			break;
		case GRADES:
			float grade = Grade.getAverage();
			String info;
			// An average of exactly 0.0 is taken to mean there are no grades, so nothing is shown;
			// otherwise the entry shows the closest custom grade string or the average formatted
			// to two decimals.
			if(grade==0.0f)
				info = null;
			else if(stundenplan.isShowCustomGrade())
				info = CustomGrade.getClosestGradeString(grade);
			else
				info = Tools.formatFloat(grade, 2);

			mainScreenItems.set(GRADES, new ImageWithText(R.drawable.marks, getString(R.string.grades), info));
			break;
		case HOURS_ABSENT:
			String missedInfo = null;
			// Unexcused hours take priority. Only when there are none is the total shown as a bare
			// number, and with both counts at zero the info stays null.
			int missedCount = MissedClass.getClassesWithoutExcuse();
			if(missedCount != 0)
				missedInfo = missedCount+" "+getString(R.string.unexcused).toLowerCase();
			else {
				missedCount = MissedClass.getTotalMissedClasses();
				if(missedCount != 0)
					missedInfo = Integer.toString(missedCount);
			}
			ImageWithText iwtMissedClasses = new ImageWithText(R.drawable.missedclass, getString(R.string.hoursAbsent), missedInfo);
			mainScreenItems.set(HOURS_ABSENT, iwtMissedClasses);
			break;
		case HOLIDAYS:
			iwt = new ImageWithText(R.drawable.holiday, getString(R.string.holidays));
			Holiday current = Holiday.getCurrent(this);
			// During a holiday the count includes today: getDaysLeft 0 gives 1 with the singular
			// string, and 3 gives 4 with the plural one.
			if(current!=null)
				iwt.setInfo(String.format(getString(((current.getDaysLeft()+1) == 1)? R.string.dayLeft : R.string.daysLeft), (current.getDaysLeft() + 1)));
			else if(stundenplan.getHolidays().size() != 0) {
				Holiday next = Holiday.getNext();
				if(next != null) {
					int days = next.getDaysUntil();
					iwt.setInfo((days == 1)? getString(R.string.tomorrow) : String.format(getString(R.string.inDays), days));
				}
			}
			mainScreenItems.set(HOLIDAYS, iwt);
			break;
		}
		mainScreenAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills listview with items on creation
	 */
	public void setupMainScreenListItems(){
		// Builds the same seven entries as updateListView, but by adding rather than setting. The
		// order of the add calls must match the position constants, since updateListView later
		// overwrites by index.
		mainScreenItems = new Vector<ImageWithText>();
		
		ImageWithText iwt = new ImageWithText(R.drawable.timetable, getString(R.string.timetable));
		if(stundenplan.abWeekIsEnabled()){
			String info = String.format(getString(R.string.xWeek), (Tools.isAWeek(this))? "A" : "B");
			iwt.setInfo(info);
		}

		//Einmalig konfigurieren
		if(!stundenplan.disMuteIndexSet()) {
			if(stundenplan.muteDevice())
				stundenplan.setDisableMuteIndex(0);
			else
				stundenplan.setDisableMuteIndex(Stundenplan.DISABLE_MUTE_ALWAYS);
			stundenplan.setDisMuteIndexSet(true);
		}
		mainScreenItems.add(iwt);
		int upcomingHw = Homework.getUndoneHomework(this).size();
		mainScreenItems.add(iwt = new ImageWithText(R.drawable.homework, getString(R.string.homeworkMultiple), (upcomingHw==0)? null : Homework.getUndoneHomework(this).size() + " " + getString(R.string.notDone).toLowerCase()));
		mainScreenItems.add(new ImageWithText(R.drawable.subjects, getString(R.string.subjects), null));
		Exam nextExam = Exam.getNextExam();
		String examInfo = null;
		if(nextExam!=null)
			if(nextExam.getDaysLeft() == 0)
				examInfo = getString(R.string.today);
			else if(nextExam.getDaysLeft() == 1)
				examInfo = getString(R.string.tomorrow);
			else 
				examInfo = nextExam.getDaysLeft() + " "+getString(R.string.days_lower);
		mainScreenItems.add(new ImageWithText(R.drawable.exams, getString(R.string.tests), examInfo));
		float grade = Grade.getAverage();
		String info;
		if(grade==0.0f)
			info = null;
		else if(stundenplan.isShowCustomGrade())
			info = CustomGrade.getClosestGradeString(grade);
		else
			info = Tools.formatFloat(grade, 2);

		mainScreenItems.add(new ImageWithText(R.drawable.marks, getString(R.string.grades), info));
		String missedInfo = null;
		int missedCount = MissedClass.getClassesWithoutExcuse();
		if(missedCount != 0)
			missedInfo = missedCount+" "+getString(R.string.unexcused).toLowerCase();
		else {
			missedCount = MissedClass.getTotalMissedClasses();
			if(missedCount != 0)
				missedInfo = Integer.toString(missedCount);
		}
		ImageWithText iwtMissedClasses = new ImageWithText(R.drawable.missedclass, getString(R.string.hoursAbsent), missedInfo);
		mainScreenItems.add(iwtMissedClasses);
		iwt = new ImageWithText(R.drawable.holiday, getString(R.string.holidays));
		Holiday current = Holiday.getCurrent(this);
		if(current!=null)
			iwt.setInfo(String.format(getString(((current.getDaysLeft()+1) == 1)? R.string.dayLeft : R.string.daysLeft), (current.getDaysLeft() + 1)));
		else if(stundenplan.getHolidays().size() != 0) {
			Holiday next = Holiday.getNext();
			if(next != null) {
				int days = next.getDaysUntil();
				iwt.setInfo((days == 1)? getString(R.string.tomorrow) : String.format(getString(R.string.inDays), days));
			}
		}
		mainScreenItems.add(iwt);
	}
}
