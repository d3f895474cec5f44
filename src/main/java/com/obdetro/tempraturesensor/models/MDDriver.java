package com.obdetro.tempraturesensor.models;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * A driver from drivers_list. The search dialog lists it by the driver's name.
 */
public class MDDriver implements Searchable {

    String user_id;
    String driver_name;

    public String getUser_id() {
        return user_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    @Override
    public String getTitle() {
        return driver_name;
    }
}
