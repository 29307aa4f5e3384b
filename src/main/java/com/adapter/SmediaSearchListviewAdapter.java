package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.activity.PdfActivity;
import com.model.ArticleArticle;
import com.dorvinor.smedia_sdk.R;

import java.util.List;

/**
 * Rows are read from itemList, not from ArrayAdapter's own list, because getCount, getItem,
 * getPosition and getView all use this field.
 */
public class SmediaSearchListviewAdapter extends ArrayAdapter<ArticleArticle> {

	private Context context;
	private List<ArticleArticle> itemList;
	private PdfActivity activity;

	public SmediaSearchListviewAdapter(Context context, List<ArticleArticle> itemList, PdfActivity activity) {
		super(context, R.layout.smedia_list_item_search_result_lib, itemList);
		this.context = context;
		this.itemList = itemList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	public ArticleArticle getItem(int position) {
		return itemList.get(position);
	}

	public int getPosition(ArticleArticle item) {
		return itemList.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView which we recieve from the adapter
		// holds value null for the first time when listview
		// did'nt get even a single list_item view
		// when a list_item gone out of the screen ,listview sends it
		// for reuse
		View v = convertView;

		// On first time display view for we need to inflate it

		if (convertView == null) {// if it is being shown for first time

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// as we dont have any view to reuse so we inflate the view
			// from xml file
			v = inflater.inflate(R.layout.smedia_item_list_popup_search_result_lib, parent, false);
		}
		// Any exception while binding is only logged, and the view is returned with whatever text
		// it already held.
		try {
			TextView row_headline = v.findViewById(R.id.tv_search_result_title);
			TextView row_content = v.findViewById(R.id.tv_search_result_content);

		
				ArticleArticle record = itemList.get(position);
				String strRowHeadline = record.getHeadline1();
				if (strRowHeadline != null && strRowHeadline.length() > 0)
					row_headline.setText(strRowHeadline);
				else
					row_headline.setText("");
				String strRowContent = "";

				String strHeadline2 = record.getHeadline2();

				// A null headline2 or content counts as empty, and the two are joined with no
				// separator before newlines are removed. For example, "Hi " and "a\nb" show as "Hi
				// ab".
				strRowContent = (strHeadline2 != null ? strHeadline2 : "") + (record.getContent() != null ? record.getContent() : "");
				if (strRowContent != null && strRowContent.length() > 0)
					row_content.setText(strRowContent.replace("\n", ""));
				else
					row_content.setText("");

			
		} catch (Exception ex) {
			Log.e("Search", ex.getMessage());
		}

		return v;
	}

	/**
	 * This only swaps the list that the overrides read and does not refresh. Call
	 * notifyDataSetChanged afterwards.
	 */
	public void setItemList(List<ArticleArticle> itemList) {
		this.itemList = itemList;
	}
}
