/*
 * Turns each drawer item into a drawer_list_item row with its title and an icon that its icon
 * number picks from a fixed table.
 */
package com.syronor.cashapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronor.cashapp.R;
import com.syronor.cashapp.helper.NavDrawerItem;

import java.util.ArrayList;

/**
 * The drawer's rows: each shows its title and the icon its icon number picks.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    /**
     * Indexed by NavDrawerItem's icon number, from 0 for home to 4 for FAQ; a number outside 0 to
     * 4 throws ArrayIndexOutOfBoundsException in getView.
     */
    private static final int[] ICONS = {R.drawable.ic_nav_home, R.drawable.ic_nav_more_offers,
            R.drawable.ic_nav_account, R.drawable.ic_nav_settings, R.drawable.ic_nav_faq};

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        super(context, 0, navDrawerItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        // The icon number picks from ICONS, so 2 gives the account icon; every field of a recycled
        // row is overwritten.
        NavDrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(ICONS[item.getIcon()]);
        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return convertView;
    }
}
