/*
 * Lists credit-point records, each row with a name chosen by system language, a time and the point
 * change. A tap on a row is passed to the registered listener with that row's record. refresh
 * replaces the adapter's own copy of the records and redraws. The listener is read at click time,
 * so it can be set at any point, and taps do nothing while none is set.
 */
package com.fenrevex.zerodiners.adapter.person;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.CreditItemModel;
import com.fenrevex.zerodiners.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分消费记录: 每行商品名(按系统语言取中文或英文)、时间、积分变化, 点击查看详情
 */
public class PersonJifenAdapter extends BaseAdapter {
    private List<CreditItemModel> list = new ArrayList<>();
    private Context context;
    private onListViewItemClickListener listener;

    public PersonJifenAdapter(Context context) {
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
            convertView = View.inflate(context, R.layout.item_person_jifen, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CreditItemModel model = list.get(position);
        // A Chinese system language picks name; any other language picks name_en.
        holder.tv_name.setText(LanguageUtil.MachineLanguageIsCH() ? model.name : model.name_en);
        holder.tv_time.setText(model.time);
        // money is shown exactly as given, with no formatting.
        holder.tv_money.setText(model.money);
        // Set again on each bind, so a reused row reports the record it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(model);
                }
            }
        });
        return convertView;
    }

    public void refresh(List<CreditItemModel> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_name, tv_time, tv_money;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
        }
    }

    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface onListViewItemClickListener {
        void onclick(CreditItemModel data);
    }
}
