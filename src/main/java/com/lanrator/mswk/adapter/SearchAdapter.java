/*
 * Shows a list of plain strings and marks one of them: the item whose index equals mMark gets the
 * search_sel background colour. An mMark of -1 gives every item the search2_color_selector
 * drawable instead. Each getView inflates a fresh row, so earlier backgrounds never carry over.
 */
package com.lanrator.mswk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrator.mswk.R;

public class SearchAdapter extends BaseAdapter {

    Activity activity;
    String[] info;

    public SearchAdapter(Activity activity,
                         String[] info, int mark) {
        this.activity = activity;
        this.info = info;
        this.mMark = mark;
    }

    @Override
    public int getCount() {
        return info == null ? 0 : info.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //mMark -1 默认颜色
    int mMark = 0;

    /**
     * Only stores the new mark; the caller must trigger a redraw for it to show.
     */
    public void setItem(int item) {
        this.mMark = item;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        convertView = LayoutInflater.from(activity).inflate(
                R.layout.search_item, null);

        TextView textView_search = (TextView) convertView.findViewById(R.id.textView_search);
        textView_search.setText(info[position]);
        if (mMark == position) {
            textView_search.setBackgroundColor(activity
                    .getResources().getColor(R.color.search_sel));
        }
        // With -1 no index can match the test above, so every row takes the selector drawable.
        if (mMark == -1) {
            textView_search.setBackground(activity.getResources().getDrawable(R.drawable.search2_color_selector));
        }
        return convertView;
    }
}
