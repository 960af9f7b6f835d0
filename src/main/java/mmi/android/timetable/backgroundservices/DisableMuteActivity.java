/*
 * Asks how long silent mode stays off: for the current lesson, for today, for this week or always.
 * BackgroundService opens this screen from its lesson notification. Any choice turns muteDevice
 * off, removes the lesson notification, switches the ringer to vibrate and closes the screen. It
 * then stores the chosen span in Stundenplan or, for the current lesson, in the timetable
 * database. Cancelling the dialog closes the screen without changes.
 */
package mmi.android.timetable.backgroundservices;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;

import java.util.Calendar;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.object.TimetableObject;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;

public class DisableMuteActivity extends MmiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen opens without a transition animation, leaving
        // only the dialog visible.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        String[] items = new String[] {
                getString(R.string.currentLesson),
                getString(R.string.today),
                getString(R.string.thisWeek),
                getString(R.string.always) };

        new AlertDialog.Builder(this).setTitle(R.string.disableSilentMode)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        stundenplan.setMuteDevice(false);
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(Constants.LESSON_NOTIFICATION_KEY);

                        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        // finish only schedules the close, so the switch below still runs.
                        finish();

                        switch (which) {
                            case 0:

                                TimetableObject now = TimetableObject.getCurrent(DisableMuteActivity.this);

                                // No lesson may be running anymore when the dialog is answered
                                if (now == null) {
                                    break;
                                }

                                // Disables only the running lesson, marking it with the date that
                                // Tools.getDate gives for its weekday and week mode. It is saved
                                // at its position in the timetable database.
                                Calendar disable = Tools.getDate(DisableMuteActivity.this,
                                        now.getDayOfWeek(),
                                        now.getWeekMode());
                                now.setDisable(disable);
                                now.setEnabled(false);

                                TimetableObjectDatabase tableObjectDB = new TimetableObjectDatabase(DisableMuteActivity.this);
                                tableObjectDB.set(now.getPosition(DisableMuteActivity.this), now);
                                break;
                            case 1:
                                // Stores the current date together with the today index in
                                // Stundenplan.
                                stundenplan.setDisableMuteDate(Calendar.getInstance());
                                stundenplan.setDisableMuteIndex(Stundenplan.DISABLE_MUTE_TODAY);
                                break;
                            case 2:

                                // Moves forward one day at a time until Sunday. For example, a
                                // Wednesday takes four steps. On a Sunday the date stays today.
                                Calendar c = Calendar.getInstance();

                                // Advance to the coming Sunday
                                while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                    c.add(Calendar.DAY_OF_MONTH, 1);
                                }

                                stundenplan.setDisableMuteDate(c);
                                stundenplan.setDisableMuteIndex(Stundenplan.DISABLE_MUTE_WEEK);
                                break;
                            case 3:

                                // Stores only the always index, with no date.
                                stundenplan.setDisableMuteIndex(Stundenplan.DISABLE_MUTE_ALWAYS);
                                break;
                        }
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                finish();
            }
        }).show();
    }
}
