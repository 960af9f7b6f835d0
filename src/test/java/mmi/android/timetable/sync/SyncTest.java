package mmi.android.timetable.sync;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.CreateSubjectActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.TimetableObject;

@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	private final Stundenplan app = TestSupport.app();

	/**
	 * Both sides use port 1122, so on one machine the run order is: the peer listens, Connect
	 * sends, the peer stops; then SyncService listens and the peer's commands arrive. Here the
	 * test plays the peer. S30: the IP line came three times, from two threads.
	 */
	@Test
	public void thePeerGetsTheDataAndEditsAndItsCommandsReachTheListsDatabasesAndAnOpenScreen() throws Exception
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		TimetableObject lesson = new TimetableObject(new Time(8, 0), new Time(8, 45), maths, "R1", TimetableObject.MONDAY, 0,
				TimetableObject.WEEK_A);
		app.getLessons().add(lesson);
		new TimetableObjectDatabase(app).add(lesson);

		ServerSocket peer = new ServerSocket(1122);
		peer.setSoTimeout(10000);
		SyncPreferenceActivity sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		((EditText) sync.findViewById(R.id.ipBox)).setText("127.0.0.1");
		sync.findViewById(R.id.btnConnect).performClick();
		assertTrue(receive(peer).startsWith("IP"));
		assertEquals(Stundenplan.getData(app), receive(peer));

		CreateSubjectActivity create = Robolectric.buildActivity(CreateSubjectActivity.class).setup().get();
		((EditText) create.findViewById(R.id.etSubjectName)).setText("Physics");
		((EditText) create.findViewById(R.id.etSubjectNameShort)).setText("Ph");
		create.findViewById(R.id.btnAdd).performClick();
		assertTrue(receive(peer).contains("name=\"Physics\""));
		peer.close();

		Robolectric.buildService(SyncService.class).create().startCommand(0, 0);
		SubjectActivity open = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		final int[] updates = { 0 };
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				updates[0]++;
			}
		}, new IntentFilter("mmi.android.timetable.ACTION_UPDATE_FROM_CLIENT"));
		long due = System.currentTimeMillis() + 86400000L;
		String[] commands = { "<createSubject>_Chemistry_C_Mr X;_-16711936", "<createHomework>_" + due + "_p. 12_2",
				"<createHomework>_" + due + "_p. 13_2", "<deleteHomework>_0", "<createExam>_2_" + due + "_chapter 3_Test",
				"<createExamType>_Oral", "<deleteLesson>_0" };
		for (String command : commands)
			new CommandSender(app).sendCommand(command);
		for (long end = System.currentTimeMillis() + 20000; updates[0] < commands.length && System.currentTimeMillis() < end;)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(texts(open.findViewById(android.R.id.content)).contains("Chemistry"));
		for (Stundenplan app : new Stundenplan[] { app, TestSupport.restart() })
		{
			assertEquals("Chemistry", app.getSubjects().get(2).toString());
			assertEquals("Mr X", app.getSubjects().get(2).getTeacher().get(0).getName());
			assertEquals(1, app.getHomework().size());
			assertEquals("p. 13", app.getHomework().get(0).getHomework());
			assertEquals("chapter 3", app.getExams().get(0).getCommantary());
			assertSame(app.getSubjects().get(2), app.getExams().get(0).getSubject());
			assertTrue(app.getExamTypes().contains("Oral"));
			assertEquals(0, app.getLessons().size());
		}
	}

	/** S31: the typed IP was saved, but the sync screen opened empty again. */
	@Test
	public void theSyncScreenShowsTheIpTypedLastTime() throws Exception
	{
		SyncPreferenceActivity sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		((EditText) sync.findViewById(R.id.ipBox)).setText("127.0.0.1");
		sync.findViewById(R.id.btnConnect).performClick();
		for (long end = System.currentTimeMillis() + 10000; !app.getSharedPreferences("ip", 0).contains("ip")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(50);

		sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) sync.findViewById(R.id.ipBox)).getText().toString());
	}

	/** One line from the next connection to the peer. */
	private static String receive(ServerSocket peer) throws Exception
	{
		Socket socket = peer.accept();
		socket.setSoTimeout(10000);
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		socket.close();
		return line;
	}

	private static String texts(View view)
	{
		String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}
}
