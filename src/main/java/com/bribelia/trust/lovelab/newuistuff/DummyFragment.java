package com.bribelia.trust.lovelab.newuistuff;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fills the slots of MainActivity's fragment list that are never shown (0, 3, 5); it has no view.
 */
public class DummyFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static DummyFragment newInstance(String param1, String param2) {
        DummyFragment fragment = new DummyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
}
