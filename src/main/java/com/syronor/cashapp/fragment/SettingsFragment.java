/*
 * Shows one checkbox that chooses whether balances are shown in points. Its state is mirrored into
 * two preferences, "check" and "point_balance", which are always written together with the same
 * "true" or "false" text. The saved "check" value sets the box when the view is built, with a
 * missing or empty value meaning checked, and a listener keeps both preferences in step with later
 * taps.
 */
package com.syronor.cashapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syronor.cashapp.R;
import com.syronor.cashapp.helper.AppData;

public class SettingsFragment extends BaseFragment {

	private CheckBox chkBalanceInPoints;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_settings, container, false);
		super.setHeaderText(getResources().getString(
				R.string.toolbar_label_settings));
		chkBalanceInPoints = mView
				.findViewById(R.id.settings_chkBalanceInPoints);

		// Checked by default when no preference has been saved yet
		if (AppData.getPref("check",getActivity()) != null && AppData.getPref("check",getActivity()).length() > 0 ){
			// Boolean.valueOf returns true only for "true", ignoring case, so any other saved text
			// leaves the box unchecked.
			if (Boolean.valueOf(AppData.getPref("check",getActivity())))
				chkBalanceInPoints.setChecked(true);
			else 
				chkBalanceInPoints.setChecked(false);
		}else{
			chkBalanceInPoints.setChecked(true);
		}
		
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
        // Writes the current state back at once, so on first open, with nothing saved, both
        // preferences become "true" without any tap.
        if (chkBalanceInPoints.isChecked()) {
        	AppData.setPref("check","true",getActivity());
        	AppData.setPref("point_balance","true",getActivity());
        } else {
        	AppData.setPref("check","false",getActivity());
        	AppData.setPref("point_balance","false",getActivity());
        }
		
		chkBalanceInPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							AppData.setPref("check","true",getActivity());
							AppData.setPref("point_balance","true",getActivity());
						} else {
							AppData.setPref("check","false",getActivity());
							AppData.setPref("point_balance","false",getActivity());
						}

					}
				});
	}
}
