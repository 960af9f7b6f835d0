/*
 * Shows one homework entry from the shared timetable: its subject with its colour (or a general
 * label on black), the text, the due date with a days-left suffix, an optional reminder time and
 * attached pictures. onCreate reads the list index from the intent and fills the views.
 * onActivityResult re-reads that index after the editor returns. The options menu toggles the done
 * state, opens the editor, shares the text, starts a web search, or deletes the entry with its
 * image files. updateObject stores changed image paths and removes the entry altogether once it
 * has neither pictures nor text.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.Time;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.HomeworkWidgetProvider;

public class ShowHomeworkActivity extends ShowImageActivity implements View.OnClickListener {
	/**
	 * Index of the entry in the shared homework list and in HomeworkDatabase; reloading, saving
	 * and removal all use it.
	 */
	private int position;
	private Homework homework;
	private TextView tvDate, tvHomework, tvReminder;
	private AutoResizeTextView artvSubject;
	private int displayWidth;
	/**
	 * True when the homework widget launched this screen; the up arrow is then hidden, and leaving
	 * also moves the task to the back.
	 */
	private boolean startFromWidget;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showAsPopup();
		startFromWidget = getIntent().getBooleanExtra(HomeworkWidgetProvider.START_FROM_WIDGET, false);
		if (startFromWidget)
		{
			// getSupportActionBar may return null, so it is checked before hiding the up arrow.
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setDisplayHomeAsUpEnabled(false);
		}

		setContentView(R.layout.showhomework);

		llPictures = (LinearLayout) findViewById(R.id.showHomework_llPictures);
		pictures = new Vector<>();

		// The caller must pass a valid index under "homeworkPosition"; with the default of -1,
		// elementAt would throw.
		position = getIntent().getIntExtra("homeworkPosition", -1);
		homework = stundenplan.getHomework().elementAt(position);
		filepaths = homework.getImageFilePaths();

		tvHomework = (TextView) findViewById(R.id.showExam_picturesTitle);
		tvDate = (TextView) findViewById(R.id.showHomework_date);
		artvSubject = (AutoResizeTextView) findViewById(R.id.showHomework_subject);

		// Image names are resolved relative to this folder; the mkdirs call further down creates
		// it and does nothing when it already exists.
		folder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework");

		tvHomework.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf"));
		tvDate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf"));
		artvSubject.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf"));

		// A null subject marks general homework: the label falls back to the general string, and
		// the colour bar below falls back to black.
		if (homework.getSubject() != null)
			artvSubject.setText(homework.getSubject().toString());
		else
			artvSubject.setText(R.string.general);
		artvSubject.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf"));
		
		// setTextIsSelectable exists only from API 11, so older devices show plain, non-selectable
		// text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tvHomework.setTextIsSelectable(true);

		if (homework.getHomework().length() == 0)
		{
			tvHomework.setVisibility(View.GONE);
			findViewById(R.id.showHomework_titleHomework).setVisibility(View.GONE);
		}
		else
			tvHomework.setText(homework.getHomework());

		String strDate = Tools.formatCalendar(this, homework.getCalendar(), true);
		// Suffix from the days left: 0 gives " – " plus the today string, 1 gives the tomorrow
		// string, 4 gives " – 4 " plus the days string, and past dates add nothing.
		int days = homework.getDaysLeft();
		if (days >= 0)
		{
			strDate += " – ";
			if (days > 1)
				strDate += days + " ";

			if (days == 0) 
				strDate += getString(R.string.today);
			else if (days == 1) 
				strDate += getString(R.string.tomorrow);
			else 
				strDate += getString(R.string.days);
		}
		tvDate.setText(strDate);

		artvSubject.setSingleLine(true);
		artvSubject.setTextSize(55);
		artvSubject.setMaxTextSize(500);
		artvSubject.resizeText();

		tvReminder = (TextView) findViewById(R.id.tvReminder);
		tvReminder.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf"));
		// Without a reminder, its row and title are hidden; otherwise the row shows the formatted
		// reminder date, a comma, and the hour and minute rendered through Time.
		if (homework.getReminder() == null)
		{
			tvReminder.setVisibility(View.GONE);
			findViewById(R.id.tvTitleReminder).setVisibility(View.GONE);
		}
		else
			tvReminder.setText(Tools.formatCalendar(this, homework.getReminder(), true) + ", " + new Time(homework.getReminder().get(Calendar.HOUR_OF_DAY), homework.getReminder().get(Calendar.MINUTE)).toString());

		if (homework.getSubject() != null)
			findViewById(R.id.showHomework_subjectColor).setBackgroundColor(homework.getSubject().getColor());
		else
			findViewById(R.id.showHomework_subjectColor).setBackgroundColor(Color.BLACK);

		folder.mkdirs();


		// The pictures title is hidden when there are no images, and the importer starts only when
		// at least one path exists.
		if (homework.getImageFilePaths().size() == 0)
			findViewById(R.id.tvPicturesTitle).setVisibility(View.GONE);


		if (filepaths.size() > 0)
		{
			try {
				new BitmapImporter().execute();
			} catch (Exception e) {
				Toast.makeText(this, "Decode Fail", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// finish runs first so this screen closes; for a widget launch, moveTaskToBack(true) then
		// sends the whole task behind other apps instead of showing the app's previous screen.
		finish();
		if (startFromWidget)
			moveTaskToBack(true);
	}

	@Override
	public void finish() {
		// Any call to finish reports RESULT_OK, so the calling screen sees success after back, up
		// or delete.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The entry and its image paths are fetched again because the
		// editor may have replaced it at this position.
		if (resultCode == RESULT_OK)
		{
			homework = stundenplan.getHomework().elementAt(position);
			filepaths = homework.getImageFilePaths();

			if (homework.getSubject() != null)
			{
				artvSubject.setText(homework.getSubject().toString());
				findViewById(R.id.showHomework_subjectColor).setBackgroundColor(homework.getSubject().getColor());
			}
			else
			{
				artvSubject.setText(R.string.general);
				findViewById(R.id.showHomework_subjectColor).setBackgroundColor(Color.BLACK);
			}
			// The edited subject may differ in length, so the text is resized again to fit its
			// single line.
			artvSubject.resizeText();
			tvHomework.setText(homework.getHomework());
			tvDate.setText(Tools.formatCalendar(this, homework.getCalendar(), true));
			
			if (homework.getHomework().length() != 0)
			{
				tvHomework.setVisibility(View.VISIBLE);
				findViewById(R.id.showHomework_titleHomework).setVisibility(View.VISIBLE);
				tvHomework.setText(homework.getHomework());
			}
			else
			{
				tvHomework.setVisibility(View.GONE);
				findViewById(R.id.showHomework_titleHomework).setVisibility(View.GONE);
			}
			
			if (homework.getReminder() == null)
			{
				findViewById(R.id.tvTitleReminder).setVisibility(View.GONE);
				tvReminder.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.tvTitleReminder).setVisibility(View.VISIBLE);
				tvReminder.setVisibility(View.VISIBLE);
				tvReminder.setText(Tools.formatCalendar(this, homework.getReminder(), true) + ", " + new Time(homework.getReminder().get(Calendar.HOUR_OF_DAY), homework.getReminder().get(Calendar.MINUTE)).toString());
			}

			// Old thumbnails are cleared before reimporting, so the new set replaces them rather
			// than following them.
			llPictures.removeAllViews();
			new BitmapImporter().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.showhomeworkmenu, menu);
		// The done item's title reflects the current state when the menu is built, and each toggle
		// below updates it again.
		menu.findItem(R.id.showhomeworkmenu_markAsDone).setTitle(homework.isDone() ? R.string.markAsUndone : R.string.markAsDone);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
		case R.id.showhomeworkmenu_markAsDone:
				// Toggles done, relabels the item, saves the entry at position and refreshes the
				// widget so it shows the new state.
				homework.setDone(!homework.isDone());
				item.setTitle(homework.isDone() ? R.string.markAsUndone : R.string.markAsDone);
				new HomeworkDatabase(this).set(position, homework);
				HomeworkWidgetProvider.update(this);
			break;
		case R.id.showMenu_edit:
			Intent i = new Intent(this, EditHomeworkActivity.class);
			i.putExtra("homeworkPosition", position);
			startActivityForResult(i, 0);
			break;
		case R.id.showhomeworkmenu_share:
			// Sharing needs text, so an empty entry only shows an error toast; otherwise the
			// subject or general template is filled with the text and formatted due date and sent
			// as plain text through a chooser.
			if (homework.getHomework().length() == 0)
			{
				Toast.makeText(this, R.string.shareHomeworkError, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");

				String extra;

				if (homework.getSubject() != null)
					extra = String.format(getString(R.string.homeworkForSubject), homework.getSubject().toString(), homework.getHomework(), Tools.formatCalendar(this, homework.getCalendar(), true));
				else
					extra = String.format(getString(R.string.generalHomework), homework.getHomework(), Tools.formatCalendar(this, homework.getCalendar(), true));

				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, extra);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareHomework)));
			}
			break;
		case R.id.showMenu_delete:
			new AlertDialog.Builder(this).setMessage(R.string.areYouSureDeleteHomework).setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Image files are deleted from the Homework folder, then the list entry and
					// database row at position are removed; the widget refreshes before the screen
					// closes, and a widget launch also sends the task back.
					for (String s : homework.getImageFilePaths())
						new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework/" + s).delete();
					stundenplan.getHomework().remove(position);
					new HomeworkDatabase(getApplicationContext()).remove(position);
					setResult(RESULT_OK);
					HomeworkWidgetProvider.update(ShowHomeworkActivity.this);
					finish();
					if (startFromWidget)
						moveTaskToBack(true);
				}
			}).show();
			break;
		case R.id.menu_websearch:
			// Hands the homework text to any web search handler as the query.
			Intent intent = new Intent(android.content.Intent.ACTION_WEB_SEARCH);  
			intent.putExtra(android.app.SearchManager.QUERY, homework.getHomework());  
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void forceOrientation() 
	{
		// Locks the screen to its current orientation: landscape when isLandscape reports it,
		// portrait otherwise.
		if (isLandscape())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void updateObject()
	{
		// With no pictures and no text left, the entry has no content, so it is removed from the
		// list and database and the screen closes; otherwise the current paths are saved at
		// position and the thumbnails redrawn.
		if (filepaths.size() == 0 && homework.getHomework().length() == 0)
		{
			stundenplan.getHomework().remove(position);
			new HomeworkDatabase(this).remove(position);
			setResult(RESULT_OK);
			HomeworkWidgetProvider.update(this);
			finish();
		}
		else
		{
			homework.setImageFilePaths(filepaths);
			stundenplan.getHomework().set(position, homework);
			new HomeworkDatabase(this).set(position, homework);
			paintImageCollection();
		}
	}
}
