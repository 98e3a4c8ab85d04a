/*
 * Shows the current user's profile settings (name, age, gender, looking-for, religion and
 * religions to show) and account actions: confirming the account, changing language, deleting the
 * account and showing the terms. onCreateView snapshots the user's values, then the fragment edits
 * the application-wide User object live as fields and pickers change. Close restores that
 * snapshot, and save hands off to a host callback. Each picker keeps a boolean array index-aligned
 * with the channel's available values or the RELIGION constant. The dialog's result replaces that
 * array, is written to the user, and the labels and save button are refreshed. The helpers that
 * edit or display the user fetch it again on each call and restart from the splash screen when it
 * is null.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.global.base.BaseFragment;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.SignUpActivity;
import com.mingle.justsayhi.constants.JustSayHiConstants;
import com.mingle.justsayhi.fragments.homeOverlay.ChooseItemsDialogFragment;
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
import com.mingle.justsayhi.widgets.MainFontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class FeedSettingsFragment extends BaseFragment implements View.OnClickListener, ChooseLanguageDialogFragment.ChooseLanguageDialogFragmentCallBack
        , OurNetworkDialogFragment.OurNetworkDialogCallback {
    /**
     * Argument key read in onCreateView; when true, the fragment runs in registration mode with
     * its title, close, save and other-account sections hidden.
     */
    public static final String IS_REGISTER_SCREEN = "com.mingle.justsayhi.fragments.feeds.FeedSettingsFragment.IS_REGISTER_SCREEN";
    /**
     * Host hook used to request a profile update on save and to dismiss the keyboard; it may be
     * null, and every call site checks for that.
     */
    private DiscoveryFragmentCallBack discoveryFragmentCallBack;
    private ImageView btnClose;
    private RelativeLayout btnConfirmAccount;
    private RelativeLayout btnChangeLanguage;
    private RelativeLayout btnDeleteAccount;
    private RelativeLayout btnAbout;
    private MainFontTextView tvSave;
    private EditText edSettingName;
    private EditText edSettingAge;
    private TextView edSettingGender;
    private TextView edSettingReligion;
    private TextView edSettingShowMeGender;
    private TextView edSettingShowMeReligion;
    private TextView tvTitle;

    /**
     * Snapshot of the user's editable values taken in onCreateView. isChangedUserInfo compares
     * against it and resetUserInfo restores from it.
     */
    private String lastName;
    private int lastYearOfBirth;
    private String lastGender;
    private String lastLookingFor;
    private String lastReligion;
    /**
     * Holds its own copy of the list, so later changes to the user's list cannot alter the
     * snapshot.
     */
    private ArrayList<String> lastLookingForReligions;
    private boolean isRegisterScreen;

    private View layoutShowMe;
    private View layoutOthers;

    /**
     * Shared by the name and age fields; it only runs after onCreateView attaches it, so the
     * initial setText calls do not trigger it.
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
            // Both checks also write the parsed name and birth year into the shared user. Typing
            // therefore changes the live user even before save is pressed.
            boolean isValidName = checkInputName();
            boolean isValidAge = checkInputAge();

            // Only reacts while the age field has focus and the fragment is still attached,
            // because getActivity() is dereferenced here.
            if (!isRemoving() && isAdded() && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getId() == R.id.edSettingAge) {
                String ageStr = edSettingAge.getText().toString();

                //hide keyboard when age at least 2 digits
                if (ageStr != null && ageStr.length() >= 2 && isValidName && discoveryFragmentCallBack != null) {
                    // Fires as soon as two characters are typed, for example "2" then "25",
                    // provided the name is not blank. The age range itself is not checked before
                    // dismissing.
                    discoveryFragmentCallBack.discoveryFragmentDismissKeyBoard();
                }
            }

            // When either input is invalid, the save button is left as it was rather than being
            // hidden.
            if (isValidName && isValidAge) {
                showSaveBtn();
            }
        }
    };

    //layout gender and looking for
    private View layoutSettingGender;
    private View layoutSettingReligion;
    private View layoutSettingShowMeGender;
    private View layoutSettingShowMeReligion;

    /**
     * Display labels for the gender picker, built in onCreateView from the channel's available
     * genders.
     */
    private ArrayList<String> lstAvailableGender;
    private ArrayList<String> lstAvailableLookingFor;
    /**
     * Each selection array is index-aligned with its source list: religion arrays with
     * JustSayHiConstants.RELIGION, gender and looking-for arrays with the channel's available
     * lists. They are replaced wholesale by picker results.
     */
    private boolean[] selectedReligion;
    private boolean[] selectedShowMeReligion;
    private boolean[] selectedLookingFor;
    private boolean[] selectedGender;
    /**
     * Index of the user's current value in the channel list, found in onCreateView; it defaults to
     * 0 when nothing matches.
     */
    int indexGender;
    int indexLookingFor;

    /**
     * Must be set by the host before the user types or taps save; otherwise those actions have no
     * host effect.
     */
    public void setDiscoveryFragmentCallBack(DiscoveryFragmentCallBack discoveryFragmentCallBack) {
        this.discoveryFragmentCallBack = discoveryFragmentCallBack;
    }

    /**
     * Must run before initEvents and before any of the view fields are read.
     */
    private void findViews(View view) {
        btnClose = (ImageView) view.findViewById(R.id.btnClose);
        tvSave = (MainFontTextView) view.findViewById(R.id.tvSave);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        edSettingName = (EditText) view.findViewById(R.id.edSettingName);
        edSettingAge = (EditText) view.findViewById(R.id.edSettingAge);
        edSettingGender = (TextView) view.findViewById(R.id.edSettingGender);
        edSettingReligion = (TextView) view.findViewById(R.id.edSettingReligion);
        edSettingShowMeGender = (TextView) view.findViewById(R.id.edSettingShowMeGender);
        edSettingShowMeReligion = (TextView) view.findViewById(R.id.edSettingShowMeReligion);
        btnConfirmAccount = (RelativeLayout) view.findViewById(R.id.btnConfirmAccount);
        btnChangeLanguage = (RelativeLayout) view.findViewById(R.id.btnChangeLanguage);
        btnDeleteAccount = (RelativeLayout) view.findViewById(R.id.btnDeleteAccount);
        btnAbout = (RelativeLayout) view.findViewById(R.id.btnAbout);

        layoutSettingGender = view.findViewById(R.id.layoutSettingGender);
        layoutSettingReligion = view.findViewById(R.id.layoutSettingReligion);
        layoutSettingShowMeGender = view.findViewById(R.id.layoutSettingShowMeGender);
        layoutSettingShowMeReligion = view.findViewById(R.id.layoutSettingShowMeReligion);

        layoutShowMe = view.findViewById(R.id.layoutShowMe);
        layoutOthers = view.findViewById(R.id.layoutOthers);
    }

    /**
     * All clicks go to this fragment's onClick, which dispatches on the view id.
     */
    private void initEvents() {
        btnClose.setOnClickListener(this);
        btnConfirmAccount.setOnClickListener(this);
        btnChangeLanguage.setOnClickListener(this);
        btnDeleteAccount.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        layoutSettingGender.setOnClickListener(this);
        layoutSettingShowMeGender.setOnClickListener(this);
        layoutSettingReligion.setOnClickListener(this);
        layoutSettingShowMeReligion.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // The shared user object is edited in place throughout the fragment. When it is missing,
        // the app restarts from the splash screen and the inflated but unbound view is still
        // returned.
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            findViews(view);
            initEvents();

            //init data
            lastName = user.getName();
            lastYearOfBirth = user.getYear_of_birth();
            lastGender = user.getGender();
            lastLookingFor = user.getLooking_for();
            lastReligion = user.getReligion();
            // Copies the list so the snapshot does not share the user's list object.
            lastLookingForReligions = user.getLooking_for_religions() == null ? null : new ArrayList<String>(user.getLooking_for_religions());

            if (user.getName() != null && !user.getName().isEmpty()) {
                lastName = user.getName();
                edSettingName.setText(user.getName());
            }
            if (user.getYear_of_birth() > 0) {
                lastYearOfBirth = user.getYear_of_birth();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // The age shown is derived from the current calendar year; a birth year of 1990 in
                // 2024 shows "34". A non-positive birth year leaves the field empty.
                edSettingAge.setText(String.valueOf(year - user.getYear_of_birth()));
            }

            // When the channel does not allow choosing gender or looking-for, those rows and the
            // religion row are hidden. The user gets the first available value of each list.
            if (!user.isAllowSettingGenderLookingFor()) {
                layoutSettingGender.setVisibility(View.GONE);
                layoutSettingReligion.setVisibility(View.GONE);
                layoutShowMe.setVisibility(View.GONE);

                user.setGender(user.getChannel_setting().getAvailable_gender().get(0));
                user.setLooking_for(user.getChannel_setting().getAvailable_looking_for().get(0));

            } else {
                //gender
                ChannelSettings channelSettings = user.getChannel_setting();
                lstAvailableGender = new ArrayList<>();
                selectedGender = new boolean[channelSettings.getAvailable_gender().size()];
                indexGender = 0;
                for (int i = 0; i < channelSettings.getAvailable_gender().size(); i++) {
                    selectedGender[i] = false;
                    // Labels are only added for recognised values. The label list lines up with
                    // selectedGender only when every available value is male or female.
                    if (channelSettings.getAvailable_gender().get(i).equalsIgnoreCase(User.MALE)) {
                        lstAvailableGender.add(getString(R.string.male));
                    } else if (channelSettings.getAvailable_gender().get(i).equalsIgnoreCase(User.FEMALE)) {
                        lstAvailableGender.add(getString(R.string.female));
                    }
                    // The match is case-insensitive, so a stored "MALE" selects an available
                    // "male". When nothing matches, no entry is selected and indexGender stays 0.
                    if (user.getGender() != null && user.getGender().equalsIgnoreCase(channelSettings.getAvailable_gender().get(i))) {
                        indexGender = i;
                        selectedGender[i] = true;
                    }
                }

                //look for
                lstAvailableLookingFor = new ArrayList<>();
                selectedLookingFor = new boolean[channelSettings.getAvailable_looking_for().size()];
                indexLookingFor = 0;
                for (int i = 0; i < channelSettings.getAvailable_looking_for().size(); i++) {
                    selectedLookingFor[i] = false;
                    // Labels cover male, female and both; any other available value gets no label,
                    // which shifts the label positions against selectedLookingFor.
                    if (channelSettings.getAvailable_looking_for().get(i).equalsIgnoreCase(User.MALE)) {
                        lstAvailableLookingFor.add(getString(R.string.male));
                    } else if (channelSettings.getAvailable_looking_for().get(i).equalsIgnoreCase(User.FEMALE)) {
                        lstAvailableLookingFor.add(getString(R.string.female));
                    } else if (channelSettings.getAvailable_looking_for().get(i).equalsIgnoreCase(User.BOTH)) {
                        lstAvailableLookingFor.add(getString(R.string.both));
                    }
                    if (user.getLooking_for() != null && user.getLooking_for().equalsIgnoreCase(channelSettings.getAvailable_looking_for().get(i))) {
                        indexLookingFor = i;
                        selectedLookingFor[i] = true;
                    }
                }
            }

            // Runs after the selection arrays are built, because its fallback branches mark index
            // 0 in them.
            setUIGenderAndLookingFor();

            selectedReligion = new boolean[JustSayHiConstants.RELIGION.length];
            // The last RELIGION entry stands for "no religion stored": it is shown and selected
            // when the user's religion is null or empty. A stored religion that matches no entry
            // is shown as text with nothing selected.
            Arrays.fill(selectedReligion, false);
            if (user.getReligion() != null && !"".equalsIgnoreCase(user.getReligion())) {
                edSettingReligion.setText(user.getReligion());
                for (int i = 0; i < JustSayHiConstants.RELIGION.length; i++) {
                    if (JustSayHiConstants.RELIGION[i].equalsIgnoreCase(user.getReligion())) {
                        selectedReligion[i] = true;
                    }
                }
            } else {
                edSettingReligion.setText(JustSayHiConstants.RELIGION[JustSayHiConstants.RELIGION.length - 1]);
                selectedReligion[selectedReligion.length - 1] = true;
            }

            selectedShowMeReligion = new boolean[JustSayHiConstants.RELIGION.length];
            Arrays.fill(selectedShowMeReligion, false);
            // An empty or missing show-me list selects the last RELIGION entry. Otherwise the
            // entries are joined with ", ", so a list of [X, Y] shows "X, Y" and selects each
            // matching RELIGION index.
            if (user.getLooking_for_religions() == null || user.getLooking_for_religions().size() == 0) {
                edSettingShowMeReligion.setText(JustSayHiConstants.RELIGION[JustSayHiConstants.RELIGION.length - 1]);
                selectedShowMeReligion[selectedShowMeReligion.length - 1] = true;
            } else {
                String lookingForReligion = "";
                for (int i = 0; i < user.getLooking_for_religions().size(); i++) {
                    if (!"".equalsIgnoreCase(lookingForReligion)) {
                        lookingForReligion += ", ";
                    }
                    lookingForReligion += user.getLooking_for_religions().get(i);

                    for (int j = 0; j < JustSayHiConstants.RELIGION.length; j++) {
                        // The break stops at the first case-insensitive match, so each stored
                        // religion selects at most one entry.
                        if (user.getLooking_for_religions().get(i).equalsIgnoreCase(JustSayHiConstants.RELIGION[j])) {
                            selectedShowMeReligion[j] = true;
                            break;
                        }
                    }
                }
                edSettingShowMeReligion.setText(lookingForReligion);
            }

            // Requires the fragment to have been created with an arguments bundle; the flag
            // defaults to false when the key is absent.
            isRegisterScreen = getArguments().getBoolean(IS_REGISTER_SCREEN, false);
            if (isRegisterScreen) {
                tvTitle.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
                layoutOthers.setVisibility(View.GONE);
                tvSave.setVisibility(View.GONE);
            }

            // Listeners are attached last so the setText calls above do not run validation or
            // toggle the save button.
            edSettingName.addTextChangedListener(textWatcher);
            edSettingAge.addTextChangedListener(textWatcher);
        }
        return view;
    }

    /**
     * Writes the trimmed name into the user. Blank input stores an empty string and returns false;
     * for example, "  Ann " stores "Ann" and returns true.
     */
    private boolean checkInputName() {
        boolean isValid = false;
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            String nameStr = edSettingName.getText().toString().trim();
            //name is valid if not blank
            if (nameStr == null || nameStr.isEmpty()) {
                user.setName("");
            } else {
                user.setName(nameStr);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Converts the typed age to a birth year and stores it. Empty input stores 0, and unparsable
     * input is treated as age -1.
     */
    private boolean checkInputAge() {
        boolean isValid = false;
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            String ageStr = edSettingAge.getText().toString();
            if (ageStr == null || "".equals(ageStr)) {
                user.setYear_of_birth(0);
            } else {
                int age = -1;
                try {
                    age = Integer.parseInt(ageStr);

                } catch (NumberFormatException e) {
                    age = -1;
                    e.printStackTrace();
                }
                // For example, age 25 in 2024 stores 1999. Age -1 stores the next year, so a bad
                // entry still overwrites the birth year.
                int yearOfBirth = DateUtil.currentYear() - age;
                user.setYear_of_birth(yearOfBirth);

                // Both bounds are exclusive: MIN_AGE and MAX_AGE themselves are rejected.
                if (age > User.MIN_AGE && age < User.MAX_AGE) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Compares the snapshot to the live user field by field and stops at the first difference. A
     * null snapshot field is never counted as changed, except the birth year, which is always
     * compared. The show-me religion list is not compared here.
     */
    private boolean isChangedUserInfo() {
        boolean isChanged = false;
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (lastName != null && !lastName.equals(user.getName())) {
                isChanged = true;
            } else if (lastYearOfBirth != user.getYear_of_birth()) {
                isChanged = true;
            } else if (lastGender != null && !lastGender.equals(user.getGender())) {
                isChanged = true;
            } else if (lastLookingFor != null && !lastLookingFor.equals(user.getLooking_for())) {
                isChanged = true;
            } else if (lastReligion != null && !lastReligion.equals(user.getReligion())) {
                isChanged = true;

            }
        }
        return isChanged;
    }

    /**
     * The save button appears only when something differs from the snapshot and the fragment is
     * not in registration mode; otherwise it is hidden.
     */
    private void showSaveBtn() {
        if (isChangedUserInfo() && !isRegisterScreen) {
            tvSave.setVisibility(View.VISIBLE);
        } else {
            tvSave.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the channel's raw value at the first selected index, not the display label. With no
     * index selected, the user's gender is left unchanged.
     */
    private void updateGender() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            for (int i = 0; i < selectedGender.length; i++) {
                if (selectedGender[i]) {
                    user.setGender(user.getChannel_setting().getAvailable_gender().get(i));
                    return;
                }
            }
        }
    }

    /**
     * Same rule as updateGender, but against the available looking-for list.
     */
    private void updateLookingFor() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            for (int i = 0; i < selectedLookingFor.length; i++) {
                if (selectedLookingFor[i]) {
                    user.setLooking_for(user.getChannel_setting().getAvailable_looking_for().get(i));
                    return;
                }
            }
        }
    }

    /**
     * Single choice: the first selected index wins. Picking the last RELIGION entry clears the
     * stored religion to an empty string instead of storing that entry's text.
     */
    private void updateReligion() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            for (int i = 0; i < selectedReligion.length; i++) {
                if (selectedReligion[i] && i == selectedReligion.length - 1) {
                    user.setReligion("");
                    return;
                } else if (selectedReligion[i]) {
                    user.setReligion(JustSayHiConstants.RELIGION[i]);
                    return;
                }
            }
        }
    }

    /**
     * Always installs a new list. If the last RELIGION entry is ticked, the list stays empty
     * whatever else is ticked. Otherwise it collects every other ticked entry; for example, ticks
     * at 0 and 2 of four give [RELIGION[0], RELIGION[2]].
     */
    private void updateShowMeReligion() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (selectedShowMeReligion[selectedShowMeReligion.length - 1]) {
                user.setLooking_for_religions(new ArrayList<String>());
            } else {
                user.setLooking_for_religions(new ArrayList<String>());
                // The loop stops one short of the end because the last entry never goes into the
                // list.
                for (int i = 0; i < selectedShowMeReligion.length - 1; i++) {
                    if (selectedShowMeReligion[i]) {
                        user.getLooking_for_religions().add(JustSayHiConstants.RELIGION[i]);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the display rule in onCreateView: an empty or null religion shows the last RELIGION
     * entry.
     */
    private void setUIReligion() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (user.getReligion() != null && !"".equalsIgnoreCase(user.getReligion())) {
                edSettingReligion.setText(user.getReligion());
            } else {
                edSettingReligion.setText(JustSayHiConstants.RELIGION[JustSayHiConstants.RELIGION.length - 1]);
            }
        }
    }

    /**
     * Rebuilds the comma-joined label from the user's list; it does not touch
     * selectedShowMeReligion.
     */
    private void setUIShowMeReligion() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (user.getLooking_for_religions() == null || user.getLooking_for_religions().size() == 0) {
                edSettingShowMeReligion.setText(JustSayHiConstants.RELIGION[JustSayHiConstants.RELIGION.length - 1]);
            } else {
                String lookingForReligion = "";
                for (int i = 0; i < user.getLooking_for_religions().size(); i++) {
                    if (!"".equalsIgnoreCase(lookingForReligion)) {
                        lookingForReligion += ", ";
                    }
                    lookingForReligion += user.getLooking_for_religions().get(i);
                }
                edSettingShowMeReligion.setText(lookingForReligion);
            }
        }
    }

    /**
     * Maps stored values to localized labels with a case-sensitive comparison. An unmatched or
     * null value falls back to the channel's first available value, which is written back to the
     * user as the canonical constant and marks index 0 as selected.
     */
    private void setUIGenderAndLookingFor() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            if (User.MALE.equals(user.getGender())) {
                edSettingGender.setText(getString(R.string.male));
            } else if (User.FEMALE.equals(user.getGender())) {
                edSettingGender.setText(getString(R.string.female));
            } else {
                // The fallback sets index 0 without clearing other entries, so a previously
                // selected index can stay true alongside it.
                selectedGender[0] = true;
                if (User.MALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_gender().get(0))) {
                    edSettingGender.setText(getString(R.string.male));
                    user.setGender(User.MALE);
                } else if (User.FEMALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_gender().get(0))) {
                    edSettingGender.setText(getString(R.string.female));
                    user.setGender(User.FEMALE);
                }
            }

            if (User.BOTH.equals(user.getLooking_for())) {
                edSettingShowMeGender.setText(getString(R.string.both));
            } else if (User.MALE.equals(user.getLooking_for())) {
                edSettingShowMeGender.setText(getString(R.string.male));
            } else if (User.FEMALE.equals(user.getLooking_for())) {
                edSettingShowMeGender.setText(getString(R.string.female));
            } else {
                // Same fallback for looking-for, checking female first, then male, then both
                // against the first available value.
                selectedLookingFor[0] = true;
                if (User.FEMALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                    edSettingShowMeGender.setText(getString(R.string.female));
                    user.setLooking_for(User.FEMALE);
                } else if (User.MALE.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                    edSettingShowMeGender.setText(getString(R.string.male));
                    user.setLooking_for(User.MALE);
                } else if (User.BOTH.equalsIgnoreCase(user.getChannel_setting().getAvailable_looking_for().get(0))) {
                    edSettingShowMeGender.setText(getString(R.string.both));
                    user.setLooking_for(User.BOTH);
                }
            }
        }
    }

    /**
     * Undoes the live edits to name, age, gender, looking-for, religion and show-me religions by
     * restoring the snapshot taken in onCreateView.
     */
    private void resetUserInfo() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        } else {
            user.setName(lastName);
            user.setYear_of_birth(lastYearOfBirth);
            user.setGender(lastGender);
            user.setLooking_for(lastLookingFor);
            user.setReligion(lastReligion);
            // Copies again, so restoring does not hand the snapshot list itself to the user, and a
            // later reset still has intact values.
            user.setLooking_for_religions(lastLookingForReligions == null ? null : new ArrayList<String>(lastLookingForReligions));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                // The snapshot must be restored before finishing, because the live user was edited
                // in place and would otherwise keep unsaved changes.
                resetUserInfo();
                getActivity().finish();
                break;
            case R.id.tvSave:
                if (discoveryFragmentCallBack != null) {
                    // Saving is left to the host; this fragment does not send anything itself.
                    discoveryFragmentCallBack.discoveryFragmentCheckToUpdateProfile();
                }
                break;
            case R.id.layoutSettingGender:
                final ChooseItemsDialogFragment chooseItemsDialogFragment = new ChooseItemsDialogFragment();
                chooseItemsDialogFragment.setCallBack(new ChooseItemsDialogFragment.ChooseItemsDialogFragmentCallBack() {
                    @Override
                    public void chooseItems(boolean[] selectedPosition) {
                        // The dialog's array replaces the field. Updating the user, then the
                        // labels, then the save button must happen in that order, since each step
                        // reads the result of the previous one.
                        selectedGender = selectedPosition;

                        updateGender();
                        setUIGenderAndLookingFor();
                        showSaveBtn();
                    }
                });
                chooseItemsDialogFragment.setLstText(lstAvailableGender);
                // Passes the current selection so the dialog opens with it checked; single choice
                // means one index is expected to be true.
                chooseItemsDialogFragment.setSelectedPosition(selectedGender);
                chooseItemsDialogFragment.setSingleChoice(true);
                chooseItemsDialogFragment.setTitle("Gender");
                chooseItemsDialogFragment.show(getFragmentManager(), "ChooseItemsDialogFragment");
                break;
            case R.id.layoutSettingReligion:
                ChooseItemsDialogFragment chooseReligionDialog = new ChooseItemsDialogFragment();
                chooseReligionDialog.setCallBack(new ChooseItemsDialogFragment.ChooseItemsDialogFragmentCallBack() {
                    @Override
                    public void chooseItems(boolean[] selectedPosition) {
                        // Same flow as gender: the stored religion is updated first, then the
                        // label, then the save button.
                        selectedReligion = selectedPosition;

                        updateReligion();
                        setUIReligion();
                        showSaveBtn();
                    }
                });
                // Uses RELIGION directly as labels, so positions line up with selectedReligion and
                // selectedShowMeReligion.
                chooseReligionDialog.setLstText(new ArrayList<>(Arrays.asList(JustSayHiConstants.RELIGION)));
                chooseReligionDialog.setSelectedPosition(selectedReligion);
                chooseReligionDialog.setSingleChoice(true);
                chooseReligionDialog.setTitle("Religion");
                chooseReligionDialog.show(getFragmentManager(), "ChooseItemsDialogFragment");
                break;
            case R.id.layoutSettingShowMeGender:
                ChooseItemsDialogFragment chooseLookingForDialog = new ChooseItemsDialogFragment();
                chooseLookingForDialog.setCallBack(new ChooseItemsDialogFragment.ChooseItemsDialogFragmentCallBack() {
                    @Override
                    public void chooseItems(boolean[] selectedPosition) {
                        selectedLookingFor = selectedPosition;

                        updateLookingFor();
                        setUIGenderAndLookingFor();
                        showSaveBtn();
                    }
                });
                chooseLookingForDialog.setLstText(lstAvailableLookingFor);
                chooseLookingForDialog.setSelectedPosition(selectedLookingFor);
                chooseLookingForDialog.setSingleChoice(true);
                chooseLookingForDialog.setTitle("Looking for");
                chooseLookingForDialog.show(getFragmentManager(), "ChooseItemsDialogFragment");
                break;
            case R.id.layoutSettingShowMeReligion:
                ChooseItemsDialogFragment chooseShowMeReligionDialog = new ChooseItemsDialogFragment();
                chooseShowMeReligionDialog.setCallBack(new ChooseItemsDialogFragment.ChooseItemsDialogFragmentCallBack() {
                    @Override
                    public void chooseItems(boolean[] selectedPosition) {
                        selectedShowMeReligion = selectedPosition;

                        updateShowMeReligion();
                        setUIShowMeReligion();
                        // Shows the save button directly instead of going through showSaveBtn,
                        // whose change check does not look at the show-me religion list.
                        tvSave.setVisibility(View.VISIBLE);
                    }
                });
                chooseShowMeReligionDialog.setLstText(new ArrayList<>(Arrays.asList(JustSayHiConstants.RELIGION)));
                chooseShowMeReligionDialog.setSelectedPosition(selectedShowMeReligion);
                // Multiple choice: several religions can be ticked, with the last entry acting as
                // the empty-list option.
                chooseShowMeReligionDialog.setSingleChoice(false);
                chooseShowMeReligionDialog.setTitle("Religion");
                chooseShowMeReligionDialog.show(getFragmentManager(), "ChooseItemsDialogFragment");
                break;
            case R.id.btnConfirmAccount:
                Intent intent = new Intent(getContext(), SignUpActivity.class);
                startActivity(intent);
                break;
            case R.id.btnChangeLanguage:
                ChooseLanguageDialogFragment chooseLanguageDialogFragment = new ChooseLanguageDialogFragment();
                // The dialog reports back through chooseLanguage on this fragment.
                chooseLanguageDialogFragment.setCallBack(this);
                chooseLanguageDialogFragment.show(getFragmentManager(), "ChooseLanguageDialogFragment");
                break;
            case R.id.btnDeleteAccount:
                // Only opens the confirmation popup; the deletion itself happens later, in that
                // popup's OK handler.
                deleteAccount();

                final Handler handler = new Handler();
                // The message center is opened 50 ms after the popup is shown, independent of
                // which popup button is pressed. The handler posts to the looper of the thread
                // running onClick.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApptentiveUtils.showMessageCenter(getActivity(), true);
                    }
                }, 50);

                break;
            case R.id.btnAbout:
                TermOfServiceDialogFragment termOfServiceDialogFragment = new TermOfServiceDialogFragment();
                termOfServiceDialogFragment.show(getFragmentManager(), "TermOfServiceDialogFragment");
                break;
        }
    }

    /**
     * On OK, deletion either goes straight to the API or first shows a non-cancelable network
     * dialog, whose closeOurNetworkDialog callback then calls the API. Cancel does nothing.
     */
    private void deleteAccount() {
        JustSayHiUtil.showSimpleConfirmPopupWithCustomView(getActivity(), getString(R.string.settings_button_confirmation), getString(R.string.confirm_message_delete_account_text), getString(R.string.button_ok), getString(R.string.dialog_button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = JustSayHiApplication.getApplication().getUser_2();
                if (user == null){
                    JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                } else {
                    if (user.getChannel_setting().isOur_network_enabled()){
                        OurNetworkDialogFragment dialogFragment = new OurNetworkDialogFragment();
                        dialogFragment.setCallback(FeedSettingsFragment.this);
                        // Not cancelable, so the only way out of this dialog is the callback that
                        // continues deletion.
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(getFragmentManager(), "OurNetworkDialogFragment");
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

    /**
     * Sets the application-wide deleting flag and sends the tracking events before the delete
     * request, so they go out while the user is still present. The user is read here without a
     * null check.
     */
    private void callDeleteAccountApi() {
        showLoading();
        JustSayHiApplication.getApplication().setDeletingAccount(true);

        //upsight event
        EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_deleted_account));

        //call log event amplitude
        AmplitudeUserProperties amplitudeUserProperties = new AmplitudeUserProperties().addUserProperty("Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at())).addUserProperty("first_time_on_app", PreferenceUtil.getBoolSharePreferenceForKey(getContext(), "first_time_on_app", false));
        EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_deleted_account), amplitudeUserProperties);

        //flurry
        FlurryUserProperties flurryUserProperties = new FlurryUserProperties().addUserProperty("Days_on_app", DateTimeUtils.getDayOnApp(JustSayHiApplication.getApplication().getUser_2().getCreated_at())).addUserProperty("first_time_on_app", PreferenceUtil.getBoolSharePreferenceForKey(getContext(), "first_time_on_app", false));
        // The Flurry event reuses the Amplitude event name string.
        EventsTrackingUtil.sendFlurryEvent(getString(R.string.amplitude_event_deleted_account), flurryUserProperties);

        //call api delete account
        UserApiUtils userApiUtils = new UserApiUtils(this);
        userApiUtils.deleteAccount();
    }

    @Override
    public void chooseLanguage(String languageCode) {
        // The chosen code is persisted under this preference key before the app restarts from the
        // splash screen.
        PreferenceUtil.saveToPreference(getActivity(), "com.mingle.justsayhi.PREFERENCE_LANGUAGE_CODE", languageCode);
        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
    }

    /**
     * Implemented by the host: discoveryFragmentCheckToUpdateProfile runs on save, and
     * discoveryFragmentDismissKeyBoard runs once two age digits are typed.
     */
    public interface DiscoveryFragmentCallBack {

        void discoveryFragmentCheckToUpdateProfile();

        void discoveryFragmentDismissKeyBoard();

    }

    @Override
    public void closeOurNetworkDialog() {
        callDeleteAccountApi();
    }
}
