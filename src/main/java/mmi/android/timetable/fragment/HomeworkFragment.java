/*
 * Shows the stored homework in a filterable list and lets the user create, view, edit, share,
 * web-search, mark and delete entries. The entries come from the application object, cast to
 * Stundenplan, and changes are written through HomeworkDatabase. Attached image files are deleted
 * from the app's Homework folder on external storage, and the widget and, on tablets, the main
 * activity's list are refreshed. refreshAdapter is the common step: the filter spinner, activity
 * results, onUpdate and every edit path call it to rebuild the adapter for the current filter.
 * Checking rows in the adapter starts a contextual action mode whose callback handles marking,
 * sharing and deleting in bulk.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.shamanland.fab.FloatingActionButton;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateHomeworkActivity;
import mmi.android.timetable.activity.EditHomeworkActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.ShowHomeworkActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.adapter.HomeworkAdapter;
import mmi.android.timetable.adapter.SpinnerAdapter;
import mmi.android.timetable.database.HomeworkDatabase;
import mmi.android.timetable.interfaces.CheckListener;
import mmi.android.timetable.object.Homework;
import mmi.android.timetable.tools.Constants;
import mmi.android.timetable.tools.Tools;
import mmi.android.timetable.widget.HomeworkWidgetProvider;

public class HomeworkFragment extends MmiFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CheckListener, View.OnClickListener {
	private ListView homeworkListView;
	private FloatingActionButton fab;
	private Context context;
	private ArrayAdapter<String> filterAdapter;
	private TextView tvFilter;
	private Spinner spFilter;
	private MmiActivity activity;
	private HomeworkAdapter homeworkAdapter;
	/**
	 * Set from stundenplan.getHomework(); deleteHomework indexes into it with
	 * Homework.getPosition(), so those positions serve as indices into both this list and the
	 * database.
	 */
	private Vector<Homework> homework;
	/**
	 * Non-null only while the contextual action mode is open; onCheckChanged uses null to decide
	 * whether to start one, and onDestroyActionMode resets it.
	 */
	private android.support.v7.view.ActionMode mode;
	private Stundenplan stundenplan;
	private File homeworkfolder;
	private View noHomework;
	private Vector<Homework> forNextLesson;

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.deleteAllHomework:
			// With nothing stored, a toast is shown instead of the confirmation dialog.
			if(homework.size() == 0)
				Toast.makeText(context, R.string.nohomework, Toast.LENGTH_SHORT).show();	
			else {
				new MaterialDialog.Builder(activity)
				.title(R.string.delete)
				.content(R.string.areYouSureDeleteAllHomework)
				.positiveText(R.string.delete)
				.negativeText(R.string.cancel)
				.callback(new MaterialDialog.Callback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// Image files are deleted before the database is dropped because their
						// paths are read from these Homework objects; each path is relative to the
						// same Homework folder that onCreateView creates.
						for(Homework h : homework){
							if(h.getImageFilePaths().size() > 0)
								for(String s : h.getImageFilePaths())
									new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework/" + s).delete();
						}

						// drop clears the whole database, and the in-memory list is cleared too,
						// so the adapter and placeholder show the empty state without a reload.
						new HomeworkDatabase(activity).drop();
						homework.clear();
						if(homeworkAdapter != null)
							homeworkAdapter.notifyDataSetInvalidated();
						noHomework(true);
						activity.sendDataToClient();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {

					}

				})
				.positiveColor(getResources().getColor(R.color.dialog_button_color))
				.negativeColor(getResources().getColor(R.color.dialog_button_color))
				.build()
				.show();
			}
			break;
		case R.id.deleteDoneHomework:
			new MaterialDialog.Builder(activity)
			.content(R.string.areYouSure)
			.negativeText(R.string.cancel)
			.positiveText(R.string.delete)
			.callback(new MaterialDialog.Callback() {

				@Override
				public void onPositive(MaterialDialog dialog) {

					// Each done entry carries its stored position, which is removed from both the
					// application list and the database.
					Vector<Homework> done = Homework.getDoneHomework(context);
					HomeworkDatabase database = new HomeworkDatabase(context);

					for(Homework homework : done){
						int pos = homework.getPosition();
						stundenplan.getHomework().remove(pos);
						database.remove(pos);
					}
					refreshAdapter();
				}

				@Override
				public void onNegative(MaterialDialog dialog) {

				}

			})
			.positiveColor(getResources().getColor(R.color.dialog_button_color))
			.negativeColor(getResources().getColor(R.color.dialog_button_color))
			.build()
			.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes each checked entry through deleteHomework, which also deletes its image files and
	 * updates the widget.
	 */
	public void deleteSelectedHomework(){
		if(homework.size() != 0){
			Vector<Homework> selected = homeworkAdapter.getSelectedHomework();
			for(Homework homework : selected) {
				int position = homework.getPosition();
				deleteHomework(position);
			}
		}

		// Index 1 is the "next school day" filter; after deleting, the view falls back to filter 0
		// (not done).
		if(spFilter.getSelectedItemPosition() == 1)
			spFilter.setSelection(0);

		refreshAdapter();
		HomeworkWidgetProvider.update(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.homeworkmenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads; a cancelled create, edit or show activity leaves the list as it
		// is. Every activity here is started with request code 0, so the code is not checked.
		if(resultCode == Activity.RESULT_OK)
			update();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-reads the list from the application object, since the child activity may have changed it;
	 * on tablets the main activity's homework list is refreshed too.
	 */
	private void update(){
		homework = stundenplan.getHomework();
		refreshAdapter();
		if(stundenplan.isTablet())
			((MainActivity)getActivity()).updateListView(MainActivity.HOMEWORK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application context is cast to Stundenplan, so the app's Application class must be
		// Stundenplan or this throws ClassCastException.
		activity = (MmiActivity)getActivity();
		context = activity.getApplicationContext();
		stundenplan = (Stundenplan)context;
		// Needed so that onCreateOptionsMenu is called and the homework menu, handled in
		// onOptionsItemSelected, appears.
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.homework, container, false);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		spFilter = (Spinner) v.findViewById(R.id.spSubjectsHomework);
		TextView tv = (TextView) v.findViewById(R.id.tvHomework);
		tvFilter = (TextView) v.findViewById(R.id.tvFilter);

		// The order here fixes the indices used by refreshAdapter and the action mode: 0 not done,
		// 1 next school day, 2 today, 3 done.
		Vector<String> spinnerVector = new Vector<String>();
		spinnerVector.add(getString(R.string.notDone));
		spinnerVector.add(getString(R.string.nextSchoolday));
		spinnerVector.add(getString(R.string.today));
		spinnerVector.add(getString(R.string.done));
		filterAdapter = new SpinnerAdapter(activity, spinnerVector);

		// Opening the list cancels the homework notification.
		nm.cancel(Constants.HOMEWORK_NOTIFICATION_KEY);

		// The heading is hidden on phones running Gingerbread or later; on tablets or older
		// versions it stays and gets the Roboto font from assets.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && !activity.isTablet())
			tv.setVisibility(View.GONE);
		else
			tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf"));

		fab = (FloatingActionButton) v.findViewById(R.id.fabbutton);
		fab.setColor(0xff99cc00);
		fab.setColor(0xffff4444);
		// View.setAlpha exists only from Honeycomb (API 11), hence the version check.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			fab.setAlpha(.95f);
		fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
		fab.setOnClickListener(this);

		spFilter.setOnItemSelectedListener(this);
		spFilter.setAdapter(filterAdapter);

		noHomework = v.findViewById(R.id.llNoHomework);
		noHomework.setOnClickListener(this);

		homeworkListView = (ListView) v.findViewById(R.id.homeworkListView);
		homeworkListView.setOnItemClickListener(this);
		homeworkListView.setOnItemLongClickListener(this);

		// refreshAdapter reads spFilter's selection and writes to homeworkListView, so both must
		// be found and set up before this call.
		homework = stundenplan.getHomework();
		refreshAdapter();

		// Folder for attached images; mkdirs creates it if missing, and its result is not checked.
		homeworkfolder = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework");
		homeworkfolder.mkdirs();

		// Adds a blank, non-selectable footer 72 dp tall below the last row; at a density of 2.0
		// that is 144 pixels.
		LinearLayout placeHoler = new LinearLayout(getActivity());
		placeHoler.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(72 * getResources().getDisplayMetrics().density)));
		homeworkListView.addFooterView(placeHoler, null, false);
		homeworkListView.setDivider(null);

		return v;
	}

	/**
	 * Bubble sort on getDaysLeft: passes repeat until one makes no swap. nowToPast true gives
	 * descending order, false ascending. Example for ascending with days 3,1,2: the first pass
	 * swaps to 1,3,2 and then 1,2,3; the second pass swaps nothing and ends the loop. Equal values
	 * are never swapped, so their order is kept. An empty or already sorted vector is returned as
	 * given; otherwise the result is a new Vector built by swapHomework.
	 */
	public static Vector<Homework> sortHomework(Vector<Homework> homework, boolean nowToPast){
		boolean sorted = false;

		int size = homework.size();

		if(size == 0)
			return homework;

		while(!sorted){

			sorted = true;

			for(int i = 1; i<size; i++){

				if(nowToPast){
					if(homework.elementAt(i).getDaysLeft() > homework.elementAt(i-1).getDaysLeft()){
						homework = swapHomework(homework, i, i-1);
						sorted = false;
					}
				} else {
					if(homework.elementAt(i).getDaysLeft() < homework.elementAt(i-1).getDaysLeft()){
						homework = swapHomework(homework, i, i-1);
						sorted = false;
					}
				}

			}
		}

		return homework;
	}

	/**
	 * Copies the vector into an array, exchanges the two slots and builds a new Vector, leaving
	 * the input untouched; every swap therefore costs a full copy.
	 */
	private static Vector<Homework> swapHomework(Vector<Homework> homework, int pos1, int pos2){
		Homework[] h = new Homework[homework.size()];

		for(int i = 0; i<h.length; i++){
			h[i] = homework.elementAt(i);
		}

		Homework übergang = h[pos1];
		h[pos1] = h[pos2];
		h[pos2] = übergang;

		Vector<Homework> re = new Vector<Homework>();

		for(int i = 0; i<h.length; i++){
			re.add(h[i]);
		}

		return re;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
		// The row's Homework gives its stored position, which selects the instance in the
		// application list, so the done toggle below acts on the stored object.
		final Homework h = stundenplan.getHomework().elementAt(((Homework)parent.getItemAtPosition(position)).getPosition());
		new AlertDialog.Builder(activity)
		.setTitle(R.string.homeworkSingle)
		.setItems(new String[]{
				getString(R.string.edit),
				getString(R.string.shareHomework),
				getString(R.string.websearch),
				h.isDone() ? getString(R.string.markAsUndone) : getString(R.string.markAsDone),
				getString(R.string.delete)}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch(which){
						case 0:

							Intent i = new Intent(context, EditHomeworkActivity.class);
							i.putExtra("homeworkPosition", ((Homework)parent.getItemAtPosition(position)).getPosition());
							startActivityForResult(i, 0);

							break;
						case 1:

							// An entry with empty text is not shared; an error toast is shown
							// instead.
							if(h.getHomework().length() == 0)
								Toast.makeText(activity, R.string.shareHomeworkError, Toast.LENGTH_LONG).show();
							else {
								Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");

								String extra;

								// With a subject, the homeworkForSubject format gets subject, text
								// and due date; otherwise generalHomework gets only the text and
								// date.
								if(h.getSubject() != null)
									extra = String.format(getString(R.string.homeworkForSubject), h.getSubject().toString(), h.getHomework(), Tools.formatCalendar(getActivity(), h.getCalendar(), true));
								else
									extra = String.format(getString(R.string.generalHomework), h.getHomework(), Tools.formatCalendar(getActivity(), h.getCalendar(), true));

								sharingIntent.putExtra(Intent.EXTRA_TEXT, extra);
								startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareHomework)));
							}

							break;
						case 2:

							Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
							intent.putExtra(SearchManager.QUERY, h.getHomework());
							startActivity(intent);

							break;
						case 3:

							// Flips the done flag and writes the entry back to the database at the
							// same position.
							h.setDone(!h.isDone());

							new HomeworkDatabase(activity).set(h.getPosition(), h);

							refreshAdapter();

							break;
						case 4:

							new AlertDialog.Builder(activity)
							.setTitle(R.string.delete)
							.setMessage(R.string.areYouSureDeleteHomework)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs only after the second confirmation dialog.
									deleteHomework(h.getPosition());
									refreshAdapter();
								}

							})
							.show();

							break;
						}
					}

				})
				.show();
				// Returning true consumes the long click, so onItemClick does not also fire.
				return true;
	}

	/**
	 * Builds a new HomeworkAdapter from the query for the selected filter, not from the homework
	 * field, and sorts it first. For filters 1 to 3, an empty result resets the spinner to 0 and
	 * shows a toast, and the changed selection leads back here through onItemSelected with filter
	 * 0. Only filter 0 shows the placeholder when empty.
	 */
	private void refreshAdapter(){
		switch(spFilter.getSelectedItemPosition()){
		case 0:
			Vector<Homework> undone = Homework.getUndoneHomework(activity);
			if(undone.size() == 0)
				noHomework(true);
			else {
				// Ascending days left puts the nearest due date first.
				undone = sortHomework(undone, false);
				homeworkAdapter = new HomeworkAdapter(activity, undone, this);
				homeworkListView.setVisibility(View.VISIBLE);
				homeworkListView.setAdapter(homeworkAdapter);
				noHomework(false);
			}
			break;
		case 1:

			forNextLesson = Homework.getHomeworkForNextLesson(context);
			if(forNextLesson.size() == 0){
				spFilter.setSelection(0);

				Calendar calendar;

				// The date named in the toast comes from the A/B-week or the plain next-lesson
				// calculation, depending on the setting.
				if(stundenplan.abWeekIsEnabled())
					calendar = Tools.getNextLessonCalendarAB(activity);
				else 
					calendar = Tools.getNextLessonCalendar(activity);


				Toast.makeText(context, String.format(context.getString(R.string.noHomeworkForNextLesson), Tools.formatCalendar(getActivity(), calendar, true)), Toast.LENGTH_LONG).show();
			} else {
				forNextLesson = sortHomework(forNextLesson, false);
				homeworkAdapter = new HomeworkAdapter(activity, forNextLesson, this);
				homeworkListView.setAdapter(homeworkAdapter);
				noHomework(false);
			}
			break;
		case 2:

			Vector<Homework> homeworkForToday = Homework.getHomeworkForToday(activity);
			if(homeworkForToday.size() == 0){
				spFilter.setSelection(0);
				Toast.makeText(context, R.string.noHomeworkForToday, Toast.LENGTH_LONG).show();
			} else {
				homeworkForToday = sortHomework(homeworkForToday, false);
				homeworkAdapter = new HomeworkAdapter(activity, homeworkForToday, this);
				homeworkListView.setAdapter(homeworkAdapter);
				noHomework(false);
			}
			break;
		case 3:

			Vector<Homework> done = Homework.getDoneHomework(context);
			if(done.size() == 0){
				spFilter.setSelection(0);
				Toast.makeText(context, R.string.noDoneHomework, Toast.LENGTH_LONG).show();
			} else {
				// Done entries are sorted the other way, with the most days left first.
				done = sortHomework(done, true);
				homeworkAdapter = new HomeworkAdapter(activity, done, this);
				homeworkListView.setAdapter(homeworkAdapter);
				noHomework(false);
			}

			break; 
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent i = new Intent(activity, ShowHomeworkActivity.class);
		// The stored position is passed rather than the row index, because filtered and sorted
		// rows do not follow the stored order.
		i.putExtra("homeworkPosition", ((Homework)parent.getItemAtPosition(position)).getPosition());
		startActivityForResult(i, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		refreshAdapter();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Shows either the list or the placeholder; the placeholder also opens the create screen
	 * through onClick.
	 */
	private void noHomework(boolean empty){
		homeworkListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		noHomework.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/**
	 * index must be a valid index into homework; image files go first, then the entry is removed
	 * from the list and from the database at the same index.
	 */
	private void deleteHomework(int index){
		if(homework.elementAt(index).getImageFilePaths().size() > 0){

			for(String path : homework.elementAt(index).getImageFilePaths()){
				File dir = new File(Environment.getExternalStorageDirectory(), ".mmi.android.timetable/Homework");
				File f = new File(dir, path);
				Log.d(this.toString(), "File: "+f.getAbsolutePath());
				f.delete();
			}

		}

		HomeworkWidgetProvider.update(context);
		homework.remove(index);
		new HomeworkDatabase(context).remove(index);
	}

	@Override
	public void onUpdate() {
		homework = stundenplan.getHomework();
		refreshAdapter();
	}

	@Override
	public void onCheckChanged() {
		// The first checked row starts the action mode; unchecking the last one ends it and
		// re-enables the filter spinner.
		if(homeworkAdapter.getSelectedHomework().size() > 0 && mode == null){
			mode = ((MmiActivity)getActivity()).startSupportActionMode(new ActionMode());
		} else if(homeworkAdapter.getSelectedHomework().size() == 0){
			mode.finish();
			mode = null;
			spFilter.setEnabled(true);
		}
	}

	/**
	 * While the action mode is open the spinner stays disabled, so the filter cannot change under
	 * the checked rows.
	 */
	class ActionMode implements android.support.v7.view.ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
			spFilter.setEnabled(false);
			mode.getMenuInflater().inflate(R.menu.homeworkactionmode, menu);
			// In the done filter (index 3) the first action reads "mark as undone"; the done case
			// below checks the same index.
			if(spFilter.getSelectedItemPosition() == 3)
				menu.getItem(0).setTitle(R.string.markAsUndone);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final android.support.v7.view.ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
			case R.id.done: {

				Vector<Homework> homework = homeworkAdapter.getSelectedHomework();

				HomeworkDatabase database = new HomeworkDatabase(activity);

				for(Homework h : homework){
					// In the done filter the checked entries are marked undone, otherwise done,
					// and each is written back by its position.
					if(spFilter.getSelectedItemPosition() == 3) {
						h.setDone(false);
					} else {
						h.setDone(true);
					}
					database.set(h.getPosition(), h);
				}

				refreshAdapter();

				// Finishing the mode calls onDestroyActionMode, which refreshes again and clears
				// the mode field.
				mode.finish();
				HomeworkWidgetProvider.update(activity);

				break;
			}
			case R.id.shareHomework:
				Vector<Homework> selected = homeworkAdapter.getSelectedHomework();
				// Builds one text: a header, then for each entry its subject or the general label,
				// its text and due date, then a closing line.
				String s = getString(R.string.homeworkMultiple) + ":\n\n";

				for(Homework homework : selected)
					s += (((homework.getSubject() == null) ? getString(R.string.general) : homework.getSubject())+"\n"+homework.getHomework() + "\n" + String.format(getString(R.string.untilDate), Tools.formatCalendar(getActivity(), homework.getCalendar(), true))) + "\n\n";

				s += getString(R.string.sharedWithTimetable);

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, s);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareHomeworkMultiple)));

				break;
			case R.id.delete:
				// Deletion needs confirmation; the mode is finished only when the user confirms.
				new AlertDialog.Builder(activity)
				.setMessage(R.string.areYouSure)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Vector<Homework> homework = homeworkAdapter.getSelectedHomework();

						HomeworkDatabase database = new HomeworkDatabase(activity);

						for(Homework h : homework){
							database.remove(h.getPosition());
							stundenplan.getHomework().remove(h.getPosition());
						}

						refreshAdapter();
						mode.finish();
						HomeworkWidgetProvider.update(activity);

						activity.sendDataToClient();
					}
				}).setNegativeButton(R.string.cancel, null)
				.show();
				break;
			default:
				mode.finish();
				break;
			}
			// Runs after any action item; for delete this happens while the dialog is still open,
			// before confirmation.
			if(stundenplan.isTablet())
				((MainActivity)getActivity()).updateListView(MainActivity.HOMEWORK);
			return false;
		}

		@Override
		public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
			// Rebuilds the list, re-enables the filter and clears the outer mode field so the next
			// check can start a new mode.
			refreshAdapter();
			spFilter.setEnabled(true);
			HomeworkFragment.this.mode = null;
		}

	}

	@Override
	public void onClick(View v) {
		// The floating button and the placeholder both open CreateHomeworkActivity with request
		// code 0; a RESULT_OK then reloads through onActivityResult.
		if(v.getId() == R.id.llNoHomework || v.getId() == R.id.fabbutton)
			startActivityForResult(new Intent(activity, CreateHomeworkActivity.class), 0);
	}

}
