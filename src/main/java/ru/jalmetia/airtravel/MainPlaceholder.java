/*
 * Shows the start-screen picture: it inflates the layout, passes its ImageView to the listener so
 * the host can load a town photo into it, and sets an orientation-specific airplane background.
 * The listener is normally set in onAttach, which runs before onCreateView.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MainPlaceholder extends Fragment
{
	/**
	 * The host activity, set in onAttach, so a placeholder restored by the system reports its view
	 * too.
	 */
	private imageTownListener imageListener;

	public static final String TAG_MAINPLACEHOLDER = "TAG_MAINPLACEHOLDER";
	
	public ImageView imageTown;


	/**
	 * Returns a new instance of this fragment.
	 */
	public static MainPlaceholder newInstance()
	{
		MainPlaceholder fragment = new MainPlaceholder();
		
		return fragment;
	}

	public MainPlaceholder()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.main_placeholder, container, false);
		imageTown = (ImageView) rootView.findViewById(R.id.imageTown);
		if (imageListener != null)
			imageListener.setImageTown(imageTown);

		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			imageTown.setBackgroundResource(R.drawable.airplan_portrait);
		else
			imageTown.setBackgroundResource(R.drawable.airplan_landscape);

		return rootView;
	}

	public void setImageTownListener(imageTownListener l)
	{
		imageListener = l;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement imageTownListener; otherwise this cast throws
		// ClassCastException.
		imageListener = (imageTownListener) activity;
	}
	public interface imageTownListener {
		void setImageTown(ImageView imageView);

	}
}
