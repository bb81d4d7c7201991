/*
 * Renders a refund's progress steps as list rows, one step per row. The caller passes steps to
 * refreshDate, which copies them into the adapter's own list and redraws. getView reuses row views
 * through a tagged holder, and the holder's updateView uses each step's progressType to choose
 * which text lines to show. A type "10" row shows a confirm button only when no step in the whole
 * list has type "20". Tapping that button opens ReturnGoodsTwoActivity with the refund id given at
 * construction.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.ReturnGoodsTwoActivity;
import com.fenrevex.zerodiners.bean.net.GetProgressInfoModel;
import com.fenrevex.zerodiners.utils.DataUtil;
import com.fenrevex.zerodiners.utils.LogUtil;
import com.fenrevex.zerodiners.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class RefundProgressAdapter extends BaseAdapter{
    private Context context;
    /**
     * Owned by the adapter and replaced wholesale by refreshDate; it starts empty, so getCount is
     * 0 before the first refresh.
     */
    private List<GetProgressInfoModel> list = new ArrayList<>();
    private RefundProgressAdapter.onListViewItemClickListener listener;

    /**
     * Refund id passed as the "refunId" extra when the confirm button opens the return-goods
     * screen.
     */
    String refunId;
    public RefundProgressAdapter(Context c, String refunId) {
        this.context = c;
        this.refunId = refunId;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so one is inflated and its holder stored
        // as the tag; otherwise the holder from an earlier bind is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_refund_progress, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.updateView(list.get(i), i);
        return view;
    }

    /**
     * Copies the given items rather than keeping the caller's list, so later changes to that list
     * reach the adapter only on the next call; the argument must not be null, since addAll on null
     * throws.
     */
    public void refreshDate(List<GetProgressInfoModel> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Holds one row's views, looked up once per inflated row; updateView also reads the outer
     * adapter's list and context.
     */
    class ViewHolder {

        TextView tv_type , tv_time, tv_1,tv_2 , tv_fefund_type,tv_confirm;
        public ViewHolder(View convertView) {
            tv_type = convertView.findViewById(R.id.tv_type);
            tv_time = convertView.findViewById(R.id.tv_time);
            tv_1 = convertView.findViewById(R.id.tv_1);
            tv_2 = convertView.findViewById(R.id.tv_2);
            tv_fefund_type = convertView.findViewById(R.id.tv_fefund_type);
            tv_confirm = convertView.findViewById(R.id.tv_confirm);

        }

        public void updateView(final GetProgressInfoModel model, int i) {
            LogUtil.e("====model===>" + (model == null));
            LogUtil.e("====model=1==>" + list.size());
            if (model != null) {
                tv_type.setText(model.title);
                tv_time.setText(DataUtil.getAllTime(model.progressTime));
                // Recycled rows keep the visibility left by their previous step, so each bind
                // first resets to a default: both text lines shown, confirm button and refund-type
                // line hidden; the cases below change only what differs.
                tv_1.setVisibility(View.VISIBLE);
                tv_2.setVisibility(View.VISIBLE);
                tv_confirm.setVisibility(View.GONE);
                tv_fefund_type.setVisibility(View.GONE);

                // Switching on a String throws NullPointerException if progressType is null; any
                // unlisted code falls to the default branch and shows only the description.
                switch (model.progressType){
                    case "0":// 等待处理
                        tv_1.setText(context.getString(R.string.tuikuan_bianhao) + model.refundNum);
                        tv_2.setVisibility(View.GONE);
                        tv_fefund_type.setVisibility(View.VISIBLE);
                        // refundType "1" picks refund_type_all; any other value, null included,
                        // picks refund_type_money.
                        tv_fefund_type.setText(context.getString(R.string.refund_type_text,context.getString("1".equals(model.refundType) ? R.string.refund_type_all :R.string.refund_type_money)));
                        break;
                    case "10":  // 受理申请
                        tv_1.setText(context.getString(R.string.tuikuan_info) + model.receiverName +
                                "  " + model.cellphone + "\n" + model.refundAddress);
                        String refundCredits = "";
                        // Credits are added only for a non-empty value that parses above zero, so
                        // "0" gives nothing while "5" gives the formatted credits text; a
                        // non-numeric string makes parseDouble throw NumberFormatException.
                        if (!TextUtils.isEmpty(model.refundCredits) && Double.parseDouble(model.refundCredits) > 0) {
                            refundCredits =  context.getString(R.string.tuikuan_credits, MyTextUtils.getTwoDecimalMoney(model.refundCredits));
                        }
                        // moneyType "2" prefixes the amount with "¥" and every other value with
                        // "$".
                        tv_2.setText(context.getString(R.string.shangjia_info) + model.businessDescription + "\n" + context.getString(R.string.tuikuan_jine) + ("2".equals(model.moneyType) ? "¥" :"$") +
                                MyTextUtils.getTwoDecimalMoney(model.refundReal) + "    " + refundCredits + "\n");

                        // Scans the whole list, not just this row: once any step has type "20",
                        // the confirm button on the type "10" row is hidden.
                        boolean isHaveTijiao = false;
                        for (GetProgressInfoModel mod : list){
                            if (TextUtils.equals(mod.progressType , "20")){

                                isHaveTijiao = true;
                                break;
                            }

                        }
                        tv_confirm.setVisibility(isHaveTijiao ? View.GONE : View.VISIBLE);


                        break;
                    case "25":// 退款审核
                    case "31":// 已退款
                        if (TextUtils.isEmpty(model.description)){
                            tv_1.setVisibility(View.GONE);
                        }else {
                            tv_1.setVisibility(View.VISIBLE);
                            tv_1.setText(model.description);
                        }

                        String refundCredits2 = "";
                        if (!TextUtils.isEmpty(model.refundCredits) && Double.parseDouble(model.refundCredits) > 0) {
                            refundCredits2 =  context.getString(R.string.tuikuan_credits, MyTextUtils.getTwoDecimalMoney(model.refundCredits));
                        }
                        // Same amount line as type "10", but without the merchant and address
                        // text.
                        tv_2.setText(context.getString(R.string.tuikuan_jine) + ("2".equals(model.moneyType) ? "¥" :"$") +
                                MyTextUtils.getTwoDecimalMoney(model.refundReal) + "    " +
                                refundCredits2 + "\n");
                        break;
                    case "11":// 协商中（创建申请单）
                    case "20": // 填写物流
                    case "32": // 拒绝退款
                    case "40": // 已发货
                    case "50": // 未收到退货
                    case "60": // 卖家拒绝退货
                    case "70": // 退货超时关闭
                    default:
                        tv_2.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(model.description)){
                            tv_1.setVisibility(View.GONE);
                        }else {
                            tv_1.setVisibility(View.VISIBLE);
                            tv_1.setText(model.description);
                        }
                        break;
                }

                // The listener is attached on every bind of every row, but the button is visible
                // only where case "10" made it so.
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReturnGoodsTwoActivity.class);
                        intent.putExtra("refunId", refunId);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }


    public void setOnMyClickListener(onListViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface onListViewItemClickListener {
        void onclick(String id);
    }

}
