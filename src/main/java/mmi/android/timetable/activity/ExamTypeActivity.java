/*
 * Lets the user pick, add, rename and delete exam types in a list that can be shown as a popup.
 * The list adapter is backed directly by the vector returned from stundenplan.getExamTypes(), so
 * each change to that vector is followed by an adapter notify call and, except for deletes,
 * written to the ExamTypeDatabase. Database rows are addressed by list position, so the vector and
 * the table have to stay in the same order. Tapping an entry ends the activity and returns that
 * type to the caller.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.ExamTypeDatabase;

/**
 * Activity to create, display, edit and delete the exam types.
 */
public class ExamTypeActivity extends MmiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/** The database to load and save the exam types */
	private ExamTypeDatabase examTypeDatabase;
	/** The listview showing the exam types */
	private ListView lvTypes;
	/** This textview is only shown when there are no exam types */
	private TextView noTypes;
	/** The adapter to serve the listview */
	private ArrayAdapter<String> adapter;
	/** A vector containing the exam types */
	private Vector<String> examTypes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!isTablet())
			setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		showAsPopup();
		setContentView(R.layout.list_view_layout);
		examTypeDatabase = new ExamTypeDatabase(this); 
		noTypes = (TextView) findViewById(R.id.list_view_layout_tvNo);
		lvTypes = (ListView) findViewById(R.id.list_view_layout_ll);
		// The adapter wraps this same vector, so later add, set and remove calls on examTypes
		// change what the list shows once the adapter is notified.
		examTypes = stundenplan.getExamTypes();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, examTypes);
		lvTypes.setAdapter(adapter);
		lvTypes.setOnItemClickListener(this);
		lvTypes.setOnItemLongClickListener(this);
		findViewById(R.id.list_view_layout_llNo).setOnClickListener(this);
		// Shows either the list or the "no types" row, which also opens the create dialog when
		// tapped.
		if(examTypes.size() > 0){
			findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
			lvTypes.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.list_view_layout_llNo).setVisibility(View.VISIBLE);
			lvTypes.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// The add item comes from R.menu.addmenu, inflated in onCreateOptionsMenu.
		case R.id.addMenuAdd:
			createNewType();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		createNewType();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Helper method to open the edit dialog to create new types
	 */
	private void createNewType(){
		final TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(R.string.examtype);
		final EditText type = new EditText(this);
		LinearLayout host = new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		host.addView(title);
		host.addView(type);
		host.setPadding(5, 5, 5, 5);
		new AlertDialog.Builder(this)
		.setTitle(R.string.newExamType)
		.setView(host)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.add, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {						
				// Duplicates are found by exact, case-sensitive equality; on a match the dialog is
				// opened again instead of adding anything.
				for(String s : examTypes){
					if(s.equals(type.getText().toString())){
						Toast.makeText(getApplicationContext(), R.string.examtypealreadyexists, Toast.LENGTH_SHORT).show();
						createNewType();
						return;
					}
				}
				// The empty check comes after the duplicate loop, so an empty name reopens the
				// dialog only when no duplicate was found first.
				if(type.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), R.string.textFieldError, Toast.LENGTH_SHORT).show();
					createNewType();
				}
				else {
					examTypes.add(type.getText().toString());
					// The grown vector is handed back to stundenplan before the row is written to
					// the database.
					stundenplan.setExamTypes(examTypes);
					lvTypes.setVisibility(View.VISIBLE);
					findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					examTypeDatabase.createExamType(type.getText().toString());									}			
			}})
			.show();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent i = new Intent();
		i.setType(examTypes.elementAt(position));
		// The chosen type goes back in the intent's type field, where the
		// caller reads it with getType.
		setResult(RESULT_OK, i);
		finish();		
	}

	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addmenu, menu);
		// Only the first menu item is retitled, so addmenu is expected to put the add entry first.
		menu.getItem(0).setTitle(R.string.addExamType);				
		return super.onCreateOptionsMenu(menu);		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
		final String[] items = {getString(R.string.edit), getString(R.string.delete)};
		new AlertDialog.Builder(this)
		.setTitle(R.string.type)
		.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int which) {
				// Item 0 is Edit, any other index is Delete, matching the order of the items
				// array.
				if(which == 0){
					editType(examTypes.elementAt(pos), pos);
				}
				else{
					examTypes.remove(pos);
					// The same position is used for the vector and the database row, which relies
					// on both keeping the same order.
					examTypeDatabase.deleteRow(pos);
					if(examTypes.size() == 0){
						findViewById(R.id.list_view_layout_llNo).setVisibility(View.VISIBLE);
						adapter.notifyDataSetInvalidated();
					}
					else {
						adapter.notifyDataSetChanged();
					}
				}
				// Called after either choice; for Edit it runs as soon as the edit dialog opens,
				// before any change is confirmed.
				sendDataToClient();
			}
		})
		.show();
		return true;
	}


	/**
	 * Helper method to edit the types
	 */
	private void editType(final String oldType, final int pos){
		final TextView title = new TextView(this);
		title.setTextSize(20);
		title.setText(R.string.type);
		final EditText type = new EditText(this);
		type.setText(oldType);
		// On API level 10 and below, the edit field's text is set to white.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			type.setTextColor(Color.WHITE);
		}
		LinearLayout host = new LinearLayout(this);
		host.setOrientation(LinearLayout.VERTICAL);
		host.addView(title);
		host.addView(type);
		host.setPadding(5, 5, 5, 5);

		new AlertDialog.Builder(this)
		.setTitle(R.string.editType)
		.setView(host)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {		
				for(String s : examTypes){
					// The old name is left out of the duplicate check, so confirming it unchanged
					// is allowed. For example, with "Oral" and "Written", renaming "Oral" to
					// "Written" reopens the dialog, while keeping "Oral" is accepted.
					if(s.equals(type.getText().toString()) && !s.equals(oldType)){
						Toast.makeText(getApplicationContext(), R.string.typealreadyexists, Toast.LENGTH_SHORT).show();
						editType(oldType, pos);
						return;
					}
				}
				if(type.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), R.string.textFieldError, Toast.LENGTH_SHORT).show();
					editType(oldType, pos);
				}
				else {
					String sType = type.getText().toString();
					examTypes.set(pos, sType);
					// Writes the new name to the row at pos, the same index just set in the
					// vector.
					examTypeDatabase.update(pos, sType);
					adapter.notifyDataSetChanged();
				}			
			}
		})
		.show();
	}

	@Override
	/** Updates the list
	 */
	public void onUpdate() {
		// The adapter is refreshed before the superclass handling runs.
		adapter.notifyDataSetChanged();
		super.onUpdate();
	}

}
