package co.classplus.app.data.model.videostore.overview

import android.os.Parcel
import android.os.Parcelable

/** One resell permission of a course (key and status); Parcelable since a retry keeps it in a Bundle. */
class ResellPermissionModel(val key: String, val status: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(status)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResellPermissionModel> {
            override fun createFromParcel(source: Parcel) = ResellPermissionModel(source.readString()!!, source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ResellPermissionModel>(size)
        }
    }
}
