/*
 * Acts as the Android Application object for the timetable app. At start-up it loads timetable
 * data from the database classes into in-memory Vectors and serves those Vectors, along with many
 * settings kept in the "Settings" SharedPreferences file, to the rest of the app. onCreate runs
 * start(), which fills the collections, runs a one-time teacher migration and splits A/B-week
 * lessons; only after that does it record the instance for getInstance. Most accessors either read
 * or write a preference key through the saveBoolean/saveInteger/saveString/saveLong helpers, or
 * swap a field, and setters replace a whole Vector without writing to any database. getData turns
 * the loaded state and settings into one XML string, and the static getDayOfWeek/getWeek helpers
 * number days and weeks.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mmi.android.timetable.R;
import mmi.android.timetable.database.CustomGradeDatabase;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.ExamTypeDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.GradeGroupDatabase;
import mmi.android.timetable.database.GradeTypeDatabase;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassCategoryDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.database.TeacherDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.GradeGroup;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.object.Timetable;
import mmi.android.timetable.object.TimetableObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Stundenplan extends Application
{

	public static final int WHITE = 1;
	public static final int BLACK = 2;
	public static final int COMPLEMENTARY = 3;
	public static final int AUTOMATIC = 0;

	/**
	 * Silent-mode codes stored through setPreferedSilentMode. SILENT and MUTE share the value 0,
	 * so the two cannot be told apart once saved, and getData exports only whether the stored mode
	 * equals VIBRATION.
	 */
	public static final int FULL_VOLUME = 2;
	public static final int VIBRATION = 1;
	public static final int SILENT = 0;
	public static final int MUTE = 0;
	
	/**
	 * Missed-class notification modes stored under "mcNotificationMode".
	 * MC_NOTIFICATION_DAY_SUBJECT is the value returned when nothing has been saved.
	 */
	public static final int MC_NOTIFICATION_OFF = 0;
	public static final int MC_NOTIFICATION_DAILY = 1;
	public static final int MC_NOTIFICATION_DAY_SUBJECT = 2;
	public static final int MC_NOTIFICATION_LESSON = 3;
	
	/**
	 * Values of the "disableMuteIndex" preference that isDisableMute interprets. 0 means no
	 * override, and any value outside 0 to 4 also yields false there.
	 */
	public static final int DISABLE_MUTE_LESSON = 1;
	public static final int DISABLE_MUTE_TODAY = 2;
	public static final int DISABLE_MUTE_WEEK = 3;
	public static final int DISABLE_MUTE_ALWAYS = 4;

	/**
	 * Set by onCreate only after start() has finished; getInstance hands it to code that has no
	 * Context.
	 */
	private static Stundenplan singleton;

	/**
	 * start() runs before singleton is assigned and before super.onCreate(), so a getInstance call
	 * made while the data is loading does not receive this object yet.
	 */
	public void onCreate()
	{
		start();
		singleton = this;
		super.onCreate();
	}

	/**
	 * Returns the instance recorded by onCreate. Before that, it builds a bare one with new, which
	 * never runs start(), so its Vector fields stay null; the static sp is still shared once any
	 * onCreate has assigned it.
	 */
	public static Stundenplan getInstance()
	{
		if (singleton == null)
			singleton = new Stundenplan();

		return singleton;
	}

	/**
	 * Subjects loaded in start(). The lesson and homework loaders receive this Vector, so its
	 * Subject objects are the ones those entries refer to.
	 */
	private Vector<Subject> vectorSubject;

	private Vector<Homework> vectorHomework;
	
	
	/**
	 * timetables holds every stored timetable, while selectedTimetables holds those whose
	 * isEnabled() was true when start() ran.
	 */
	private Vector<Timetable> timetables;
	private Vector<Timetable> selectedTimetables;
	
	private Vector<Grade> grades;


	private Vector<CustomGrade> customGrades;
	private Vector<Teacher> teachers;
	/**
	 * start() does not fill the all* vectors. Except for allSubjects, each one has a setter that
	 * replaces it; until then it is null.
	 */
	private Vector<Subject> allSubjects;
	private Vector<Homework> allHomework;
	private Vector<TimetableObject> allLessons;
	private Vector<Grade> allGrades;
	private Vector<Holiday> allHolidays;
	private Vector<MissedClassCategory> missedClassCategories;
	private Vector<MissedClass> missedClasses;


	private Vector<String> gradeTypes;
	private Vector<Note> notes;
	/**
	 * Pager positions held only in memory, so they are 0 again in a new process.
	 */
	private int examActivityPagerIndex;
	private int timetableActivityPagerIndex;


	/**
	 * Lessons loaded in start(). After start(), no lesson is left in WEEK_AB mode, because each
	 * such lesson becomes a WEEK_B original plus an appended WEEK_A copy.
	 */
	private Vector<TimetableObject> vectorTimetableObject;

	private Vector<Exam> vectorExams;

	private Vector<GradeGroup> gradeGroups;

	/**
	 * subjectPosition, lesson, tto and the *BackKeyAction classes are in-memory hand-offs: a
	 * setter stores the value and the matching getter returns it unchanged, and nothing persists
	 * them across process restarts.
	 */
	private int subjectPosition;

	private TimetableObject lesson;

	private Vector<Holiday> holidays;

	/**
	 * Static handle to the "Settings" preferences file, assigned in start(). Every preference
	 * accessor dereferences it, so each one throws NullPointerException if called before that
	 * assignment.
	 */
	private static SharedPreferences sp;

	private Class<?> settingsBackKeyAction;

	private TimetableObject tto;

	/**
	 * In-memory ringer mode behind getRingermode/setRingermode. It is separate from the persisted
	 * "ringerMode" key behind getRingerMode/setRingerMode; the two method pairs differ only by the
	 * case of one letter.
	 */
	private int ringerMode;

	private Class<?> createSubjectBackKeyAction;

	private Class<?> editSubjectBackKeyAction;

	private Class<?> createHomeworkBackKeyAction;

	private Class<?> createExamBackKeyAction;

	private Class<?> editExamBackKeyAction;

	private Class<?> showHomeworkBackKeyAction;

	private Class<?> editTimetableObjectBackKeyAction;

	private Vector<String> examTypes;

	private int examTypeIndex;

	private Vector<Integer> examPositions;

	private Class<?> examTypeBackAction;

	private Grade createdExamGrade;

	private int fragmentIndex;

	public Vector<Subject> getSubjects()
	{
		return vectorSubject;
	}
	
	

	public Vector<Subject> getAllSubjects() {
		return allSubjects;
	}



	public void setVectorSubject(Vector<Subject> v)
	{
		this.vectorSubject = v;
	}

	public Vector<Homework> getHomework()
	{
		return vectorHomework;
	}

	public void setVectorHomework(Vector<Homework> v)
	{
		this.vectorHomework = v;
	}

	public int getSubjectPosition()
	{
		return subjectPosition;
	}

	public void setSubjectPosition(int s)
	{
		subjectPosition = s;
	}

	public Vector<TimetableObject> getLessons()
	{
		return vectorTimetableObject;
	}

	public boolean lessonIsEnabled()
	{
		return sp.getBoolean("lessonEnabled", false);
	}

	public void setLessonEnabled(boolean bol)
	{
		saveBoolean("lessonEnabled", bol);
	}

	public int getTimeInterval()
	{
		return 20;
	}

	public boolean daysOfWeekAreEnabled()
	{
		return sp.getBoolean("daysOfWeekEnabled", true);
	}

	public void setDaysOfWeekEnabled(boolean bol)
	{
		saveBoolean("daysOfWeekEnabled", bol);
	}

	public boolean barsAreEnabled()
	{
		return false;
	}

	public void setBarsEnabled(boolean b)
	{
		saveBoolean("barEnabled", b);
	}

	public int getBackgroundGray()
	{
		return sp.getInt("backgroundGray", 196);
	}

	/**
	 * Accepts 0 to 255 inclusive. For example, 256 or -1 throws IllegalStateException before
	 * anything is written; the value read back by default is 196.
	 */
	public void setBackgroundGray(int gray)
	{
		if (gray > 255 || gray < 0)
			throw new IllegalStateException("Der Wert von gray darf nur zwischen 255 und 0 sein");

		saveInteger("backgroundGray", gray);
	}

	public int getBarColor()
	{
		return sp.getInt("barColor", 0);
	}

	/**
	 * Applies the same 0 to 255 check as setBackgroundGray, so a packed ARGB int such as
	 * Color.RED, which is negative, is rejected.
	 */
	public void setBarColor(int color)
	{
		if (color > 255 || color < 0)
			throw new IllegalStateException("Der Wert von gray darf nur zwischen 255 und 0 sein");

		saveInteger("barColor", color);
	}

	public boolean abWeekIsEnabled()
	{
		return sp.getBoolean("abWeek", false);
	}

	public void setAbWeekEnabled(boolean bol)
	{
		saveBoolean("abWeek", bol);
	}

	public boolean stripesAreEnabled()
	{
		return true;
	}

	public void setStripesEnabled(boolean b)
	{
		saveBoolean("stripesEnabled", b);
	}

	public boolean saturdayIsEnabled()
	{
		return sp.getBoolean("saturdayEnabled", false);
	}

	public void setSaturdayEnabled(boolean bol)
	{
		saveBoolean("saturdayEnabled", bol);
	}

	/**
	 * Reads per-lesson keys such as "startHour3"/"startMinute3" for lesson 3. Any lesson without
	 * saved values starts at 7:55, so all unset lessons share one start.
	 */
	public Time getTimeStartForLesson(int lesson)
	{
		int startMinute = sp.getInt("startMinute" + lesson, 55);
		int startHour = sp.getInt("startHour" + lesson, 7);
		
		return new Time(startHour, startMinute);
	}

	/**
	 * Writes hour and minute under the same lesson-suffixed keys that getTimeStartForLesson reads,
	 * each through its own commit.
	 */
	public void setTimeStart(Time time, int lesson)
	{
		int startMinute = time.getMinute();
		int startHour = time.getHour();
		
		saveInteger("startMinute" + lesson, startMinute);
		saveInteger("startHour" + lesson, startHour);
	}

	/**
	 * Unset lessons default to ending at 8:40.
	 */
	public Time getTimeEndForLesson(int lesson)
	{
		int endMinute = sp.getInt("endMinute" + lesson, 40);
		int endHour = sp.getInt("endHour" + lesson, 8);
		
		return new Time(endHour, endMinute);
	}

	public void setTimeEnd(Time time, int lesson)
	{
		int endMinute = time.getMinute();
		int endHour = time.getHour();
		
		saveInteger("endMinute" + lesson, endMinute);
		saveInteger("endHour" + lesson, endHour);
	}

	/**
	 * commit() writes synchronously on the calling thread. Its boolean result is ignored here, so
	 * a failed write goes unreported; the other save helpers behave the same way.
	 */
	private void saveBoolean(String key, boolean bol)
	{
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, bol);
		e.commit();
	}

	private void saveInteger(String key, int integer)
	{
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, integer);
		e.commit();
	}

	/**
	 * Returns the homework due on a given day of the current week. Weekday uses
	 * Calendar.DAY_OF_WEEK numbering (Sunday 1, Monday 2), or 8 for the Sunday that follows
	 * Saturday.
	 */
	public Vector<Homework> getVectorHomeworkForWeekday(int Weekday)
	{
		Vector<Homework> v = new Vector<Homework>();

		int weekdayNow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		Calendar differenzday = Calendar.getInstance();
		// Shifts today's day of month by Weekday - weekdayNow and relies on Calendar to normalise
		// overflow. Example: on Thursday (5) the 14th, Weekday 2 gives 14 + 2 - 5 = 11, the
		// Monday, and Weekday 8 gives 17, the following Sunday.
		differenzday.set(differenzday.get(Calendar.YEAR), differenzday.get(Calendar.MONTH),
				differenzday.get(Calendar.DAY_OF_MONTH) + Weekday - weekdayNow);

		for (int i = 0; i < vectorHomework.size(); i++)
		{

			Calendar c = vectorHomework.elementAt(i).getCalendar();
			// Only year, month and day are compared, so the time of day of each homework entry and
			// of differenzday does not affect the match.
			if (c.get(Calendar.YEAR) == differenzday.get(Calendar.YEAR)
					&& c.get(Calendar.MONTH) == differenzday.get(Calendar.MONTH)
					&& c.get(Calendar.DAY_OF_MONTH) == differenzday.get(Calendar.DAY_OF_MONTH))
			{
				v.add(vectorHomework.elementAt(i));
			}
		}

		return v;
	}

	public Vector<Exam> getExams()
	{
		return vectorExams;
	}

	public void setVectorExam(Vector<Exam> v)
	{
		this.vectorExams = v;
	}

	public boolean isShowCommantary()
	{
		return sp.getBoolean("showExamComment", true);
	}

	public void setShowCommand(boolean bol)
	{
		saveBoolean("showExamComment", bol);
	}



	public TimetableObject getLesson()
	{
		return lesson;
	}

	public void setLesson(TimetableObject lesson)
	{
		this.lesson = lesson;
	}

	public boolean isFullscreenMode()
	{
		return sp.getBoolean("fullscreen", false);
	}

	public void setFullscreenMode(boolean bol)
	{
		
		saveBoolean("fullscreen", bol);
	}

	public Class<?> getTimetableSettingsBackKeyAction()
	{
		return settingsBackKeyAction;
	}

	public void setTimetableSettingsBackKeyAction(Class<?> className)
	{
		this.settingsBackKeyAction = className;
	}

	public void setTimetableObject(TimetableObject tto)
	{
		this.tto = tto;
	}

	public TimetableObject getTimetableObject()
	{
		return tto;
	}

	public boolean deleteOutdated()
	{
		return sp.getBoolean("deleteOutdated", false);
	}

	public void setDeleteOutdated(boolean bol)
	{
		saveBoolean("deleteOutdated", bol);
	}

	/**
	 * Persisted ringer mode with default 0; see the ringerMode field for its in-memory
	 * counterpart.
	 */
	public int getRingerMode()
	{
		return sp.getInt("ringerMode", 0);
	}

	public void setRingerMode(int ringermode)
	{
		saveInteger("ringerMode", ringermode);
	}

	public int getRingermode()
	{
		return ringerMode;
	}

	public void setRingermode(int ringermode)
	{
		this.ringerMode = ringermode;
	}

	public boolean muteDevice()
	{
		return sp.getBoolean("muteDevice", true);
	}

	public void setMuteDevice(boolean muteDevice)
	{
		this.saveBoolean("muteDevice", muteDevice);
	}

	public Class<?> getCreateSubjectBackKeyAction()
	{
		return createSubjectBackKeyAction;
	}

	public void setCreateSubjectBackKeyAction(Class<?> activityClass)
	{
		this.createSubjectBackKeyAction = activityClass;
	}

	public Class<?> getEditSubjectBackKeyAction()
	{
		return editSubjectBackKeyAction;
	}

	public void setEditSubjectBackKeyAction(Class<?> activityClass)
	{
		this.editSubjectBackKeyAction = activityClass;
	}

	public Class<?> getCreateHomeworkBackKeyAction()
	{
		return createHomeworkBackKeyAction;
	}

	public void setCreateHomeworkBackKeyAction(Class<?> clazz)
	{
		this.createHomeworkBackKeyAction = clazz;
	}

	public Class<?> getCreateExamBackKeyAction()
	{
		return createExamBackKeyAction;
	}

	public void setCreateExamBackKeyAction(Class<?> clazz)
	{
		this.createExamBackKeyAction = clazz;
	}

	public Class<?> getEditTimetableObjectBackKeyAction()
	{
		return editTimetableObjectBackKeyAction;
	}

	public void setEditTimetableObjectBackKeyAction(Class<?> clazz)
	{
		this.editTimetableObjectBackKeyAction = clazz;
	}

	public Vector<CustomGrade> getCustomGrades()
	{
		return customGrades;
	}

	public void setCustomGrades(Vector<CustomGrade> customGrades)
	{
		this.customGrades = customGrades;
	}

	public boolean showdayOnly()
	{
		return sp.getBoolean("showdayOnly", false);
	}

	public void setShowDayOnly(boolean bol)
	{
		saveBoolean("showdayOnly", bol);
	}

	/**
	 * Fills every collection from its database. Subjects are loaded before lessons and homework
	 * because those loaders take vectorSubject to attach subjects.
	 */
	private void start()
	{
		
		CustomGradeDatabase cgd = new CustomGradeDatabase(this);
		customGrades = cgd.getCustomGrades();
		
		missedClassCategories = new MissedClassCategoryDatabase(this).getCategories(); 
		
		TimetableDatabase td = new TimetableDatabase(this);
		timetables = td.getTimetables();
		
		selectedTimetables = new Vector<Timetable>();
		
		// Fills selectedTimetables from the stored timetables before any default timetable is
		// created below.
		setSelectedTimetables();
		
		// With no stored timetable, creates one named from the timetable string resource plus the
		// current year and saves it through TimetableDatabase.
		if (timetables.size() == 0)
		{
			Timetable t = new Timetable(this.getString(R.string.timetable) +  " " + Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
			timetables.add(t);
			td.add(t);
		}	
		
		grades = new Vector<Grade>();
		
		teachers = new TeacherDatabase(this).getTeachers();
		
		SubjectDatabase subjectDatabase = new SubjectDatabase(this);
		TimetableObjectDatabase timetableObjectDatabase = new TimetableObjectDatabase(this);
		HomeworkDatabase homeworkDatabase = new HomeworkDatabase(this);
		
		vectorSubject = new Vector<Subject>();

		ExamDatabase examDatabase = new ExamDatabase(this);
		
		// Must come before every preference read in this method, such as teachersTransformed()
		// below.
		sp = getSharedPreferences("Settings", MODE_PRIVATE);
		
		Log.i("Stundenplan", "onCreate Stundenplan");

		// The subject vector is complete before the lesson and homework loaders receive it.
		vectorSubject.addAll(subjectDatabase.createSubjectVectorFromDatabase());
		
		gradeGroups = new GradeGroupDatabase(this).createGradeGroupVectorFromDatabase();
		
		vectorTimetableObject = new Vector<TimetableObject>();
		
		vectorTimetableObject.addAll(timetableObjectDatabase.createTimetableObjectVectorFromDatabase(vectorSubject));
		
		if (vectorTimetableObject == null)
		{
			vectorTimetableObject = new Vector<TimetableObject>();
		}
		
		vectorHomework = homeworkDatabase.createHomeworkVectorFromDatabase(vectorSubject);
		
		// vectorExams is not assigned in start(); the exam database call receives the toString()
		// of the selected timetable.
		examDatabase.setExams(Timetable.getSelected(this).toString());
		
		examTypes = new ExamTypeDatabase(this).createExamTypeVectorFromDatabase();
		
		grades = new GradeDatabase(this).createGradeVectorFromDatabase(this);
		
		gradeTypes = new GradeTypeDatabase(this).createGradeTypeVector();
		
		HolidayDatabase holidayDatabase = new HolidayDatabase(this);
		holidays = holidayDatabase.getHolidays();
		
		
		// A null result is replaced with an empty Vector, so later iteration, as in getData, has
		// something to walk.
		if (holidays == null)
		{
			holidays = new Vector<Holiday>();
		}

		// one-time migration of the subjects' teachers into the teacher list
		if (!teachersTransformed())
		{
			// Runs once, guarded by the "teachersTransformed" flag. For each subject, only its
			// first teacher is copied into teachers and TeacherDatabase, and only when no known
			// teacher has the same name (exact, case-sensitive equals), so a name shared by
			// several subjects is stored once.
			for (Subject s : vectorSubject)
			{
				if (s.getTeacher().size() != 0)
				{
					Teacher t = s.getTeacher().get(0);
					if (t != null)
					{
						if (teachers.size() == 0)
						{
							teachers.add(t);
							new TeacherDatabase(this).add(t);
						}
						else
						{
							boolean known = false;
							for (Teacher t2 : teachers)
							{
								if (t2.getName().equals(t.getName()))
								{
									known = true;
									break;
								}
							}
							if (!known)
							{
								teachers.add(t);
								new TeacherDatabase(this).add(t);
							}
						}
					}
				}
			}
			
			
			// The flag is saved after the loop. If start() fails midway, the migration repeats on
			// the next launch, and the name check skips teachers already stored, since they are
			// loaded back into teachers.
			setTeachersTransformed(true);
		}
		
		notes = new NoteDatabase(this).getNotes();

		missedClasses = new MissedClassDatabase(this).getMissedClasses();
		
		// split lessons held in both weeks (mode 2) into a B-week (1) and an A-week (0) lesson
		int size = vectorTimetableObject.size();
		// size is captured before the loop, so the WEEK_A copies appended during it are not
		// visited again. set(i, to) passes the vector index i, so the rewrite targets the same
		// position in the database's list.
		for (int i = 0; i < size; i++)
		{
			TimetableObject to = vectorTimetableObject.elementAt(i);
			if (to.getWeekMode() == TimetableObject.WEEK_AB)
			{
				// The A-week copy gets times, subject, room, day and lesson from the constructor,
				// and the disable date and enabled flag from the two setters. The original is then
				// switched to WEEK_B and rewritten in place.
				TimetableObject newTO = new TimetableObject(
						to.getTimeStart(), to.getTimeEnd(),
						to.getSubject(), to.getRoom(),
						to.getDayOfWeek(), to.getLesson(),
						TimetableObject.WEEK_A);
				newTO.setDisable(to.getDisableDate());
				newTO.setEnabled(to.enabled);
				
				to.setWeekMode(TimetableObject.WEEK_B);
				
				timetableObjectDatabase.set(i, to);
				vectorTimetableObject.add(newTO);
				timetableObjectDatabase.add(newTO);
			}
		}
	}
	
	/**
	 * Appends each timetable whose isEnabled() is true to the existing vector, so calling it a
	 * second time would add duplicates.
	 */
	private void setSelectedTimetables()
	{
		for (Timetable t : timetables)
			if (t.isEnabled())
				selectedTimetables.add(t);
	}

	private boolean teachersTransformed()
	{
		return sp.getBoolean("teachersTransformed", false);
	}
	
	private void setTeachersTransformed(boolean bool)
	{
		saveBoolean("teachersTransformed", bool);
	}

	public Class<?> getEditExamBackKeyAction()
	{
		return editExamBackKeyAction;
	}

	public void setEditExamBackKeyAction(Class<?> editExamBackKeyAction)
	{
		this.editExamBackKeyAction = editExamBackKeyAction;
	}

	public Class<?> getShowHomeworkBackKeyAction()
	{
		return showHomeworkBackKeyAction;
	}

	public void setShowHomeworkBackKeyAction(Class<?> showHomeworkBackKeyAction)
	{
		this.showHomeworkBackKeyAction = showHomeworkBackKeyAction;
	}

	public String getClientIP()
	{
		
		return sp.getString("clientIP", null);
	}

	public void setClientIP(String clientIP)
	{
		this.saveString("clientIP", clientIP);
	}

	private void saveString(String key, String value)
	{
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		e.commit();
	}

	/**
	 * A null examTypes yields a fresh empty Vector that is not stored, so items added to the
	 * returned vector are lost.
	 */
	public Vector<String> getExamTypes()
	{
		return examTypes == null ? new Vector<String>() : examTypes;
	}

	public void setExamTypes(Vector<String> examTypes)
	{
		this.examTypes = examTypes;
	}

	public int getExamTypeIndex()
	{
		return examTypeIndex;
	}

	public void setExamTypeIndex(int examTypeIndex)
	{
		this.examTypeIndex = examTypeIndex;
	}

	public int getExamActivityPagerIndex()
	{
		return examActivityPagerIndex;
	}

	public void setExamActivityPagerIndex(int examActivityPagerIndex)
	{
		this.examActivityPagerIndex = examActivityPagerIndex;
	}

	public int getTimetableActivityPagerIndex()
	{
		return timetableActivityPagerIndex;
	}

	public void setTimetableActivityPagerIndex(int timetableActivityPagerIndex)
	{
		this.timetableActivityPagerIndex = timetableActivityPagerIndex;
	}

	public Vector<Integer> getExamPositions()
	{
		return examPositions;
	}

	public void setExamPositions(Vector<Integer> examPositions)
	{
		this.examPositions = examPositions;
	}

	public Class<?> getExamTypeBackAction()
	{
		return examTypeBackAction;
	}

	public void setExamTypeBackAction(Class<?> examTypeBackAction)
	{
		this.examTypeBackAction = examTypeBackAction;
	}

	public boolean isKeyGuardTimer()
	{
		return sp.getBoolean("keyGuardTimer", true);
	}

	public void setKeyGuardTimer(boolean keyGuardTimer)
	{
		this.saveBoolean("keyGuardTimer", keyGuardTimer);
	}

	/**
	 * Default 0, the shared value of SILENT and MUTE.
	 */
	public int getPreferedSilentMode()
	{
		return sp.getInt("preferedSilent", 0);
	}

	public void setPreferedSilentMode(int preferdSilentMode)
	{
		this.saveInteger("preferedSilent", preferdSilentMode);
	}

	public int getClockColor()
	{
		return sp.getInt("clockColor", Color.WHITE);
	}

	public void setClockColor(int color)
	{
		saveInteger("clockColor", color);
	}

	public void setRequestLocation(boolean b)
	{
		saveBoolean("requestLocation", b);
	}

	public boolean isRequestLocation()
	{
		return sp.getBoolean("requestLocation", true);
	}

	public void setAIsEven(boolean b)
	{

		saveBoolean("aGerade", b);
	}

	/**
	 * Default true when "aGerade" has never been saved.
	 */
	public boolean aIsEven()
	{
		return sp.getBoolean("aGerade", true);
	}

	public Vector<Grade> getGrades()
	{
		return grades;
	}

	public void setGrades(Vector<Grade> grades)
	{
		this.grades = grades;
	}

	public int getFragmentIndex()
	{
		return fragmentIndex;
	}

	public void setFragmentIndex(int fragmentIndex)
	{
		this.fragmentIndex = fragmentIndex;
	}

	public boolean isTextSizeAdjusted()
	{
		return sp.getBoolean("textSizeAdjusted", false);
	}

	public void setTextSizeAdjusted(boolean bol)
	{
		saveBoolean("textSizeAdjusted", bol);
	}

	public Vector<String> getGradeTypes()
	{
		return gradeTypes;
	}

	public void setGradeTypes(Vector<String> gradeTypes)
	{
		this.gradeTypes = gradeTypes;
	}

	public Class<?> getCreateGradeBackKeyAction()
	{
		return createGradeBackKeyAction;
	}

	private Class<?> createGradeBackKeyAction;

	public void setCreateGradeBackKeyAction(Class<?> createGradeBackKeyAction)
	{
		this.createGradeBackKeyAction = createGradeBackKeyAction;
	}

	public Vector<GradeGroup> getGradeGroups()
	{
		return gradeGroups;
	}

	public void setGradeGroups(Vector<GradeGroup> gradeGroups)
	{
		this.gradeGroups = gradeGroups;
	}

	private void saveLong(String key, long lon)
	{
		SharedPreferences.Editor e = sp.edit();
		e.putLong(key, lon);
		e.commit();
	}

	/**
	 * Null stores 0, which getDisableMuteDate returns as the epoch instant. That date is never
	 * today and not after now, so the TODAY and WEEK overrides read as inactive.
	 */
	public void setDisableMuteDate(Calendar instance)
	{
		saveLong("disableMuteDate", instance == null ? 0 : instance.getTimeInMillis());
	}

	/**
	 * Returns a new Calendar on each call, so changes made to it are not saved.
	 */
	public Calendar getDisableMuteDate()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sp.getLong("disableMuteDate", 0));
		return c;
	}
	
	/**
	 * Default is AudioManager.RINGER_MODE_VIBRATE.
	 */
	public int getRingermodeAfterLessons()
	{
		return sp.getInt("ringermodeAfterLessons", AudioManager.RINGER_MODE_VIBRATE);
	}
	
	public void setRingermodeAfterLessons(int ringerMode)
	{
		saveInteger("ringermodeAfterLessons", ringerMode);
	}
	
	
	/**
	 * True for both the large and xlarge screen-layout size buckets.
	 */
	public boolean isTablet() {
		return isLargeTablet() || isXLargeTablet();
	}

	protected boolean isLargeTablet() {
		return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * Reports xlarge only when SDK_INT is above GINGERBREAD. On older versions the &&
	 * short-circuits and the configuration is never read.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean isXLargeTablet() {
		return ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) && (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public boolean showAdditionalInfo() {
		return true;
	}

	public void setShowAdditionalInfo(boolean bol) {
		saveBoolean("additional", bol);
	}

	public Grade getCreatedExamGrade()
	{
		return createdExamGrade;
	}

	public void setCreatedExamGrade(Grade createdEGrade)
	{
		this.createdExamGrade = createdEGrade;
	}

	public Vector<Holiday> getHolidays() {
		return holidays;
	}

	public void setHolidays(Vector<Holiday> holidays) {
		this.holidays = holidays;
	}

	public void setHomeworkNotification(boolean bool)
	{
		saveBoolean("homeworkNoti", bool);
	}
	
	public boolean isHomeworkNotification()
	{
		return sp.getBoolean("homeworkNoti", true);
	}
	
	public void setExamNotification(boolean bool)
	{
		saveBoolean("examNoti", bool);
	}
	
	public boolean isExamNotification()
	{
		return sp.getBoolean("examNoti", true);
	}

	public Vector<Timetable> getTimetables()
	{
		return timetables;
	}

	public void setTimetables(Vector<Timetable> timetables)
	{
		this.timetables = timetables;
	}

	/**
	 * Serialises the loaded state and settings into an XML string rooted at "ttbl": one
	 * "timetable" element per stored timetable, then one "settings" element. Returns null, after
	 * printing the stack trace, when the parser cannot be configured or the transform fails.
	 */
	public static String getData(Context c)
	{
		
		// The cast needs the app's Application to be Stundenplan; otherwise it throws
		// ClassCastException.
		Stundenplan stdp = (Stundenplan) c.getApplicationContext();
		
		String s = null;
		
		try 
		{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	 
			// root elements
			Document doc = docBuilder.newDocument();
			
			Element rootElement = doc.createElement("ttbl");
			doc.appendChild(rootElement);
			
			
			// Every timetable element receives the same subject, lesson, homework, exam and other
			// lists, taken from the application-wide vectors. Only the name comes from t, and the
			// saturday, sunday and abWeek flags are global settings.
			for (Timetable t : stdp.getTimetables())
			{
				Element eTimetable = doc.createElement("timetable");
				rootElement.appendChild(eTimetable);
				{
					eTimetable.setAttribute("saturday", Boolean.toString(stdp.saturdayIsEnabled()));
					eTimetable.setAttribute("sunday", Boolean.toString(stdp.isSundayEnabled()));
					eTimetable.setAttribute("abWeek", Boolean.toString(stdp.abWeekIsEnabled()));
					eTimetable.setAttribute("name", t.getName());
					
					// subjects
					{
						Element eSubjects = doc.createElement("subjects");
						eTimetable.appendChild(eSubjects);
						Vector<Subject> vSubjects = stdp.getSubjects();
					
						for (Subject sub : vSubjects)
						{
							Element eItem = doc.createElement("item");
							
							eItem.setAttribute("name", sub.toString());
							eItem.setAttribute("short", sub.getShortName());
							
							Vector<Teacher> subjectTeachers = sub.getTeacher();
							
							// The teacher attribute is omitted when the subject's teacher Vector
							// is null.
							if (subjectTeachers != null)
							{
								eItem.setAttribute("teacher", Teacher.getStringTeacher(subjectTeachers));
							}
							
							eItem.setAttribute("color", Integer.toString(sub.getColor()));
							eItem.setAttribute("weighting", Integer.toString(sub.getWeighting()));
							
							eSubjects.appendChild(eItem);
						}
					}
					
					// timetableobject
					{
						Element eTTO = doc.createElement("lessons");
						eTimetable.appendChild(eTTO);
						Vector<TimetableObject> vTTO = stdp.getLessons();
					
						for (TimetableObject tto : vTTO)
						{
							Element eItem = doc.createElement("item");
							
							// A lesson points to its subject only by toString(), the same text
							// used as the subject item's name, so two subjects with equal strings
							// cannot be told apart in the export.
							eItem.setAttribute("subject", tto.getSubject().toString());
							eItem.setAttribute("dayOfWeek", Integer.toString(tto.getDayOfWeek()));
							eItem.setAttribute("lesson", Integer.toString(tto.getLesson()));
							// Start and end are exported as the minute counts returned by
							// getMinutes().
							eItem.setAttribute("start", Integer.toString(tto.getTimeStart().getMinutes()));
							eItem.setAttribute("end", Integer.toString(tto.getTimeEnd().getMinutes()));
							eItem.setAttribute("location", tto.getRoom());
							eItem.setAttribute("weekmode", Integer.toString(tto.getWeekMode()));
							// The disable attribute, in epoch milliseconds, appears only when the
							// lesson has a disable date.
							if (tto.getDisableDate() != null)
								eItem.setAttribute("disable", Long.toString(tto.getDisableDate().getTimeInMillis()));
							
							eTTO.appendChild(eItem);
						}
					}
					{
						Element eHomework = doc.createElement("homework");
						eTimetable.appendChild(eHomework);
						Vector<Homework> vHomework = stdp.getHomework();
					
						for (Homework h : vHomework)
						{
							Element eItem = doc.createElement("item");
							
							
							String subjectName;
							// Homework without a subject is exported with an empty subject string.
							if (h.getSubject() == null)
								subjectName = "";
							else
								subjectName = h.getSubject().toString();
							
							eItem.setAttribute("subject", subjectName);
							eItem.setAttribute("homework", h.getHomework());
							eItem.setAttribute("done", Boolean.toString(h.isDone()));
							eItem.setAttribute("date", Long.toString(h.getCalendar().getTimeInMillis()));
							
							if (h.getReminder() != null)
								eItem.setAttribute("reminder", Long.toString(h.getReminder().getTimeInMillis()));
							
							// Paths are joined with a trailing separator: for example, "a.jpg" and
							// "b.jpg" become "a.jpg;b.jpg;", and no paths give "".
							String filePathString = "";
							
							if (h.getImageFilePaths().size() > 0)
								for (String filePath : h.getImageFilePaths())
									filePathString += filePath + ";";
							
							eItem.setAttribute("filepaths", filePathString);
							
							eHomework.appendChild(eItem);
						}
					}
					
					// exams
					{
						Element eExams = doc.createElement("exams");
						eTimetable.appendChild(eExams);
						Vector<Exam> vExams = stdp.getExams();
					
						for (Exam e : vExams)
						{
							Element eItem = doc.createElement("item");
							
							eItem.setAttribute("subject", e.getSubject().toString());
							eItem.setAttribute("date", Long.toString(e.getCalendar().getTimeInMillis()));
							eItem.setAttribute("type", e.getExamType());
							eItem.setAttribute("note", e.getCommantary());
							
							Grade g = e.getGrade();
							
							// The grade and weighting attributes appear only when the exam has a
							// grade attached.
							if (g != null)
							{
								eItem.setAttribute("grade", Float.toString(g.getGrade()));
								eItem.setAttribute("weighting", Integer.toString(g.getWeighting()));
							}
							
							String filePathString = "";
							
							if (e.getImagePaths().size() > 0)
								for (String filePath : e.getImagePaths())
									filePathString += filePath + ";";
							
							eItem.setAttribute("filepaths", filePathString);
							
							eExams.appendChild(eItem);
						}
					}
					
					// grades
					{
						Element eGrades = doc.createElement("grades");
						eTimetable.appendChild(eGrades);
						Vector<Grade> vGrades = stdp.getGrades();
					
						for (Grade g : vGrades)
						{
							// Only grades with a negative exam index are written here; a grade
							// tied to an exam is exported inside that exam's item instead.
							if (g.getExamIndex() < 0)
							{
								Element eItem = doc.createElement("item");
								
								eItem.setAttribute("subject", g.getSubject().toString());
								eItem.setAttribute("grade", Float.toString(g.getGrade()));
								eItem.setAttribute("type", g.getType());
								eItem.setAttribute("weighting", Integer.toString(g.getWeighting()));
								
								eGrades.appendChild(eItem);
							}
						}
					}
					
					{
						Element eHoliday = doc.createElement("holidays");
						eTimetable.appendChild(eHoliday);
						Vector<Holiday> vHolidays = stdp.getHolidays();
					
						for (Holiday h : vHolidays)
						{
							Element eItem = doc.createElement("item");
							
							eItem.setAttribute("name", h.getName());
							eItem.setAttribute("color", Integer.toString(h.getColor()));
							eItem.setAttribute("start", Long.toString(h.getStart().getTimeInMillis()));
							eItem.setAttribute("end", Long.toString(h.getEnd().getTimeInMillis()));
							
							eHoliday.appendChild(eItem);
						}
					}
					
					{
						Element eExamTypes = doc.createElement("examTypes");
						eTimetable.appendChild(eExamTypes);
						Vector<String> vExamTypes = stdp.getExamTypes();
					
						for (String type : vExamTypes)
						{
							Element eItem = doc.createElement("item");
							
							// Exam and grade types are written as element text rather than as
							// attributes.
							eItem.setTextContent(type);
							
							eExamTypes.appendChild(eItem);
						}
					}
					
					{
						Element eGradeTypes = doc.createElement("gradeTypes");
						eTimetable.appendChild(eGradeTypes);
						Vector<String> vGradeTypes = stdp.getGradeTypes();
					
						for (String type : vGradeTypes)
						{
							Element eItem = doc.createElement("item");
							
							eItem.setTextContent(type);
							
							eGradeTypes.appendChild(eItem);
						}
					}
					
					{
						Element eLessonTimes = doc.createElement("lessonTimes");
						eTimetable.appendChild(eLessonTimes);
						
						// getMaxLessons defaults to 15, and a stored 0 is also turned into 15.
						// Each lesson index then gets a "time" element built from
						// getTimeStartForLesson/EndForLesson, so unset lessons export the 7:55 and
						// 8:40 defaults.
						int lessons = stdp.getMaxLessons();
						if (lessons == 0) lessons = 15;
						for (int i = 0; i < lessons; i++)
						{
							Element eItem = doc.createElement("time");
							
							eItem.setAttribute("start", Integer.toString(stdp.getTimeStartForLesson(i).getMinutes()));
							eItem.setAttribute("end", Integer.toString(stdp.getTimeEndForLesson(i).getMinutes()));
	
							eLessonTimes.appendChild(eItem);
						}
					}
					
					{
						Element eTeachers = doc.createElement("teachers");
						eTimetable.appendChild(eTeachers);
						Vector<Teacher> teachers = stdp.getTeachers();
						for (Teacher te : teachers)
						{
							Element element = doc.createElement("item");
							element.setAttribute("name", te.getName());
							String phone = te.getPhoneNumber();
							// Phone and email attributes are omitted when null, while the name is
							// always written.
							if (phone != null) element.setAttribute("phone", phone);
							String email = te.getEmail();
							if (email != null) element.setAttribute("email", email);
							eTeachers.appendChild(element);
						}
					}
					
					{
						Element eNotes = doc.createElement("notes");
						eTimetable.appendChild(eNotes);
						Vector<Note> notes = stdp.getNotes();
						for (Note note : notes)
						{
							Element element = doc.createElement("item");
							element.setAttribute("note", note.getNote());
							element.setAttribute("date", Long.toString(note.getDate().getTimeInMillis()));
							element.setAttribute("subject", note.getSubject().toString());
							eNotes.appendChild(element);
						}
					}
					
					{
						Element eMcCategories = doc.createElement("missedClassCategories");
						eTimetable.appendChild(eMcCategories);
						Vector<MissedClassCategory> categories = stdp.getMissedClassCategories();
						for (MissedClassCategory mcc : categories)
						{
							Element element = doc.createElement("item");
							element.setAttribute("title", mcc.getTitle());
							eMcCategories.appendChild(element);
						}
					}
					
					{
						Element eHoursAbsent = doc.createElement("hoursAbsent");
						eTimetable.appendChild(eHoursAbsent);
						Vector<MissedClass> mcs = stdp.getMissedClasses();
						for	(MissedClass mc : mcs)
						{
							Element element = doc.createElement("item");
							element.setAttribute("subject", mc.getSubject().toString());
							element.setAttribute("dateStart", Long.toString(mc.getStartDate().getTimeInMillis()));
							element.setAttribute("dateEnd", Long.toString(mc.getEndDate().getTimeInMillis()));
							element.setAttribute("note", mc.justGiveMeAReason());
							element.setAttribute("excused", Boolean.toString(mc.isExcused()));
							// The category is written as "" when the missed class has none.
							String cat = mc.getCategory() == null ? "" : mc.getCategory().getTitle();
							element.setAttribute("category", cat);
							element.setAttribute("amount", Integer.toString(mc.getAmount()));
							eHoursAbsent.appendChild(element);
						}
					}
					
					{
						Element eCustomGrades = doc.createElement("customGrades");
						eTimetable.appendChild(eCustomGrades);
						Vector<CustomGrade> cgs = stdp.getCustomGrades();
						for (CustomGrade cg : cgs)
						{
							Element element = doc.createElement("item");
							element.setAttribute("title", cg.getTitle());
							element.setAttribute("value", Float.toString(cg.getValue()));
							element.setAttribute("description", cg.getDescription());
							eCustomGrades.appendChild(element);
						}
					}
					
				}
				
			}
			
			// Appended after all timetable elements, so settings is the root's last child.
			Element eStdp = doc.createElement("settings");
			
			rootElement.appendChild(eStdp);
			
			eStdp.setAttribute("mute", Boolean.toString(stdp.muteDevice()));
			// Exports only whether the preferred silent mode equals VIBRATION (1), not the stored
			// mode itself.
			eStdp.setAttribute("vibration", Boolean.toString(stdp.getPreferedSilentMode() == VIBRATION));
			eStdp.setAttribute("ringerAfterLessons", Integer.toString(stdp.getRingermodeAfterLessons()));
			eStdp.setAttribute("hNoti", Boolean.toString(stdp.isHomeworkNotification()));
			eStdp.setAttribute("eNoti", Boolean.toString(stdp.isExamNotification()));
			eStdp.setAttribute("showHours", Boolean.toString(stdp.lessonIsEnabled()));
			eStdp.setAttribute("showWeekdays", Boolean.toString(stdp.daysOfWeekAreEnabled()));
			eStdp.setAttribute("aEven", Boolean.toString(stdp.aIsEven()));
			eStdp.setAttribute("singleday", Boolean.toString(stdp.showdayOnly()));
			String ip = stdp.getClientIP();
			if (ip == null)
				ip = "";
			eStdp.setAttribute("clientIP", ip);
			eStdp.setAttribute("keyGuardTimer", Boolean.toString(stdp.isKeyGuardTimer()));
			eStdp.setAttribute("clockColor", Integer.toString(stdp.getClockColor()));
			// Epoch milliseconds, which are 0 when no disable-mute date was ever saved.
			eStdp.setAttribute("disableMuteDate", Long.toString(stdp.getDisableMuteDate().getTimeInMillis()));
			eStdp.setAttribute("darkWidget", Boolean.toString(stdp.isDarkWidget()));
			eStdp.setAttribute("widgetOpacity", Integer.toString(stdp.getWidgetOpacity()));
			eStdp.setAttribute("muteIndex", Integer.toString(stdp.getDisableMuteIndex()));
			eStdp.setAttribute("timesSet", Boolean.toString(stdp.areTimesSet()));
			eStdp.setAttribute("maxLessons", Integer.toString(stdp.getMaxLessons()));
			eStdp.setAttribute("showEditTimetableInfo", Boolean.toString(stdp.showEditTimetableInfo()));
			// isShowCustomGrade may save a preference as a side effect while this export runs.
			eStdp.setAttribute("useCustomGrades", Boolean.toString(stdp.isShowCustomGrade()));
					
			try 
			{
				// write the content into a string
				DOMSource source = new DOMSource(doc);
				// newTransformer() without a stylesheet copies the DOM unchanged; no output
				// properties such as indentation are set.
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.transform(source, result);
				
				s = writer.toString();
	 
			} catch (TransformerException tfe) {
				tfe.printStackTrace();
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		
		return s;
	}

	public void setDarkWidget(boolean checked) 
	{
		saveBoolean("darkWidget", checked);
	}
	
	public boolean isDarkWidget()
	{
		return sp.getBoolean("darkWidget", true);
	}
	public void setWidgetOpacity(int progress) 
	{
		saveInteger("widgetOpacity", progress);
	}
	
	public int getWidgetOpacity()
	{
		// Default opacity is 176.
		return sp.getInt("widgetOpacity", 176);
	}
	
	public void setDisableMuteIndex(int index)
	{
		saveInteger("disableMuteIndex", index);
	}
	
	public int getDisableMuteIndex()
	{
		return sp.getInt("disableMuteIndex", 0);
	}
	
	/**
	 * The lesson whose time window keeps the DISABLE_MUTE_LESSON override active. It is held only
	 * in memory, so after a process restart it is null and that mode reads as inactive.
	 */
	private TimetableObject disableMuteLesson;

	public TimetableObject getDisableMuteLesson()
	{
		return disableMuteLesson;
	}
	
	public void setDisableMuteLesson(TimetableObject lesson)
	{
		disableMuteLesson = lesson;
	}
	
	/**
	 * Decides from the stored index. For example, with DISABLE_MUTE_WEEK (3) and a saved date a
	 * few days ahead, it returns true until that instant passes; with DISABLE_MUTE_TODAY (2), it
	 * is true only while the saved date's year, month and day equal today's.
	 */
	public boolean isDisableMute()
	{
		switch (getDisableMuteIndex())
		{
		case 0:
			return false;
		case DISABLE_MUTE_ALWAYS:
			return true;
		case DISABLE_MUTE_LESSON:
			TimetableObject mute = getDisableMuteLesson();
			if (mute != null && mute.isNow(this))
				return true;
			else
				return false;
		case DISABLE_MUTE_TODAY:
			return isCalendarToday(getDisableMuteDate());
		case DISABLE_MUTE_WEEK:
			return getDisableMuteDate().after(Calendar.getInstance());
		}
		return false;
	}

	/**
	 * Compares day of month, month and year in the default time zone, ignoring time of day.
	 */
	private boolean isCalendarToday(Calendar c)
	{
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH) && 
				now.get(Calendar.MONTH) == c.get(Calendar.MONTH) && 
				now.get(Calendar.YEAR) == c.get(Calendar.YEAR);
	}
	
	public boolean disMuteIndexSet()
	{
		return sp.getBoolean("indexSet", false);
	}

	public void setDisMuteIndexSet(boolean set)
	{
		saveBoolean("indexSet", set);
	}

	public Vector<Homework> getAllHomework()
	{
		return allHomework;
	}

	public void setAllHomework(Vector<Homework> allHomework)
	{
		this.allHomework = allHomework;
	}

	public Vector<TimetableObject> getAllLessons()
	{
		return allLessons;
	}

	public void setAllLessons(Vector<TimetableObject> allLessons)
	{
		this.allLessons = allLessons;
	}

	public Vector<Grade> getAllGrades()
	{
		return allGrades;
	}

	public void setAllGrades(Vector<Grade> allGrades)
	{
		this.allGrades = allGrades;
	}

	public Vector<Holiday> getAllHolidays()
	{
		return allHolidays;
	}

	public void setAllHolidays(Vector<Holiday> allHolidays)
	{
		this.allHolidays = allHolidays;
	}
	
	public int getSelectedTimetableIndex()
	{
		
		return sp.getInt("selectedTimetable", 0);
	}

	/**
	 * elementAt throws ArrayIndexOutOfBoundsException for an index outside timetables before
	 * anything is saved, so a bad index changes no stored value. The exam database receives the
	 * new timetable's toString() before the preference changes.
	 */
	public void setSelectedTimetableIndex(int index)
	{
		ExamDatabase examDatabase = new ExamDatabase(this);
		examDatabase.setExams(timetables.elementAt(index).toString());
		
		saveInteger("selectedTimetable", index);
	}

	public void setSelectedTimetables(Vector<Timetable> v)
	{
		this.selectedTimetables = v;
	}
	
	public void setMaxLessons(int maxLessons)
	{
		saveInteger("maxLessons", maxLessons);
	}
	
	public int getMaxLessons()
	{
		return sp.getInt("maxLessons", 15);
	}

	public boolean areTimesSet()
	{
		return sp.getBoolean("timesSet", false);
	}

	public void setTimesSet(boolean bool)
	{
		saveBoolean("timesSet", bool);
	}

	public boolean showEditTimetableInfo()
	{
		return sp.getBoolean("showEditTimetableInfo", true);
	}

	public void setShowEditTimetableInfo(boolean bol)
	{
		saveBoolean("showEditTimetableInfo", bol);
	}

	public void set24hourFormat(boolean bool)
	{
		saveBoolean("24hour", bool);
	}

	/**
	 * When no "24hour" value is saved, the default is true unless the string form of
	 * Time.getInstance() contains "AM" or "PM".
	 */
	public boolean is24hourFormat()
	{
		String s = Time.getInstance().toString();
		return sp.getBoolean("24hour", !(s.contains("PM") || s.contains("AM")));
	}

	public void setInfoHowToEdit(boolean bool)
	{
		saveBoolean("infoHowEdit", bool);
	}

	public boolean getInfoHowToEdit()
	{
		return sp.getBoolean("infoHowEdit", true);
	}

	public void setSunday(boolean sunday)
	{
		saveBoolean("sunday", sunday);
	}

	public boolean isSundayEnabled()
	{
		return sp.getBoolean("sunday", false);
	}

	
	public static int getDayOfWeek()
	{
		return getDayOfWeek(Calendar.getInstance());
	}
	
	/**
	 * Moves Sunday from 1 to 8, giving Monday 2 through Sunday 8, so a Monday-to-Sunday week
	 * counts upward.
	 */
	public static int getDayOfWeek(Calendar calendar)
	{
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		if (dayOfWeek == Calendar.SUNDAY)
		{
			dayOfWeek = 8;
		}
		
		return dayOfWeek;
	}



	public int getFirstDayOfWeek()
	{
		// Default is Calendar.MONDAY (2). getWeek compares it with getDayOfWeek values, in which
		// Sunday is 8.
		return sp.getInt("firstDayOfWeek", Calendar.MONDAY);
	}

	public void setFirstDayOfWeek(int day)
	{
		saveInteger("firstDayOfWeek", day);
	}

	public boolean isCurrentLessonColorWidget()
	{
		return sp.getBoolean("currentLessonColor", true);
	}

	public void setCurrentLessonColorWidget(boolean bool)
	{
		saveBoolean("currentLessonColor", bool);
	}

	public void setShowCurrentWidget(boolean bool)
	{
		saveBoolean("showCurrentLessonWidget", bool);
	}

	public boolean isShowCurrentWidget()
	{
		return sp.getBoolean("showCurrentLessonWidget", true);
	}
	
	public void setRingermodeMinutes(int minutes)
	{
		saveInteger("ringerAfterLessonsMinutes", minutes);
	}

	
	public int getRingermodeMinutes()
	{
		// Default is 5 minutes.
		return sp.getInt("ringerAfterLessonsMinutes", 5);
	}
	
	public static int getWeek()
	{
		return getWeek(Calendar.getInstance());
	}
	
	/**
	 * Starts from WEEK_OF_YEAR and adds one when the day, with Sunday as 8, is on or after the
	 * configured first day. With Monday (2) as first day, every day from 2 to 8 qualifies, so week
	 * 10 returns 11. With Wednesday (4), a Monday in week 10 stays 10 while a Wednesday gives 11.
	 * Reads the first day through getInstance(), so onCreate must have run.
	 */
	public static int getWeek(Calendar calendar)
	{
		Stundenplan stundenplan = Stundenplan.getInstance();
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		int weekday = Stundenplan.getDayOfWeek(calendar);
		int firstday = stundenplan.getFirstDayOfWeek();
		
		if (weekday < firstday)
		{
			// This branch only logs, leaving the week unchanged.
			Log.d("Stundenplan", "kleiner");
		}
		else if (weekday >= firstday)
		{
			week++;
		}
		
		return week;

	}

	public boolean isDisableMuteInBreaks()
	{
		return sp.getBoolean("disableMuteInBreaks", false);
	}
	
	public void setDisableMuteInBreaks(boolean bool)
	{
		saveBoolean("disableMuteInBreaks", bool);
	}

	public Vector<Teacher> getTeachers()
	{
		return teachers;
	}

	public void setTeachers(Vector<Teacher> teachers)
	{
		this.teachers = teachers;
	}

	public Vector<Note> getNotes()
	{
		return notes;
	}

	public void setNotes(Vector<Note> notes)
	{
		this.notes = notes;
	}

	public void setIsHomeworkWidgetWhiteFont(boolean bool) 
	{
		saveBoolean("isHomeworkWidgetWhiteFont", bool);
	}

	
	public boolean isHomeworkWidgetWhiteFont()
	{
		return sp.getBoolean("isHomeworkWidgetWhiteFont", false);
	}
	
	public void setHomeworkWidgetOpacity(int opacity)
	{
		saveInteger("homeworkWidgetOpacity", opacity);
	}
	
	/**
	 * Default is 50; the exam and timetable widget opacities use the same default.
	 */
	public int getHomeworkWidgetOpacity()
	{
		return sp.getInt("homeworkWidgetOpacity", 50);
	}
	
	public void setHomeworkWidgetBlackBackground(boolean bool)
	{
		saveBoolean("homeworkWidgetBlackBackground", bool);
	}
	
	public boolean isHomeworkWidgetBlackBackground()
	{
		return sp.getBoolean("homeworkWidgetBlackBackground", false);
	}

	public void setIsExamWidgetWhiteFont(boolean bool) 
	{
		saveBoolean("isExamWidgetWhiteFont", bool);
	}

	
	public boolean isExamWidgetWhiteFont()
	{
		return sp.getBoolean("isExamWidgetWhiteFont", false);
	}
	
	public void setExamWidgetOpacity(int opacity)
	{
		saveInteger("examWidgetOpacity", opacity);
	}
	
	public int getExamWidgetOpacity()
	{
		return sp.getInt("examWidgetOpacity", 50);
	}
	
	public void setExamWidgetBlackBackground(boolean bool)
	{
		saveBoolean("examWidgetBlackBackground", bool);
	}
	
	public boolean isExamWidgetBlackBackground()
	{
		return sp.getBoolean("examWidgetBlackBackground", false);
	}

	public void setTimetableWidgetWhiteFont(boolean bool) 
	{
		saveBoolean("isTimetableWidgetWhiteFont", bool);
	}

	
	public boolean isTimetableWidgetWhiteFont()
	{
		return sp.getBoolean("isTimetableWidgetWhiteFont", false);
	}
	
	public void setTimetableWidgetOpacity(int opacity)
	{
		saveInteger("timetableWidgetOpacity", opacity);
	}
	
	public int getTimetableWidgetOpacity()
	{
		return sp.getInt("timetableWidgetOpacity", 50);
	}
	
	public void setTimetableWidgetBlackBackground(boolean bool)
	{
		saveBoolean("timetableWidgetBlackBackground", bool);
	}
	
	public boolean isTimetableWidgetBlackBackground()
	{
		return sp.getBoolean("timetableWidgetBlackBackground", false);
	}

	public Vector<MissedClass> getMissedClasses()
	{
		return missedClasses;
	}

	public void setMissedClasses(Vector<MissedClass> missedClasses)
	{
		this.missedClasses = missedClasses;
	}

	public void setMcNotificationMode(int mode)
	{
		saveInteger("mcNotificationMode", mode);
	}
	
	public int getMcNotificationMode()
	{
		return sp.getInt("mcNotificationMode" , MC_NOTIFICATION_DAY_SUBJECT);
	}

	public void setMcNotificationTime(Time time)
	{
		saveInteger("mcNotificationTime", time.getMinutes());
	}
	
	public Time getMcNotificationTime()
	{
		// Stored as a minute count, matching setMcNotificationTime; the default is 8 * 60, i.e.
		// 8:00.
		return new Time(sp.getInt("mcNotificationTime", 8 * 60));
	}

	public void setExamNotiDays(String s) {
		saveString("examNotiDays", s);
	}
	/**
	 * Parses the ";"-separated day list: the default "3" yields [3] and "1;3" yields [1, 3]. A
	 * non-numeric part makes Integer.parseInt throw NumberFormatException.
	 */
	public int[] getExamNotiDays() {
		String[] parts = sp.getString("examNotiDays", "3").split(";");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i]);
		return result;
	}
	
	public void setExamNotiTime(Time time)
	{
		saveInteger("examNotiTime", time.getMinutes());
	}
	
	public Time getExamNotiTime() {
		return new Time(sp.getInt("examNotiTime", 8 * 60));
	}
	
	public String getExamNotiDaysString() {
		return sp.getString("examNotiDays", "3");
	}

	/**
	 * Turns the list into four flags for days 1 to 4, setting index i - 1 when i is present. For
	 * example, "1;3" gives [true, false, true, false], and values outside 1 to 4 are ignored.
	 */
	public Boolean[] getExamNotiDaysBoolean() {
		int[] ints = getExamNotiDays();
		Boolean[] result = new Boolean[4];
		for (int i = 1; i < 5; i++)
		{
			result[i - 1] = false;
			for (int k = 0; k < ints.length; k++)
				if (ints[k] == i)
					result[i - 1] = true;
		}
		return result;
	}

	public void setMissedClassCategories(Vector<MissedClassCategory> v) {
		missedClassCategories = v;
	}
	
	public Vector<MissedClassCategory> getMissedClassCategories()
	{
		return missedClassCategories;
	}
	
	/**
	 * Collects the titles in the order of missedClassCategories and throws if that vector is null.
	 */
	public Vector<String> getMissedClassCategoriesAsString()
	{
		Vector<String> result = new Vector<>();
		for (MissedClassCategory c : missedClassCategories)
			result.add(c.getTitle());
		return result;
	}

	public void setClockWidgetColon(boolean colon)
	{
		saveBoolean("clockWidgetColon", colon);
	}
	
	public boolean isClockWidgetColon()
	{
		return sp.getBoolean("clockWidgetColon", false);
	}
	
	public boolean isCurrentUnderClock()
	{
		return sp.getBoolean("currentUnderClock", false);
	}
	
	public void setCurrentUnderClock(boolean bol)
	{
		saveBoolean("currentUnderClock", bol);
	}
	
	
	public float getDensity()
	{
		return getResources().getDisplayMetrics().density;
	}

	public void setShowCustomGrade(boolean bool)
	{
		saveBoolean("showCustomGrade", bool);
	}
	
	/**
	 * With no custom grades, first saves false, so the stored flag stays off and must be set again
	 * once grades exist. Throws if customGrades is null.
	 */
	public boolean isShowCustomGrade()
	{
		if (getCustomGrades().size() == 0)
			saveBoolean("showCustomGrade", false);
		return sp.getBoolean("showCustomGrade", false);
	}

	public boolean customGradeInstructionsShown()
	{
		return sp.getBoolean("customGradeInstructionsShown", false);
	}
	
	public void setCustomGradeInstructionsShown(boolean bol)
	{
		saveBoolean("customGradeInstructionsShown", bol);
	}

	public int getDefaultTimetableTextColor()
	{
		// Default is 0 when no colour has been saved.
		return sp.getInt("defaultTimetableTextColor", 0);
	}

	public void setDefaultTimetableTextColor(int color)
	{
		saveInteger("defaultTimetableTextColor", color);
	}
	
}
