/*
 * Lists the products of a delivery in one of two layouts chosen by isCancelled. The cancel layout
 * shows quantity, description, price and a tappable return reason. The complete layout shows
 * quantity and description only. Both layouts are filled on every bind and only their visibility
 * differs, and taps on the reason text go to the listener set through setOnClickListener.
 */
package com.obdetro.tempraturesensor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.models.MDProduct;

import java.util.List;

public class DeliveryItemAdapter extends RecyclerView.Adapter<DeliveryItemAdapter.ViewHolder> {

    List<MDProduct> itemList;
    OnClickListener listener;
    Context context;
    /**
     * Stays false unless the three-argument constructor sets it, and it is fixed for the adapter's
     * lifetime because nothing else writes it.
     */
    boolean isCancelled = false;

    public interface OnClickListener {
        public void onClick(MDProduct product, int pos);
    }

    /**
     * Builds the complete-layout variant; isCancelled keeps its default of false.
     */
    public DeliveryItemAdapter(List<MDProduct> itemList, Context context) {
        this.context = context;
        this.itemList = itemList;
    }

    public DeliveryItemAdapter(Context context, List<MDProduct> itemList, boolean isCancelled) {
        this.context = context;
        this.itemList = itemList;
        this.isCancelled = isCancelled;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_item_products, parent, false));
    }

    @Override
    public void onBindViewHolder(DeliveryItemAdapter.ViewHolder holder, int position) {

        MDProduct mdProduct = itemList.get(position);

        // Each value is written to the views of both layouts, so either layout can be shown
        // without rebinding.
        holder.txtQuantity.setText(mdProduct.getQty());
        holder.txtQuantityComplete.setText(mdProduct.getQty());

        holder.txtDescription.setText(mdProduct.getItem());
        holder.txtDescriptionComplete.setText(mdProduct.getItem());

        holder.txtPrice.setText(mdProduct.getPrice());
        holder.txtReason.setText(mdProduct.getReturn_reason_title());

        // The reason text is visible only in cancelled mode.
        if (isCancelled)
            holder.txtReason.setVisibility(View.VISIBLE);
        else
            holder.txtReason.setVisibility(View.GONE);

        // The handler is attached in both modes, but the reason view can be tapped only when it is
        // visible. The listener is called without a null check, so it must be set first, and
        // position is the one captured at this bind.
        holder.txtReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(mdProduct, position);
            }
        });

        // Exactly one of the two layouts is visible, chosen by the same flag that controls the
        // reason text.
        if (isCancelled) {
            holder.layoutCancel.setVisibility(View.VISIBLE);
            holder.layoutComplete.setVisibility(View.GONE);
        } else {
            holder.layoutCancel.setVisibility(View.GONE);
            holder.layoutComplete.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of one delivery_item_products row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDescription, txtQuantity, txtReason, txtPrice, txtDescriptionComplete, txtQuantityComplete;
        Spinner spReason;
        LinearLayout layoutCancel, layoutComplete;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);
            txtReason = itemView.findViewById(R.id.txtReason);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtDescriptionComplete = itemView.findViewById(R.id.txtDescriptionComplete);
            txtQuantityComplete = itemView.findViewById(R.id.txtQuantityComplete);

            layoutCancel = itemView.findViewById(R.id.layoutCancel);
            layoutComplete = itemView.findViewById(R.id.layoutComplete);
        }
    }

}
