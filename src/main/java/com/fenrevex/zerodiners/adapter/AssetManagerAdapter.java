/*
 * Binds asset-manager messages to rows showing a formatted time, a title and a body text. The
 * adapter owns its list: refreshDate clears it, copies in the caller's entries and notifies the
 * view. Later changes to the caller's list therefore do not show until the next refresh.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.AssisManagerModel;
import com.fenrevex.zerodiners.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产管家消息列表: 每行显示时间、标题和内容
 */
public class AssetManagerAdapter extends BaseAdapter {
    private List<AssisManagerModel> list = new ArrayList<>();
    private Context context;

    public AssetManagerAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_asset_manager, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AssisManagerModel model = list.get(position);
        // DateUtil turns the raw time value into display text.
        holder.tv_time.setText(DateUtil.getMessageShowTime(model.getAssisTime()));
        holder.tv_title.setText(model.getAssisTitle());
        holder.tv_content.setText(model.getContent());
        return convertView;
    }

    //刷新数据
    public void refreshDate(List<AssisManagerModel> list) {
        // Clearing before addAll replaces the content; an empty argument empties the list.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_time, tv_title, tv_content;

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
