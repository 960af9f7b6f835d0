/*
 * Manages the timetable's holiday list: it shows the holidays held in the application object, lets
 * the user create, edit or delete one, and imports school holidays for a chosen German state and
 * years. Taps on the list, the placeholder or the floating button open dialogs or other
 * activities, and onActivityResult refreshes the list when they return OK. Imports run in
 * HolidayImporter: addHolidays packs the state and years into task parameters. Each year is
 * downloaded through getTextContent, and importHolidays parses it into Holiday objects added to
 * both the shared vector and HolidayDatabase. The list is refreshed on the UI thread afterwards.
 */
package mmi.android.timetable.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.shamanland.fab.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateHolidayActivity;
import mmi.android.timetable.activity.EditHolidayActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.adapter.HolidayAdapter;
import mmi.android.timetable.database.HolidayDatabase;
import mmi.android.timetable.object.Holiday;
import mmi.android.timetable.tools.Constants;

public class HolidayFragment extends MmiFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Values used as file-name parts in the import URL; stateFileNames picks them by spinner
	 * position.
	 */
	private static final String BADEN_WÜRTTEMBERG = "Baden_Wuerttemberg";
	private static final String BAYERN = "Bayern";
	private static final String BERLIN = "Berlin";
	private static final String BRANDENBURG = "Brandenburg";
	private static final String BREMEN = "Bremen";
	private static final String HAMBURG = "Hamburg";
	private static final String HESSEN = "Hessen";
	private static final String MECKLENBURG_VORPOMMERN = "Mecklenburg_Vorpommern";
	private static final String NIEDERSACHSEN = "Niedersachsen";
	private static final String NRW = "Nordrhein_Westfalen";
	private static final String RHEINLAND_PFALZ = "Rheinland_Pfalz";
	private static final String SAARLAND = "Saarland";
	private static final String SACHSEN = "Sachsen";
	private static final String SACHSEN_ANHALT = "Sachsen_Anhalt";
	private static final String SCHLESWIG_HOLSTEIN = "Schleswig_Holstein";
	private static final String THÜRINGEN = "Thueringen";
	
	private MmiActivity activity;
	private ListView lv;
	private HolidayAdapter adapter;
	private Vector<Holiday> holidays;
	private Stundenplan stundenplan;
	private View noHolidays;
	private Spinner bundeslaender;
	/**
	 * The checkbox labels double as the year strings sent to the import, so changing a label
	 * changes which file is requested.
	 */
	private CheckBox check2014, check2015, check2016;
	/**
	 * Import dialog content, built once and reused for every import dialog.
	 */
	private LinearLayout parent;
	private String[] stateFileNames;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.holidays, container, false);
		activity = (MmiActivity) getActivity();
		stundenplan = (Stundenplan) getActivity().getApplicationContext();
		TextView titleHoliday = (TextView) view.findViewById(R.id.holidaysTitle);
		titleHoliday.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/roboto.ttf"));
		noHolidays = view.findViewById(R.id.noHolidays);
		noHolidays.setOnClickListener(this);
		// The field shares the vector owned by the application object, so the adapter, the import
		// and the delete dialog all work on the same list.
		holidays = stundenplan.getHolidays();
		if(activity.isTablet()) {
			// This local LinearLayout shadows the holidays field only inside this block.
			LinearLayout holidays = (LinearLayout) view.findViewById(R.id.holidays);
			holidays.setPadding(10, 0, 10, 0);
		}
		if(!activity.isTablet()) {
			titleHoliday.setVisibility(View.GONE);
		}
		lv = (ListView) view.findViewById(R.id.holidaysListView);
		LinearLayout placeHoler = new LinearLayout(getActivity());
		// Blank, unselectable footer 72dp high, so 144 px at density 2.0, leaving empty space
		// after the last row.
		placeHoler.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (72 * getResources().getDisplayMetrics().density)));
		lv.addFooterView(placeHoler, null, false);
		lv.setDivider(null);
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.holidays_fabbutton);
		fab.setColor(0xFFFF4444);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fab.setAlpha(0.95f);
		fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
		fab.setOnClickListener(this);
		// With an empty list no adapter is set and the placeholder stays visible; adapter then
		// stays null until onActivityResult or the importer creates it.
		if(holidays.size() > 0) {
			lv.setOnItemLongClickListener(this);
			lv.setOnItemClickListener(this);
			holidays = stundenplan.getHolidays();
			adapter = new HolidayAdapter(getActivity(), holidays);
			lv.setAdapter(adapter);
			noHolidays.setVisibility(View.GONE);
		}
		setHasOptionsMenu(true);
		
		bundeslaender = new Spinner(activity);
		
		check2014 = new CheckBox(activity);
		check2014.setText("2014");
		check2015 = new CheckBox(activity);
		check2015.setText("2015");
		check2016 = new CheckBox(activity);
		check2016.setText("2016");
		
		parent = new LinearLayout(activity);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(bundeslaender);
		parent.addView(check2014);
		parent.addView(check2015);
		parent.addView(check2016);
		
		String[] strBundeslaender = new String[]{
		"Nordrhein-Westfalen",
		"Bremen",
		"Hamburg",
		"Berlin",
		"Hessen",
		"Bayern",
		"Mecklenburg-Vorpommern",
		"Niedersachsen",
		"Sachsen",
		"Saarland",
		"Baden-Württemberg",
		"Thüringen",
		"Rheinland-Pfalz",
		"Sachsen-Anhalt",
		"Schleswig-Holstein",
		"Brandenburg"
		};
		// Parallel to strBundeslaender: entry n here is the file name for display name n, so both
		// arrays must keep the same order.
		stateFileNames = new String[]{
		NRW,
		BREMEN,
		HAMBURG,
		BERLIN,
		HESSEN,
		BAYERN,
		MECKLENBURG_VORPOMMERN,
		NIEDERSACHSEN,
		SACHSEN,
		SAARLAND,
		BADEN_WÜRTTEMBERG,
		THÜRINGEN,
		RHEINLAND_PFALZ,
		SACHSEN_ANHALT,
		SCHLESWIG_HOLSTEIN,
		BRANDENBURG
		};
		
		bundeslaender.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, strBundeslaender));
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.holidaymenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.holidayMenuImport) {
			// The dialog of an earlier import still holds the view.
			if(parent.getParent() != null)
				((ViewGroup) parent.getParent()).removeView(parent);
			new AlertDialog.Builder(activity).setTitle(R.string.importHolidays).setView(parent).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Vector<String> years = new Vector<String>();
					for(CheckBox check : new CheckBox[]{check2014, check2015, check2016}) {
						if(check.isChecked())
							years.add(check.getText().toString());
					}
					// Spinner position indexes stateFileNames; if no box is checked, years is
					// empty and the task imports nothing.
					addHolidays(stateFileNames[bundeslaender.getSelectedItemPosition()], years);
				}
			}).show();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored, so a create and an edit result are handled alike.
		if(resultCode == Activity.RESULT_OK) {
			if(noHolidays.getVisibility() == View.VISIBLE)
				noHolidays.setVisibility(View.GONE);
			// The adapter wraps the shared vector, so refreshing it shows whatever the other
			// activity left there; it is created here if the list started empty.
			if(adapter == null) {
				adapter = new HolidayAdapter(activity, holidays);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(this);
				lv.setOnItemLongClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}
			if(stundenplan.isTablet()) {
				((MainActivity) getActivity()).updateListView(MainActivity.HOLIDAYS);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onUpdate() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Delegates to the normal click handler and returns true so the long press is consumed and
		// no click follows.
		onItemClick(parent, view, position, id);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,	long id) {
		// The Holiday's own index, not the list position, selects the vector element and the
		// database row.
		final int holidayIndex = ((Holiday) parent.getItemAtPosition(position)).getIndex();
		new AlertDialog.Builder(activity)
			.setTitle(holidays.elementAt(holidayIndex).getName())
			.setItems(new String[]{getString(R.string.edit), getString(R.string.delete)}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int choice) {
					// Item 0 is edit; every other choice, here only item 1, is delete.
					switch(choice) {

					// edit
					case 0:
						Intent i = new Intent(activity, EditHolidayActivity.class);
						i.putExtra("holiday_position", holidayIndex);
						startActivityForResult(i, 0);
						break;
					
						
					// delete
					default:
						new AlertDialog.Builder(activity).setMessage(R.string.areYouSure).setNegativeButton(R.string.cancel, null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion removes the vector element and then the database row,
								// both by the same index.
								holidays.remove(holidayIndex);
								HolidayDatabase database = new HolidayDatabase(activity);
								database.deleteRow(holidayIndex);
								// When the last holiday goes, the placeholder is shown again and
								// the adapter is invalidated.
								if(holidays.size() == 0) {
									noHolidays.setVisibility(View.VISIBLE);
									adapter.notifyDataSetInvalidated();
								}
								else {
									adapter.notifyDataSetChanged();
								}
								activity.sendDataToClient();
								if(stundenplan.isTablet()) {
									((MainActivity) getActivity()).updateListView(MainActivity.HOLIDAYS);
								}
							}
						}).show();
						break;
					}
				}
				
			}).show();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.noHolidays || view.getId() == R.id.holidays_fabbutton) {
			Intent i = new Intent(activity, CreateHolidayActivity.class);
			startActivityForResult(i, 0);
		}
	}
	
	private void addHolidays(String bundesland, Vector<String> years) {
		// Parameter layout for HolidayImporter: the state first, then one entry per year, e.g.
		// {"Bayern", "2014", "2016"}.
		String[] params = new String[years.size() + 1];
		params[0] = bundesland;
		for(int i = 1; i < years.size() + 1; i++) {
			params[i] = years.elementAt(i - 1);
		}
		new HolidayImporter().execute(params);
	}
	
	/**
	 * Runs on the background thread; each VEVENT adds one Holiday to the shared vector and one row
	 * to the database.
	 */
	private void importHolidays(String bundesland, String year) {
		try {
			// The file name ends in Ferien_<state>_<year>.ics, e.g. Ferien_Bayern_2015.ics.
			String holiday_ics = getTextContent("http://www.schulferien.org/iCal/Ferien/icals/Ferien_" + bundesland + "_" + year + ".ics");
			// getTextContent re-joins lines read with readLine, so these lines carry no line
			// terminators.
			String[] lines = holiday_ics.split("\n");
			HolidayDatabase database = new HolidayDatabase(activity);
			for(int i = 0; i < lines.length; i++) {
				String s = lines[i];
				if(s.contains("BEGIN:VEVENT")) {
					// Fields are read at fixed offsets after BEGIN:VEVENT: the name four lines on,
					// the start five and the end six.
					String name = lines[i+4];
					name = name.substring(8);
					// The name must split into at least two whitespace-separated tokens; only the
					// first two are kept.
					String[] sName = name.split("\\s");
					name = sName[0] + " " + sName[1];
					
					String begin = lines[i+5];
					begin = begin.substring(19);
					
					int yearStart = Integer.parseInt(begin.substring(0, 4));
					// Calendar months are zero-based, so "06" becomes 5.
					int monthStart = Integer.parseInt(begin.substring(4, 6)) - 1;
					int dateStart = Integer.parseInt(begin.substring(6, 8));
					Calendar cStart = Calendar.getInstance();
					cStart.set(yearStart, monthStart, dateStart);
					
					String end = lines[i+6];
					end = end.substring(17);
					
					int yearEnd = Integer.parseInt(end.substring(0,4));
					int monthEnd = Integer.parseInt(end.substring(4,6)) - 1;
					// The parsed end day is reduced by one, and the lenient Calendar rolls day 0
					// back, e.g. 20150101 gives December 31, 2014.
					int dateEnd = Integer.parseInt(end.substring(6,8)) - 1;
					Calendar cEnd = Calendar.getInstance();
					cEnd.set(yearEnd, monthEnd, dateEnd);

					// Each imported holiday gets a random color from Constants.colors.
					Holiday holiday = new Holiday(cStart, cEnd, name, Constants.colors[new Random().nextInt(Constants.colors.length)]);
					stundenplan.getHolidays().add(holiday);
					database.add(holiday);
				}
			}
			
		} catch (IOException e) {
			// Only IOException is caught here; a parsing exception escapes the loop.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Downloads the URL into a temporary file named "holidays" in external storage, reads it back
	 * as lines joined with "\n", deletes the file and returns the text.
	 */
	public String getTextContent(String urlString) throws MalformedURLException, IOException {
		
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		File holidays = new File(Environment.getExternalStorageDirectory(), "holidays");
		try {
			in = new BufferedInputStream(new URL(urlString).openStream());
			fout = new FileOutputStream(holidays);
		    final byte data[] = new byte[1024];
		    int count;
		    // Copies in 1024-byte chunks until read returns -1 at end of stream.
		    while ((count = in.read(data, 0, 1024)) != -1) {
		        fout.write(data, 0, count);
		    }
		} finally {
			if(in != null)
				in.close();
		    if(fout != null)
		    	fout.close();
		}
		
		String result = "";
		BufferedReader br = new BufferedReader(new FileReader(holidays));
		try {
		    String line = br.readLine();

		    while (line != null) {
		    	result += line + "\n";
		        line = br.readLine();
		    }
		} finally {
		    br.close();
		}
		holidays.delete();
		return result;
	}
	
	class HolidayImporter extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String bundesland = params[0];
			// Each year from params[1] on is imported in turn for the state in params[0].
			for(int i = 1; i < params.length; i++) {
				importHolidays(bundesland, params[i]);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// If the list was empty when the fragment was built, the listeners and adapter are set
			// up here, as in onCreateView.
			if(adapter == null) {
				lv.setOnItemLongClickListener(HolidayFragment.this);
				lv.setOnItemClickListener(HolidayFragment.this);
				holidays = stundenplan.getHolidays();
				adapter = new HolidayAdapter(getActivity(), holidays);
				lv.setAdapter(adapter);
				noHolidays.setVisibility(View.GONE);
			}
			// Runs on the UI thread, after the background task has finished adding to the shared
			// vector.
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

}
