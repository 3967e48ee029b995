package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.aconexmobileandroid.R;

/**
 * Capture options pane. Its six buttons call CaptureActivity.buttonClicked through
 * android:onClick in the layout; CaptureActivity looks them up itself.
 */
public class CaptureOptionsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.capture_options_fragment, null);
	}
}
