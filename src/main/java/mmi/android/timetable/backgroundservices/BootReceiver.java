package mmi.android.timetable.backgroundservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Der BroadcastReciever um den Hintergrunddienst beim Systemstart zu starten
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts TimetableService whenever this receiver gets a broadcast. The intent's action is
        // not checked.
        context.startService(new Intent(context,
                TimetableService.class));
    }
}
