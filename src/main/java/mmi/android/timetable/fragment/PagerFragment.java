package mmi.android.timetable.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shamanland.fab.FloatingActionButton;

import mmi.android.timetable.R;

/**
 * Pager whose pages come either from views or from fragments, plus an optional floating action
 * button.
 */
public class PagerFragment extends MmiFragment implements View.OnClickListener {

    /** the floating action button (FAB) */
    private FloatingActionButton fab;

    /** a page showing one of the views set for the pager */
    public static class SectionFragment extends Fragment {

        /** argument key: the index of the page */
        static final String ARG_SECTION_NUMBER = "number";

        private int index;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
            // The page reads the views its own pager fragment stored with set(View[], ...).
            return ((PagerFragment) getParentFragment()).views[index];
        }
    }

    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            // A null views array selects fragment mode; each set() call clears the other array.
            if (views == null)
                fragment = frags[i];
            else {
                fragment = new SectionFragment();
                Bundle args = new Bundle();
                args.putInt(SectionFragment.ARG_SECTION_NUMBER, i);
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so frags or views must be at least as long.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /** bundle-field: "index of the opened pager" */
    public static final String PAGER_INDEX = "pagerIndex";

    /** the index of the selected pager tab */
    private int pagerIndex = -1;

    /** the views shown in the pager */
    private View[] views;

    /** the fragments shown in the pager */
    private Fragment[] frags;

    /** the root view of this fragment */
    private View rootView;

    /** the titles of the pager tabs */
    private String[] titles;

    private PagerAdapter pagerAdapter;

    /** the floating action buttons color */
    private int color = -1;

    /** the floating action buttons opacity degree */
    private float alpha = -1;

    /** the floating action buttons drawable */
    private int drawable = -1;

    /** the pager instance */
    protected ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tabs_layout, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // -1 means no preset tab, so the pager opens on its first page.
        if (pagerIndex != -1)
            pager.setCurrentItem(pagerIndex, true);

        // configure the floating action button
        fab = (FloatingActionButton) rootView.findViewById(R.id.tabs_layout_fabbutton);
        // The button is only shown and wired up if setFloatingActionbutton ran before this view
        // was created.
        if (drawable != -1) {
            fab.setVisibility(View.VISIBLE);
            fab.setColor(color);
            // View.setAlpha exists only from Honeycomb on; older devices keep full opacity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                fab.setAlpha(alpha);
            fab.setImageDrawable(getResources().getDrawable(drawable));
            fab.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onUpdate() {

    }

    /**
     * configures a floating action button which can be added to this fragment
     * @param color the color of the button as ARGB int
     * @param alpha the opacity degree of the button
     * @param drawable the button image's drawable resource number
     */
    protected void setFloatingActionbutton(int color, float alpha, int drawable) {
        this.color = color;
        this.alpha = alpha;
        this.drawable = drawable;
    }

    /**
     * sets the index of the pager tab which should be shown on opening this fragment
     * @param pagerIndex the index of the pager tab to be focused
     */
    protected void setPagerIndex(int pagerIndex) { this.pagerIndex = pagerIndex; }

	/**
	 * Must be called before onCreateView, which builds the adapter from these arrays.
	 */
	protected void set(View[] views, String[] titles) {
        frags = null;
        this.views = views;
        this.titles = titles;
	}

    protected void set(Fragment[] frags, String[] titles) {
        this.views = null;
        this.frags = frags;
        this.titles = titles;
    }

    protected void refreshPager() { }

    /**
     * returns the index of the selected tab
     * @return the index of the selected tab
     */
    protected int getSelectedTabIndex() { return pager.getCurrentItem(); }

    @Override
    public void onClick(View v) {

    }
}
