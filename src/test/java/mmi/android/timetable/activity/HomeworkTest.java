/*
 * Drives the homework screens end to end under Robolectric. The list host, the create and edit
 * forms and the detail screen are each built from the intent the previous screen started, and
 * results are fed back by hand with receiveResult. Data is put in place through HomeworkDatabase
 * and read back after TestSupport.restart(), so the checks see what was persisted rather than what
 * sits in memory. Background picture imports run inline (see the @Before method). Most helpers
 * idle the main looper after an action, so posted UI work has run before rows or views are read.
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

/** The homework jobs HW-LIST, HW-CREATE, HW-EDIT, HW-SHOW, HW-BULK and the slips S6 to S14. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest
{
	/**
	 * The only subject used. In the create form it sits at spinner position 1. A form left at
	 * position 0 saves a general homework with no subject.
	 */
	private final Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
	/**
	 * Folder for pictures stored by bare name. A homework seeded with the path "board.png" finds
	 * the file written here, and deleting that homework removes the file.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework");

	/** The picture importer's background work runs at once, so its result is painted when the looper idles. */
	@Before
	public void runBackgroundWorkAtOnce()
	{
		// Runnable::run executes each submitted task on the caller's thread instead of a worker,
		// so idling the main looper is the only waiting needed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void createForASubjectWithDateReminderAndPictureAndAGeneralOne() throws Exception
	{
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		CreateHomeworkActivity create = create(host);
		((Spinner) create.findViewById(R.id.spSubjects)).setSelection(1);
		// Fills etHomework, the field every form here uses for the homework text.
		type(create, "p. 12");
		// Tapping the date field opens a DatePickerDialog; its positive button applies 6 May 2030
		// as the due date.
		create.findViewById(R.id.date).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2030, Calendar.MAY, 6);
		click(datePicker, DialogInterface.BUTTON_POSITIVE);
		// Adding a reminder asks for a date and then a time, so two dialogs follow one another:
		// first 5 May, then 17:30.
		create.findViewById(R.id.addReminder).performClick();
		datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2030, Calendar.MAY, 5);
		click(datePicker, DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(17, 30);
		click(timePicker, DialogInterface.BUTTON_POSITIVE);
		// This picture lies outside the homework folder, so it is kept by absolute path, as the
		// check after restart expects.
		File picture = picture(Environment.getExternalStorageDirectory(), "board.png");
		pick(create, picture);
		save(host, create);
		// A second form is saved with its subject spinner left at position 0. That gives a general
		// homework with no subject and no reminder.
		create = create(host);
		type(create, "poem");
		save(host, create);
		// The general homework is listed first, above the one due in 2030.
		assertEquals(Arrays.asList("poem", "p. 12"), rows(host));

		// Restarting reloads from the database, so the checks below see only what was saved.
		TestSupport.restart();
		Homework subjectHomework = TestSupport.app().getHomework().get(0);
		assertEquals("Maths", subjectHomework.getSubject().getName());
		assertEquals(2030, subjectHomework.getCalendar().get(Calendar.YEAR));
		assertEquals(6, subjectHomework.getCalendar().get(Calendar.DAY_OF_MONTH));
		Calendar reminder = subjectHomework.getReminder();
		assertEquals(5, reminder.get(Calendar.DAY_OF_MONTH));
		// Hour and minute are compared as minutes of the day: 17 * 60 + 30 = 1050.
		assertEquals(17 * 60 + 30, reminder.get(Calendar.HOUR_OF_DAY) * 60 + reminder.get(Calendar.MINUTE));
		assertEquals(Arrays.asList(picture.getAbsolutePath()), subjectHomework.getImageFilePaths());
		Homework general = TestSupport.app().getHomework().get(1);
		assertEquals("poem", general.getHomework());
		assertNull(general.getSubject());
		assertNull(general.getReminder());
	}

	@Test
	public void filtersShowTheirHomeworkAndATapOpensIt()
	{
		// A Maths lesson is placed on tomorrow's weekday.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		int day = tomorrow.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1. That value is mapped to TimetableObject.SUNDAY, while other
		// days keep Calendar's number.
		new TimetableObjectDatabase(TestSupport.app()).add(new TimetableObject(new Time(8, 0), new Time(8, 45), maths, "R1",
				day == Calendar.SUNDAY ? TimetableObject.SUNDAY : day, 0, TimetableObject.WEEK_AB));
		// Three cases: "read" is due tomorrow, "poem" is due today with no subject, and "essay" is
		// done and due yesterday.
		seed(homework("read", maths, 1, false), homework("poem", null, 0, false), homework("essay", maths, -1, true));
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();

		// Unfiltered, the done and overdue "essay" is absent.
		assertEquals(Arrays.asList("poem", "read"), rows(host));
		// Each spinner position keeps just one of the three: 1 gives "read", 2 gives "poem", 3
		// gives "essay".
		assertEquals(Arrays.asList("read"), filter(host, 1));
		assertEquals(Arrays.asList("poem"), filter(host, 2));
		assertEquals(Arrays.asList("essay"), filter(host, 3));
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		// The last filter left only "essay", so row 0 is "essay". Its index in the app's full list
		// is 2, and the intent carries that index, not the row number.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent show = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ShowHomeworkActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(2, show.getIntExtra("homeworkPosition", -1));
		// Setting up the list screen leaves the picture folder in place.
		assertTrue(folder.isDirectory());
	}

	@Test
	public void doneHomeworkOfTodayIsListedAndOffersUndone()
	{
		// Done homework due today. The default filter hides it, so the list view is gone rather
		// than shown empty.
		seed(homework("poem", null, 0, true));
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		assertEquals(View.GONE, list.getVisibility());

		// Filters 1 and 2 both include it, and going back to 0 hides the list again.
		assertEquals(Arrays.asList("poem"), filter(host, 1));
		assertEquals(View.VISIBLE, list.getVisibility());
		filter(host, 0);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(Arrays.asList("poem"), filter(host, 2));
		assertEquals(View.VISIBLE, list.getVisibility());
		// Long-clicking the row opens an item dialog; for done homework, its fourth entry is
		// markAsUndone.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.markAsUndone), shadowOf(dialog).getItems()[3]);
		shadowOf(dialog).clickOnItem(3);
		// restart() returns the reloaded app, so this proves the undone state was written.
		assertFalse(TestSupport.restart().getHomework().get(0).isDone());
	}

	@Test
	public void tickedRowsAreMarkedDoneThenDoneAndAllAreDeleted()
	{
		// Due in 1, 2 and 3 days, so the rows read "read", "poem", "essay" in that order.
		seed(homework("read", maths, 1, false), homework("poem", null, 2, false), homework("essay", maths, 3, false));
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		// Ticking rows 0 and 2 only selects them; nothing is saved until the done action runs.
		list.getChildAt(0).findViewById(R.id.cbDone).performClick();
		list.getChildAt(2).findViewById(R.id.cbDone).performClick();
		// The done action is searched from the decor view, which also covers the action bar.
		host.getWindow().getDecorView().findViewById(R.id.done).performClick();
		// Lets the posted list refresh run before rows() reads the children.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("poem"), rows(host));
		Vector<Homework> homework = TestSupport.restart().getHomework();
		// Stored order matches seed order: indexes 0 and 2 are done, 1 is not.
		assertTrue(homework.get(0).isDone() && !homework.get(1).isDone() && homework.get(2).isDone());

		// Each delete action asks for confirmation; menu() presses its positive button.
		menu(host, R.id.deleteDoneHomework);
		assertEquals("poem", TestSupport.restart().getHomework().get(0).getHomework());
		assertEquals(1, TestSupport.app().getHomework().size());
		menu(host, R.id.deleteAllHomework);
		// With nothing left, the llNoHomework layout is shown.
		assertEquals(View.VISIBLE, host.findViewById(R.id.llNoHomework).getVisibility());
		assertEquals(0, TestSupport.restart().getHomework().size());
	}

	@Test
	public void deleteAllWorksWhenNothingIsUndone()
	{
		// Only done homework exists, so delete all is checked without any undone entry.
		seed(homework("essay", maths, 0, true));
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		menu(host, R.id.deleteAllHomework);
		assertEquals(0, TestSupport.restart().getHomework().size());
	}

	@Test
	public void showMarksDoneSharesSearchesAndDeletesWithItsPicture() throws Exception
	{
		// Written in the homework folder and referenced by bare name, so deleting the homework
		// deletes this file.
		File picture = picture(folder, "board.png");
		seed(homework("p. 12", maths, 2, false, "board.png"));
		ShowHomeworkActivity show = show();
		// Each menu action is checked through persisted state or through the intent it started.
		shadowOf(show).clickMenuItem(R.id.showhomeworkmenu_markAsDone);
		assertTrue(TestSupport.restart().getHomework().get(0).isDone());

		shadowOf(show).clickMenuItem(R.id.showhomeworkmenu_share);
		// Sharing starts a chooser; the send intent itself is its EXTRA_INTENT.
		Intent share = shadowOf(show).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Maths homework: p. 12"));
		shadowOf(show).clickMenuItem(R.id.menu_websearch);
		Intent search = shadowOf(show).getNextStartedActivity();
		// Web search uses the homework text as its query.
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("p. 12", search.getStringExtra(SearchManager.QUERY));

		shadowOf(show).clickMenuItem(R.id.showMenu_delete);
		// Confirming the delete finishes the screen, deletes the picture file and removes the
		// record.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(show.isFinishing());
		assertFalse(picture.exists());
		assertEquals(0, TestSupport.restart().getHomework().size());
	}

	@Test
	public void editKeepsDoneStateAndReminderAndRefusesAnEmptyText()
	{
		// The reminder, one day ahead, is set before seeding, so it is stored with the homework.
		Homework homework = homework("p. 12", maths, 2, false);
		Calendar reminder = Calendar.getInstance();
		reminder.add(Calendar.DATE, 1);
		homework.setNotifyTime(reminder);
		seed(homework);
		ShowHomeworkActivity show = show();
		// Marked done before editing, so the check after restart shows the edit keeps it.
		shadowOf(show).clickMenuItem(R.id.showhomeworkmenu_markAsDone);
		shadowOf(show).clickMenuItem(R.id.showMenu_edit);
		// The edit form is built from the intent the detail screen started, so it edits the same
		// homework.
		Intent intent = shadowOf(show).getNextStartedActivityForResult().intent;
		EditHomeworkActivity edit = Robolectric.buildActivity(EditHomeworkActivity.class, intent).setup().get();
		// Empty text is refused: the field gets the homeworkError message and the form stays open.
		type(edit, "");
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		assertEquals(edit.getString(R.string.homeworkError), ((EditText) edit.findViewById(R.id.etHomework)).getError());
		assertFalse(edit.isFinishing());
		type(edit, "p. 13");
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		assertTrue(edit.isFinishing());
		// Feeding RESULT_OK back makes the detail screen show the new text in its title view.
		shadowOf(show).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("p. 13", ((TextView) show.findViewById(R.id.showExam_picturesTitle)).getText().toString());

		Homework edited = TestSupport.restart().getHomework().get(0);
		assertEquals("p. 13", edited.getHomework());
		assertTrue(edited.isDone());
		// The reminder survives to the millisecond.
		assertEquals(reminder.getTimeInMillis(), edited.getReminder().getTimeInMillis());
	}

	@Test
	public void editOfHomeworkWithoutReminderAddsNone()
	{
		seed(homework("p. 12", maths, 2, false));
		// The edit form is opened straight from an intent naming list index 0.
		EditHomeworkActivity edit = Robolectric.buildActivity(EditHomeworkActivity.class,
				new Intent().putExtra("homeworkPosition", 0)).setup().get();
		// Saving without changing anything must not add a reminder.
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		assertNull(TestSupport.restart().getHomework().get(0).getReminder());
	}

	@Test
	public void removingAStoredPictureDeletesItsFile() throws Exception
	{
		File picture = picture(folder, "board.png");
		seed(homework("p. 12", maths, 2, false, "board.png"));
		ShowHomeworkActivity show = show();
		// Removing asks for confirmation. Once confirmed, the file is gone and the stored path
		// list is empty.
		removeFirstPicture(show, R.id.showHomework_llPictures);
		assertFalse(picture.exists());
		assertEquals(0, TestSupport.restart().getHomework().get(0).getImageFilePaths().size());
	}

	@Test
	public void pictureAreaShowsAgainAfterItsLastPictureWasRemoved() throws Exception
	{
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		CreateHomeworkActivity create = create(host);
		// Pick, remove, then pick again: the container must end up visible with exactly one child.
		pick(create, picture(Environment.getExternalStorageDirectory(), "a.png"));
		removeFirstPicture(create, R.id.llPictures);
		pick(create, picture(Environment.getExternalStorageDirectory(), "b.png"));
		ViewGroup pictures = (ViewGroup) create.findViewById(R.id.llPictures);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		assertEquals(1, pictures.getChildCount());
	}

	// a ticked row recycled for another homework shows that homework unticked, and the tick stays with the first
	@Test
	public void recycledRowShowsTheTickOfItsOwnHomework()
	{
		seed(homework("read", maths, 1, false), homework("poem", null, 2, false));
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		// Idling first lets the list lay out its rows.
		idle();
		CheckBox box = (CheckBox) list.getChildAt(0).findViewById(R.id.cbDone);
		box.performClick();
		// Rebinding row 0's view to position 1 reuses the same CheckBox, so it must show the state
		// of "poem", unticked.
		list.getAdapter().getView(1, list.getChildAt(0), list);
		assertFalse(box.isChecked());
		// Rebinding that view to position 0 again restores the tick, so the tick follows the
		// homework, not the view.
		list.getAdapter().getView(0, list.getChildAt(0), list);
		assertTrue(box.isChecked());
	}

	@Test
	public void aPickedPictureWithoutAPathIsLeftOut()
	{
		CreateHomeworkActivity create = create(Robolectric.buildActivity(HomeworkActivity.class).setup().get());
		create.findViewById(R.id.btnAddPicture).performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		// No cursor is registered for this Uri, unlike in pick(), so no picture view may be added.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		assertEquals(0, ((ViewGroup) create.findViewById(R.id.llPictures)).getChildCount());
	}

	@Test
	public void showingDaysLeftKeepsTheDueTime()
	{
		seed(homework("poem", null, 1, false));
		// Due time is the current clock time one day ahead. Showing the row with its days left
		// must leave these milliseconds unchanged.
		long due = TestSupport.app().getHomework().get(0).getCalendar().getTimeInMillis();
		assertEquals(Arrays.asList("poem"), rows(Robolectric.buildActivity(HomeworkActivity.class).setup().get()));
		assertEquals(due, TestSupport.app().getHomework().get(0).getCalendar().getTimeInMillis());
	}

	@Test
	public void anEmptyTableOfAnOlderVersionTakesNewHomework()
	{
		// Replaces the table with one that has only the seven columns listed here.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TestSupport.app().getDatabasePath("Homework.db").getPath(), null, 0);
		db.execSQL("DROP TABLE homeworkTable");
		db.execSQL("CREATE TABLE homeworkTable (_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, homwork text not null, "
				+ "date_year int, date_month int, date_day int, subject_name text not null, image_path text)");
		db.close();
		// After restarting on the old table, adding one homework must succeed and load back.
		TestSupport.restart();
		seed(homework("poem", null, 0, false));
		assertEquals(1, TestSupport.app().getHomework().size());
	}

	/**
	 * Builds a homework due dueInDays from now, at the current time of day. The paths become its
	 * picture list, which is empty when none are given.
	 */
	private static Homework homework(String text, Subject subject, int dueInDays, boolean done, String... paths)
	{
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, dueInDays);
		Homework homework = new Homework(text, subject, due, new Vector<String>(Arrays.asList(paths)));
		homework.setDone(done);
		return homework;
	}

	/** Saves the homework as CreateHomeworkActivity does, then starts the app afresh. */
	private static void seed(Homework... homework)
	{
		for (Homework h : homework)
			new HomeworkDatabase(TestSupport.app()).add(h);
		TestSupport.restart();
	}

	/**
	 * Writes a 40 by 30 PNG to dir/name, creating dir first, and returns the file.
	 */
	private static File picture(File dir, String name) throws Exception
	{
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks the file through the gallery button; the media store answers the file Uri with its path. */
	private static void pick(CreateHomeworkActivity create, final File file) throws Exception
	{
		// The gallery button must start an ACTION_PICK intent for result.
		create.findViewById(R.id.btnAddPicture).performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Uri.fromFile(file);
		// The fake cursor reports index 0 for the DATA column and -1 for others, and its getString
		// returns the file's absolute path. Reading DATA from the first row therefore yields that
		// path.
		shadowOf(create.getContentResolver()).setCursor(uri, new BaseCursor()
		{
			@Override public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return file.getAbsolutePath(); }
		});
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The import runs inline; idling lets its posted result add the picture view.
		idle();
	}

	/**
	 * The container holds picture rows. The remove control is the second child of the first row's
	 * first child, and its dialog is then confirmed.
	 */
	private static void removeFirstPicture(Activity activity, int pictures)
	{
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(pictures)).getChildAt(0);
		((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static CreateHomeworkActivity create(HomeworkActivity host)
	{
		// The floating button starts the create form for result; the form is built from that same
		// intent.
		host.findViewById(R.id.fabbutton).performClick();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CreateHomeworkActivity.class, intent).setup().get();
	}

	private static void save(HomeworkActivity host, CreateHomeworkActivity create)
	{
		// Saving must finish the form. The form's own intent is handed back to the host, so the
		// result matches the request the host started.
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		assertTrue(create.isFinishing());
		shadowOf(host).receiveResult(create.getIntent(), Activity.RESULT_OK, null);
		idle();
	}

	private static ShowHomeworkActivity show()
	{
		// Opens a fresh list screen and taps its first row. The detail screen is built from the
		// resulting intent and idled, so its pictures are loaded.
		HomeworkActivity host = Robolectric.buildActivity(HomeworkActivity.class).setup().get();
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ShowHomeworkActivity show = Robolectric.buildActivity(ShowHomeworkActivity.class, intent).setup().get();
		idle();
		return show;
	}

	private static void type(Activity activity, String text)
	{
		((EditText) activity.findViewById(R.id.etHomework)).setText(text);
	}

	private static void click(AlertDialog dialog, int button)
	{
		// Clicks the button, then idles so the work it posted has run.
		dialog.getButton(button).performClick();
		idle();
	}

	private static void menu(HomeworkActivity host, int item)
	{
		// Used for the delete actions, each of which confirms in an alert dialog.
		shadowOf(host).clickMenuItem(item);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static List<String> filter(HomeworkActivity host, int position)
	{
		((Spinner) host.findViewById(R.id.spSubjectsHomework)).setSelection(position);
		return rows(host);
	}

	/** The texts of the rows the list shows. */
	private static List<String> rows(HomeworkActivity host)
	{
		// Idles first so pending refreshes land. Only laid-out children with a tvListItemHomework
		// view count, so any other rows are skipped.
		idle();
		ListView list = (ListView) host.findViewById(R.id.homeworkListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tvListItemHomework);
			if (text != null)
				rows.add(text.getText().toString());
		}
		return rows;
	}

	private static void idle()
	{
		ShadowLooper.idleMainLooper();
	}
}
