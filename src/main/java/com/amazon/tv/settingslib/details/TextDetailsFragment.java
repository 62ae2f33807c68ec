/*
 * Carries one string in its arguments from newInstance to onCreateView, which writes it into the
 * details_text view of the fragment_text_details layout.
 */
package com.amazon.tv.settingslib.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settingslib.R;

/**
 * Details pane showing one text.
 */
public class TextDetailsFragment extends Fragment {

    private static final String ARG_TEXT = "text";

    /**
     * The text goes into the arguments rather than a field, so it survives the framework
     * recreating the fragment through its no-argument constructor.
     */
    public static TextDetailsFragment newInstance(String text) {
        final TextDetailsFragment fragment = new TextDetailsFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_text_details, container, false);
        ((TextView) view.findViewById(R.id.details_text)).setText(getArguments().getString(ARG_TEXT));
        return view;
    }
}
