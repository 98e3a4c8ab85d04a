/*
 * Supplies the home screen's pager pages, optionally preceded by four help wizard pages. The
 * constructor decides once whether the wizard is shown, and marks it as shown in preferences at
 * that point, so later adapters skip it. When the wizard is on, every index into the caller's
 * fragment list moves by four, which the index getters, getCount and getItem all apply.
 */
package com.mingle.justsayhi.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mingle.global.utils.PreferenceUtil;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.fragments.WizardHelpItemFragment;
import com.mingle.justsayhi.models.ChannelSettings;
import com.mingle.justsayhi.models.User;
import com.mingle.justsayhi.utils.JustSayHiUtil;

import java.util.List;

public class HomeDiscoveryAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> items;

    private static final int ASK_UPLOAD_PHOTO = 1;

    private static final int DISCOVERY_INDEX = 0;

    private boolean isFirstOpenApp = false;
    private boolean hasWizardHelp;

    public HomeDiscoveryAdapter(FragmentManager fm, List<Fragment> items, boolean isFirstOpenApp) {
        super(fm);
        this.items = items;
        this.isFirstOpenApp = isFirstOpenApp;

        JustSayHiApplication app_context = JustSayHiApplication.getApplication();
        User user = app_context.getUser_2();

        if(user == null){
            // Without a user the app is reset to the splash screen, and hasWizardHelp stays false.
            JustSayHiUtil.resetActivitiesAndOpenSplashScreen();
        }else{

            //Check whether the wizard was already shown
            boolean isShowedHelpWizard = PreferenceUtil.getBoolSharePreferenceForKey("com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD");

            //Check user setting for wizard
            hasWizardHelp = !isShowedHelpWizard && user.getChannel_setting().getHelp_wizard_display_mode() == ChannelSettings.WIZARD_SHOW_BEFORE_REGISTER && items.size() > 1;

            // Saved as soon as the wizard is chosen, before any wizard page is displayed.
            if(hasWizardHelp){
                PreferenceUtil.saveToPreference(JustSayHiApplication.getApplication().getApplicationContext(), "com.mingle.justsayhi.PREFERENCE_IS_SHOWED_WIZARD", true);
            }
        }
    }

    public int getDiscoveryIndex(){
        // With the wizard, the discovery page follows the four wizard pages at index 4.
        return hasWizardHelp ? 4 : DISCOVERY_INDEX;
    }

    public int getAskUploadPhotoIndex(){
        return hasWizardHelp ? 5 : ASK_UPLOAD_PHOTO;
    }

    @Override
    public int getCount() {
        // Example: three fragments give seven pages with the wizard and three without.
        return hasWizardHelp ? (items.size() + 4) : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;

        if(!hasWizardHelp){
            result = items.get(position);
        }else{
            // Positions 0 to 3 each get a new wizard fragment told its own position; position 5
            // maps to items.get(1).
            if(position < 4){
                WizardHelpItemFragment wizardHelpItemFragment = new WizardHelpItemFragment();
                Bundle data = new Bundle();
                data.putInt(WizardHelpItemFragment.ARG_WIZARD_HELP_ITEM_POSITION, position);
                wizardHelpItemFragment.setArguments(data);

                result = wizardHelpItemFragment;
            }else{
                result = items.get(position - 4);
            }
        }

        return result;
    }
}
