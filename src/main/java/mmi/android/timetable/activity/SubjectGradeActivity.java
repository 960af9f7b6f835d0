package mmi.android.timetable.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.SubjectGradeFragment;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.SubjectGradeFragment SubjectGradeFragment}
 * for the subject stored with Stundenplan.setSubjectPosition. The fragment handles the up arrow.
 */
public class SubjectGradeActivity extends MmiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.placeholder, new SubjectGradeFragment());
		ft.commit();
		setTitle(R.string.grades);
	}

	/** GradeActivity was finished when this screen opened, so back starts it again. */
	@Override
	public void onBackPressed() {
		startActivity(GradeActivity.class);
		finish();
	}
}
