/*
 * Shows each recovery address string as one row, inflated from the item_slide_interval layout. It
 * passes each row tap to a listener with the tapped position, so the screen can map the tap back
 * to its own list. The array is kept as given, and its length is the row count.
 */
package com.vellerex.calculatorvault.ui.main.change_recovery_email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;

public class RegisteredEmailAdapter extends RecyclerView.Adapter<RegisteredEmailAdapter.ViewHolder> {

    Context context;
    private String[] arrayListEmail;
    private OnItemClickListener onItemClickListener;

    public RegisteredEmailAdapter(Context context, String[] arrayListEmail) {
        this.context = context;
        this.arrayListEmail = arrayListEmail;
    }

    /**
     * Must be called before any row is tapped, since onClick calls the listener without a null
     * check.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_slide_interval, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_time_interval.setText(arrayListEmail[position]);
    }

    @Override
    public int getItemCount() {
        return arrayListEmail.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tv_time_interval;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time_interval = (TextView) itemView.findViewById(R.id.tv_time_interval);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, which the
            // receiver uses as an index into its list.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
