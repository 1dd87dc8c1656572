/*
 * Shows a bottom dialog listing the cards in the hosting WithdrawActivity's view model. Tapping a
 * card passes its position back to that activity and closes the dialog. The activity is cast to
 * WithdrawActivity, so this dialog can only be opened from that screen.
 */
package com.driver.www.mine

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.driver.www.R
import com.driver.www.base.BaseDialogFragment
import com.driver.www.mine.adapter.SelectBackAdapter
import kotlinx.android.synthetic.main.fragment_select_bank_card.view.*

class SelectBankCardFragment : BaseDialogFragment() {
    private lateinit var contentView: View

    @SuppressLint("InflateParams")
    override fun initView(): View {
        setGravity(Gravity.BOTTOM)
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_select_bank_card, null)
        // The adapter takes the view model's cardList when the dialog is built, so a clicked
        // position indexes that same list.
        contentView.card_lv.adapter = SelectBackAdapter(context, (activity as WithdrawActivity).viewModel.cardList)
        contentView.card_lv.setOnItemClickListener { _, _, position, _ ->
            (activity as WithdrawActivity).chooseWithdrawCard(position)
            dismiss()
        }
        return contentView
    }

    override fun hasPadding(): Boolean {
        return false
    }

    companion object {
        fun getInstance(): SelectBankCardFragment {
            return SelectBankCardFragment()
        }
    }
}
