/*
 * Collects a four-character confirmation code for the phone number passed in the intent, using
 * four single-character fields. Text and key listeners move focus forward as characters arrive and
 * back on delete. When the fourth field receives text, the four texts are joined and sent through
 * UserApiUtils together with the phone number, calling code and user name. Results are handled in
 * apiResponseSuccess, which branches on the action constant, and in apiResponseFailed. A verified
 * code saves the name and phone on the logged-in user and closes with RESULT_OK once the popup is
 * acknowledged, while a finished resend re-enables the resend button.
 */
package com.mingle.justsayhi.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.google.gson.JsonObject;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.retrofitWrapper.ApiActions;
import com.mingle.justsayhi.net.retrofitWrapper.UserApiUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

@DisableTips
public class VerifyPinCodeActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, View.OnKeyListener {
    /**
     * The four fields in code order; focus moves between them through onTextChanged and onKey, not
     * the layout.
     */
    private EditText codeEditText1;
    private EditText codeEditText2;
    private EditText codeEditText3;
    private EditText codeEditText4;
    private Button resendButton;
    private Button cancelButton;
    private ProgressBar progressBarResendCode;
    private TextView verifyInstructionTextView;

    /**
     * Created with this activity in initMaterials and used for both the resend request and the
     * verify request.
     */
    private UserApiUtils userApiUtils;

    //For callback confirmation
    private String numberPhone;
    /**
     * Filled from intent extras in initMaterials, passed through to the verify call, and, for the
     * name and phone, saved on the user after a successful verify.
     */
    private String userName;
    private String callingCode;

    /*
    ===========================================================
    Activity's Lifecycle
    ===========================================================
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_pin_code_activity);
        // Clearing the window background leaves only the layout's own background to be drawn.
        getWindow().setBackgroundDrawable(null);
        updatePadding();
        initMaterials();
        initEvents();
        decorateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus returns to the first field on every resume, not only the first one.
        requestFocusFirstNumber();
        Tracker.trackView(getString(R.string.chartbeats_verify_pin_code_id),
                getString(R.string.chartbeats_verify_pin_code));
    }

    /*
    ===========================================================
    Private Helpers
    ===========================================================
    */
    private void initMaterials() {
        verifyInstructionTextView = (TextView) findViewById(R.id.verify_instruction_textview);
        codeEditText1 = (EditText) findViewById(R.id.pin1);
        codeEditText2 = (EditText) findViewById(R.id.pin2);
        codeEditText3 = (EditText) findViewById(R.id.pin3);
        codeEditText4 = (EditText) findViewById(R.id.pin4);
        resendButton = (Button) findViewById(R.id.resend_code_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        progressBarResendCode = (ProgressBar) findViewById(R.id.progressBarResendCode);

        numberPhone = getIntent().getStringExtra("com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_PHONE_NUMBER");
        userName = getIntent().getStringExtra("com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_USERNAME");
        callingCode = getIntent().getStringExtra("com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_CALLING_CODE");

        userApiUtils = new UserApiUtils(this);
    }

    private void initEvents() {
        resendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeEditText1.addTextChangedListener(this);
        codeEditText2.addTextChangedListener(this);
        codeEditText3.addTextChangedListener(this);
        codeEditText4.addTextChangedListener(this);

        //On key board listener
        codeEditText1.setOnKeyListener(this);
        codeEditText2.setOnKeyListener(this);
        codeEditText3.setOnKeyListener(this);
        codeEditText4.setOnKeyListener(this);

        // Taps on the overlay button go to onClick, which chooses the field to focus instead of
        // leaving it to where the tap lands.
        findViewById(R.id.overlay_pin_button).setOnClickListener(this);
    }

    private void decorateUI() {
        verifyInstructionTextView.setText(getString(R.string.confirm_text_number_verify_instruction) + " " + numberPhone);
    }

    private void requestFocusFirstNumber() {
        codeEditText1.requestFocus();
    }

    /*
    ===========================================================
    Methods for/from SuperClass/Interface
    ===========================================================
    */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cancel_button: {
                this.finish();
                break;
            }

            case R.id.overlay_pin_button: {

                EditText editTextNeedFocus = null;

                // Focus goes to the last non-empty field, checked from 4 down to 2, else field 1,
                // and that field is then emptied so its character can be retyped; for example,
                // with only fields 1 and 2 filled, field 2 gets focus and is cleared.
                if (!codeEditText4.getText().toString().isEmpty()) { //Code 4 need to be focused
                    codeEditText4.requestFocus();
                    editTextNeedFocus = codeEditText4;
                } else if (!codeEditText3.getText().toString().isEmpty()) {
                    codeEditText3.requestFocus();
                    editTextNeedFocus = codeEditText3;
                } else if (!codeEditText2.getText().toString().isEmpty()) {
                    codeEditText2.requestFocus();
                    editTextNeedFocus = codeEditText2;
                } else {
                    codeEditText1.requestFocus();
                    editTextNeedFocus = codeEditText1;
                }

                InputMethodManager imgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Opens the soft keyboard for the chosen field, since requestFocus alone may not
                // show it.
                imgr.showSoftInput(editTextNeedFocus, 0);
                // Clearing the field gives onTextChanged an empty text, so focus does not jump
                // forward.
                editTextNeedFocus.setText("");
                break;
            }

            case R.id.resend_code_button: {
                // The button stays disabled with the spinner shown until the request-code success
                // or any failure re-enables it.
                resendButton.setEnabled(false);
                progressBarResendCode.setVisibility(View.VISIBLE);
                userApiUtils.requestConfirmCode(numberPhone);
                break;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Delete on an already empty field moves focus back and clears the previous field, so one
        // press erases the prior character; for example, with fields 1 to 3 filled and field 4
        // focused and empty, delete focuses field 3 and empties it. Checking ACTION_DOWN keeps the
        // key-up of the same press from being handled again.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (v == codeEditText2 && codeEditText2.getText().toString().isEmpty()) {
                codeEditText1.requestFocus();
                codeEditText1.setText("");
            } else if (v == codeEditText3 && codeEditText3.getText().toString().isEmpty()) {
                codeEditText2.requestFocus();
                codeEditText2.setText("");
            } else if (v == codeEditText4 && codeEditText4.getText().toString().isEmpty()) {
                codeEditText3.requestFocus();
                codeEditText3.setText("");
            }
        }
        // Returning false lets the field still handle the key itself.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // All four fields share this watcher, so the focused field stands in for the one being
        // edited. Non-empty text advances focus one field, and emptied text does nothing, which
        // lets setText("") elsewhere leave focus in place.
        if (codeEditText1.isFocused()) {
            if (s.length() > 0) {
                codeEditText2.requestFocus();
            }
        } else if (codeEditText2.isFocused()) {
            if (s.length() > 0) {
                codeEditText3.requestFocus();
            }
        } else if (codeEditText3.isFocused()) {
            if (s.length() > 0) {
                codeEditText4.requestFocus();
            }
        } else if (codeEditText4.isFocused()) {
            if (s.length() > 0) {
                // Text in the fourth field submits the code: for example, fields holding 1, 2, 3
                // and 4 send "1234", and the keyboard is then hidden.
                String code = codeEditText1.getText().toString() + codeEditText2.getText().toString() +
                        codeEditText3.getText().toString() + codeEditText4.getText().toString();
                userApiUtils.verifyConfirmWithCode(code, numberPhone, callingCode, userName);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeEditText4.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void apiResponseSuccess(Object responseObject, int action) {
        // Only the verify and request-code actions are handled; any other action code is ignored.
        if (action == ApiActions.VERIFY_CONFIRM_CODE_ACTION) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            // Without a logged-in user nothing can be saved, so the activity stack is reset to the
            // splash screen.
            if (user == null) {
                //Reset all activities, then open splash screen
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                //Save user's phone number
                user.setName(userName);
                user.setPhone_number(numberPhone);
                // Send Event to Upsight
                EventsTrackingUtil.sendUpsightEvent(getApplicationContext(), getString(R.string.event_confirmed_account));
                // Send to amplitude
                EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_confirmed_account),
                        "Days_on_app",
                        DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()));
                // setResult and finish run only from the popup's click listener, so the caller
                // gets RESULT_OK after the user acknowledges the message.
                JustSayHiUtil.showSimplePopupWithCustomView(this,
                        getString(R.string.confirm_message_confirm_successfully),
                        "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            }
        } else if (action == ApiActions.REQUEST_CONFIRM_CODE_ACTION) {
            // The resend finished: the button and spinner are restored, and the notice popup's
            // listener does nothing on dismiss.
            resendButton.setEnabled(true);
            progressBarResendCode.setVisibility(View.GONE);
            JustSayHiUtil.showSimplePopupWithCustomView(this,
                    getString(R.string.confirm_message_verify_phone_number_resent_code),
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        }
    }

    @Override
    public void apiResponseFailed(String errorMessage, JsonObject errorObject) {
        // The same handling covers failures from both resend and verify: the button and spinner
        // are reset and the wrong-code popup is shown. Dismissing it returns focus to field 1,
        // while the entered characters stay in place.
        resendButton.setEnabled(true);
        progressBarResendCode.setVisibility(View.GONE);
        JustSayHiUtil.showSimplePopupWithCustomView(this,
                getString(R.string.confirm_message_wrong_confirmation_code),
                getString(R.string.dialog_title_error),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestFocusFirstNumber();
                    }
                });
    }
}
