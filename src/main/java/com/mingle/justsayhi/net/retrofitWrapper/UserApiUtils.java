/*
 * Sends user account requests (delete account, confirmation status, code request and code
 * verification) for the current user and reports results to a UIActionHandler. Each request method
 * reads the user from the application; with no user it resets activities and opens the splash
 * screen instead of calling the API. All requests share one UserApiResponseHandler, which tells
 * responses apart by URL substring, marks the user confirmed where needed and maps each case to an
 * ApiActions code.
 */
package com.mingle.justsayhi.net.retrofitWrapper;

import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.utils.RetroFitUtils;

import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserApiUtils {
    private UIActionHandler uiActionHandler;
    /**
     * One handler instance serves every call, so it can tell which method issued a request only
     * from the response URL.
     */
    private ApiResponseHandler apiResponseHandler;

    /**
     * The UI handler may be null; every callback below checks for it.
     */
    public UserApiUtils(UIActionHandler uiActionHandler) {
        this.uiActionHandler = uiActionHandler;
        initialize();
    }
    public void initialize() {
        apiResponseHandler = new UserApiResponseHandler();
    }

    public void deleteAccount() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            ReTroFitConnector.justSayHiApi.deleteAccount(user.getId(), ApiUtils.defaultParams(), apiResponseHandler);
        }
    }

    public void checkConfirmStatus() {
        Map<String, String> params = ApiUtils.defaultParams();
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            ReTroFitConnector.justSayHiApi.checkConfirmStatus(user.getId(), params, apiResponseHandler);
        }
    }

    public void requestConfirmCode(String phoneNumber) {
        Map<String, String> params = ApiUtils.defaultParams();
        params.put("phone_number", phoneNumber);
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            ReTroFitConnector.justSayHiApi.requestConfirmCode(user.getId(), params, apiResponseHandler);
        }
    }

    public void verifyConfirmWithCode(String confirmationCode, String phoneNumber, String countryCode, String name) {
        Map<String, String> params = ApiUtils.defaultParams();
        params.put("phone_number", phoneNumber);
        params.put("confirmation_code", confirmationCode);
        // The country code argument is sent under the calling_code key.
        params.put("calling_code", countryCode);
        params.put("name", name);

        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            ReTroFitConnector.justSayHiApi.verifyConfirmWithCode(user.getId(), params, apiResponseHandler);
        }
    }

    /**
     * Routes each success and failure from the request methods back to the outer class's
     * uiActionHandler.
     */
    class UserApiResponseHandler extends ApiResponseHandler {
        @Override
        public void success(Object o, Response response) {
            // Order matters: the first substring match wins and "/users/" is tested last, so any
            // URL holding an earlier substring is never handled as a delete;
            // "/verify_confirmation_code" does not match "/confirmation_code" because an
            // underscore, not a slash, precedes "confirmation".
            if (response.getUrl().contains("/confirmation_status")) {
                User user = JustSayHiApplication.getApplication().getUser_2();
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                } else {
                    // A successful status or verification response marks the user confirmed before
                    // the UI hears about it.
                    user.updateConfirmed();
                    if (uiActionHandler != null) {
                        uiActionHandler.apiResponseSuccess(o, ApiActions.CHECK_CONFIRMATION_STATUS_ACTION);
                    }
                }
            } else if (response.getUrl().contains("/confirmation_code")) {
                if (uiActionHandler != null) {
                    uiActionHandler.apiResponseSuccess(o, ApiActions.REQUEST_CONFIRM_CODE_ACTION);
                }
            } else if (response.getUrl().contains("/verify_confirmation_code")) {
                User user = JustSayHiApplication.getApplication().getUser_2();
                if (user == null) {
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                } else {
                    user.updateConfirmed();
                    if (uiActionHandler != null) {
                        uiActionHandler.apiResponseSuccess(o, ApiActions.VERIFY_CONFIRM_CODE_ACTION);
                    }
                }
            } else if (response.getUrl().contains("/users/")) {
                // Only a null body counts as a completed delete; a non-null body on this URL is
                // ignored with no callback.
                if (o == null) {
                    JustSayHiUtil.resetDataAfterDeleteAccount();
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                    if (uiActionHandler != null) {
                        uiActionHandler.apiResponseSuccess(o, ApiActions.DELETE_ACCOUNT_ACTION);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // This default is kept whenever the error has no response or its body can't be read
            // into a message, since any exception there is swallowed.
            String message = "Server error";
            try {
                message = RetroFitUtils.getMessageInfo(RetroFitUtils.getBodyString(error.getResponse())).getMessage();
            } catch (Exception e) {}
            if (uiActionHandler != null) {
                // No JSON body is passed and no action code exists, so the UI can't tell which
                // request failed.
                uiActionHandler.apiResponseFailed(message, null);
            }
        }
    }
}
