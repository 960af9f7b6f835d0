package mmi.android.timetable.backup;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.TimetableDatabase;
import mmi.android.timetable.database.CustomGradeDatabase;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.ExamTypeDatabase;
import mmi.android.timetable.database.GradeDatabase;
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
import mmi.android.timetable.widget.ExamWidgetProvider;
import mmi.android.timetable.widget.HomeworkWidgetProvider;
import mmi.android.timetable.widget.TimetableWidgetProvider;

/**
 * Brings back the data of a .ttbl backup (the XML of Stundenplan.getData). Each table is rebuilt
 * in the load order of Stundenplan.start(): its database is dropped, the live list is cleared
 * (open screens hold it), and every item is added to both in document order. Names resolve
 * against the tables already rebuilt. Grade groups, the settings and the lesson times stay as they
 * are.
 */
public class Restore
{
	private Context context;
	private Stundenplan stundenplan;
	private Element timetable;

	private Restore(Context context, Element timetable)
	{
		this.context = context;
		this.stundenplan = (Stundenplan) context.getApplicationContext();
		this.timetable = timetable;
	}

	/**
	 * The whole file is parsed before anything is dropped, so a file that does not parse changes
	 * nothing and throws.
	 */
	public static void restore(Context context, File file) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		NodeList timetables = doc.getElementsByTagName("timetable");
		// every timetable element carries the same lists, so the first one is read
		Restore restore = new Restore(context, (Element) timetables.item(0));
		restore.customGrades();
		restore.categories();
		restore.timetables(timetables);
		restore.teachers();
		restore.subjects();
		restore.lessons();
		restore.homework();
		restore.exams();
		restore.examTypes();
		restore.grades();
		restore.gradeTypes();
		restore.holidays();
		restore.notes();
		restore.missedClasses();
		HomeworkWidgetProvider.update(context);
		ExamWidgetProvider.update(context);
		TimetableWidgetProvider.update(context);
	}

	private Vector<Element> items(String table)
	{
		Vector<Element> items = new Vector<>();
		NodeList list = ((Element) timetable.getElementsByTagName(table).item(0)).getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++)
		{
			items.add((Element) list.item(i));
		}
		return items;
	}

	private static Calendar calendar(String millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(millis));
		return c;
	}

	private static Vector<String> paths(String paths)
	{
		Vector<String> result = new Vector<>();
		for (String path : paths.split(";"))
		{
			if (path.length() > 0)
			{
				result.add(path);
			}
		}
		return result;
	}

	private Subject subject(Element item)
	{
		return Subject.findSubjectByName(item.getAttribute("subject"), context);
	}

	private void customGrades()
	{
		CustomGradeDatabase db = new CustomGradeDatabase(context);
		db.drop();
		stundenplan.getCustomGrades().clear();
		for (Element item : items("customGrades"))
		{
			CustomGrade grade = new CustomGrade(item.getAttribute("title"), Float.parseFloat(item.getAttribute("value")));
			grade.setDescription(item.getAttribute("description"));
			stundenplan.getCustomGrades().add(grade);
			db.add(grade);
		}
	}

	private void categories()
	{
		MissedClassCategoryDatabase db = new MissedClassCategoryDatabase(context);
		db.drop();
		stundenplan.getMissedClassCategories().clear();
		for (Element item : items("missedClassCategories"))
		{
			MissedClassCategory category = new MissedClassCategory(item.getAttribute("title"));
			stundenplan.getMissedClassCategories().add(category);
			db.add(category);
		}
	}

	private void timetables(NodeList timetables)
	{
		TimetableDatabase db = new TimetableDatabase(context);
		db.drop();
		stundenplan.getTimetables().clear();
		for (int i = 0; i < timetables.getLength(); i++)
		{
			Timetable t = new Timetable(((Element) timetables.item(i)).getAttribute("name"));
			stundenplan.getTimetables().add(t);
			db.add(t);
		}
	}

	private void teachers()
	{
		TeacherDatabase db = new TeacherDatabase(context);
		db.drop();
		stundenplan.getTeachers().clear();
		for (Element item : items("teachers"))
		{
			Teacher teacher = new Teacher(item.getAttribute("name"));
			// getData leaves out a phone number or e-mail address that is null
			if (item.hasAttribute("phone"))
			{
				teacher.setPhoneNumber(item.getAttribute("phone"));
			}
			if (item.hasAttribute("email"))
			{
				teacher.setEmail(item.getAttribute("email"));
			}
			stundenplan.getTeachers().add(teacher);
			db.add(teacher);
		}
	}

	private void subjects()
	{
		SubjectDatabase db = new SubjectDatabase(context);
		db.drop();
		stundenplan.getSubjects().clear();
		for (Element item : items("subjects"))
		{
			String teacher = item.getAttribute("teacher");
			// an empty teacher string would give a list holding null, so no teacher gives an empty list
			Vector<Teacher> teachers = teacher.length() == 0 ? new Vector<Teacher>() : Teacher.getTeacherVector(teacher, context);
			Subject subject = new Subject(item.getAttribute("name"), teachers, item.getAttribute("short"),
					Integer.parseInt(item.getAttribute("color")));
			subject.setWeighting(Integer.parseInt(item.getAttribute("weighting")));
			stundenplan.getSubjects().add(subject);
			db.createSubject(subject);
		}
	}

	private void lessons()
	{
		TimetableObjectDatabase db = new TimetableObjectDatabase(context);
		db.drop();
		stundenplan.getLessons().clear();
		for (Element item : items("lessons"))
		{
			TimetableObject lesson = new TimetableObject(new Time(Integer.parseInt(item.getAttribute("start"))),
					new Time(Integer.parseInt(item.getAttribute("end"))), subject(item), item.getAttribute("location"),
					Integer.parseInt(item.getAttribute("dayOfWeek")), Integer.parseInt(item.getAttribute("lesson")),
					Integer.parseInt(item.getAttribute("weekmode")));
			if (item.hasAttribute("disable"))
			{
				lesson.setDisable(calendar(item.getAttribute("disable")));
				lesson.setEnabled(false);
			}
			stundenplan.getLessons().add(lesson);
			db.add(lesson);
		}
	}

	private void homework()
	{
		HomeworkDatabase db = new HomeworkDatabase(context);
		db.drop();
		stundenplan.getHomework().clear();
		for (Element item : items("homework"))
		{
			// an empty subject name finds no subject: general homework
			Homework homework = new Homework(item.getAttribute("homework"), subject(item), calendar(item.getAttribute("date")),
					paths(item.getAttribute("filepaths")));
			homework.setDone(Boolean.parseBoolean(item.getAttribute("done")));
			if (item.hasAttribute("reminder"))
			{
				homework.setNotifyTime(calendar(item.getAttribute("reminder")));
			}
			stundenplan.getHomework().add(homework);
			db.add(homework);
		}
	}

	/**
	 * The grades table is dropped here too, because an exam's grade is stored there under the
	 * exam's new database id.
	 */
	private void exams()
	{
		ExamDatabase db = new ExamDatabase(context);
		GradeDatabase gradeDatabase = new GradeDatabase(context);
		db.drop();
		gradeDatabase.drop();
		stundenplan.getExams().clear();
		stundenplan.getGrades().clear();
		for (Element item : items("exams"))
		{
			Exam exam = new Exam(subject(item), item.getAttribute("note"), calendar(item.getAttribute("date")),
					paths(item.getAttribute("filepaths")), item.getAttribute("type"));
			db.createExam(exam, Timetable.getSelected(context).toString());
			exam.setDatabasePosition(db.getLastPos());
			stundenplan.getExams().add(exam);
			if (item.hasAttribute("grade") && item.hasAttribute("weighting"))
			{
				Grade grade = new Grade(Float.parseFloat(item.getAttribute("grade")), Integer.parseInt(item.getAttribute("weighting")), "",
						exam.getSubject(), null);
				grade.setExamIndex(exam.getDatabasePosition());
				stundenplan.getGrades().add(grade);
				gradeDatabase.add(grade, grade.getExamIndex());
			}
		}
	}

	private void examTypes()
	{
		ExamTypeDatabase db = new ExamTypeDatabase(context);
		db.drop();
		stundenplan.getExamTypes().clear();
		for (Element item : items("examTypes"))
		{
			stundenplan.getExamTypes().add(item.getTextContent());
			db.createExamType(item.getTextContent());
		}
	}

	/** Adds the plain grades after the exam grades; exams() has emptied the table. */
	private void grades()
	{
		GradeDatabase db = new GradeDatabase(context);
		for (Element item : items("grades"))
		{
			Grade grade = new Grade(Float.parseFloat(item.getAttribute("grade")), Integer.parseInt(item.getAttribute("weighting")),
					item.getAttribute("type"), subject(item), null);
			stundenplan.getGrades().add(grade);
			db.add(grade, grade.getExamIndex());
		}
	}

	private void gradeTypes()
	{
		GradeTypeDatabase db = new GradeTypeDatabase(context);
		db.drop();
		stundenplan.getGradeTypes().clear();
		for (Element item : items("gradeTypes"))
		{
			stundenplan.getGradeTypes().add(item.getTextContent());
			db.add(item.getTextContent());
		}
	}

	private void holidays()
	{
		HolidayDatabase db = new HolidayDatabase(context);
		db.drop();
		stundenplan.getHolidays().clear();
		for (Element item : items("holidays"))
		{
			Holiday holiday = new Holiday(calendar(item.getAttribute("start")), calendar(item.getAttribute("end")), item.getAttribute("name"),
					Integer.parseInt(item.getAttribute("color")));
			stundenplan.getHolidays().add(holiday);
			db.add(holiday);
		}
	}

	private void notes()
	{
		NoteDatabase db = new NoteDatabase(context);
		db.drop();
		stundenplan.getNotes().clear();
		for (Element item : items("notes"))
		{
			Note note = new Note(subject(item), calendar(item.getAttribute("date")), item.getAttribute("note"));
			stundenplan.getNotes().add(note);
			db.add(note);
		}
	}

	private void missedClasses()
	{
		MissedClassDatabase db = new MissedClassDatabase(context);
		db.drop();
		stundenplan.getMissedClasses().clear();
		for (Element item : items("hoursAbsent"))
		{
			String category = item.getAttribute("category");
			MissedClass missedClass = new MissedClass(subject(item), item.getAttribute("note"), calendar(item.getAttribute("dateStart")),
					calendar(item.getAttribute("dateEnd")), Integer.parseInt(item.getAttribute("amount")),
					Boolean.parseBoolean(item.getAttribute("excused")),
					category.length() == 0 ? null : MissedClassCategory.findCategoryByTitle(context, category));
			stundenplan.getMissedClasses().add(missedClass);
			db.add(missedClass);
		}
	}
}
