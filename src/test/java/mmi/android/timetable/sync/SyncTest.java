/*
 * Exercises syncing between the app and a peer over port 1122 on this machine. Some tests play the
 * peer with a ServerSocket that receives what Connect and CommandSender send. Others start
 * SyncService and send commands to it, counting the ACTION_UPDATE_FROM_CLIENT broadcasts the
 * service triggers. Because both sides need the same port, a test must close its peer socket
 * before starting the service, and tearDown destroys any started service. Results are checked on
 * the live app and on a restarted one, so both the in-memory lists and the databases are covered.
 */
package mmi.android.timetable.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import mmi.android.timetable.R;
import mmi.android.timetable.TestSupport;
import mmi.android.timetable.activity.CreateSubjectActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;

@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	private final Stundenplan app = TestSupport.app();
	private ServiceController<SyncService> service;
	/**
	 * This is a one-element array so the anonymous receiver registered in startService can
	 * increment it; awaitUpdates reads it.
	 */
	private final int[] updates = { 0 };

	/** A running SyncService holds port 1122, so each test stops the one it started. */
	@After
	public void tearDown()
	{
		if (service != null)
			service.destroy();
	}

	private void startService()
	{
		service = Robolectric.buildService(SyncService.class).create().startCommand(0, 0);
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				updates[0]++;
			}
		}, new IntentFilter("mmi.android.timetable.ACTION_UPDATE_FROM_CLIENT"));
	}

	/** Waits until the service has applied count commands in all. */
	private void awaitUpdates(int count) throws Exception
	{
		// Polls for up to 20 s, sleeping 50 ms and idling the main looper each round so broadcasts
		// reach the receiver. On timeout it returns quietly, and the test's assertions fail
		// instead.
		for (long end = System.currentTimeMillis() + 20000; updates[0] < count && System.currentTimeMillis() < end;)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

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

		// The peer is bound before Connect is clicked so the connection succeeds. The 10 s accept
		// timeout makes a missing message fail the test rather than hang it.
		ServerSocket peer = new ServerSocket(1122);
		peer.setSoTimeout(10000);
		SyncPreferenceActivity sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		((EditText) sync.findViewById(R.id.ipBox)).setText("127.0.0.1");
		sync.findViewById(R.id.btnConnect).performClick();
		// Each receive accepts a new connection, so the IP line and the data dump arrive as two
		// separate connections, in that order.
		assertTrue(receive(peer).startsWith("IP"));
		assertEquals(Stundenplan.getData(app), receive(peer));

		CreateSubjectActivity create = Robolectric.buildActivity(CreateSubjectActivity.class).setup().get();
		((EditText) create.findViewById(R.id.etSubjectName)).setText("Physics");
		((EditText) create.findViewById(R.id.etSubjectNameShort)).setText("Ph");
		create.findViewById(R.id.btnAdd).performClick();
		assertTrue(receive(peer).contains("name=\"Physics\""));
		// The peer is closed here so SyncService can bind the same port.
		peer.close();

		service = Robolectric.buildService(SyncService.class).create().startCommand(0, 0);
		SubjectActivity open = Robolectric.buildActivity(SubjectActivity.class).setup().get();
		// This local counter hides the field; the loop below waits on it.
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
		// Each command is a tag in angle brackets followed by underscore-separated fields. Two
		// homework entries are made, and deleteHomework_0 removes the first, leaving only p. 13.
		// createExam_2 names subject 2, which is Chemistry after Maths and Physics. deleteLesson_0
		// removes the only lesson.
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

		// The SubjectActivity opened before the commands were sent must already list the new
		// subject.
		assertTrue(texts(open.findViewById(android.R.id.content)).contains("Chemistry"));
		// The loop variable hides the field, so each pass checks the live app first and then one
		// reloaded from the databases.
		for (Stundenplan app : new Stundenplan[] { app, TestSupport.restart() })
		{
			assertEquals("Chemistry", app.getSubjects().get(2).toString());
			// The teacher field Mr X; yields a first teacher named Mr X, without the semicolon.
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
		ServerSocket peer = new ServerSocket(1122);
		SyncPreferenceActivity sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		((EditText) sync.findViewById(R.id.ipBox)).setText("127.0.0.1");
		sync.findViewById(R.id.btnConnect).performClick();
		// Polls for up to 10 s until the ip key is stored, without idling the looper, while the
		// peer still accepts.
		for (long end = System.currentTimeMillis() + 10000; !app.getSharedPreferences("ip", 0).contains("ip")
				&& System.currentTimeMillis() < end;)
			Thread.sleep(50);

		peer.close();

		// A new activity instance has to read the saved IP back into the box.
		sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		assertEquals("127.0.0.1", ((EditText) sync.findViewById(R.id.ipBox)).getText().toString());
	}

	/** Connect without a peer listening: an error shows, and the IP is not kept as if it had worked. */
	@Test
	public void aFailedConnectIsShownAndItsIpNotSaved() throws Exception
	{
		SyncPreferenceActivity sync = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
		((EditText) sync.findViewById(R.id.ipBox)).setText("127.0.0.1");
		sync.findViewById(R.id.btnConnect).performClick();
		// Nothing listens on the port, so Connect fails. The loop idles the main looper so the
		// error dialog can appear, waiting up to 10 s.
		for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() == null
				&& System.currentTimeMillis() < end;)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.error), shadowOf(dialog).getTitle().toString());
		assertFalse(app.getSharedPreferences("ip", 0).contains("ip"));
	}

	/** The peer reads each command to the end of its connection. */
	@Test
	public void eachCommandSentEndsItsConnection() throws Exception
	{
		ServerSocket peer = new ServerSocket(1122);
		app.setClientIP("127.0.0.1");
		new CommandSender(app).sendCommand("getTimetableData");
		Socket socket = peer.accept();
		// A sender that kept the connection open would make the second readLine time out after 5 s
		// instead of returning null.
		socket.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		assertEquals("getTimetableData", in.readLine());
		assertNull(in.readLine());
		socket.close();
		peer.close();
	}

	/**
	 * The service answers only the peer entered in the sync screen, closes each connection, skips a
	 * malformed line and goes on listening, and keeps an edited exam's type.
	 */
	@Test
	public void theServiceTakesThePeersCommandsOnly() throws Exception
	{
		Subject maths = TestSupport.subject("Maths", "M", 0xFF0000FF);
		Exam exam = new Exam(maths, "algebra", Calendar.getInstance(), new Vector<String>(), "Oral");
		ExamDatabase database = new ExamDatabase(app);
		database.createExam(exam, Timetable.getSelected(app).toString());
		// This links the in-memory exam to its stored row, so editing exam 0 through the service
		// can reach both.
		exam.setDatabasePosition(database.getLastPos());
		app.getExams().add(exam);
		app.setClientIP("127.0.0.1");
		startService();

		Socket other = new Socket(InetAddress.getByName("127.0.0.1"), 1122, InetAddress.getByName("127.0.0.2"), 0);
		new PrintStream(other.getOutputStream(), true).println("<createExamType>_Other");
		Socket peer = new Socket("127.0.0.1", 1122);
		peer.setSoTimeout(5000);
		// first is not a number, so this command is malformed. read returning -1 shows the service
		// closed the connection, and the two later commands show it kept listening.
		new PrintStream(peer.getOutputStream(), true).println("<deleteHomework>_first");
		assertEquals(-1, peer.getInputStream().read());
		peer.close();
		other.close();
		long date = System.currentTimeMillis() + 86400000L;
		new CommandSender(app).sendCommand("<editExam>_0_0_" + date + "_chapter 3");
		new CommandSender(app).sendCommand("<createExamType>_Written");
		// Two broadcasts are expected, one for each well-formed command from the peer.
		awaitUpdates(2);

		for (Stundenplan app : new Stundenplan[] { app, TestSupport.restart() })
		{
			assertTrue(app.getExamTypes().contains("Written"));
			assertFalse(app.getExamTypes().contains("Other"));
			assertEquals("chapter 3", app.getExams().get(0).getCommantary());
			assertEquals("Oral", app.getExams().get(0).getExamType());
		}
	}

	/** A busy port leaves the service not started; a stopped service frees the port. */
	@Test
	public void theServiceIsStartedOnlyWhileItListens() throws Exception
	{
		ServerSocket busy = new ServerSocket(1122);
		startService();
		assertFalse(SyncService.isStarted());
		busy.close();
		service.destroy();

		startService();
		assertTrue(SyncService.isStarted());
		service.destroy();
		// The field is cleared so tearDown does not destroy the service a second time.
		service = null;
		assertFalse(SyncService.isStarted());
		// Binding again succeeds only if the destroyed service released the port; otherwise the
		// constructor throws.
		new ServerSocket(1122).close();
	}

	/** One line from the next connection to the peer. */
	private static String receive(ServerSocket peer) throws Exception
	{
		// Each call consumes one connection and one UTF-8 line, waiting up to 10 s for the line.
		Socket socket = peer.accept();
		socket.setSoTimeout(10000);
		String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
		socket.close();
		return line;
	}

	private static String texts(View view)
	{
		// Collects the text of every TextView, depth-first with a newline after each, so contains
		// finds a word anywhere under the view.
		String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}
}
