package com.belnonex.gameguide.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.ImageViewLoader;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter{
	/**
	 * The constructor replaces this with the caller's list by reference, so later changes to that
	 * list show up after notifyDataSetChanged.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Context context;
	private ImageViewLoader imageViewLoader;

	public ImageViewPagerAdapter(Context context,ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
		this.context = context;
		imageViewLoader=ImageViewLoader.getinstance(context);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View contanier, int position, Object object) {
		ImageView imageView = (ImageView) object;
		((ViewPager) contanier).removeView(imageView);
	}

	@Override
	public Object instantiateItem(View contanier, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(imageUrls.get(position)!=null){
			if(imageUrls.get(position).startsWith("http://")){
				imageViewLoader.getImage(imageView, imageUrls.get(position));
			}else{
				imageViewLoader.getImage(imageView, "assets://"+imageUrls.get(position));
			}
		}else{
			imageView.setImageResource(R.drawable.nodata_defult);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(v, position);
				}
			}
		});
		((ViewPager) contanier).addView(imageView);
		return imageView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE forces the pager to recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	/**
	 * Optional; while it is null, clicks do nothing.
	 */
	private onViewPagerClickListener listener;

	public void setonViewPagerItemClick(onViewPagerClickListener listener) {
		this.listener = listener;
	}

	public static interface onViewPagerClickListener {
		public void onClick(View view, int position);
	}
}
