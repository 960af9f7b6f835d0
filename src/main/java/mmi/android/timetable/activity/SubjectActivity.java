package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.SubjectFragment;

public class SubjectActivity extends MmiActivity {

	public static final String FOR_RESULT= "forResult";
	public static final String SUBJECT_INDEX= "subjectIndex";
	private boolean forResult;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; stundenplan is assigned here so it is already set when the
		// superclass runs.
		forResult= getIntent().getBooleanExtra(FOR_RESULT, false);
		stundenplan= (Stundenplan) getApplicationContext();
		if (forResult) {
			setTitle(R.string.selectSubject);
		}
		super.onCreate(savedInstanceState);
		showAsPopup();
		setContentView(R.layout.blank);
		
		FragmentManager manager= getSupportFragmentManager();
		FragmentTransaction transaction= manager.beginTransaction();
		transaction.replace(R.id.placeholder, new SubjectFragment());
		transaction.commit();
				
		setTitle(forResult ? R.string.selectSubject : R.string.subjects);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// In pick mode back still returns RESULT_OK but without SUBJECT_INDEX, so callers must
		// treat a missing index as no selection.
		if (forResult) {
			setResult(RESULT_OK);			
		}
		finish();
	}

	/**
	 * Returns the chosen subject's position under SUBJECT_INDEX and closes.
	 */
	public void sendResult(int position) {
		Intent i= new Intent();
		i.putExtra(SUBJECT_INDEX, position);
		setResult(RESULT_OK, i);
		finish();
	}
}
