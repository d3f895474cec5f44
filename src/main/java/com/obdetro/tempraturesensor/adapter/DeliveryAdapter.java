/*
 * Renders delivery rows in one of two modes chosen by isAdmin at construction. With isAdmin false
 * it reads MDInTransitOrderUnits and shows a live or recorded temperature. In that mode it also
 * turns the row red when the live reading leaves the unit's threshold range, and it reports row
 * and dialer taps. With isAdmin true it reads MDOrders, shows the first unit's MAC and the
 * customer's mobile, and reports row taps. getItemCount and onBindViewHolder branch on the same
 * flag, so the constructor used must supply the list that flag selects.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.units.MDInTransitOrderUnits;
import com.obdetro.tempraturesensor.models.units.MDOrders;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.ViewHolder> {

    /**
     * Stays an empty list when the in-transit constructor is used, and is read only when isAdmin
     * is true.
     */
    List<MDOrders> orders = new ArrayList<>();
    Context context;
    OnClickListener listener;
    OnDialerClick dialerClick;
    OnOrderClickListener orderClickListener;

    /**
     * Stays null when the orders constructor is used, and is read only when isAdmin is false.
     */
    List<MDInTransitOrderUnits> mdDelivery;
    Boolean isAdmin = false;

    public interface OnClickListener {
        public void onClick(MDInTransitOrderUnits order, int pos);
    }

    public interface OnDialerClick {
        public void onClick(MDInTransitOrderUnits order, int pos);
    }

    public interface OnOrderClickListener {
        public void onClick(MDOrders orders, int pos);
    }

    /**
     * Use this constructor for the non-admin mode and pass isAdmin false; with true, getItemCount
     * would read the empty orders list.
     */
    public DeliveryAdapter(List<MDInTransitOrderUnits> mdDelivery, Context context, Boolean isAdmin) {
        this.mdDelivery = mdDelivery;
        this.isAdmin = isAdmin;
        this.context = context;
    }

    /**
     * Use this constructor for the admin mode and pass isAdmin true; with false, getItemCount
     * reads mdDelivery, which this constructor leaves null.
     */
    public DeliveryAdapter(Context context, List<MDOrders> orders, Boolean isAdmin) {
        this.context = context;
        this.orders = orders;
        this.isAdmin = isAdmin;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeliveryAdapter.ViewHolder holder, int position) {
        if (!isAdmin) {
            MDInTransitOrderUnits mdDelivery = this.mdDelivery.get(position);

            // Both limits must be numeric strings, or parseDouble throws NumberFormatException.
            double lower_limit = Double.parseDouble(mdDelivery.getThreashold().getLower_limit());
            double upper_limit = Double.parseDouble(mdDelivery.getThreashold().getUpper_limit());
            // A value of 0 stands for no reading. It is kept when the box temperature is null or
            // empty, and both the text check and the colour check below treat 0 as absent.
            double temp = 0;
            if (mdDelivery.getBoxTemperature() != null && !mdDelivery.getBoxTemperature().isEmpty())
                temp = Double.parseDouble(mdDelivery.getBoxTemperature());

            // A completed order shows its first recorded temperature if one exists and is
            // non-empty. Otherwise a non-zero live reading is shown, such as "5.5°C". With
            // neither, the text is cleared so a recycled row shows nothing stale.
            if (mdDelivery.getOrder().getStatus() != null && mdDelivery.getOrder().getStatus().equalsIgnoreCase("Completed") && this.mdDelivery.get(position).getTempratures().size() > 0 && !this.mdDelivery.get(position).getTempratures().get(0).getTemprature().isEmpty())
                holder.txtTemperature.setText(this.mdDelivery.get(position).getTempratures().get(0).getTemprature() + "°C");
            else if (temp != 0)
                holder.txtTemperature.setText(temp + "°C");
            else
                holder.txtTemperature.setText("");

            // The row turns red only for a non-zero reading strictly outside the limits. With
            // limits 2 and 8, a reading of 9.5 gives red, while 8.0 or 0 stays white.
            if (temp != 0 && (temp < lower_limit || temp > upper_limit))
                holder.layoutDelivery.setBackgroundColor(Color.parseColor("#FF0000"));
            else
                holder.layoutDelivery.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // A null reference number is printed as "N/A", giving text such as "(No. N/A)" after
            // the customer name.
            holder.txtName.setText(mdDelivery.getOrder().getCustomer_name() + " (No. " + (this.mdDelivery.get(position).getOrder().getRef_no() != null ? this.mdDelivery.get(position).getOrder().getRef_no() : "N/A") + ")");

            // Status must be non-null here, because equalsIgnoreCase is called on it directly. A
            // completed row swaps the dialer and the temperature for the threshold range, such as
            // "2°C - 8°C".
            if (this.mdDelivery.get(position).getOrder().getStatus().equalsIgnoreCase("Completed")) {
                holder.imgDialer.setVisibility(View.GONE);
                holder.txtParcel.setVisibility(View.VISIBLE);
                holder.txtTemperature.setVisibility(View.GONE);
                holder.txtParcel.setText(this.mdDelivery.get(position).getThreashold().getLower_limit() + "°C - " + this.mdDelivery.get(position).getThreashold().getUpper_limit() + "°C");

            } else {
                holder.imgDialer.setVisibility(View.VISIBLE);
                holder.txtParcel.setVisibility(View.GONE);
                holder.txtTemperature.setVisibility(View.VISIBLE);
            }

            holder.imgDialer.setBackgroundResource(R.drawable.ic_dialer);
            holder.txtAddress.setText(this.mdDelivery.get(position).getOrder().getCustomer_address_line_1() != null ? this.mdDelivery.get(position).getOrder().getCustomer_address_line_1() : "");
            // An empty or null address line hides the view instead of leaving a blank gap.
            if (holder.txtAddress.getText().toString().isEmpty())
                holder.txtAddress.setVisibility(View.GONE);
            else
                holder.txtAddress.setVisibility(View.VISIBLE);

            holder.txtStatus.setText(this.mdDelivery.get(position).getOrder().getStatus());

            // In this mode the tap handler sits on layoutDelivery, while the admin branch uses
            // itemView. Both listener and dialerClick are called without null checks, so both must
            // be set before a tap.
            holder.layoutDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(mdDelivery, position);
                }
            });

            // The contact line is only filled in admin mode, so it is hidden here.
            holder.txtContact.setVisibility(View.GONE);
            holder.imgDialer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialerClick.onClick(mdDelivery, position);
                }
            });


        } else {
            MDOrders mdOrders = orders.get(position);

            // Admin rows never show a temperature.
            holder.txtTemperature.setVisibility(View.GONE);
            holder.txtName.setText(mdOrders.getCustomer_name() + " (No. " + (mdOrders.getRef_no() != null ? mdOrders.getRef_no() : "N/A") + ")");

            // Only the first unit's MAC is shown, and with no units the line is hidden; getUnits
            // must not return null.
            if (mdOrders.getUnits().size() == 0) {
                holder.txtParcel.setVisibility(View.GONE);
            } else {
                holder.txtParcel.setVisibility(View.VISIBLE);
                holder.txtParcel.setText(mdOrders.getUnits().get(0).getMac());
            }

            holder.imgDialer.setBackgroundResource(R.drawable.ic_phone_red);
            holder.txtAddress.setText(mdOrders.getCustomer_address_line_1() != null ? mdOrders.getCustomer_address_line_1() : "");
            if (holder.txtAddress.getText().toString().isEmpty())
                holder.txtAddress.setVisibility(View.GONE);
            else
                holder.txtAddress.setVisibility(View.VISIBLE);

            // The mobile line shows only when the number is non-null and non-empty.
            if (mdOrders.getCustomer_mobile() != null && !mdOrders.getCustomer_mobile().isEmpty()) {
                holder.txtContact.setVisibility(View.VISIBLE);
                holder.txtContact.setText(mdOrders.getCustomer_mobile());
            } else {
                holder.txtContact.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // orderClickListener must be set through setOnOrderClickListener before a tap,
                    // because it is called without a null check.
                    orderClickListener.onClick(mdOrders, position);
                }
            });

            holder.txtStatus.setText(mdOrders.getStatus());

        }

    }

    @Override
    public int getItemCount() {
        // Counts only the list that the mode selects; the other list is never consulted.
        if (!isAdmin)
            return mdDelivery.size();
        else
            return orders.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setOnDialerClick(OnDialerClick dialerClick) {
        this.dialerClick = dialerClick;
    }

    public void setOnOrderClickListener(OnOrderClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    /**
     * Looks up the row views once per inflated delivery_item layout, so each bind only sets text,
     * colours, icons and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtTemperature, txtName, txtParcel, txtDate, txtAddress, txtContact, txtStatus;
        CardView cardView;
        LinearLayout layoutDelivery;
        ImageView imgDialer;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTemperature = itemView.findViewById(R.id.txtTemperature);
            txtName = itemView.findViewById(R.id.txtName);
            txtParcel = itemView.findViewById(R.id.txtParcel);
            cardView = itemView.findViewById(R.id.layoutNotification);
            layoutDelivery = itemView.findViewById(R.id.layoutDelivery);
            txtAddress = itemView.findViewById(R.id.txtAddress);
            txtContact = itemView.findViewById(R.id.txtContact);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            imgDialer = itemView.findViewById(R.id.imgDialer);
        }
    }

}
