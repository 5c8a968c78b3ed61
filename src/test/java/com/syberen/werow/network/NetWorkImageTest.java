package com.syberen.werow.network;

import com.syberen.werow.JobSupport;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.person.LoginData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 31: NetWorkImage posts text parts, the appKey and file parts as multipart and reports the reply. */
public class NetWorkImageTest extends JobSupport {

    private static final String BASE = "http://www.rowing-club.example/tcBoat/";
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n'};

    private final List<NetResponseEvent> replies = new ArrayList<>();

    public void onEventMainThread(NetResponseEvent event) {
        replies.add(event);
    }

    @Test
    public void multipartCarriesTextAppKeyAndFilesAndReportsTheReply() throws Exception {
        LoginData me = signIn("13800000001", "Anna", "secret1");
        EventBus.getDefault().register(this);
        Map<String, String> text = new HashMap<>();
        text.put("phone", "13800000002");
        text.put("note", "划船");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Files.write(file.toPath(), PICTURE);
        new NetWorkImage().startPost(BASE + "userInfoNew/mod_sendsms.l", text,
                Collections.singletonMap("pic", Collections.singletonList(file)), "upload", "1");
        idleUntil(() -> replies.size() == 1);
        Map<String, String> sent = server.lastRequest("userInfoNew/mod_sendsms.l");
        assertEquals("划船", sent.get("note"));
        assertEquals(Base64.getEncoder().encodeToString(PICTURE), sent.get("pic"));
        // appKey: MD5 hex of the values in key order (note, phone), then the user id
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("划船13800000002" + me.getuId()).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("appKey"));
        assertEquals("upload", replies.get(0).getTag());
        assertEquals("101", GsonHelper.toType(replies.get(0).getResult(), BaseResponse.class).getMsgCode());
        assertNotNull(server.smsCode("13800000002"));

        // without the secret no appKey goes; a path the server lacks reports a null reply
        new NetWorkImage().startPost(BASE + "userInfoNew/mod_none.l", text, null, "missing", "0");
        idleUntil(() -> replies.size() == 2);
        assertFalse(server.lastRequest("userInfoNew/mod_none.l").containsKey("appKey"));
        assertEquals("missing", replies.get(1).getTag());
        assertNull(replies.get(1).getResult());
    }
}
