package mmi.android.timetable.object;

import android.content.Context;

import java.util.Iterator;
import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.TeacherDatabase;

/**
 * Datenklasse für einen Lehrer
 */
public class Teacher {
    /**
     * Email and phone number start unset (null); only the name is required.
     */
    private String name;
    private String email;
    private String phoneNumber;

    public static final String POSITION = "teacher.position";

    /**
     * Lehrer wird erzeugt
     * @param name Name des Lehrers
     */
    public Teacher(String name) {
        this.name = name;
        this.email = null;
        this.phoneNumber = null;
    }

    /**
     * Liefert den Namen des Lehrers zurück
     * @return Name des Lehrers
     */
    public String getName() {
        return name;
    }

    /**
     * Setzt den Namen des Lehrers
     * @param name Name des Lehrers;
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Liefert die eMail-Adresse des Lehrers zurück
     * @return eMail-Adresse des Lehrers
     */
    public String getEmail() {
        return email;
    }

    /**
     * Setzt die eMail-Adresse des Lehrers
     * @param email eMail-Adresse des Lehrers
     */
    public void setEmail(String email) {
        // Empty strings are stored as null, so getEmail returns null for both null and empty
        // input.
        if (email == null || email.length() == 0) {
            this.email = null;
        }
        else {
            this.email = email;
        }
    }

    /**
     * Liefert die Telefonnummer des Lehrers zurück
     * @return Telefonnummer des Lehrers
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Setzt die Telefonnummer des Lehrers
     * @param phoneNumber Telefonnummer des Lehrers
     */
    public void setPhoneNumber(String phoneNumber) {
        // Same rule as setEmail: an empty number is stored as null.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            this.phoneNumber = null;
        }
        else {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Prüft ob der angegebene Lehrer bereits vorhanden ist.
     * Sollte dies nicht der Fall sein wird der Lehrer neu erzeugt und in die Datenbank geschrieben.
     * Bei leerem String wird null zurückgegeben.
     * @param teacher Name des Lehrers
     * @return Lehrer oder null, falls der Name leer ist
     */
    public static Teacher findTeacherByName(String teacher, Context context) {
        // A null or empty name returns null and touches neither the application list nor the
        // database, so callers must handle a null teacher.
        if (teacher != null && teacher.length() != 0) {
            Stundenplan application = (Stundenplan) context.getApplicationContext();
            Vector<Teacher> teachers = application.getTeachers();
            for (Teacher known : teachers) {
                // Names are compared exactly and case-sensitively. The first equal name in the
                // application list wins, so this method never adds a second entry for the same
                // name.
                if (known.getName().equals(teacher)) {
                    return known;
                }
            }
            // Unknown names are created here and written both to the application list and to the
            // database, which keeps the two in step.
            Teacher teacherNew = new Teacher(teacher);
            application.getTeachers().add(teacherNew);
            new TeacherDatabase(context).add(teacherNew);
            return teacherNew;
        }
        return null;
    }

    /**
     * Liefert die Position des Lehrers innerhalb des Vektors in Stundenplan.class
     * @return Position des Lehrers in Stundenplan.class
     */
    public int getPosition() {
        Stundenplan stundenplan = Stundenplan.getInstance();
        Vector<Teacher> teachers = stundenplan.getTeachers();
        for (int i = 0; i < teachers.size(); i++) {
            // Compared by identity, not by name: a separate Teacher object with an equal name
            // yields -1.
            if (teachers.elementAt(i) == this) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Liefert ein String-Array mit den Namen der Lehrer des Vectors zurück
     * @param teacher Zu analysierender Lehrer-Vektor
     * @return Namen der Lehrer als String
     */
    public static String[] getStringArrayTeacher(Vector<Teacher> teacher) {
        String[] teacherNames = new String[teacher.size()];
        for (int i = 0; i < teacher.size(); i++) {
            teacherNames[i] = teacher.get(i).getName();
        }
        return teacherNames;
    }

    /**
     * Liefert alle Lehrer des Vektors als String mit dem Delimiter ";" zurück
     * @param teacher Lehrer-Vektor
     * @return String mit Lehrer-Daten
     */
    public static String getStringTeacher(Vector<Teacher> teacher) {
        String teachers = "";
        for (int i = 0; i < teacher.size(); i++) {
            // Null entries are skipped. Every name is followed by ";", so a vector of "A" and "B"
            // gives "A;B;".
            if (teacher.get(i) != null) {
                teachers = teachers + teacher.get(i).getName() + ";";
            }
        }
        return teachers;
    }

    /**
     * Erzeugt aus dem übergebenen String einen Vektor
     * @param teacher Mit ";" getrennte Lehrer
     * @return Vektor mit einzelnen Lehrern
     */
    public static Vector<Teacher> getTeacherVector(String teacher, Context context) {
        // split drops trailing empty parts, so "A;B;" yields two names. An empty part in the
        // middle, or an empty input string, becomes a null element, because findTeacherByName
        // returns null for empty names.
        String[] teacherNames = teacher.split(";");
        Vector<Teacher> teachers = new Vector<Teacher>();
        for (String name : teacherNames) {
            // As a side effect, each name not yet known is created and written to the database.
            teachers.add(Teacher.findTeacherByName(name, context));
        }
        return teachers;
    }
}
