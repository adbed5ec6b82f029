/*
 * Shows a modal list menu: the constructor creates and immediately shows an AlertDialog, replaces
 * its window content with a custom layout, and fills that layout's ListView through an inner
 * adapter that draws one text row per entry of the given string array. Callers then attach a click
 * listener, which gets the tapped row's position, and close the menu with dismiss().
 */
package com.jx.chebaobao.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.chebaobao.R;

public class CommunalDialog {

    private static final String TAG = CommunalDialog.class.getSimpleName();

    private AlertDialog ad;

    private Context mContext;

    private AdapterView.OnItemClickListener itemClickListener;

    private String[] titles;

    private ListView listView;

    private DialogAdapter adapter;

    private LayoutInflater inflater;

    /**
     * titleArray: 列表项文字
     */
    public CommunalDialog(Context context, String[] titleArray) {
        mContext = context;
        titles = titleArray;
        ad = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, so the custom layout is
        // installed on a live window and the list lookup below finds its views.
        ad.show();
        Window window = ad.getWindow();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        window.setContentView(R.layout.b_dialog_menu_layout);
        listView = (ListView) window.findViewById(R.id.content_list);
        // The adapter reads the titles and inflater fields of the enclosing instance, so both must
        // be assigned before the list first asks for rows.
        adapter = new DialogAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The listener goes straight onto the ListView; its position argument indexes titleArray
     * directly, since getItemId returns the position.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        listView.setOnItemClickListener(clickListener);
    }

    public void dismiss() {
        this.ad.dismiss();
    }

    class DialogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; its TextView is cached in
            // the view's tag so later calls skip findViewById.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.b_menu_list_item, null);
                TextView tv_title = (TextView) contentView.findViewById(R.id.popup_text);
                contentView.setTag(tv_title);
            }
            TextView tv_title = (TextView) contentView.getTag();
            tv_title.setText(titles[position]);
            return contentView;
        }
    }
}
