/*
 * Hosts one fragment in R.id.container, chosen by the integer FRAGMENT_TAG extra of the starting
 * intent. The activity copies the extras each fragment needs into that fragment's arguments: the
 * is_back flag for the special fragment, and the serializable list plus a start position for the
 * image viewer. It adds a fragment only on the first creation, and a tag that matches none of the
 * constants leaves the container empty.
 */
package com.lanrator.mswk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrator.mswk.R;
import com.lanrator.mswk.fragment.CollectFragment;
import com.lanrator.mswk.fragment.ImgShowerFragment;
import com.lanrator.mswk.fragment.SpecialFragment;

public class FragmentContainerActivity extends FragmentActivity {

	/**
	 * Values for the FRAGMENT_TAG extra; each one picks the fragment to show.
	 */
	public static final int FRAGMENT_COLLECT = 1;
	public static final int FRAGMENT_SPECIAL = 2;
	public static final int FRAGMENT_IMGSHOWER = 3;
	public static final String FRAGMENT_TAG = "FRAGMENT_TAG";
	/**
	 * Extra keys that callers use to pass the image list and its start position to the image
	 * viewer.
	 */
	public static final String FRAGMENT_TAG_LIST = "FRAGMENT_ARRAYLIST";
	public static final String FRAGMENT_TAG_POSITION = "FRAGMENT_TAG_POSITION";
	public int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		// Defaults to -1 when the extra is missing, which matches no fragment.
		tag = getIntent().getIntExtra(FRAGMENT_TAG, -1);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState != null) {
			return;
		}
		if (tag == FRAGMENT_COLLECT) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.container, new CollectFragment())
					.commit();
		}
		if (tag == FRAGMENT_SPECIAL) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			SpecialFragment fragment = new SpecialFragment();
			Bundle bundle = new Bundle();
			// is_back is false when the caller does not send it.
			bundle.putBoolean("is_back", getIntent().getBooleanExtra("is_back", false));
			fragment.setArguments(bundle );
			fragmentTransaction.add(R.id.container,fragment).commit();
		}
		if (tag == FRAGMENT_IMGSHOWER) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			ImgShowerFragment mFragment = new ImgShowerFragment();
			Bundle bundle = new Bundle();
			// The list is passed on as the same Serializable extra under the same key, so the
			// fragment reads it with FRAGMENT_TAG_LIST.
			bundle.putSerializable(FRAGMENT_TAG_LIST, getIntent().getSerializableExtra(FRAGMENT_TAG_LIST));
			// The position falls back to -1 when the intent has none.
			bundle.putInt(FRAGMENT_TAG_POSITION, getIntent().getIntExtra(FRAGMENT_TAG_POSITION, -1));
			mFragment.setArguments(bundle );
			fragmentTransaction.add(R.id.container, mFragment)
					.commit();
		}

	}
}
