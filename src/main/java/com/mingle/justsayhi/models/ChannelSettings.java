/*
 * Holds one channel's configuration as plain fields, each with a getter and a setter, and converts
 * itself into the Realm-backed RChannelSettings through createRealmProject. The conversion copies
 * each scalar field one to one. It wraps the two string lists in RealmLists of RealmString,
 * keeping a null list as null rather than turning it into an empty list. No field has an
 * initializer, so until a setter runs the values are Java's defaults: zero, false and null.
 */
package com.mingle.justsayhi.models;

import com.mingle.global.model.realm.MingleRealmHelperObject;
import com.mingle.global.model.realm.RealmString;
import com.mingle.justsayhi.models.realm.RChannelSettings;

import io.realm.RealmList;

import java.util.ArrayList;

/**
 * The only logic beyond the accessors is the override of createRealmProject from
 * MingleRealmHelperObject.
 */
public class ChannelSettings extends MingleRealmHelperObject {

	/**
	 * Copied as is into the Realm object; this class never checks it for range or uniqueness.
	 */
	private int id;
	private String name;
	private boolean aggressive_review_enabled;
	private boolean looking_for_both_enabled;
	private boolean sysop_review_enabled;
	private int media_preview_allowance;
	/**
	 * Both timestamps stay strings; nothing here parses or compares them.
	 */
	private String created_at;
	private String updated_at;
	private boolean inbox_confirm_account_required;
	private boolean our_network_enabled;
	/**
	 * Meant to hold one of the WIZARD_ constants below, but the setter accepts any int.
	 */
	private int help_wizard_display_mode;
	private boolean location_forced;
	private boolean force_primary_media_to_like;
	
	/**
	 * Stored as given, with no range check, so zero or negative values pass straight through to
	 * the Realm copy.
	 */
	private int admob_hours_after_registration;
	private int admob_interval_hours_of_displays;
	private int admob_page_views_before_display;
	private boolean admob_enabled;
	
	/**
	 * Either list may be null; the conversion keeps null and empty apart, since an empty list
	 * becomes an empty RealmList.
	 */
	private ArrayList<String> available_gender;
	private ArrayList<String> available_looking_for;
	
	private boolean admob_banner_enabled;
	
	/**
	 * Durations are ints and prices are kept as strings, so no number parsing or rounding of a
	 * price happens in this class.
	 */
	private int unlock_fans_by_video_duration;
	private int unlock_fans_by_review_duration;
	private int unlock_fans_by_consumable_1_duration;
	private int unlock_fans_by_consumable_2_duration;
	private int unlock_fans_by_invites_duration;
	private String unlock_fans_by_consumable_1_price;
	private String unlock_fans_by_consumable_2_price;
	
	private int unlock_fans_by_recurring_1_duration;
	private int unlock_fans_by_recurring_2_duration;
	private String unlock_fans_by_recurring_1_price;
	private String unlock_fans_by_recurring_2_price;
	
	/**
	 * These flags are false until set and are copied unchanged by createRealmProject.
	 */
	private boolean yext_enabled;
	private boolean amplitude_enabled;
	private boolean mat_enabled;
	private boolean flurry_enabled;
	
	//Aggressive alert view
	private float aggressive_review_delay;
	
	/**
	 * The values help_wizard_display_mode is compared against: -1, 0 and 1. They are static but
	 * not final, so any code can reassign them at runtime.
	 */
	public static int WIZARD_OFF = -1;
	public static int WIZARD_SHOW_BEFORE_REGISTER = 0;
	public static int WIZARD_SHOW_AFTER_RESIGTER = 1;
	
	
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


	/**
	 * Returns the stored list itself, so a caller's changes to it show up in the next
	 * createRealmProject call.
	 */
	public ArrayList<String> getAvailable_gender() {
		return available_gender;
	}

	
	/**
	 * Keeps the reference it is given rather than a copy, so the caller and this object share one
	 * list.
	 */
	public void setAvailable_gender(ArrayList<String> available_gender) {
		this.available_gender = available_gender;
	}

	
	public ArrayList<String> getAvailable_looking_for() {
		return available_looking_for;
	}

	
	public void setAvailable_looking_for(ArrayList<String> available_looking_for) {
		this.available_looking_for = available_looking_for;
	}

	
	public boolean isAdmob_banner_enabled() {
		return admob_banner_enabled;
	}


	public void setAdmob_banner_enabled(boolean admob_banner_enabled) {
		this.admob_banner_enabled = admob_banner_enabled;
	}


	/**
	 * Returns the raw int, so a value outside -1..1 reaches callers unchanged.
	 */
	public int getHelp_wizard_display_mode() {
		return help_wizard_display_mode;
	}


	public void setHelp_wizard_display_mode(int help_wizard_display_mode) {
		this.help_wizard_display_mode = help_wizard_display_mode;
	}


	public boolean isOur_network_enabled() {
		return our_network_enabled;
	}


	public void setOur_network_enabled(boolean our_network_enabled) {
		this.our_network_enabled = our_network_enabled;
	}


	public boolean isAggressive_review_enabled() {
		return aggressive_review_enabled;
	}

	
	public void setAggressive_review_enabled(boolean aggressive_review_enabled) {
		this.aggressive_review_enabled = aggressive_review_enabled;
	}

	
	public int getId() {
		return id;
	}

	
	public void setId(int id) {
		this.id = id;
	}

	
	public boolean isInbox_confirm_account_required() {
		return inbox_confirm_account_required;
	}

	
	public void setInbox_confirm_account_required(boolean inbox_confirm_account_required) {
		this.inbox_confirm_account_required = inbox_confirm_account_required;
	}

	
	public boolean isLooking_for_both_enabled() {
		return looking_for_both_enabled;
	}

	
	public void setLooking_for_both_enabled(boolean looking_for_both_enabled) {
		this.looking_for_both_enabled = looking_for_both_enabled;
	}

	
	/**
	 * A plain int count with no bounds applied here.
	 */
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

	
	public boolean isSysop_review_enabled() {
		return sysop_review_enabled;
	}

	
	public void setSysop_review_enabled(boolean sysop_review_enabled) {
		this.sysop_review_enabled = sysop_review_enabled;
	}

	public String getCreated_at() {
		return created_at;
	}

	
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	
	public String getUpdated_at() {
		return updated_at;
	}

	
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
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

	
	public boolean isAdmob_enabled() {
		return admob_enabled;
	}

	
	public void setAdmob_enabled(boolean admob_enabled) {
		this.admob_enabled = admob_enabled;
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
	 * Each call builds a new RChannelSettings from the values the fields hold at that moment.
	 * Strings are immutable and the lists are copied element by element, so changing this object
	 * afterwards does not change the returned one through these fields.
	 */
	@Override
	public RChannelSettings createRealmProject() {
		RChannelSettings settings = new RChannelSettings();
		settings.setId(id);
		settings.setName(name);
		settings.setAggressive_review_enabled(aggressive_review_enabled);
		settings.setLooking_for_both_enabled(looking_for_both_enabled);
		settings.setSysop_review_enabled(sysop_review_enabled);
		settings.setMedia_preview_allowance(media_preview_allowance);
		settings.setCreated_at(created_at);
		settings.setUpdated_at(updated_at);
		settings.setInbox_confirm_account_required(inbox_confirm_account_required);
		settings.setOur_network_enabled(our_network_enabled);
		settings.setHelp_wizard_display_mode(help_wizard_display_mode);
		settings.setLocation_forced(location_forced);
		settings.setForce_primary_media_to_like(force_primary_media_to_like);
		settings.setAdmob_hours_after_registration(admob_hours_after_registration);
		settings.setAdmob_interval_hours_of_displays(admob_interval_hours_of_displays);
		settings.setAdmob_page_views_before_display(admob_page_views_before_display);
		settings.setAdmob_enabled(admob_enabled);
		
		// Each gender string is wrapped in its own RealmString in list order, with duplicates
		// kept; for example ["male", "female"] becomes a RealmList of two RealmStrings in that
		// order. An empty list becomes an empty RealmList.
		if (available_gender != null) {
			RealmList<RealmString> list = new RealmList<RealmString>();
			for (int i = 0; i < available_gender.size(); i++) {
				RealmString realm = new RealmString(available_gender.get(i));
				list.add(realm);
			}
			settings.setAvailable_gender(list);
		}
		else {
			settings.setAvailable_gender(null);
		}
		// The same conversion as above for the looking-for strings, with null again passed through
		// as null.
		if (available_looking_for != null) {
			RealmList<RealmString> list2 = new RealmList<RealmString>();
			for (int i = 0; i < available_looking_for.size(); i++) {
				RealmString realm2 = new RealmString(available_looking_for.get(i));
				list2.add(realm2);
			}
			settings.setAvailable_looking_for(list2);
		}
		else {
			settings.setAvailable_looking_for(null);
		}
		
		
		// A field added to this class reaches the Realm copy only if a matching setter call is
		// added to this method.
		settings.setAdmob_banner_enabled(admob_banner_enabled);
		
		
		// The five unlock durations are copied unchanged, with no unit conversion.
		settings.setUnlock_fans_by_video_duration(unlock_fans_by_video_duration);
		settings.setUnlock_fans_by_review_duration(unlock_fans_by_review_duration);
		settings.setUnlock_fans_by_consumable_1_duration(unlock_fans_by_consumable_1_duration);
		settings.setUnlock_fans_by_consumable_2_duration(unlock_fans_by_consumable_2_duration);
		settings.setUnlock_fans_by_invites_duration(unlock_fans_by_invites_duration);
		
		// Prices go across as the same strings, with no formatting or currency handling.
		settings.setUnlock_fans_by_consumable_1_price(unlock_fans_by_consumable_1_price);
		settings.setUnlock_fans_by_consumable_2_price(unlock_fans_by_consumable_2_price);
		
		settings.setUnlock_fans_by_recurring_1_duration(unlock_fans_by_recurring_1_duration);
		settings.setUnlock_fans_by_recurring_2_duration(unlock_fans_by_recurring_2_duration);
		
		settings.setUnlock_fans_by_recurring_1_price(unlock_fans_by_recurring_1_price);
		settings.setUnlock_fans_by_recurring_2_price(unlock_fans_by_recurring_2_price);
		
		// The four flags are copied as booleans, so an unset flag arrives as false.
		settings.setYext_enabled(yext_enabled);
		settings.setAmplitude_enabled(amplitude_enabled);
		settings.setMat_enabled(mat_enabled);
		settings.setFlurry_enabled(flurry_enabled);
		
		// Copied last; where it falls in the sequence makes no difference, since each setter
		// writes its own field.
		settings.setAggressive_review_delay(aggressive_review_delay);
		
		return settings;
	}

	
	
	
}
