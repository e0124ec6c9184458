/*
 * Builds the side drawer menu from a string array of titles, swaps the host activity's content
 * fragment when an entry is tapped, and shares an invite link from the share button. setUpDrawer
 * must be called by the host before any tap, because every click handler closes the drawer through
 * mDrawerLayout, which only that method sets. The share path prefers a saved short link.
 * Otherwise, when online, URLShort asks a web service to shorten the tracking link and saves the
 * answer. Either way, the link is finally handed to pickerIntent's plain-text send chooser.
 */
package com.syronor.cashapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.syronor.cashapp.R;
import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.adapter.NavDrawerListAdapter;
import com.syronor.cashapp.helper.AppData;
import com.syronor.cashapp.helper.DBG;
import com.syronor.cashapp.helper.NavDrawerItem;
import com.syronor.cashapp.helper.UIUpdates;
import com.syronor.cashapp.helper.URLShortener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment {

	private View mView = null;
	private ListView mList = null;
	private Button btnShare = null;
	private String[] navMenuTitles = null;
	private ArrayList<NavDrawerItem> arrNavDrawer = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set to false only after the service returns an id, and set back to true when a request
	 * fails.
	 */
	private boolean networkErrorInShortenerAPI = true;
	/**
	 * Holds the last short link returned by the service; it is also saved under the "short_url"
	 * preference, which later share taps read first.
	 */
	private String shortUrl = "";

	private DrawerLayout mDrawerLayout;
	// Action Bar-ActionBar/Toolbar Drawer Toggle
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_navigation_drawer,
				container, false);

		mList = mView.findViewById(R.id.drawer_list);
		btnShare = mView.findViewById(R.id.drawer_btnShare);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		arrNavDrawer = new ArrayList<NavDrawerItem>();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Creates one item per title, and the position doubles as the icon index, so the order of
		// the titles array must match both the icons and the index checks in the click listener
		// below.
		for (int index = 0; index < navMenuTitles.length; index++) {
			NavDrawerItem objNavDrawerItem = new NavDrawerItem();
			objNavDrawerItem.setIcon(index);
			objNavDrawerItem.setTitle(navMenuTitles[index]);
			arrNavDrawer.add(objNavDrawerItem);
		}

		mList.setAdapter(new NavDrawerListAdapter(getActivity(), arrNavDrawer));

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				// Positions 0 to 4 map to home, more offers, account, settings and FAQ, and a tap
				// on any other position does nothing. The cast of getActivity() means the host
				// must be a ContainerActivity.
				if (index == 0) {

					((ContainerActivity) getActivity())
							.changeFragmentFromActivity(new HomeFragment(), 0,
									0, "HomeFragment");
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else if (index == 1) {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
					((ContainerActivity) getActivity())
							.changeFragmentFromActivity(
									new MoreOffersWebview(), 0, 0,
									"MoreOffers");
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else if (index == 2) {
					((ContainerActivity) getActivity())
							.changeFragmentFromActivity(
									new MyAccountFragment(), 0, 0,
									"MyAccountFragment");
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else if (index == 3) {
					((ContainerActivity) getActivity())
							.changeFragmentFromActivity(
									new SettingsFragment(), 0, 0,
									"SettingsFragment");
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				} else if (index == 4) {
					((ContainerActivity) getActivity())
							.changeFragmentFromActivity(new FAQFragment(), 0,
									0, "SettingsFragment");
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}

			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                String main_url = getAppsflyerGeneratedUrl();

					try {
						// A non-empty saved short link is reused with no network call, so every
						// share after the first successful shortening sends the same link.
						if (AppData.getPref("short_url",getActivity()) != null && AppData.getPref("short_url",getActivity()).length() > 0 ) {
							String saveUrl = AppData.getPref("short_url",getActivity());
							pickerIntent(saveUrl);
						} else {
                            // When offline, the long link is shared directly; when online, the
                            // shortening request runs and its callback opens the share sheet
                            // instead.
                            if (AppData.isConnectingToInternet(getActivity())) {
                                new URLShort(main_url).execute();
                            } else {
                                pickerIntent(main_url);
                            }
						}
					}catch(NullPointerException e){
						//IsConnectingtointernet : true then call webservice to get shorter URL else create url with appsflyer logic
						//isConnectingToInternet : false then create with appsflyer
						//url at this point getting from main_url variable
						if(AppData.isConnectingToInternet(getActivity()))
						{
                            new URLShort(main_url).execute();
						}else
						{
							pickerIntent(main_url);
						}
						e.printStackTrace();
					}

				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		});
	}

	/**
	 * The link is appended after a fixed invitation sentence, separated by a space, and the
	 * chooser offers any app that accepts plain text.
	 */
	private void pickerIntent(String msg_url) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this app, you can actually make money from your phone" +" "+msg_url);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

    private String getAppsflyerGeneratedUrl() {
        // Converts milliseconds to whole seconds, e.g. 12345678 ms becomes 12345, so each call
        // builds a link with a fresh timestamp plus the user id.
        long second = System.currentTimeMillis()/1000;
        String appsFlyerUrl = "http://app.appsflyer.com/com.syronor.cashapp?pid=syronor&link_time="+second+"&advertising_id="+AppData.APP_USER_ID;
        DBG.appendLog("SHARE URL : "+ appsFlyerUrl,true,DBG.COLOR.GREEN);
        return appsFlyerUrl;
    }

	/**
	 * Runs the shortening request off the main thread while a progress dialog is shown. The long
	 * link is passed in the constructor, so execute() takes no arguments.
	 */
	private class URLShort extends AsyncTask<String, String, JSONObject> {

		String address = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";
        String longUrl;

        URLShort(String longUrl) {
            this.longUrl = longUrl;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and kept in the fragment, so later requests reuse the
			// same instance.
			if (mProgressDialog == null) {
				mProgressDialog = UIUpdates.createProgressDialog(
						getActivity(), true, "Please wait");
				mProgressDialog.show();
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			URLShortener jParser = new URLShortener();

			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(address, longUrl);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The screen may be gone by the time the answer comes; then there is nothing to share
			// from.
			if (getActivity() == null) {
				return;
			}
			// The dialog is dismissed before branching, so it closes whether the request succeeded
			// or not.
			mProgressDialog.dismiss();
			try {

                // A null result, or one without an id, means the request failed; the user is told
                // and still gets a share sheet with the long link.
                if (json != null && json.has("id")) {

                    // The "id" field of the reply holds the short link.
                    shortUrl = json.getString("id");
                    networkErrorInShortenerAPI = false;
                    AppData.setPref("short_url",shortUrl,getActivity());
                    Log.v("SAVE", "URL####");

                    pickerIntent(shortUrl);

				} else {
                    networkErrorInShortenerAPI = true;
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_LONG).show();
                    // Builds a fresh long link with a new timestamp rather than reusing the one
                    // that was sent for shortening.
                    pickerIntent(getAppsflyerGeneratedUrl());
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Links the drawer to the toolbar's toggle icon. Closing or sliding the drawer invalidates the
	 * options menu, so the activity rebuilds it.
	 */
	public void setUpDrawer(DrawerLayout drawerLayout, Toolbar toolbar) {

		mDrawerLayout = drawerLayout;

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// syncState is posted so it runs after layout has finished, keeping the toggle icon in
		// line with the drawer's restored open or closed state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

	}
}
