/*
 * Shows the FAQ layout and sets the header through BaseFragment. Its start button replaces this
 * screen with a new HomeFragment through the hosting ContainerActivity.
 */
package com.syronor.cashapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syronor.cashapp.R;
import com.syronor.cashapp.activity.ContainerActivity;

public class FAQFragment extends BaseFragment {

    private View mView;

    Button btnStart;

    public FAQFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_faq, container, false);
        super.setHeaderText(getResources().getString(R.string.toolbar_label_faq));

        btnStart = mView.findViewById(R.id.faq_btnStart);

        // The activity is fetched when the button is clicked, so the host must still be a
        // ContainerActivity at that point. The new fragment goes in under the tag "HomeFragment".
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContainerActivity) getActivity()).changeFragmentFromActivity(new HomeFragment(), 0, 0, "HomeFragment");
            }
        });
        return mView;
    }
}
