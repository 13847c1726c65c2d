/*
 * Shows the about dialog: it inflates the layout, fills the version text from this app's installed
 * package data, and closes the dialog when the close button is tapped.
 */
package ru.jalmetia.airtravel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class About extends BaseDialog {

    public static About newInstance() {
        About fragment = new About();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.about, container, false);

        // Fallback for when the package lookup throws NameNotFoundException. Otherwise it becomes
        // the version name with a newline on each side.
        String sVersion = "1";
        try {
            // Looks up the app's own package by its fixed name. Only versionName is read from the
            // result, so the signature flag adds nothing used here.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("ru.jalmetia.airtravel", PackageManager.GET_SIGNATURES);
            sVersion = "\n" + info.versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("PackageInfo:", e.getMessage());
        }
        ((TextView) view.findViewById(R.id.version_number)).setText(Html.fromHtml(getString(R.string.ABOUT_SCREEN_VERSION, sVersion)));
        final ImageButton but = (ImageButton) view.findViewById(R.id.butClose);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is the only action. The dialog keeps no other state to clear.
                dismiss();
            }
        });
        return view;
    }

}
