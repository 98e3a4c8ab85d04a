// Stand-in for the customised ResideMenu (com.special.ResideMenu): side 0 a menu with the profile and items, side 1 the inbox drawer.
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mingle.global.widgets.LetterImageView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    private static final String INBOX_FRAGMENT = "com.mingle.inbox.fragments.InboxRightDrawerFragment";
    private static final String INBOX_TAG = "InboxRightDrawerFragment";
    // Fixed, so that a fragment restored with the activity finds its container again.
    private static final int INBOX_CONTAINER_ID = 0x00FFFF01;

    private final LinearLayout[] panels = new LinearLayout[2];
    private final LinearLayout[] itemLayouts = new LinearLayout[2];
    private final List<List<ResideMenuItem>> menuItems = new ArrayList<List<ResideMenuItem>>();
    private final LetterImageView profileImageView;
    private final TextView textViewUsername;
    private final ImageView imgLocation;
    private final TextView textViewLocation;
    private final Button buttonChangeVideo;
    private final float[] panelShares = {0.7f, 0.85f};
    private View content;
    private Fragment inboxFragment;
    private boolean opened;

    public ResideMenu(Activity activity) {
        super(activity);
        setVisibility(GONE);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        for (int side = 0; side < 2; side++) {
            panels[side] = new LinearLayout(activity);
            panels[side].setOrientation(LinearLayout.VERTICAL);
            addView(panels[side], new LayoutParams((int) (screenWidth * panelShares[side]),
                    ViewGroup.LayoutParams.MATCH_PARENT, side == 0 ? Gravity.LEFT : Gravity.RIGHT));
            itemLayouts[side] = new LinearLayout(activity);
            itemLayouts[side].setOrientation(LinearLayout.VERTICAL);
            menuItems.add(new ArrayList<ResideMenuItem>());
        }
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        profileImageView = new LetterImageView(activity);
        panels[0].addView(profileImageView, new LinearLayout.LayoutParams(size, size));
        textViewUsername = new TextView(activity);
        textViewUsername.setTextColor(Color.WHITE);
        panels[0].addView(textViewUsername);
        LinearLayout locationRow = new LinearLayout(activity);
        imgLocation = new ImageView(activity);
        imgLocation.setImageResource(android.R.drawable.ic_menu_mylocation);
        locationRow.addView(imgLocation);
        textViewLocation = new TextView(activity);
        textViewLocation.setTextColor(Color.WHITE);
        locationRow.addView(textViewLocation);
        panels[0].addView(locationRow);
        buttonChangeVideo = new Button(activity);
        panels[0].addView(buttonChangeVideo);
        panels[0].addView(itemLayouts[0]);
        panels[1].addView(itemLayouts[1]);
        FrameLayout inboxContainer = new FrameLayout(activity);
        inboxContainer.setId(INBOX_CONTAINER_ID);
        panels[1].addView(inboxContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /** Puts the menu behind the activity's views, which move aside when it opens, and hosts the inbox drawer. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.addView(this, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        inboxFragment = fragmentManager.findFragmentByTag(INBOX_TAG);
        if (inboxFragment == null) {
            inboxFragment = Fragment.instantiate(activity, INBOX_FRAGMENT);
            fragmentManager.beginTransaction().add(INBOX_CONTAINER_ID, inboxFragment, INBOX_TAG).commit();
        }
    }

    /** Reloads the inbox drawer's list, once its views exist. */
    public void updateInboxFragment() {
        if (inboxFragment == null || inboxFragment.getView() == null) {
            return;
        }
        try {
            inboxFragment.getClass().getMethod("loadData").invoke(inboxFragment);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The menu opens only through openMenu: there is no swipe gesture to disable. */
    public void setSwipeDirectionDisable(int direction) {
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menuItems.get(direction).add(item);
        itemLayouts[direction].addView(item);
    }

    public void removeMenuItem(int index, int direction) {
        itemLayouts[direction].removeView(menuItems.get(direction).remove(index));
    }

    public List<ResideMenuItem> getMenuItems(int direction) {
        return menuItems.get(direction);
    }

    /** Shows side 0 (menu, on the left) or side 1 (inbox, on the right); the activity's views slide the other way. */
    public void openMenu(int direction) {
        panels[0].setVisibility(direction == 0 ? VISIBLE : GONE);
        panels[1].setVisibility(direction == 1 ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        // Content only slides aside by the panel width, with no animation; ResideMenu scales the
        // activity's view down and animates it aside.
        float shift = panels[direction].getLayoutParams().width;
        content.setTranslationX(direction == 0 ? shift : -shift);
        opened = true;
    }

    public void closeMenu() {
        // Snaps back at once; ResideMenu animates the activity's view back to full size.
        content.setTranslationX(0);
        setVisibility(GONE);
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public Button getButtonChangeVideo() {
        return buttonChangeVideo;
    }

    public LetterImageView getProfileImageView() {
        return profileImageView;
    }

    public TextView getTextViewUsername() {
        return textViewUsername;
    }

    public ImageView getImgLocation() {
        return imgLocation;
    }

    public TextView getTextViewLocation() {
        return textViewLocation;
    }
}
