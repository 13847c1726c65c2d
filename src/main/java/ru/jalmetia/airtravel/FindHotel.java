/*
 * Runs the hotel search form: the user picks a town through SelectTownDialog and check-in and
 * check-out dates through SelectDateDialog, and each dialog reports back through onActivityResult
 * under its own request code. Choices are written into the static hotelParam, which every instance
 * of this fragment shares. The search button reads the guest counts and swaps in a FindHotelList
 * built from hotelParam. The form is saved to the activity's preferences on every pause and
 * restored in onActivityCreated, which has to come after onCreateView because restoring writes
 * into the views found there.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalmetia.airtravel.api.hotel.HotelParam;
import ru.jalmetia.airtravel.utils.HttpUtils;

public class FindHotel extends Fragment {
	/**
	 * MainActivity looks up an existing instance under this tag before creating a new one, so the
	 * same fragment and its field values are reused.
	 */
	public static final String TAG_FIND_HOTEL = "TAG_FIND_HOTEL";

	/**
	 * Request codes passed to the dialogs with setTargetFragment; onActivityResult switches on
	 * them to tell which dialog answered, so the three values must stay distinct.
	 */
	private final static int DIALOG_SELECT_TOWN = 1001;
	private final static int DIALOG_SELECT_CHECK_IN = 1021;
	private final static int DIALOG_SELECT_CHECK_OUT = 1022;

	/**
	 * Static, so the chosen town, dates and guest counts outlive any single fragment instance and
	 * its views.
	 */
	static HotelParam hotelParam = new HotelParam();

	private LinearLayout linearCity;
	private TextView tvName;
	private TextView tvNameFull;

	private LinearLayout linearPassenger;
	private EditText edAdults;
	private EditText edChildren;
	private ImageButton btnTickets;

	/**
	 * Holds the image view from the most recently created view.
	 */
	private ImageView imageTown;
	/**
	 * Screen size in pixels, filled in onActivityCreated and used as the requested picture size in
	 * updateImageTown; both stay 0 until then.
	 */
	int widthPixels;
	int heightPixels;

	private LinearLayout linearCheckIn;
	private TextView tvCheckIn;
	private LinearLayout linearCheckOut;
	private TextView tvCheckOut;

	/**
	 * formatDate is for the on-screen labels; formatDateParm produces the yyyy-MM-dd strings
	 * stored in hotelParam.checkIn and checkOut.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy EEEE");
	SimpleDateFormat formatDateParm = new SimpleDateFormat("yyyy-MM-dd");
	private int classId = 0;

	public static FindHotel newInstance() {
		FindHotel fragment = new FindHotel();
		return fragment;
	}

	public FindHotel() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes preserves its fields, while
		// onCreateView still runs again and the view fields are looked up afresh.
		setRetainInstance(true);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("hotelParam",hotelParam);
	}

	@Override
	public void onResume() {
		super.onResume();

		setRetainInstance(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves on every pause. An emptied count field keeps the count saved before.
		inputSave();
	}

	public void onDestroy() {
		super.onDestroy();
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.find_hotel, container, false);

		imageTown = (ImageView) view.findViewById(R.id.imageTown);
		// The orientation-specific background is set only when the view has no foreground
		// drawable, so a picture loaded on top stays in front of it.
		if (imageTown.getDrawable() == null)
			if (getActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
				imageTown.setBackgroundResource(R.drawable.hotel_portrait);
			else
				imageTown.setBackgroundResource(R.drawable.hotel_landscape);

		linearCity = (LinearLayout) view.findViewById(R.id.linear_city);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvNameFull = (TextView) view.findViewById(R.id.tv_name_full);

		linearCheckIn = (LinearLayout) view.findViewById(R.id.linear_checkIn);
		tvCheckIn = (TextView) view.findViewById(R.id.tv_checkIn);

		linearCheckOut = (LinearLayout) view.findViewById(R.id.linear_checkOut);
		tvCheckOut = (TextView) view.findViewById(R.id.tv_checkOut);

		linearPassenger = (LinearLayout) view.findViewById(R.id.linear_passenger);
		edAdults = (EditText) view.findViewById(R.id.ed_adults);
		edChildren = (EditText) view.findViewById(R.id.ed_children);

		btnTickets = (ImageButton) view.findViewById(R.id.btnTickets);
		btnTickets.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!HttpUtils.isInternetOn(getActivity()))
					Toast.makeText(getActivity(), R.string.internet_not_available,
							Toast.LENGTH_LONG).show();
				else {

					// Both counts must parse; an empty or non-numeric field shows a toast and
					// stops before any navigation. adultsCount is assigned first, so it is already
					// updated when only the children field fails.
					try {
						hotelParam.adultsCount = Integer.parseInt(edAdults.getText().toString());
						hotelParam.childrenCount = Integer.parseInt(edChildren.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(getActivity(), R.string.enter_guests, Toast.LENGTH_LONG).show();
						return;
					}
					// создаем fragment и помещаем его в контейнер
					FindHotelList findHotelList = FindHotelList
							.newInstance(hotelParam);

					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager()
							.beginTransaction();
					// The back-stack name "TAG_CHOICE" is what MainActivity.onBackPressed pops to,
					// inclusively, when the ticket list is visible.
					ft.replace(R.id.container, findHotelList, "TAG_AIR_TICKETS_LOAD");
					ft.addToBackStack("TAG_CHOICE");
					ft.commit();

				}
			}
		});

		// Today is only a first label; inputRestore later overwrites it through updateDates.
		Date date = new Date();
		tvCheckIn.setText(formatDate.format(date));

		linearCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only town selection checks the connection; the date dialogs open without one.
				if (!HttpUtils.isInternetOn(getActivity()))
					Toast.makeText(getActivity(), R.string.internet_not_available,
							Toast.LENGTH_LONG).show();
				else {
					DialogFragment dialogFrag = SelectTownDialog.newInstance();
					// The target fragment and request code route the dialog's result back to
					// onActivityResult here.
					dialogFrag.setTargetFragment(FindHotel.this, DIALOG_SELECT_TOWN);

					FragmentManager fm = getFragmentManager();
					dialogFrag.show(fm, "dlg_choice_town");
				}
			}
		});

		linearCheckIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DialogFragment dialogFrag = SelectDateDialog.newInstance();
				dialogFrag.setTargetFragment(FindHotel.this,
						DIALOG_SELECT_CHECK_IN);
				FragmentManager fm = getFragmentManager();
				dialogFrag.show(fm, "dlg_select_checkIn");
			}
		});

		linearCheckOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DialogFragment dialogFrag = SelectDateDialog.newInstance();
				dialogFrag.setTargetFragment(FindHotel.this,
						DIALOG_SELECT_CHECK_OUT);

				FragmentManager fm = getFragmentManager();
				dialogFrag.show(fm, "dlg_select_checkOut");
			}
		});

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restoring here, after onCreateView, is needed because inputRestore writes into tvName,
		// edAdults and the other views.
		inputRestore();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		widthPixels = displaymetrics.widthPixels;
		heightPixels = displaymetrics.heightPixels;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result other than RESULT_OK, or an unknown request code, leaves the labels and
		// hotelParam unchanged.
		switch (requestCode) {
			case DIALOG_SELECT_TOWN:
				if (resultCode == Activity.RESULT_OK) {
					String name = intent.getStringExtra("SELECT_NAME");
					String nameFull = intent.getStringExtra("SELECT_NAME_FULL");

					tvName.setText(name);
					tvNameFull.setText(nameFull);
					// A missing extra is stored as 0.
					hotelParam.cityId = intent.getIntExtra("SELECT_CITY_ID", 0);
					hotelParam.hotelId = intent.getIntExtra("SELECT_HOTEL_ID", 0);
					hotelParam.locationId = intent.getIntExtra("SELECT_LOCATION_ID", 0);
				}
				break;
			case DIALOG_SELECT_CHECK_IN:
				if (resultCode == Activity.RESULT_OK) {
					Date date = new Date();
					// A missing DATE_SELECT extra gives -1 ms, which updateDates then moves up to
					// the current moment.
					date.setTime(intent.getLongExtra("DATE_SELECT", -1));

					tvCheckIn.setText(formatDate.format(date));
					// updateDates below rewrites both date strings again after clamping, so these
					// assignments only hold if no clamping happens.
					hotelParam.checkIn = formatDateParm.format(date);
					hotelParam.dateIn = date.getTime();
					updateDates();

				}
				break;
			case DIALOG_SELECT_CHECK_OUT:
				if (resultCode == Activity.RESULT_OK) {

					Date date = new Date();
					date.setTime(intent.getLongExtra("DATE_SELECT", -1));

					tvCheckOut.setText(formatDate.format(date));
					hotelParam.checkOut = formatDateParm.format(date);
					hotelParam.dateOut = date.getTime();
					updateDates();
				}
				break;

		}
	}

	/**
	 * Keeps check-in no earlier than now and check-out no earlier than check-in, then refreshes
	 * both labels and both yyyy-MM-dd strings from the clamped values. With nothing saved, dateIn
	 * and dateOut are 0: dateIn becomes now, and dateOut then becomes the same moment.
	 */
	private void updateDates() {
		Date nowDateTime = new Date();

		Date dateIn = new Date(hotelParam.dateIn);
		Date dateOut = new Date(hotelParam.dateOut);

		// The comparison uses milliseconds, including the time of day, so a check-in picked for
		// today at an earlier hour is replaced by the current moment.
		if (dateIn.getTime() < nowDateTime.getTime()) {
			dateIn = nowDateTime;
			hotelParam.dateIn = dateIn.getTime();
		}
		if (dateOut.getTime() < dateIn.getTime()) {
			dateOut = dateIn;
			hotelParam.dateOut = dateOut.getTime();
		}

		tvCheckIn.setText(formatDate.format(dateIn));
		tvCheckOut.setText(formatDate.format(dateOut));

		hotelParam.checkIn = formatDateParm.format(dateIn);
		hotelParam.checkOut = formatDateParm.format(dateOut);

	}

	/**
	 * Fills the {WIDTH}, {HEIGHT} and {IATA} slots and has Picasso load the picture into
	 * imageTown. For example, 1080×1920 and "ABC" give "1080x1920/abc.jpg". iata must be non-null,
	 * and the size is 0x0 if this is called before onActivityCreated.
	 */
	public void updateImageTown(String iata) {
		if (imageTown != null) {
			String urlImage = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg";
			urlImage = urlImage.replace("{WIDTH}", String.valueOf(widthPixels));
			urlImage = urlImage.replace("{HEIGHT}", String.valueOf(heightPixels));
			urlImage = urlImage.replace("{IATA}", iata.toLowerCase());

			Picasso
					.with(getActivity()).load(urlImage).into(imageTown);

		}

	}


	/**
	 * Stores the label texts, the ids and the raw millisecond dates. commit writes synchronously,
	 * so the values are in place before the fragment goes further through its lifecycle.
	 */
	private void inputSave() {
		SharedPreferences preferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hotel_name", tvName.getText().toString());
		editor.putString("hotel_nameFull", tvNameFull.getText().toString());
		editor.putString("hotel_checkIn", tvCheckIn.getText().toString());
		editor.putString("hotel_checkOut", tvCheckOut.getText().toString());
		try {
			// Both counts share one try block, so a bad adults field also skips saving the
			// children count.
			editor.putInt("hotel_adults", Integer.parseInt(edAdults.getText().toString()));
			editor.putInt("hotel_children", Integer.parseInt(edChildren.getText().toString()));
		} catch (NumberFormatException e) {
			Log.e("inputSave", "Error " + e.getMessage());
		}

		editor.putInt("hotel_city_id", hotelParam.cityId);
		editor.putInt("hotel_hotel_id", hotelParam.hotelId);
		editor.putInt("hotel_locationId", hotelParam.locationId);

		editor.putLong("hotel_dateIn", hotelParam.dateIn);
		editor.putLong("hotel_dateOut", hotelParam.dateOut);

		editor.commit();
	}

	/**
	 * Each label defaults to its current text, so with nothing saved it stays unchanged. The
	 * counts default to 1 adult and 0 children, and currency comes from a "currency" key that this
	 * file never writes. The check-in and check-out labels are not read back from their saved
	 * strings; updateDates rebuilds them from the saved milliseconds.
	 */
	private void inputRestore() {

		SharedPreferences preferences = getActivity().getPreferences(Activity.MODE_PRIVATE);
		try {
			tvName.setText(preferences.getString("hotel_name", tvName.getText().toString()));
			tvNameFull.setText(preferences.getString("hotel_nameFull", tvNameFull.getText().toString()));

			hotelParam.adultsCount = preferences.getInt("hotel_adults", 1);
			hotelParam.childrenCount = preferences.getInt("hotel_children", 0);

			hotelParam.cityId = preferences.getInt("hotel_city_id", 0);
			hotelParam.hotelId = preferences.getInt("hotel_hotel_id", 0);
			hotelParam.locationId = preferences.getInt("hotel_locationId", 0);
			hotelParam.currency = preferences.getString("currency", "RUB");

			hotelParam.dateIn = preferences.getLong("hotel_dateIn", 0);
			hotelParam.dateOut = preferences.getLong("hotel_dateOut", 0);

			edAdults.setText("" + hotelParam.adultsCount);
			edChildren.setText("" + hotelParam.childrenCount);

			updateDates();
		} catch (Exception ex) {
			Log.e("inputRestore", "Error " + ex.getMessage());
			ex.printStackTrace();
		}
	}

}
