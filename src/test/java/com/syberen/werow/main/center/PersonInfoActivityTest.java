/*
 * Drives the profile screen end to end against the test back end. Anna signs in, the center tab is
 * opened so the main screen holds a center head view, and then the profile screen opens. A picture
 * file is handed back to the screen's content pick, and the test follows the upload request, the
 * stored head URL, and that URL reaching the profile, center and home head views. Last, the
 * nickname and code rows are clicked and the started intents are checked; the code screen gets the
 * same URL, name and id.
 */
package com.syberen.werow.main.center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;
import com.syberen.werow.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the profile; a picked picture becomes the head that center and home show; rows to nickname and QR code. */
public class PersonInfoActivityTest extends JobSupport {

    /** A 1 x 1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void pickedPictureBecomesTheHeadAndRowsOpenNicknameAndCode() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_center_ll).performClick();
        // Waiting for the center tab to show Anna keeps the center fragment's views in place
        // before the profile screen opens, since the center head is read again later.
        idleUntil(() -> main.findViewById(R.id.center_name_tv) != null && "Anna".equals(text(main, R.id.center_name_tv)));
        final PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        idleUntil(() -> "Anna".equals(text(info, R.id.person_info_nickname_tv)));
        assertEquals(anna.getuId(), text(info, R.id.person_info_id_tv));

        // The picture goes into the activity's cache directory so that a file URI can be handed
        // back as the pick result.
        File picture = new File(info.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        info.findViewById(R.id.person_info_head_ll).performClick();
        Intent pick = started(info);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil(() -> server.lastRequest("userInfo/mod_updatetop.l") != null);
        // The uploaded uIco must equal the constant text, so the screen sends the picked file's
        // bytes as that same Base64 string.
        assertEquals(PNG, server.lastRequest("userInfo/mod_updatetop.l").get("uIco"));
        // The head is read back from the server rather than built here, because the server turns
        // the upload into a stored URL ending in .png.
        final String head = call("userInfoNew/mod_currentInfo.l", anna).getAsJsonObject("data").get("uIco").getAsString();
        assertTrue(head.endsWith(".png"));
        // View tags hold the URL each head view was last given; both screens must take the new
        // head, not only the profile screen.
        idleUntil(() -> head.equals(tag(info, R.id.person_info_head_iv)) && head.equals(tag(main, R.id.center_head_iv)));
        // A resource id of -1 means the center head's drawable no longer comes from a resource, so
        // a loaded image has replaced the default one.
        idleUntil(() -> shadowOf(((ImageView) main.findViewById(R.id.center_head_iv)).getDrawable()).getCreatedFromResId() == -1);
        main.findViewById(R.id.main_home_ll).performClick();
        idleUntil(() -> head.equals(tag(main, R.id.home_head_iv)));

        info.findViewById(R.id.person_info_nickname_ll).performClick();
        assertEquals(NicknameActivity.class.getName(), started(info).getComponent().getClassName());
        info.findViewById(R.id.person_info_code_ll).performClick();
        Intent code = started(info);
        assertEquals(MyCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(head, code.getStringExtra("code_url"));
        assertEquals("Anna", code.getStringExtra("code_name"));
        assertEquals(anna.getuId(), code.getStringExtra("code_id"));
    }

    /**
     * Returns the tag of the view with that id; it throws if the activity has no such view.
     */
    private static Object tag(Activity activity, int id) {
        return activity.findViewById(id).getTag();
    }
}
