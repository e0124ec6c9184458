/*
 * Shows a fixed web page full screen in a WebView built in code, with JavaScript on, and lets the
 * screen rotate only while the fragment is visible. MyWebViewClient shows one shared progress
 * dialog when a page starts loading and hides it when the page finishes. Any http or https link
 * the page navigates to opens in an external app instead of in the WebView. setUserVisibleHint is
 * called with true when the view is built and with false on stop and on destroy, which switches
 * the activity between free rotation and portrait.
 */
package com.syronor.cashapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syronor.cashapp.R;
import com.syronor.cashapp.helper.UIUpdates;

public class MoreOffersWebview extends BaseFragment implements View.OnClickListener {

	private ProgressDialog mProgressDialog = null;
	static final String LOG_TAG = "MoreOffersWebview";
	WebView m_web;
	int m_nHTMLSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The header is set here rather than in onCreateView, so it is set once per fragment
		// instance and not on each rebuild of the view.
		super.onCreate(savedInstanceState);
		//setting header
		super.setHeaderText(getResources().getString(R.string.toolbar_label_more_offers));

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Marking the fragment visible as soon as its view is built goes through the override
		// below and unlocks rotation.
		setUserVisibleHint(true);
		RelativeLayout global_panel = new RelativeLayout(getActivity());
		global_panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		global_panel.setGravity(Gravity.LEFT | Gravity.TOP | Gravity.CENTER | Gravity.FILL);
		m_web = new WebView(getActivity());
		m_web.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams midParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The params passed to addView replace the ones set on the WebView two lines above; both
		// make it fill the panel.
		global_panel.addView(m_web, midParams);

		m_web.getSettings().setJavaScriptEnabled(true);
		// Without this client, the progress dialog and the external handling of links would not
		// happen.
		m_web.setWebViewClient(new MyWebViewClient());
		String strMoreOffers = "http://www.rewards-service.example/page/welcome";
		if (strMoreOffers != null)
			m_web.loadUrl(strMoreOffers);

		return global_panel;


	}

	@Override
	public void onStop() {
		super.onStop();
		setUserVisibleHint(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setUserVisibleHint(false);
	}

	/*Allow free rotation while visible, lock to portrait otherwise.*/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getActivity can return null while the fragment is not attached, so both branches check
		// it before changing the orientation.
		final Activity activity = getActivity();
		if (isVisibleToUser) {
			if (activity != null) {

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		} else {
			if (activity != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onClick(View view) {
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(LOG_TAG, "onPageStarted");

			// The dialog is created on the first page load and reused for every later load,
			// including each link followed inside the page.
			if (mProgressDialog == null) {
				mProgressDialog = UIUpdates.createProgressDialog(getActivity(), true, "Loading More Offers..");
				mProgressDialog.show();
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//open web links in an external app
			boolean fReturnValue = false;
			// Returning true stops the WebView from loading the URL itself. Any other scheme
			// returns false and loads in place.
			if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				fReturnValue = true;
			}
			return fReturnValue;
		}
	}
}
