package com.obdetro.tempraturesensor.models;

import ir.mirrajabi.searchdialog.core.Searchable;

/**
 * A return reason from getReasonsList. The search dialog lists and matches it by its text.
 */
public class MDReason implements Searchable {

    String id;
    String reason;

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String getTitle() {
        return reason;
    }
}
