package com.vellerex.calculatorvault.ui.main.settings.slide_interval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;

/**
 * Lists the slide show intervals, one per row; a tap reports the row's position.
 */
public class SlideIntervalAdapter extends RecyclerView.Adapter<SlideIntervalAdapter.ViewHolder> {

    Context context;
    private String[] arrayListInterval;
    private OnItemClickListener onItemClickListener;

    public SlideIntervalAdapter(Context context, String[] arrayListInterval) {
        this.context = context;
        this.arrayListInterval = arrayListInterval;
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
        holder.tv_time_interval.setText(arrayListInterval[position]);
    }

    @Override
    public int getItemCount() {
        return arrayListInterval.length;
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
