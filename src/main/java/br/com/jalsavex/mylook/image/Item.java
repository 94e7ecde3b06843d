/*
 * Describes one image entry by file path and origin type and lets it travel between Android
 * components as a Parcelable. Only filePath and the type ordinal are written to the parcel, so an
 * Item rebuilt from a parcel has resources and loadedBmp set to null.
 */
package br.com.jalsavex.mylook.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {

    public enum ItemType {
        INTERNAL,
        EXTERNAL_PACKAGE,
        EXTERNAL_FOLDER
    }

    private ItemType type = ItemType.INTERNAL;

    public String filePath;
    public Resources resources;
    public Bitmap loadedBmp;
    /**
     * Ordinal copy of type that goes into the parcel; setType keeps the two in step, and the
     * default 0 matches INTERNAL.
     */
    private int itemType;

    public Item() {

    }


    /**
     * Reads fields in the order writeToParcel writes them; the ordinal indexes ItemType.values(),
     * so reordering the enum changes what a parcel decodes to.
     */
    protected Item(Parcel in) {
        filePath = in.readString();
        itemType = in.readInt();
        type = ItemType.values()[itemType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(itemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
        itemType = type.ordinal();
    }

    @Override
    public String toString() {
        return "Item{" +
                "type=" + type +
                ", filePath='" + filePath + '\'' +
                ", resources=" + resources +
                ", loadedBmp=" + loadedBmp +
                ", itemType=" + itemType +
                '}';
    }
}
