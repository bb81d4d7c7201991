/*
 * Feeds a list view with commodity rows, borrowing the row holder nested in HomePageAdapter to
 * inflate and fill each row from a WareListInfosModel. Callers push data through refreshDate,
 * which replaces the adapter's own list and asks the view to redraw, and getView then binds one
 * model per visible position.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.WareListInfosModel;

import java.util.ArrayList;
import java.util.List;

/*
 * 首页兄弟们的列表
 */
public class MainChirldenOtherListAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: refreshDate copies entries in, so later changes to the caller's list
	 * do not reach the rows until the next refresh.
	 */
	private List<WareListInfosModel> list = new ArrayList<WareListInfosModel>();
	
	private onListViewItemClickListener listener;
	private Context context;
	public MainChirldenOtherListAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever refreshDate changes the list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePageAdapter.ViewHolderChirldenCommodity holder = null;
		// The instanceof test means a recycled view whose tag is null or some other holder type is
		// not reused; a fresh row is inflated instead.
		if (convertView != null
				&& convertView.getTag() instanceof HomePageAdapter.ViewHolderChirldenCommodity) {
			holder = (HomePageAdapter.ViewHolderChirldenCommodity) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_main_page_chirlden_commodity,
					null);
			holder = new HomePageAdapter.ViewHolderChirldenCommodity(convertView);
			convertView.setTag(holder);
		}
		holder.updateView(context,list.get(position));
		return convertView;
	}

    //刷新数据
    public void refreshDate(List<WareListInfosModel> list){
        // The argument must be non-null; the old rows are dropped before the new ones are copied
        // in.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
	class ViewHolder {
		public ViewHolder(View view) {
		}

		public void updateView(String model, int position) {
		}
	}


	public void setOnMyClickListener(onListViewItemClickListener listener) {
		this.listener = listener;
	}

	public interface onListViewItemClickListener {
		void onclick(String model);
	}
}
