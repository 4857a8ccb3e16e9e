/*
 * Static guide page shown at position 3 when isTypeChoice() is false; it only inflates its layout
 * and returns a fixed name used as its fragment tag.
 */
package app.solverio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dd.solverio.R;

public class WelcomeGuide2Fragment extends WelcomePageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_guide2, null);
        return v;
    }

    @Override
    public String getPageName() {
        return "WelcomeGuide2Fragment";
    }
}
