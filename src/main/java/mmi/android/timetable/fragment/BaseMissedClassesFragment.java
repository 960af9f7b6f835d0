/*
 * Shows missed-class statistics in one of two modes, chosen by whether a subject was set before
 * the view is built. Without a subject, the list holds subjects, and tapping a row opens that
 * subject's detail. With a subject, the list holds that subject's missed classes under a header
 * row. Long-pressing a row opens a menu that deletes records or changes their excused flag, in
 * both the database and the shared list held by the application object. Subclasses supply the
 * adapter, lists and counts. They do so through the fields and the update hook, which this class
 * calls after each change.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.AddMissedClasses;
import mmi.android.timetable.activity.EditMissedClassAcitivity;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MissedClassesActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.activity.SubjectMissedClassesActivity;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.object.AutoResizeTextView;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.object.Subject;

public class BaseMissedClassesFragment extends MmiFragment implements
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Attached to the list only once, in onCreateView. If this field is assigned again later, the
	 * list does not see the new adapter unless it is set on the list again.
	 */
	protected ArrayAdapter adapter;

	/**
	 * Optional filter. When null, the bulk actions in onItemLongClick use every missed class of
	 * the subject, regardless of category.
	 */
	protected MissedClassCategory category;
	public boolean init;
	protected ListView lvSubjects;
	/**
	 * Parent fragment that owns the pager pages. It must be set before any click, long-click or
	 * activity result, since those paths dereference it without a null check.
	 */
	protected MissedClassesFragment missedClassesFragment;
	protected View noMissedClasses;
	protected Stundenplan stundenplan;

	/**
	 * Selects the mode: null means the subject-list mode, non-null means the single-subject mode.
	 * It must be set before onCreateView, because that method decides from it whether to add the
	 * header row.
	 */
	protected Subject subject;

	/**
	 * Backs the rows in subject-list mode. List positions map directly onto it, because no header
	 * row is added in that mode.
	 */
	protected Vector<Subject> subjects;

	protected AutoResizeTextView tvExcused;
	protected AutoResizeTextView tvExcusedTitle;
	protected AutoResizeTextView tvTotal;
	protected AutoResizeTextView tvWithoutExcuse;
	protected AutoResizeTextView tvWithoutExcuseTitle;

	/**
	 * Missed classes shown in single-subject mode. List position p maps to element p-1, because of
	 * the header row.
	 */
	protected Vector<MissedClass> vmc;
	/**
	 * Intent extra key that carries the subject's global index to SubjectMissedClassesActivity.
	 */
	public static final String SUBJECT_POS = "subjectPos";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onUpdate() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fehlstunden, container, false);
		// The application object holds the shared subject and missed-class lists that every action
		// below reads and changes.
		stundenplan = (Stundenplan) getActivity().getApplicationContext();

		noMissedClasses = v.findViewById(R.id.fehlstunden_noHoursAbsent);

		noMissedClasses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Adding a missed class needs a subject to attach it to. With no subjects, only a
				// toast is shown.
				if (stundenplan.getSubjects().size() != 0) {
					startActivityForResult(new Intent(getActivity(),
							AddMissedClasses.class), 0);
				} else
					Toast.makeText(getActivity(),
							R.string.noSubjectsAvailable, Toast.LENGTH_LONG)
							.show();
			}
		});

		tvTotal = (AutoResizeTextView) v.findViewById(R.id.totalMissedClasses2);
		tvTotal.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/robotoLight.ttf"));
		tvTotal.setSingleLine(true);
		tvTotal.setTextSize(50);
		tvTotal.setMaxTextSize(500);
		tvTotal.resizeText();

		tvExcused = (AutoResizeTextView) v.findViewById(R.id.excused2);
		tvExcused.setVisibility(View.VISIBLE);
		tvExcused.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/robotoLight.ttf"));
		tvExcused.setSingleLine(true);
		tvExcused.setTextSize(25);
		tvExcused.setMaxTextSize(500);
		tvExcused.resizeText();
		tvExcused.setTextColor(0xFF99CC00);

		tvWithoutExcuse = (AutoResizeTextView) v
				.findViewById(R.id.withoutExcuse2);
		tvWithoutExcuse.setVisibility(View.VISIBLE);
		tvWithoutExcuse.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/robotoLight.ttf"));
		tvWithoutExcuse.setSingleLine(true);
		tvWithoutExcuse.setTextSize(25);
		tvWithoutExcuse.setMaxTextSize(500);
		tvWithoutExcuse.resizeText();
		tvWithoutExcuse.setTextColor(0xffcc0000);

		lvSubjects = (ListView) v.findViewById(R.id.categoriesListView);
		lvSubjects.setDivider(null);

		lvSubjects.setAdapter(adapter);
		// In single-subject mode, a non-clickable header is added above the rows. Every list
		// position then shifts by one, which the long-click handler undoes with position-1.
		if (subject != null) {
			LinearLayout header = new LinearLayout(getActivity());
			header.setPadding(0, 0, 0, 10);

			TextView tvSubject = new TextView(getActivity());

			tvSubject.setTextSize(25);
			tvSubject.setText(subject.toString());
			header.addView(tvSubject);

			lvSubjects.addHeaderView(header, null, false);
		}

		AutoResizeTextView tvTotalTitle = (AutoResizeTextView) v
				.findViewById(R.id.totalMissedClasses1);
		tvTotalTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/robotoLight.ttf"));
		tvTotalTitle.setSingleLine(true);
		tvTotalTitle.setTextSize(45);
		tvTotalTitle.setMaxTextSize(500);
		tvTotalTitle.resizeText();

		tvExcusedTitle = (AutoResizeTextView) v.findViewById(R.id.excused1);
		tvExcusedTitle.setVisibility(View.VISIBLE);
		tvExcusedTitle.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/robotoLight.ttf"));
		tvExcusedTitle.setSingleLine(true);
		tvExcusedTitle.setTextSize(25);
		tvExcusedTitle.setMaxTextSize(500);
		tvExcusedTitle.resizeText();

		tvWithoutExcuseTitle = (AutoResizeTextView) v
				.findViewById(R.id.withoutExcuse1);
		tvWithoutExcuseTitle.setVisibility(View.VISIBLE);
		tvWithoutExcuseTitle.setTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/robotoLight.ttf"));
		tvWithoutExcuseTitle.setSingleLine(true);
		tvWithoutExcuseTitle.setTextSize(25);
		tvWithoutExcuseTitle.setMaxTextSize(500);
		tvWithoutExcuseTitle.resizeText();

		lvSubjects.setOnItemLongClickListener(this);
		lvSubjects.setOnItemClickListener(this);

		// The footer leaves 72dp of empty, non-clickable space below the last row. The height is
		// converted to pixels with the screen density; for example, a density of 2.0 gives 144 px.
		LinearLayout placeHoler = new LinearLayout(getActivity());
        placeHoler.setLayoutParams(new AbsListView.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (72 * getResources().getDisplayMetrics().density)));
		lvSubjects.addFooterView(placeHoler, null, false);

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long id) {
		// A plain tap only navigates in subject-list mode. In single-subject mode it opens the
		// same menu as a long press.
		if (subject == null) {
			// Converts the row's subject into its index in the global subject list, which is what
			// both navigation paths pass on.
			int subIndex = Subject.getSubjectIndex(subjects.get(position));
			if (stundenplan.isTablet()) {
				((MainActivity) getActivity()).setCurrentFragment(
						new SubjectMissedClassesFragment(),
						new MissedClassesFragment(), true);
				stundenplan.setSubjectPosition(subIndex);
			}else{
				Intent intent = new Intent(getActivity(),
						SubjectMissedClassesActivity.class);
				intent.putExtra(SUBJECT_POS, subIndex);
                // The current pager tab and action-bar navigation index are passed along as
                // extras, because this activity finishes right after the new one is started.
                intent.putExtra("pagerIndex",missedClassesFragment.getSelectedTabIndex());
                intent.putExtra("categoryIndex",((MmiActivity)getActivity()).getSupportActionBar().getSelectedNavigationIndex());
				startActivityForResult(intent, Activity.RESULT_OK);
				getActivity().finish();
			}
		} else {
			onItemLongClick(adapterView, view, position, id);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after an add or edit activity reports success. It refreshes the first three pager
		// pages, so pagerFrags must hold at least three fragments.
		if (resultCode == Activity.RESULT_OK) {

			missedClassesFragment.pagerFrags[0].update(getActivity(), false);
			missedClassesFragment.pagerFrags[1].update(getActivity(), false);
			missedClassesFragment.pagerFrags[2].update(getActivity(), false);

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			final int position, long id) {
		if (subject == null) {

			// Subject-list menu. The positions 0 to 2 of these labels match the cases of the
			// switch below.
			final String[] actions = { getString(R.string.delete),
					getString(R.string.markAsExcused),
					getString(R.string.markAsUnexcused) };

			new MaterialDialog.Builder(getActivity()).title(R.string.hoursAbsent)
					.items(actions)
					.itemsCallback(new ListCallback() {
						@Override
						public void onSelection(MaterialDialog materialDialog, View view, final int which, String text) {
							final Subject selectedSubject = subjects.get(position);

							Vector<MissedClass> classes;
							// Which records the bulk action affects depends on the runtime
							// subclass. Unexcused and excused pages act only on their own kind,
							// any other page acts on all, and each choice is narrowed further by
							// category when one is set.
							if (BaseMissedClassesFragment.this instanceof UnexcusedMissedClassesFragment) {
								if (category == null)
									classes = MissedClass
											.getUnexcusedMissedClassesForSubject(selectedSubject);
								else
									classes = MissedClass
											.getUnexcusedMissedClassForCategoryAndSubject(
													selectedSubject, category);
							} else if (BaseMissedClassesFragment.this instanceof ExcusedMissedClassesFragment) {
								if (category == null)
									classes = MissedClass
											.getExcusedMissedClassesForSubject(selectedSubject);
								else
									classes = MissedClass
											.getExcusedMissedClassForCategoryAndSubject(
													selectedSubject, category);
							} else {
								if (category == null)
									classes = MissedClass
											.getMissedClassesForSubject(selectedSubject);
								else
									classes = MissedClass.getMissedClassesForCategoryAndSubject(
											category, selectedSubject);
							}
							// The menu items are numbered in the order of the actions array.
							switch (which) {
								case 0:
									new AlertDialog.Builder(getActivity())
											.setMessage(R.string.areYouSure)
											.setNegativeButton(R.string.cancel, null)
											.setPositiveButton(R.string.delete,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialogInterface, int i) {
															MissedClassDatabase mcDatabase = new MissedClassDatabase(getActivity());

															Subject subject = subjects.get(position);

															// Iterating from the end lets classes.remove(j) drop
															// the current element without shifting those still
															// to be visited. The global index is looked up fresh
															// for each record, before it is removed from both
															// the shared list and the database.
															for (int j = classes.size() - 1; j >= 0; j--) {
																int index = MissedClass.getIndex(classes.get(j));
																stundenplan.getMissedClasses()
																		.remove(index);
																mcDatabase.remove(index);
																classes.remove(j);
															}

															update(getActivity(), true);

														}
													}).show();
									subjects = MissedClass.getSubjectsWithMissedClasses();
									break;
								// Marks every listed record of the subject as excused, writes each
								// one back at its global index, and then refreshes the parent.
								case 1:
									MissedClassDatabase mcDatabase = new MissedClassDatabase(getActivity());
									for (MissedClass mc : classes) {

										if (mc.getSubject().equals(selectedSubject)) {
											mc.setExcused(true);

											mcDatabase.set(MissedClass.getIndex(mc), mc);
										}
									}
									missedClassesFragment.update();
									break;
								// Same as case 1, but clears the excused flag.
								case 2:
									MissedClassDatabase mcDatabase2 = new MissedClassDatabase(getActivity());
									for (MissedClass mc : classes) {

										if (mc.getSubject().equals(selectedSubject)) {
											mc.setExcused(false);

											mcDatabase2.set(MissedClass.getIndex(mc), mc);
										}
									}
									missedClassesFragment.update();
									break;
							}

							// Runs after every selection. For a delete, this means it runs before
							// the user has confirmed or cancelled.
							update(getActivity(), true);
						}
					}).build().show();

		} else {
            // the subject header occupies the first list row
            final int listIndex=position-1;
			// Global index of the pressed record. It is captured once and reused by every action,
			// including the delayed delete confirmation.
			final int index = MissedClass.getIndex(vmc
					.get(listIndex));

			// The toggle label offers the opposite of the record's current state.
			final String exLabel = stundenplan.getMissedClasses().get(
					index).isExcused() ? getString(R.string.markAsUnexcused)
					: getString(R.string.markAsExcused);

			final String[] actions = { getString(R.string.edit), exLabel,
					getString(R.string.delete) };

			new MaterialDialog.Builder(getActivity()).title(R.string.hoursAbsent)
					.items(actions)
					.itemsCallback(new ListCallback() {
						@Override
						public void onSelection(MaterialDialog materialDialog, View view, int which, String text) {
							MissedClass mc;
							MissedClassDatabase mcDatabase;
							switch (which) {
								case 0:
									Intent intent = new Intent(getActivity(), EditMissedClassAcitivity.class);
									intent.putExtra("missed_class_index", index);
									// Request code 1. On success, onActivityResult refreshes the
									// pager pages.
									startActivityForResult(intent, 1);
									break;
								case 1:
									mc = stundenplan.getMissedClasses().get(index);
									mc.setExcused(!mc.isExcused());
									mcDatabase = new MissedClassDatabase(getActivity());
									mcDatabase.set(index, mc);
									missedClassesFragment.update();
									break;
								case 2:
									new AlertDialog.Builder(getActivity())
											.setMessage(R.string.areYouSure)
											.setNegativeButton(R.string.cancel, null)
											.setPositiveButton(R.string.delete,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialogInterface, int i) {
															// The database and the shared list are both changed
															// at the index captured earlier, and the view's list
															// at the header-adjusted position. All three must
															// refer to the same record.
															MissedClassDatabase mcDatabase = new MissedClassDatabase(getActivity());
															mcDatabase.remove(index);
															stundenplan.getMissedClasses().remove(index);
															vmc.remove(listIndex);
															int total = MissedClass.getTotalAmount(subject);
															// When the last missed class of this subject is
															// gone, the detail view is left. On a tablet the
															// overview fragment replaces it; on a phone the
															// overview activity is started and this one
															// finishes. Otherwise the parent only refreshes.
															if (total == 0) {
																if (stundenplan.isTablet()) {
																	((MainActivity) getActivity()).setCurrentFragment(new MissedClassesFragment(), null, true);
																	// The overview's index, so that a restart opens it again.
																	stundenplan.setFragmentIndex(MainActivity.HOLIDAYS);
																} else {
																	getActivity().startActivity(new Intent(getActivity(), MissedClassesActivity.class));
																	getActivity().finish();
																}

															} else {
                                                                missedClassesFragment.update();
															}
														}
													}).show();
									break;
							}
						}
					}).build().show();
		}
		// Returning true consumes the long press, so a tap is not also reported for the same
		// gesture.
		return true;
	}

	/**
	 * Does nothing here. Calls from the menus only have an effect where a subclass overrides it;
	 * the boolean is passed through unchanged.
	 */
	public void update(Context context, boolean update) {

	}

	/**
	 * Category filter used by the bulk actions. Null means no filter.
	 */
	public void setCategory(MissedClassCategory category) {
		this.category = category;
	}

	public void setMissedClassesFragment(MissedClassesFragment missedClassesFragment) {
		this.missedClassesFragment = missedClassesFragment;
	}

	/**
	 * Must be called before onCreateView for the header row and single-subject mode to apply.
	 */
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
}
