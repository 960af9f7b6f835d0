/*
 * Tests the holiday screens under Robolectric by clicking through them as a user would. The list's
 * add button and item dialogs start the create or edit activity for a result; the test builds that
 * activity from the started intent, fills it in and saves, then hands the result code back with
 * receiveResult and idles the main looper so the list refreshes. Each test then restarts the app
 * through TestSupport and checks the stored holidays, so both the screen and the database are
 * covered. The import test also starts a separate JVM serving a temporary data file and routes the
 * app's HTTP traffic through it as a proxy.
 */
package mmi.android.timetable.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.CreateHolidayActivity;
import mmi.android.timetable.activity.EditHolidayActivity;
import mmi.android.timetable.activity.HolidayActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

/** The holiday jobs: list and delete, create, edit, import from the iCal server (its stand-in in stubs/). */
@RunWith(RobolectricTestRunner.class)
public class HolidaysTest
{
	// HOL-CREATE: two holidays with colours and dates; the main screen's holiday row counts the days
	@Test
	public void createdHolidaysAreListedStoredAndCounted()
	{
		HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class).setup().get();
		// Easter runs from yesterday to three days ahead and Summer from 20 to 40 days ahead; the
		// list shows them in that order.
		int colour = create(activity, "Easter", -1, 3);
		create(activity, "Summer", 20, 40);
		ListView lv = (ListView) activity.findViewById(R.id.holidaysListView);
		assertEquals("Easter", name(lv, 0));
		assertEquals("Summer", name(lv, 1));

		Vector<Holiday> stored = TestSupport.restart().getHolidays();
		assertEquals(2, stored.size());
		// The colour that create() read back from the colour view is the one that was stored, and
		// so is Easter's end date.
		assertEquals(colour, stored.get(0).getColor());
		assertTrue(Tools.compareDates(day(3), stored.get(0).getEnd()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) main.findViewById(R.id.mainListView);
		// Position 6 of the main list is checked for the holiday row; Easter is still running and
		// ends at today+3, so counting today through that day gives 4, the number passed to
		// daysLeft.
		assertEquals(main.getString(R.string.daysLeft, 4), ((TextView) rows.getAdapter().getView(6, null, rows).findViewById(R.id.extraInfo)).getText().toString());
	}

	// HOL-EDIT, from the holiday's dialog in the list
	@Test
	public void editChangesNameColourAndDate()
	{
		HolidayActivity activity = withTwoHolidays();
		ListView lv = (ListView) activity.findViewById(R.id.holidaysListView);
		// Position 1 is Summer; item 0 of its dialog starts the edit screen for a result.
		lv.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
		EditHolidayActivity edit = Robolectric.buildActivity(EditHolidayActivity.class, start).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.etName);
		assertEquals("Summer", name.getText().toString());
		name.setText("Long summer");
		edit.findViewById(R.id.colorView).performClick();
		pickDate(edit.findViewById(R.id.btnEnd), day(50));
		shadowOf(edit).clickMenuItem(R.id.createMenuSave);
		// The edit screen's result code goes back to the list, and the list refresh only shows
		// once the looper is idled.
		shadowOf(activity).receiveResult(start, shadowOf(edit).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		assertEquals("Long summer", name(lv, 1));

		Holiday stored = TestSupport.restart().getHolidays().get(1);
		assertEquals("Long summer", stored.getName());
		assertEquals(Constants.colors[1], stored.getColor()); // the colour after the one it had
		// The start date was left alone, so it stays at today+20.
		assertTrue(Tools.compareDates(day(20), stored.getStart()));
		assertTrue(Tools.compareDates(day(50), stored.getEnd()));
	}

	// HOL-LIST: the list shows the holidays; one is deleted
	@Test
	public void deleteRemovesTheHoliday()
	{
		HolidayActivity activity = withTwoHolidays();
		ListView lv = (ListView) activity.findViewById(R.id.holidaysListView);
		assertEquals("Easter", name(lv, 0));
		// Item 1 of Easter's dialog asks for deletion, and the positive button of the confirm
		// dialog carries it out; each dialog needs the looper idled before the next step.
		lv.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Summer", name(lv, 0));

		Vector<Holiday> stored = TestSupport.restart().getHolidays();
		assertEquals(1, stored.size());
		assertEquals("Summer", stored.get(0).getName());
	}

	// HOL-IMPORT: a state's holidays for two years, from the stand-in server through the proxy properties
	@Test
	public void importFetchesTheStatesHolidaysForTheCheckedYears() throws Exception
	{
		File data = File.createTempFile("holidays", ".txt");
		try (FileOutputStream out = new FileOutputStream(data))
		{
			// Each line reads state;name;start;end, with dates written as year, month and day
			// digits. Only the two Bayern lines from the checked years should come back: the 2014
			// line is outside the checked years and the Berlin line belongs to another state.
			out.write(("Bayern;Herbstferien Bayern 2015;20151102;20151106\n" + "Bayern;Winterferien Bayern 2016;20160208;20160212\n"
					+ "Bayern;Sommerferien Bayern 2014;20140731;20140915\n" + "Berlin;Herbstferien Berlin 2015;20151019;20151031\n")
					.getBytes("UTF-8"));
		}
		// A separate JVM from the current java.home runs HolidayCalendarServer from target/classes
		// with the data file; stderr is merged in, so all of its output is read from one stream.
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes",
				"HolidayCalendarServer", "0", data.getPath()).redirectErrorStream(true).start();
		try
		{
			// The last word of the process's first output line is taken as its port; if the
			// process prints nothing, first is null and the test fails at this point.
			String first = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8")).readLine();
			// These standard Java properties send the app's HTTP requests through the local
			// process as a proxy.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", first.substring(first.lastIndexOf(' ') + 1));

			HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class).setup().get();
			shadowOf(activity).clickMenuItem(R.id.holidayMenuImport);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The import dialog's view is a LinearLayout whose child 0 is the state spinner and
			// whose children 2 and 3 are year check boxes.
			LinearLayout view = (LinearLayout) shadowOf(dialog).getView();
			((Spinner) view.getChildAt(0)).setSelection(5); // Bayern
			((CheckBox) view.getChildAt(2)).setChecked(true); // 2015
			((CheckBox) view.getChildAt(3)).setChecked(true); // 2016
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ListView lv = (ListView) activity.findViewById(R.id.holidaysListView);
			// The fetch finishes asynchronously, so the test polls for up to 20 seconds, idling
			// the main looper every 50 ms until the list has an adapter; the idle after the loop
			// lets the rows lay out.
			for (long end = System.currentTimeMillis() + 20000; lv.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(50))
				ShadowLooper.idleMainLooper();
			ShadowLooper.idleMainLooper();
			// The list shows the names without the year that ends the name field in the data
			// lines.
			assertEquals("Herbstferien Bayern", name(lv, 0));
			assertEquals("Winterferien Bayern", name(lv, 1));
			assertEquals(View.GONE, activity.findViewById(R.id.noHolidays).getVisibility());
		}
		finally
		{
			// These are cleared in finally, so later tests never route HTTP through this process,
			// whatever the outcome of the import.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.destroy();
			data.delete();
		}
		// The stored checks run after cleanup: the first holiday starts in 2015 on day 2 and ends
		// on day 6 of its month, and the second ends on the 12th of February.
		Vector<Holiday> stored = TestSupport.restart().getHolidays();
		assertEquals(2, stored.size());
		assertEquals(2015, stored.get(0).getStart().get(Calendar.YEAR));
		assertEquals(2, stored.get(0).getStart().get(Calendar.DATE));
		assertEquals(6, stored.get(0).getEnd().get(Calendar.DATE));
		assertEquals(Calendar.FEBRUARY, stored.get(1).getEnd().get(Calendar.MONTH));
		assertEquals(12, stored.get(1).getEnd().get(Calendar.DATE));
	}

	private static HolidayActivity withTwoHolidays()
	{
		// Writes Easter and Summer (the latter in colors[0]) straight to the database, restarts so
		// that they are loaded, then opens the list.
		HolidayDatabase db = new HolidayDatabase(TestSupport.app());
		db.add(new Holiday(day(-1), day(3), "Easter", 0xFFFF0000));
		db.add(new Holiday(day(20), day(40), "Summer", Constants.colors[0]));
		TestSupport.restart();
		return Robolectric.buildActivity(HolidayActivity.class).setup().get();
	}

	/** Creates a holiday through the add button, from today+from to today+to; returns the colour it was given. */
	private static int create(HolidayActivity activity, String name, int from, int to)
	{
		activity.findViewById(R.id.holidays_fabbutton).performClick();
		Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
		CreateHolidayActivity create = Robolectric.buildActivity(CreateHolidayActivity.class, start).setup().get();
		((EditText) create.findViewById(R.id.etName)).setText(name);
		create.findViewById(R.id.colorView).performClick();
		pickDate(create.findViewById(R.id.btnStart), day(from));
		pickDate(create.findViewById(R.id.btnEnd), day(to));
		shadowOf(create).clickMenuItem(R.id.createMenuSave);
		shadowOf(activity).receiveResult(start, shadowOf(create).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		// The colour is read from the colour view after its single click, which is the colour the
		// save stored.
		return ((ColorDrawable) create.findViewById(R.id.colorView).getBackground()).getColor();
	}

	private static Calendar day(int fromToday)
	{
		// Today shifted by whole days; negative values go back in time, as Easter's start does.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return c;
	}

	private static void pickDate(View button, Calendar date)
	{
		button.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar's zero-based month matches what DatePickerDialog.updateDate takes; confirming
		// and then idling lets the button's date callback run.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String name(ListView lv, int row)
	{
		// Reads row views that the ListView has already laid out, so callers idle the looper after
		// a change and can only read visible rows.
		return ((TextView) lv.getChildAt(row).findViewById(R.id.hliName)).getText().toString();
	}
}
