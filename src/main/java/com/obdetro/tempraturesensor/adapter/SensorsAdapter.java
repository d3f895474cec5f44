/*
 * Feeds a RecyclerView with one row per scanned beacon peripheral. Each row shows the peripheral's
 * name, MAC address and battery percentage, taken from its frame handler. The list is held by
 * reference and replaced as a whole through setData, which redraws every row; until then the
 * adapter reports zero rows. While binding, the peripheral's advertised frames are walked: a
 * temperature frame overwrites the battery text with its own value, and each other listed frame
 * type is only written to the verbose log under the "beaconplus" tag. Clicks and long clicks go to
 * an optional listener with the row's current layout position.
 */
package com.obdetro.tempraturesensor.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minew.beaconplus.sdk.MTPeripheral;
import com.minew.beaconplus.sdk.enums.FrameType;
import com.minew.beaconplus.sdk.frames.AccFrame;
import com.minew.beaconplus.sdk.frames.ForceFrame;
import com.minew.beaconplus.sdk.frames.HTFrame;
import com.minew.beaconplus.sdk.frames.IBeaconFrame;
import com.minew.beaconplus.sdk.frames.LightFrame;
import com.minew.beaconplus.sdk.frames.MinewFrame;
import com.minew.beaconplus.sdk.frames.PIRFrame;
import com.minew.beaconplus.sdk.frames.TemperatureFrame;
import com.minew.beaconplus.sdk.frames.TlmFrame;
import com.minew.beaconplus.sdk.frames.TvocFrame;
import com.minew.beaconplus.sdk.frames.UidFrame;
import com.minew.beaconplus.sdk.frames.UrlFrame;
import com.obdetro.tempraturesensor.R;

import java.util.List;

public class SensorsAdapter extends RecyclerView.Adapter<SensorsAdapter.ViewHolder> {

    /**
     * Optional, but it must be set before rows are bound: onBindViewHolder attaches click handlers
     * only when this is non-null, so rows bound earlier stay unclickable until they are bound
     * again.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Null until setData is called. It is the caller's own list, not a copy, so edits to it appear
     * only after a notify call.
     */
    private List<MTPeripheral> mData;

    @Override
    public SensorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sensor_adapter_item, parent, false));
    }

    /**
     * Returns the peripheral behind a row position, such as the one passed to the click listener;
     * the position must be within the current list.
     */
    public MTPeripheral getData(int position){
        return mData.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(final SensorsAdapter.ViewHolder holder, int position) {
        // This battery text is only a default: a temperature frame later in the loop replaces it,
        // so a handler value of 80% and a frame value of 76% shows 76%.
        holder.txtName.setText(mData.get(position).mMTFrameHandler.getName());
        holder.txtMac.setText(mData.get(position).mMTFrameHandler.getMac());
        holder.txtBattery.setText(mData.get(position).mMTFrameHandler.getBattery() + "%");
        // The row layout is shared with UnitsAdapter, whose battery change date has no counterpart
        // for a live peripheral, so the field is hidden here.
        holder.txtBatteryDate.setVisibility(View.GONE);

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it matches the row's place in the current layout.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // Returning false leaves the long press unconsumed by this handler.
                    return false;
                }
            });
        }

        // Frames are handled in the order the handler returns them; if several temperature frames
        // are present, the last one's battery value is what stays on screen.
        for (MinewFrame mMinewFrame : mData.get(position).mMTFrameHandler.getAdvFrames()) {
            FrameType frameType = mMinewFrame.getFrameType();
            // Frame types without a case here pass through the switch and are ignored.
            switch (frameType) {
                case FrameURL:
                    UrlFrame urlFrame = (UrlFrame) mMinewFrame;
                    Log.v("beaconplus", "Link:" + urlFrame.getUrlString()+"Rssi @ 0m:"+urlFrame.getTxPower());
                    break;
                case FrameUID:
                    UidFrame uidFrame = (UidFrame) mMinewFrame;
                    Log.v("beaconplus",uidFrame.getNamespaceId()+uidFrame.getInstanceId());

                    break;
                case FrameTLM:
                    TlmFrame tlmFrame = (TlmFrame) mMinewFrame;
                    Log.v("beaconplus",tlmFrame.getTemperature()+tlmFrame.getBatteryVol()+tlmFrame.getSecCount()+tlmFrame.getAdvCount()+"");

                    break;
                case FrameiBeacon:
                    IBeaconFrame ibeaconFrame = (IBeaconFrame) mMinewFrame;
                    Log.v("beaconplus",ibeaconFrame.getUuid()+ibeaconFrame.getMajor()+ibeaconFrame.getMinor());

                    break;
                // This is the only frame type that changes the row; the rest produce log output
                // only.
                case FrameTempSensor:
                    TemperatureFrame temperatureFrame = (TemperatureFrame) mMinewFrame;
                    holder.txtBattery.setText(temperatureFrame.getBattery() +"%");
                    break;
                case FrameAccSensor:
                    AccFrame accFrame = (AccFrame) mMinewFrame;
                    Log.v("beaconplus",accFrame.getXAxis()+accFrame.getYAxis()+accFrame.getZAxis()+"");

                    break;
                case FrameHTSensor:
                    HTFrame htFrame = (HTFrame) mMinewFrame;
                    Log.v("beaconplus",htFrame.getTemperature()+htFrame.getHumidity()+"");

                    break;
                case FrameLightSensor:
                    LightFrame lightFrame = (LightFrame) mMinewFrame;
                    Log.v("beaconplus", "battery:" + lightFrame.getBattery() + "%" + lightFrame.getLuxValue());

                    break;
                case FrameTVOCSensor:
                    TvocFrame tvocFrame = (TvocFrame) mMinewFrame;
                    Log.v("beaconplus", "battery:" + tvocFrame.getBattery() + ",TVOC:" + tvocFrame.getValue() + "ppb,battery:" + tvocFrame.getBattery() + "mV");

                    break;
                case FramePIRSensor:
                    PIRFrame pirFrame = (PIRFrame) mMinewFrame;
                    Log.v("beaconplus", "battery:" + pirFrame.getBattery() + "%PIR:");
                    break;
                case FrameForceSensor:
                    ForceFrame forceFrame = (ForceFrame) mMinewFrame;
                    Log.v("beaconplus", "battery:" + forceFrame.getBattery() +"%force:"+forceFrame.getForce()+"gram");
                    break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns zero before the first setData, so the list renders empty instead of
        // dereferencing null.
        return mData != null ? mData.size() : 0;
    }

    public void setData(List<MTPeripheral> mPeripheralList) {
        mData = mPeripheralList;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    /**
     * Caches the four text views of sensor_adapter_item so binding does not look them up again.
     */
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
