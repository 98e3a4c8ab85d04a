/*
 * Parcelable cell for the asymmetric grid library. It holds its column and row span plus the image
 * position it stands for. moarItems builds a run of 1x1 cells with consecutive positions, and the
 * parcel writes and reads the three ints in one fixed order.
 */
package com.mingle.justsayhi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.ArrayList;

/**
 * Layout cell of the Facebook and Instagram image grids: one column and one row per image.
 */
public class JSHAsymmetricItem implements AsymmetricItem {
    private int columnSpan;
    private int rowSpan;
    private int position;

    public JSHAsymmetricItem(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    /**
     * count cells for the images from offset on.
     */
    public static ArrayList<JSHAsymmetricItem> moarItems(int count, int offset) {
        // Example: moarItems(3, 10) gives three 1x1 cells for positions 10, 11 and 12. A count of
        // 0 or below gives an empty list.
        ArrayList<JSHAsymmetricItem> items = new ArrayList<JSHAsymmetricItem>();
        for (int i = 0; i < count; i++) {
            items.add(new JSHAsymmetricItem(1, 1, offset + i));
        }
        return items;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(columnSpan);
        dest.writeInt(rowSpan);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<JSHAsymmetricItem> CREATOR = new Parcelable.Creator<JSHAsymmetricItem>() {
        @Override
        public JSHAsymmetricItem createFromParcel(Parcel in) {
            // The reads follow the writes in writeToParcel, and Java evaluates arguments left to
            // right, so the values land as columnSpan, rowSpan, position. Reordering either side
            // would swap the values.
            return new JSHAsymmetricItem(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public JSHAsymmetricItem[] newArray(int size) {
            return new JSHAsymmetricItem[size];
        }
    };
}
