/*
 * Binds message entries to a RecyclerView, filling each row with a title, content and sending
 * time, and shows a single placeholder row when the list is empty. getItemCount and
 * getItemViewType together decide when the placeholder appears. onCreateViewHolder inflates the
 * layout that matches the view type, and onBindViewHolder fills only the real rows. setData
 * replaces the backing list, while addData appends to it in place; both then redraw the whole
 * list.
 */
package com.driver.www.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.message.entity.MessageBean;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the placeholder row. Any other type value, such as the default from the base
     * class, is treated as a message row.
     */
    private static final int EMPTY_VIEW = 1;
    private List<MessageBean> list;
    private Context context;

    MessageAdapter(List<MessageBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<MessageBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list object currently held, so the list given to the constructor or to
     * setData is changed too and must accept addAll.
     */
    void addData(List<MessageBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == EMPTY_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.message_empty_layout, viewGroup, false);
            return new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.message_item_layout, viewGroup, false);
            return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The placeholder holder carries no data, so only message holders are bound. When the list
        // is empty the count is 1, and position 0 is never read from the list.
        if (viewHolder instanceof ViewHolder) {
            final MessageBean data = list.get(i);
            ((ViewHolder) viewHolder).msgTittleTv.setText(data.getMessageTitle());
            ((ViewHolder) viewHolder).msgContentTv.setText(data.getMessageContent());
            ((ViewHolder) viewHolder).msgTimeTv.setText(data.getSendingTime());
        }
    }


    @Override
    public int getItemCount() {
        //list size=0时，显示一个空布局layout
        return list.size() > 0 ? list.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (list.size() == 0) {
            return EMPTY_VIEW;
        }
        return super.getItemViewType(position);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView msgTittleTv;
        ExpandableTextView msgContentTv;
        TextView msgTimeTv;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            msgTittleTv = itemView.findViewById(R.id.message_tittle_tv);
            msgContentTv = itemView.findViewById(R.id.message_content_tv);
            msgTimeTv = itemView.findViewById(R.id.message_time_tv);
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        private EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
