/*
 * Lists days with their dates, colouring the checked ones, and passes each row tap to the listener
 * with the day and its position. The checked state comes from each MDDays' isCheck string and is
 * read again on every bind.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.MDDays;

import java.util.ArrayList;
import java.util.List;

public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.ViewHolder> {
    List<MDDays> days = new ArrayList<>();
    Context context;
    OnClickListener listener;

    public interface OnClickListener {
        public void onClick(MDDays day, int pos);
    }

    public DaysAdapter(List<MDDays> days, Context context, OnClickListener listener) {
        this.days = days;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.day_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DaysAdapter.ViewHolder holder, int position) {
        holder.txtDay.setText(days.get(position).getDay());
        holder.txtDate.setText(days.get(position).getDate());

        // Only "1" (in any case) counts as checked and is drawn in colorPrimaryDark; any other
        // value, such as "0", draws white, and getIsCheck must not return null. Both branches set
        // the colour, so a recycled row never keeps the colour of the day it showed before.
        if (days.get(position).getIsCheck().equalsIgnoreCase("1")) {
            holder.txtDay.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            holder.txtDate.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            holder.txtDay.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.txtDate.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day is looked up again at tap time using the position captured at bind. The
                // listener is called without a null check, so it must be set before a tap.
                listener.onClick(days.get(position), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the day and date text views of one day_item row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDay, txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDay = itemView.findViewById(R.id.txtDay);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }

}
