/*
 * Fills the cache folders with files of known size and checks the size the settings screen shows.
 * It then checks that clearing deletes the cache folder and resets the label, and that two rows
 * each start their own screen.
 */
package com.syberen.werow.main.center;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.tools.FileSystemManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 22: the settings show the cache size, clear empty the cache folder, and the rows open their screens. */
public class PersonDoActivityTest extends JobSupport {

    @Test
    public void showsAndClearsTheCacheAndOpensItsRows() throws Exception {
        File cache = new File(FileSystemManager.getCacheFilePath(RuntimeEnvironment.getApplication()));
        // 512 KiB + 256 KiB = 786432 bytes, which shows as "0.75MB" when 1 MB is 1048576 bytes.
        // Both files are counted, so the image folder is inside the cache folder.
        write(new File(FileSystemManager.getCacheImgFilePath(RuntimeEnvironment.getApplication()), "a.jpg"), 512 * 1024);
        write(new File(cache, "b.bin"), 256 * 1024);
        PersonDoActivity settings = Robolectric.buildActivity(PersonDoActivity.class).setup().get();
        assertEquals("0.75MB", text(settings, R.id.person_do_clear_tv));

        settings.findViewById(R.id.person_do_clear_ll).performClick();
        // Clearing removes the cache folder itself, not only its files.
        assertFalse(cache.exists());
        assertEquals("0MB", text(settings, R.id.person_do_clear_tv));

        Object[][] rows = {{R.id.person_do_update_password_ll, ResetPasswordActivity.class},
                {R.id.person_do_machine_ll, PersonMachineActivity.class}};
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), started(settings).getComponent().getClassName());
        }
    }

    /**
     * Writes zero bytes of the given count. FileOutputStream makes no folders, so the parent
     * folder must already exist.
     */
    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }
}
