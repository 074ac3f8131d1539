/*
 * Category carried between Android components as a Parcelable. writeToParcel and CREATOR must
 * handle the five fields in the same order: id, name, slugName, appOrdering, checked.
 */
package com.yahoo.hkdeals.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryItem implements Parcelable {

    public int id;              //类目Id
    public String name;         //类目名称
    public String slugName;     //类目hash
    public int appOrdering;     //排序顺序
    /**
     * Selection is stored as an int, not a boolean, so it can be written with writeInt.
     */
    public int checked;         //是否选中

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel. Reordering one side
        // without the other swaps values, or reads a string where an int is expected.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(slugName);
        dest.writeInt(appOrdering);
        dest.writeInt(checked);
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel source) {
            // Builds the item with the no-argument constructor, then reads the fields in the order
            // they were written.
            CategoryItem item = new CategoryItem();
            item.id = source.readInt();
            item.name = source.readString();
            item.slugName = source.readString();
            item.appOrdering = source.readInt();
            item.checked = source.readInt();
            return item;
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
