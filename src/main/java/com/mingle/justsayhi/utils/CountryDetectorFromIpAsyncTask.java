/*
 * Looks up the country name for the device's public IP from a geolocation JSON service on a
 * background thread and hands it to a callback on the UI thread.
 */
package com.mingle.justsayhi.utils;

import android.os.AsyncTask;

import org.json.JSONObject;

public class CountryDetectorFromIpAsyncTask extends AsyncTask<Void, Void, String> {
    public interface CountryDetectorCallBack {
        public void countryDetected(String country);
    }

    private CountryDetectorCallBack countryDetectorCallBack;

    public CountryDetectorFromIpAsyncTask(CountryDetectorCallBack countryDetectorCallBack) {
        this.countryDetectorCallBack = countryDetectorCallBack;
    }

    @Override
    protected void onPostExecute(String country) {
        // A null callback drops the result.
        if (countryDetectorCallBack != null)
            countryDetectorCallBack.countryDetected(country);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Stays empty on any failure: an empty reply from Communicator fails JSON parsing, which
        // is caught here.
        String country = "";
        Communicator com = new Communicator();
        try {
            String result = com.executeHttpGet("https://freegeoip.net/json/");
            JSONObject jsonObj = new JSONObject(result);
            country = jsonObj.get("country_name").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }
}
