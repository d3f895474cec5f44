package com.obdetro.tempraturesensor.models;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * A fault that can be reported for a vehicle or asset. The search dialog lists it by name.
 */
public class MDFault implements Searchable {

    String id;
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
