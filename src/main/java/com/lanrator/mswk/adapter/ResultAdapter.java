/*
 * Renders search result rows from SearchBean items with thumbnail, title, teacher, play count,
 * length and subject, plus a label and vote count for contest videos. setList replaces the backing
 * list, addList appends to it and remove deletes one item, each followed by notifyDataSetChanged
 * so the list redraws. addList and remove act on the list object that was passed in, so the
 * caller's list changes too.
 */
package com.lanrator.mswk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.SearchBean;

import java.util.List;

public class ResultAdapter extends BaseAdapter {

    List<SearchBean> info;
    Activity activity;
    private ImageLoader imageLoader;

    public ResultAdapter(Activity activity,
                         List<SearchBean> info) {
        this.activity = activity;
        this.info = info;
        imageLoader = ImageLoader.getInstance(activity);
    }

    @Override
    public int getCount() {
        // info must be non-null here, including after a setList call.
        return info.size();
    }

    public void setList(List<SearchBean> info) {
        this.info = info;
        notifyDataSetChanged();
    }

    public void addList(List<SearchBean> info) {
        // Appends to the current list object, so new rows come at the end and existing positions
        // stay the same.
        this.info.addAll(info);
        notifyDataSetChanged();
    }

    public void remove(SearchBean searchBean) {
        // contains and remove depend on SearchBean equality; the redraw runs even when nothing was
        // removed.
        if (this.info.contains(searchBean)) {
            this.info.remove(searchBean);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns the actual bean, so a click handler can get the SearchBean at the clicked
        // position.
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        Viewholder holder = null;
        if (convertView == null) {
            holder = new Viewholder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.result_item, null);
            holder.grid_img = (ImageView) convertView
                    .findViewById(R.id.grid_img);
            holder.mTvCanSai = (TextView) convertView.findViewById(R.id.grid_cansai);
            holder.txt_result_name = (TextView) convertView
                    .findViewById(R.id.txt_result_name);
            holder.txt_result_pingfen = (TextView) convertView
                    .findViewById(R.id.txt_result_pingfen);
            holder.txt_result_jiaoshi = (TextView) convertView
                    .findViewById(R.id.txt_result_jiaoshi);
            holder.home_right = (TextView) convertView.findViewById(R.id.home_right);
            holder.home_left = (TextView) convertView.findViewById(R.id.home_left);
            holder.txt_result_depiao = (TextView) convertView
                    .findViewById(R.id.txt_result_depiao);


            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }
        ImageConfig mImageConfig = new ImageConfig(activity, -1, 1);
        imageLoader.displayImage(info.get(position).getPic_path(), holder.grid_img, mImageConfig, null);
        // A null is_match hides the label and vote, as for any video outside the contest.
        if (info.get(position).getIs_match() == null) {
            holder.mTvCanSai.setVisibility(View.GONE);
            holder.txt_result_depiao.setVisibility(View.GONE);
        } else {
            // is_match is a String, and only the exact value "1" counts as a contest video, with
            // any other value hiding both views. Inside, an empty label_name hides only the label
            // while the vote stays visible.
            if (info.get(position).getIs_match().equals("1")) { // 为参赛视频

                    if (!TextUtils.isEmpty(info.get(position).getLabel_name())) {
                        holder.mTvCanSai.setText(info.get(position).getLabel_name());
                        holder.mTvCanSai.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTvCanSai.setVisibility(View.GONE);
                    }

                holder.txt_result_depiao.setVisibility(View.VISIBLE);
            } else {
                holder.mTvCanSai.setVisibility(View.GONE);
                holder.txt_result_depiao.setVisibility(View.GONE);
            }
        }
        holder.txt_result_name.setText(info.get(position).getTitle());
        // A null teacher or visit count shows as the text null after its prefix, by Java string
        // concatenation.
        holder.txt_result_jiaoshi.setText("教师:" + info.get(position).getTeacher());
        holder.txt_result_pingfen.setText("点播次数:" + info.get(position).getVisit_count());
        holder.home_left.setText(info.get(position).getTime_length());//视频时长
        holder.home_right.setText(info.get(position).getSubject());

        // The vote text is set on every row, even when its view is hidden.
        holder.txt_result_depiao.setText("得票:" + info.get(position).getVote());

        return convertView;
    }

    /**
     * Holds the row's subviews so recycled rows skip lookups.
     */
    static class Viewholder {
        ImageView grid_img;
        TextView txt_result_name;
        TextView txt_result_pingfen;
        TextView txt_result_jiaoshi;
        TextView txt_result_depiao;
        TextView home_left;
        TextView home_right;
        TextView mTvCanSai;
    }
}
