package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.adapter.SubjectAdapter;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.object.Subject;

/**
 * Suppresses warnings for LayoutParams.FILL_PARENT.
 */
@SuppressWarnings("deprecation")
public class SubjectWeightingActivity extends MmiActivity implements android.widget.AdapterView.OnItemClickListener {

	private Vector<Subject> subjects;
	private SubjectAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAsPopup();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setFinishOnTouchOutside exists from Honeycomb; touching outside does not close the
			// popup, so back, which sets RESULT_OK, is the way out.
			setFinishOnTouchOutside(false);
		}
		setTitle(R.string.weightSubjects);
		subjects= stundenplan.getSubjects();
		adapter= new SubjectAdapter(this, subjects, true);
		ListView lv= new ListView(this);
		lv.setPadding(10, 10, 10, 0);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(lv);
	}

	@Override
	public void onBackPressed() {
		// The caller gets RESULT_OK even when nothing was changed.
		setResult(RESULT_OK);
		super.onBackPressed();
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
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final SeekBar sbPercent= new SeekBar(this);
		// Weighting is a percentage from 0 to 200.
		sbPercent.setMax(200);
		sbPercent.setProgress(subjects.elementAt(position).getWeighting());
		final EditText etPercent= new EditText(this);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight= 1;
		etPercent.setLayoutParams(lp);
		etPercent.setText(Integer.toString(subjects.elementAt(position).getWeighting()));
		etPercent.setInputType(InputType.TYPE_CLASS_NUMBER);
		etPercent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Text and bar are kept in sync: values above 200 are clamped to 200, and empty
				// text means 0. Each setText re-enters this watcher through the seek bar listener;
				// the cycle stops because setting an unchanged progress reports no change.
				if (s.length() != 0) {
					if (Double.parseDouble(s.toString()) > 200) {						
						etPercent.setText("200");
						sbPercent.setProgress(200);
					} else {
						sbPercent.setProgress(Integer.parseInt(s.toString()));
					}						
					// setText puts the cursor at the start, so it is moved back to the end.
					etPercent.setSelection(etPercent.getText().toString().length());
				} else {
					sbPercent.setProgress(0);
				}				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		sbPercent.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				etPercent.setText(Integer.toString(progress));
			}
		});
		TextView tv= new TextView(this);
		tv.setText("%");
		TextView weighting= new TextView(this);
		weighting.setText(R.string.weighting);
		weighting.setTextSize(18f);
		LinearLayout llPercent= new LinearLayout(this);
		etPercent.setTextSize(15f);
		// The number field is a fixed 100 px wide; the seek bar fills the rest of the row.
		llPercent.addView(etPercent, new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT));
		llPercent.addView(tv);
		llPercent.addView(sbPercent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout host= new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		host.setPadding(5, 5, 5, 5);
		host.addView(weighting);
		host.addView(llPercent);
		new AlertDialog.Builder(this).setTitle(subjects.elementAt(position).toString()).setView(host).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only on save is the weighting written to the subject and to the database row at
				// the same position; the list is then refreshed.
				Subject subject= subjects.elementAt(position);
				subject.setWeighting(sbPercent.getProgress());
				new SubjectDatabase(SubjectWeightingActivity.this).set(position, subject);
				adapter.notifyDataSetChanged();
			}
		}).show();
	}	
}
