/*
 * Integer codes telling a UIActionHandler which user API call succeeded, passed as its actionType
 * argument.
 */
package com.mingle.justsayhi.net.retrofitWrapper;

public class ApiActions {
    // USER API ACTIONS
    public static int DELETE_ACCOUNT_ACTION = 1;
    public static int CHECK_CONFIRMATION_STATUS_ACTION = 2;
    public static int REQUEST_CONFIRM_CODE_ACTION = 3;
    public static int VERIFY_CONFIRM_CODE_ACTION = 4;
}
