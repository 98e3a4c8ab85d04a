/*
 * Hosts a vertical pager of profile-settings pages for the cached signed-in user and sends the
 * edited profile to the server. The setup flag read by isSetupAccount picks one of two modes. In
 * setup mode the pager holds the settings page plus an upload prompt, a save view is shown and
 * submission waits a second. Otherwise only the settings page is shown, and the activity's loading
 * indicator covers the request. The settings page calls discoveryFragmentCheckToUpdateProfile,
 * which checks the cached user's name and age before calling updateUser. On success in setup mode
 * the user is stored locally and analytics are updated, and the pager may then be replaced by the
 * upload prompt alone.
 */
package com.mingle.justsayhi.fragments.homeContainerPager;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.chartbeat.androidsdk.Tracker;
import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.base.BaseFragmentActivity;
import com.mingle.global.utils.DateUtil;
import com.mingle.global.utils.KeyboardUtil;
import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.R;
import com.mingle.justsayhi.activities.HomeActivity;
import com.mingle.justsayhi.adapters.HomeDiscoveryAdapter;
import com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment;
import com.mingle.justsayhi.fragments.feeds.FeedSettingsFragment;
import com.mingle.justsayhi.models.AmplitudeUserProperties;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.models.realm.RUser;
import com.mingle.justsayhi.models.realm.RealmHelper;
import com.mingle.justsayhi.net.ReTroFitConnector;
import com.mingle.justsayhi.net.retrofitWrapper.ApiUtils;
import com.mingle.justsayhi.utils.EventsTrackingUtil;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.widgets.IndicatorVerticalViewpagerControl;
import com.mingle.justsayhi.widgets.VerticalAndEnableTouchViewPager;
import com.mingle.justsayhi.widgets.VerticalViewPager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the settings page's callback so that page can ask for keyboard hiding or for
 * validation and submission, and handles clicks on the save view.
 */
public class HomeDiscoveryFragment extends Fragment implements FeedSettingsFragment.DiscoveryFragmentCallBack, View.OnClickListener {
    /**
     * Implemented by the host to learn that a profile update succeeded, in every case except the
     * setup branch that switches to the upload prompt.
     */
    public interface HomeDiscoveryFragmentCallback {
        void homeDiscoveryFragmentProfileUpdated();
    }

    /**
     * Argument key for the setup flag written by initHomeDiscoveryFragment; a fragment built
     * without arguments reads as not in setup mode.
     */
    private static final String SETUP_ACCOUNT_ARG = "com.mingle.justsayhi.fragments.home.HomeDiscoveryFragment.setupAccount";

    private VerticalAndEnableTouchViewPager lstVideos;
    private TextView tvName;
    private TextView tvLocation;
    private ImageView imgLocation;
    private ImageView btnHi;
    private View tvSave;
    private HomeDiscoveryAdapter homeDiscoveryAdapter;
    private IndicatorVerticalViewpagerControl layoutStep;
    private int currentVideoIndex;
    private HomeDiscoveryFragmentCallback homeDiscoveryFragmentCallback;
    /**
     * Set from outside through setCapturing; while true, isForceKeep reports false even in setup
     * mode.
     */
    private boolean isCapturing = false;

    public void setHomeDiscoveryFragmentCallback(HomeDiscoveryFragmentCallback homeDiscoveryFragmentCallback) {
        this.homeDiscoveryFragmentCallback = homeDiscoveryFragmentCallback;
    }

    public void setCapturing(boolean isCapturing) {
        this.isCapturing = isCapturing;
    }

    /**
     * Factory that puts the setup flag into the arguments bundle, which is where isSetupAccount
     * reads it.
     */
    public static HomeDiscoveryFragment initHomeDiscoveryFragment(boolean setupAccount) {
        HomeDiscoveryFragment homeDiscoveryFragment = new HomeDiscoveryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SETUP_ACCOUNT_ARG, setupAccount);
        homeDiscoveryFragment.setArguments(bundle);
        return homeDiscoveryFragment;
    }

    /**
     * True only when setup mode is on and capturing is off; for example, setup true with capturing
     * false gives true, and capturing true gives false whatever the mode.
     */
    public boolean isForceKeep() {
        return isSetupAccount() && !isCapturing;
    }

    private boolean isSetupAccount() {
        return getArguments() != null && getArguments().getBoolean(SETUP_ACCOUNT_ARG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View results = inflater.inflate(R.layout.home_discovery_fragment, container, false);
        lstVideos = (VerticalAndEnableTouchViewPager) results.findViewById(R.id.lstVideos);
        // Returns false so the pager still receives the touch and can scroll; the listener only
        // schedules hiding the keyboard.
        lstVideos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                return false;
            }
        });
        tvName = (TextView) results.findViewById(R.id.tvName);
        tvLocation = (TextView) results.findViewById(R.id.tvLocation);
        tvSave = results.findViewById(R.id.tvSave);
        imgLocation = (ImageView) results.findViewById(R.id.imLocation);
        btnHi = (ImageView) results.findViewById(R.id.btnHi);
        layoutStep = (IndicatorVerticalViewpagerControl) results.findViewById(R.id.layoutStep);
        lstVideos.setOnPageChangeListener(pageChangeListener);
        lstVideos.setPageMargin(0);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.message_please_wait));
        // Hides the name, location and greeting controls before the adapter is attached.
        hideAllControl();
        // initAdapter assigns homeDiscoveryAdapter, so it has to run before setAdapter.
        initAdapter();
        lstVideos.setAdapter(homeDiscoveryAdapter);
        // Only setup mode shows the save view; in the other mode submission starts from the
        // settings page through discoveryFragmentCheckToUpdateProfile.
        if (isSetupAccount()) {
            tvSave.setVisibility(View.VISIBLE);
            tvSave.setOnClickListener(this);
        }
        return results;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page view to the tracker each time the fragment resumes, not only on first
        // creation.
        Tracker.trackView(getString(R.string.chartbeats_discovery_settings_id), getString(R.string.chartbeats_discovery_settings));
    }

    /**
     * Builds the page list for the pager. In setup mode the settings page is marked as the
     * register screen and is followed by an upload prompt with its skip button and content hidden.
     * The prompt's callback is the host activity, so the cast fails unless the activity implements
     * that interface. Outside setup mode the list holds only the settings page and the step
     * indicator is hidden.
     */
    private void initAdapter() {
        List<Fragment> fragments = new ArrayList<>();
        FeedSettingsFragment feedSettingsFragment = new FeedSettingsFragment();
        feedSettingsFragment.setDiscoveryFragmentCallBack(this);
        if (isSetupAccount()) {
            FeedAskUploadVideoPhotoFragment askUploadVideoPhotoFragment = new FeedAskUploadVideoPhotoFragment();
            askUploadVideoPhotoFragment.setAskUploadVideoPhotoCallBack((FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack) getActivity());
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", false);
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showContent", false);
            askUploadVideoPhotoFragment.setArguments(bundle);
            bundle = new Bundle();
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedSettingsFragment.IS_REGISTER_SCREEN", true);
            feedSettingsFragment.setArguments(bundle);
            fragments.add(feedSettingsFragment);
            fragments.add(askUploadVideoPhotoFragment);

            JustSayHiApplication justSayHiApplication = JustSayHiApplication.getApplication();
            User user = justSayHiApplication.getUser_2();
            // With no cached user the app resets to the splash screen, and this returns before the
            // adapter is created.
            if (user == null) {
                JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                return;
            }

            // The step indicator shows only when the wizard preference has not been set, a channel
            // setting exists, and its wizard display mode is the before-register mode.
            boolean hasWizardHelp = !PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD") && user.getChannel_setting() != null && user.getChannel_setting().getHelp_wizard_display_mode() == ChannelSettings.WIZARD_SHOW_BEFORE_REGISTER;
            if (hasWizardHelp) {
                layoutStep.setVisibility(View.VISIBLE);
            } else {
                layoutStep.setVisibility(View.GONE);
            }
        } else {
            layoutStep.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedSettingsFragment.IS_REGISTER_SCREEN", false);
            feedSettingsFragment.setArguments(bundle);
            fragments.add(feedSettingsFragment);
        }
        homeDiscoveryAdapter = new HomeDiscoveryAdapter(getFragmentManager(), fragments, isSetupAccount());
    }

    /**
     * Replaces the pager's adapter with one that holds only the upload prompt, this time with its
     * content shown. The skip button is hidden only when a channel setting exists and its preview
     * allowance is 0; a missing channel setting shows the button. The new adapter is built with
     * the setup flag false.
     */
    private void showAskUploadOnly() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return;
        }
        List<Fragment> fragments = new ArrayList<>();
        FeedAskUploadVideoPhotoFragment askUploadVideoPhotoFragment = new FeedAskUploadVideoPhotoFragment();
        askUploadVideoPhotoFragment.setAskUploadVideoPhotoCallBack((FeedAskUploadVideoPhotoFragment.AskUploadVideoPhotoCallBack) getActivity());
        Bundle bundle = new Bundle();
        if (user.getChannel_setting() != null && user.getChannel_setting().getMedia_preview_allowance() == 0) {
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", false);
        } else {
            bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showSkipButton", true);
        }
        bundle.putBoolean("com.mingle.justsayhi.fragments.feeds.FeedAskUploadVideoPhotoFragment.showContent", true);
        askUploadVideoPhotoFragment.setArguments(bundle);
        fragments.add(askUploadVideoPhotoFragment);
        homeDiscoveryAdapter = new HomeDiscoveryAdapter(getFragmentManager(), fragments, false);
        lstVideos.setAdapter(homeDiscoveryAdapter);
    }

    private void hideAllControl() {
        btnHi.setVisibility(View.GONE);
        tvLocation.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        imgLocation.setVisibility(View.GONE);
    }

    /**
     * Keeps the user off the upload page by moving back to the discovery page. Shows or hides the
     * activity logo and the step indicator depending on which page is selected.
     */
    private VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected page so the callbacks in updateProfile can compare and reset it.
            currentVideoIndex = position;
            // Landing on the upload page hides the keyboard and jumps to the discovery page.
            if (currentVideoIndex == homeDiscoveryAdapter.getAskUploadPhotoIndex()) {
                hideKeyBoard();
                lstVideos.setCurrentItem(homeDiscoveryAdapter.getDiscoveryIndex());
            }

            // Any page other than the upload and discovery pages counts as a wizard step. The logo
            // is hidden and the indicator marks that position. The casts require the host to be
            // the home activity.
            if (position != homeDiscoveryAdapter.getAskUploadPhotoIndex() && position != homeDiscoveryAdapter.getDiscoveryIndex()) {
                ((HomeActivity) getActivity()).hideLogo();
                layoutStep.setVisibility(View.VISIBLE);
                layoutStep.setPageSelected(position);
            } else {
                ((HomeActivity) getActivity()).showLogo(false);
                layoutStep.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Posts the hide 100 ms later and checks the activity again when the task runs, because the
     * fragment may have lost its activity by then. Nothing happens if no view has focus.
     */
    private void hideKeyBoard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getActivity().getCurrentFocus() != null) {
                        KeyboardUtil.hideKeyboard(JustSayHiApplication.getAppContext(), getActivity().getCurrentFocus().getWindowToken());
                    }
                }
            }
        }, 100);
    }

    /**
     * Age is the current year minus the birth year. A valid age needs a positive birth year and an
     * age strictly between User.MIN_AGE and User.MAX_AGE. An unset birth year of 0 fails even
     * though the subtraction would give the whole current year.
     */
    private boolean isValidAge() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        } else {
            int age = DateUtil.currentYear() - user.getYear_of_birth();
            return (user.getYear_of_birth() > 0) && (age > User.MIN_AGE) && (age < User.MAX_AGE);
        }
    }

    /**
     * A name is valid when it is non-null and non-empty; a name made only of spaces still passes.
     */
    private boolean isValidName() {
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        } else {
            return !(user.getName() == null || user.getName().isEmpty());
        }
    }

    /**
     * Checks the cached user, then either shows a popup or calls updateProfile. Both paths are
     * posted to a handler on the calling thread's looper: 1000 ms later in setup mode, or as soon
     * as the queue reaches them in the other mode. The delayed task checks validity again, so a
     * missing name is reported before a bad age and at most one popup appears. The save view is
     * shown again so the user can retry.
     */
    private void checkFormDataAndSubmit() {
        Handler handler = new Handler();
        long delayTime = 0;
        if (isSetupAccount()) {
            delayTime = 1000;
        }
        if (!isValidAge() || !isValidName()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSave.setVisibility(View.VISIBLE);
                    if (!isValidName()) {
                        JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.message_please_input_your_name), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else if (!isValidAge()) {
                        JustSayHiUtil.showSimplePopupWithCustomView(getActivity(), getString(R.string.message_please_input_your_age), "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                }
            }, delayTime);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProfile();
                }
            }, delayTime);
        }
    }

    ProgressDialog progressDialog;

    /**
     * Returns false without sending anything when the fragment is detached, finishing or being
     * removed, or when no user is cached. Returns true once updateUser has been sent. Outside
     * setup mode the activity's loading indicator is shown before the request and hidden in both
     * callbacks.
     */
    private boolean updateProfile() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        if (!isAdded() || isRemoving()) {
            return false;
        }
        if (!isSetupAccount()) {
            ((BaseFragmentActivity) getActivity()).showLoading();
        }
        User user = JustSayHiApplication.getApplication().getUser_2();
        if (user == null) {
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
            return false;
        }
        // Picks one tracking event from gender and looking-for, compared without regard to case.
        // Same-gender pairs are checked before the plain gender events, so a male looking for male
        // sends only the first event. A gender matching neither constant sends nothing.
        if (User.MALE.equalsIgnoreCase(user.getGender()) && User.MALE.equalsIgnoreCase(user.getLooking_for())) {
            EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_set_gay));
        } else if (User.FEMALE.equalsIgnoreCase(user.getGender()) && User.FEMALE.equalsIgnoreCase(user.getLooking_for())) {
            EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_set_les));
        } else if (User.MALE.equalsIgnoreCase(user.getGender())) {
            EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_set_male));
        } else if (User.FEMALE.equalsIgnoreCase(user.getGender())) {
            EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_set_female));
        }

        // Sends the whole cached user. Each callback checks first that the fragment is still
        // attached, because the response can arrive after it has gone.
        ReTroFitConnector.justSayHiApi.updateUser(ApiUtils.defaultParams(), user.getId(), user, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!isAdded() || isRemoving()) {
                    return;
                }
                // In setup mode the cached user is read again, not the response body, and checked
                // for complete registration fields before anything is saved.
                if (isSetupAccount()) {
                    User user1 = JustSayHiApplication.getApplication().getUser_2();
                    if (user1 == null) {
                        JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
                        return;
                    }
                    // An incomplete profile sends the pager back to the discovery page and shows
                    // save again instead of finishing registration.
                    if (user1.getName() == null || user1.getName().isEmpty() || user1.getYear_of_birth() < 0 || user1.getGender() == null || user1.getGender().isEmpty() || user1.getLooking_for() == null || user1.getLooking_for().isEmpty()) {
                        if (!isSetupAccount()) {
                            ((BaseFragmentActivity) getActivity()).hideLoading();
                            return;
                        }
                        if (homeDiscoveryAdapter != null && homeDiscoveryAdapter.getCount() > 0 && lstVideos != null) {
                            currentVideoIndex = homeDiscoveryAdapter.getDiscoveryIndex();
                            lstVideos.setCurrentItem(currentVideoIndex, true);
                        }
                        tvSave.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Copies the user into a Realm object and saves it synchronously on a fresh
                    // instance, which is closed right after the save.
                    RUser rUser = user1.createRealmProject();
                    Realm realm = Realm.getInstance(JustSayHiApplication.getApplication().getRealmUserConfiguration());
                    RealmHelper.saveLocalSync(realm, rUser);
                    realm.close();

                    // Sets Amplitude user properties only when a channel setting exists and
                    // enables it.
                    if (user1.getChannel_setting() != null && user1.getChannel_setting().isAmplitude_enabled()) {
                        AmplitudeUserProperties amplitudeUserProperties = AmplitudeUserProperties.createAmplitudeUserProperties(getContext(), user1);
                        Amplitude.getInstance().setUserProperties(amplitudeUserProperties.getUserProperties());
                    }

                    // Sets tracking user attributes before sending the registration and signup
                    // events.
                    EventsTrackingUtil.setUpsightUserAttributes(getContext(), user1);
                    ((BaseFragmentActivity) getActivity()).hideLoading();
                    EventsTrackingUtil.sendUpsightEvent(getContext(), getString(R.string.event_registered_successfully));
                    EventsTrackingUtil.sendAmplitudeEvent(getString(R.string.amplitude_event_signup));
                } else {
                    ((BaseFragmentActivity) getActivity()).hideLoading();
                }
                // Runs after both the setup branch and the other branch: the chat room list is
                // requested.
                ChatRoomManagement.getInstance().requestRoomList();

                // In setup mode with an adapter count of 2 or 6, the pager switches to the upload
                // prompt alone. Otherwise the host is told through the callback, if one is set.
                if (isSetupAccount() && (homeDiscoveryAdapter.getCount() == 2 || homeDiscoveryAdapter.getCount() == 6)) {
                    showAskUploadOnly();
                } else if (homeDiscoveryFragmentCallback != null) {
                    homeDiscoveryFragmentCallback.homeDiscoveryFragmentProfileUpdated();
                }
            }

            // Outside setup mode the loading indicator is hidden. In setup mode the save view
            // comes back and the pager scrolls to the discovery page. In both modes an error
            // message built from the error is shown.
            @Override
            public void failure(RetrofitError error) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (!isAdded() || isRemoving()) {
                    return;
                }

                if (!isSetupAccount()) {
                    ((BaseFragmentActivity) getActivity()).hideLoading();
                } else {
                    tvSave.setVisibility(View.VISIBLE);
                    if (homeDiscoveryAdapter != null && homeDiscoveryAdapter.getCount() > 0 && lstVideos != null) {
                        currentVideoIndex = homeDiscoveryAdapter.getDiscoveryIndex();
                        lstVideos.setCurrentItem(currentVideoIndex, true);
                    }
                }
                JustSayHiUtil.showMessageError(getActivity(), error, null);
            }
        });
        return true;
    }

    /**
     * Entry point used by the settings page to validate and submit.
     */
    @Override
    public void discoveryFragmentCheckToUpdateProfile() {
        checkFormDataAndSubmit();
    }

    @Override
    public void discoveryFragmentDismissKeyBoard() {
        hideKeyBoard();
    }

    @Override
    public void onClick(View v) {
        // Hides save while the submission runs so it cannot be tapped again. A validation failure
        // or a request failure shows it again.
        if (v == tvSave) {
            tvSave.setVisibility(View.GONE);
            checkFormDataAndSubmit();
        }
    }
}
