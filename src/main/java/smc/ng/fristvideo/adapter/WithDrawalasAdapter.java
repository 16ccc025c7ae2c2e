/*
 * Shows withdrawal requests as list rows of time, amount with a yuan suffix and a status label.
 * Rows come from the list given to the constructor; getCount, getItem and getView all read that
 * list. The separate datas list has its own set, add and clear methods, and of these only
 * clearDatas refreshes the view.
 */
package smc.ng.fristvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smc.ng.fristvideo.entity.ListWithDrawalasInfo;
import smc.ng.yuetv.a.R;

public class WithDrawalasAdapter extends BaseAdapter {

    private List<ListWithDrawalasInfo> list;
    private Context context;

    private String result;    // 提现的结果
    private List<ListWithDrawalasInfo> datas;

    public WithDrawalasAdapter(List<ListWithDrawalasInfo> list, Context context) {
        this.list = list;
        this.context = context;
        datas = new ArrayList<ListWithDrawalasInfo>();
    }

    /**
     * Keeps the caller's list by reference and does not refresh the rows.
     */
    public void setDatas(List<ListWithDrawalasInfo> datas) {
        this.datas = datas;
    }

    /**
     * Appends into whatever list datas holds; after setDatas that is the caller's own list, which
     * is changed in place.
     */
    public void addDatas(List<ListWithDrawalasInfo> datas) {
        this.datas.addAll(datas);
    }

    /**
     * Empties datas and asks the list view to redraw.
     */
    public void clearDatas() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ListWithDrawalasInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row inflates the layout and caches its three text views in the holder tag; a
        // recycled row reads them back.
        final Myholder myholder;
        if (convertView == null) {
            myholder = new Myholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.withdrawals_item_adapter, null);
            myholder.dateText = (TextView) convertView.findViewById(R.id.withdrawlas_Data_tv);
            myholder.amountText = (TextView) convertView.findViewById(R.id.withdrawlas_Rmb_tv);
            myholder.resultText = (TextView) convertView.findViewById(R.id.withdrawlas_Result_tv);
            convertView.setTag(myholder);
        } else {
            myholder = (Myholder) convertView.getTag();
        }
        // Shows the first 16 characters of the create or update time; a shorter string makes
        // substring throw.
        myholder.dateText.setText(list.get(position).getCreate_update_time().substring(0, 16));
        myholder.amountText.setText(list.get(position).getTake_pay_amount() + "元");
        // Status codes 0 to 4 each pick a label: pending, succeeded and paid, succeeded awaiting
        // payment, failed for insufficient balance, failed for unmet conditions.
        int requests_status = list.get(position).getRequests_status();

        if (requests_status == 0) {
            result = "待处理";
        }
        if (requests_status == 1) {
            result = "成功，已经支付";
        }
        if (requests_status == 2) {
            result = "成功，待支付";
        }
        if (requests_status == 3) {
            result = "失败，余额不足";
        }
        if (requests_status == 4) {
            result = "失败，条件不符";
        }

        myholder.resultText.setText(result);
        return convertView;
    }

    class Myholder {
        TextView dateText, amountText, resultText;
    }
}
