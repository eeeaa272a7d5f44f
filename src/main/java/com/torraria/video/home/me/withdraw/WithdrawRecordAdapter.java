/*
 * Shows withdrawal records in a RecyclerView and picks one of two row layouts for each row from
 * the record's status. getItemViewType maps the status to a view type, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder then sends the row to a bind method
 * that casts the holder back to that same class, so all three must agree on the type numbers. The
 * list passed to the constructor is held by reference and read again on every count, type and bind
 * call.
 */
package com.torraria.video.home.me.withdraw;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevel.box.R;
import com.torraria.video.home.me.entity.RecordEntity;

import java.util.List;

public class WithdrawRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared with the caller, so changes to this list appear only after the caller tells the
     * adapter through a notify call.
     */
    private List<RecordEntity> records;
    private Context context;

    public WithdrawRecordAdapter(Context context, List<RecordEntity> recordEntityList) {
        this.context = context;
        this.records = recordEntityList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 pairs with WithdrawStatusHolder and any other type pairs with
        // WithdrawRecordHolder; bindStatusItem and bindRecordItem cast to these classes, so
        // changing one side without the other throws ClassCastException on bind.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.withdraw_record_item_1, parent, false);
            return new WithdrawStatusHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.withdraw_record_item_2, parent, false);
            return new WithdrawRecordHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the record instead of from the holder, so it matches
        // the holder created for this position only while the record's status is unchanged.
        int type = getItemViewType(position);
        if (type == 0) {
            bindRecordItem(holder, position);
        } else {
            bindStatusItem(holder, position);
        }

    }

    private void bindStatusItem(RecyclerView.ViewHolder holder, int position) {
        WithdrawStatusHolder withdrawHolder = (WithdrawStatusHolder) holder;
        RecordEntity recordEntity = records.get(position);
        if (recordEntity == null) {
            return;
        }
        withdrawHolder.description.setText(recordEntity.getDesc());
        withdrawHolder.title.setText(recordEntity.getTitle());
        // The amount has the 元 unit appended, so a withdraw_num of 50 is shown as 50元.
        withdrawHolder.amount.setText(recordEntity.getWithdraw_num() + "元");
        withdrawHolder.time.setText(recordEntity.getWithdraw_time());
    }


    private void bindRecordItem(RecyclerView.ViewHolder holder, int position) {
        WithdrawRecordHolder recordHolder = (WithdrawRecordHolder) holder;
        RecordEntity recordEntity = records.get(position);
        if (recordEntity == null) {
            return;
        }
        recordHolder.title.setText(recordEntity.getTitle());
        // Only records with a non-zero status reach this method; status 1 gets the failed icon and
        // every other value, such as 2, gets the success icon.
        if (recordEntity.getStatus() == 1) {
            recordHolder.statusIcon.setBackgroundResource(R.drawable.withdraw_failed);
        } else {
            recordHolder.statusIcon.setBackgroundResource(R.drawable.withdraw_success);
        }
        recordHolder.time.setText(recordEntity.getWithdraw_time());
        recordHolder.amount.setText(recordEntity.getWithdraw_num() + "元");
        // TextUtils.isEmpty treats null and an empty tip alike and hides the tip row with GONE so
        // it takes no space. VISIBLE is set again in the other branch because a recycled holder
        // may still carry GONE from an earlier row.
        if (TextUtils.isEmpty(recordEntity.getTip())) {
            recordHolder.tipLayout.setVisibility(View.GONE);
        } else {
            recordHolder.tipLayout.setVisibility(View.VISIBLE);
            recordHolder.tip.setText(recordEntity.getTip());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null list falls back to type 0 instead of dereferencing it.
        if (records == null) {
            return 0;
        }
        // Records with status 0 use the status layout (type 1)
        RecordEntity record = records.get(position);
        return record.getStatus() == 0 ? 1 : 0;
    }


    /**
     * Holder for status-0 rows; it finds its four text views once at creation, so binding only
     * sets their text.
     */
    public final class WithdrawStatusHolder extends RecyclerView.ViewHolder {
        public TextView description, title, amount, time;

        public WithdrawStatusHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tv_withdraw_status);
            title = itemView.findViewById(R.id.tv_withdraw_type);
            amount = itemView.findViewById(R.id.tv_withdraw_num);
            time = itemView.findViewById(R.id.tv_withdraw_time);
        }
    }


    /**
     * Holder for the other rows, adding a status icon and an optional tip; tipLayout is the
     * container whose visibility bindRecordItem toggles, and tip is the text inside it.
     */
    public final class WithdrawRecordHolder extends RecyclerView.ViewHolder {
        public TextView title, amount, time, tip;
        public ImageView statusIcon;
        public LinearLayout tipLayout;

        public WithdrawRecordHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_withdraw_title);
            amount = itemView.findViewById(R.id.tv_withdraw_count);
            time = itemView.findViewById(R.id.tv_withdraw_time);
            statusIcon = itemView.findViewById(R.id.withdraw_status_iv);
            tip = itemView.findViewById(R.id.tv_withdraw_tip);
            tipLayout = itemView.findViewById(R.id.layout_tips);
        }
    }


}
