/*
 * Pairs a block of video bytes with a channel number and a timestamp; all three are set once in
 * the constructor and are exposed only through getters.
 */
package com.quatetec.decoder;

public class VideoObject {

    private byte[] mdata;

    private int mChannel;
    private long mTimeStamp;

    public VideoObject(byte[] data, int channel, long timeStamp) {
        mdata = data;
        mChannel = channel;
        mTimeStamp = timeStamp;
    }

    public byte[] getData() {
        return mdata;
    }

    public int getChhannel() {
        return mChannel;
    }

    public long getTimeStamp()
    {
        return mTimeStamp;
    }

}
