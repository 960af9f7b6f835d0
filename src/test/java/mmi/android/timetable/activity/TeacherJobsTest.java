/*
 * Drives SelectTeacherActivity in its two modes. With selectTeacher false, a tap opens a menu to
 * call, mail, edit or delete; without the extra, a tap returns the chosen row to the caller.
 * Teachers are created and changed through a dialog that save fills and confirms, and the dialog
 * opened last is always the one acted on. The second test checks that empty and duplicate names
 * are refused. It also checks that renaming a teacher attached to a subject shows up on that
 * subject after TestSupport.restart().
 */
package mmi.android.timetable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;

@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest
{
	private final Stundenplan app = TestSupport.app();

	@Test
	public void teachersAreAddedCalledMailedEditedDeletedAndPicked()
	{
		// The selectTeacher extra set to false puts the list in manage mode, where a tap opens a
		// menu.
		SelectTeacherActivity activity = Robolectric.buildActivity(SelectTeacherActivity.class,
				new Intent(app, SelectTeacherActivity.class).putExtra("selectTeacher", false)).setup().get();
		// The empty-state view opens the teacher dialog, as the add menu entry does later.
		activity.findViewById(R.id.select_teacher_noTeacher).performClick();
		save("Mr Smith", "0123", "smith@school.org");
		shadowOf(activity).clickMenuItem(R.id.addMenuAdd);
		save("Ms Jones", "", "");
		// Once teachers exist, the empty-state view is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.select_teacher_noTeacher).getVisibility());
		ListView list = list(activity);
		assertEquals("Ms Jones", ((TextView) list.getChildAt(1)).getText().toString());

		tap(list, 0);
		// Items 2 and 3 are call and mail, the same order as in the subject menu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0123", call.getDataString());
		tap(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "smith@school.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		tap(list, 1);
		// Ms Jones has neither a number nor an address, so her menu holds only two entries.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Null keeps the phone field as it was; only the name and the e-mail change.
		save("Ms Brown", null, "brown@school.org");
		tap(list, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Deletes Mr Smith, row 0, once the confirmation is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, list(activity).getCount());

		Stundenplan app = TestSupport.restart();
		assertEquals(1, app.getTeachers().size());
		assertEquals("Ms Brown", app.getTeachers().get(0).getName());
		assertEquals("brown@school.org", app.getTeachers().get(0).getEmail());
		// The empty phone typed for Ms Jones reads back as null after the restart.
		assertNull(app.getTeachers().get(0).getPhoneNumber());

		// Built without the extra, the screen picks: a tap finishes with RESULT_OK and the row
		// under Teacher.POSITION.
		SelectTeacherActivity pick = Robolectric.buildActivity(SelectTeacherActivity.class).setup().get();
		tap(list(pick), 0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(0, shadowOf(pick).getResultIntent().getIntExtra(Teacher.POSITION, -1));
	}

	/** S27: an edit saved with an empty name reopens as the same edit, not as a new teacher. */
	@Test
	public void emptyAndTakenNamesAreRefused()
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		maths.getTeacher().add(SubjectJobsTest.teacher("Ms Jones", null, null));
		// Stores the subject with its teacher at position 0, so the restart below can show the
		// teacher's new name through the subject.
		new SubjectDatabase(app).set(0, maths);
		SelectTeacherActivity activity = Robolectric.buildActivity(SelectTeacherActivity.class,
				new Intent(app, SelectTeacherActivity.class).putExtra("selectTeacher", false)).setup().get();
		tap(list(activity), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Saving with an empty name shows the enterAName toast and adds no teacher.
		save("", null, null);
		assertEquals(app.getString(R.string.enterAName), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.getTeachers().size());
		// The dialog opened last is used again here, so this save completes the same edit.
		save("Ms Brown", null, null);

		shadowOf(activity).clickMenuItem(R.id.addMenuAdd);
		// A new teacher named like an existing one is refused with the teacherAlreadyExists toast.
		save("Ms Brown", null, null);
		assertEquals(app.getString(R.string.teacherAlreadyExists), ShadowToast.getTextOfLatestToast());

		Stundenplan app = TestSupport.restart();
		assertEquals(1, app.getTeachers().size());
		assertEquals("Ms Brown", app.getSubjects().get(0).getTeacher().get(0).getName());
	}

	private static ListView list(Activity activity)
	{
		// Runs posted work so the list's rows are current before they are read.
		ShadowLooper.idleMainLooper();
		return (ListView) activity.findViewById(R.id.select_teacher_llTeacher);
	}

	private static void tap(ListView list, int row)
	{
		// Row index serves as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Types into the teacher dialog (null keeps a field as it is) and saves. */
	private static void save(String name, String phone, String email)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		String[] values = { name, phone, email };
		// The form alternates labels and fields, so field i is child 2 * i + 1 (1, 3 and 5).
		for (int i = 0; i < 3; i++)
			if (values[i] != null)
				((EditText) form.getChildAt(2 * i + 1)).setText(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the list refresh after the dialog closes.
		ShadowLooper.idleMainLooper();
	}
}
