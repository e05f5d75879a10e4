/*
 * Shows a rating as a horizontal row of MaxNum ImageViews, each set to a full, half or empty
 * drawable. The XML constructors read the count, the three drawables and a square image size from
 * the ScoreBar styleable attributes, falling back to platform star drawables and five images.
 * Every constructor builds the row once with layoutImages. setMax rebuilds the row for a new
 * count, and both setNum overloads first repaint every image as empty and then fill from the left,
 * so each call fully replaces the previous score.
 */
package com.belnonex.gameguide.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnonex.dtcqgl.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreBar extends LinearLayout {
	/**
	 * Number of images in the row; after layoutImages or setMax, images holds this many entries.
	 */
	private int MaxNum = 5;
	private List<ImageView> images = new ArrayList<ImageView>();

	private int full_drawable = android.R.drawable.btn_star_big_on;
	private int half_drawable = android.R.drawable.btn_star_big_off;
	private int empty_drawable = android.R.drawable.star_off;
	
	/**
	 * Side length in pixels of each square image: 40 when built from code, 30 when the XML
	 * attribute is absent.
	 */
	private int imageSize = 40;

	public ScoreBar(Context context) {
		super(context);
		layoutImages(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public ScoreBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ScoreBar);

		MaxNum = array.getInteger(R.styleable.ScoreBar_MaxNum, 5);
		full_drawable = array.getResourceId(R.styleable.ScoreBar_full_drawable,
				android.R.drawable.btn_star_big_on);
		half_drawable = array.getResourceId(R.styleable.ScoreBar_half_drawable,
				android.R.drawable.btn_star_big_off);
		empty_drawable = array.getResourceId(
				R.styleable.ScoreBar_empty_drawable, android.R.drawable.star_off);
		
		// getDimensionPixelOffset converts a dp or sp attribute value to whole pixels.
		imageSize = array.getDimensionPixelOffset(R.styleable.ScoreBar_imagesize, 30);
		array.recycle();
		layoutImages(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	@SuppressLint("NewApi")
	public ScoreBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ScoreBar);

		MaxNum = array.getInteger(R.styleable.ScoreBar_MaxNum, 5);
		full_drawable = array.getResourceId(R.styleable.ScoreBar_full_drawable,
				android.R.drawable.btn_star_big_on);
		half_drawable = array.getResourceId(R.styleable.ScoreBar_half_drawable,
				android.R.drawable.btn_star_big_off);
		empty_drawable = array.getResourceId(
				R.styleable.ScoreBar_empty_drawable, android.R.drawable.star_off);
		imageSize = array.getDimensionPixelOffset(R.styleable.ScoreBar_imagesize, 30);
		array.recycle();
		layoutImages(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Appends MaxNum new empty images to both the child views and the images list without clearing
	 * either, so any caller that runs it again must clear both first, as setMax does.
	 */
	public void layoutImages(Context context) {
		for (int i = 0; i < MaxNum; i++) {
			ImageView image = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			image.setLayoutParams(params);
			image.setImageResource(empty_drawable);
			// Five pixels of right padding space the images apart.
			image.setPadding(0, 0, 5, 0);
			addView(image);
			images.add(image);
		}
	}

	public void setMax(int max, Context context) {
		MaxNum = max;
		// The list and the child views are both cleared before rebuilding; otherwise the new
		// images would follow the old ones and the indexes would point at stale views.
		images.clear();
		removeAllViews();
		layoutImages(context);
	}

	public void setNum(Double num) {
		System.err.println("------num---"+num);
		for (int i = 0; i < MaxNum; i++) {
			images.get(i).setImageResource(empty_drawable);
		}
		if (num > 0) {
			int index=0;
			// The loop runs for every i below num, so a fractional score fills one extra image:
			// for 3.5, indexes 0 to 3 turn full and index ends at 3.
			for (int i = 0; i < num; i++) {
				images.get(i).setImageResource(full_drawable);
				index=i;
			}
			// a fractional remainder turns the last star into a half star
			if (index+1>num) {
				// For 3.5, index + 1 is 4, which exceeds 3.5, so image 3 becomes half; for 3.0 the
				// loop stops at index 2, 3 > 3 is false, and three full images remain.
				images.get(index).setImageResource(half_drawable);
			}
		}
	}
	
	/**
	 * Whole-number variant: the first num images become full and the rest stay empty, with no half
	 * image.
	 */
	public void setNum(int num){
		for (int i = 0; i < MaxNum; i++) {
			images.get(i).setImageResource(empty_drawable);
		}
		for (int i = 0; i < num; i++) {
			images.get(i).setImageResource(full_drawable);
		}
	}
}
