/*
 * Builds the side menu list for a ListView: seven text rows taken from string resources, where the
 * first row reads disconnect or connect depending on the Bluetooth state passed in. The
 * constructor fills the list once, and btConnectUiChange later swaps only row 0. getView inflates
 * a row layout or reuses a recycled one, then writes that row's title into it.
 */
package com.brirafen.itzy.Common.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirafen.itzy.Common.PList.PListParser;
import com.brirafen.itzy.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Left_ListView_Adapter  extends BaseAdapter {

    /**
     * Row order is fixed by the constructor: index 0 is the connect/disconnect row, followed by
     * skin, battery, place, software, FAQ and settings.
     */
    private ArrayList<Left_ListView_Item> menuData;
    private Left_ListView_Item mItem;
    private Context mContext;
    private TextView titleLabel;

    public Left_ListView_Adapter(Context context, boolean isBtConnected) {

        mContext = context;
        menuData = new ArrayList<Left_ListView_Item>();

        // create an InputStream object
        InputStream is = null;
        // If the asset cannot be opened, is stays null and the parser step is skipped; the menu
        // rows below are built from string resources either way.
        AssetManager am = mContext.getAssets();
        try {
            // open the plist file
            is = am.open("menu.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        PListParser parser = null;
        if(is != null)
        {
            parser = new PListParser(is);
            Object object = parser.getValue(1, "title");
        }

        if(isBtConnected)
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_DISCONNECT)));
        else
            menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_CONNECT_SHORT)));

        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SKIN)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_BATTERY)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_PLACE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SOFTWARE)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_FAQ)));
        menuData.add(new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_SETTINGS)));
    }

    public void btConnectUiChange(boolean isBtConnected) {
        // The list must be non-empty or remove(0) throws IndexOutOfBoundsException; replacing in
        // place keeps the other six rows and the count unchanged. No notifyDataSetChanged is
        // issued here, so the ListView shows the new text once it redraws or the caller notifies
        // it.
        menuData.remove(0);
        if(isBtConnected) {
            menuData.add(0, new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_DISCONNECT)));
        }
        else {
            menuData.add(0, new Left_ListView_Item(mContext.getResources().getString(R.string.kSTRING_LEFT_CONNECT_SHORT)));
        }
    }

    @Override
    public int getCount() {
        return menuData.size();
    }

    @Override
    public Left_ListView_Item getItem(int position) {
        return menuData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already has the layout, minimum height and transparent
        // background, so only the title needs rebinding below.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.left_listview_item, null);
            // setMinimumHeight takes pixels, so 80 is a fixed pixel height rather than dp.
            convertView.setMinimumHeight(80);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        titleLabel = convertView.findViewById(R.id.left_listview_titlelabel);

        mItem = getItem(position);

        if(mItem != null) {
            titleLabel.setText(mItem.getTitle());
        }


        return convertView;
    }

    /**
     * Appends after the existing rows and does not notify the ListView.
     */
    public void add(Left_ListView_Item item) {
        menuData.add(item);
    }

}
