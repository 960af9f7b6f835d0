/*
 * Runs the settings screen that previews a list widget over a crop of the current wallpaper.
 * onCreate sizes the preview views to the screen width and wires the seek bar and both check boxes
 * to this activity. Its listeners repaint a translucent overlay or swap the preview image as the
 * user changes them. Nothing is stored until the save menu item calls save(), where subclasses
 * write their settings before this class returns the widget id to the host and closes.
 */
package mmi.android.timetable.widget;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;

/**
 * Shared settings screen for list widgets that previews font colour, opacity and background over
 * the wallpaper. Subclasses set previewImage and previewImageWhiteFont before onCreate and store the
 * choices in save().
 */
public class ListViewWidgetConfigurationActivity extends MmiActivity implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener {
	protected CheckBox toggleText;
	protected SeekBar seekbar;
	private View background, white;
	protected ImageView widget;
	protected CheckBox toggleBackground;
	/**
	 * Holds either the cropped wallpaper or a plain colour if cropping failed; onCheckedChanged
	 * checks which kind it is.
	 */
	private Drawable wallpaper;
	protected int previewImage, previewImageWhiteFont;
	public static final String ONLY_EDIT = "onlyEdit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wm = getWindowManager();
		Display dis = wm.getDefaultDisplay();
		int displayWidth, displayHeight;
		// Display.getSize is missing before HONEYCOMB_MR2, so older versions use the width and
		// height getters.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = dis.getWidth();
			displayHeight = dis.getHeight();
		} else {
			Point p = new Point();
			dis.getSize(p);
			displayWidth = p.x;
			displayHeight = p.y;
		}
		stundenplan = (Stundenplan) getApplicationContext();
		setContentView(R.layout.listview_widget_config);
		seekbar = (SeekBar) findViewById(R.id.seekOpacity);
		seekbar.setMax(100);
		// Starts at 50; the overlay alpha below, 127, matches what onProgressChanged gives for 50:
		// (int) (255 * 0.5) = 127.
		seekbar.setProgress(50);
		white = findViewById(R.id.ivWhite);
		white.setBackgroundColor(Color.argb(127, 255, 255, 255));
		// height follows the aspect ratio of the widget preview
		LayoutParams lp2 = new LayoutParams(displayWidth, (int) (displayWidth * 0.4783));
		white.setLayoutParams(lp2);
		seekbar.setOnSeekBarChangeListener(this);
		toggleText = (CheckBox) findViewById(R.id.toggleWhite);
		toggleText.setOnCheckedChangeListener(this);
		widget = (ImageView) findViewById(R.id.ivHomeworkAdjustOpacity);
		// Same size as the overlay, so the preview image covers it exactly; a 720-pixel width
		// gives (int) 344.376 = 344 pixels high.
		lp2 = new LayoutParams(displayWidth, (int) (displayWidth * 0.4783));
		widget.setLayoutParams(lp2);
		widget.setImageResource(previewImage);
		background = findViewById(R.id.homeworkWidgetConfigBackground);
		toggleBackground = (CheckBox) findViewById(R.id.toggleBackground);
		toggleBackground.setOnCheckedChangeListener(this);
		WallpaperManager wmm = WallpaperManager.getInstance(this);
		BitmapDrawable bi = (BitmapDrawable) wmm.getDrawable();
		Bitmap bitmap = bi.getBitmap();
		try {
			// Crops the top-left screen-sized area; createBitmap throws if the wallpaper bitmap is
			// smaller than the display, and the catch then uses black instead.
			final Bitmap bmpCropped = Bitmap.createBitmap(bitmap, 0, 0, displayWidth, displayHeight);
			wallpaper = new BitmapDrawable(getResources(), bmpCropped);
		} catch (final Exception e) {
			wallpaper = new ColorDrawable(Color.BLACK);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			background.setBackground(wallpaper);
		} else {
			background.setBackgroundDrawable(wallpaper);
		}
		// The only-edit hint stays visible only when the starting intent sets ONLY_EDIT to true.
		if (!getIntent().getBooleanExtra(ONLY_EDIT, false)) {
			findViewById(R.id.listview_widget_config_tvOnlyEdit).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.createmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int grey;
		if (toggleBackground.isChecked()) {
			grey = 0;
		} else {
			grey = 255;
		}
		// Alpha is progress scaled from 0–100 to 0–255, so 30 gives (int) 76.5 = 76; grey is black
		// when the background box is checked and white otherwise.
		white.setBackgroundColor(Color.argb((int) (255 * (((float) (progress)) / 100)), grey, grey, grey));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and Up both end the activity; save does it through save() after the choices are
		// stored.
		if (item.getItemId() == R.id.createMenuSave) {
			save();
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns RESULT_OK with the widget id so the host finishes placing the widget; with no extras
	 * the id is 0. Subclasses store their settings first and then call this.
	 */
	protected void save() {

		Bundle b = getIntent().getExtras();
		int widgetID = 0;
		if (b != null) {
			widgetID = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		Intent i = new Intent();
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.toggleWhite) {
			if (isChecked) {
				widget.setImageResource(previewImageWhiteFont);
				// Only a plain-colour fallback is repainted, white for white font and black
				// otherwise; a wallpaper crop is left as it is.
				if (wallpaper instanceof ColorDrawable) {
					wallpaper = new ColorDrawable(Color.WHITE);
				}
			} else {
				widget.setImageResource(previewImage);
				if (wallpaper instanceof ColorDrawable) {
					wallpaper = new ColorDrawable(Color.BLACK);
				}
			}
			if (wallpaper instanceof ColorDrawable) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					background.setBackground(wallpaper);
				} else {
					background.setBackgroundDrawable(wallpaper);
				}
			}
		} else {
			// The background box changed: redraw the overlay with the current seek bar value,
			// using the same alpha formula as onProgressChanged.
			int grey;
			if (toggleBackground.isChecked()) {
				grey = 0;
			} else {
				grey = 255;
			}
			white.setBackgroundColor(Color.argb(
					(int) (255 * (((float) (seekbar.getProgress())) / 100)),
					grey,
					grey,
					grey));
		}

	}

}
