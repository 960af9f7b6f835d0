/*
 * Shows the user's missed classes in three pager tabs (all, unexcused, excused) and filters them
 * by a category picked from the action bar's list navigation. set() builds the tab fragments, each
 * linked back to this fragment, before the superclass's onCreateView builds the pager from them.
 * Picking a category, marking everything excused, or returning from a started activity with
 * RESULT_OK all end in update(), which refreshes the tabs. The floating action button opens the
 * screen for adding a missed class.
 */
package mmi.android.timetable.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Vector;

import mmi.android.timetable.R;
import mmi.android.timetable.activity.AddMissedClasses;
import mmi.android.timetable.activity.MainActivity;
import mmi.android.timetable.activity.MissedClassCategoryActivity;
import mmi.android.timetable.activity.MmiActivity;
import mmi.android.timetable.activity.Stundenplan;
import mmi.android.timetable.database.MissedClassDatabase;
import mmi.android.timetable.object.MissedClass;
import mmi.android.timetable.object.MissedClassCategory;
import mmi.android.timetable.tools.Constants;

public class MissedClassesFragment extends PagerFragment{


    /** state: "category change" */
    public static final int REQUEST_CATEGORY_CHANGE = 34;

    /** bundle-field: "the index of the selected category" */
    public static final String CATEGORY_INDEX = "categoryIndex";

    /** the fragments concerned with missed classes of different types */
    protected BaseMissedClassesFragment[] pagerFrags;

    /** the actionbar listener */
    private ActionBar.OnNavigationListener listener;

    /** the application context */
    private Stundenplan stundenplan;

    /** the actionbar adapter */
    private ArrayAdapter<String> abAdapter;

    /** a vector containing the missed class categories */
    private Vector<String> vCategories;

    /** the index of the selected category (-1 => none selected) */
    private int categoryIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        stundenplan = (Stundenplan) getActivity().getApplicationContext();

        // cancel the missed-class notification
        ((NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(Constants.MISSED_CLASS_NOTIFICATION_KEY);

        // configure the actionbar
        ActionBar actionbar = ((MmiActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionbar.setDisplayShowTitleEnabled(false);

            // set the NavigationListener
            listener = new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    // Positions follow the spinner order built in updateCategorySpinner: 0 is "all
                    // categories" (null category), 1 is "general" (a category with an empty name),
                    // and 2 onward are user categories; for example, position 4 maps to element 4
                    // - 2 = 2 of the stored categories.
                    int navigationItemCount = 2;
                    MissedClassCategory category;

                    if (itemPosition > navigationItemCount - 1) { // user-made missed class categories will be navigation items starting with the third position
                        category = stundenplan.getMissedClassCategories().elementAt(itemPosition - navigationItemCount);
                    } else if (itemPosition == navigationItemCount - 1) { // persistent 'General' category
                        category = new MissedClassCategory("");
                    } else // persistent 'All Categories' category
                        category = null;

                    // The same category goes to every tab so that all three show the same filter.
                    for (BaseMissedClassesFragment frag : pagerFrags)
                        frag.setCategory(category);

                    update();
                    return true;
                }
            };
        }

		set();
        updateCategorySpinner();
        // The saved index can only be applied after updateCategorySpinner has given the action bar
        // its items.
        if (categoryIndex != -1) actionbar.setSelectedNavigationItem(categoryIndex);

        // This has to run before super.onCreateView, which reads the stored color, alpha and
        // drawable when it configures the button.
        setFloatingActionbutton(0xffff4444, 0.95f, R.drawable.ic_fab_add);
		// The superclass inflates the tab layout and creates the pager from the fragments and
		// titles passed in set().
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onClick(View v) {

        // Adding a missed class needs at least one subject; otherwise only a toast is shown.
        if (stundenplan.getSubjects().size() != 0) {
            Intent addClass = new Intent(getActivity(), AddMissedClasses.class);
            startActivityForResult(addClass, 0);
        } else
            Toast.makeText(getActivity(), R.string.noSubjectsAvailable, Toast.LENGTH_LONG).show();

    }

	protected void set() {
		// The number of titles sets the number of tabs, and each title's index must match the
		// fragment at the same index in pagerFrags.
		String[] titles = {getString(R.string.all_female), getString(R.string.unexcused), getString(R.string.excused)};

		pagerFrags = new BaseMissedClassesFragment[titles.length];
		pagerFrags[0] = new TotalMissedClassesFragment();
		pagerFrags[0].setMissedClassesFragment(this);
		pagerFrags[1] = new UnexcusedMissedClassesFragment();
		pagerFrags[1].setMissedClassesFragment(this);
		pagerFrags[2] = new ExcusedMissedClassesFragment();
		pagerFrags[2].setMissedClassesFragment(this);

		super.set(pagerFrags, titles);
	}

    /**
     * sets the index of the selected category
     * @param index the index of the selected category
     */
    public void setSelectedCategory(int index) { categoryIndex = index; }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.missed_classes_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			getActivity().finish();
		else if (item.getItemId() == R.id.missed_classes_menu_markExcused) {
            // Every stored missed class is flagged as excused and written back to the database at
            // the index MissedClass.getIndex gives for it.
            MissedClassDatabase db = new MissedClassDatabase(getActivity());
            Vector<MissedClass> excuses = stundenplan
                    .getMissedClasses();
            for (MissedClass c : excuses) {
                c.setExcused(true);
                db.set(MissedClass.getIndex(c), c);
            }
            update();
		} else {
            // Any other menu item opens category management; the "select" extra is passed as
            // false.
            Intent intent = new Intent(getActivity(), MissedClassCategoryActivity.class);
            intent.putExtra("select", false);
            startActivityForResult(intent, REQUEST_CATEGORY_CHANGE);
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any activity that returns RESULT_OK refreshes the
        // tabs and rebuilds the category list, which picks up added or removed categories.
        if (resultCode == Activity.RESULT_OK) {
            update();
            updateCategorySpinner();
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void update() {
        // While the fragment is detached there is no activity, and the refresh is skipped.
        if (getActivity() != null) {
		    if (stundenplan.isTablet())
			    ((MainActivity) getActivity()).updateListView(MainActivity.HOURS_ABSENT);

            for (BaseMissedClassesFragment f : pagerFrags)
                if (f.init)
                    f.update(getActivity(), false);
        }
	}

    private void updateCategorySpinner() {
        ActionBar ab = ((MmiActivity) getActivity()).getSupportActionBar();
        if (ab != null) {

            // The list is rebuilt from scratch each time: two fixed entries first, then the user
            // categories, keeping the position mapping the navigation listener relies on.
            vCategories = new Vector<String>();
            vCategories.add(getString(R.string.allCategories));
            vCategories.add(getString(R.string.general));

            Vector<String> vTmp = MissedClassCategory.getCategoriesAsStrings(stundenplan.getMissedClassCategories());
            vCategories.addAll(vTmp);

            abAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_white, vCategories);

            // The adapter is reattached with the same listener, so selections keep going through
            // the position mapping.
            ab.setListNavigationCallbacks(abAdapter, listener);
        }
    }

    /**
     * Left empty, so sync broadcasts handled by the base fragment do not refresh this screen.
     */
    @Override
    public void onUpdate() {

    }
}
