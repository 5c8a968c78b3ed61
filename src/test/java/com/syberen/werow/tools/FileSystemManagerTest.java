package com.syberen.werow.tools;

import android.content.Context;

import com.syberen.werow.JobSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 31: each folder getter makes its folder under the app's storage root. */
public class FileSystemManagerTest extends JobSupport {

    @Test
    public void gettersMakeTheirFoldersUnderTheStorageRoot() {
        Context c = RuntimeEnvironment.getApplication();
        String root = FileUtil.getSDPath(c) + "/werow/";
        String[][] cases = {
                {FileSystemManager.getUserHeadPath(c), "image/head/"},
                {FileSystemManager.getScanImagePath(c), "image/scan_image/"},
                {FileSystemManager.getCodePath(c), "image/screen/"},
                {FileSystemManager.getCacheImgFilePath(c), "image/img/"},
                {FileSystemManager.getTemporaryPath(c), "image/temp/"},
                {FileSystemManager.getMallComplaintsPicPath(c, "10001"), "image/mallcomplaints/10001/pic/"},
                {FileSystemManager.getCrashPath(c), "crash/"},
                {FileSystemManager.getCacheUploadImgsFilePath(c), "formats/"},
                {FileSystemManager.getCacheUploadImgsPhotoFilePath(c), "MyPicture/"},
        };
        for (String[] folder : cases) {
            assertEquals(root + folder[1], folder[0]);
            assertTrue(folder[1], new File(folder[0]).isDirectory());
        }
    }
}
