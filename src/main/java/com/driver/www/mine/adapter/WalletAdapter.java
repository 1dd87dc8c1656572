/*
 * Shows wallet transactions as rows of time, description and amount, and reports row taps by
 * position to an optional listener. setData swaps in a new list, while addData appends to the list
 * currently held, so a first page can come through setData and later pages through addData. Both
 * end with a full refresh, which also rebinds the click lambdas with current positions.
 */
package com.driver.www.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.mine.entity.WalletTradeBean;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
    private List<WalletTradeBean>list;
    private Context context;
    private onItemClickListener listener;

    public WalletAdapter(List<WalletTradeBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<WalletTradeBean>list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list object currently held, which is the one given to the constructor or
     * setData, so the caller's list grows as well and must support addAll.
     */
    public void addData(List<WalletTradeBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.listener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deal_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambda captures the bound position; because setData and addData refresh every row,
        // positions are rebound after each change.
        holder.itemView.setOnClickListener(view -> {
            if(listener != null){
                listener.onItemClick(position);
            }
        });
        holder.dealTimeTv.setText(list.get(position).getBillTime());
        holder.dealContentTv.setText(list.get(position).getBillExplain());
        // Only billType equal to recharge gets a plus sign, e.g. 50.00 becomes +50.00; every other
        // type shows tradeMoney unchanged, so any sign must already be in the string.
        if("recharge".equals(list.get(position).getBillType())){
            holder.dealMoneyTv.setText(String.format("+%s", list.get(position).getTradeMoney()));
        }else {
            holder.dealMoneyTv.setText(list.get(position).getTradeMoney());
        }
    }

    @Override
    public int getItemCount() {
        // Same as list.size(); the ternary never changes the result.
        return list.size()>0?list.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView dealTimeTv, dealContentTv, dealMoneyTv;

        ViewHolder(@NonNull View view) {
            super(view);
            dealTimeTv = view.findViewById(R.id.deal_time_tv);
            dealContentTv = view.findViewById(R.id.deal_content_tv);
            dealMoneyTv = view.findViewById(R.id.deal_money_tv);
        }
    }

    public interface onItemClickListener{
        void onItemClick(int position);
    }
}
