/*
 * Settable body for updateLocation: device credentials, coordinates, a location text and a country
 * code, with no getters.
 */
package com.mingle.justsayhi.models;

/**
 * Body of updateLocation.
 */
public class LocationRequest {
    private String device_id;
    private String auth_token;
    /**
     * Coordinates that are never set stay 0.0, and strings that are never set stay null.
     */
    private double latitude;
    private double longitude;
    private String location;
    private String country_code;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
