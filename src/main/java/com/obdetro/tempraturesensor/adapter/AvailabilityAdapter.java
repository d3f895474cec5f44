/*
 * Shows one row per day of a weekly availability list and reports row taps to a caller-supplied
 * listener. onBindViewHolder reads each MDAvailability and capitalises its day name. It then
 * writes a time range or an all-day label. Finally it uses the available and all-day flags to
 * decide whether the time row or the single label is visible.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.MDAvailability;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {

    Context context;
    OnClickListener listener;

    public interface OnClickListener {
        public void onClick(MDAvailability availability, int pos);
    }

    /**
     * The constructor replaces this list, and getItemCount and onBindViewHolder both read that
     * same list object.
     */
    List<MDAvailability> list = new ArrayList<>();

    /**
     * The listener set here can be swapped later through setOnClickListener.
     */
    public AvailabilityAdapter(Context context, List<MDAvailability> list, OnClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_availability, parent, false));
    }

    @Override
    public void onBindViewHolder(AvailabilityAdapter.ViewHolder holder, int position) {
        MDAvailability mdAvailability = list.get(position);

        // A null start means there is no time range, so the all-day label gets text instead; the
        // visibility branches below may then overwrite or hide it.
        if (mdAvailability.getStart() != null)
            holder.txtEndTime.setText(mdAvailability.getStart() + " - " + mdAvailability.getEnd());
        else
            holder.txtAllDay.setText("Available All Day");

        // Only the first letter is capitalised, so "MONDAY" becomes "Monday"; the name must be
        // non-null and at least one character long, or substring throws.
        String day = mdAvailability.getName().substring(0, 1).toUpperCase() + mdAvailability.getName().substring(1).toLowerCase();

        holder.txtDay.setText(day);
        // When both flags are 0 the row reads "Not Available". Otherwise an all-day flag of 1
        // shows the all-day label and any other value shows the time row. Each branch sets the
        // visibility of both views, so a recycled row never keeps the previous day's layout.
        if (mdAvailability.getAvailable() == 0 && mdAvailability.getAllDay() == 0) {
            holder.layoutTime.setVisibility(View.GONE);
            holder.txtAllDay.setVisibility(View.VISIBLE);
            holder.txtAllDay.setText("Not Available");
        } else if (mdAvailability.getAvailable() == 0) {

            if (mdAvailability.getAllDay() == 1) {
                holder.layoutTime.setVisibility(View.GONE);
                holder.txtAllDay.setVisibility(View.VISIBLE);
                holder.txtAllDay.setText("Available All Day");
            } else {
                holder.layoutTime.setVisibility(View.VISIBLE);
                holder.txtAllDay.setVisibility(View.GONE);
            }

        } else {

            if (mdAvailability.getAllDay() == 1) {
                holder.layoutTime.setVisibility(View.GONE);
                holder.txtAllDay.setVisibility(View.VISIBLE);
                holder.txtAllDay.setText("Available All Day");
            } else {
                holder.layoutTime.setVisibility(View.VISIBLE);
                holder.txtAllDay.setVisibility(View.GONE);
            }

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured at bind time; the listener is called
                // without a null check, so it must be set before any row is tapped.
                listener.onClick(mdAvailability, position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row views once per inflated item_availability layout, so each bind only sets
     * text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtDay, txtEndTime, txtAllDay;
        ImageView imgEdit;
        LinearLayout layoutTime;

        public ViewHolder(View itemView) {
            super(itemView);
            txtEndTime = itemView.findViewById(R.id.txtEndTime);
            txtAllDay = itemView.findViewById(R.id.txtAllDay);
            layoutTime = itemView.findViewById(R.id.layoutTime);
            imgEdit = itemView.findViewById(R.id.imgEdit);
            txtDay = itemView.findViewById(R.id.txtDay);

        }
    }

}
