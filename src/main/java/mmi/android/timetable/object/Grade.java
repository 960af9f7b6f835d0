/*
 * Holds one mark with its value, weighting, type, subject, group and the database id of the exam
 * it belongs to, and offers static lookups over the shared grade vector of the Stundenplan
 * application object. The lookups scan that vector linearly and compare either by identity or by
 * exam id. Positions returned by getPosition index into that same vector. deleteExamGrade removes
 * a grade from both the database and the vector, so the two must stay in the same order.
 * getAverage works on subjects rather than single grades and combines each subject's average by
 * its percentage weighting.
 */
package mmi.android.timetable.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.GradeDatabase;

public class Grade implements Parcelable {
	
	public final static String GRADE_POSITION = "gradePosition";
	
	private float grade;
	private Subject subject;
	private int weighting;
	private String type;
	private GradeGroup gradeGroup;
	/**
	 * Datenbank-ID des Examens, zu dem diese Note gehört.
	 */
	private int examindex;
	
	/**
	 * New grades start with exam index -2; a grade is linked to an exam only once setExamIndex is
	 * called.
	 */
	public Grade(float grade, int weighting, String type, Subject subject, GradeGroup group) {
		this.setGrade(grade);
		this.setWeighting(weighting);
		this.setType(type);
		this.setSubject(subject);
		this.setGradeGroup(group);
		this.examindex = -2;
	}
	
	public float getGrade() {
		return grade;
	}
	public void setGrade(float grade) {
		this.grade = grade;
	}
	public Subject getSubject() {
		return subject;
	}
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	public int getWeighting() {
		return weighting;
	}
	public void setWeighting(int weighting) {
		this.weighting = weighting;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setExamIndex(int examIndex) {
		this.examindex = examIndex;
	}
	/**
	 * 
	 * @return -1 wenn die Note nicht Prüfungs-Note ist, ansonsten ist es die Datenbank-ID des Exams
	 */
	public int getExamIndex() {
		return this.examindex;
	}
	/**
	 * 
	 * @param examIndex -1 wenn die Note nicht Prüfungs-Note ist, ansonsten ist es die Datenbank-ID des Exams
	 * @return Die gefundene Note oder null
	 */
	public static Grade findGradeByExamIndex(int examIndex) {
		// -1 marks a non-exam grade, so it never matches; otherwise the first grade with an equal
		// exam index is returned, or null when the vector is null or nothing matches.
		if (examIndex == -1) return null;
		Stundenplan stundenplan = Stundenplan.getInstance();
		Vector<Grade> grades = stundenplan.getGrades();
		if (grades != null) {
			for (Grade g : grades) {
				if (g.getExamIndex() == examIndex) {
					return g;
				}
			}
		}
		return null;
	}
	public static void deleteExamGrade(Context c, int databaseIndex) {
		Log.d("Grade","Datenbankposition: "+databaseIndex);
		Stundenplan stundenplan = (Stundenplan) c.getApplicationContext();
		Vector<Grade> grades = stundenplan.getGrades();
		for (int i=0;i<grades.size();i++) {
			Grade g = grades.elementAt(i);
			if (g.getExamIndex() == databaseIndex) {
				GradeDatabase db = new GradeDatabase(c);
				// The vector position i is passed as the database row, so this relies on the table
				// and the vector holding grades in the same order; deleting the row before
				// removing the element keeps i valid for both.
				db.deleteRow(i);
				grades.remove(i);
				// Only the first matching grade is removed, and nothing happens when no grade
				// matches.
				break;
			}
		}
	}
	public GradeGroup getGradeGroup() {
		return gradeGroup;
	}
	public void setGradeGroup(GradeGroup group) {
		this.gradeGroup = group;
	}
	/**
	 * 
	 * @param gradeGroup Die Gruppe der Noten, nach denen gesucht wird
	 * @return Ein Vektor mit den Noten
	 */
	public static Vector<Grade> getGradesByGradeGroup(GradeGroup gradeGroup) {
		Stundenplan s = Stundenplan.getInstance();
		Vector<Grade> vg = s.getGrades();
		Vector<Grade> result = new Vector<Grade>();
		for (Grade g : vg) {
			// Grades without a group are skipped; GradeGroup does not override equals, so the
			// match is by identity.
			if (g.getGradeGroup() == null) continue;
			if (g.getGradeGroup().equals(gradeGroup)) {
				result.add(g);
			}
		}
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// nothing is written to the parcel
	}

	public static float getAverage() {
		float result = 0;
		Vector<Subject> subjects = Stundenplan.getInstance().getSubjects();
		float divide = 0;
		float totalGrade = 0;
		for (Subject subject : subjects) {
			if (subject.getGrades().size() <= 0) continue;
			// Subject weighting is a percentage, so 50 becomes 0.5; subjects without grades or
			// with a zero or negative weight are left out.
			float weight = subject.getWeighting()/100.0f;
			if (weight <= 0.0f) continue;
			totalGrade+= subject.getAverageGrade() * weight;
			divide+=weight;
		} 
		
		// Example: averages 2.0 at weight 50 and 3.0 at weight 100 give totalGrade 1.0+3.0=4.0 and
		// divide 1.5, so 2.667; when no subject counts, the result stays 0.
		if (divide != 0 && totalGrade != 0) {
			result = totalGrade/divide;
		}
		
		return result;
	}
	public int getPosition() {
		Stundenplan stundenplan = Stundenplan.getInstance();
		Vector<Grade> grades = stundenplan.getGrades();
		for (int i=0;i<grades.size();i++) {
			// Compared by identity, so a copy of this grade gives -1.
			if (grades.elementAt(i) == this) {
				return i;
			}
		}
		return -1;
	}
}
