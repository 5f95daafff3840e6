/*
 * A point on the map (id, name, direction, longitude, latitude and marker value) that can be
 * passed through a Parcel, for example between Android components in Intent extras.
 */
package com.dranonex.yeosubus.map;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableMapPointInfo implements Parcelable {
	public String id;
	public String name;
	public String direction = "";
	public double lon; //경도
	public double lat; //위도
	public int marker;
	
	public static final Parcelable.Creator<ParcelableMapPointInfo> CREATOR = new Parcelable.Creator<ParcelableMapPointInfo>() {
		  // Fields are read in exactly the order writeToParcel writes them; changing either order
		  // without the other would shift values into the wrong fields.
		  public ParcelableMapPointInfo createFromParcel(Parcel pc) {
			  ParcelableMapPointInfo obj = new ParcelableMapPointInfo();
			  obj.id = pc.readString();
			  obj.name = pc.readString();
			  // A parcelled null is read back as null here, so the empty-string default of
			  // direction does not survive that case.
			  obj.direction = pc.readString();
			  obj.lon = pc.readDouble();
			  obj.lat = pc.readDouble();
			  obj.marker = pc.readInt();
		    return obj;
		  }
		  public ParcelableMapPointInfo[] newArray(int size) {
		    return new ParcelableMapPointInfo[size];
		  }
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(direction);
		dest.writeDouble(lon);
		dest.writeDouble(lat);
		dest.writeInt(marker);
	}
}
