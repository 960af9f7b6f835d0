/*
 * Runs BackupActivity's behaviour unchanged under a separate activity class.
 */
package mmi.android.timetable.activity;

import mmi.android.timetable.backup.BackupActivity;

public class RestoreActivity extends BackupActivity
{
}
