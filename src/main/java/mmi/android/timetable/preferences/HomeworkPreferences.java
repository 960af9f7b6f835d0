/*
 * An empty preference screen; it adds nothing to PreferenceActivity.
 */
package mmi.android.timetable.preferences;

import android.preference.PreferenceActivity;

public class HomeworkPreferences extends PreferenceActivity {

}
