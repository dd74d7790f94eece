package com.sylerel.medical.app.data.models

import android.os.Parcel
import android.os.Parcelable

/** An image of an item: its address, its source and its description (HTML). */
class ImageInfo() : Parcelable {
    var url: String = ""
    var source: String = ""
    var description: String = ""

    private constructor(parcel: Parcel) : this() {
        url = parcel.readString() ?: ""
        source = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(source)
        dest.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(parcel: Parcel): ImageInfo = ImageInfo(parcel)
        override fun newArray(size: Int): Array<ImageInfo?> = arrayOfNulls(size)
    }
}
