package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.GradeGroupAdapter;
import mmi.android.timetable.database.GradeGroupDatabase;
import mmi.android.timetable.object.GradeGroup;

/**
 * Activity to display the gradegroups of the actual semestre. The gradegroups are
 * shown in a ListView and in this activity they can be created.
 */
public class GradeGroupActivity extends MmiActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** Adapter to serve the {@link #lv lv} with gradegroups*/
	private GradeGroupAdapter adapter;
	
	/** Button to create a new gradegroup. Invisible on phones if there are gradegroups already created. */
	private Button createGroup;
	
	/** Vector filled with the gradegroups of the current semestre*/
	private Vector<GradeGroup> gradeGroups;
	
	/** ListView showing the created gradegroups*/
	private ListView lv; 
	
	/** Integer used to take the percentage selected of the new gradegroup*/
	private int percent;
	
	/** Whether the activity is shown as a dialog */
	private boolean dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// In dialog mode the phone theme is not applied and the create button stays visible.
		dialog = getIntent().getBooleanExtra("dialog", false);
		if(!isTablet() && !dialog)
			setTheme(R.style.AppTheme);
		
		// This matches the seek bar's starting value, so a group saved without touching the bar is
		// weighted 100.
		percent = 100;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gradegroups);
		createGroup = (Button) findViewById(R.id.btnAddGradeGroup);
		gradeGroups = stundenplan.getGradeGroups();
		createGroup.setOnClickListener(this);
		adapter = new GradeGroupAdapter(this, gradeGroups);
		lv = (ListView) findViewById(R.id.lvGradeGroups);
		lv.setAdapter(adapter);
		// On phones outside dialog mode the button is hidden once groups exist, and new groups are
		// then created through the menu.
		if(gradeGroups.size() > 0){
			if(!isTablet() && !dialog)
				createGroup.setVisibility(View.GONE);
			findViewById(R.id.tvNoGroups).setVisibility(View.GONE);
		}
		lv.setOnItemClickListener(this);
	}


	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addmenu, menu);
		menu.getItem(0).setTitle(R.string.createGroup);				
		return super.onCreateOptionsMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every other item, including home, goes back.
		if(item.getItemId() == R.id.addMenuAdd)
			createGrade();
		else
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}




	/**
	 * Helper method to create a gradegroup. It opens an dialog to enter name and the weight in
	 * the actual semestre and creates an gradegroup with that attributes 
	 */
	private void createGrade(){
		percent = 100;
		final SeekBar sbPercent = new SeekBar(this);
		// The weight range is 0 to 200 percent.
		sbPercent.setMax(200);
		sbPercent.setProgress(100);
		final EditText etPercent = new EditText(this);
		etPercent.setText("100");
		etPercent.setInputType(InputType.TYPE_CLASS_NUMBER);
		etPercent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length is compared as a float, which is the same as testing for non-empty
				// text.
				if(s.length() != 0.0f){					
					if(Double.parseDouble(s.toString()) > 200){
						// The text and the bar update each other. The cycle stops because setting
						// the bar to its current progress does not fire onProgressChanged again.
						etPercent.setText("200");
						sbPercent.setProgress(200);
					}
					else{
						sbPercent.setProgress(Integer.parseInt(s.toString()));
					}
					// setText puts the cursor at the start, and this moves it back to the end so
					// typing can continue.
					etPercent.setSelection(etPercent.getText().toString().length());
				}
				else 
					sbPercent.setProgress(0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		sbPercent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				etPercent.setText(Integer.toString(progress));
				// percent is only changed here. Typed values reach it through setProgress.
				percent = progress;
			}
		});
		TextView name = new TextView(this);
		name.setText("Name");
		name.setTextSize(18.0f);
		TextView tv = new TextView(this);
		tv.setText("%");
		TextView weighting = new TextView(this);
		weighting.setText(R.string.weighting);
		weighting.setTextSize(18.0f);
		LinearLayout llPercent = new LinearLayout(this);
		etPercent.setTextSize(15.0f);
		llPercent.addView(etPercent, new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
		llPercent.addView(tv);
		llPercent.addView(sbPercent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
		final EditText etName = new EditText(this);
		LinearLayout host = new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		host.setPadding(5, 5, 5, 5);
		host.addView(name);
		host.addView(etName);
		host.addView(weighting);
		host.addView(llPercent);
		new AlertDialog.Builder(this)
		.setTitle(R.string.createGroup)
		.setView(host)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// An empty name closes the dialog without saving anything.
				if(etName.getText().length() != 0){
					GradeGroup gradeGroup = new GradeGroup(etName.getText().toString(), percent, true);
					new GradeGroupDatabase(getApplicationContext()).add(gradeGroup);
					gradeGroups.add(gradeGroup);
					adapter.notifyDataSetChanged();
					// GradeGroupActivity.this is needed because the listener's parameter named
					// dialog hides the field.
					if(createGroup.getVisibility() == View.VISIBLE && !isTablet() && !GradeGroupActivity.this.dialog){
						createGroup.setVisibility(View.GONE);
					}
					findViewById(R.id.tvNoGroups).setVisibility(View.GONE);


				}
			}
		})
		.show();

	}


	@Override
	public void onClick(View v) {
		createGrade();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent i = new Intent();
		// The chosen list position is returned to the caller under "gradeGroupPos".
		i.putExtra("gradeGroupPos", position);
		setResult(RESULT_OK, i);
		finish();
	}
}
