/*
 * Holds one chunk of audio bytes and its timestamp; the constructor stores the caller's array
 * reference rather than a copy.
 */
package com.quatetec.decoder;

public class AudioObject {
    public long mTimeStamp;
    public byte[] mData;

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public byte[] getData() {
        return mData;
    }

    public AudioObject(byte[] data, long timeStamp) {
        mTimeStamp = timeStamp;
        mData = data;
    }
}
