/*
 * Base fragment whose setHeaderText passes the title to the hosting activity cast to
 * ContainerActivity, so subclasses must be shown inside that activity or the cast throws
 * ClassCastException.
 */
package com.syronor.cashapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.syronor.cashapp.activity.ContainerActivity;

public class BaseFragment extends Fragment {
    private static Activity activity = null;

    public BaseFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    public void setHeaderText(String strHeader)
    {
        ((ContainerActivity) getActivity()).setHeaderText(strHeader);
    }

}
