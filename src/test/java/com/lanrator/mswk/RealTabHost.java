/*
 * RealTabHost adds no methods to the ShadowViewGroup it extends, and RealTabSpec declares none.
 * Apart from ShadowViewGroup's own methods, TabHost and TabSpec therefore run their framework
 * code.
 */
package com.lanrator.mswk;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadows, which put the tab indicators on the host
 * instead of its TabWidget, so that the real TabHost lays the tabs out as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
