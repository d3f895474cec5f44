/*
 * Lists stored units, each with its title, MAC, battery life and battery change date, and lets the
 * caller filter and sort them. It keeps the unfiltered list given at construction plus a separate
 * working list; filterData rebuilds the working list and sortData reorders it in place, then
 * redraws all rows. Tapping a row opens AddSensor in edit mode with that unit passed as an extra.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.unit.AddSensor;
import com.obdetro.tempraturesensor.models.MDUnits;
import com.obdetro.tempraturesensor.utils.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.ViewHolder> {

    /**
     * Source for every filter. It is held by reference, so later changes to the caller's list are
     * picked up by the next filterData call.
     */
    private List<MDUnits> originalData;
    /**
     * The list the rows display. It starts as a copy of originalData in that list's order and
     * stays that way until sortData runs.
     */
    private List<MDUnits> data;
    Context context;


    public UnitsAdapter(List<MDUnits> originalData,Context context){
        this.originalData = originalData;
        data = new ArrayList<>();
        data.addAll(originalData);
        this.context=context;

    }

    @Override
    public UnitsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sensor_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final UnitsAdapter.ViewHolder holder, final int position) {
        holder.txtName.setText(data.get(position).getTitle());
        holder.txtMac.setText(data.get(position).getMac());
        holder.txtBattery.setText(data.get(position).getBattery_life() + "%");
        // A null or empty change date shows blank text, which also clears any date left over from
        // a recycled row.
        if (data.get(position).getBattery_changedate()!=null && !data.get(position).getBattery_changedate().isEmpty()){
            holder.txtBatteryDate.setText(DateTime.getInstance().parseDateToddMMyyyy(data.get(position).getBattery_changedate()));
        }else {
            holder.txtBatteryDate.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unit is looked up when the tap happens, using the position captured at bind
                // time as the index into the working list.
                Intent intent=new Intent(context, AddSensor.class);
                // Opens AddSensor in edit mode for this unit.
                intent.putExtra("data",data.get(position));
                intent.putExtra("isEdit",true);
                context.startActivity(intent);
            }
        });
    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Matching is a plain substring test on the lower-cased title and MAC, so searchText must
     * already be lower case: "lab" finds title "Lab Fridge", but "Lab" finds nothing. Empty text
     * restores the full list. Either way the result is re-sorted, which also triggers the redraw.
     */
    public void filterData(String searchText,boolean isAtoZ){
        if (searchText.isEmpty()) {
            data = new ArrayList<>();
            data.addAll(originalData);
            sortData(isAtoZ);
            return;
        }
        List<MDUnits> filteredList = new ArrayList<>();
        for (MDUnits obj : originalData) {
            if ((obj.getTitle() != null && obj.getTitle().toLowerCase().contains(searchText)) ||
                    (obj.getMac() != null && obj.getMac().toLowerCase().contains(searchText))) {
                filteredList.add(obj);
            }
        }
        data = new ArrayList<>();
        data.addAll(filteredList);
        sortData(isAtoZ);

    }

    /**
     * Ordering uses String.compareTo, which is case-sensitive, so "Zone" sorts before "alpha" in
     * A-to-Z order. Every title must be non-null, since compareTo is called on each one.
     */
    public void sortData(boolean isAtoZ) {
        if (isAtoZ){
            Collections.sort(data, new Comparator<MDUnits>() {
                @Override
                public int compare(MDUnits item1, MDUnits item2) {
                    return item1.getTitle().compareTo(item2.getTitle());
                }
            });
        }else {
            Collections.sort(data, new Comparator<MDUnits>() {
                @Override
                public int compare(MDUnits item1, MDUnits item2) {
                    return item2.getTitle().compareTo(item1.getTitle());
                }
            });
        }

        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtName,txtMac,txtBattery,txtBatteryDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtName= itemView.findViewById(R.id.txtName);
            txtMac= itemView.findViewById(R.id.txtMac);
            txtBattery= itemView.findViewById(R.id.txtBattery);
            txtBatteryDate= itemView.findViewById(R.id.txtBatteryDate);
        }


    }

}
