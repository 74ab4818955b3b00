/*
 * Checks FileSizeUtils.getFileOrFilesSize with type 2 on a single file and on a folder whose
 * second file sits in a sub-folder.
 */
package com.normelor.receive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileSizeUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Type 2 is KB (BrowserPicActivity labels it "kb"), for a file and for a folder's files. */
    @Test
    public void type2IsKbOfFileOrFolder() throws Exception {
        File folder = tmp.newFolder("pics");
        File a = new File(folder, "a.jpg");
        Files.write(a.toPath(), new byte[1536]);
        new File(folder, "sub").mkdir();
        Files.write(new File(folder, "sub/b.jpg").toPath(), new byte[2048]);
        // 1536 bytes over 1024 gives exactly 1.5, so the delta can be 0.
        assertEquals(1.5, FileSizeUtils.getFileOrFilesSize(a.getPath(), 2), 0);
        // The folder total includes its sub-folder's file: (1536 + 2048) / 1024 = 3.5.
        assertEquals(3.5, FileSizeUtils.getFileOrFilesSize(folder.getPath(), 2), 0);
    }
}
