/*
 * Configures the single-day widget: it assigns its own preview drawables before the base onCreate
 * runs. On save it stores the font, opacity and background choices in the application object and
 * then broadcasts a widget refresh.
 */
package mmi.android.timetable.widget;

import android.os.Bundle;

import mmi.android.timetable.R;

public class TimetableWidgetConfigActivity extends
		ListViewWidgetConfigurationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		previewImage = R.drawable.timetable_widget_adjust_opacity;
		previewImageWhiteFont = R.drawable.timetable_widget_adjust_opacity_whitefont;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void save() {
		stundenplan.setTimetableWidgetWhiteFont(toggleText.isChecked());
		stundenplan.setTimetableWidgetOpacity(seekbar.getProgress());
		stundenplan
				.setTimetableWidgetBlackBackground(toggleBackground.isChecked());
		super.save();
		// Broadcasts the refresh after saving, so the redraw reads the new settings.
		TimetableWidgetProvider.update(this);
	}

}
