/*
 * Lists map point-of-interest search results, one row each with the item's title and a detail
 * line, and reports taps by position to an optional listener. The list is held by reference and
 * has no setter, so the owner must change that same list object and then call a notify method
 * itself.
 */
package com.driver.www.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.driver.www.R;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {
    private List<PoiItem> list;
    private Context context;
    private onItemClickListener listener;

    public PoiAdapter(List<PoiItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(onItemClickListener listener){
        this.listener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.poisearch_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.address_tv.setText(list.get(position).getTitle());
        // The detail line joins city name, direction and the PoiItem's own toString with no
        // separators between them.
        holder.address_detail_tv.setText(list.get(position).getCityName()+list.get(position).getDirection()+list.get(position).toString());
        // The position is captured at bind time, while the null check on the listener happens at
        // click time, so a listener set later still works.
        holder.itemView.setOnClickListener(view -> {
            if(listener != null){
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equal to list.size() in every case, since a size is never negative.
        return list.size()>0?list.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView address_tv, address_detail_tv;

        ViewHolder(@NonNull View view) {
            super(view);
            address_tv = view.findViewById(R.id.address_tv);
            address_detail_tv = view.findViewById(R.id.address_detail_tv);
        }
    }

    public interface onItemClickListener{
        void onItemClick(int position);
    }
}
