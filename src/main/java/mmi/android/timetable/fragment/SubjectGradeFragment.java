/*
 * Shows the grades of one subject, picked by the subject position stored in the Stundenplan
 * application object. The list adapter wraps that subject's own grade vector, and a large label
 * shows its average, either as a custom grade string or as a number with two decimals. The
 * floating button opens the create screen, and a click or long click on a grade opens an
 * edit/delete dialog. When a started activity returns RESULT_OK, onActivityResult rebuilds the
 * adapter and the average, and on tablets it refreshes the MainActivity list.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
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

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateGradeActivity;
import mmi.android.timetable.activity.EditGradeActivity;
import mmi.android.timetable.activity.GradeActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.adapter.GradeAdapter;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.CustomGrade;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.tools.Tools;

public class SubjectGradeFragment extends MmiFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnTouchListener{

	/**
	 * Intent extra key that tells CreateGradeActivity which subject the new grade belongs to.
	 */
	public static final String SUBJECT_POSITION = "subjectPos";
	
	private int subPos;
	private ListView lv;
	private Subject subject;
	private Vector<Grade> grades;
	private GradeAdapter adapter;
	private Stundenplan stundenplan;
	private TextView averageGrade;
	
	private MmiActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		activity = (MmiActivity) getActivity();
		
		stundenplan = (Stundenplan) activity.getApplicationContext();
		
		// Read once when the view is created, so later clicks and results keep using this index.
		this.subPos = stundenplan.getSubjectPosition();
		
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for a stale position, and the
		// catch then falls back to the first subject.
		try{
			this.subject = stundenplan.getSubjects().elementAt(subPos);
		} catch(ArrayIndexOutOfBoundsException ie){
			this.subject = stundenplan.getSubjects().elementAt(0);
		}
		
		// The adapter is given this same vector, so removing a grade from it also changes what the
		// list shows.
		this.grades = subject.getGrades();
		
		
		View v = inflater.inflate(R.layout.grades, container, false);
		
		AutoResizeTextView tv = (AutoResizeTextView) v.findViewById(R.id.tvGradeGroupWeighting);
		tv.setText(subject.toString());
		tv.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/roboto.ttf"));
		tv.setSingleLine(true);
		tv.setTextSize(55);
		tv.setMaxTextSize(500);
		tv.resizeText();
		
		v.findViewById(R.id.grades_subjectColor).setBackgroundColor(subject.getColor());
		
		this.averageGrade = (TextView) v.findViewById(R.id.tvAverageGrade);
		if(stundenplan.isShowCustomGrade())
			this.averageGrade.setText(CustomGrade.getClosestGradeString(subject.getAverageGrade()));
		else
			this.averageGrade.setText(Tools.formatFloat(subject.getAverageGrade(), 2));
		averageGrade.setOnTouchListener(this);
		averageGrade.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/robotoLight.ttf"));
		
		// The no-grades view in the shared layout stays hidden on this screen.
		v.findViewById(R.id.noGrades).setVisibility(View.GONE);
	
		this.lv = (ListView) v.findViewById(R.id.grades_lvSubjectsWithGrades);
		adapter = new GradeAdapter(activity, grades);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		
		// Empty footer so the last item is not hidden behind the floating action button
		LinearLayout placeHoler=new LinearLayout(getActivity());
	    // Converts 72 dp to pixels for the footer height, e.g. density 2.0 gives 144 px.
	    placeHoler.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(72*getResources().getDisplayMetrics().density)));
	    lv.addFooterView(placeHoler,null,false);
	    lv.setDivider(null);
	    
	    FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.grades_fabbutton);
        fab.setColor(0xFFFF4444);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
       		fab.setAlpha(0.95f);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
        
        fab.setOnClickListener(this);  
		
		return v;
	}
	
	
	@Override
	public void onUpdate() {
	}
	

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity, CreateGradeActivity.class);
		// Also passes the subject index, so the new grade is added to the subject shown here.
		i.putExtra(SUBJECT_POSITION, subPos);
		startActivityForResult(i, 0);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.grademenu, menu);
		// The second entry of grademenu is hidden on this screen.
		menu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Two indexes are used from here on: position is the row in this subject's list, and
		// g.getPosition() is the index used for the database and for the global grade vector.
		Grade g = (Grade) parent.getItemAtPosition(position);
		final int pos = g.getPosition();
		
		// Build the AlertDialog
		new AlertDialog.Builder(activity)
		.setTitle(R.string.grade)
		.setItems(new String[]{getString(R.string.edit),  getString(R.string.delete)}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	// The 'which' argument contains the index position
		        // of the selected item
		    	switch (which) {
				case 0:
					Intent i = new Intent(activity, EditGradeActivity.class);
					i.putExtra("gradePosition",pos);
					startActivityForResult(i, 0);
					
					break;

				default:
					// Build the AlertDialog
			        new AlertDialog.Builder(activity)
					.setMessage(R.string.areYouSure)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Delete the grade from the database
							GradeDatabase gd = new GradeDatabase(activity);
							// The database row and the global vector use pos, but the subject's
							// vector uses the list position, so all three stores drop the same
							// grade.
							gd.deleteRow(pos);
							
							// Delete the grade from the vectors
							grades.remove(position);
							stundenplan.getGrades().remove(pos);
							
							// When the last grade of the subject is gone, the screen returns to
							// the grade overview: tablets swap in a GradeFragment, and phones
							// start GradeActivity and finish this one.
							if(subject.getGrades().size() == 0){
								if(activity.isTablet())
									((MainActivity) activity).setCurrentFragment(new GradeFragment(), null, true);
								else {
									activity.startActivity(GradeActivity.class);
									activity.finish();
								}
							} else {
								adapter.notifyDataSetChanged();
							}
							
							// Update the average grade
							if(stundenplan.isShowCustomGrade())
								averageGrade.setText(CustomGrade.getClosestGradeString(subject.getAverageGrade()));
							else
								averageGrade.setText(Tools.formatFloat(subject.getAverageGrade(), 2));
							
							// Sent after every deletion, whether or not the screen was left.
							activity.sendDataToClient();
							
							if(stundenplan.isTablet())
								((MainActivity) getActivity()).updateListView(MainActivity.GRADES);
						}
					}).show();
					
					break;
				}
		    }
		}).show();
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long click opens the same edit/delete dialog as a normal click, and returning true
		// marks the event as handled.
		this.onItemClick(parent, view, position, id);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// If the user hits to the home screen button in the actionbar
		if(item.getItemId() == android.R.id.home){
			// On phones this activity is finished after GradeActivity starts, while tablets keep
			// it.
			startActivity(new Intent(activity, GradeActivity.class));
			
			if(!stundenplan.isTablet())
				getActivity().finish();
		} 
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		
		if (nResultCode == Activity.RESULT_OK) {
			
			// Get the new grades from the subject
			grades = subject.getGrades();
			// A new adapter is built because grades is re-read from the subject and may now be a
			// different vector than the one the old adapter holds.
			adapter = new GradeAdapter(activity, grades);
			lv.setAdapter(adapter);
			
			// Update the average grade
			if(stundenplan.isShowCustomGrade())
				averageGrade.setText(CustomGrade.getClosestGradeString(subject.getAverageGrade()));
			else
				averageGrade.setText(Tools.formatFloat(subject.getAverageGrade(), 2));
			
			// On tablets the MainActivity grade list is refreshed so that it shows the changed
			// grades.
			if(stundenplan.isTablet())
				((MainActivity) getActivity()).updateListView(MainActivity.GRADES);
		}
		
		super.onActivityResult(nRequestCode, nResultCode, data);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a finger is down, the exact average is shown with two decimals, and on release the
		// custom grade string comes back; both only apply when custom grades are enabled.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// If enabled, show grade in double format
			if(stundenplan.isShowCustomGrade())
				this.averageGrade.setText(Tools.formatDouble(subject.getAverageGrade(), 2));
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			// Show the custom grade again
			if(stundenplan.isShowCustomGrade()){
				this.averageGrade.setText(CustomGrade.getClosestGradeString(subject.getAverageGrade()));
			}
		}
		// Returning true for ACTION_DOWN is needed, because a touch listener that does not consume
		// the down event receives no ACTION_UP, and the label would then stay numeric.
		return true;
	}
}
