package mmi.android.timetable.activity;

import android.support.v4.app.DialogFragment;

/**
 * Base of the dialog fragments (CreateLessonDialog), which build their dialog in onCreateDialog.
 */
public class DialogActivity extends DialogFragment {
}
