/*
 * Drives the timetable preference screen through Robolectric and checks that each choice shows up
 * in timetable screens built afterwards. The helper tap clicks a list row by position and then
 * idles the main looper, so any dialog or activity start it posts exists before the next step. The
 * imported item, click and latestDialog helpers then act on that dialog. Positions follow the
 * order of the preference screen, so reordering the screen changes what each tap hits. headers
 * gathers the Integer tags of a screen's views in view order.
 */
package mmi.android.timetable.preferences;

import static mmi.android.timetable.fragment.TimetableFragmentTest.cell;
import static mmi.android.timetable.fragment.TimetableFragmentTest.click;
import static mmi.android.timetable.fragment.TimetableFragmentTest.find;
import static mmi.android.timetable.fragment.TimetableFragmentTest.item;
import static mmi.android.timetable.fragment.TimetableFragmentTest.latestDialog;
import static mmi.android.timetable.fragment.TimetableFragmentTest.lesson;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.SetLessonTimeActivity;
import mmi.android.timetable.activity.TimetableActivity;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Tools;

@RunWith(RobolectricTestRunner.class)
public class TimetablePreferencesTest
{
	@Test
	public void eachTimetableSettingReachesTheTimetable()
	{
		// A single Monday lesson in slot 0 gives the week screen a cell whose text colour can be
		// checked below.
		lesson(TestSupport.subject("Maths", "M", 0xFF0000FF), TimetableObject.MONDAY, 0, TimetableObject.WEEK_AB);
		TimetablePreferences prefs = Robolectric.buildActivity(TimetablePreferences.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = prefs.getListView();
		tap(list, 0);
		tap(list, 2);
		tap(list, 3);
		tap(list, 6);
		item(6);
		tap(list, 8);
		item(1);
		tap(list, 4);
		// Radio button 1 is chosen and then confirmed with the positive button; the Tools.isAWeek
		// assertion below reads the result.
		find(latestDialog().getWindow().getDecorView(), RadioButton.class).get(1).performClick();
		click(DialogInterface.BUTTON_POSITIVE);

		TimetableActivity week = Robolectric.buildActivity(TimetableActivity.class).setup().get();
		View root = week.getWindow().getDecorView();
		// The expected tags are listed in view order; headers keeps every view whose tag is an
		// Integer, whatever kind of view it is.
		assertEquals(Arrays.asList(8, 2, 3, 4, 5, 6, 7), headers(root));
		assertTrue(find(root, TextView.class).stream().anyMatch(t -> "1".equals(t.getText().toString())));
		assertEquals(Color.WHITE, find(cell(root, TimetableObject.MONDAY, 0), TextView.class).get(0).getCurrentTextColor());
		assertEquals(1, week.getSupportActionBar().getSelectedNavigationIndex());
		assertFalse(Tools.isAWeek(week));

		tap(list, 1);
		// A fresh TimetableActivity is built for each check, so its screen is set up under the
		// settings as they stand after the last tap.
		assertTrue(headers(Robolectric.buildActivity(TimetableActivity.class).setup().get().getWindow().getDecorView()).isEmpty());
		tap(list, 5);
		root = Robolectric.buildActivity(TimetableActivity.class).setup().get().getWindow().getDecorView();
		assertFalse(find(root, ViewPager.class).isEmpty());
		tap(list, 7);
		// getNextStartedActivity takes the next recorded start intent, so tapping row 7 must have
		// opened SetLessonTimeActivity.
		assertEquals(SetLessonTimeActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancellingTheWeekChoiceLeavesABWeeksOff()
	{
		TimetablePreferences prefs = Robolectric.buildActivity(TimetablePreferences.class).setup().get();
		ShadowLooper.idleMainLooper();
		tap(prefs.getListView(), 4);
		click(DialogInterface.BUTTON_NEGATIVE);
		// restart reloads the app, so the assertion reads what was stored rather than what is
		// still in memory.
		assertFalse(TestSupport.restart().abWeekIsEnabled());
	}

	private static void tap(ListView list, int position)
	{
		// No row view is passed, so this works only while the screen's click handling does not
		// need the view.
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private static List<Object> headers(View root)
	{
		List<Object> days = new ArrayList<>();
		for (View v : find(root, View.class))
			if (v.getTag() instanceof Integer) days.add(v.getTag());
		return days;
	}
}
