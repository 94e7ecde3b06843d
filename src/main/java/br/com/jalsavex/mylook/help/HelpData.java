/*
 * Carries the three resource ids of one help page (background, overlay, text) and flattens them
 * into a Parcel so a page fragment can keep them in its arguments. A value of -1 in any slot marks
 * that slot as absent.
 */
package br.com.jalsavex.mylook.help;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpData implements Parcelable {

    int imageBackground;
    int overlayImage;
    int helpText;

    public HelpData(int imageBackground,int overlayImage,int helpText){
        this.imageBackground = imageBackground;
        this.overlayImage = overlayImage;
        this.helpText = helpText;
    }

    protected HelpData(Parcel in) {
        // The ids travel as one three-element int array, so this array's length and the index
        // order must match writeToParcel.
        int[] data = new int[3];
        in.readIntArray(data);
        imageBackground = data[0];
        overlayImage = data[1];
        helpText = data[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{imageBackground,overlayImage,helpText});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HelpData> CREATOR = new Creator<HelpData>() {
        @Override
        public HelpData createFromParcel(Parcel in) {
            return new HelpData(in);
        }

        @Override
        public HelpData[] newArray(int size) {
            return new HelpData[size];
        }
    };
}
