// Part of the in-app billing stand-in: the purchases owned, which hold none.
package com.mingle.justsayhi.iab.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
