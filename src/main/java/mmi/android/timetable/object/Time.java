package mmi.android.timetable.object;

import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Darstellung einer Uhrzeit
 */
public class Time {
    private int hour;
    private int minute;

    /**
     * Erzeugt ein neues Zeit-Objekt
     * @param hour Stunden
     * @param minute Minuten
     */
    public Time(int hour, int minute) {
        setHour(hour);
        // The minute is stored as given. Unlike setMinute, values of 60 or more are not carried
        // into the hour here.
        this.minute = minute;
    }

    /**
     * Klont das übergebene Time-Objekt
     * @param time Time-Objekt
     */
    public Time(Time time) {
        // The hour must be set before setMinute, because setMinute adds any carry to the current
        // hour.
        setHour(time.getHour());
        setMinute(time.getMinute());
    }

    public static Time getInstance() {
        Calendar c = Calendar.getInstance();
        // Current wall-clock time; seconds are dropped.
        return new Time(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Wandelt die in Minuten übergebene Zeit in Stunden um.
     * @param minutes Zeit in Minuten
     */
    public Time(int minutes) {
        // The hour starts at 0, so all full hours are carried: 135 minutes become 2:15.
        setMinute(minutes);
    }

    /**
     * Liefert die Stunde zurück
     * @return Stunden
     */
    public int getHour() {
        return hour;
    }

    /**
     * Setzt Stunde
     * @param hour Stunden
     */
    public Time setHour(int hour) {
        this.hour = hour;
        return this;
    }

    /**
     * Liefert die Minuten zurück
     * @return Minuten
     */
    public int getMinute() {
        return minute;
    }

    /**
     * Setzt Minuten
     * @param minute Minuten
     */
    public Time setMinute(int minute) {
        if (minute < 0) {
            // As many hours are borrowed as needed: minute -75 on an hour of 9 gives 7:45.
            this.minute = (minute % 60 + 60) % 60;
            hour -= (59 - minute) / 60;
        }
        else if (minute < 60) {
            this.minute = minute;
        }
        else {
            // The carry is added to the existing hour: minute 135 on an hour of 8 gives 10:15.
            this.minute = minute % 60;
            hour += (minute - minute % 60) / 60;
        }
        return this;
    }

    /**
     * Prüft ob die aktuelle Zeit vor der der übergebenen Zeit liegt
     * @param time Zu überprüfende Zeit
     * @return Wahrheitswert
     */
    public boolean isBefore(Time time) {
        // Strict comparison, so equal times return false. && binds tighter than ||, so minutes
        // only matter when the hours are equal.
        return getHour() < time.getHour() || getMinute() < time.getMinute() && getHour() == time.getHour();
    }

    /**
     * Liefert die Zeit in Minuten
     * @return Minuten
     */
    public int getTotalMinutes() {
        return hour*60+minute;
    }

    @Override
    public String toString() {
        Calendar c = Calendar.getInstance();
        // Only hour and minute matter; the SHORT time format prints no date or seconds.
        c.set(0,0,0,hour,minute);
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        return format.format(c.getTime());
    }

    /**
     * Liefert die Stunde der Uhrzeit als html formatierten, fetten String zurück.
     * Ein " AM" bzw. " PM" wird weggeschnitten.
     * @return Stunde der Uhrzeit
     */
    public Spanned getClockTime() {
        Calendar c = Calendar.getInstance();
        c.set(0, 0, 0, hour, minute);
        String s = toString();
        if (s.contains(" PM")) {
            s = s.replace(" PM", "");
        }
        else {
            s = s.replace(" AM", "");
        }
        // Keeps the part before the first ":": "2:30 PM" gives "2", "14:30" gives "14".
        String[] p = s.split(":");
        return Html.fromHtml("<html><b>"+p[0]+"</b></html>");
    }

    /**
     * Prüft ob das am Gerät eingestellte Format 24h ist
     * Wenn der String bei der Ausgabe ein PM oder AM erhält, ist es 12h
     * @return Wahrheitswert
     */
    public static boolean is24() {
        Time t = getInstance();
        // Any formatted time without "AM" or "PM" counts as 24-hour, so locales using other
        // day-period markers are reported as 24h.
        return !(t.toString().contains("PM") || t.toString().contains("AM"));
    }

    /**
     * Liefert die Zeit in Minuten
     * @return Zeit
     */
    public int getMinutes() {
        // Same value as getTotalMinutes: 9:05 gives 545.
        return minute+hour*60;
    }

    /**
     * Vergleicht die Zeiten Stunde und Minuten
     * @param time Zeit zu der verglichen werden soll
     * @return Wahrheitswert
     */
    public boolean compareTo(Time time) {
        // Tests equality of hour and minute; it is not an ordering like Comparable.compareTo.
        return minute == time.getMinute() && hour == time.getHour();
    }

}
