/*
 * Collects a phone number with a country calling code and asks the server to send a confirmation
 * code to it. On creation it builds "Name (+code)" labels from a country-code resource. It
 * preselects a country from the SIM's ISO code, or else from a stored country name, falling back
 * to +1 United States. Tapping the country views opens ChooseCountryFragment. Continue validates
 * the number and sends code plus number through UserApiUtils. A successful reply opens
 * VerifyPinCodeActivity for a result, and when that returns RESULT_OK this screen also returns
 * RESULT_OK and finishes.
 */
package com.mingle.justsayhi.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chartbeat.androidsdk.Tracker;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseCountryFragment;
import com.mingle.justsayhi.net.retrofitWrapper.ApiActions;
import com.mingle.justsayhi.net.retrofitWrapper.UserApiUtils;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.xone.annotations.DisableTips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@DisableTips
public class ConfirmWithNumberPhoneActivity extends BaseFragmentActivity implements View.OnClickListener, ChooseCountryFragment.ChooseCountryFragmentCallBack {
    //CONST
    public final static String ARG_PHONE_NUMBER = "com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_PHONE_NUMBER";
    public final static String ARG_CALLING_CODE = "com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_CALLING_CODE";
    public final static String ARG_USERNAME = "com.mingle.justsayhi.activities.ConfirmWithNumberPhoneActivity.ARG_USERNAME";
    public final static int CONFIRM_ACCOUNT_REQUEST_CODE = 100;

    //VARIABLES
    private TextView countryCodetextView;
    private EditText numberPhoneEditText;
    private Button continueButton;
    private Button laterButton;

    /**
     * countryList holds the display labels built by getCountryName. countryCodeList keeps the raw
     * resource entries in the same order, so the two arrays match by index.
     */
    String [] countryList;
    String [] countryCodeList;
    private UserApiUtils userApiUtils;
    private String userName;
    TextView tvCountryName;
    View imgDownIco;

    private void showCountryListView(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(countryList,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int item) {
                String strTemp=countryList[item];
                String CountryCode = strTemp.substring(strTemp.indexOf('+'),strTemp.length()-1);
                String CountryName = strTemp.substring(0, strTemp.indexOf('+')-2);
                countryCodetextView.setText(CountryCode);
                tvCountryName.setText(CountryName);
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void initCountryCode() {
        // The same resource is loaded twice so that countryList can be rewritten into labels while
        // countryCodeList keeps the raw text for ISO matching.
        countryList = this.getResources().getStringArray( R.array.country_codes_mingle);
        countryCodeList = this.getResources().getStringArray(R.array.country_codes_mingle);

        for (int i = 0; i < countryList.length; i++) {
            countryList[i] = getCountryName(countryList[i]);
        }

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String locale = tm.getSimCountryIso();
        // If the SIM reports no country ISO code, the stored country name decides the selection
        // instead.
        if (locale == null || locale.isEmpty()) {
            loadDefaultByLocationName();
        }
        if (locale != null && !locale.isEmpty()) {

            for (int i = 0; i < countryList.length; i++) {
                // This is a substring test on the raw entry, and the first entry containing the
                // upper-cased ISO code wins. For example, "gb" becomes "GB" and matches an entry
                // "44,GB". If nothing matches, both views are left unchanged.
                if (countryCodeList[i].contains(locale.toUpperCase())) {
                    String strTemp = countryList[i];
                    // Given a label "United Kingdom (+44)", the code runs from '+' up to, but not
                    // including, the closing parenthesis, giving "+44". The name ends two
                    // characters before '+', dropping " (" to give "United Kingdom".
                    String CountryCode = strTemp.substring(strTemp.indexOf('+'), strTemp.length() - 1);
                    String CountryName = strTemp.substring(0, strTemp.indexOf('+') - 2);

                    countryCodetextView.setText(CountryCode);
                    tvCountryName.setText(CountryName);
                    return;
                }
            }
        }
    }

    private void loadDefaultByLocationName() {
        List<String> countryCodes = Arrays.asList(getResources().getStringArray(R.array.country_codes));
        List<String> countryNames = Arrays.asList(getResources().getStringArray(R.array.country_names));

        // If the preference is empty or missing, or names no known country, +1 United States is
        // shown.
        String countryName = PreferenceUtil.getStringSharePreferenceForKey("com.mingle.justsayhi.country_name");

        if (countryName == null || countryName.isEmpty()) {
            countryCodetextView.setText("+1");
            tvCountryName.setText("United States");
            return;
        }

        // country_codes and country_names are parallel arrays, so the name's index picks its code.
        // The code is stored without '+', so one is prefixed.
        int index = countryNames.indexOf(countryName);

        if (index != -1) {
            countryCodetextView.setText("+" + countryCodes.get(index));
            tvCountryName.setText(countryNames.get(index));
        } else {
            countryCodetextView.setText("+1");
            tvCountryName.setText("United States");
        }
    }

    /**
     * The text before the first comma is the calling code, and the text after it is passed as both
     * Locale arguments to get the display name. For example, "44,GB" becomes "United Kingdom
     * (+44)" in an English locale. An entry with no comma makes separatorIndex -1, so the whole
     * string goes to Locale and substring(0, -1) throws.
     */
    public String getCountryName(String inputCountryCode){
        int separatorIndex = inputCountryCode.indexOf(',');  //the comma is the delimiter to split the country code from the country name
        Locale local=new Locale(inputCountryCode.substring(separatorIndex + 1), inputCountryCode.substring(separatorIndex + 1));
        return local.getDisplayCountry()+" (+"+inputCountryCode.substring(0,separatorIndex)+")";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_number_phone_activity);
        getWindow().setBackgroundDrawable(null);
        // initMaterials must run before initEvents and initCountryCode, because both of those use
        // the views it looks up.
        updatePadding();
        initMaterials();
        initEvents();
        initCountryCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackView(getString(R.string.chartbeats_confirm_account_id), getString(R.string.chartbeats_confirm_account));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the verify screen closes this one, passing the success up. Any
        // other result leaves the user here to try again.
        if (requestCode == CONFIRM_ACCOUNT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void initMaterials() {
        countryCodetextView = (TextView) findViewById(R.id.country_code_textview);
        numberPhoneEditText = (EditText) findViewById(R.id.number_phone_edittext);
        continueButton = (Button) findViewById(R.id.continue_button);
        laterButton = (Button) findViewById(R.id.later_button);
        tvCountryName = (TextView) findViewById(R.id.tvCountryName);
        imgDownIco = findViewById(R.id.imgDownIco);
        userApiUtils = new UserApiUtils(this);

        userName = getIntent().getStringExtra(ARG_USERNAME);
    }

    private void initEvents() {
        continueButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        countryCodetextView.setOnClickListener(this);
        tvCountryName.setOnClickListener(this);
        imgDownIco.setOnClickListener(this);
    }

    /**
     * Opens the PIN verification screen for the entered phone number.
     */
    private void openVerifyCodeActivity() {
        Intent openVerifyCodeIntent = new Intent(this, VerifyPinCodeActivity.class);
        // The selected code and the typed digits are joined with no separator, for example "+44"
        // and "7700900123" give "+447700900123".
        openVerifyCodeIntent.putExtra(ARG_PHONE_NUMBER, countryCodetextView.getText().toString() + numberPhoneEditText.getText().toString());
        // The calling code is passed without '+', for example "44".
        openVerifyCodeIntent.putExtra(ARG_CALLING_CODE, countryCodetextView.getText().toString().replace("+", ""));
        openVerifyCodeIntent.putExtra(ARG_USERNAME, userName);
        startActivityForResult(openVerifyCodeIntent, CONFIRM_ACCOUNT_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        ChooseCountryFragment chooseCountryFragment;
        switch (v.getId()) {
            // The country name, the arrow icon and the code label all open the same chooser. Its
            // callback is chooseCountry.
            case R.id.tvCountryName:
            case R.id.imgDownIco:
            case R.id.country_code_textview:
                chooseCountryFragment = new ChooseCountryFragment();
                // The chooser gets its own list built from countryList's labels, so each pick
                // arrives in the "Name (+code)" form that chooseCountry parses.
                chooseCountryFragment.setmItems(new ArrayList<String>(Arrays.asList(countryList)));
                chooseCountryFragment.setCallBack(this);
                chooseCountryFragment.show(getSupportFragmentManager(), "ChooseCountryFragment");
                break;
            case R.id.later_button:
                finish();
                break;
            case R.id.continue_button:
                String phonenumber = numberPhoneEditText.getText().toString();
                // An empty field and a value that fails Patterns.PHONE each show their own popup
                // and send nothing. The break inside the invalid branch leaves the switch before
                // the request.
                if (phonenumber!=null && !phonenumber.isEmpty()) {
                    if(!Patterns.PHONE.matcher(phonenumber).matches()){
                        JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.message_please_input_valid_phone_number), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        break;
                    }

                    // The request uses the same joined number as openVerifyCodeActivity. The reply
                    // comes back through apiResponseSuccess.
                    userApiUtils.requestConfirmCode(countryCodetextView.getText().toString() + numberPhoneEditText.getText().toString());
                } else {
                    JustSayHiUtil.showSimplePopupWithCustomView(this, getString(R.string.message_please_input_your_phone_number), "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void apiResponseSuccess(Object object, int action) {
        // Only a successful confirm-code request moves on. This screen stays open under the verify
        // screen, whose result onActivityResult passes back.
        if (action == ApiActions.REQUEST_CONFIRM_CODE_ACTION) {
            openVerifyCodeActivity();
        }
    }

    @Override
    public void chooseCountry(String country) {
        // This applies the same parsing as initCountryCode. It relies on the label ending in ")"
        // and on " (" coming right before '+'.
        String CountryCode = country.substring(country.indexOf('+'), country.length() - 1);
        String CountryName = country.substring(0, country.indexOf('+') - 2);
        countryCodetextView.setText(CountryCode);
        tvCountryName.setText(CountryName);
    }
}
