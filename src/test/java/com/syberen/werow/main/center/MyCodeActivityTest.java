package com.syberen.werow.main.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syberen.werow.JobSupport;
import com.syberen.werow.R;
import com.syberen.werow.bean.person.LoginData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 21: the QR image decodes to WeRow://<own id>; opened without extras the screen fetches the profile. */
public class MyCodeActivityTest extends JobSupport {

    @Test
    public void qrImageDecodesToOwnId() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCodeActivity.class)
                .putExtra("code_url", "").putExtra("code_name", "Anna").putExtra("code_id", anna.getuId());
        MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class, intent).setup().get();
        assertEquals("Anna", text(code, R.id.my_code_name_tv));
        assertEquals(code.getString(R.string.home_row_id, anna.getuId()), text(code, R.id.my_code_id_tv));
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.my_code_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // decode throws NotFoundException when no code can be found in the image, which fails the
        // test.
        assertEquals("WeRow://" + anna.getuId(), new QRCodeReader().decode(image).getText());
    }

    @Test
    public void withoutExtrasFetchesTheProfile() throws Exception {
        LoginData anna = signIn("13800000001", "Anna", "secret1");
        final MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        // The id label is the last thing filled in from the fetched profile, so waiting for it
        // means the reply has been handled.
        idleUntil(() -> code.getString(R.string.home_row_id, anna.getuId()).equals(text(code, R.id.my_code_id_tv)));
        assertEquals("Anna", text(code, R.id.my_code_name_tv));
        assertNotNull(server.lastRequest("userInfoNew/mod_currentInfo.l"));
    }
}
