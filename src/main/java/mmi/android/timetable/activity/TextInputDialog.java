/*
 * Builds a dialog with one text field whose text is handed to the hosting activity. onCreateDialog
 * inflates the layout, adjusts colors on old platforms and wires two buttons: cancel dismisses the
 * dialog, and OK passes the field's current text to the activity through
 * TextInputDialogListener.onOK.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mmi.android.timetable.R;

public class TextInputDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must implement TextInputDialogListener, or this cast throws
		// ClassCastException when the dialog is created.
		final TextInputDialogListener listener = (TextInputDialogListener) getActivity();
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.textinputdialog, null, false);
		final EditText et = (EditText) view
				.findViewById(R.id.textinputdialogInput);
		TextView title = (TextView) view.findViewById(R.id.textinputdialogTitle);
		// On API level 10 and below, the input and title text are forced to white.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			et.setTextColor(Color.WHITE);
			title.setTextColor(Color.WHITE);
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setView(view);
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TextInputDialog.this.dismiss();
					}
				});
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is read when OK is clicked, not when the dialog is built, so it may be
				// empty.
				listener.onOK(et.getText().toString());
			}
		});
		return dialog.create();
	}
	
	/**
	 * Implemented by the activity that shows this dialog.
	 */
	public interface TextInputDialogListener {

		public abstract void onOK(String input);
	}
	
}
