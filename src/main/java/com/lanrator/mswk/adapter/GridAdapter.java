/*
 * Shows a grid of video cards from HomeVideoBean items: a thumbnail through the shared
 * ImageLoader, plus title, length and subject, and a contest label only when getIs_match is true.
 * Views are recycled through a Viewholder tag, and the thumbnail size is set once when a view is
 * first inflated. Tapping a card opens DetailsActivity with the video's id, path, length, title
 * and thumbnail path as extras.
 */
package com.lanrator.mswk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.mswk.MainApplication;
import com.lanrator.mswk.R;
import com.lanrator.mswk.activity.DetailsActivity;
import com.lanrator.mswk.imageloader.ImageConfig;
import com.lanrator.mswk.imageloader.ImageLoader;
import com.lanrator.mswk.mode.HomeVideoBean;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<HomeVideoBean> videos;
    private ImageLoader imageLoader;

    public GridAdapter(Activity activity, ArrayList<HomeVideoBean> videos) {
        this.activity = activity;
        // One loader is fetched per adapter and reused for every cell.
        imageLoader = ImageLoader.getInstance(this.activity);
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Viewholder holder = null;
        if (convertView == null) {
            holder = new Viewholder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.grid_xueduan_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_img);
            holder.mTvCanSai = (TextView) convertView.findViewById(R.id.grid_cansai);
            holder.home_right = (TextView) convertView.findViewById(R.id.home_xueduan_right);
            holder.home_jiaoyu = (TextView) convertView.findViewById(R.id.home_jiaoyu);
            holder.home_left = (TextView) convertView.findViewById(R.id.home_xueduan_left);
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            // Thumbnail width is half of the application's stored width less 25, and height keeps
            // a 290:180 ratio; a width of 745 gives 720/2 = 360 wide and (int)(360*180/290.0) =
            // 223 high.
            int mWidth = ((MainApplication) activity.getApplication()).getWidth() - 25;
            lp.width = mWidth / 2;
            lp.height = (int) (lp.width * 180 / 290.0f);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        HomeVideoBean homeVideoBean = videos.get(position);
        holder.home_jiaoyu.setText(homeVideoBean.getTitle());
        holder.home_right.setText(homeVideoBean.getTime_length());
        holder.home_left.setText(homeVideoBean.getSubject());
        // Visibility is set on both branches so a recycled card never shows a label left over from
        // another video.
        if (homeVideoBean.getIs_match()) {
            holder.mTvCanSai.setText(homeVideoBean.getLabel_name());
            holder.mTvCanSai.setVisibility(View.VISIBLE);
        } else {
            holder.mTvCanSai.setVisibility(View.GONE);
        }

        ImageConfig mImageConfig = new ImageConfig(activity, -1, 1);
        // The image is requested on every bind, recycled views included, with the same config for
        // all cards.
        imageLoader.displayImage(videos.get(position).getPic_path(), holder.imageView, mImageConfig, null);

        // videos is read at click time, not bind time, so it must still hold this position when
        // tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These key names are the contract with DetailsActivity: videoId, video_path,
                // video_time, title and pic_path.
                Intent intent = new Intent(activity, DetailsActivity.class);
                intent.putExtra("videoId", videos.get(position).getId());
                intent.putExtra("video_path", videos.get(position).getVideo_path());
                intent.putExtra("video_time", videos.get(position).getTime_length());
                intent.putExtra("title", videos.get(position).getTitle());
                intent.putExtra("pic_path", videos.get(position).getPic_path());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the card's subviews so recycled views skip lookups.
     */
    static class Viewholder {
        ImageView imageView;
        TextView home_left;
        TextView home_right;
        TextView home_jiaoyu;
        TextView mTvCanSai;
    }
}
