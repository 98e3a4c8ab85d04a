package com.mingle.justsayhi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mingle.justsayhi.activities.WizardHelpActivity;

/**
 * One page of the help wizard inside a feed; the page is WizardHelpActivity's page at the
 * position given in the arguments.
 */
public class WizardHelpItemFragment extends Fragment {
    public static final String ARG_WIZARD_HELP_ITEM_POSITION = "com.mingle.justsayhi.fragments.WizardHelpItemFragment.ARG_WIZARD_HELP_ITEM_POSITION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt(ARG_WIZARD_HELP_ITEM_POSITION);
        return new WizardHelpActivity.WizardHelpAdapter(getActivity()).createPage(container, position);
    }
}
