/*
 * Describes a storage mount point and carries it between processes through an Android Parcel.
 * writeToParcel flattens every field in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.ralsadex.os.storage;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.io.File;

/**
 * Class that contains information about a storage mount point.
 *@class public
 */
public class TStorageVolume implements Parcelable {
    private int storageId;
    private final File path;
    private final int descriptionResId;
    private final boolean primary;
    private final boolean removable;
    private final boolean emulated;
    private final int partitionNumber;
    private final boolean allowMtp;
    private final long mtpReserveSpace;
    private final UserHandle owner;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes must stay in the same order and use the same types as the reads in the Parcel
        // constructor; changing one side alone shifts every later field.
        out.writeInt(storageId);
        // path must be non-null here, since its string form is taken directly.
        out.writeString(path.toString());
        out.writeInt(descriptionResId);
        // Booleans travel as ints, 1 or 0; the reader treats any nonzero value as true.
        out.writeInt(primary ? 1 : 0);
        out.writeInt(removable ? 1 : 0);
        out.writeInt(emulated ? 1 : 0);
        out.writeInt(partitionNumber);
        out.writeInt(allowMtp ? 1 : 0);
        out.writeLong(mtpReserveSpace);
        out.writeParcelable(owner, flags);
    }

    private TStorageVolume(Parcel in) {
        storageId = in.readInt();
        path = new File(in.readString());
        descriptionResId = in.readInt();
        primary = in.readInt() != 0;
        removable = in.readInt() != 0;
        emulated = in.readInt() != 0;
        partitionNumber = in.readInt();
        allowMtp = in.readInt() != 0;
        mtpReserveSpace = in.readLong();
        owner = (UserHandle) in.readParcelable(null);
    }

    /**
     * CREATOR is the static field the Android framework looks up to rebuild instances; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<TStorageVolume> CREATOR
            = new Parcelable.Creator<TStorageVolume>() {
        @Override
        public TStorageVolume createFromParcel(Parcel in) {
            return new TStorageVolume(in);
        }

        @Override
        public TStorageVolume[] newArray(int size) {
            return new TStorageVolume[size];
        }
    };
}
