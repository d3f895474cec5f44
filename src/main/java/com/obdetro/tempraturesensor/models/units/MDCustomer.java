/*
 * Collects the customer's contact and address through setters only. There are no getters, and each
 * field name is the key its value takes when serialised by name, e.g. post_zip_code.
 */
package com.obdetro.tempraturesensor.models.units;

/**
 * Customer details kept from the admin customer tab, with the keys of the "customer" object
 * that AdminDeliveryDetail builds from the same fields for add_orders.
 */
public class MDCustomer {

    /**
     * Fields left unset stay null.
     */
    String name;
    String contact;
    String address;
    String address_2;
    String city;
    /**
     * country and county are separate fields and separate keys.
     */
    String country;
    String county;
    /**
     * lat and lng are strings, so coordinates keep the exact text they were set with.
     */
    String lat;
    String lng;
    String email;
    String post_zip_code;

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_2(String address_2) {
        this.address_2 = address_2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPost_zip_code(String post_zip_code) {
        this.post_zip_code = post_zip_code;
    }
}
