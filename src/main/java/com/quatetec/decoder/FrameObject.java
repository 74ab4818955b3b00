/*
 * Carries one frame as either a byte array or a short array, together with a timestamp and a
 * key-frame flag; whichever array the chosen constructor did not receive stays null.
 */
package com.quatetec.decoder;

public class FrameObject {

    private byte[] mData= null;
    private short[] mShortData = null;
    private long mTimeStamp;

    private boolean isKeyFrame = false;

    /**
     * Takes only an int, so a timestamp outside the int range can be set only through a
     * constructor.
     */
    public void setTimeStamp(int timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setIframeTag(boolean keyFrame) {
        isKeyFrame = keyFrame;
    }

    public boolean getIframeTag() {
        return isKeyFrame;
    }

    public short[] getShortData()
    {
        return mShortData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public FrameObject(byte[] data, long timeStamp, boolean iFrame) {
        mTimeStamp = timeStamp;
        mData = data;
        isKeyFrame = iFrame;

    }

    public FrameObject(short[] data, long timeStamp, boolean iFrame) {
        mTimeStamp = timeStamp;
        mShortData = data;
        isKeyFrame = iFrame;
    }

}
