package com.belnonex.gameguide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.ImageViewLoader;
import com.belnonex.gameguide.model.HomePageItem;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomePageItem> homePageItems = null;
	private ImageViewLoader imageViewLoader;
	private Context context;
	/**
	 * -1 matches no position, so no row is highlighted until setSelect is called.
	 */
	private int select=-1;
	public DrawerListAdapter(Context context,List<HomePageItem> homePageItems) {
		this.context=context;
		this.homePageItems = homePageItems;
		inflater = LayoutInflater.from(context);
		imageViewLoader = ImageViewLoader.getinstance(this.context);
	}

	@Override
	public int getCount() {
		return homePageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return homePageItems.get(position);
	}
	
	public void setSelect(int select){
		this.select=select;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewCell cell = null;
		if (convertView == null) {
			cell = new GridViewCell();
			convertView = inflater.inflate(R.layout.item_gridview, null);
			cell.textview = (TextView) convertView
				.findViewById(R.id.textview_item_gridview);
			cell.imageview = (ImageView) convertView
					.findViewById(R.id.imageview_item_gridview);
			// The holder is stored on the row so a recycled view skips the findViewById lookups.
			convertView.setTag(cell);
		} else {
			cell = (GridViewCell) convertView.getTag();
		}
		if(homePageItems.get(position).getIcon()!=null){
			if(homePageItems.get(position).getIcon().startsWith("http://")){
				imageViewLoader.getImage(cell.imageview,
						homePageItems.get(position).getIcon());
			}else{
				imageViewLoader.getImage(cell.imageview,
						"assets://"+homePageItems.get(position).getIcon());
			}
		}else{
			imageViewLoader.getImage(cell.imageview,
					"assets://pic/logo");
		}
		
		// Both branches set a color because a recycled row keeps whatever background it had
		// before.
		if(position==select){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.common_gray_one_color));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		
		cell.textview.setText(homePageItems.get(position).getTitle());

		return convertView;
	}

	private class GridViewCell {
		private TextView textview;
		private ImageView imageview;
	}
}
