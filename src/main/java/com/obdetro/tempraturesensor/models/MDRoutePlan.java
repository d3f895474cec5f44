/*
 * Holds an order id and its sort value, both as strings, with plain getters and setters and no
 * parceling.
 */
package com.obdetro.tempraturesensor.models;

public class MDRoutePlan {
    String order_id;
    String sort;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
