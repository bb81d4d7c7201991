/*
 * Shows a list of saved delivery addresses as recycled rows and passes row taps to one registered
 * listener. The caller fills the rows with refresh, which replaces the adapter's contents and
 * redraws. getView inflates a row only when no recycled view is given; otherwise it reuses the
 * ViewHolder stored in the view's tag. Each bind sets the row's text from one AddressRequest and
 * attaches four click handlers that capture that record, so a recycled row always reports the
 * record it now shows. Taps are dropped while no listener is set.
 */
package com.fenrevex.zerodiners.adapter.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.bean.AddressRequest;

import java.util.ArrayList;
import java.util.List;

public class MyAddressAdapter extends BaseAdapter {
    /**
     * Holds the adapter's own copy of the rows, and positions passed to getItem and getView index
     * into it.
     */
    List<AddressRequest> list = new ArrayList<>();

    private Context context;
    private onListViewItemClickListener listener; // 申明接口

    public MyAddressAdapter(Context context) {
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
        // The position doubles as the id, so ids shift whenever refresh changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_address, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.updateView(list.get(position));
        return convertView;
    }

    /**
     * Copies the elements into the adapter's list rather than keeping newList, so later changes to
     * newList are not seen until the next refresh. A null newList throws after the old rows have
     * already been cleared.
     */
    public void refresh(List<AddressRequest> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void setOnMyClickListener(onListViewItemClickListener pListener) {
        this.listener = pListener;
    }

    public interface onListViewItemClickListener {

        /**
         * type tells which control was tapped: 0 comes from ll_set_dafault, 1 from ll_edit_address
         * and 2 from ll_del_address.
         */
        void onclick(AddressRequest model, int type);

        /**
         * Fired by a tap anywhere on the rl_address area.
         */
        void selectAddress(AddressRequest model);
    }

    public class ViewHolder {
        TextView tv_name, tv_phone, tv_shiqu, tv_address;
        LinearLayout ll_set_dafault, ll_edit_address, ll_del_address;
        RelativeLayout rl_address;
        LinearLayout ll_edit;

        public ViewHolder(View convertView) {
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            tv_shiqu = (TextView) convertView.findViewById(R.id.tv_shiqu);
            tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            ll_set_dafault = (LinearLayout) convertView.findViewById(R.id.ll_set_dafault);
            ll_edit_address = (LinearLayout) convertView.findViewById(R.id.ll_edit_address);
            ll_del_address = (LinearLayout) convertView.findViewById(R.id.ll_del_address);
            rl_address = (RelativeLayout) convertView.findViewById(R.id.rl_address);
        }

        public void updateView(final AddressRequest model) {
            // The default control is drawn selected only when isDefault equals 2, and any other
            // value leaves it unselected.
            ll_set_dafault.setSelected(2 == model.isDefault);
            tv_name.setText(model.receiverName);
            tv_phone.setText(model.cellphone);
            // The city is left out when it equals the province. For example, country "C", province
            // "A", city "A" and district "B" print as "C A  B", with a double space. A null
            // province throws here.
            tv_shiqu.setText(model.country + " " + model.province + " " + (model.province.equals(model.city) ? "" : model.city) + " " + model.district);
            tv_address.setText(model.address);
            // Handlers are set again on every bind and replace the ones from the row's previous
            // record.
            rl_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.selectAddress(model);
                    }
                }
            });
            ll_set_dafault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onclick(model, 0);
                    }
                }
            });
            ll_edit_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onclick(model, 1);
                    }
                }
            });
            ll_del_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onclick(model, 2);
                    }
                }
            });
        }
    }
}
