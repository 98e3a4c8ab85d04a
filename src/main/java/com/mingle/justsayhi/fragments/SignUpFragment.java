package com.mingle.justsayhi.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.global.base.BaseFragment;
import com.mingle.global.utils.PopupUtils;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity;
import com.mingle.justsayhi.models.ConfirmResponse;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiActions;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.net.retrofitWrapper.UserApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.MainFontTextView;

import io.realm.Realm;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Account screen for naming the user, confirming the account by SMS or PIN, and deleting it.
 * Results of UserApiUtils requests arrive in apiResponseSuccess.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener {
    private final static int OPEN_SMS_REQUEST_CODE = 201;

    private EditText edName;
    private View btnContinue;
    private TextView reconfirmAccountButton;
    private TextView deleteAccountButton;
    private MainFontTextView tvTitle;
    private LinearLayout layoutNewUser;
    private LinearLayout layoutConfirmed;
    private UserApiUtils userApiUtils;

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initEvents and updateUI, which dereference the fields it assigns.
        findViews(getView());
        initEvents();
        updateUI();

        // Created after updateUI. delayAndCheckConfirmStatusAgain depends on this field being set.
        userApiUtils = new UserApiUtils(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup_fragment, container, false);
    }

    private void findViews(View view) {
        edName = (EditText) view.findViewById(R.id.edName);
        btnContinue = view.findViewById(R.id.btnContinue);
        reconfirmAccountButton = (TextView) view.findViewById(R.id.reconfirm_account_button);
        deleteAccountButton = (TextView) view.findViewById(R.id.delete_account_button);
        tvTitle = (MainFontTextView) view.findViewById(R.id.tvTitle);
        layoutNewUser = (LinearLayout) view.findViewById(R.id.layoutNewUser);
        layoutConfirmed = (LinearLayout) view.findViewById(R.id.layoutConfirmed);
    }

    private void initEvents() {
        btnContinue.setOnClickListener(this);
        reconfirmAccountButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
    }

    /**
     * With no local user it returns to the splash screen and touches no views. Otherwise confirmed
     * users see the account layout and unconfirmed users see the sign-up layout.
     */
    private void updateUI() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // A null or empty stored name leaves the field as the layout defined it.
        if (user.getName() != null && !"".equals(user.getName()))
            edName.setText(user.getName());
        if (user.isConfirmed()) {
            tvTitle.setText(getString(R.string.settings_text_account));
            layoutConfirmed.setVisibility(View.VISIBLE);
            layoutNewUser.setVisibility(View.GONE);
        } else {
            layoutNewUser.setVisibility(View.VISIBLE);
            layoutConfirmed.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.settings_text_signup));
        }
    }

    /**
     * The local user object gets the typed name before the request is sent, whatever the outcome.
     * On success the server copy is saved to Realm and the screen closes.
     */
    private void updateUserName() {
        JustSayHiApplication application = (JustSayHiApplication) getActivity().getApplication();
        final User user = application.getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        user.setName(edName.getText().toString());
        ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), user.getId(), user, new Callback<User>() {
            @Override
            public void success(User serverUser, Response response) {
                // The response can arrive after the screen has closed. Returning here avoids using
                // a missing activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (serverUser != null) {
                    // With an empty response body the screen still closes, but nothing is saved
                    // locally.
                    RUser rUser = serverUser.createRealmProject();
                    RealmHelper.saveLocalSync(Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration()), rUser);
                }
                getActivity().finish();
            }

            @Override
            public void failure(RetrofitError error) {
                JustSayHiUtil.showMessageError(getActivity(), error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });
    }

    private void deleteAccount() {
        JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(),
                getString(R.string.settings_button_confirmation),
                getString(R.string.confirm_message_delete_account_text),
                getString(R.string.settings_button_delete),
                getString(R.string.dialog_button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the request starts. Loading is hidden again in
                        // apiResponseSuccess.
                        showLoading();
                        // Set flag is deleting.
                        JustSayHiApplication.getApplication().setDeletingAccount(true);
                        // Call delete account.
                        new UserApiUtils(SignUpFragment.this).deleteAccount();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Prefills an SMS carrying the confirmation code after "#". For example, code 4821 gives
     * "Confirm my JustSayHi account! #4821".
     */
    private void openSMSAppToSendConfirmation() {
        // get current User
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        // set number to send
        String numberPhone = "+15555550100";
        Intent sendIntent = new Intent();

        //set recipient
        sendIntent.setData(Uri.parse("sms:" + numberPhone));
        //set recipient
        sendIntent.putExtra("address", numberPhone);

        sendIntent.putExtra("sms_body", "Confirm my JustSayHi account! #" + user.getConfirmation_code());

        // Set the default sms application to handle this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sendIntent.setAction(Intent.ACTION_SENDTO);
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
        } else {
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
        }

        // Try to open new SMS app
        try {
            // If no app can handle the intent, the user is told and no result comes back.
            startActivityForResult(sendIntent, OPEN_SMS_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "No app found to send SMS", Toast.LENGTH_LONG).show();
        }
    }

    private void openConfirmWithNumberPhoneScreen() {
        Intent intent = new Intent(getActivity(), ConfirmWithNumberPhoneActivity.class);
        intent.putExtra("com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_USERNAME", edName.getText().toString());
        // Request code 100 is matched in onActivityResult, where RESULT_OK closes this screen.
        startActivityForResult(intent, 100);
    }

    /**
     * Asks the server again after 4 seconds (4 * 1000 ms). The answer comes back through
     * apiResponseSuccess.
     */
    private void delayAndCheckConfirmStatusAgain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userApiUtils.checkConfirmStatus();
            }
        }, 4 * 1000);
    }

    /**
     * A stored country containing "United States", or equal to "america" in any case, goes
     * straight to SMS. Any other stored country goes to the PIN screen. With no stored country the
     * user chooses. The activity stays open to receive the result of either path.
     */
    private void showConfirmOptions() {
        String countryName = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_name");
        if (countryName != null) {
            if (countryName.contains("United States") || countryName.equalsIgnoreCase("america")) {
                openSMSAppToSendConfirmation();
            } else {
                openConfirmWithNumberPhoneScreen();
            }
            return;
        }

        PopupUtils.showSimpleOptions2ItemSlideUp(getActivity(), getString(R.string.confirm_text_options_title),
                getString(R.string.confirm_message_options_send_sms),
                getString(R.string.confirm_message_options_use_pin), getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSMSAppToSendConfirmation();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConfirmWithNumberPhoneScreen();
                    }
                }, null);
    }

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.
     * <p/>
     * <p>This follows the related Activity API as described there in {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the PIN screen. Any other result code leaves this screen open.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else if (requestCode == OPEN_SMS_REQUEST_CODE) {
            showLoading();
            // delay and check confirmation status in server.
            delayAndCheckConfirmStatusAgain();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first requires a local user and falls back to the splash screen otherwise.
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        switch (v.getId()) {
            case R.id.btnContinue:
                // Check is new user or not?
                if (!user.isConfirmed()) {
                    // Show confirm account options.
                    showConfirmOptions();
                }
                break;

            case R.id.reconfirm_account_button:
                // It's confirmed to show confirm account options.
                showConfirmOptions();
                break;

            case R.id.delete_account_button:
                // Delete account.
                deleteAccount();
                break;

            default:
                break;
        }
    }

    @Override
    public void apiResponseSuccess(Object data, int action) {
        // Loading is hidden first for every action, including before a possible re-poll.
        hideLoading();
        if (action == ApiActions.DELETE_ACCOUNT_ACTION) {
            if(getActivity() == null || getActivity().isFinishing()) return;
            getActivity().finish();
        } else if (action == ApiActions.CHECK_CONFIRMATION_STATUS_ACTION) {
            // Assumes that for this action the payload is always a ConfirmResponse.
            ConfirmResponse confirmResponse = (ConfirmResponse) data;
            if (confirmResponse.getConfirmed()) {
                // Update username field in server side.
                updateUserName();
            } else {
                // Polls again only while progressDialog is still showing and the activity is
                // alive.
                if(progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()){
                    delayAndCheckConfirmStatusAgain();
                }
            }
        }
    }
}
