package com.obdetro.tempraturesensor.models;

/**
 * The signed-in user, read by Gson from the login "result" and kept in SharedPreference as JSON.
 * is_driver is 1 for a driver and 0 for an admin.
 */
public class MDUserData {

    int is_driver;
    String first_name;
    String last_name;
    String email;

    public int getIs_driver() {
        return is_driver;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }
}
