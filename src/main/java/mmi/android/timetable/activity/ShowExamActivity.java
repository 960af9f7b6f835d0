/*
 * Shows one exam from the shared timetable's exam list: its subject with its colour, the date with
 * a days-left suffix, and the optional exam type, grade, commentary and attached pictures from
 * external storage. onCreate reads the list index from the launching intent and fills every view.
 * onActivityResult re-reads the same index after the editor returns and refreshes the views. The
 * options menu opens the editor, or deletes the exam together with its image files, grade and
 * database row. Pictures are loaded through the inherited BitmapImporter, and updateObject writes
 * changed image paths back before redrawing them with paintImageCollection.
 */
package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.ExamWidgetProvider;

public class ShowExamActivity extends ShowImageActivity implements View.OnClickListener {
	/**
	 * Index of the exam in the shared exam list and in ExamDatabase; the editor receives the same
	 * value, and the delete action uses it too.
	 */
	private int position;
	private Exam exam;
	private TextView tvNote, date, tvGrade, examtype;
	private AutoResizeTextView subject;
	private int displayWidth;
	private final static int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		showAsPopup();

		Display display = getWindowManager().getDefaultDisplay(); 
		// Display.getSize only exists from API 13, so older devices fall back to getWidth.
		if (SDK_VERSION < Build.VERSION_CODES.HONEYCOMB_MR2)
			displayWidth = display.getWidth();
		else
		{
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
		}

		// On a landscape tablet the width is scaled down by 1.5; for example 1920 pixels becomes
		// 1280.
		if (stundenplan.isTablet() && isLandscape())
			displayWidth = (int) (displayWidth / 1.5f);

		setContentView(R.layout.showexam);

		// The caller must pass a valid index into the exam list under "examPosition"; with the
		// default of -1, elementAt would throw.
		position = getIntent().getIntExtra("examPosition", -1);
		exam = stundenplan.getExams().elementAt(position);
		tvNote = (TextView) findViewById(R.id.showExam_tvCommantary);
		tvNote.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf")); 

		date = (TextView) findViewById(R.id.showExam_tvDate);
		date.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf")); 
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvGrade.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf")); 
		examtype = (TextView) findViewById(R.id.tvExamtype);
		examtype.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotoLight.ttf")); 


		// An empty exam type hides both the value and its title label rather than leaving a blank
		// row.
		String type = exam.getExamType();
		if (type.length() != 0)
			examtype.setText(type);
		else
		{
			examtype.setVisibility(View.GONE);
			findViewById(R.id.tvTitleExamtype).setVisibility(View.GONE);
		}

		Grade grade = exam.getGrade();
		if (grade != null)
		{
			// Depending on the user setting, the grade appears either as the nearest custom grade
			// label or as a number with one decimal place.
			if (stundenplan.isShowCustomGrade())
				tvGrade.setText(CustomGrade.getClosestGradeString(grade.getGrade()));
			else
				tvGrade.setText(Tools.formatFloat(grade.getGrade(), 1));
		}
		else
		{
			tvGrade.setVisibility(View.GONE);
			findViewById(R.id.tvTitleGrade).setVisibility(View.GONE);
		}

		String strDate = Tools.formatCalendar(this, exam.getCalendar(), true);
		// Builds the suffix from the days left: 0 gives " – " plus the today string, 1 gives the
		// tomorrow string, 3 gives " – 3 " plus the days string, and a negative count adds
		// nothing.
		int days = exam.getDaysLeft();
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
		date.setText(strDate);

		subject = (AutoResizeTextView) findViewById(R.id.artvSubject);
		subject.setText(exam.getSubject().toString());
		subject.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf"));
		subject.setSingleLine(true);
		subject.setTextSize(55);
		subject.setMaxTextSize(500);
		subject.resizeText();

		if (exam.getCommantary().length() == 0)
		{
			tvNote.setVisibility(View.GONE);
			findViewById(R.id.showExam_tvTitleCommentary).setVisibility(View.GONE);
		}
		else
			tvNote.setText(exam.getCommantary());

		llPictures = (LinearLayout) findViewById(R.id.showExam_llPictures);
		findViewById(R.id.showExam_subjectColor).setBackgroundColor(exam.getSubject().getColor());

		// Images live under .mmi.android.timetable/Exams on external storage; both levels are
		// created if missing, so file names can later be resolved relative to folder.
		File timetablefolder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable");
		if (!timetablefolder.exists())
			timetablefolder.mkdirs();

		folder = new File(timetablefolder, "Exams");
		if (!folder.exists())
			folder.mkdirs();

		// pictures starts empty and is filled by the asynchronous importer from filepaths; with no
		// paths, no task starts and the pictures title is hidden.
		filepaths = exam.getImagePaths();
		pictures = new Vector<>();

		if (filepaths.size() != 0)
		{
			try {
				new BitmapImporter().execute();
			} catch (Exception e) {
				Toast.makeText(this, "Decodefail", Toast.LENGTH_SHORT).show();
			}
		}
		else
			findViewById(R.id.showExam_picturesTitle).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The exam and its image paths are fetched again because the
		// editor may have replaced the entry at this position.
		if (resultCode == RESULT_OK)
		{
			exam = stundenplan.getExams().elementAt(position);
			filepaths = exam.getImagePaths();

			date.setText(Tools.formatCalendar(this, exam.getCalendar(), true));
			subject.setText(exam.getSubject().toString());
			findViewById(R.id.showExam_subjectColor).setBackgroundColor(exam.getSubject().getColor());

			// Visibility is set both ways here because an edit can add or remove a type, grade or
			// commentary after onCreate hid or showed its row.
			if (exam.getExamType().length() == 0)
			{
				findViewById(R.id.tvTitleExamtype).setVisibility(View.GONE);
				examtype.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.tvTitleExamtype).setVisibility(View.VISIBLE);
				examtype.setVisibility(View.VISIBLE);
				examtype.setText(exam.getExamType());
			}

			if (exam.getImagePaths().size() == 0)
				findViewById(R.id.showExam_picturesTitle).setVisibility(View.GONE);
			else
			{
				llPictures = null;
				llPictures = (LinearLayout) findViewById(R.id.showExam_llPictures);

				// Existing thumbnails are removed before the importer runs again; otherwise the
				// new set would be added after the old one.
				if (llPictures != null && llPictures.getChildCount() > 0)
				{
					try {
						llPictures.removeViews(0, llPictures.getChildCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				findViewById(R.id.showExam_picturesTitle).setVisibility(View.VISIBLE);
				try {
					llPictures.removeAllViews();
					new BitmapImporter().execute();
				} catch (Exception e) {
					Toast.makeText(this, "Decode fail", Toast.LENGTH_SHORT).show();
				}	
			}

			Grade grade = exam.getGrade();
			if (grade == null)
			{
				findViewById(R.id.tvTitleGrade).setVisibility(View.GONE);
				tvGrade.setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.tvTitleGrade).setVisibility(View.VISIBLE);
				tvGrade.setVisibility(View.VISIBLE);
				if (stundenplan.isShowCustomGrade())
					tvGrade.setText(CustomGrade.getClosestGradeString(grade.getGrade()));
				else
					tvGrade.setText(Tools.formatFloat(grade.getGrade(), 1));
			}

			if (exam.getCommantary().length() == 0)
			{
				tvNote.setVisibility(View.GONE);
				findViewById(R.id.showExam_tvTitleCommentary).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.showExam_tvTitleCommentary).setVisibility(View.VISIBLE);
				tvNote.setVisibility(View.VISIBLE);
				tvNote.setText(exam.getCommantary());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			onBackPressed();
			break;
		// The editor gets the same index with request code 0, and a RESULT_OK return makes
		// onActivityResult reload the exam.
		case R.id.showMenu_edit:
			Intent i = new Intent(this, EditExamActivity.class);
			i.putExtra("examPosition", position);
			startActivityForResult(i, 0);
			break;
		case R.id.showMenu_delete:
			new AlertDialog.Builder(this).setMessage(R.string.areYouSureDeleteExam).setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Image files are deleted by name inside folder and the grade by the exam's
					// database position; then the list entry and database row at this screen's
					// index are removed before the screen closes and the exam widget refreshes.
					for (String path : exam.getImagePaths())
						new File(folder, path).delete();
					Grade.deleteExamGrade(ShowExamActivity.this, exam.getDatabasePosition());
					stundenplan.getExams().remove(position);
					new ExamDatabase(getApplicationContext()).deleteRow(position);
					setResult(RESULT_OK);
					finish();
					ExamWidgetProvider.update(getApplicationContext());
				}
			}).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		// Any call to finish reports RESULT_OK, so the calling screen sees success after back, up
		// or delete.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.showmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() 
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void updateObject()
	{
		// Stores the current filepaths in the exam, replaces the list entry and the database row
		// at position, then redraws the thumbnails.
		exam.setImagePaths(filepaths);
		stundenplan.getExams().set(position, exam);
		new ExamDatabase(this).set(position, exam);
		paintImageCollection();
	}
}
