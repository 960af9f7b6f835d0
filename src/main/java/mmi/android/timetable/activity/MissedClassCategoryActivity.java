/*
 * Lets the user pick, add, rename and delete the categories for missed classes, working on the
 * category list held by the shared stundenplan application object and on the matching databases.
 * onCreate fills a ListView with the category titles. A tap either returns the tapped position to
 * the caller (select mode, the default) or opens the same edit/delete menu that a long press
 * opens. addCategory shows the title dialog for new and edited entries, and the delete
 * confirmation clears the category from affected missed classes. Both paths end in update(), which
 * rebuilds the list or shows the empty message.
 */
package mmi.android.timetable.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Iterator;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.database.MissedClassCategoryDatabase;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;

public class MissedClassCategoryActivity extends MmiActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * True when the activity was started to choose a category; it is read from the SELECT extra
	 * and is true when the extra is missing.
	 */
	private boolean select;
	private Vector<MissedClassCategory> categories;
	private Vector<String> categoriesStr = new Vector<String>();
	private ArrayAdapter<String> adapter;
	private ListView lv;
	
	/**
	 * Intent extra keys: SELECT chooses the mode, and CATEGORY_INDEX carries the chosen list
	 * position back in the result.
	 */
	public static final String SELECT = "select";
	public static final String CATEGORY_INDEX = "categoryIndex";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showAsPopup();
		setContentView(R.layout.list_view_layout);
		
		lv = (ListView)findViewById(R.id.list_view_layout_ll);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		categories = stundenplan.getMissedClassCategories();
		// The list gets an adapter, and is shown with the empty view hidden, only when there is at
		// least one category; otherwise both views keep the visibility the layout gives them.
		if (categories.size() > 0)
		{
			categoriesStr = stundenplan.getMissedClassCategoriesAsString();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categoriesStr);
			lv.setAdapter(adapter);
			
			findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		setTitle(R.string.categories);
		((TextView)findViewById(R.id.list_view_layout_tvNo)).setText(R.string.noCategories);
		select = getIntent().getBooleanExtra(SELECT, true);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id)
	{
		// Item 0 is edit and item 1 is delete; the switch below sends every index other than 0 to
		// delete.
		String[] actions = {getString(R.string.edit), getString(R.string.delete)};
		new MaterialDialog.Builder(MissedClassCategoryActivity.this).title(R.string.category).items(actions)
																	.itemsCallback(new MaterialDialog.ListCallback()
		{
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int which, String s)
			{
				switch (which)
				{
				// Editing passes the list position, so addCategory treats it as an existing
				// category rather than as -1 (new).
				case 0: addCategory(position);
				break;
				
				default:
					new AlertDialog.Builder(MissedClassCategoryActivity.this).setMessage(R.string.alertRemoveMcc).setNegativeButton(R.string.cancel,
						                                                                                                            null)
																				  .setPositiveButton(R.string.delete,
								    																 new DialogInterface.OnClickListener()
				        	{
								        @Override
								        public void onClick(DialogInterface dialogInterface, int w)
								        {
											// The category is taken by position when the deletion
											// is confirmed. Missed classes holding this same
											// instance are cleared and saved before the category
											// itself is removed.
											MissedClassCategory c = stundenplan.getMissedClassCategories().get(position);
											Vector<MissedClass> vmc = stundenplan.getMissedClasses();
											MissedClassCategoryDatabase mccDatabase = new MissedClassCategoryDatabase(MissedClassCategoryActivity.this);
											MissedClassDatabase mcDatabase = new MissedClassDatabase(MissedClassCategoryActivity.this);
											for (MissedClass mc : vmc)
												if (mc.getCategory() == c)
												{
													mc.setCategory(null);
													mcDatabase.set(MissedClass.getIndex(mc), mc);
												}
					        	        	// The in-memory list and the database are both removed
					        	        	// at the same position, so their orders must match;
					        	        	// update() then redraws.
					        	        	stundenplan.getMissedClassCategories().remove(position);
					        	        	mccDatabase.remove(position);
					        	        	update();
				        	            }
									}).show();
				}
			}
		}).build().show();
		// Returning true consumes the long press, so it is not also handled as a normal click.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// In select mode the position is returned as the result; tapping the third title, for
		// example, returns categoryIndex 2 with RESULT_OK.
		if (select)
		{
			Intent intent = new Intent();
			intent.putExtra(CATEGORY_INDEX, position);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
			onItemLongClick(adapterView, view, position, id);
	}
	
	@Override
	public void finish()
	{
		// Outside select mode every exit reports RESULT_OK, which also overrides the
		// RESULT_CANCELED set by the home button; in select mode the result is left as set before.
		if (!select)
			setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.addmenu, menu);
		// The shared add menu's first item is relabelled for categories.
		menu.getItem(0).setTitle(R.string.newCategory);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Home cancels, so in select mode no index is returned.
		case android.R.id.home: setResult(RESULT_CANCELED);
								finish();
								break;
    	// The value -1 asks addCategory for a new category.
    	case R.id.addMenuAdd: addCategory(-1);
	        				  break;
	    default: break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * index is a position in stundenplan's category list, or -1 for a new entry; when editing, the
	 * field is prefilled with the current title and the cursor is put at the end.
	 */
	private void addCategory(final int index)
	{
		final EditText etTitle = new EditText(this);
		String title = getString(R.string.newCategory);
		if (index != -1)
		{
			etTitle.setText(stundenplan.getMissedClassCategories().get(index).getTitle());
			etTitle.setSelection(etTitle.getText().length());
			title = getString(R.string.edit);
		}
		
		new MaterialDialog.Builder(this).title(title).customView(etTitle).negativeColor(getResources().getColor(R.color.dialog_button_color))
																		 .positiveColor(getResources().getColor(R.color.dialog_button_color))
																		 .negativeText(R.string.cancel).positiveText(R.string.save)
																		 .callback(new MaterialDialog.Callback()
		{
			@Override
			public void onNegative(MaterialDialog materialDialog){}
			
			@Override
			public void onPositive(MaterialDialog materialDialog)
			{
				// An empty title is rejected with a toast, and the dialog is shown again.
				if (etTitle.getText().length() != 0)
				{
					boolean error = false;
					// Titles must be unique by exact, case-sensitive equals, and the category
					// being edited is skipped by identity so that saving it unchanged passes. For
					// example, with Ill and Trip, saving Ill as Ill passes, but renaming it to
					// Trip fails.
					for (Iterator<MissedClassCategory> iterator = categories.iterator(); iterator.hasNext();)
					{
						MissedClassCategory c = iterator.next();
						if (c.getTitle().equals(etTitle.getText().toString()))
							if (index == -1 || c != stundenplan.getMissedClassCategories().get(index))
							{
								error = true;
								break;
							}
					}
		
					if (error)
					{
						Toast.makeText(MissedClassCategoryActivity.this, R.string.categoryWithTitleExists, Toast.LENGTH_LONG).show();
						// The reopened dialog starts from the stored title (or empty for a new
						// entry), not from the rejected text.
						addCategory(index);
					}
					else
					{
						if (index == -1)
						{
							// A new category is appended to the list, handed to stundenplan and
							// appended in the database, which keeps the positions aligned.
							MissedClassCategory category = new MissedClassCategory(etTitle.getText().toString());
							categories.add(category);
							stundenplan.setMissedClassCategories(categories);
							new MissedClassCategoryDatabase(MissedClassCategoryActivity.this).add(category);
						}
						else
						{
							// The existing instance is renamed in place, so every missed class
							// holding it sees the new title.
							MissedClassCategory category = stundenplan.getMissedClassCategories().get(index);
							category.setTitle(etTitle.getText().toString());
							new MissedClassCategoryDatabase(MissedClassCategoryActivity.this).set(index, category);
							Vector<MissedClass> vmc = stundenplan.getMissedClasses();
							MissedClassDatabase mcDatabase = new MissedClassDatabase(MissedClassCategoryActivity.this);
							// Classes are matched by instance, as the title was changed above.
							// Matches are stored with the new title.
							for (Iterator<MissedClass> iterator = vmc.iterator(); iterator.hasNext();)
							{
								MissedClass mc = iterator.next();
								if (mc.getCategory() != null)
									if (mc.getCategory() == category)
									{
										mc.setCategory(category);
										mcDatabase.set(MissedClass.getIndex(mc), mc);
									}
							}
						}
						update();
					}
				}
				else
				{
					Toast.makeText(MissedClassCategoryActivity.this, R.string.textFieldError, Toast.LENGTH_LONG).show();
					addCategory(index);
				}
			}
		}).build().show();
	}
	
	private void update()
	{
		categoriesStr = stundenplan.getMissedClassCategoriesAsString();
		// Emptiness is judged on the categories vector, not on the freshly read title list.
		if (categories.size() != 0)
		{
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categoriesStr);
			lv.setAdapter(adapter);
			findViewById(R.id.list_view_layout_llNo).setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		}
		else
		{
			lv.setVisibility(View.GONE);
			findViewById(R.id.list_view_layout_llNo).setVisibility(View.VISIBLE);
		}
	}
}
