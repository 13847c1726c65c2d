/*
 * Loads the URL from the arguments into a WebView created in code, with no layout file. The
 * WebView is returned as the fragment's whole view.
 */
package ru.jalmetia.airtravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the booking page of an offer.
 */
public class AirTicketsBuy extends Fragment {
    private static final String ARG_URL = "ARG_URL";

    public static AirTicketsBuy newInstance(String url) {
        AirTicketsBuy fragment = new AirTicketsBuy();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps followed links and redirects inside this view instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
