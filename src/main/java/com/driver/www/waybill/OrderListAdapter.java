/*
 * Shows a list of OrderInfo records in a RecyclerView, one row per order, and a single placeholder
 * row when the list is empty. getItemCount and getItemViewType work together: with an empty list
 * the count is 1 and the type is EMPTY_VIEW, so onCreateViewHolder inflates the empty layout and
 * onBindViewHolder leaves it untouched. Tapping a bound order row opens NoUnitOrderDetailActivity
 * for that order's waybill. setData replaces the held list, while addData appends into it.
 */
package com.driver.www.waybill;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.entity.OrderInfo;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private onItemClickListener listener;
    private List<OrderInfo> list;
    private Context context;
    /**
     * View type for the placeholder; normal rows get the superclass default type 0, so the two
     * never collide.
     */
    private static final int EMPTY_VIEW = 1;

    public OrderListAdapter(List<OrderInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<OrderInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addData(List<OrderInfo> list){
        // addAll changes the held list object itself, so the list last passed to the constructor
        // or setData also gains these items.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        if (EMPTY_VIEW == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_empty_layout, viewGroup, false);
            return new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.order_list_item_layout, viewGroup, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Only order rows are bound; the placeholder holder has no fields to fill.
        if (viewHolder instanceof OrderListAdapter.ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // The title joins shipping address and arrival city with a hyphen, so "A" and "B" give
            // "A-B".
            holder.orderTittleTv.setText(String.format("%s-%s", list.get(position).getShippingAddress(), list.get(position).getArrivalCity()));
            holder.orderTimeTv.setText(list.get(position).getCreateTime());
            holder.orderUserNameTv.setText(list.get(position).getCustomer());
            // The Chinese label prefixes the total fee; the next line does the same for the oil
            // card amount.
            holder.orderMoneyTv.setText(String.format("费用合计: %s", list.get(position).getTotalMoney()));
            holder.orderOilMoneyTv.setText(String.format("油卡金额: %s", list.get(position).getOilCardMoney()));

            holder.itemView.setOnClickListener(v -> {

                Intent intent = new Intent(v.getContext(), NoUnitOrderDetailActivity.class);
                // The detail screen receives the order's waybill under the extra key "orderNo".
                intent.putExtra("orderNo", list.get(position).getWaybill());
                v.getContext().startActivity(intent);
            });

        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder row appears; three orders give a
        // count of 3.
        return list.size() > 0 ? list.size() : 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0) {
            return EMPTY_VIEW;
        }

        return super.getItemViewType(position);
    }


    public void setOnItemClckListener(onItemClickListener listener) {
        this.listener = listener;
    }

    interface onItemClickListener {
        void onItemClick(int position);
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        private EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the five text views of one order row, looked up once when the row layout is inflated
     * so binding only has to set text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView orderTittleTv, orderTimeTv, orderUserNameTv, orderMoneyTv,orderOilMoneyTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            orderTittleTv = itemView.findViewById(R.id.order_tittle_tv);
            orderTimeTv = itemView.findViewById(R.id.order_time_tv);
            orderUserNameTv = itemView.findViewById(R.id.order_user_name_tv);
            orderMoneyTv = itemView.findViewById(R.id.order_money_tv);
            orderOilMoneyTv=itemView.findViewById(R.id.order_oil_money_tv);
        }
    }
}
