/*
 * Shows the subjects that have grades, with the overall average at the top, and lets the user open
 * grade creation, subject weighting and custom grades. The average appears either as the closest
 * custom grade string or as a number with two decimals, and holding a finger on it shows the
 * number. Every RESULT_OK, whatever the request code, recomputes the average, leaves the empty
 * state, rebuilds the adapter and refreshes the tablet list. Tapping a subject stores its position
 * on the application object before showing that subject's grades.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.shamanland.fab.FloatingActionButton;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateGradeActivity;
import mmi.android.timetable.activity.CustomGradeActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectGradeActivity;
import mmi.android.timetable.activity.SubjectWeightingActivity;
import mmi.android.timetable.adapter.SubjectWidthGradeAdapter;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.tools.Tools;

public class GradeFragment extends MmiFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * These request codes are passed to startActivityForResult, but onActivityResult treats every
	 * RESULT_OK the same.
	 */
	private static final int REQUEST_CUSTOM_GRADES = 2343;
	private static final int WEIGHT_SUBJECTS = 1945;
	private static final int REQUEST_GRADE = 3150;
	private MmiActivity activity;
	private SubjectWidthGradeAdapter adapter;
	private ListView listView;
	private View noGrades;
	private TextView averageGrade, averageSymbol;
	private Stundenplan stundenplan;

	/**
	 * Nothing is done here, because changes are picked up in onActivityResult.
	 */
	@Override
	public void onUpdate() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.grades, container, false);
		activity = (MmiActivity) getActivity();
		stundenplan = (Stundenplan) activity.getApplicationContext();

		listView = (ListView) v.findViewById(R.id.grades_lvSubjectsWithGrades);
		LinearLayout placeHolder = new LinearLayout(getActivity());
		// This adds a 72 dp footer that cannot be clicked, for example 144 px at density 2.0.
		placeHolder
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, (int) (72.0f * getResources()
								.getDisplayMetrics().density)));
		listView.addFooterView(placeHolder, null, false);
		listView.setDivider(null);
		
		adapter = new SubjectWidthGradeAdapter(activity);

		noGrades = v.findViewById(R.id.noGrades);
		noGrades.setOnClickListener(this);

		averageGrade = (TextView) v.findViewById(R.id.tvAverageGrade);
		averageGrade.setOnTouchListener(this);
		averageSymbol = (TextView) v.findViewById(R.id.averageIcon);

		FloatingActionButton fab = (FloatingActionButton) v
				.findViewById(R.id.grades_fabbutton);
		fab.setColor(0xFFFF4444);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			fab.setAlpha(0.95f);
		fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
		fab.setOnClickListener(this);
		// With no grades the list is hidden and the average text is greyed out.
		if (stundenplan.getGrades().size() > 0) {
			noGrades.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			averageGrade.setTextColor(0xffDEDEDE);
			averageSymbol.setTextColor(0xffDEDEDE);
		}
		v.findViewById(R.id.tvGradeGroupWeighting).setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// In custom-grade mode the numeric average is mapped to the closest custom grade string,
		// and otherwise it is shown with two decimals.
		if (stundenplan.isShowCustomGrade()) {
			averageGrade.setText(CustomGrade.getClosestGradeString(Grade
					.getAverage()));
		} else {
			averageGrade.setText(Tools.formatDouble(Grade.getAverage(), 2));
		}

		averageGrade.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"fonts/robotoLight.ttf"));
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (stundenplan.isShowCustomGrade()) {
				averageGrade.setText(CustomGrade.getClosestGradeString(Grade
						.getAverage()));
			} else {
				averageGrade.setText(Tools.formatFloat(Grade.getAverage(), 2));
			}
			// After the first grade exists, the empty view gives way to the list and the text
			// colours return to black.
			if (noGrades.getVisibility() == View.VISIBLE) {
				noGrades.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				averageGrade.setTextColor(0xff000000);
				averageSymbol.setTextColor(0xff000000);
			}
			// A new adapter is built so that the list reflects the changed grades.
			adapter = new SubjectWidthGradeAdapter(activity);
			listView.setAdapter(adapter);

			if (stundenplan.isTablet()) {
				((MainActivity) getActivity()).updateListView(MainActivity.GRADES);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used as the index into getSubjectsWithGrades, so the adapter's rows
		// must follow that order.
		stundenplan.setSubjectPosition(Subject
				.getSubjectsWithGrades(stundenplan).elementAt(position)
				.getPosition(activity));
		// Inside MainActivity the fragment is swapped in place, and any other host starts
		// SubjectGradeActivity and closes itself.
		if (activity instanceof MainActivity)
			((MainActivity) activity).setCurrentFragment(
					new SubjectGradeFragment(), new GradeFragment(), true);
		else {
			activity.startActivity(SubjectGradeActivity.class);
			activity.finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.weightSubjects) {
			startActivityForResult(new Intent(getActivity(),
					SubjectWeightingActivity.class), WEIGHT_SUBJECTS);
		} else if (item.getItemId() == R.id.addCustomGrades) {
			startActivityForResult(new Intent(activity,
					CustomGradeActivity.class), REQUEST_CUSTOM_GRADES);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.grademenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onClick(View view) {
		// The empty view and the add button both open grade creation with the same request code.
		if (view.getId() == R.id.noGrades)
			startActivityForResult(new Intent(getActivity(),
					CreateGradeActivity.class), REQUEST_GRADE);
		else if (view.getId() == R.id.grades_fabbutton)
			startActivityForResult(new Intent(getActivity(),
					CreateGradeActivity.class), REQUEST_GRADE);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While pressed, the numeric average replaces the custom grade
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& stundenplan.isShowCustomGrade()) {
			averageGrade.setText(Tools.formatDouble(Grade.getAverage(), 2));
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& stundenplan.isShowCustomGrade()) {
			averageGrade.setText(CustomGrade.getClosestGradeString(Grade
					.getAverage()));
		}
		// Returning true consumes ACTION_DOWN, so the matching ACTION_UP is delivered here and can
		// restore the custom grade.
		return true;
	}
}
