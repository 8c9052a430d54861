package com.galnevan.android.mtk.biometrics;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fingerprint image.
 *
 */
public class PBBiometryImage implements Parcelable {
    private byte data[];
    private int imageWidth;
    private int imageHeight;

    /**
     * Get the image data.
     *
     * @return the image data.
     *
     */
    public byte[] getData() {
        return data;
    }
    
    /**
     * Get the image width.
     *
     * @return the image width.
     *
     */
    public int getImageWidth() {
        return imageWidth;
    }
    
    /**
     * Get the image height.
     *
     * @return the image height.
     *
     */
    public int getImageHeight() {
        return imageHeight;
    }
  
    /**
     * Get the image data as a bitmap.
     *
     * @return the image bitmap.
     *
     */
    public Bitmap getBitmap() {
        // Each byte is one 8-bit gray pixel, expanded to opaque ARGB with the same value in R, G
        // and B. For example, 0x80 becomes 0xff808080. createBitmap needs data.length of at least
        // width * height.
        int[] img = new int[data.length];
        for (int i=0;i<data.length;i++)
            img[i] = 0xff000000 | (data[i] & 0xff) << 16 | (data[i] & 0xff) << 8 | (data[i] & 0xff);
        return Bitmap.createBitmap(img, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Construct a new Biometry image.
     *
     * @param data the image data.
     * @param w the image width.
     * @param h the image height.
     *
     */    
    public PBBiometryImage(byte[] data, int w, int h) {
        this.data = data;
        imageWidth = w;
        imageHeight = h;
    }
    
    @SuppressWarnings("unused")
    private PBBiometryImage(Parcel in) {
        readFromParcel(in);
    }
    
    public int describeContents() {
        return 0;
    }

    /**
     * Save object to the specified parcel.
     *
     * @param parcel the parcel.
     *
     * @param flags no flags.
     *
     */
    public void writeToParcel(Parcel parcel, int flags) {
        // The length is written first so readFromParcel can allocate an array of exactly that size
        // before readByteArray.
        parcel.writeInt(data.length);
        parcel.writeByteArray(data);
        // Width and height follow the data, in the same order readFromParcel reads them.
        parcel.writeInt(imageWidth);
        parcel.writeInt(imageHeight);
    }
    
    /**
     * Restore the object's values from the specified parcel.
     *
     * @param parcel the parcel.
     *
     */
    public void readFromParcel(Parcel parcel) {
        int len = parcel.readInt();
        data = new byte[len];
        parcel.readByteArray(data);
        imageWidth = parcel.readInt();
        imageHeight = parcel.readInt();
    }

    public static final Parcelable.Creator<PBBiometryImage> CREATOR = 
            new Parcelable.Creator<PBBiometryImage>() {

        public PBBiometryImage createFromParcel(Parcel in) {
            return new PBBiometryImage(in);
        }

        public PBBiometryImage[] newArray(int size) {
            return new PBBiometryImage[size];
        }
    };
    
}
