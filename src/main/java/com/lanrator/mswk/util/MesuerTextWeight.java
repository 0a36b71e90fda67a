/*
 * Measures pixel widths for layout: text width through a throwaway Button's paint, and the full
 * screen width from display metrics.
 */
package com.lanrator.mswk.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.Button;

public class MesuerTextWeight {

	/**
	 * 计算文字（加一个空格）在13号字体下的宽度
	 */
	public static int getWidth(Context context, String strMeas) {
		Button tv = new Button(context);
		TextPaint textPaint = tv.getPaint();
		// Paint text size is in raw pixels, not scaled units, so the measured width ignores screen
		// density.
		textPaint.setTextSize(13f);
		// 得到使用该paint写上text的时候,像素为多少
		float textPropertiesWidth = textPaint.measureText(strMeas + " ");
		return (int) textPropertiesWidth;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getWidthAll(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;// 以像素为单位
	}

}
