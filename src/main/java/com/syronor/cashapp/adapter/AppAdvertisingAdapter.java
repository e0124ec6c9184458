package com.syronor.cashapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.syronor.cashapp.R;
import com.syronor.cashapp.application.DApplication;
import com.syronor.cashapp.model.OfferWallMode;

import java.util.ArrayList;

/**
 * The offer wall's rows, in the list's order: image, title, description and rewards.
 */
public class AppAdvertisingAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<OfferWallMode> arrOfferWall;

    public AppAdvertisingAdapter(Context context, ArrayList<OfferWallMode> arrOfferWall) {
        this.context = context;
        this.arrOfferWall = arrOfferWall;
    }

    @Override
    public int getCount() {
        return arrOfferWall.size();
    }

    @Override
    public Object getItem(int position) {
        return arrOfferWall.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.offer_list_item, parent, false);
        }
        OfferWallMode offer = arrOfferWall.get(position);
        ((TextView) convertView.findViewById(R.id.offer_title)).setText(offer.getTitle());
        ((TextView) convertView.findViewById(R.id.offer_description)).setText(offer.getDescription());
        ((TextView) convertView.findViewById(R.id.offer_rewards)).setText("+" + offer.getRewards());
        ((NetworkImageView) convertView.findViewById(R.id.offer_image))
                .setImageUrl(offer.getUrl_itemImage(), DApplication.getInstance().getImageLoader(context));
        return convertView;
    }
}
