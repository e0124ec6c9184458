package com.syronor.cashapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syronor.cashapp.R;
import com.syronor.cashapp.helper.NavDrawerItem;

import java.util.ArrayList;

/**
 * The drawer's rows: each shows its title and the icon its icon number picks.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private static final int[] ICONS = {R.drawable.ic_nav_home, R.drawable.ic_nav_more_offers,
            R.drawable.ic_nav_account, R.drawable.ic_nav_settings, R.drawable.ic_nav_faq};

    private final Context context;
    private final ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        NavDrawerItem item = navDrawerItems.get(position);
        ((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(ICONS[item.getIcon()]);
        ((TextView) convertView.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return convertView;
    }
}
