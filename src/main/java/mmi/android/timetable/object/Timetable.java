package mmi.android.timetable.object;

import android.content.Context;

import java.util.Vector;

import mmi.android.timetable.activity.Stundenplan;

/**
 * Darstellung einer Timetable
 */
public class Timetable {
    private String name;
    private boolean enabled;
    private boolean saturday;
    private boolean abWeek;

    /**
     * Erzeugt einen neue Timetable
     * @param name Name der Timetable
     */
    public Timetable(String name) {
        setName(name);
        // New timetables start enabled; saturday and abWeek stay false until they are set.
        setEnabled(true);
    }

    /**
     * Liefert den Namen der Timetable
     * @return Name der Timetable
     */
    public String getName() {
        return name;
    }

    /**
     * Setzt den Namen der Timetable
     * @param name Name der Timetable
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prüft ob die Timetable aktiv ist
     * @return Wahrheitswert
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setzt die Tabelle aktiv
     * @param enabled Aktivierung der Timetable
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Liefert die Namen aller Timetables als Vector zurück
     * @return Vector mit Namen der Timetables
     */
    public static Vector<String> getTimetablesAsString(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<Timetable> timetables = application.getTimetables();
        // Names keep the order of the application list, so index i here matches the timetable at
        // index i there.
        Vector<String> v = new Vector<String>();
        for (Timetable timetable : timetables) {
            v.add(timetable.getName());
        }
        return v;
    }

    /**
     * Liefert die gewählte Timetable
     * @return Gewählte Timetable
     */
    public static Timetable getSelected(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<Timetable> timetables = application.getTimetables();
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when the selected index lies
        // outside the list, for example when no timetable exists.
        return timetables.elementAt(application.getSelectedTimetableIndex());
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Liefert die Position in der Anwendung. -1 falls nicht vorhanden
     * @return Position in der Anwendung
     */
    public int getPosition(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<Timetable> timetables = application.getTimetables();
        for (int i = 0; i < timetables.size(); i++) {
            // Identity, not name equality: another object with the same name yields -1.
            if (timetables.elementAt(i) == this) {
                return i;
            }
        }
        return -1;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean enabled) {
        this.saturday = enabled;
    }

    public boolean isAbWeek() {
        return abWeek;
    }

    public void setAbWeek(boolean abWeek) {
        this.abWeek = abWeek;
    }
}
