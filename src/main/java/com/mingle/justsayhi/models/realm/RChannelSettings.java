/*
 * Persists one channel's configuration as a Realm row keyed by id and turns it into a plain
 * ChannelSettings. Its fields are flags, counts, durations, price strings, timestamps and two
 * string lists, each reached through a getter and setter pair that holds no logic of its own.
 * createNormalObject reads every field through those getters and copies it onto a new
 * ChannelSettings, turning the two RealmList<RealmString> lists into ArrayList<String> and passing
 * a null list through as null. Since each field is copied by its own line, a field added here
 * stays out of the converted object until createNormalObject gets a matching line.
 */
package com.mingle.justsayhi.models.realm;

import com.mingle.global.model.realm.RealmString;
import com.mingle.justsayhi.models.ChannelSettings;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

/**
 * As a RealmObject subclass, every non-static field is a stored column, and Realm builds instances
 * through the implicit no-argument constructor; an instance made with new stays unmanaged until it
 * is copied into a Realm.
 */
public class RChannelSettings extends RealmObject {

    /**
     * The admob_ settings are two on/off flags plus three whole-number thresholds; like every
     * primitive field here, a column never written reads back as false or 0.
     */
    private boolean admob_banner_enabled;
    private boolean admob_enabled;
    private int admob_hours_after_registration;
    private int admob_interval_hours_of_displays;
    private int admob_page_views_before_display;

    /**
     * This is the only float column, so it can hold fractional values that the int fields here
     * cannot.
     */
    private float aggressive_review_delay;
    private boolean aggressive_review_enabled;

    /**
     * Four independent on/off flags with no logic attached in this class; createNormalObject
     * copies each one to ChannelSettings one-to-one.
     */
    private boolean amplitude_enabled;
    private boolean flurry_enabled;
    private boolean mat_enabled;
    private boolean yext_enabled;

    /**
     * Both lists hold RealmString wrappers, not plain String. createNormalObject unwraps each
     * element with getVal in list order, and keeps a null list as null rather than turning it into
     * an empty one.
     */
    private RealmList<RealmString> available_gender;
    private RealmList<RealmString> available_looking_for;
    /**
     * Timestamps are kept as raw strings; nothing in this class parses or checks their format, so
     * they reach ChannelSettings unchanged.
     */
    private String created_at;
    private int help_wizard_display_mode;
    @PrimaryKey
    private int id;
    private boolean inbox_confirm_account_required;
    private boolean location_forced;
    private boolean force_primary_media_to_like;

    private boolean looking_for_both_enabled;
    /**
     * A plain count with no range check in this class, so a zero or negative value is stored and
     * copied exactly as given.
     */
    private int media_preview_allowance;
    private String name;
    private boolean our_network_enabled;
    private boolean sysop_review_enabled;
    /**
     * The unlock_fans_by_..._duration fields are ints while the matching _price fields are
     * Strings, so a price reaches ChannelSettings as text with no numeric parsing or validation
     * here.
     */
    private int unlock_fans_by_video_duration;
    private int unlock_fans_by_review_duration;
    private int unlock_fans_by_consumable_1_duration;
    private int unlock_fans_by_consumable_2_duration;
    private String unlock_fans_by_consumable_1_price;
    private int unlock_fans_by_invites_duration;
    private String unlock_fans_by_consumable_2_price;
    private int unlock_fans_by_recurring_2_duration;
    private String unlock_fans_by_recurring_2_price;
    private int unlock_fans_by_recurring_1_duration;
    private String unlock_fans_by_recurring_1_price;
    private String updated_at;

    public float getAggressive_review_delay() {
        return aggressive_review_delay;
    }

    public void setAggressive_review_delay(float aggressive_review_delay) {
        this.aggressive_review_delay = aggressive_review_delay;
    }

    public boolean isAmplitude_enabled() {
        return amplitude_enabled;
    }

    public void setAmplitude_enabled(boolean amplitude_enabled) {
        this.amplitude_enabled = amplitude_enabled;
    }

    public boolean isFlurry_enabled() {
        return flurry_enabled;
    }

    public void setFlurry_enabled(boolean flurry_enabled) {
        this.flurry_enabled = flurry_enabled;
    }

    public boolean isMat_enabled() {
        return mat_enabled;
    }

    public void setMat_enabled(boolean mat_enabled) {
        this.mat_enabled = mat_enabled;
    }

    public boolean isYext_enabled() {
        return yext_enabled;
    }

    public void setYext_enabled(boolean yext_enabled) {
        this.yext_enabled = yext_enabled;
    }

    public boolean isAdmob_banner_enabled() {
        return admob_banner_enabled;
    }

    public void setAdmob_banner_enabled(boolean admob_banner_enabled) {
        this.admob_banner_enabled = admob_banner_enabled;
    }

    public boolean isAdmob_enabled() {
        return admob_enabled;
    }

    public void setAdmob_enabled(boolean admob_enabled) {
        this.admob_enabled = admob_enabled;
    }

    public int getAdmob_hours_after_registration() {
        return admob_hours_after_registration;
    }

    public void setAdmob_hours_after_registration(int admob_hours_after_registration) {
        this.admob_hours_after_registration = admob_hours_after_registration;
    }

    public int getAdmob_interval_hours_of_displays() {
        return admob_interval_hours_of_displays;
    }

    public void setAdmob_interval_hours_of_displays(int admob_interval_hours_of_displays) {
        this.admob_interval_hours_of_displays = admob_interval_hours_of_displays;
    }

    public int getAdmob_page_views_before_display() {
        return admob_page_views_before_display;
    }

    public void setAdmob_page_views_before_display(int admob_page_views_before_display) {
        this.admob_page_views_before_display = admob_page_views_before_display;
    }

    public boolean isAggressive_review_enabled() {
        return aggressive_review_enabled;
    }

    public void setAggressive_review_enabled(boolean aggressive_review_enabled) {
        this.aggressive_review_enabled = aggressive_review_enabled;
    }

    /**
     * Returns the stored list itself, not a copy; on a managed object a RealmList reflects the
     * stored data, so changing it needs a Realm write transaction.
     */
    public RealmList<RealmString> getAvailable_gender() {
        return available_gender;
    }

    /**
     * Replaces the whole list reference; on a managed object this, like every setter here, must
     * run inside a Realm write transaction.
     */
    public void setAvailable_gender(RealmList<RealmString> available_gender) {
        this.available_gender = available_gender;
    }

    public RealmList<RealmString> getAvailable_looking_for() {
        return available_looking_for;
    }

    public void setAvailable_looking_for(RealmList<RealmString> available_looking_for) {
        this.available_looking_for = available_looking_for;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getHelp_wizard_display_mode() {
        return help_wizard_display_mode;
    }

    public void setHelp_wizard_display_mode(int help_wizard_display_mode) {
        this.help_wizard_display_mode = help_wizard_display_mode;
    }

    public int getId() {
        return id;
    }

    /**
     * Changes the primary key; Realm rejects changing the key of an object already stored, so the
     * id has to be set before the object is first saved.
     */
    public void setId(int id) {
        this.id = id;
    }

    public boolean isInbox_confirm_account_required() {
        return inbox_confirm_account_required;
    }

    public void setInbox_confirm_account_required(boolean inbox_confirm_account_required) {
        this.inbox_confirm_account_required = inbox_confirm_account_required;
    }

    public boolean isLocation_forced() {
        return location_forced;
    }

    public void setLocation_forced(boolean location_forced) {
        this.location_forced = location_forced;
    }

    public boolean isForce_primary_media_to_like() {
        return force_primary_media_to_like;
    }

    public void setForce_primary_media_to_like(boolean force_primary_media_to_like) {
        this.force_primary_media_to_like = force_primary_media_to_like;
    }

    public boolean isLooking_for_both_enabled() {
        return looking_for_both_enabled;
    }

    public void setLooking_for_both_enabled(boolean looking_for_both_enabled) {
        this.looking_for_both_enabled = looking_for_both_enabled;
    }

    public int getMedia_preview_allowance() {
        return media_preview_allowance;
    }

    public void setMedia_preview_allowance(int media_preview_allowance) {
        this.media_preview_allowance = media_preview_allowance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOur_network_enabled() {
        return our_network_enabled;
    }

    public void setOur_network_enabled(boolean our_network_enabled) {
        this.our_network_enabled = our_network_enabled;
    }

    public boolean isSysop_review_enabled() {
        return sysop_review_enabled;
    }

    public void setSysop_review_enabled(boolean sysop_review_enabled) {
        this.sysop_review_enabled = sysop_review_enabled;
    }

    public int getUnlock_fans_by_consumable_1_duration() {
        return unlock_fans_by_consumable_1_duration;
    }

    public void setUnlock_fans_by_consumable_1_duration(int unlock_fans_by_consumable_1_duration) {
        this.unlock_fans_by_consumable_1_duration = unlock_fans_by_consumable_1_duration;
    }

    public String getUnlock_fans_by_consumable_1_price() {
        return unlock_fans_by_consumable_1_price;
    }

    public void setUnlock_fans_by_consumable_1_price(String unlock_fans_by_consumable_1_price) {
        this.unlock_fans_by_consumable_1_price = unlock_fans_by_consumable_1_price;
    }

    public int getUnlock_fans_by_consumable_2_duration() {
        return unlock_fans_by_consumable_2_duration;
    }

    public void setUnlock_fans_by_consumable_2_duration(int unlock_fans_by_consumable_2_duration) {
        this.unlock_fans_by_consumable_2_duration = unlock_fans_by_consumable_2_duration;
    }

    public int getUnlock_fans_by_invites_duration() {
        return unlock_fans_by_invites_duration;
    }

    public void setUnlock_fans_by_invites_duration(int unlock_fans_by_invites_duration) {
        this.unlock_fans_by_invites_duration = unlock_fans_by_invites_duration;
    }

    public String getUnlock_fans_by_consumable_2_price() {
        return unlock_fans_by_consumable_2_price;
    }

    public void setUnlock_fans_by_consumable_2_price(String unlock_fans_by_consumable_2_price) {
        this.unlock_fans_by_consumable_2_price = unlock_fans_by_consumable_2_price;
    }

    public int getUnlock_fans_by_review_duration() {
        return unlock_fans_by_review_duration;
    }

    public void setUnlock_fans_by_review_duration(int unlock_fans_by_review_duration) {
        this.unlock_fans_by_review_duration = unlock_fans_by_review_duration;
    }

    public int getUnlock_fans_by_video_duration() {
        return unlock_fans_by_video_duration;
    }

    public void setUnlock_fans_by_video_duration(int unlock_fans_by_video_duration) {
        this.unlock_fans_by_video_duration = unlock_fans_by_video_duration;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getUnlock_fans_by_recurring_1_duration() {
        return unlock_fans_by_recurring_1_duration;
    }

    public void setUnlock_fans_by_recurring_1_duration(int unlock_fans_by_recurring_1_duration) {
        this.unlock_fans_by_recurring_1_duration = unlock_fans_by_recurring_1_duration;
    }

    public String getUnlock_fans_by_recurring_1_price() {
        return unlock_fans_by_recurring_1_price;
    }

    public void setUnlock_fans_by_recurring_1_price(String unlock_fans_by_recurring_1_price) {
        this.unlock_fans_by_recurring_1_price = unlock_fans_by_recurring_1_price;
    }

    public int getUnlock_fans_by_recurring_2_duration() {
        return unlock_fans_by_recurring_2_duration;
    }

    public void setUnlock_fans_by_recurring_2_duration(int unlock_fans_by_recurring_2_duration) {
        this.unlock_fans_by_recurring_2_duration = unlock_fans_by_recurring_2_duration;
    }

    public String getUnlock_fans_by_recurring_2_price() {
        return unlock_fans_by_recurring_2_price;
    }

    public void setUnlock_fans_by_recurring_2_price(String unlock_fans_by_recurring_2_price) {
        this.unlock_fans_by_recurring_2_price = unlock_fans_by_recurring_2_price;
    }

    /**
     * Builds a new ChannelSettings by reading each field of setting through its getter and passing
     * it to the matching setter; on a managed object, the getters are how stored values are
     * loaded. Scalars and strings are copied as they are, while the two lists are rebuilt as new
     * ArrayList<String> instances, so the result holds no RealmList. A null setting throws
     * NullPointerException at the first getter call.
     */
    public static ChannelSettings createNormalObject(RChannelSettings setting) {
        ChannelSettings proxy = new ChannelSettings();
        // The copy order here does not follow the field order, but every field of the class is
        // copied exactly once; adding a field means adding one getter-to-setter line in this
        // method.
        proxy.setId(setting.getId());
        proxy.setName(setting.getName());
        proxy.setAggressive_review_enabled(setting.isAggressive_review_enabled());
        proxy.setLooking_for_both_enabled(setting.isLooking_for_both_enabled());
        proxy.setSysop_review_enabled(setting.isSysop_review_enabled());
        proxy.setMedia_preview_allowance(setting.getMedia_preview_allowance());
        proxy.setCreated_at(setting.getCreated_at());
        proxy.setUpdated_at(setting.getUpdated_at());
        proxy.setInbox_confirm_account_required(setting.isInbox_confirm_account_required());
        proxy.setOur_network_enabled(setting.isOur_network_enabled());
        proxy.setHelp_wizard_display_mode(setting.getHelp_wizard_display_mode());
        proxy.setLocation_forced(setting.isLocation_forced());
        proxy.setForce_primary_media_to_like(setting.isForce_primary_media_to_like());
        proxy.setAdmob_hours_after_registration(setting.getAdmob_hours_after_registration());
        proxy.setAdmob_interval_hours_of_displays(setting.getAdmob_interval_hours_of_displays());
        proxy.setAdmob_page_views_before_display(setting.getAdmob_page_views_before_display());
        proxy.setAdmob_enabled(setting.isAdmob_enabled());
        // Null is checked before size() so that a missing list stays null in the result instead of
        // throwing; an empty RealmList yields an empty ArrayList, not null.
        if(setting.getAvailable_gender() != null) {
            ArrayList<String> arr = new ArrayList<>();
            // Copies element by element with getVal, keeping order: a stored list of RealmString
            // values "a" then "b" becomes an ArrayList holding "a" then "b". The loop fetches the
            // same list through the getter on every pass.
            for (int i = 0; i < setting.getAvailable_gender().size(); i++) {
                arr.add(setting.getAvailable_gender().get(i).getVal());
            }
            proxy.setAvailable_gender(arr);
        }else{
            // Passes null explicitly, so the result's list is null exactly when the stored one is,
            // rather than keeping whatever value ChannelSettings starts with.
            proxy.setAvailable_gender(null);
        }
        // Same null-or-copy handling as available_gender, applied here to available_looking_for.
        if(setting.getAvailable_looking_for() != null) {
            ArrayList<String> arr = new ArrayList<>();
            for (int i = 0; i < setting.getAvailable_looking_for().size(); i++) {
                arr.add(setting.getAvailable_looking_for().get(i).getVal());
            }
            proxy.setAvailable_looking_for(arr);
        }else{
            proxy.setAvailable_looking_for(null);
        }
        // The remaining settings are plain scalar or string copies; prices stay strings and
        // durations stay ints, with no conversion between them.
        proxy.setAdmob_banner_enabled(setting.isAdmob_banner_enabled());
        proxy.setUnlock_fans_by_video_duration(setting.getUnlock_fans_by_video_duration());
        proxy.setUnlock_fans_by_review_duration(setting.getUnlock_fans_by_review_duration());
        proxy.setUnlock_fans_by_consumable_1_duration(setting.getUnlock_fans_by_consumable_1_duration());
        proxy.setUnlock_fans_by_consumable_2_duration(setting.getUnlock_fans_by_consumable_2_duration());
        proxy.setUnlock_fans_by_invites_duration(setting.getUnlock_fans_by_invites_duration());
        proxy.setUnlock_fans_by_consumable_1_price(setting.getUnlock_fans_by_consumable_1_price());
        proxy.setUnlock_fans_by_consumable_2_price(setting.getUnlock_fans_by_consumable_2_price());
        proxy.setUnlock_fans_by_recurring_1_duration(setting.getUnlock_fans_by_recurring_1_duration());
        proxy.setUnlock_fans_by_recurring_2_duration(setting.getUnlock_fans_by_recurring_2_duration());
        proxy.setUnlock_fans_by_recurring_1_price(setting.getUnlock_fans_by_recurring_1_price());
        proxy.setUnlock_fans_by_recurring_2_price(setting.getUnlock_fans_by_recurring_2_price());
        proxy.setYext_enabled(setting.isYext_enabled());
        proxy.setAmplitude_enabled(setting.isAmplitude_enabled());
        proxy.setMat_enabled(setting.isMat_enabled());
        proxy.setFlurry_enabled(setting.isFlurry_enabled());
        // Copied as a float, so a fractional delay such as 1.5 arrives as 1.5 rather than being
        // truncated.
        proxy.setAggressive_review_delay(setting.getAggressive_review_delay());
        // The returned object shares only immutable String instances with setting; each list in it
        // is a newly built ArrayList.
        return proxy;
    }
}
