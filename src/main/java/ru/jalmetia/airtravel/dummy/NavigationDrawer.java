/*
 * Runs the app's side menu: it builds a list of five titled sections with icons, keeps the chosen
 * position and reports each pick to the host activity through NavigationDrawerCallbacks. The
 * activity must call setUp after the fragment exists, which ties the drawer to the action bar's
 * home button; until then a pick only records and reports the position. The chosen position
 * survives recreation through the saved instance state, and the list's checked row follows it.
 */
package ru.jalmetia.airtravel.dummy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.jalmetia.airtravel.R;

/**
 * The navigation drawer: lists the sections in the order of MainActivity's switch and reports the
 * picked position to the activity. At the first start it picks the start screen.
 */
public class NavigationDrawer extends Fragment {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Defaults to 2, the third section of the array built in onCreateView.
     */
    private int mCurrentSelectedPosition = 2;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first start picks a screen. onAttach has already set the callback, but the list
        // and drawer layout do not exist yet, so selectItem just records and reports the position.
        // After a recreation the saved position is only restored, and the callback is not fired
        // again.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        } else {
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array order fixes each section's position, which is the number selectItem reports.
        NavigationModel[] sections = {
                new NavigationModel(getString(R.string.action_find_fly), android.R.drawable.ic_menu_send),
                new NavigationModel(getString(R.string.action_find_hotel), android.R.drawable.ic_menu_myplaces),
                new NavigationModel(getString(R.string.action_main), android.R.drawable.ic_menu_gallery),
                new NavigationModel(getString(R.string.action_settings), android.R.drawable.ic_menu_preferences),
                new NavigationModel(getString(R.string.action_about), android.R.drawable.ic_menu_info_details)};
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<NavigationModel>(getActivity(), android.R.layout.simple_list_item_activated_1, sections) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_activated_1 is a TextView, so the cast holds; the
                // section title and a left-side icon replace the item's default text.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).title);
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
                return view;
            }
        });
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Marks the default or restored position as checked in the newly built list.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no drawer layout yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Hooks the drawer to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Rebuilding the options menu on each open and close lets the menu reflect the drawer
        // state, for example through isDrawerOpen.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Aligns the toggle's indicator with whether the drawer is open right now.
        mDrawerToggle.syncState();
        setHasOptionsMenu(true);
    }

    /**
     * Records the position first, then updates only the parts that exist: the checked row, the
     * open drawer and the callback. Each is null-checked because this runs from onCreate before
     * onCreateView and setUp, and may run after onDetach.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached activity from being called or held.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so a home button press opens or closes the
        // drawer.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
