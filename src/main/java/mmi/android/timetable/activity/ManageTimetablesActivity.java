/*
 * Shows the stored timetables in a list built in code and lets the user add new ones by name
 * through a TextInputDialog. The dialog opens from the add menu item or, on tablets, from an extra
 * button. It reports back through onOK, which rejects empty or already used names and otherwise
 * adds the timetable both to the displayed vector and to TimetableDatabase before refreshing the
 * adapter.
 */
package mmi.android.timetable.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.TimetableAdapter;
import mmi.android.timetable.object.Timetable;

public class ManageTimetablesActivity extends MmiActivity implements TextInputDialog.TextInputDialogListener {
	
	private Vector<Timetable> timetables;
	private TimetableAdapter adapter;
	private TextInputDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		ListView timetableList = new ListView(this);
		
		timetables = stundenplan.getTimetables();
		adapter = new TimetableAdapter(this, timetables);
		timetableList.setAdapter(adapter);
		parent.addView(timetableList);
		if(isTablet()) {
			Button createTimetable = new Button(this);
			createTimetable.setText("Create Timetable");
			createTimetable.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog = new TextInputDialog();
					dialog.show(getSupportFragmentManager(), "TextInputDialog");
				}
			});
			parent.addView(createTimetable);
		}
		setContentView(parent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than add, such as the home button, closes the activity.
		if(item.getItemId() == R.id.addMenuAdd) {
			dialog = new TextInputDialog();
			dialog.show(getSupportFragmentManager(), "TextInputDialog");
		}
		else {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onOK(String text) {
		// Names must be non-empty and must not exactly match an existing name (the check is
		// case-sensitive). Separate Timetable objects go to the list and to the database.
		if(text.length()==0)
			Toast.makeText(this, R.string.textFieldError, Toast.LENGTH_SHORT).show();
		else{
			if(timetableExists(text))
				Toast.makeText(this, R.string.timetableExists, Toast.LENGTH_LONG).show();
			else{
				timetables.add(new Timetable(text));
				new TimetableDatabase(this).add(new Timetable(text));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private boolean timetableExists(String name) {
		for(Timetable timetable : stundenplan.getTimetables()) {
			if(timetable.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Opens the home screen before finishing, so back always leads there.
		startActivity(MainActivity.class);
		super.onBackPressed();
	}

}
