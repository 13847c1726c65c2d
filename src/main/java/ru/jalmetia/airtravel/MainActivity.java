package ru.jalmetia.airtravel;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ru.jalmetia.airtravel.dummy.NavigationDrawer;

/**
 * Hosts the navigation drawer and swaps section fragments into R.id.container.
 */
public class MainActivity extends ActionBarActivity
        implements
			NavigationDrawer.NavigationDrawerCallbacks,
			FindAirOnMap.OnFragmentInteractionListener,
			AirBestPrices.OnFragmentInteractionListener,
			AirTickets.OnFragmentInteractionListener,
			ChoiceOfFlightDialog.updateTownListener,
			MainPlaceholder.imageTownListener

	{
	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawer mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;


	/**
	 * Set by MainPlaceholder through setImageTown and null until a placeholder view exists.
	 */
	private ImageView imageTown;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawer)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout)findViewById(R.id.drawer_layout));
	}

	/**
	 * Mapping: 0 is flights, 1 is hotels, 3 is settings and is always new, 4 is the About dialog,
	 * and anything else is the placeholder. Found fragments are reused by tag so their state is
	 * kept.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		// update the main content by replacing fragments

		FragmentManager fm = getSupportFragmentManager();

		Fragment fragment;
		String tag = "";
		switch (position)
		{
			case 0:
			{
				tag = "TAG_CHOICEOFFLIGHT";
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null)
				{
					fragment = ChoiceOfFlight.newInstance();
				}
				mTitle = getString(R.string.action_find_fly);
				break;
			}
			case 1: // --- отели
			{
				tag = FindHotel.TAG_FIND_HOTEL;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = FindHotel.newInstance();
				}
				mTitle = getString(R.string.action_find_hotel);
				break;
			}
			case 3:
			{
				tag = "TAG_SETTING";
				fragment = Settings.newInstance();

				mTitle = getString(R.string.action_settings);
				break;
			}
			case 4:
			{
				About dialogFrag = About.newInstance();
				FragmentManager fmDialog = getSupportFragmentManager();
				dialogFrag.show(fmDialog, "dlg_about");
				// The dialog needs no fragment transaction or back stack entry.
				return;
			}
			default:
			{
				tag = MainPlaceholder.TAG_MAINPLACEHOLDER;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					MainPlaceholder m = MainPlaceholder.newInstance();
					// A reused placeholder got this activity as its listener in onAttach.
					m.setImageTownListener(this);
					fragment = m;
				}
				ChoiceOfFlightDialog dialog = ChoiceOfFlightDialog.newInstance();
				dialog.setUpdateTownListener(this);
				dialog.show(fm, "dlg_choice_of_flight");
				break;
			}
		}
		// Every section switch adds a back stack entry, and onBackPressed relies on counting them.
		fm
		.beginTransaction()
		.replace(R.id.container,
				fragment, tag).addToBackStack(null).commit();

	}

	public void onSectionAttached(int number)
	{
		switch (number)
		{
			case 1:
			{
				break;
			}
			case 2:
			{

				break;
			}
			case 3:
			{
				break;
			}
		}
	}

	public void restoreActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!mNavigationDrawerFragment.isDrawerOpen())
		{
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}
	
	
	public void onFragmentInteraction(String string)
	{
	}
	
	public void onFragmentInteraction(Uri uri)
	{
		mTitle = "111";
	}


		@Override
		public void updateImageTown(String iata) {
			if (imageTown != null)
			{
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				String urlImage = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg";
				urlImage = urlImage.replace("{WIDTH}", String.valueOf(displaymetrics.widthPixels));
				urlImage = urlImage.replace("{HEIGHT}", String.valueOf(displaymetrics.heightPixels));
				urlImage = urlImage.replace("{IATA}", iata.toLowerCase());


				Picasso
						.with(this).load(urlImage).into(imageTown);
			}
		}

		@Override
		public void setImageTown(ImageView imageView) {
			imageTown = imageView;
		}


	/**
	 * With the ticket list visible, this pops back to and including the "TAG_CHOICE" entry. With
	 * one entry or fewer, it closes the activity. Otherwise it pops one entry.
	 */
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();

			int backStackEntryCount = fm.getBackStackEntryCount();

		Fragment fragment = fm.findFragmentByTag("TAG_AIR_TICKETS");
		if (fragment != null && fragment.isVisible()) {
			fm.popBackStack("TAG_CHOICE", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else
			if (backStackEntryCount <= 1) {
				finish();
		} else
				fm.popBackStack();
	}

}
