package mmi.android.timetable.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import mmi.android.timetable.R;
import mmi.android.timetable.fragment.ExamFragment;
import mmi.android.timetable.tools.Constants;

/**
 * Activity to display the {@link mmi.android.timetable.fragment.ExamFragment ExamFragment}
 */
public class ExamActivity extends MmiActivity {
	/** Are the menu options already set up? */
	private static boolean menuInflated = false;
	
	@TargetApi(14)
	@Override	
	/** When the activity starts, a {@link mmi.android.timetable.fragment.ExamFragment ExamFragment}
	 *  is loaded as the single child fragment into an empty ViewGroup (named "placeholder")
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The id has to match the one the persistent notification was posted with, or it stays
		// visible.
		notificationManager.cancel(Constants.EXAM_NOTIFICATION_KEY); // Cancel the persistent notification.
		
		setContentView(R.layout.blank);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes any fragment already in the placeholder, so recreating the activity does
		// not stack a second ExamFragment.
		ft.replace(R.id.placeholder, new ExamFragment());
		ft.commit();
		setTitle(R.string.tests);
	}

	@Override	
	/** Enables the functionality of the back-button in the ActionBar. 
	 * Fires the onBackPressed Method. 
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is still passed on to the superclass after home is handled.
		if(item.getItemId() == android.R.id.home)
			this.onBackPressed();
		return super.onOptionsItemSelected(item);
	}
}
