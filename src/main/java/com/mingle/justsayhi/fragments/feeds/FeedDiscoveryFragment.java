/*
 * Lets the signed-in user edit their name, age, gender and looking-for preference, and offers
 * account actions: confirm account, about, delete account and change language. Edits are written
 * straight into the shared User held by the application. A TextWatcher rechecks name and age on
 * every change, toggles the continue button and swipe-up arrow, and reports to the host through
 * DiscoveryFragmentCallBack. Setup order matters: onCreateView inflates, findViews snapshots the
 * starting values, then listeners are attached, the gender/looking-for views are drawn and the
 * cycle indexes are seeded. Most entry points reset to the splash screen when the user is null.
 */
package com.mingle.justsayhi.fragments.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.mingle.global.base.BaseFragment;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.SignUpActivity;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseLanguageDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.OurNetworkDialogFragment;
import com.mingle.justsayhi.fragments.homeOverlay.TermOfServiceDialogFragment;
import com.mingle.justsayhi.models.AmplitudeUserProperties;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.FlurryUserProperties;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.net.retrofitWrapper.UserApiUtils;
import com.mingle.justsayhi.utils.ApptentiveUtils;
import com.mingle.justsayhi.utils.DateTimeUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.ArrowAnimationControl;
import com.mingle.justsayhi.widgets.MainFontTextView;

import java.util.Calendar;

public class FeedDiscoveryFragment extends BaseFragment implements View.OnClickListener,
        ChooseLanguageDialogFragment.ChooseLanguageDialogFragmentCallBack, OurNetworkDialogFragment.OurNetworkDialogCallback {
    /**
     * Argument key. When true, the screen acts as a settings page: the extra menu is shown, the
     * swipe arrow is hidden, and the continue button appears only after a real change. When absent
     * or false, it acts as registration.
     */
    public static final String SHOW_CONTINUE_BUTTON_ARG = "com.mingle.justsayhi.fragments.feeds.DiscoveryFragment.showContinueButton";
    private EditText edName;
    private EditText edAge;
    private MainFontTextView tvGender;
    private ImageView imgGender;
    private ImageView imgLookingFor;
    private MainFontTextView tvLookingFor;
    private View layoutChooseGenderAndLookingFor;
    private View btnContinue;
    private DiscoveryFragmentCallBack discoveryFragmentCallBack;
    private View layoutConfirmAccount;
    /**
     * Snapshot fields filled in findViews, before any edit, so isChangedUserInfo can compare
     * against them. lastName stays null and lastYearOfBirth stays 0 when the user had no value.
     */
    private String lastName;
    private int lastYearOfBirth;
    private String lastGender;
    private String lastLookingFor;
    private View layoutAbout;
    private View layoutChangeLanguage;

    public void setDiscoveryFragmentCallBack(DiscoveryFragmentCallBack discoveryFragmentCallBack) {
        this.discoveryFragmentCallBack = discoveryFragmentCallBack;
    }

    /**
     * Reports a change only in settings mode, by comparing the snapshots with the live user fields
     * that the inputs write into. A null snapshot skips that field. The year is always compared,
     * so if lastYearOfBirth is 0 and the user now has any year, the result is true.
     */
    private boolean isChangedUserInfo() {
        if (getArguments() != null && getArguments().getBoolean(SHOW_CONTINUE_BUTTON_ARG)) {
            User user = JustSayHiApplication.getApplication().getUser_2();
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            } else {
                if (lastName != null && !lastName.equals(user.getName())) {
                    return true;
                } else if (lastYearOfBirth != user.getYear_of_birth()) {
                    return true;
                } else if (lastGender != null && !lastGender.equals(user.getGender())) {
                    return true;
                } else if (lastLookingFor != null && !lastLookingFor.equals(user.getLooking_for())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the trimmed name into the user even when it is empty (as ""), and returns true only
     * for a non-blank name. For example, "  Ann " is stored as "Ann" and gives true.
     */
    private boolean checkInputName() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            String nameStr = edName.getText().toString().trim();
            if (nameStr == null || nameStr.isEmpty()) {
                user.setName("");
            } else {
                user.setName(nameStr);
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the typed age into a year of birth stored on the user, then checks the age against
     * the User bounds, both exclusive. Typing 25 stores the current year minus 25. An empty field
     * stores 0 and returns false.
     */
    private boolean checkInputAge() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            String ageStr = edAge.getText().toString();
            if (ageStr == null || "".equals(ageStr)) {
                user.setYear_of_birth(0);
            } else {
                // If parsing fails, age keeps -1, so the stored year becomes one past the current
                // year.
                int age = -1;
                try {
                    age = Integer.parseInt(ageStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int yearOfBirth = DateUtil.currentYear() - age;
                user.setYear_of_birth(yearOfBirth);
                return age > User.MIN_AGE && age < User.MAX_AGE;
            }
        }
        return false;
    }

    /**
     * Only afterTextChanged acts. The same watcher is attached to both the name and age fields.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both checks run on every keystroke in either field, so both values are written back
            // to the user each time, not only the field being edited.
            boolean isValidName = checkInputName();
            boolean isValidAge = checkInputAge();

            // The keyboard is dismissed only while the age field has focus, holds at least two
            // characters and the name is valid. Typing "2" then "5" dismisses it after the "5".
            if (getActivity() != null && !getActivity().isFinishing()
                    && getActivity().getCurrentFocus() != null
                    && getActivity().getCurrentFocus().getId() == R.id.edAge) {
                String ageStr = edAge.getText().toString();
                if (ageStr != null && ageStr.length() >= 2 && isValidName) {
                    if (discoveryFragmentCallBack != null) {
                        discoveryFragmentCallBack.discoveryFragmentDismissKeyBoard();
                    }
                }
            }
            // In registration mode isChangedUserInfo is always false, so the continue button stays
            // hidden there. Progress is signalled by the arrow animation and the host callback
            // instead.
            if (isValidName && isValidAge) {
                if (isChangedUserInfo()) {
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinue.setVisibility(View.GONE);
                }

                //show continue animation only happen at Registration Screen
                if (getArguments() == null || (getArguments() != null && !getArguments().getBoolean(SHOW_CONTINUE_BUTTON_ARG))) {
                    layoutSwipeUp.startAnimation();
                    layoutSwipeUp.setVisibility(View.VISIBLE);
                }
                // The host is told to start or stop its own animation in both modes, whatever the
                // arguments say.
                if (discoveryFragmentCallBack != null) {
                    discoveryFragmentCallBack.discoveryFragmentShowAnimation();
                }
            } else {
                //stop continue animation where start from Registration Screen
                if (getArguments() == null || (getArguments() != null && !getArguments().getBoolean(SHOW_CONTINUE_BUTTON_ARG))) {
                    layoutSwipeUp.stopAnimation();
                    layoutSwipeUp.setVisibility(View.GONE);
                }
                if (discoveryFragmentCallBack != null) {
                    discoveryFragmentCallBack.discoveryFragmentStopAnimation();
                }
            }
        }
    };
    private View layoutMoreMenuItem;
    private View layoutDeleteAccount;
    private ArrowAnimationControl layoutSwipeUp;

    /**
     * Host hooks: update the profile on continue, hide the keyboard, and start or stop the host's
     * progress animation.
     */
    public interface DiscoveryFragmentCallBack {
        public void discoveryFragmentCheckToUpdateProfile();

        public void discoveryFragmentDismissKeyBoard();

        public void discoveryFragmentShowAnimation();

        public void discoveryFragmentStopAnimation();
    }

    /**
     * Caches the views, wires clicks, fills the inputs from the user and takes the snapshots. It
     * must run before the text listeners are attached and before any method that touches these
     * view fields.
     */
    private void findViews(View rootView) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            // Gender and looking-for are snapshotted first, before setUIGenderAndLookingFor or the
            // forced defaults below can overwrite them on the user.
            lastGender = user.getGender();
            lastLookingFor = user.getLooking_for();

            edAge = (EditText) rootView.findViewById(R.id.edAge);
            edName = (EditText) rootView.findViewById(R.id.edName);
            tvGender = (MainFontTextView) rootView.findViewById(R.id.tvGender);
            imgGender = (ImageView) rootView.findViewById(R.id.imgGender);
            imgLookingFor = (ImageView) rootView.findViewById(R.id.imgLookingFor);
            tvLookingFor = (MainFontTextView) rootView.findViewById(R.id.tvLookingFor);
            btnContinue = rootView.findViewById(R.id.btnContinue);
            layoutConfirmAccount = rootView.findViewById(R.id.layoutConfirmAccount);
            layoutAbout = rootView.findViewById(R.id.layoutAbout);
            layoutDeleteAccount = rootView.findViewById(R.id.layoutDeleteAccount);
            layoutChangeLanguage = rootView.findViewById(R.id.layoutChangeLanguage);
            layoutMoreMenuItem = rootView.findViewById(R.id.layoutMoreMenuItem);
            layoutSwipeUp = (ArrowAnimationControl) rootView.findViewById(R.id.layoutSwipeUp);
            layoutChooseGenderAndLookingFor = rootView.findViewById(R.id.layoutChooseGenderAndLookingFor);

            btnContinue.setOnClickListener(this);
            imgGender.setOnClickListener(this);
            imgLookingFor.setOnClickListener(this);
            layoutConfirmAccount.setOnClickListener(this);
            layoutAbout.setOnClickListener(this);
            layoutChangeLanguage.setOnClickListener(this);
            layoutDeleteAccount.setOnClickListener(this);
            if (getArguments() != null && getArguments().getBoolean(SHOW_CONTINUE_BUTTON_ARG)) {
                layoutMoreMenuItem.setVisibility(View.VISIBLE);
                layoutSwipeUp.setVisibility(View.GONE);
            }
            if (user.getName() != null && !user.getName().isEmpty()) {
                lastName = user.getName();
                edName.setText(user.getName());
            }
            // A year of 0 or less means no age. In that case the field stays empty and
            // lastYearOfBirth stays 0.
            if (user.getYear_of_birth() > 0) {
                lastYearOfBirth = user.getYear_of_birth();
                // Age is shown as the Calendar year minus the year of birth. checkInputAge
                // reverses this using DateUtil.currentYear.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                edAge.setText(String.valueOf(year - user.getYear_of_birth()));
            }

            // When the channel does not allow choosing, the pickers are hidden and the first
            // available options are forced onto the user. This happens after the snapshot, so in
            // settings mode it can differ from lastGender or lastLookingFor and count as a change.
            if (!user.isAllowSettingGenderLookingFor()) {
                layoutChooseGenderAndLookingFor.setVisibility(View.GONE);
                imgGender.setVisibility(View.GONE);
                imgLookingFor.setVisibility(View.GONE);
                tvGender.setVisibility(View.GONE);
                tvLookingFor.setVisibility(View.GONE);
                user.setGender(user.getChannel_setting().getAvailable_gender().get(0));
                user.setLooking_for(user.getChannel_setting().getAvailable_looking_for().get(0));
            }
        }
    }

    /**
     * Cursors into the channel's available gender and looking-for lists. They are seeded in
     * onCreateView and advanced on each tap of the matching image.
     */
    int indexGender;
    int indexLookingFor;

    @Override
    public void onClick(View v) {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (v == imgGender) {
                // Advances the cursor and wraps around. With three options, index 2 goes to 0. The
                // chosen value is written to the user, then redrawn.
                indexGender = (indexGender + 1) % user.getChannel_setting().getAvailable_gender().size();
                user.setGender(user.getChannel_setting().getAvailable_gender().get(indexGender));
                setUIGenderAndLookingFor();
                if (discoveryFragmentCallBack != null) {
                    discoveryFragmentCallBack.discoveryFragmentDismissKeyBoard();
                }
                // Re-evaluated here because a tap does not fire the TextWatcher.
                if (isChangedUserInfo()) {
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinue.setVisibility(View.GONE);
                }
            } else if (v == imgLookingFor) {
                indexLookingFor = (indexLookingFor + 1) % user.getChannel_setting().getAvailable_looking_for().size();
                user.setLooking_for(user.getChannel_setting().getAvailable_looking_for().get(indexLookingFor));
                setUIGenderAndLookingFor();
                if (discoveryFragmentCallBack != null) {
                    discoveryFragmentCallBack.discoveryFragmentDismissKeyBoard();
                }
                if (isChangedUserInfo()) {
                    btnContinue.setVisibility(View.VISIBLE);
                } else {
                    btnContinue.setVisibility(View.GONE);
                }
            } else if (v == btnContinue) {
                // The profile update itself is left to the host.
                if (discoveryFragmentCallBack != null) {
                    discoveryFragmentCallBack.discoveryFragmentCheckToUpdateProfile();
                }
            } else if (v == layoutConfirmAccount) {
                Intent intent = new Intent(this.getActivity(), SignUpActivity.class);
                startActivity(intent);
            } else if (v == layoutAbout) {
                TermOfServiceDialogFragment dialog = new TermOfServiceDialogFragment();
                dialog.show(getFragmentManager(), "TermOfServiceDialogFragment");
            } else if (v == layoutDeleteAccount) {
                // The confirmation popup is shown, and the message center is posted 50 ms later on
                // this thread's Handler. Both happen before and regardless of the user's answer in
                // the popup.
                deleteAccount();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApptentiveUtils.showMessageCenter(getActivity(), true);
                    }
                }, 50);
            } else if (v == layoutChangeLanguage) {
                ChooseLanguageDialogFragment dialog = new ChooseLanguageDialogFragment();
                dialog.setCallBack(this);
                dialog.show(getFragmentManager(), "ChooseLanguageDialogFragment");
            }
        }
    }

    /**
     * Final deletion step. It shows a loading indicator, flags the application as deleting, and
     * sends the deleted-account analytics events. The Amplitude and Flurry events carry the same
     * two properties: days since account creation, and the first-time flag defaulting to false. It
     * then starts the delete request, passing this fragment to UserApiUtils.
     */
    private void callDeleteAccountApi() {
        showLoading();
        JustSayHiApplication.getApplication().setDeletingAccount(true);
        EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_deleted_account));
        AmplitudeUserProperties amplitudeUserProperties = new AmplitudeUserProperties()
                .addUserProperty("Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()))
                .addUserProperty("first_time_on_app", PreferenceUtil.getBoolSharePreferenceForKey(getContext(), "first_time_on_app", false));
        EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_deleted_account), amplitudeUserProperties);

        FlurryUserProperties flurryUserProperties = new FlurryUserProperties()
                .addUserProperty("Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at()))
                .addUserProperty("first_time_on_app", PreferenceUtil.getBoolSharePreferenceForKey(getContext(), "first_time_on_app", false));
        EventsTrackingUtil.sendFlurryEvent(getString(R.string.amplitude_event_deleted_account), flurryUserProperties);
        new UserApiUtils(this).deleteAccount();
    }

    @Override
    public void closeOurNetworkDialog() {
        callDeleteAccountApi();
    }

    /**
     * The OK handler branches on the channel setting. With the network enabled, a non-cancelable
     * network dialog is shown and deletion waits for closeOurNetworkDialog. Otherwise the delete
     * call runs immediately. Cancel does nothing.
     */
    private void deleteAccount() {
        JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), getString(R.string.settings_button_confirmation),
                getString(R.string.confirm_message_delete_account_text),
                getString(R.string.button_ok), getString(R.string.dialog_button_cancel)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = JustSayHiApplication.getApplication().getUser_2();
                        if (user == null) {
                            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                        } else {
                            if (user.getChannel_setting().isOur_network_enabled() ) {
                                OurNetworkDialogFragment dialogFragment = new OurNetworkDialogFragment();
                                dialogFragment.setCallback(FeedDiscoveryFragment.this);
                                dialogFragment.setCancelable(false);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), "OurNetworkDialogFragment");
                            } else {
                                callDeleteAccountApi();
                            }
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is always inflated and returned, even when the user is null and a reset is
        // started instead of filling the views.
        View results = inflater.inflate(R.layout.discovery_fragment, container, false);
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            findViews(results);
            edAge.addTextChangedListener(textWatcher);
            edName.addTextChangedListener(textWatcher);
            // Runs before the indexes are seeded. It may replace an unrecognised gender or
            // looking-for with the channel's first option, so the searches below see the value
            // actually shown.
            setUIGenderAndLookingFor();



            // Each index is set to the first case-insensitive match in its list, and stays 0 when
            // nothing matches. When choosing is not allowed the indexes stay 0, which matches the
            // first options forced in findViews.
            if (user.isAllowSettingGenderLookingFor()) {
                ChannelSettings channelSettings = user.getChannel_setting();
                indexGender = 0;
                for (int i = 0; i < channelSettings.getAvailable_gender().size(); i++) {
                    if (user.getGender().equalsIgnoreCase(channelSettings.getAvailable_gender().get(i))) {
                        indexGender = i;
                        break;
                    }
                }
                indexLookingFor = 0;
                for (int i = 0; i < channelSettings.getAvailable_looking_for().size(); i++) {
                    if (user.getLooking_for() != null
                            && user.getLooking_for().equalsIgnoreCase(channelSettings.getAvailable_looking_for().get(i))) {
                        indexLookingFor = i;
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Draws the icon and label for the user's gender and looking-for. An exact match on the User
     * constants is tried first. Otherwise the first available option is compared
     * case-insensitively, drawn, and written back to the user as the constant. If neither matches,
     * the views and user are left unchanged.
     */
    private void setUIGenderAndLookingFor() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (User.MALE.equals(user.getGender())) {
                imgGender.setImageResource(R.drawable.hi_male_selected);
                tvGender.setText(getString(R.string.settings_text_im_a_guy));
            } else if (User.FEMALE.equals(user.getGender())) {
                imgGender.setImageResource(R.drawable.hi_female_selected);
                tvGender.setText(getString(R.string.settings_text_im_a_girl));
            }
            else if (User.MALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_gender().get(0))) {
                imgGender.setImageResource(R.drawable.hi_male_selected);
                tvGender.setText(getString(R.string.settings_text_im_a_guy));
                user.setGender(User.MALE);
            } else if (User.FEMALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_gender().get(0))) {
                imgGender.setImageResource(R.drawable.hi_female_selected);
                tvGender.setText(getString(R.string.settings_text_im_a_girl));
                user.setGender(User.FEMALE);
            }

            // Same scheme as gender, with BOTH as an extra choice. Only the first available option
            // is consulted for the fallback, so at most one fallback branch can apply.
            if (User.BOTH.equals(user.getLooking_for())) {
                imgLookingFor.setImageResource(R.drawable.hi_both_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_both));
            } else if (User.MALE.equals(user.getLooking_for())) {
                imgLookingFor.setImageResource(R.drawable.hi_male_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_boys));
            } else if (User.FEMALE.equals(user.getLooking_for())) {
                imgLookingFor.setImageResource(R.drawable.hi_female_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_girls));
            }
            else if (User.FEMALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                imgLookingFor.setImageResource(R.drawable.hi_female_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_girls));
                user.setLooking_for(User.FEMALE);
            } else if (User.MALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                imgLookingFor.setImageResource(R.drawable.hi_male_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_boys));
                user.setLooking_for(User.MALE);
            }else if (User.BOTH.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                imgLookingFor.setImageResource(R.drawable.hi_both_selected);
                tvLookingFor.setText(getString(R.string.settings_text_i_like_both));
                user.setLooking_for(User.BOTH);
            }
        }
    }

    @Override
    public void chooseLanguage(String languageCode) {
        PreferenceUtil.saveToPreference(getActivity(), "com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE", languageCode);
        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
    }
}
