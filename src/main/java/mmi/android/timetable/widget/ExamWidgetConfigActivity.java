/*
 * Exam-widget version of the shared list-widget settings screen: it supplies the exam preview
 * images and stores font colour, opacity and background in the exam widget settings.
 */
package mmi.android.timetable.widget;

import android.os.Bundle;

import mmi.android.timetable.R;

public class ExamWidgetConfigActivity extends ListViewWidgetConfigurationActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These must be set before super.onCreate, which shows previewImage in the preview.
		super.previewImage = R.drawable.exam_widget_adjust_opacity;
		super.previewImageWhiteFont = R.drawable.exam_widget_adjust_opacity_whitefont;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void save() {
		stundenplan.setIsExamWidgetWhiteFont(toggleText.isChecked());
		stundenplan.setExamWidgetOpacity(seekbar.getProgress());
		stundenplan.setExamWidgetBlackBackground(toggleBackground.isChecked());
		super.save();
		// Runs after the settings are stored, so the redrawn widgets read the new values.
		ExamWidgetProvider.update(this);
	}
}
