/*
 * Supplies one text row per bank card to an AdapterView for choosing a card. getView reuses
 * convertView when one is handed back and keeps the looked-up TextView in the view's tag, so
 * findViewById runs once per inflated row.
 */
package com.driver.www.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.mine.entity.BankCardBean;

import java.util.List;

public class SelectBackAdapter extends BaseAdapter {
    private Context context;
    private List<BankCardBean > list;

    public SelectBackAdapter(Context context,List<BankCardBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() > 0 ? list.size():0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay with a card when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_card_item, parent, false);
            holder.cardInfoTv = convertView.findViewById(R.id.card_info_tv);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Shows bank name and the last four card characters in parentheses, e.g. X Bank with
        // 12345678 gives X Bank(5678), so the card number must have at least four characters.
        holder.cardInfoTv.setText(String.format("%s(%s)", list.get(position).getAffiliatedBank(),
                list.get(position).getBankCardNumber().substring(list.get(position).getBankCardNumber().length()-4)));
        return convertView;
    }

    class MyViewHolder {
        TextView cardInfoTv;
    }
}
