package com.normelor.receive;

import java.io.File;

public class FileSizeUtils {
    public static final int SIZETYPE_KB = 2;

    /** Size of a file, or of a folder's files, in the unit named by sizeType, to 2 decimals. */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        if (sizeType == SIZETYPE_KB) {
            return Math.round(size * 100.0 / 1024) / 100.0;
        }
        return size;
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }
}
