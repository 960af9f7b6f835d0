package mmi.android.timetable.object;

import android.content.Context;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.tools.Tools;

/**
 * Datenklasse für eine Unterrichtsstunde
 */
public class TimetableObject {

    private Time timeStart;
    private Time timeEnd;
    private Subject subject;
    private String room;
    private int dayOfWeek;
    private int lesson;
    private int weekMode;
    /**
     * Together with proxyRoom and proxySubject, this marks a one-off change. The proxies are used
     * only while the disable date lies in the current week.
     */
    private Calendar disableDate;
    public boolean enabled;
    private String proxyRoom;
    private Subject proxySubject;

    public static final String LESSON_POSITION = "lessonPosition";
    /**
     * MONDAY to SATURDAY match java.util.Calendar (2 to 7). Calendar.SUNDAY is 1, so SUNDAY here
     * is 8 to sort after Saturday; getLast maps it.
     */
    public static final int MONDAY = 2, TUESDAY = 3, WEDNESDAY = 4, THURSDAY = 5, FRIDAY = 6, SATURDAY = 7, SUNDAY = 8;

    /**
     * Modus, in welcher Woche die Stunde stattfindet: Woche A, Woche B oder jede Woche
     */
    public static final int WEEK_A = 0, WEEK_B = 1, WEEK_AB = 2;

    /**
     * Erzeugt eine neue Stunde mit den übergebenen Daten
     * @param timeStart Startzeit eines Unterrichts
     * @param timeEnd Endzeit eines Unterrichts
     * @param subject Fach des Unterrichts
     * @param room Raum des Unterrichts
     * @param dayOfWeek Tag der Woche (2 = Montag bis 8 = Sonntag)
     * @param lesson Lehreinheit im Ablaufplan
     * @param weekMode Woche, in der der Unterricht stattfindet
     */
    public TimetableObject(Time timeStart, Time timeEnd, Subject subject, String room, int dayOfWeek, int lesson, int weekMode) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.subject = subject;
        this.room = room;
        this.dayOfWeek = dayOfWeek;
        this.lesson = lesson;
        this.setWeekMode(weekMode);
        this.enabled = true;
    }

    /**
     * Deaktiviert den Kus an dem Datum
     * @param disable Deaktivierungsdatum
     */
    public void setDisable(Calendar disable) {
        disableDate = disable;
    }

    /**
     * Ändert einen Raum oder einen Kurs an dem Datum
     * @param room Name des Raums
     * @param subject Name des Faches
     */
    public void setChange(String room, Subject subject) {
        // The proxies have no effect unless a disable date is also set; see getSubject and
        // getRoom.
        proxyRoom = room;
        proxySubject = subject;
    }

    /**
     * Liefert das Datum der Deaktivierung
     * @return Deaktivierungsdatum
     */
    public Calendar getDisableDate() {
        return disableDate;
    }

    /**
     * Liefert den Ersatzraum oder null, wenn es keinen gibt
     * @return Raum
     */
    public String getProxyRoom() {
        return proxyRoom;
    }

    /**
     * Liefert den Ersatzfach oder null, wenn es keinen gibt
     * @return Fach
     */
    public Subject getProxySubject() {
        return proxySubject;
    }

    /**
     * Prüft ob die Einheit heute aktiv ist
     * Wenn die Einheit deaktiviert ist und das Deaktivierungsdatum heute ist, wird false geliefert
     * @return Wahrheitswert
     */
    public boolean isEnabled() {
        // Aktiv, wenn kein Deaktivierungsdatum vorhanden ist, die Einheit als aktiv gesetzt ist
        // oder das Deaktivierungsdatum nicht dem heutigen Datum gleicht
        return disableDate == null || enabled || !Tools.compareDates(Calendar.getInstance(), disableDate)
                || enabled;
    }

    /**
     * Prüft ob die Einheit am übergebenen Datum aktiv ist
     * @param week Woche
     * @param c Zu prüfendes Datum
     * @return Wahrheitswert
     */
    public boolean isEnabled(Context context, int week, Calendar c) {
        // Wenn die Einheit als aktiv gesetzt ist
        // oder das Deaktivierungsdatum dem übergebenen Datum nicht gleicht
        return enabled || !Tools.compareDates(c, disableDate);
    }

    /**
     * Prüft ob die Einheit am übergebenen Datum aktiv ist
     * @param c Zu prüfendes Datum
     * @return Wahrheitswert
     */
    public boolean isEnabled(Calendar c) {
        // The three-argument version uses neither the context nor the week, so null and -1 are
        // harmless here.
        return isEnabled(null, -1, c);
    }

    /**
     * Liefert die Uhrzeit des Unterrichtsstart
     * @return Uhrzeit des Unterrichtsstart
     */
    public Time getTimeStart() {
        return timeStart;
    }

    /**
     * Setzt die Zeit der Unterrichtsstunde
     * @param timeStart Neue Uhrzeit der Unterrichtsstunde
     */
    public void setTimeStart(Time timeStart) {
        this.timeStart = timeStart;
    }

    /**
     * Liefert die Uhrzeit des Unterrichts-Endes
     * @return Uhrzeit des Unterrichts-Endes
     */
    public Time getTimeEnd() {
        return timeEnd;
    }

    /**
     * Setzt die neue Uhrzeit der Unterrichtsende
     * @param timeEnd Neue Uhrzeit der Unterrichtsende
     */
    public void setTimeEnd(Time timeEnd) {
        this.timeEnd = timeEnd;
    }

    /**
     * Liefert das Fach der Einheit
     * @return Fach
     */
    public Subject getSubject() {
        if (disableDate == null) {
            return subject;
        }
        else {
            // Falls back to the regular subject when the disable date lies in another week than
            // today, or when no proxy subject is set.
            if (!(Stundenplan.getWeek() == Stundenplan.getWeek(disableDate)) || proxySubject == null) {
                return subject;
            }
            return proxySubject;
        }
    }

    /**
     * Setzt das Fach der Unterrichtsstunde
     * @param subject Neue Fach der Unterrichtsstunde
     */
    public TimetableObject setSubject(Subject subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Liefert den Raum des Unterrichts zurück
     * @return Raum des Unterrichts
     */
    public String getRoom() {
        if (disableDate == null) {
            return room;
        }
        else {
            // Same rule as getSubject: the proxy room applies only in the week of the disable
            // date.
            if (!(Stundenplan.getWeek() == Stundenplan.getWeek(disableDate)) || proxyRoom == null) {
                return room;
            }
            return proxyRoom;
        }
    }

    /**
     * Setzt den neuen Raum des Unterrichts
     * @param room Neuer Raum des Unterrichts
     */
    public TimetableObject setRoom(String room) {
        this.room = room;
        return this;
    }

    /**
     * Liefert den Wochentag zurück
     * @return Wochentag als Integerwert
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * Setzt Wochentag des Unterrichts
     * @param dayOfWeek Wochentag des Unterrichts
     */
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Liefert die Unterrichtseinheit zurück
     * @return Einheit des Unterrichts
     */
    public int getLesson() {
        return lesson;
    }

    /**
     * Setzt die Unterrichtseinheit
     * @param lesson Neue Unterrichtseinheit
     */
    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    @Override
    public String toString() {
        // The leading "" forces string concatenation; null fields are printed as "null".
        return "" + timeStart + " " + subject + " " + room;
    }

    /**
     * Liefert, in welcher Woche das Fach stattfindet
     * @return Kursproduzierung je nach Woche
     */
    public int getWeekMode() {
        return weekMode;
    }

    /**
     * Setzt die Produzierung je nach Woche
     * @param weekMode Wochen-Modus
     */
    public TimetableObject setWeekMode(int weekMode) {
        this.weekMode = weekMode;
        return this;
    }

    /**
     * Liefert die nächste Stunde von dieser aus betrachtet zurück. Wenn kein nächster Unterricht vorhanden ist, wird null geliefert.
     * @return Nächste Stunde
     */
    public TimetableObject getNextLesson(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();
        int weekDay = this.dayOfWeek;
        // The upper bound is the highest lesson number on this lesson's weekday in the current
        // week.
        TimetableObject last = TimetableObject.getLast(context, Tools.getWeekMode(context), weekDay, lessons);
        if (last != null) {
            // Höchste Stunde
            int hour = last.getLesson();
            // Lesson numbers with no entry are skipped, because getLesson returns null for them.
            for (int i = this.lesson + 1; i <= hour; i++) {
                // WEEK_AB lessons look up followers in the current week.
                int weekMode = (this.weekMode == WEEK_AB) ? Tools.getWeekMode(context) : this.weekMode; // Aktuelle Woche wird verwendet
                TimetableObject nextLesson = TimetableObject.getLesson(this.dayOfWeek, i, weekMode, lessons);
                // The directly following lesson counts only if it starts a new block
                // (isFirstOrSingleLesson). Any lesson further on is returned as soon as one
                // exists.
                if (nextLesson != null && ((i-1 != this.lesson) || nextLesson.isFirstOrSingleLesson(context, nextLesson.getWeekMode() == WEEK_AB ? Tools.getWeekMode(context) : nextLesson.getWeekMode()))) {
                    if (nextLesson != null) {
                        return nextLesson;
                    }
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Liefert, wie viele Minuten eine Veranstaltung noch läuft in Minuten
     * @return Anzahl der Minuten, die eine Veranstaltung noch läuft
     */
    public int getMinutesRemaining() {
        Time now = Time.getInstance();
        // Compares clock times only, so the result turns negative once the end has passed.
        // Example: end 10:30 and now 10:05 give 25.
        return getTimeEnd().getTotalMinutes() - now.getTotalMinutes();
    }

    /**
     * Liefert den aktuellen Kurs zurück. Wenn dieser nicht gefunden wurde, wird null produziert.
     * @return Aktueller Unterrichtsabschnitt
     */
    public static TimetableObject getCurrent(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();

        // The first running lesson in list order wins.
        for (TimetableObject lesson : lessons) {
            if (lesson.isNow(context)) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Liefert die Lektion zurück, die zu der angebenen Zeit stattfindet
     * @param context Applikationskontext
     * @return Aktuelle Lektion zur Zeit
     */
    public static TimetableObject getLessonAtTime(Context context, Time time) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();
        for (TimetableObject lesson : lessons) {
            // Always checks today's weekday; the first match in list order wins.
            if (Tools.lessonIsAtTime(context, time, Stundenplan.getDayOfWeek(), lesson)) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Liefert den letzten Progressionsabschnitt in dieser Woche an diesem Tag.
     * Wenn kene vorhanden sind, wird null produziert.
     * @return Last in der Woche nach Ablaufplan sortiert
     */
    public static TimetableObject getLast(Context context, int weekMode, int weekday, Vector<TimetableObject> lessons) {
        TimetableObject lastLesson = null;
        // Calendar.SUNDAY (1) becomes 8 so it matches the stored day values.
        if (weekday == Calendar.SUNDAY) {
            weekday = TimetableObject.SUNDAY;
        }
        // Erste Lesson ermitteln
        for (TimetableObject lesson : lessons) {
            // The seed ignores the enabled state, so a disabled lesson is returned when no enabled
            // one has a higher number.
            if (lesson.getDayOfWeek() == weekday && (lesson.getWeekMode() == weekMode || lesson.getWeekMode() == WEEK_AB)) {
                lastLesson = lesson;
                break;
            }
        }
        // Last Stunde ermitteln
        for (TimetableObject lessonCheck : lessons) {
            if (lessonCheck.getDayOfWeek() == weekday && lessonCheck.isEnabled()) {
                if (lessonCheck.getWeekMode() == weekMode || lessonCheck.getWeekMode() == WEEK_AB) {
                    // lastLesson cannot be null here: the first loop already found a lesson
                    // passing the same day and week test. The strict > keeps the earlier entry on
                    // ties.
                    if (lessonCheck.getLesson() > lastLesson.getLesson()) {
                        lastLesson = lessonCheck;
                    }
                }
            }
        }
        return lastLesson;
    }

    /**
     * Liefert die erste Unterrichtsstunde zurück.
     * Wenn keine vorhanden ist, wird null produziert.
     * @return Erste Unterrichtsstunde des Tages
     */
    public static TimetableObject getFirst(Context context, int weekmode, int weekDay) {
        TimetableObject first = null;
        // WEEK_AB as weekmode includes lessons of every week. Enabled state is not checked.
        Vector<TimetableObject> lessons = TimetableObject.getLessons(weekDay, ((Stundenplan) context.getApplicationContext()).getLessons(), weekmode);
        for (TimetableObject lesson : lessons) {
            if (first == null || first.getLesson() > lesson.getLesson()) {
                first = lesson;
            }
        }
        return first;
    }

    /**
     * Liefert alle Lektionen eines Wochentags zurück
     * @param dayOfWeek Wochentag
     * @param lessons Lektionen
     * @param weekmode Modus der Woche
     * @return Lessons
     */
    public static Vector<TimetableObject> getLessons(int dayOfWeek, Vector<TimetableObject> lessons, int weekmode) {
        Vector<TimetableObject> lessonsWeekDay = new Vector<TimetableObject>();
        for (TimetableObject lessonCheck : lessons) {
            // One entry per lesson number: the first matching entry in list order wins, so a
            // WEEK_A and a WEEK_B entry in the same slot never appear together.
            if (lessonCheck.getDayOfWeek() == dayOfWeek && !containsLesson(lessonCheck.getLesson(), lessonsWeekDay)) {
                // Requesting WEEK_AB matches every entry regardless of its own week mode.
                if (lessonCheck.getWeekMode() == weekmode || lessonCheck.getWeekMode() == WEEK_AB || weekmode == WEEK_AB) {
                    lessonsWeekDay.add(lessonCheck);
                }
            }
        }
        return lessonsWeekDay;
    }

    private static boolean containsLesson(int lesson, Vector<TimetableObject> lessons) {
        for (TimetableObject lessonCheck : lessons) {
            if (lessonCheck.getLesson() == lesson) {
                return true;
            }
        }
        return false;
    }

    /**
     * Liefert die Position des Objekts innerhalb Stundenplan.class zurück
     * Wenn keine Position ermittelt werden kann wird -1 produziert.
     * @return Position in Stundenplan.class
     */
    public int getPosition(Context context) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.elementAt(i) == this) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Liefert die Unterrichtsstunde zurück, bei der die Bedingungen zutreffen.
     * Wenn keine gefunden wurde, wird null produziert.
     * @param weekday Wochentag (2 = Mo, 8 = So)
     * @param hour Unterrichtsstunde
     * @param weekmode Woche des Kurses
     * @param lessons Lessons
     * @return Stunde, auf die die Kriterien treffen
     */
    public static TimetableObject getLesson(int weekday, int hour, int weekmode, Vector<TimetableObject> lessons) {
        for (TimetableObject lessonCheck : lessons) {
            if (lessonCheck.getDayOfWeek() == weekday) {
                if (lessonCheck.getLesson() == hour) {
                    // The first match in list order wins.
                    if (lessonCheck.getWeekMode() == weekmode || lessonCheck.getWeekMode() == WEEK_AB || weekmode == WEEK_AB) {
                        return lessonCheck;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Prüft ob der Kurs jetzt stattfindet
     * @return Wahrheitswert
     */
    public boolean isNow(Context context) {
        boolean result = false;
        // A lesson disabled for today is never "now".
        if (isEnabled()) {
            Time now = Time.getInstance();
            int weekDayToday = Stundenplan.getDayOfWeek();
            // During holidays no lesson is "now".
            if (!Holiday.isHoliday(context)) {
                boolean week = false, weekday = false, hour = false, minute = true;

                int currentWeek = Tools.getWeekMode(context);
                if (getWeekMode() == currentWeek || getWeekMode() == WEEK_AB) {
                    week = true;
                }
                if (getDayOfWeek() == weekDayToday) {
                    weekday = true;
                }
                // Hours are checked first. The minute tests below then trim both boundary hours,
                // so start and end minute are inclusive: 8:00–8:45 is "now" at 8:45 but not at
                // 8:46.
                if (now.getHour() >= getTimeStart().getHour() && now.getHour() <= getTimeEnd().getHour()) {
                    hour = true;
                }
                if (now.getHour() == getTimeEnd().getHour()) {
                    if (now.getMinute() > getTimeEnd().getMinute()) {
                        minute = false;
                    }
                }
                if (now.getHour() == getTimeStart().getHour()) {
                    if (now.getMinute() < getTimeStart().getMinute()) {
                        minute = false;
                    }
                }
                if (week && weekday && hour && minute) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Prüft ob dieser Leistungsabschnitt bzw. mehrere dieser hervorzuheben sind
     * @return Wahrheitswert
     */
    public boolean isHighlighted(Context context) {
        // True when this lesson or any lesson in its directly following block is running, so the
        // whole block is highlighted.
        Vector<TimetableObject> lessons = getSameLessonsAfter(context, Tools.getWeekMode(context));
        if (isNow(context)) {
            return true;
        }
        for (TimetableObject lesson : lessons) {
            if (lesson.isNow(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Liefert alle Räume der übergebenen Stunden ohne Duplikate zurück
     * @param lessons Stundenvektor
     * @return Alle Räume der Stunden
     */
    public static Vector<String> getAllRooms(Vector<TimetableObject> lessons) {
        Vector<String> rooms = new Vector<String>();
        for (int i = 0; i < lessons.size(); i++) {
            // getRoom may return the proxy room. Duplicates are detected with equals.
            if (!rooms.contains(lessons.elementAt(i).getRoom())) {
                rooms.add(lessons.elementAt(i).getRoom());
            }
        }
        return rooms;
    }

    /**
     * Liefert die Anzahl der gleichen Stunden nach dieser zurück, diese Stunde mitgezählt.
     * @return Anzahl der gleichen Stunden inklusive dieser, mindestens 1
     */
    public int getSameLessonAmountAfter(Context context, int weekmode) {
        // The +1 counts this lesson: two following lessons give 3.
        return getSameLessonsAfter(context, weekmode).size() + 1;
    }

    /**
     * Liefert die gleichen Stunden-Abschnitte nach diesem zurück.
     * Wenn keine vorhanden sind, wird ein leerer Vektor geliefert. Nie null, wenn hier eine Lesson vorhanden ist.
     * @param weekmode Woche
     * @return Stunden, die denselben Fach und Raum haben
     */
    public Vector<TimetableObject> getSameLessonsAfter(Context context, int weekmode) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();
        Vector<TimetableObject> forSameDay = getLessons(this.dayOfWeek, lessons, weekmode);
        // max is -1 for an empty day, so the loop below does not run.
        int max = max(forSameDay);
        Vector<TimetableObject> following = new Vector<TimetableObject>();
        // Collects only consecutive lesson numbers; the first gap or differing lesson ends the
        // block.
        for (int i = this.lesson + 1; i <= max; i++) {
            TimetableObject tto = getLesson(dayOfWeek, i, weekmode, lessons);
            if (tto != null) {
                if (tto.getSubject().equals(getSubject())) {
                    // A following lesson with an empty room counts as the same room.
                    if (tto.getRoom().equals(getRoom()) || tto.getRoom().length() == 0) {
                        // Both lessons must be enabled on the date Tools.getDate gives for this
                        // weekday.
                        if (tto.isEnabled(context, weekMode, Tools.getDate(context, dayOfWeek, weekMode)) && this.isEnabled(context, this.weekMode, Tools.getDate(context, dayOfWeek, weekMode))) {
                            following.add(tto);
                            continue;
                        }
                    }
                }
            }
            break;
        }
        return following;
    }

    /**
     * Liefert den höchsten Lektions-Wert
     * @param lessons Lektionen
     * @return Höchste Lektion
     */
    private int max(Vector<TimetableObject> lessons) {
        int max = -1;
        for (TimetableObject lesson : lessons) {
            if (lesson.getLesson() > max) {
                max = lesson.getLesson();
            }
        }
        return max;
    }

    /**
     * Prüft ob dies die erste Einheit eines Faches ist
     * @param weekmode Modus wie die Woche berechnet wird
     * @return Wahrheitswert
     */
    public boolean isFirstOrSingleLesson(Context context, int weekmode) {
        Stundenplan application = (Stundenplan) context.getApplicationContext();
        Vector<TimetableObject> lessons = application.getLessons();
        TimetableObject lessonBefore = getLesson(this.dayOfWeek, this.lesson - 1, weekmode, lessons);
        // Returns false only when the previous lesson exists, has the same subject, both are
        // enabled, and the rooms match or this room is empty. This mirrors the rules of
        // getSameLessonsAfter.
        return (!(lessonBefore != null ? (lessonBefore.getSubject().equals(getSubject()) && lessonBefore.isEnabled(context, this.weekMode, Tools.getDate(context, this.dayOfWeek, weekmode)) && this.isEnabled(context, this.weekMode, Tools.getDate(context,
                this.dayOfWeek, weekmode))) && (lessonBefore.getRoom().equals(getRoom()) || getRoom().length() == 0) : false));
    }

    /**
     * Liefert die Endzeit der Stunde unter Berücksichtung der letzten Stunde des gleichen Faches mit gleichem
     * Raum.
     * @return Letzte Endzeit des Fachs im selben Raum
     */
    public Time getLastLessonTimeEnd(Context context) {
        // following holds consecutive lessons after this one. For 8:00–8:45 followed by 8:45–9:30
        // in the same subject and room, the result is 9:30.
        Vector<TimetableObject> following = getSameLessonsAfter(context, this.weekMode);
        if (following.size() == 0) {
            return this.timeEnd;
        }
        else {
            TimetableObject last = following.elementAt(0);
            for (TimetableObject tto : following) {
                if (tto.getLesson() > last.getLesson()) {
                    last = tto;
                }
            }
            return last.getTimeEnd();
        }
    }

    /**
     * Aktiviert bzw. deaktiviert den Kurs
     */
    public void setEnabled(boolean b) {
        // Sets the plain flag; the isEnabled checks combine it with the disable date.
        this.enabled = b;
    }

    /**
     * Returns null for values outside 2..8, including Calendar.SUNDAY (1).
     */
    public static String getDayOfWeek(Context context, int dayOfWeek) {
        switch (dayOfWeek) {
            case MONDAY:
                return context.getString(R.string.monday);
            case TUESDAY:
                return context.getString(R.string.tuesday);
            case WEDNESDAY:
                return context.getString(R.string.wednesday);
            case THURSDAY:
                return context.getString(R.string.thursday);
            case FRIDAY:
                return context.getString(R.string.friday);
            case SATURDAY:
                return context.getString(R.string.saturday);
            case SUNDAY:
                return context.getString(R.string.sunday);
        }
        return null;
    }
}
