package com.vellerex.calculatorvault.ui.main.settings.slide_transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.slideshow.SliderLayout;

/**
 * Lists the slide show transitions by name, in the order of SliderLayout.Transformer; a tap
 * reports the row's position.
 */
public class SlideTransactionAdapter extends RecyclerView.Adapter<SlideTransactionAdapter.ViewHolder> {

    Context context;
    private SliderLayout.Transformer[] transformers = SliderLayout.Transformer.values();
    private OnItemClickListener onItemClickListener;

    public SlideTransactionAdapter(Context context) {
        this.context = context;
    }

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
        holder.tv_time_interval.setText(transformers[position].toString());
    }

    @Override
    public int getItemCount() {
        return transformers.length;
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
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
