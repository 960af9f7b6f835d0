package mmi.android.timetable.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.shamanland.fab.FloatingActionButton;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateSubjectActivity;
import mmi.android.timetable.activity.EditSubjectActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.ShowSubjectActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectActivity;
import mmi.android.timetable.adapter.SubjectAdapter;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.database.GradeDatabase;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.database.NoteDatabase;
import mmi.android.timetable.database.SubjectDatabase;
import mmi.android.timetable.database.TimetableObjectDatabase;
import mmi.android.timetable.interfaces.OnClientUpdateListener;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.Note;
import mmi.android.timetable.object.Subject;
import mmi.android.timetable.object.Teacher;
import mmi.android.timetable.object.TimetableObject;

/**
 * A fragment which displays the saved subjects
 */
public class SubjectFragment extends MmiFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, OnClientUpdateListener {

	private MmiActivity activity;
	
	/** The ListView where our objects are displayed */
	private ListView subjectListView;
	private SubjectAdapter subjectAdapter;
	
	/* The view that will be displayed if there are no subjects */
	private View noSubjects;
	
	/** The vector containing all subjects */
	private Vector<Subject> subjects;
	
	/** The context */
	private Context context;
	
	/** The instance of our {@link Stundenplan} class */
	private Stundenplan stundenplan;
	
	/** The position of the selected subject */
	private int position;
	
	/** The database */
	private SubjectDatabase subjectDatabase;
	
	/** 
	 * If the {@link SubjectActivity} was started to select a subject for another object. 
	 * That means the passed position should be returned corresponding to an object
	 * from a database. 
	 */
	private boolean selectSubject = false;
	
	
	@Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstance) {
        activity = (MmiActivity) getActivity();
        
        // Only SubjectActivity can start this fragment in pick mode. It does so through the
        // "forResult" extra, which defaults to false.
        if(activity instanceof SubjectActivity)
        	selectSubject = ((SubjectActivity) activity).getIntent().getBooleanExtra("forResult", false);
        
        // Get the context
		this.context = activity.getApplicationContext();
		
		// Create the instance of our Stundenplan - class
		stundenplan = (Stundenplan) context;
		
		setHasOptionsMenu(true);
		
		View view = inflater.inflate(R.layout.subjects, rootView, false);
		
		// Pressing back in the subject create and edit screens returns to SubjectActivity.
		stundenplan.setCreateSubjectBackKeyAction(SubjectActivity.class);
		stundenplan.setEditSubjectBackKeyAction(SubjectActivity.class);
		
		TextView tv = (TextView) view.findViewById(R.id.tvTitleSubjects);
		// The title is hidden on phones from API 9 on and whenever a subject is being picked. In
		// all other cases it is shown in the Roboto font.
		if((!activity.isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || selectSubject)
			tv.setVisibility(View.GONE);
		else
			tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf"));
		
		// Get the TextView in case there are no subjects
		noSubjects = view.findViewById(R.id.noSubjects);
		// Set the OnClickListener
		noSubjects.setOnClickListener(this);
		
		// Instantiate our listview
		subjectListView = (ListView) view.findViewById(R.id.subjectListView);
    	// Set the OnItemClickListener
		subjectListView.setOnItemClickListener(this);
		subjectListView.setOnItemLongClickListener(this);
		
    	// Get the subjects from our Stundenplan - class
		if(stundenplan.getSubjects() != null){
	    	subjects = stundenplan.getSubjects();
			subjectAdapter = new SubjectAdapter(this.activity, subjects, false);
	    	subjectListView.setAdapter(subjectAdapter);
	    	// Show the ListView and hide the TextView
			noSubjects(false);
		}
		
		// No subjects? Set the TextView and hide the ListView
    	if(stundenplan.getSubjects() == null || stundenplan.getSubjects().size() == 0)
    		noSubjects(true);
		
		// Needed to manipulate our database
		subjectDatabase = new SubjectDatabase(context);
		
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.subjects_fabbutton);
        fab.setVisibility(View.VISIBLE);
        fab.setColor(0xFFFF4444);
        // The alpha is only set from API 11 (Honeycomb) on, where View.setAlpha exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
       		fab.setAlpha(0.95f);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
        
        fab.setOnClickListener(this);        
        
        // Empty footer so the last item is not hidden behind the floating action button
        LinearLayout placeHoler=new LinearLayout(activity);
	    // The footer is 72dp converted to pixels. At a density of 2.0 this gives 144 px.
	    placeHoler.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(72*getResources().getDisplayMetrics().density)));
	    // Passing false makes the footer unselectable, so a tap on it never reaches onItemClick.
	    subjectListView.addFooterView(placeHoler,null,false);
	    subjectListView.setDivider(null);
        
	    return view;
	}
	
	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {	
		// Any OK result refreshes the list and shows it, whatever the request code.
		if (nResultCode == Activity.RESULT_OK) {	        
	 		// Get the new vector from our list
	 		subjects = stundenplan.getSubjects();
	 		subjectAdapter.notifyDataSetChanged();
	 		
	 		// Display the new, created subject		
	 		noSubjects(false);
	    }
		super.onActivityResult(nRequestCode, nResultCode, data);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In pick mode the tapped position goes back to the caller instead of opening the subject.
		if(selectSubject){// Return the selected position to the SubjectActivity
			((SubjectActivity) activity).sendResult(position);
		} else {
			// Give the position to our Stundenplan - class
			stundenplan.setSubjectPosition(position);
	        
	        // Select the subject
			Intent showSubjectActivityIntent = new Intent(context, ShowSubjectActivity.class);
			startActivity(showSubjectActivityIntent);
		}
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Build the AlertDialog
		this.position = position;
		
		Vector<String> items = new Vector<String>();
		items.add(getString(R.string.edit));
		items.add(getString(R.string.delete));
		
		final Subject subject = this.subjects.elementAt(position);
		
		Vector<Teacher> vTeacher = subject.getTeacher();
		
		// Items 0 and 1 are always edit and delete. Call is added only if some teacher has a
		// non-empty phone number. E-mail is added only if some teacher has a non-empty address.
		// Without a phone number, e-mail therefore sits at index 2.
		if(vTeacher != null && vTeacher.size() != 0){
			boolean phone = false;
			
			for(Teacher t : vTeacher){
				
				if(t.getPhoneNumber() != null){
					if(t.getPhoneNumber().length() > 0){
						phone = true;
						break;
					}
				}
			}
			
			if(phone)
				items.add(getString(R.string.callTeacher));
			
			boolean email = false;
			
			for(Teacher t : vTeacher){
				if(t.getEmail() != null) {
					if(t.getEmail().length() > 0){
						email = true;
						break;
					}
				} 
			}
			
			if(email)
				items.add(getString(R.string.sendEmailTeacher));
		}
		
		String[] itemArray = new String[items.size()];
		for(int i = 0; i < items.size(); i++){
			itemArray[i] = items.elementAt(i);
		}
		
		new AlertDialog.Builder(activity)
		.setTitle(this.subjects.elementAt(position).getName())
		.setItems(itemArray, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// The 'which' argument contains the index position
		        // of the selected item
		    	switch (which) {
				case 0:
					editSubject(SubjectFragment.this.position);
					break;

				case 1:
					// Build the AlertDialog
			        new AlertDialog.Builder(activity)
					.setMessage(R.string.areYouSureDeleteSubject)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Delete all data related with that subject
							deleteSubjectData(position);
							
							subjects.remove(SubjectFragment.this.position);
							stundenplan.setVectorSubject(SubjectFragment.this.subjects);
							// The database row is removed by the same index as the vector entry,
							// so both stay aligned.
							subjectDatabase.remove(SubjectFragment.this.position);
							subjectAdapter.notifyDataSetChanged();
							
							// The empty view takes over once the last subject is gone.
							if(subjects.size() == 0) {
								noSubjects(true);
								subjectAdapter.notifyDataSetInvalidated();
							}
							
							// Other listeners receive the changed data only after the vector and
							// the database are both updated.
							activity.sendDataToClient();
						}
					}).show();
					break;
					
				// Index 2 means call or e-mail depending on whether a phone item was added. The
				// phone check is repeated here to tell which.
				case 2:
					Vector<Teacher> vTeacher = subject.getTeacher();
					boolean phone = false;
					
					for(Teacher t : vTeacher){
						
						if(t.getPhoneNumber() != null){
							if(t.getPhoneNumber().length() > 0){
								phone = true;
								break;
							}
						}
					}
					
					// Without a phone number the third item is the e-mail entry
					if(!phone)
						sendEmail(vTeacher);
					else
						phone(vTeacher);
					break;

				// Index 3 only exists when both the call and the e-mail items were added.
				case 3:
					sendEmail(subject.getTeacher());
					break;
					
				default:
					break;
				}	
		    }
		}).show();
		
		return true;
	}
	
	
	private void phone(final Vector<Teacher> vTeacher){
		// A single teacher is dialled directly. With several, the user picks one first.
		if(vTeacher.size() == 1){
			Teacher teacher = vTeacher.get(0);
			intentPhone(teacher.getPhoneNumber());
			
		} else {
			String[] items = Teacher.getStringArrayTeacher(vTeacher);        	
	    	
	    	// Create the AlertDialog and it's content and display it
	    	new AlertDialog.Builder(getActivity())
	    	.setTitle(R.string.phone)
	    	.setItems(items, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	// We need to know which item was selected
	    	    	Teacher teacher = vTeacher.get(which);
	    	    	// A teacher with a null phone number gets a toast instead of a dial intent.
	    	    	if(teacher.getPhoneNumber() == null){
	    	    		Toast.makeText(getActivity() , R.string.no_phone_teacher, Toast.LENGTH_LONG).show();
	    	    	}else intentPhone(teacher.getPhoneNumber());
	    	    }
	    	}).show();
		}
	}
	
	private void intentPhone(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		startActivity(callIntent);
	}
	
	
	private void sendEmail(final Vector<Teacher> vTeacher){
		// A single teacher is mailed directly. With several, the user picks one first.
		if(vTeacher.size() == 1){
			Teacher teacher = vTeacher.get(0);
			intentEmail(teacher.getEmail());
		} else {
			String[] items = Teacher.getStringArrayTeacher(vTeacher);        	
	    	
	    	// Create the AlertDialog and it's content and display it
	    	new AlertDialog.Builder(getActivity())
	    	.setTitle(R.string.sendEmailTeacher)
	    	.setItems(items, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	// We need to know which item was selected
	    	    	Teacher teacher = vTeacher.get(which);
	    	    	if(teacher.getEmail() == null){
	    	    		Toast.makeText(getActivity() , R.string.no_email_teacher, Toast.LENGTH_LONG).show();
	    	    	} else  intentEmail(teacher.getEmail());
	    	    }
	    	}).show();
		}
	}
	
	
	private void intentEmail(String mail) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL expects a String array of recipients.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
		startActivity(Intent.createChooser(intent, getString(R.string.sendEmailTeacher)));
	}
	
	
	/**
	 * 
	 * @param position The position of the {@link Subject}
	 */
	private void editSubject(int position) {
		// Start the EditSubject - Activity
		Intent editSubjectActivityIntent = new Intent(context, EditSubjectActivity.class);
		editSubjectActivityIntent.putExtra("subjectIndex", position);
		// Request code 0 marks an edit. onActivityResult does not tell the codes apart.
		startActivityForResult(editSubjectActivityIntent, 0);
	}
	
	
	/**
	 * The onClick - method is used to react on clicks on the no-subjects view
	 * and the floating action button
	 * @see #noSubjects
	 * @see View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		createSubject();
	}
	
	
	/**
	 * Starts the CreateSubjectActivity for creating a subject
	 * 
	 * @see CreateSubjectActivity
	 * @see #noSubjects
	 */
	private void createSubject() {
		Intent createSubjectIntent = new Intent(context, CreateSubjectActivity.class);
		// Request code 1 marks a create.
		startActivityForResult(createSubjectIntent, 1);
	}
	
	
	public void noSubjects(boolean mode) {
		if (mode) {
			// Display the TextView and hide the ListView
    		subjectListView.setVisibility(View.GONE);
			noSubjects.setVisibility(View.VISIBLE);
		} else {
			// Display the ListView and hide the TextView
			subjectListView.setVisibility(View.VISIBLE);
			noSubjects.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Deletes all data related with the specific {@link Subject}. This includes {@link Exam}s,
	 * {@link TimetableObject}s, {@link Homework}, {@link Grade}s, {@link Note}s and {@link MissedClass}es.
	 * 
	 * @param subPos The position of the subject
	 */
	private void deleteSubjectData(int subPos) {
		// Get the Vector with all our exam objects
		Vector<Exam> exams = stundenplan.getExams();
		Vector<TimetableObject> lessons = stundenplan.getLessons();
		Vector<Homework> homework = stundenplan.getHomework();
		Vector<Grade> grades = stundenplan.getGrades();
		Vector<Note> notes = stundenplan.getNotes();
		Vector<MissedClass> vmc = stundenplan.getMissedClasses();
		// Initialise our database classes
		ExamDatabase examDatabase = new ExamDatabase(context);
		TimetableObjectDatabase timetableObjectDatabase = new TimetableObjectDatabase(context);
		HomeworkDatabase homeworkDatabase = new HomeworkDatabase(context);
		GradeDatabase gradeDatabase = new GradeDatabase(context);
		NoteDatabase noteDatabase = new NoteDatabase(context);
		MissedClassDatabase mcDatabase = new MissedClassDatabase(context);
		
		// Go through all our stored exams and delete exams with the specified subject
		Subject subject = stundenplan.getSubjects().elementAt(subPos);
		int i;
		for (i = exams.size() - 1; i >= 0; i--) {
			if (exams.elementAt(i).getSubject().equals(subject)) {
				exams.remove(i);
				examDatabase.deleteRow(i);
			}
		}
		
		for (i = lessons.size() - 1; i >= 0; i--) {
			if (lessons.elementAt(i).getSubject().equals(subject)) {
				lessons.remove(i);
				timetableObjectDatabase.deleteRow(i);
			}
		}
		
		for (i = homework.size() - 1; i >= 0; i--) {
			// Homework can exist without a subject. Such entries are skipped and never deleted
			// here.
			if(homework.get(i).getSubject() != null){
				if (homework.elementAt(i).getSubject().equals(subject)) {
					homework.remove(i);
					homeworkDatabase.remove(i);
				}
			}
		}
		
		for (i = grades.size() - 1; i >= 0; i--) {
			if (grades.elementAt(i).getSubject().equals(subject)) {
				grades.remove(i);
				gradeDatabase.deleteRow(i);
			}
		}
		
		for(i = notes.size() - 1; i >= 0; i--){
			if (notes.elementAt(i).getSubject().equals(subject)) {
				notes.remove(i);
				noteDatabase.remove(i);
			}
		}
		
		for(i = vmc.size() - 1; i >= 0; i--){
			if(vmc.get(i).getSubject().equals(subject)){
				vmc.remove(i);
				mcDatabase.remove(i);
			}
		}
	}
	
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		 if(item.getItemId() == R.id.addMenuAdd) {
			 Intent i = new Intent(activity, CreateSubjectActivity.class);
			 startActivityForResult(i, 0);
	    }    

	     return super.onOptionsItemSelected(item);
    }
	
	 
	 @Override
	 public void onUpdate() {
		 // The list was hidden, so subjects have arrived. A fresh adapter is bound and the list is
		 // shown.
		 if(noSubjects.getVisibility() == View.VISIBLE){
			 // Now we have subjects, so the list has to be visible
			noSubjects.setVisibility(View.GONE);
			subjectListView.setVisibility(View.VISIBLE);
			
			// Instantiate a new adapter and fill in the subjects
			subjectAdapter = new SubjectAdapter(activity, subjects,false);
			subjectListView.setAdapter(subjectAdapter);
		} else if(noSubjects.getVisibility() == View.GONE && subjects.size() == 0){
			noSubjects.setVisibility(View.VISIBLE);
			subjectListView.setVisibility(View.GONE);
		}else{
			// No new adapter needed
			subjectAdapter.notifyDataSetChanged();
		}
	 }
}
