/*
 * Sets up a FragmentTabHost whose pages go into realtabcontent, then adds one tab per entry of
 * fragments. Each tab's indicator is an inflated tab_item_view showing the image and the title
 * that share that entry's index.
 */
package com.lanrator.mswk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.mswk.R;
import com.lanrator.mswk.fragment.ClassifyFragment;
import com.lanrator.mswk.fragment.HomeFragment;
import com.lanrator.mswk.fragment.SettingFragment;
import com.lanrator.mswk.fragment.SpecialFragment;
import com.lanrator.mswk.fragment.ToptenReviewsFrament;

/**
 * The main screen: five tabs, home, classify, specials, ranking and settings.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * fragments, images and the tab_titles string array are read by the same index, so they must
	 * keep the same length and order; a shorter array throws in onCreate.
	 */
	private Class<?>[] fragments = { HomeFragment.class, ClassifyFragment.class,
			SpecialFragment.class, ToptenReviewsFrament.class, SettingFragment.class };
	private int[] images = { R.drawable.ic_home, R.drawable.ic_fenlei,
			R.drawable.ic_special, R.drawable.ic_paihang, R.drawable.ic_setting };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		String[] titles = getResources().getStringArray(R.array.tab_titles);
		for (int i = 0; i < fragments.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(images[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(titles[i]);
			// The title also serves as the tab's tag, so two equal titles would give two tabs with
			// the same tag.
			tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(tab), fragments[i], null);
		}
	}
}
