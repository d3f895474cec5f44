package com.obdetro.tempraturesensor.models;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * A unit category with its temperature limits (numeric strings). The search dialog lists it by
 * name.
 */
public class MDCategory implements Searchable {

    String id;
    String name;
    String lower_limit;
    String upper_limit;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLower_limit() {
        return lower_limit;
    }

    public String getUpper_limit() {
        return upper_limit;
    }

    @Override
    public String getTitle() {
        return name;
    }
}
