/*
 * Plain holder for invite figures: how many contacts were invited, how many of them joined, and
 * how many joined contacts a promotion requires.
 */
package com.mingle.justsayhi.models;

public class InviteInfo {
    /**
     * Set only through its setter. This class never compares it with number_of_joined_contacts.
     */
    private int promo_required_num_of_joined;
    private int number_of_invited_contacts;
    private int number_of_joined_contacts;

    public int getNumber_of_joined_contacts() {
        return number_of_joined_contacts;
    }

    public void setNumber_of_joined_contacts(int number_of_joined_contacts) {
        this.number_of_joined_contacts = number_of_joined_contacts;
    }

    public int getNumber_of_invited_contacts() {
        return number_of_invited_contacts;
    }

    public void setNumber_of_invited_contacts(int number_of_invited_contacts) {
        this.number_of_invited_contacts = number_of_invited_contacts;
    }

    public int getPromo_required_num_of_joined() {
        return promo_required_num_of_joined;
    }

    public void setPromo_required_num_of_joined(int promo_required_num_of_joined) {
        this.promo_required_num_of_joined = promo_required_num_of_joined;
    }
}
