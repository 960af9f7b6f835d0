/*
 * Shows the timetable settings screen and keeps its widgets in step with the Stundenplan
 * application object, which holds the real values. onCreate copies each stored flag into its
 * checkbox, builds the first-day-of-week list from the enabled days, and attaches listeners that
 * write each change back to Stundenplan. Turning Saturday or Sunday off moves the first day back
 * to Monday if needed and rebuilds that list. Turning A/B weeks on, or changing the first day
 * while they are on, opens a dialog that records which week parity is week A. Back and Home start
 * a screen chosen by Stundenplan.
 */
package mmi.android.timetable.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.SetLessonTimeActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.widget.TimetableWidgetProvider;

public class TimetablePreferences extends SettingsActivity {

    /**
     * Read once and compared against Ice Cream Sandwich when building the week dialog.
     */
    static final int SDK_VERSION = Build.VERSION.SDK_INT;
    static final String TAG = "TimetablePrefereces";

    private CheckBoxPreference showLesson;
    private CheckBoxPreference showDaysOfWeek;
    private CheckBoxPreference enableSaturday;
    private CheckBoxPreference enableABWeek;
    private CheckBoxPreference weekdayOnly;
    private ListPreference firstDayOfWeek;
    private CheckBoxPreference sunday;
    private ListPreference defaultTextColor;
    /**
     * The application object cast from getApplicationContext(); every listener reads and writes
     * settings through it.
     */
    private Stundenplan stundenplan;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setPreferencesResource(R.xml.preferecestimetable);

        super.onCreate(savedInstanceState);

        // Works only while the manifest's application class is Stundenplan; otherwise this cast
        // throws ClassCastException.
        stundenplan = (Stundenplan) getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        toolbar.setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.timetable) + "</font>"));
        showLesson = (CheckBoxPreference) findPreference("showLesson");
        showDaysOfWeek = (CheckBoxPreference) findPreference("showDaysOfWeek");
        enableSaturday = (CheckBoxPreference) findPreference("activateSaturday");
        enableABWeek = (CheckBoxPreference) findPreference("activateABWeek");
        weekdayOnly = (CheckBoxPreference) findPreference("weekdayOnly");
        sunday = (CheckBoxPreference) findPreference("activateSunday");
        firstDayOfWeek = (ListPreference) findPreference("firstDayOfWeek");
        // Opens the lesson-time editor; returning true marks the click as handled.
        findPreference("lessonTimes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(TimetablePreferences.this, SetLessonTimeActivity.class));
                return true;
            }
        });


        // Stundenplan is the source of truth, so each checkbox is set from it rather than from its
        // own stored state.
        showLesson.setChecked(stundenplan.lessonIsEnabled());
        showDaysOfWeek.setChecked(stundenplan.daysOfWeekAreEnabled());
        enableSaturday.setChecked(stundenplan.saturdayIsEnabled());
        enableABWeek.setChecked(stundenplan.abWeekIsEnabled());
        weekdayOnly.setChecked(stundenplan.showdayOnly());
        sunday.setChecked(stundenplan.isSundayEnabled());

        // The entries and values must be built before the summary and listener, because the list
        // is rebuilt later when Saturday or Sunday changes.
        setupFirstDayOfWeekPreference();

        setFirstDayOfWeekSummary();
        firstDayOfWeek.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is one of the entry-value strings built in
                // setupFirstDayOfWeekPreference, so "2" parses to 2, which is Calendar.MONDAY.
                stundenplan.setFirstDayOfWeek(Integer.parseInt((String) newValue));
                setFirstDayOfWeekSummary();
                // A new first day can change which weeks count as A, so the week must be chosen
                // again; false leaves the dialog without a cancel button.
                if (stundenplan.abWeekIsEnabled()) {
                    setCurrentWeek(R.string.whenYouChangeTheFirstdayYouHaveToSelectTheCurrentWeekAgain, false);
                }
                TimetableWidgetProvider.update(TimetablePreferences.this);
                return true;
            }
        });

        showLesson.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener runs before the checkbox takes its new state, so isChecked() still
                // gives the old value and its negation is the value being set; the other checkbox
                // listeners rely on the same rule.
                Log.i(TAG, "Stunden anzeigen: " + !showLesson.isChecked());
                stundenplan.setLessonEnabled(!showLesson.isChecked());
                return true;
            }
        });

        showDaysOfWeek.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.i(TAG, "Wochentage anzeigen: " + !showDaysOfWeek.isChecked());
                stundenplan.setDaysOfWeekEnabled(!showDaysOfWeek.isChecked());
                return true;
            }
        });

        enableSaturday.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.i(TAG, "Samstag: " + !enableSaturday.isChecked());
                stundenplan.setSaturdayEnabled(!enableSaturday.isChecked());
                // Saturday has just been turned off, so it can no longer be the first day; Monday
                // takes its place.
                if (!stundenplan.saturdayIsEnabled() && stundenplan.getFirstDayOfWeek() == Calendar.SATURDAY) {
                    stundenplan.setFirstDayOfWeek(Calendar.MONDAY);
                    // Index 0 is always Monday with value "2", because the first five entries are
                    // fixed.
                    firstDayOfWeek.setValueIndex(0);
                    setFirstDayOfWeekSummary();
                }
                // Rebuilt after the reset so the list no longer offers Saturday.
                setupFirstDayOfWeekPreference();
                TimetableWidgetProvider.update(TimetablePreferences.this);

                return true;
            }
        });

        enableABWeek.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.i(TAG, "AB-Woche: " + !enableABWeek.isChecked());
                // Still unchecked here means A/B weeks are being turned on; the dialog gets a
                // cancel button for this case.
                if (!enableABWeek.isChecked()) {
                    setCurrentWeek(R.string.selectCurrentWeek, true);
                }
                // show() does not block, so this stores true before the user answers; the dialog's
                // cancel handler later sets it back to false.
                stundenplan.setAbWeekEnabled(!enableABWeek.isChecked());
                return true;
            }
        });

        weekdayOnly.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.i(TAG, "Tag Stundenplan: " + !weekdayOnly.isChecked());
                stundenplan.setShowDayOnly(!weekdayOnly.isChecked());
                return true;
            }
        });

        sunday.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                stundenplan.setSunday(!sunday.isChecked());
                // Sunday is stored as 8, the day after Saturday
                if (!stundenplan.isSundayEnabled() && stundenplan.getFirstDayOfWeek() == TimetableObject.SUNDAY) {
                    stundenplan.setFirstDayOfWeek(Calendar.MONDAY);
                    firstDayOfWeek.setValueIndex(0);

                    setFirstDayOfWeekSummary();
                }
                setupFirstDayOfWeekPreference();
                TimetableWidgetProvider.update(TimetablePreferences.this);

                return true;
            }
        });

        // Its summary is computed from Stundenplan, not from the list's own value.
        defaultTextColor = (ListPreference) findPreference("defaultTextColor");
        setDefaultTextColorSummary();
        defaultTextColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                stundenplan.setDefaultTimetableTextColor(Integer.parseInt((String) newValue));
                setDefaultTextColorSummary();
                // Returning false stops the ListPreference from storing the value itself;
                // Stundenplan keeps it and the summary is redrawn from there.
                return false;
            }
        });

    }

    private void setDefaultTextColorSummary() {
        int id;
        // Any value other than AUTOMATIC, WHITE or BLACK is shown as complementary.
        switch (stundenplan.getDefaultTimetableTextColor()) {
            case Stundenplan.AUTOMATIC:
                id = R.string.automatic;
                break;
            case Stundenplan.WHITE:
                id = R.string.white;
                break;
            case Stundenplan.BLACK:
                id = R.string.black;
                break;
            default:
                id = R.string.complementary;
                break;
        }
        defaultTextColor.setSummary(id);
    }

    /**
     * Builds a dialog with a prompt text and an A/B radio group, with A preselected so one choice
     * is always set; on OK it stores whether A falls on even weeks.
     */
    private void setCurrentWeek(final int textID, boolean setNegativeButton) {

        final RadioGroup rg = new RadioGroup(this);
        final RadioButton radioA, radioB;
        final TextView tv = new TextView(this);

        LinearLayout ll = new LinearLayout(this);
        ll.setPadding(10, 10, 10, 10);
        ll.setOrientation(LinearLayout.VERTICAL);

        tv.setText(textID);
        if (SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tv.setTextColor(Color.WHITE);
        }

        radioA = new RadioButton(this);

        if (SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            radioA.setTextColor(Color.WHITE);
        }

        radioA.setText("A");
        radioB = new RadioButton(this);
        radioB.setText("B");

        if (SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            radioB.setTextColor(Color.WHITE);
        }

        rg.addView(radioA);
        rg.addView(radioB);

        ((RadioButton) rg.getChildAt(0)).setChecked(true);

        ll.addView(tv);
        ll.addView(rg);

        // Not cancelable, so the back key cannot close it; only OK, or cancel when present, does.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.abWeek).setView(ll).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Parity flag: an even week number gives 1 and an odd one 0.
                        int week = Stundenplan.getWeek();
                        if (week % 2 == 0) {
                            week = 1;
                        } else {
                            week = 0;
                        }
                        // A is even exactly when A is picked in an even week or B in an odd one.
                        // Week 10 with A picked: week becomes 1, so the result is true. Week 11
                        // with A picked: week becomes 0 and B is unchecked, so the result is false
                        // and A falls on odd weeks.
                        stundenplan.setAIsEven(radioA.isChecked() && week != 0 || radioB.isChecked() && week == 0);
                        TimetableWidgetProvider.update(TimetablePreferences.this);
                    }
                });
        if (setNegativeButton) {
            // Runs only when A/B weeks were being switched on; the listener has already returned
            // true, so the checkbox is checked by the time this undoes it.
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checkbox and the stored flag are switched off again.
                    enableABWeek.setChecked(false);
                    stundenplan.setAbWeekEnabled(false);
                }
            });
        }
        // show() returns at once; the widget is updated once OK has stored the week.
        dialog.show();
    }

    /**
     * Maps the stored day to its label; a value matching no case leaves the summary as it was.
     */
    private void setFirstDayOfWeekSummary() {
        int day = stundenplan.getFirstDayOfWeek();

        switch (day) {
            case Calendar.MONDAY:
                firstDayOfWeek.setSummary(getString(R.string.monday));
                break;

            case Calendar.TUESDAY:
                firstDayOfWeek.setSummary(getString(R.string.tuesday));
                break;

            case Calendar.WEDNESDAY:
                firstDayOfWeek.setSummary(getString(R.string.wednesday));
                break;

            case Calendar.THURSDAY:
                firstDayOfWeek.setSummary(getString(R.string.thursday));
                break;

            case Calendar.FRIDAY:
                firstDayOfWeek.setSummary(getString(R.string.friday));
                break;

            case Calendar.SATURDAY:
                firstDayOfWeek.setSummary(getString(R.string.saturday));
                break;

            case TimetableObject.SUNDAY:
                firstDayOfWeek.setSummary(getString(R.string.sunday));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // getTimetableSettingsBackKeyAction yields the activity class to return to; when it is
        // null, the general settings screen is used.
        if (stundenplan.getTimetableSettingsBackKeyAction() != null) {
            startActivity(new Intent(this, stundenplan.getTimetableSettingsBackKeyAction()));
        } else {
            startActivity(new Intent(this, GeneralPreferences.class));
        }
        // After the next screen is started, super.onBackPressed() finishes this one.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only this branch calls finish(); the other one starts the general settings and
                // leaves this screen on the back stack.
                if (stundenplan.getTimetableSettingsBackKeyAction() != null) {
                    startActivity(new Intent(this, stundenplan.getTimetableSettingsBackKeyAction()));
                    finish();
                } else {
                    startActivity(new Intent(this, GeneralPreferences.class));
                }
                break;
            default:
                break;
        }

        // The superclass still gets every item, including Home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds labels and values as parallel lists of equal length, so entries[i] is the label for
     * values[i]. With Saturday on and Sunday off, there are six entries, Monday to Saturday, with
     * values "2" to "7".
     */
    private void setupFirstDayOfWeekPreference() {
        Vector<String> entries = new Vector<String>();
        entries.add(getString(R.string.monday));
        entries.add(getString(R.string.tuesday));
        entries.add(getString(R.string.wednesday));
        entries.add(getString(R.string.thursday));
        entries.add(getString(R.string.friday));
        if (stundenplan.saturdayIsEnabled()) {
            entries.add(getString(R.string.saturday));
        }
        if (stundenplan.isSundayEnabled()) {
            entries.add(getString(R.string.sunday));
        }

        Vector<String> values = new Vector<String>();
        // i + 2 gives "2" to "6", which match Calendar.MONDAY to Calendar.FRIDAY.
        for (int i = 0; i < 5; i++) {
            values.add(Integer.toString(i + 2));
        }
        if (stundenplan.saturdayIsEnabled()) {
            // "7" is Calendar.SATURDAY.
            values.add("7");
        }
        if (stundenplan.isSundayEnabled()) {
            // Sunday gets 8, not Calendar.SUNDAY (1), so it sorts after Saturday; the summary
            // switch matches this value with TimetableObject.SUNDAY.
            values.add("8");
        }

        firstDayOfWeek.setEntries(entries.toArray(new String[0]));
        firstDayOfWeek.setEntryValues(values.toArray(new String[0]));
    }

    private void setMaxAmountClasses() {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle(R.string.maxAmountClasses).setView(et).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }
}
