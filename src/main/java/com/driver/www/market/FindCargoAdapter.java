/*
 * Renders cargo listings in a RecyclerView and falls back to a single placeholder row when the
 * list is empty. getItemCount and getItemViewType together decide which of the two holders
 * onCreateViewHolder builds, and onBindViewHolder fills only real rows with the founder, vehicle
 * requirements, cargo details, route and creation time. Tapping the phone icon opens the dialer
 * with the delivery number, and tapping a row reports its position to the listener set through
 * setOnItemClckListener. setData swaps the backing list and addData appends to it; both then
 * refresh the whole list.
 */
package com.driver.www.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.market.bean.CargoBean;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.List;

public class FindCargoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Differs from the default type 0 that the superclass returns, and is used only for the
     * placeholder row.
     */
    private static final int EMPTY_VIEW = 1;
    private List<CargoBean> list;
    private onItemClickListener listener;
    private Context context;

    public FindCargoAdapter(List<CargoBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<CargoBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    /**
     * Appends into whichever list was last supplied by the constructor or setData. That list must
     * be mutable, and it is changed in place for its owner too.
     */
    public void addData(List<CargoBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // getItemViewType returns EMPTY_VIEW only when the list is empty.
        if (viewType == EMPTY_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.order_empty_layout, viewGroup, false);
            return new EmptyHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.find_cargo_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The placeholder holder has nothing to bind, so only real rows are filled.
        if (viewHolder instanceof ViewHolder) {
            CargoBean bean = list.get(i);
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.userNameTv.setText(bean.getFounder());
            // A weight of zero leaves out the weight segment: length 9.6, type X and 2 vehicles
            // give "9.6米/X/需要2辆". A nonzero weight adds a fourth segment, the weight followed by
            // 吨.
            if (bean.getCargoWeight() == 0){
                holder.carInfoTv.setText(String.format("%s米/%s/%s",bean.getRequiredVehicleLength(),bean.getRequiredVehicleType(),"需要"+bean.getNumberOfVehiclesRequired()+"辆"));
            }else {
                holder.carInfoTv.setText(String.format("%s米/%s/%s/%s",bean.getRequiredVehicleLength(),bean.getRequiredVehicleType(),"需要"+bean.getNumberOfVehiclesRequired()+"辆",bean.getCargoWeight()+"吨"));
            }
            holder.cargoContentTv.setText(bean.getCargoType()+"/"+bean.getHandlingMode()+"/"+bean.getBillingMode());
            holder.startPlaceTv.setText(bean.getDeliveryLocation());
            holder.endPlaceTv.setText(bean.getPlaceOfArrival());
            holder.timeTv.setText(bean.getCreationTime());
            holder.phoneIv.setOnClickListener(v -> {
                // Null or empty numbers are ignored, so the dialer never opens with an empty tel:
                // URI.
                if (!TextUtils.isEmpty(bean.getDeliveryTelephoneNumber())){
                    callPhone(bean.getDeliveryTelephoneNumber());
                }
            });
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // i is the adapter position captured at bind time. It stays correct because
                    // every data change here triggers a full rebind.
                    listener.onItemClick(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder row can show: size 0 gives 1,
        // and size 3 gives 3.
        return list.size() > 0 ? list.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0)
            return EMPTY_VIEW;
        // Non-empty lists use the superclass default type 0, which onCreateViewHolder maps to the
        // cargo row layout.
        return super.getItemViewType(position);
    }

    public void setOnItemClckListener(onItemClickListener listener) {
        this.listener = listener;
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {

        private EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv,phoneIv;
        TextView userNameTv,carInfoTv,startPlaceTv,endPlaceTv,timeTv;
        ExpandableTextView cargoContentTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.user_name_tv);
            carInfoTv = itemView.findViewById(R.id.car_info_tv);
            startPlaceTv = itemView.findViewById(R.id.start_place_tv);
            endPlaceTv = itemView.findViewById(R.id.end_place_tv);
            cargoContentTv = itemView.findViewById(R.id.cargo_content_tv);
            timeTv = itemView.findViewById(R.id.time_tv);
            phoneIv = itemView.findViewById(R.id.phone_iv);
        }
    }

    private void callPhone(String phoneNumber){
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * Package-private, so only callers in this package can implement it and register it through
     * setOnItemClckListener.
     */
    interface onItemClickListener {
        void onItemClick(int position);
    }
}
