/*
 * A fragment whose view is only the fragment_no_op_details layout, inflated without attaching it
 * to the container because a fragment returns its root view.
 */
package com.amazon.tv.settingslib.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.tv.settingslib.R;

/**
 * Empty details pane, for rows that have no details.
 */
public class NoOpDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_op_details, container, false);
    }
}
