/*
 * Turns each offer of the list into an offer_list_item row, filling title, description, a reward
 * text prefixed with "+", and an image fetched through the application's shared Volley image
 * loader. The adapter holds the list it was given, and getView fills a recycled row when the list
 * view passes one.
 */
package com.syronor.cashapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syronor.cashapp.R;
import com.syronor.cashapp.application.DApplication;
import com.syronor.cashapp.model.OfferWallMode;

import java.util.ArrayList;

/**
 * The offer wall's rows, in the list's order: image, title, description and rewards.
 */
public class AppAdvertisingAdapter extends ArrayAdapter<OfferWallMode> {

    public AppAdvertisingAdapter(Context context, ArrayList<OfferWallMode> arrOfferWall) {
        // Resource 0 is never inflated, because getView builds its own layout instead of using
        // ArrayAdapter's default text binding.
        super(context, 0, arrOfferWall);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all four fields are overwritten below, so nothing
        // from an earlier offer stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.offer_list_item, parent, false);
        }
        // Rewards of 50 shows as "+50".
        OfferWallMode offer = getItem(position);
        ((TextView) convertView.findViewById(R.id.offer_title)).setText(offer.getTitle());
        ((TextView) convertView.findViewById(R.id.offer_description)).setText(offer.getDescription());
        ((TextView) convertView.findViewById(R.id.offer_rewards)).setText("+" + offer.getRewards());
        ((NetworkImageView) convertView.findViewById(R.id.offer_image))
                .setImageUrl(offer.getUrl_itemImage(), DApplication.getInstance().getImageLoader(getContext()));
        return convertView;
    }
}
