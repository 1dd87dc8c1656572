/*
 * Feeds a RecyclerView with the driver's bound bank cards plus two extra row kinds: a single
 * empty-state row when the list is empty, and a trailing add-card row after the cards unless
 * exactly six are shown. getItemCount and getItemViewType together fix the row layout,
 * onCreateViewHolder inflates the layout for the chosen type, and onBindViewHolder fills each
 * holder and wires clicks to the two listeners. The caller's list is kept by reference, so
 * deleteItem shrinks that list too. The empty and add buttons only get a click handler if
 * setEmptyClickListener ran before those rows were bound.
 */
package com.driver.www.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.mine.entity.BankCardBean;

import java.util.List;

public class BankCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<BankCardBean> list;//我的银行卡列表
    private onDeleteViewClickListener onDeleteViewClickListener;//解绑银行卡监听器
    private onEmptyViewClickListener listener;//去绑定银行卡监听器

    /**
     * Card rows use the default type 0 from super.getItemViewType, so these two values must stay
     * different from 0 and from each other.
     */
    private static final int EMPTY_VIEW = 1;//未绑银行卡时的视图
    private static final int ADD_VIEW = 2;//添加银行卡视图，只执行跳转操作


    public BankCardListAdapter(List<BankCardBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setData(List<BankCardBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The adapter position equals the list index because cards come first. The full refresh after
     * notifyItemRemoved rebinds every row, so each delete lambda captures its new position, and
     * the add row appears or vanishes as the count crosses six.
     */
    public void deleteItem(int position){
        list.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == EMPTY_VIEW){
            View view = LayoutInflater.from(context).inflate(R.layout.bank_card_empty_layout,parent,false);
            return new EmptyHolder(view);
        }else if (viewType == ADD_VIEW){
            View view = LayoutInflater.from(context).inflate(R.layout.add_bank_card_item,parent,false);
            return new AddHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.bank_card_item,parent,false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The number line shows only the last four characters, e.g. 12345678 gives 5678, so every
        // card number must have at least four characters.
        if (holder instanceof ViewHolder){//银行卡条目
            ((ViewHolder) holder).cardNameTv.setText(list.get(position).getAffiliatedBank());
            ((ViewHolder) holder).deleteTv.setOnClickListener(view -> {
                // The listener field is read at click time, so one set after binding still gets
                // clicks; the position passed is the one captured when the row was bound.
                if(onDeleteViewClickListener != null){
                    onDeleteViewClickListener.onDeleteViewClick(position);
                }
            });
            ((ViewHolder) holder).cardNumTv.setText(context.getString(R.string.bank_card_holder,list.get(position).getBankCardNumber().substring(list.get(position).getBankCardNumber().length() - 4,list.get(position).getBankCardNumber().length())));
            ((ViewHolder) holder).cardHolderTv.setText(list.get(position).getCardholder());
        }else if(holder instanceof EmptyHolder){//条目为0的时候显示绑定银行卡视图
            // Here the check runs at bind time, so without a listener the button stays without a
            // handler until the row is bound again; both the empty and the add button report the
            // same onEmptyViewClick.
            if(listener != null){
                ((EmptyHolder) holder).toBindCardBtn.setOnClickListener(view -> {
                    listener.onEmptyViewClick();
                });
            }
        }else if(holder  instanceof  AddHolder){//添加银行卡视图
            if(listener != null){
                ((AddHolder) holder).toAddCardBtn.setOnClickListener(view -> {
                    listener.onEmptyViewClick();
                });
            }
        }
    }

    public void setOnDeleteViewCLickListener(onDeleteViewClickListener listener){
        this.onDeleteViewClickListener = listener;
    }

    public void setEmptyClickListener(onEmptyViewClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {//长度判断
        if (list.size() > 0){
            // Six cards means no add row: 6 cards give 6 rows, while 3 cards give 4 rows, the last
            // being the add row.
            if(list.size() == 6){
                return list.size();
            }
            return list.size()+1;
        }
        // An empty list still yields one row, which getItemViewType maps to the empty-state view.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {//视图类型
        if(list.size() == 0){
            return EMPTY_VIEW;
        }else {
            // With 6 cards the count is 6, so position never reaches list.size() and no add row is
            // requested.
            if(position == list.size()){
                return ADD_VIEW;
            }
            return super.getItemViewType(position);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView deleteTv, cardNameTv, cardNumTv, cardHolderTv;
        private ViewHolder(@NonNull View view) {
            super(view);
            cardNameTv = view.findViewById(R.id.card_name_tv);
            cardNumTv = view.findViewById(R.id.card_num_tv);
            deleteTv = view.findViewById(R.id.delete_tv);
            cardHolderTv = view.findViewById(R.id.card_holder_tv);
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        Button toBindCardBtn;

        private EmptyHolder(@NonNull View view) {
            super(view);
            toBindCardBtn = view.findViewById(R.id.to_bind_card_btn);
        }
    }

    private class AddHolder extends RecyclerView.ViewHolder {
        Button toAddCardBtn;

        private AddHolder(@NonNull View view) {
            super(view);
            toAddCardBtn = view.findViewById(R.id.add_card_btn);
        }
    }

    public interface onDeleteViewClickListener{
        void onDeleteViewClick(int position);
    }

    public interface  onEmptyViewClickListener{
        void onEmptyViewClick();
    }
}
