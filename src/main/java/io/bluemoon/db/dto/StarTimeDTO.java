package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A member's daily star time, "h:mm" in starTimeText (hour 0-11); it comes twice a day, AM and PM.
 * amPm picks one of the two (0 AM, 1 PM); while it is unset (-1) the occurrence nearest to the
 * server's now is meant. isAlarmAM/isAlarmPM are the member's alarm settings.
 */
public class StarTimeDTO implements Parcelable {

    public static final String NAME = StarTimeDTO.class.getName();

    public int artistID;
    public int artistPersonalID;
    public int tagPresetID;
    public String starTimeText;
    public boolean isAlarmAM;
    public boolean isAlarmPM;
    /** Server clock minus device clock, in ms. */
    public int serverTimeOffset;
    private int amPm = -1;

    public StarTimeDTO() {
    }

    /**
     * Copies amPm too, so the copy points at the same AM/PM slot.
     */
    public StarTimeDTO(StarTimeDTO other) {
        artistID = other.artistID;
        artistPersonalID = other.artistPersonalID;
        tagPresetID = other.tagPresetID;
        starTimeText = other.starTimeText;
        isAlarmAM = other.isAlarmAM;
        isAlarmPM = other.isAlarmPM;
        serverTimeOffset = other.serverTimeOffset;
        amPm = other.amPm;
    }

    /**
     * Alarms stay off, the offset stays 0 and amPm stays unset, so the nearest occurrence is
     * meant.
     */
    public static StarTimeDTO fromArtistDTO(ArtistDTO artistDTO) {
        StarTimeDTO dto = new StarTimeDTO();
        dto.artistID = artistDTO.artistID;
        dto.artistPersonalID = artistDTO.artistPersonalID;
        dto.tagPresetID = artistDTO.tagPresetID;
        dto.starTimeText = artistDTO.starTimeText;
        return dto;
    }

    /**
     * getCalendar and getRequestCode expect -1 (nearest), 0 (AM) or 1 (PM).
     */
    public void setAM_PM(int amPm) {
        this.amPm = amPm;
    }

    /**
     * The part before the first colon, modulo 12: "12:05" gives 0 and "9:30" gives 9. Text that is
     * not a number throws NumberFormatException.
     */
    public int getHour() {
        return Integer.parseInt(starTimeText.split(":")[0].trim()) % 12;
    }

    /**
     * The part after the first colon: "9:05" gives 5. Text without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getMin() {
        return Integer.parseInt(starTimeText.split(":")[1].trim());
    }

    /**
     * The hour on a 12-hour clock face: 0 shows as 12.
     */
    public int getHourToPrint() {
        return getHour() == 0 ? 12 : getHour();
    }

    public long getTimeInMillis() {
        return getCalendar().getTimeInMillis();
    }

    /**
     * The star time as a number, e.g. 201703250902 for 2017-03-25 09:02.
     */
    public long getYyyyMMddHHmm() {
        Calendar c = getCalendar();
        // Calendar.MONTH counts from 0, hence the + 1.
        return c.get(Calendar.YEAR) * 100000000L + (c.get(Calendar.MONTH) + 1) * 1000000L
                + c.get(Calendar.DAY_OF_MONTH) * 10000L + c.get(Calendar.HOUR_OF_DAY) * 100L + c.get(Calendar.MINUTE);
    }

    /**
     * One code per member and AM/PM slot, so each daily alarm can be replaced or cancelled alone.
     */
    public int getRequestCode() {
        // For tagPresetID 37, AM gives 370 and PM gives 371. An unset amPm falls into the AM slot,
        // 370.
        return tagPresetID * 10 + Math.max(amPm, 0);
    }

    private Calendar getCalendar() {
        // now is taken on the server's clock. An int offset in ms spans about ±24.8 days.
        long now = System.currentTimeMillis() + serverTimeOffset;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        // With amPm unset, this first sets the AM hour; the loops below then shift it. A PM slot
        // gives hours 12 to 23.
        c.set(Calendar.HOUR_OF_DAY, getHour() + 12 * Math.max(amPm, 0));
        c.set(Calendar.MINUTE, getMin());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // With amPm set, the result is today's date at that time, even when it has already passed.
        if (amPm < 0) {
            // The nearest of the occurrences every 12 hours around now.
            while (c.getTimeInMillis() - now > 6 * 3600000L)
                c.add(Calendar.HOUR_OF_DAY, -12);
            // Together with the loop above, this leaves c within six hours of now. For example,
            // star time 9:30 at 20:00 starts at 09:30 (10.5 h back), then moves to 21:30. A gap of
            // exactly six hours stays as it is.
            while (now - c.getTimeInMillis() > 6 * 3600000L)
                c.add(Calendar.HOUR_OF_DAY, 12);
        }
        return c;
    }

    /**
     * Reads in writeToParcel's order; amPm is kept, so a passed instance keeps its slot.
     */
    protected StarTimeDTO(Parcel in) {
        artistID = in.readInt();
        artistPersonalID = in.readInt();
        tagPresetID = in.readInt();
        starTimeText = in.readString();
        isAlarmAM = in.readByte() != 0;
        isAlarmPM = in.readByte() != 0;
        serverTimeOffset = in.readInt();
        amPm = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(artistID);
        dest.writeInt(artistPersonalID);
        dest.writeInt(tagPresetID);
        dest.writeString(starTimeText);
        dest.writeByte((byte) (isAlarmAM ? 1 : 0));
        dest.writeByte((byte) (isAlarmPM ? 1 : 0));
        dest.writeInt(serverTimeOffset);
        dest.writeInt(amPm);
    }

    public static final Parcelable.Creator<StarTimeDTO> CREATOR = new Parcelable.Creator<StarTimeDTO>() {
        @Override
        public StarTimeDTO createFromParcel(Parcel in) {
            return new StarTimeDTO(in);
        }

        @Override
        public StarTimeDTO[] newArray(int size) {
            return new StarTimeDTO[size];
        }
    };

    @Override
    public String toString() {
        return "StarTimeDTO{artistPersonalID=" + artistPersonalID + ", tagPresetID=" + tagPresetID
                + ", starTimeText='" + starTimeText + "', isAlarmAM=" + isAlarmAM + ", isAlarmPM=" + isAlarmPM
                + ", amPm=" + amPm + '}';
    }
}
