/*
 * Lists country or region dialling codes grouped by first letter, showing the letter only above
 * the first row of each group. The letter check compares each row with the one before it. The list
 * must therefore arrive sorted by letter for each letter to appear once. refresh replaces the
 * adapter's own copy and redraws.
 */
package com.fenrevex.zerodiners.adapter.person;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.AreaAndPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家地区区号列表: 同一首字母的第一行上方显示字母, 每行地区名和 "+区号"
 */
public class SelectAreaNumAdapter extends BaseAdapter {
    private List<AreaAndPhone> list = new ArrayList<>();
    private Context context;

    public SelectAreaNumAdapter(Context context) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_area_num, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 点击时从 tag 取这一行的数据
        holder.data = list.get(position);
        // Example: letters A, A, B give headers at positions 0 and 2 only, while an unsorted A, B,
        // A shows A twice. getFirst must not return null, since equals is called on it.
        boolean first = position == 0 || !holder.data.getFirst().equals(list.get(position - 1).getFirst());
        holder.tv_letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tv_letter.setText(holder.data.getFirst());
        holder.tv_area.setText(holder.data.getArea());
        // Example: a num of 86 shows as +86.
        holder.tv_num.setText("+" + holder.data.getNum());
        return convertView;
    }

    /**
     * 换成完整列表或搜索结果(保存副本, 调用方会清空重填自己的列表)
     */
    public void refresh(List<AreaAndPhone> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public AreaAndPhone data;
        TextView tv_letter, tv_area, tv_num;

        public ViewHolder(View view) {
            tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            tv_area = (TextView) view.findViewById(R.id.tv_area);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
        }
    }
}
