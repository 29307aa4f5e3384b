package com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.artifex.mupdf.android.SmediaMuPDFCore;
import com.model.ThumbnailsItem;
import com.dorvinor.smedia_sdk.R;
import com.view.RobotoTextView;

import java.util.List;

public class ThumbnailsAdapter extends ArrayAdapter<ThumbnailsItem> {

	private SmediaMuPDFCore muPDFCore;
	private List<ThumbnailsItem> thumbList;
	private int currentPage =0;

	public ThumbnailsAdapter(Context context, List<ThumbnailsItem> thumbList, SmediaMuPDFCore muPDFCore) {
		super(context, R.layout.smedia_list_item_thumbnailnew, thumbList);
		this.thumbList = thumbList;
		this.muPDFCore = muPDFCore;
	}

	/**
	 * Every position gets its own view type, so a recycled view only comes back to the position it
	 * was built for. ListView reads this count when the adapter is set, so the list should not
	 * grow past that size.
	 */
	@Override
	public int getViewTypeCount() {
		return thumbList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView which we recieve from the adapter
		// holds value null for the first time when listview
		// didn't get even a single listitem view
		// when a listitem gone out of the screen ,listview sends it
		// for reuse
		View v = convertView;

		// On first time display view for we need to inflate it

		if (convertView == null) {// if it is being shown for first time

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// as we dont have any view to reuse so we inflate the view from xml file
			v = inflater.inflate(R.layout.smedia_list_item_thumbnailnew,parent, false);
		}

		final RobotoTextView tvNum = v.findViewById(R.id.tv_page_thumbnail_num);
		final ImageView img = v.findViewById(R.id.img_page_thumbnail);
		
		View mask = v.findViewById(R.id.mask);
		View left = v.findViewById(R.id.left);
		View right = v.findViewById(R.id.right);
		
		tvNum.setText(String.valueOf(thumbList.get(position).getImageNum()));

		img.setImageBitmap(BitmapFactory.decodeFile(thumbList.get(position).getImagePath()));
		
		
		// In two-page mode, positions 2k and 2k+1 form a pair. The even one hides its right edge
		// and the odd one hides its left edge, with 14px of padding on the outer side.
		if(muPDFCore.getDisplayPages() == 2) {			
			
			if(position % 2 != 0)
			{
				v.setPadding(0, 0, 14, 0);
				left.setVisibility(View.GONE);
			} else {
				v.setPadding(14, 0, 0, 0);
				right.setVisibility(View.GONE);
			}
						
			if(position == 1)
				left.setVisibility(View.VISIBLE);
				
			if(position == thumbList.size() - 1)
				right.setVisibility(View.VISIBLE);
		} else {
			v.setPadding(0, 0, 0, 0);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}			

		// This is never set back to visible. That holds only because a view is reused at the same
		// position.
		if (thumbList.get(position).getImageNum() == 0)
			v.setVisibility(View.GONE);

		if (position == currentPage) {
			mask.setVisibility(View.VISIBLE);
		}
		else if(position == currentPage-1 && currentPage%2 != 0 && muPDFCore.getDisplayPages() == 2){
			mask.setVisibility(View.VISIBLE);
		}
		else if(position == currentPage+1 && currentPage%2 == 0 && muPDFCore.getDisplayPages() == 2){
			mask.setVisibility(View.VISIBLE);
		}
		else
			mask.setVisibility(View.INVISIBLE);
		return v;

	}

	/**
	 * In two-page mode a spread number n is stored as position 2n-1. For example, 3 becomes 5, and
	 * getView then masks positions 4 and 5.
	 */
	public void setCurrentPage(int currentPage) {
		
		if(muPDFCore.getDisplayPages() == 1) 
			this.currentPage = currentPage;
		else
			this.currentPage = (currentPage*2)-1;
		
		this.notifyDataSetChanged();
	}

}
