/*
 * Tests the missed-class screens under Robolectric: the three-page pager of MissedClassesActivity
 * with its category filter in the action bar, the add and edit activities, the per-subject screen,
 * the category list and the timetable's whole-day shortcut. The entries written in data() give
 * known counts. Each test reads the shown counts through pageView(), which finds the
 * MissedClassesFragment and indexes its pagerFrags, then restarts the app to check what was
 * stored. Dialogs are driven through the latest AlertDialog with choose() and confirmed with their
 * positive button, and results of started activities are handed back with receiveResult followed
 * by an idle of the main looper.
 */
package mmi.android.timetable.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.AddMissedClasses;
import mmi.android.timetable.activity.EditMissedClassAcitivity;
import mmi.android.timetable.activity.MissedClassCategoryActivity;
import mmi.android.timetable.activity.MissedClassesActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectMissedClassesActivity;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.database.MissedClassCategoryDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

/** The missed-class jobs: tabs and category filter, add, edit, one subject's entries, categories, "entire day absent". */
@RunWith(RobolectricTestRunner.class)
public class MissedClassesTest
{
	/**
	 * Reassigned by data() and by some tests after a restart, so that it refers to the app holding
	 * the freshly loaded lists.
	 */
	private Stundenplan app;

	/** Maths and Art, the category "Sick"; Maths 2 unexcused; Art 3 excused "Sick" and 4 unexcused. */
	@Before
	public void data()
	{
		TestSupport.subject("Maths", "M", 0xFF0000FF);
		TestSupport.subject("Art", "A", 0xFFFF0000);
		// The subjects and the category must be loaded before the entries can refer to them, hence
		// this restart; subject 0 is Maths and subject 1 is Art.
		new MissedClassCategoryDatabase(TestSupport.app()).add(new MissedClassCategory("Sick"));
		app = TestSupport.restart();
		MissedClassDatabase db = new MissedClassDatabase(app);
		db.add(new MissedClass(app.getSubjects().get(0), "bus", Calendar.getInstance(), Calendar.getInstance(), 2, false, null));
		db.add(new MissedClass(app.getSubjects().get(1), "flu", Calendar.getInstance(), Calendar.getInstance(), 3, true,
				app.getMissedClassCategories().get(0)));
		db.add(new MissedClass(app.getSubjects().get(1), "", Calendar.getInstance(), Calendar.getInstance(), 4, false, null));
		// A second restart loads the three entries: 9 in all, 3 excused and 6 without excuse.
		app = TestSupport.restart();
	}

	// MC-LIST; S22: the unexcused and excused pages show their counts
	@Test
	public void tabsAndCategoryFilterShowTheCountsAndAllCanBeMarkedExcused()
	{
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		// On the All page, 2 + 3 + 4 = 9 in all: Art's 3 excused and Maths' 2 plus Art's 4 without
		// excuse.
		assertEquals("9 3 6", counts(activity, 0));
		assertEquals("6", total(activity, 1));
		page(activity, 2);
		assertEquals("3", total(activity, 2));

		activity.getSupportActionBar().setSelectedNavigationItem(2); // "Sick"
		idle();
		// Under Sick only Art's excused 3 counts, so the unexcused page shows 0 and the All page
		// reads 3 3 0.
		assertEquals("3", total(activity, 2));
		page(activity, 1);
		assertEquals("0", total(activity, 1));
		page(activity, 0);
		assertEquals("3 3 0", counts(activity, 0));
		activity.getSupportActionBar().setSelectedNavigationItem(1); // "General": no category
		idle();
		// General covers the entries with no category, Maths' 2 and Art's 4, giving 6 0 6.
		assertEquals("6 0 6", counts(activity, 0));

		// Marking excused acts on the filtered 6, which leaves no unexcused class anywhere; after
		// a restart, 3 + 6 = 9 classes are excused.
		shadowOf(activity).clickMenuItem(R.id.missed_classes_menu_markExcused);
		idle();
		assertEquals("6 6 0", counts(activity, 0));
		assertEquals(0, MissedClass.getClassesWithoutExcuse());
		TestSupport.restart();
		assertEquals(9, MissedClass.getExcusedClasses());
	}

	// MC-ADD, with the category picked in MissedClassCategoryActivity
	@Test
	public void addStoresSubjectDatesAmountNoteExcuseAndCategory()
	{
		MissedClassesActivity list = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		list.findViewById(R.id.tabs_layout_fabbutton).performClick();
		Intent start = shadowOf(list).getNextStartedActivityForResult().intent;
		AddMissedClasses add = Robolectric.buildActivity(AddMissedClasses.class, start).setup().get();

		((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
		// Art was chosen at spinner position 1; the range runs from day 2 to day 4 of the month,
		// which the stored dates confirm.
		pickDate(add.findViewById(R.id.btnDate), 2015, Calendar.MARCH, 2);
		// Ticking cbTo turns the entry into a range, so the end date is set as well.
		add.findViewById(R.id.cbTo).performClick();
		pickDate(add.findViewById(R.id.btnEndDate), 2015, Calendar.MARCH, 4);
		EditText amount = (EditText) add.findViewById(R.id.etAmount);
		// An amount of 0 is refused: the field shows the mcAmountZero error and the screen does
		// not finish.
		amount.setText("0");
		shadowOf(add).clickMenuItem(R.id.createMenuSave);
		assertEquals(add.getString(R.string.mcAmountZero), amount.getError());
		assertFalse(add.isFinishing());
		amount.setText("5");
		((EditText) add.findViewById(R.id.etNote)).setText("trip");
		add.findViewById(R.id.cbExcused).performClick();

		add.findViewById(R.id.btnCategory).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		MissedClassCategoryActivity categories = Robolectric.buildActivity(MissedClassCategoryActivity.class, pick).setup().get();
		ListView lv = (ListView) categories.findViewById(R.id.list_view_layout_ll);
		// Row 0 is Sick; the category screen returns it in its result intent, which is handed back
		// together with the code.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		shadowOf(add).receiveResult(pick, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		assertEquals("Sick", ((TextView) add.findViewById(R.id.btnCategory)).getText().toString());

		shadowOf(add).clickMenuItem(R.id.createMenuSave);
		assertTrue(add.isFinishing());
		shadowOf(list).receiveResult(start, shadowOf(add).getResultCode(), null);
		idle();
		// Five excused classes added to the data: 9 + 5 = 14 in all, 3 + 5 = 8 excused and still 6
		// without excuse.
		assertEquals("14 8 6", counts(list, 0));

		// Index 3 is the new entry, after the three written in data().
		MissedClass stored = TestSupport.restart().getMissedClasses().get(3);
		assertEquals("Art", stored.getSubject().toString());
		assertEquals("trip", stored.justGiveMeAReason());
		assertEquals(5, stored.getAmount());
		assertTrue(stored.isExcused());
		assertEquals("Sick", stored.getCategory().getTitle());
		assertEquals(2, stored.getStartDate().get(Calendar.DATE));
		assertEquals(4, stored.getEndDate().get(Calendar.DATE));
	}

	// MC-SUBJECT: a subject row opens that subject's entries; an entry is excused and deleted there
	@Test
	public void aSubjectsEntriesAreToggledAndDeleted()
	{
		SubjectMissedClassesActivity subject = openArt();
		ListView entries = list(subject, 0);
		assertEquals(2, entries.getAdapter().getCount() - 2); // header and footer rows
		entries.performItemClick(null, 2, 0); // the unexcused 4
		choose(1); // mark as excused
		// Art's 4, now excused, joins its 3, giving 7 7 0.
		assertEquals("7 7 0", counts(subject, 0));

		list(subject, 0).performItemClick(null, 1, 0); // the 3
		// Item 2 deletes once the positive button confirms it, leaving Art's 4: 4 4 0.
		choose(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("4 4 0", counts(subject, 0));

		// Maths' 2 remains first; Art's 4 is second and excused.
		Vector<MissedClass> stored = TestSupport.restart().getMissedClasses();
		assertEquals(2, stored.size());
		assertEquals(4, stored.get(1).getAmount());
		assertTrue(stored.get(1).isExcused());
	}

	// MC-SUBJECT: long press on a subject row: mark excused, mark unexcused, delete
	@Test
	public void aSubjectRowExcusesUnexcusesAndDeletesAllItsEntries()
	{
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		ListView subjects = list(activity, 0);
		subjects.getOnItemLongClickListener().onItemLongClick(subjects, null, 1, 0); // Art
		choose(1);
		// Excusing Art's entries leaves only Maths' 2 unexcused: 9 7 2.
		assertEquals("9 7 2", counts(activity, 0));
		subjects.getOnItemLongClickListener().onItemLongClick(subjects, null, 1, 0);
		choose(2);
		// Unexcusing Art's 3 and 4 makes all 9 unexcused.
		assertEquals("9 0 9", counts(activity, 0));
		subjects.getOnItemLongClickListener().onItemLongClick(subjects, null, 1, 0);
		choose(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting Art's two entries leaves Maths' 2 only.
		assertEquals("2 0 2", counts(activity, 0));

		Vector<MissedClass> stored = TestSupport.restart().getMissedClasses();
		assertEquals(1, stored.size());
		assertEquals("Maths", stored.get(0).getSubject().toString());
	}

	// MC-EDIT, from the entry dialog of one subject
	@Test
	public void editReplacesTheEntry()
	{
		SubjectMissedClassesActivity subject = openArt();
		// Row 1 is Art's excused 3 in category Sick; item 0 of its dialog opens the editor for a
		// result.
		list(subject, 0).performItemClick(null, 1, 0);
		choose(0);
		Intent start = shadowOf(subject).getNextStartedActivityForResult().intent;
		EditMissedClassAcitivity edit = Robolectric.buildActivity(EditMissedClassAcitivity.class, start).setup().get();
		EditText amount = (EditText) edit.findViewById(R.id.etAmount);
		assertEquals("3", amount.getText().toString());
		assertEquals("Sick", ((TextView) edit.findViewById(R.id.btnCategory)).getText().toString());
		amount.setText("1");
		// Clicking cbExcused clears the excuse that the entry had.
		edit.findViewById(R.id.cbExcused).performClick();
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		shadowOf(subject).receiveResult(start, shadowOf(edit).getResultCode(), null);
		idle();
		// Art now holds 1 + 4 = 5, none of them excused.
		assertEquals("5 0 5", counts(subject, 0));

		// The edited entry keeps its position, its note and its category.
		MissedClass stored = TestSupport.restart().getMissedClasses().get(1);
		assertEquals(1, stored.getAmount());
		assertFalse(stored.isExcused());
		assertEquals("flu", stored.justGiveMeAReason());
		assertEquals("Sick", stored.getCategory().getTitle());
	}

	// S23: under a category filter, a tap opens the subject of the tapped row, also after the page was rebuilt
	@Test
	public void aTapUnderACategoryFilterOpensTheTappedSubject()
	{
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		activity.getSupportActionBar().setSelectedNavigationItem(2); // "Sick": only Art
		idle();
		page(activity, 2);
		page(activity, 0);
		list(activity, 0).performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Row 0 of the filtered list is Art, whose position among all subjects is 1; SUBJECT_POS
		// must carry that 1 and not the row index 0.
		assertEquals(1, started.getIntExtra(BaseMissedClassesFragment.SUBJECT_POS, -1));
	}

	// MC-CATEGORIES, from the missed-classes menu: add (a taken title is refused), rename, delete (its classes lose it)
	@Test
	public void categoriesAreAddedRenamedAndDeleted()
	{
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.missed_classes_menu_categories);
		Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
		MissedClassCategoryActivity categories = Robolectric.buildActivity(MissedClassCategoryActivity.class, start).setup().get();
		type(categories, R.id.addMenuAdd, "Sick");
		type(categories, -1, "Trip"); // the refused title's dialog opens again
		ListView lv = (ListView) categories.findViewById(R.id.list_view_layout_ll);
		lv.performItemClick(null, 0, 0); // "Sick", which Art's 3 use
		choose(0);
		// Item 0 of Sick's dialog renames it, here to Ill.
		type(categories, -1, "Ill");
		// Row 1 is Trip; item 1 deletes it once the positive button confirms.
		lv.performItemClick(null, 1, 0);
		choose(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ill", ((TextView) lv.getChildAt(0)).getText().toString());
		assertEquals(1, lv.getAdapter().getCount());

		categories.finish();
		shadowOf(activity).receiveResult(start, shadowOf(categories).getResultCode(), null);
		idle();
		// Three navigation items, as at the start when Sick was the only category.
		assertEquals(3, activity.getSupportActionBar().getNavigationItemCount());
		Stundenplan restarted = TestSupport.restart();
		assertEquals("Ill", restarted.getMissedClassCategories().get(0).getTitle());
		assertEquals(1, restarted.getMissedClassCategories().size());
		// Art's 3 now carries the renamed category, so a rename reaches the stored classes.
		assertEquals("Ill", restarted.getMissedClasses().get(1).getCategory().getTitle());
	}

	// TT-DAY: "entire day absent" from the timetable's weekday header
	@Test
	public void entireDayAbsentAddsClassesOnThatDay()
	{
		// One Maths lesson on Wednesday gives the timetable a Wednesday header, which is found
		// below by its tag.
		new TimetableObjectDatabase(app).add(new TimetableObject(new Time(8, 0), new Time(8, 45), app.getSubjects().get(0), "R1",
				TimetableObject.WEDNESDAY, 0, TimetableObject.WEEK_AB));
		TestSupport.restart();
		TimetableActivity timetable = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		idle();
		timetable.getWindow().getDecorView().findViewWithTag(TimetableObject.WEDNESDAY).performClick();
		// Item 2 of the header's dialog starts AddMissedClasses for that day, and not for a
		// result.
		choose(2);
		Intent start = shadowOf(timetable).getNextStartedActivity();
		AddMissedClasses add = Robolectric.buildActivity(AddMissedClasses.class, start).setup().get();
		((EditText) add.findViewById(R.id.etAmount)).setText("6");
		shadowOf(add).clickMenuItem(R.id.createMenuSave);

		// Both dates must equal the Wednesday that Tools.getDate gives for the current week mode.
		MissedClass stored = TestSupport.restart().getMissedClasses().get(3);
		Calendar wednesday = Tools.getDate(app, TimetableObject.WEDNESDAY, Tools.getWeekMode(app));
		assertTrue(Tools.compareDates(wednesday, stored.getStartDate()));
		assertTrue(Tools.compareDates(wednesday, stored.getEndDate()));
		assertEquals(6, stored.getAmount());
	}

	// MC-EDIT from the excused tab of one subject, whose "All" page is not built yet: the last entry moves to Maths
	@Test
	public void editFromTheExcusedTabMovesTheLastEntryToAnotherSubject()
	{
		new MissedClassDatabase(app).remove(2); // Art keeps only its excused 3
		app = TestSupport.restart();
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		// On the excused page Art is row 0, because it is the only subject with excused classes.
		page(activity, 2);
		list(activity, 2).performItemClick(null, 0, 0); // Art
		Intent open = shadowOf(activity).getNextStartedActivity();
		SubjectMissedClassesActivity subject = Robolectric.buildActivity(SubjectMissedClassesActivity.class, open).setup().get();
		idle();
		list(subject, 2).performItemClick(null, 1, 0); // the 3
		choose(0);
		Intent start = shadowOf(subject).getNextStartedActivityForResult().intent;
		EditMissedClassAcitivity edit = Robolectric.buildActivity(EditMissedClassAcitivity.class, start).setup().get();
		((Spinner) edit.findViewById(R.id.spinner)).setSelection(0); // Maths
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		shadowOf(subject).receiveResult(start, shadowOf(edit).getResultCode(), null);
		idle();
		// Art's excused total drops to 0 once its only entry has moved to Maths.
		assertEquals("0", total(subject, 2));
		assertEquals("Maths", TestSupport.restart().getMissedClasses().get(1).getSubject().toString());
	}

	// MC-LIST: a screen built again (a turn of the device) holds only the pages its pager shows
	@Test
	public void aRebuiltScreenHoldsOnlyItsOwnPages()
	{
		ActivityController<MissedClassesActivity> screen = Robolectric.buildActivity(MissedClassesActivity.class).setup();
		// recreate() builds the activity again, as a configuration change does.
		screen.recreate();
		idle();
		// Pages are gathered from the activity's fragment manager and from the shown fragment's
		// child manager, whose list is checked for null before it is added.
		List<Fragment> pages = new ArrayList<Fragment>(screen.get().getSupportFragmentManager().getFragments());
		MissedClassesFragment shown = (MissedClassesFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.placeholder);
		if (shown.getChildFragmentManager().getFragments() != null)
			pages.addAll(shown.getChildFragmentManager().getFragments());
		for (Fragment page : pages)
			assertTrue(!(page instanceof BaseMissedClassesFragment) || Arrays.asList(shown.pagerFrags).contains(page));
		// The rebuilt All page still shows the counts from data().
		assertEquals("9 3 6", counts(screen.get(), 0));
	}

	/** Taps Art in the "All" tab and starts the screen that tap opens. */
	private SubjectMissedClassesActivity openArt()
	{
		MissedClassesActivity activity = Robolectric.buildActivity(MissedClassesActivity.class).setup().get();
		// Row 1 of the All page is Art.
		list(activity, 0).performItemClick(null, 1, 0);
		Intent start = shadowOf(activity).getNextStartedActivity();
		// The list screen finishes once it opens a subject's screen.
		assertTrue(activity.isFinishing());
		SubjectMissedClassesActivity subject = Robolectric.buildActivity(SubjectMissedClassesActivity.class, start).setup().get();
		idle();
		return subject;
	}

	/** Opens the add dialog through the menu (or takes the one open) and saves the title typed. */
	private static void type(Activity activity, int menuItem, String title)
	{
		// -1 skips the menu and reuses the dialog already open, such as the one that reopens after
		// a refused title.
		if (menuItem != -1)
			shadowOf(activity).clickMenuItem(menuItem);
		// The latest dialog's custom view is cast straight to EditText, so the dialog's view must
		// be that field alone.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The same steps as pickDate in HolidaysTest, but taking the year, the zero-based month and
	 * the day directly.
	 */
	private static void pickDate(View button, int year, int month, int day)
	{
		button.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void choose(int item)
	{
		// Clicks an item of the newest alert dialog and idles, so that the item handler's effects
		// are visible.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Passing false turns off the scroll animation, so the page switch completes when the looper
	 * idles.
	 */
	private static void page(Activity activity, int index)
	{
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index, false);
		idle();
	}

	/** The view of the pager's page of that index (0 all, 1 unexcused, 2 excused). */
	private static View pageView(FragmentActivity activity, int index)
	{
		// Uses the first MissedClassesFragment in the activity's manager and fails with an
		// AssertionError when there is none.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof MissedClassesFragment)
				return ((MissedClassesFragment) f).pagerFrags[index].getView();
		throw new AssertionError("no missed-classes pager");
	}

	private static ListView list(FragmentActivity activity, int page)
	{
		return (ListView) pageView(activity, page).findViewById(R.id.categoriesListView);
	}

	private static String total(FragmentActivity activity, int page)
	{
		return ((TextView) pageView(activity, page).findViewById(R.id.totalMissedClasses2)).getText().toString();
	}

	/** "total excused unexcused" as the page shows them. */
	private static String counts(FragmentActivity activity, int page)
	{
		// The parts are joined with single spaces, so 9 3 6 means 9 in all, 3 excused and 6
		// without excuse.
		View v = pageView(activity, page);
		return total(activity, page) + " " + ((TextView) v.findViewById(R.id.excused2)).getText() + " "
				+ ((TextView) v.findViewById(R.id.withoutExcuse2)).getText();
	}

	private static void idle()
	{
		// Runs the tasks posted to the main looper, so list refreshes and dialog handlers finish
		// before any view is read.
		ShadowLooper.idleMainLooper();
	}
}
