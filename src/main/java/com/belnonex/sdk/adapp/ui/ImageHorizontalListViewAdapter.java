/*
 * Supplies one image cell per URL string to an Android list widget, with every cell sized to the
 * same fixed pixel width and height. The sizes are computed once in the constructor. getView
 * inflates a cell only when no recycled view is passed in and keeps its ImageView in a Cell holder
 * stored as the view's tag. On every call it asks the shared ImageViewLoader to load the URL at
 * that position into the cell.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.CommonFuncation;
import com.belnonex.gameguide.common.ImageViewLoader;

import java.util.List;

public class ImageHorizontalListViewAdapter extends BaseAdapter{
	private List<String> imageurls;
	private LayoutInflater mInflater;
	private ImageViewLoader imageViewLoader;
	private Context context;
	
	private int height=0;
	private int width=0;
	public ImageHorizontalListViewAdapter(Context c,List<String> urls) {
		super();
		this.imageurls = urls;
		this.context=c;
		imageViewLoader=ImageViewLoader.getinstance(c);
		mInflater = LayoutInflater.from(context);
		// Height is 276dp converted to pixels. Width multiplies before dividing so that integer
		// division loses less; for example, a height of 828 px gives 828*3/5 = 2484/5 = 496 px,
		// plus 12dp in pixels.
		height=CommonFuncation.dip2px(c, 276);
		width=height*3/5+CommonFuncation.dip2px(c, 12);
		
	}
	/**
	 * The URL list is kept by reference, and a null list makes this throw a NullPointerException.
	 */
	public int getCount() {
		return imageurls.size();
	}

	public Object getItem(int position) {
		return imageurls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Cell cell = null;
		// Only freshly inflated cells get their sizes set here; recycled views keep the sizes
		// given when they were inflated.
		if(convertView == null)
		{
			cell = new Cell();
			convertView = mInflater.inflate(R.layout.cell_hlistview, null);
			cell.imageView = (ImageView)convertView.findViewById(R.id.image_appdetail_hlistview_cell);
			//设置图片尺寸3:5
			ViewGroup.LayoutParams lp = cell.imageView.getLayoutParams();
			lp.width=width;
			lp.height=height;
			cell.imageView.setLayoutParams(lp);
			
			// The outer cell view also gets the fixed size, so the whole cell has the same size as
			// the image inside it.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
			convertView.setLayoutParams(layoutParams); // 整体的宽高
			convertView.setTag(cell);
		}
		else{
			cell = (Cell)convertView.getTag();
		}
		// This runs for new and recycled cells alike, so a reused cell shows the URL for its
		// current position.
		imageViewLoader.getImage(cell.imageView, imageurls.get(position));
		return convertView;
	}
	
	/**
	 * The view holder stored as the tag, so reused cells skip findViewById.
	 */
	class Cell
	{
		public ImageView imageView;
	}
}
