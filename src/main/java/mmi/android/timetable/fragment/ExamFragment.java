/*
 * Shows the exams on two swipeable pages, upcoming and closed, where each page is a
 * SectionFragment that lists its exams through an ExamAdapter. onCreateView of the outer fragment
 * fills static fields (activity, application object, exam list, pager, pager adapter) that the
 * nested static SectionFragment and its dialog callbacks read, so it has to run before any page is
 * built. Creating, viewing and editing exams happen in separate activities. A RESULT_OK coming
 * back replaces the whole ExamFragment with a new instance, which reloads the lists. A long press
 * offers edit or delete, and delete removes the exam's images, grade, database row and list entry
 * before refreshing the lists and the widget.
 */
package mmi.android.timetable.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.shamanland.fab.FloatingActionButton;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.CreateExamActivity;
import mmi.android.timetable.activity.EditExamActivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.ShowExamActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.adapter.ExamAdapter;
import mmi.android.timetable.database.ExamDatabase;
import mmi.android.timetable.object.Exam;
import mmi.android.timetable.object.Grade;
import mmi.android.timetable.widget.ExamWidgetProvider;

@SuppressLint("ValidFragment")
public class ExamFragment extends MmiFragment implements View.OnClickListener {


	/**
	 * These static fields are shared between the outer fragment and every SectionFragment.
	 * examAdapter holds whichever page adapter refreshAdapter built last, and the delete callback
	 * notifies that one.
	 */
	private static ExamAdapter examAdapter;
	private static ViewPager pager;
	private static SectionsPagerAdapter adapter;
	private static Stundenplan stundenplan;
	private static Context context;
	private static MmiActivity activity;
	private static Vector<Exam> exams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained instance survives configuration changes, and setHasOptionsMenu makes the
		// framework call onCreateOptionsMenu and onOptionsItemSelected.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.tabs_layout, container, false);
		activity = (MmiActivity) getActivity();
		context = activity.getApplicationContext();
		// The application object is looked up only while the static field is still null, so later
		// instances reuse it.
		if (stundenplan == null)
			stundenplan = (Stundenplan) context.getApplicationContext();
		// The delete dialog uses this list to find the exam whose grade has to be removed.
		exams = stundenplan.getExams();
		pager = (ViewPager) v.findViewById(R.id.pager);

		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		adapter = new SectionsPagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		FloatingActionButton fab = (FloatingActionButton) v
				.findViewById(R.id.tabs_layout_fabbutton);
		fab.setVisibility(View.VISIBLE);
		fab.setColor(0xFFFF4444);
		// View.setAlpha exists only from Honeycomb on, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			fab.setAlpha(0.95f);
		fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_fab_add));
		fab.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View view) {
		// The result comes back to onActivityResult below with request code 0.
		startActivityForResult(new Intent(activity, CreateExamActivity.class),
				0);
		// On phones the hosting activity closes after launching the create screen, while on
		// tablets it stays open.
		if (!stundenplan.isTablet())
			getActivity().finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (stundenplan == null) {
			stundenplan = (Stundenplan) getActivity().getApplicationContext();
		}
		inflater.inflate(R.menu.exammenu, menu);
		
		// The notification toggle is hidden on Gingerbread MR1 and older.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
			menu.findItem(R.id.examNotifications).setVisible(false);
		
		menu.findItem(R.id.examNotifications).setChecked(stundenplan.isExamNotification());
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK rebuilds the screen, whatever the request code. It puts a new ExamFragment
		// into l2 on tablets and into placeholder otherwise, and the new instance rereads the
		// exams in onCreateView.
		if (resultCode == Activity.RESULT_OK) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(activity.isTablet() ? R.id.l2 : R.id.placeholder,
					new ExamFragment());
			ft.commit();

			// The cast assumes that on tablets the host is MainActivity, whose exam list is
			// refreshed as well.
			if (stundenplan.isTablet()) {
				((MainActivity) getActivity()).updateListView(MainActivity.EXAMS);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.examNotifications:
			// The check mark is flipped by hand and then the new state is stored on the
			// application object.
			item.setChecked(!item.isChecked());
			stundenplan.setExamNotification(item.isChecked());
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This is a bubble sort by getDaysLeft, fewest days first, and passes repeat until one pass
	 * makes no swap. For example, days 5, 2, 9 become 2, 5, 9 in the first pass, and the second
	 * pass finds nothing to swap and ends. Equal values are not swapped, so ties keep their order.
	 * Callers must use the returned vector, because each swap builds a new one.
	 */
	private static Vector<Exam> sortExams(Vector<Exam> exams) {
		int size = exams.size();
		if (size != 0) {
			boolean sorted = false;
			while (sorted == false) {
				sorted = true;
				for (int i = 1; i < size; i++) {
					if (exams.elementAt(i).getDaysLeft() < exams.elementAt(i - 1)
							.getDaysLeft()) {
						exams = swapExams(exams, i, i - 1);
						sorted = false;
					}
				}
			}
		}
		return exams;
	}


	/**
	 * The vector is copied to an array, the two positions are exchanged, and the result goes into
	 * a new vector, so the argument itself is left as it was.
	 */
	private static Vector<Exam> swapExams(Vector<Exam> exams, int pos1, int pos2) {
		Exam[] e = new Exam[exams.size()];
		for (int i = 0; i < e.length; i++) {
			e[i] = exams.elementAt(i);
		}

		Exam übergang = e[pos1];
		e[pos1] = e[pos2];
		e[pos2] = übergang;

		Vector<Exam> re = new Vector<Exam>();
		for (int i = 0; i < e.length; i++) {
			re.add(e[i]);
		}

		return re;
	}

	@Override
	public void onUpdate() {
		// A fresh adapter makes the pager rebuild its pages, and the current page is read first so
		// that it can be selected again afterwards.
		int pos = pager.getCurrentItem();
		pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(pos);
	}

	/**
	 * There are two fixed pages, 0 for upcoming and 1 for closed, and getItem always creates a new
	 * SectionFragment.
	 */
	class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			// The page index travels in the arguments, so it is still there when
			// FragmentStatePagerAdapter restores a destroyed page.
			args.putInt(SectionFragment.ARG_SECTION_NUMBER, position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String string;
			// Every position other than 0 gets the closed title.
			switch (position) {
			case 0:
				string = getString(R.string.upcoming);
				break;
			default:
				string = getString(R.string.closed);
			}
			return string;
		}
	}

	/**
	 * One page of the pager, which reads the outer class's static fields. upcoming and closed
	 * start empty, and onCreateView loads only the list that belongs to its own page.
	 */
	public static class SectionFragment extends Fragment implements
			AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

		public static final String ARG_SECTION_NUMBER = "section_number";
		public Vector<Exam> upcoming;
		public Vector<Exam> closed;
		private int pageIndex;
		private ListView examListView;
		private Calendar soon;
		private Calendar now;
		private View noExams;

		@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public View onCreateView(final LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			// Both lists start empty, so the size checks below see 0 for the list this page does
			// not load.
			upcoming = new Vector<Exam>();
			closed = new Vector<Exam>();

			pageIndex = getArguments().getInt(ARG_SECTION_NUMBER);
			View view = inflater.inflate(R.layout.exams, container, false);

			now = Calendar.getInstance();
			soon = now;
			soon.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
					(now.get(Calendar.DATE) + 7));

			noExams = view.findViewById(R.id.noExams);
			// Tapping the empty view opens the create screen, and its result arrives at this
			// fragment's onActivityResult.
			noExams.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(activity,
							CreateExamActivity.class), 0);
				}
			});
			examListView = (ListView) view.findViewById(R.id.examListView);
			// This adds a 72 dp blank footer, for example 108 px at density 1.5. Because it is
			// added with isSelectable false, it cannot be clicked.
			LinearLayout placeHoler = new LinearLayout(activity);
			placeHoler
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) (72.0f * getResources()
									.getDisplayMetrics().density)));
			examListView.addFooterView(placeHoler, null, false);
			examListView.setDivider(null);

			// When there are no exams at all, the list is hidden and only the empty view is shown.
			if (stundenplan.getExams() != null
					&& stundenplan.getExams().size() != 0) {
				examListView.setVisibility(View.VISIBLE);
				if (pageIndex == 0) {
					upcoming = Exam.getUpcomingExams();
				}
				// upcoming is sorted on both pages, and on page 1 it is still empty, so sortExams
				// returns at once.
				upcoming = sortExams(upcoming);
				if (pageIndex == 1) {
					closed = Exam.getClosedExams();
				}

				/* NoExams Layout */
				if ((closed.size() == 0 && pageIndex == 1)
						|| (upcoming.size() == 0 && pageIndex == 0)) {
					noExams.setVisibility(View.VISIBLE);
				} else {
					noExams.setVisibility(View.GONE);
				}
				// Only this page's list was loaded, so both lists are empty exactly when this
				// page's own list is empty. For example, on page 0 closed stays empty, so the
				// condition reduces to upcoming being empty. In that case the list is hidden, and
				// otherwise the adapter is built.
				if (upcoming.size() == 0 && closed.size() == 0) {
					noExams.setVisibility(View.VISIBLE);
					noExams();
					examListView.setVisibility(View.GONE);

				} else {
					refreshAdapter(pageIndex);
				}
				examListView.setOnItemClickListener(this);
				examListView.setOnItemLongClickListener(this);

			} else {
				noExams();
			}
			return view;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// This works like the outer onActivityResult, but without the tablet list refresh.
			if (resultCode == Activity.RESULT_OK) {
				FragmentManager fm = activity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(
						activity.isTablet() ? R.id.l2 : R.id.placeholder,
						new ExamFragment());
				ft.commit();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		private void noExams() {
			examListView.setVisibility(View.GONE);
			noExams.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The list row is not the exam's index, since the page is filtered and sorted.
			// getPosition gives the index that the code below uses for the application's exam
			// list, the database row and the edit extra.
			final int pos = ((Exam) parent.getItemAtPosition(position))
					.getPosition();
			String[] items = { getString(R.string.edit),
					getString(R.string.delete) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(R.string.test).setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent i = new Intent(activity,
												EditExamActivity.class);
										i.putExtra("examPosition", pos);
										startActivityForResult(i, 0);
										stundenplan.setExamTypeIndex(-1);
										break;
									case 1:
										AlertDialog.Builder builder = new AlertDialog.Builder(
												activity)
												.setMessage(
														R.string.dialogDeleteExam)
												.setNegativeButton(
														R.string.cancel, null)
												.setPositiveButton(
														R.string.delete,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The exam is read before anything is removed, so
																// its image paths are still available.
																Exam exam = stundenplan
																		.getExams()
																		.elementAt(
																				pos);
																Vector<String> paths = exam
																		.getImagePaths();

																// Images live under .mmi.android.timetable/Exams on
																// external storage. The folders are created when
																// missing, each stored path is resolved against
																// Exams and deleted, and the result of delete is not
																// checked.
																File timetableFolder = new File(
																		Environment
																				.getExternalStorageDirectory(),
																		".mmi.android.timetable");
																if (!timetableFolder
																		.exists()) {
																	timetableFolder
																			.mkdirs();
																}
																File examFolder = new File(
																		timetableFolder,
																		"Exams");
																if (!examFolder
																		.exists()) {
																	examFolder
																			.mkdirs();
																}

																for (String path : paths) {
																	File image = new File(
																			examFolder,
																			path);
																	image.delete();
																}

																ExamDatabase testDatabase = new ExamDatabase(
																		context);

																// DeleteGrade
																Grade.deleteExamGrade(
																		context,
																		exams.elementAt(
																				pos)
																				.getDatabasePosition());

																// The in-memory remove comes after the database
																// delete and shifts every later exam down one index.
																testDatabase
																		.deleteRow(pos);
																stundenplan
																		.getExams()
																		.remove(pos);
																examAdapter
																		.notifyDataSetChanged();
																if (exams.size() == 0) {
																	noExams();
																}

																activity.sendDataToClient();
																adapter.notifyDataSetChanged();

																// Refresh
																upcoming = Exam
																		.getUpcomingExams();
																closed = Exam
																		.getClosedExams();
																refreshAdapter(pager
																		.getCurrentItem());
																ExamWidgetProvider
																		.update(getActivity());
															}

														});
										builder.show();

									default:
										break;
									}
								}
							});
			builder.show();
			return true;
		}

		/**
		 * Page 0 shows upcoming and any other page shows closed. The adapter is stored in the
		 * static field so the delete callback can notify it.
		 */
		private void refreshAdapter(int page) {
			upcoming = sortExams(upcoming);
			examAdapter = new ExamAdapter(activity, R.layout.exam_list_item,
					page == 0 ? upcoming : closed, stundenplan.isShowCommantary());
			examListView.setAdapter(examAdapter);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row is swapped for the exam's own index, which ShowExamActivity receives
			// as the examPosition extra.
			position = ((Exam) parent.getItemAtPosition(position)).getPosition();
			Intent i = new Intent(context, ShowExamActivity.class);
			i.putExtra("examPosition", position);
			startActivityForResult(i, 0);
		}
	}
}
