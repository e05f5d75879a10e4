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
import com.belnonex.gameguide.model.ListItem;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ListItem> listItems = null;
	private ImageViewLoader imageViewLoader;
	private Context context;

	public ListViewAdapter(Context context,List<ListItem> listItems) {
		this.context=context;
		this.listItems = listItems;
		inflater = LayoutInflater.from(context);
		imageViewLoader = ImageViewLoader.getinstance(this.context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewCell cell = null;
		if (convertView == null) {
			cell = new ListViewCell();
			convertView = inflater.inflate(R.layout.item_listview, null);
			cell.title = (TextView) convertView
				.findViewById(R.id.textview_item_listview_title);
			cell.summary = (TextView) convertView
					.findViewById(R.id.textview_item_listview_summary);
			cell.imageview = (ImageView) convertView
					.findViewById(R.id.imageview_item_listview);
			// Line limits are set once when the row is inflated, and recycled rows keep them.
			cell.title.setMaxLines(2);
			cell.summary.setMaxLines(2);
			convertView.setTag(cell);
		} else {
			cell = (ListViewCell) convertView.getTag();
		}
		if(listItems.get(position).getPicsrc()!=null){
			if(listItems.get(position).getPicsrc().startsWith("http://")){
				imageViewLoader.getImage(cell.imageview,
						listItems.get(position).getPicsrc());
			}else{
				imageViewLoader.getImage(cell.imageview,
						"assets://"+listItems.get(position).getPicsrc());
			}
		}else{
			imageViewLoader.getImage(cell.imageview,
					"assets://pic/logo");
		}
		// Text is set on every bind so a recycled row never shows a previous item's text.
		cell.title.setText(listItems.get(position).getTitle());
		cell.summary.setText(listItems.get(position).getSummary());
		
		return convertView;
	}

	private class ListViewCell {
		private TextView title;
		private TextView summary;
		private ImageView imageview;
	}
}
