// Stand-in for the Apache HttpResponse that the AWS Android SDK repackaged (com.amazonaws.org.apache.http): the response of httpclient 4.5.
package com.amazonaws.org.apache.http;

import org.apache.http.HttpEntity;

public interface HttpResponse {

    HttpEntity getEntity();
}
