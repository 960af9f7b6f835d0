/*
 * Homework-widget version of the shared list-widget settings screen: it sets the homework preview
 * images and stores font colour, opacity and background in the homework widget settings.
 */
package mmi.android.timetable.widget;

import android.os.Bundle;

import mmi.android.timetable.R;

public class HomeworkWidgetConfigActivity extends ListViewWidgetConfigurationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These must be set before super.onCreate, which loads previewImage into the preview.
		super.previewImage = R.drawable.homework_widget_adjust_opacity;
		super.previewImageWhiteFont = R.drawable.homework_widget_adjust_opacity_whitefont;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void save() {
		stundenplan.setIsHomeworkWidgetWhiteFont(toggleText.isChecked());
		stundenplan.setHomeworkWidgetOpacity(seekbar.getProgress());
		stundenplan.setHomeworkWidgetBlackBackground(toggleBackground.isChecked());
		super.save();
		// Broadcast after storing and finishing, so HomeworkWidgetProvider redraws with the new
		// values.
		HomeworkWidgetProvider.update(this);

	}
}
