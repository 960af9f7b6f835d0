/*
 * onCreate copies each setting from the application object into its widget and registers this
 * activity as the click and change listener. Changes flow back the other way. onPreferenceChange
 * writes checkbox and list values to Stundenplan, and the time and day dialogs write their values
 * when confirmed. Clicks are dispatched by preference key: some open other screens, one writes a
 * backup file, and restore goes through the file browser, whose result comes back in
 * onActivityResult. The layout resource has to be set before super.onCreate, because the parent
 * class inflates it there.
 */
package mmi.android.timetable.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.ManageTimetablesActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.backup.FileBrowserActivity;
import mmi.android.timetable.backup.Restore;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.sync.SyncPreferenceActivity;
import mmi.android.timetable.tools.Constants;

/**
 * Settings hub: opens the timetable settings, the timetable list and sync, makes and restores
 * backups, and holds the mute and notice settings. Every value lives in Stundenplan; the preferences store nothing themselves.
 */
public class GeneralPreferences extends SettingsActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * This request code lets onActivityResult recognize the file browser's answer.
     */
    private static final int REQUEST_RESTORE = 1;

    /**
     * This is the application object that owns every setting this screen edits.
     */
    private Stundenplan stundenplan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate, because SettingsActivity.onCreate inflates
        // whatever resource is set at that moment.
        setPreferencesResource(R.xml.general_preferences);
        super.onCreate(savedInstanceState);
        // The cast works only because the application class is Stundenplan.
        stundenplan = (Stundenplan) getApplicationContext();
        setTitle(R.string.menuSettings);

        // All eight clickable keys registered in onCreate are handled by the key dispatch in
        // onPreferenceClick.
        findPreference("timetable").setOnPreferenceClickListener(this);
        findPreference("manageTimetables").setOnPreferenceClickListener(this);
        findPreference("sync").setOnPreferenceClickListener(this);
        findPreference("backup").setOnPreferenceClickListener(this);
        findPreference("restore").setOnPreferenceClickListener(this);

        // The widgets are loaded from Stundenplan's values, not from what the preference storage
        // last held.
        setupCheckBox("muteDevice", stundenplan.muteDevice());
        setupCheckBox("disableMuteInBreaks", stundenplan.isDisableMuteInBreaks());
        setupList("preferedSilentMode", stundenplan.getPreferedSilentMode());
        setupList("ringermodeAfterLessons", stundenplan.getRingermodeAfterLessons());
        setupList("ringermodeMinutes", stundenplan.getRingermodeMinutes());
        setupList("mcNotificationMode", stundenplan.getMcNotificationMode());

        // These three open dialogs. Each summary shows the current value, and the dialog's confirm
        // step refreshes it.
        Preference examDays = findPreference("examNotiDays");
        examDays.setSummary(stundenplan.getExamNotiDaysString());
        examDays.setOnPreferenceClickListener(this);
        Preference examTime = findPreference("examNotiTime");
        examTime.setSummary(stundenplan.getExamNotiTime().toString());
        examTime.setOnPreferenceClickListener(this);
        Preference mcTime = findPreference("mcNotificationTime");
        mcTime.setSummary(stundenplan.getMcNotificationTime().toString());
        mcTime.setOnPreferenceClickListener(this);
    }

    private void setupCheckBox(String key, boolean value) {
        CheckBoxPreference checkBox = (CheckBoxPreference) findPreference(key);
        checkBox.setChecked(value);
        checkBox.setOnPreferenceChangeListener(this);
    }

    /**
     * ListPreference stores strings, so the int is written as its decimal text. getEntry then
     * gives the label whose entry value matches, for example the label paired with "2".
     */
    private void setupList(String key, int value) {
        ListPreference list = (ListPreference) findPreference(key);
        list.setValue(Integer.toString(value));
        list.setSummary(list.getEntry());
        list.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Exactly six preferences register this listener: two checkboxes and four lists. So any
        // key past the two checkbox checks belongs to a list.
        String key = preference.getKey();
        if (key.equals("muteDevice")) {
            stundenplan.setMuteDevice((Boolean) newValue);
        } else if (key.equals("disableMuteInBreaks")) {
            stundenplan.setDisableMuteInBreaks((Boolean) newValue);
        } else {
            // List values arrive as strings; text that is not a number would throw
            // NumberFormatException here.
            int value = Integer.parseInt((String) newValue);
            if (key.equals("preferedSilentMode")) {
                stundenplan.setPreferedSilentMode(value);
            } else if (key.equals("ringermodeAfterLessons")) {
                stundenplan.setRingermodeAfterLessons(value);
            } else if (key.equals("ringermodeMinutes")) {
                stundenplan.setRingermodeMinutes(value);
            } else {
                // Of the six registered keys, only mcNotificationMode is left at this point.
                stundenplan.setMcNotificationMode(value);
            }
            ListPreference list = (ListPreference) preference;
            // This runs before the ListPreference stores newValue, so getEntry would still return
            // the old label. The label is looked up from newValue instead.
            list.setSummary(list.getEntries()[list.findIndexOfValue((String) newValue)]);
        }
        // Returning true lets the preference accept and store the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The final else handles the one remaining registered key, mcNotificationTime.
        String key = preference.getKey();
        if (key.equals("timetable")) {
            // Back from the timetable settings then returns here.
            stundenplan.setTimetableSettingsBackKeyAction(null);
            startActivity(new Intent(this, TimetablePreferences.class));
            // This screen closes when the timetable settings or sync open, but stays open under
            // the timetable list.
            finish();
        } else if (key.equals("manageTimetables")) {
            startActivity(new Intent(this, ManageTimetablesActivity.class));
        } else if (key.equals("sync")) {
            startActivity(new Intent(this, SyncPreferenceActivity.class));
            finish();
        } else if (key.equals("backup")) {
            backup();
        } else if (key.equals("restore")) {
            // The chosen file arrives in onActivityResult under REQUEST_RESTORE.
            startActivityForResult(new Intent(this, FileBrowserActivity.class), REQUEST_RESTORE);
        } else if (key.equals("examNotiDays")) {
            chooseExamDays(preference);
        } else if (key.equals("examNotiTime")) {
            chooseTime(preference, stundenplan.getExamNotiTime());
        } else {
            chooseTime(preference, stundenplan.getMcNotificationTime());
        }
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * The dialog opens at the stored time, in 24-hour form when Time.is24 says so. Cancelling
     * writes nothing.
     */
    private void chooseTime(final Preference preference, Time time) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The key decides which setting receives the picked time. This local shadows the
                // parameter that set the dialog's start time.
                Time time = new Time(hourOfDay, minute);
                if (preference.getKey().equals("examNotiTime")) {
                    stundenplan.setExamNotiTime(time);
                } else {
                    stundenplan.setMcNotificationTime(time);
                }
                preference.setSummary(time.toString());
            }
        }, time.getHour(), time.getMinute(), Time.is24()).show();
    }

    /**
     * Multi-choice of 1 to 4 days; the checked days are stored joined with ";", e.g. "1;3", and ""
     * when none is checked.
     */
    private void chooseExamDays(final Preference preference) {
        // Slot i stands for day i+1. For example, "1;3" splits into "1" and "3" and sets
        // checked[0] and checked[2].
        final boolean[] checked = new boolean[4];
        for (String day : stundenplan.getExamNotiDaysString().split(";")) {
            // Splitting "" yields one empty string, which is skipped so that nothing is parsed.
            if (day.length() > 0) {
                checked[Integer.parseInt(day) - 1] = true;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.examNoticeDays)
                .setMultiChoiceItems(R.array.examNoticeDayEntries, checked, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks change only this array, which each dialog builds fresh. Cancel
                        // discards them, because only OK stores the days.
                        checked[which] = isChecked;
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, {true, false, true, false} builds "1;3". No separator goes
                        // before the first day.
                        String days = "";
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                days += (days.length() > 0 ? ";" : "") + (i + 1);
                            }
                        }
                        stundenplan.setExamNotiDays(days);
                        // The summary shows the stored string as it is; it is empty when no day is
                        // checked.
                        preference.setSummary(days);
                    }
                }).show();
    }

    /**
     * Writes getData's XML as UTF-8 to a new .ttbl file, named after the date and time, in the
     * backups folder.
     */
    private void backup() {
        // A null result is turned into an IOException below, so it takes the same failure toast as
        // a write error.
        String data = Stundenplan.getData(this);
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.BACKUP_FOLDER_NAME);
        // If the folder cannot be created, opening the stream throws, and the failure toast is
        // shown.
        folder.mkdirs();
        // Locale.US keeps the digits in the file name ASCII whatever the device's locale is. A new
        // name each second keeps earlier backups.
        File file = new File(folder, new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".ttbl");
        try {
            if (data == null) {
                throw new IOException("getData failed");
            }
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(data);
            writer.close();
            Toast.makeText(this, getString(R.string.backupSaved, file.getName()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.backupFailed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled browse or any other request code is ignored.
        if (requestCode == REQUEST_RESTORE && resultCode == Activity.RESULT_OK) {
            try {
                // Any exception from reading or applying the file ends in the restore-failed
                // toast.
                Restore.restore(this, new File(data.getStringExtra(FileBrowserActivity.EXTRA_FILEPATH)));
                Toast.makeText(this, R.string.restoreDone, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, R.string.restoreFailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in SettingsActivity arrives as android.R.id.home and closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
