/*
 * Shows a list of vehicle-type strings as filter_place_itme rows, painting the row at
 * selectedPosition divide_gray and the rest white. getView reuses recycled rows through the
 * MyViewHolder stored in each view's tag. setPosition only records the index.
 */
package com.driver.www.market.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.driver.www.R;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;


    public CarTypeAdapter(List<String> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }


    /**
     * -1 matches no row index, so nothing is highlighted until setPosition is called.
     */
    private int selectedPosition = -1;

    public void setPosition(int position) {
        // No notifyDataSetChanged here, so the new highlight shows only when rows are next bound,
        // for instance after the caller refreshes the list.
        selectedPosition = position;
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
        MyViewHolder holder = null;
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.filter_place_itme, parent, false);
            holder.placeTv = convertView.findViewById(R.id.place_tv);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Setting the background on both branches clears a highlight a recycled row kept from its
        // earlier position.
        if (selectedPosition != position) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.divide_gray);
        }
        // 设置数据
        holder.placeTv.setText(list.get(position));

        return convertView;
    }

    class MyViewHolder {

        TextView placeTv;

    }

}
