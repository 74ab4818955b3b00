/*
 * A plain data holder for one image's name, date, size and path, filled through setters; of the
 * four, only the path has a getter, so only the path can be read back here.
 */
package com.normelor.receive;

/** One image of the snapshot grid. */
public class BrowserPicViewModel {
    private String picName;
    private String picDate;
    private String picSize;
    private String picPath;

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setPicDate(String picDate) {
        this.picDate = picDate;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
