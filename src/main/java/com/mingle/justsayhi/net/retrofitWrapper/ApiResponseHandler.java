/*
 * Raw Retrofit callback whose success and failure do nothing; subclasses override both to route
 * results onward.
 */
package com.mingle.justsayhi.net.retrofitWrapper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiResponseHandler implements Callback {
    @Override
    public void success(Object o, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {

    }
}
