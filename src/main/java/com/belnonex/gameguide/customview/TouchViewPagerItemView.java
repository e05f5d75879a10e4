/*
 * Acts as one page of an image pager, inflating the touch_viewpageritem layout and passing image
 * loading to the shared ImageViewLoader with the last URL given to setImageData. recycle swaps in
 * a placeholder drawable, and reLoad requests the stored URL again, so a page can drop and restore
 * its image without a new URL.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.ImageViewLoader;

public class TouchViewPagerItemView extends FrameLayout {
	private ImageView imageView;
	private String imageUrl;
	
	private ImageViewLoader imageViewLoader;

	public TouchViewPagerItemView(Context context) {
		super(context);
		setViews();
		// 取得ImageViewLoader
		imageViewLoader = ImageViewLoader.getinstance(context);
		
		// Any click on the page shows a long toast.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(),"点击了", Toast.LENGTH_LONG).show();
				
			}
		});
	}

	private void setViews() {
		// Inflated without a parent and then added, so the layout becomes this frame's child.
		View view = inflate(getContext(), R.layout.touch_viewpageritem, null);
		imageView = (ImageView) view.findViewById(R.id.touchViewPager_image);
		addView(view);
	}

	/**
	 * 显示图片
	 */
	public void setImageData(String ImageUrl) {
		String imageUriTemp = ImageUrl + "";
		if (imageUriTemp.toLowerCase().startsWith("http")) {
			imageUrl = ImageUrl;
		} else {
			imageUrl = ImageUrl;
		}
		loadBitmap();
	}

	public void recycle() {
		imageView.setImageResource(R.drawable.nodata_defult);
	}

	public void reLoad() {
		loadBitmap();
	}

	private void loadBitmap() {
		imageViewLoader.getImage(imageView, imageUrl);
	}
}
