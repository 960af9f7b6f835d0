/*
 * Shows a red screen and toasts the "content" string extra, plus the saved state when the activity
 * is recreated.
 */
package mmi.android.timetable.backup;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mmi.android.timetable.activity.MmiActivity;

/**
 * Shows the "content" extra of the starting intent on a red screen.
 */
public class BackupActivity extends MmiActivity
{
	
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			View v = new View(this);
			v.setBackgroundColor(Color.RED);
			Toast.makeText(this, getIntent().getStringExtra("content"), Toast.LENGTH_LONG).show();
			setContentView(v);
			// savedInstanceState is non-null only when the activity is rebuilt, e.g. after
			// rotation.
			if(savedInstanceState!=null)
			{
				Toast.makeText(this,savedInstanceState.toString(), Toast.LENGTH_LONG).show();
			}
		}
}
