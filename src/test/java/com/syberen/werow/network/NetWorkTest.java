package com.syberen.werow.network;

import com.syberen.werow.JobSupport;
import com.syberen.werow.bean.BaseResponse;
import com.syberen.werow.bean.NetResponseEvent;
import com.syberen.werow.bean.person.LoginData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 31: NetWork.startPostForCrash posts text, the user's credentials and file parts and reports the reply. */
public class NetWorkTest extends JobSupport {

    private final List<NetResponseEvent> replies = new ArrayList<>();

    public void onEventMainThread(NetResponseEvent event) {
        replies.add(event);
    }

    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, '\r', '\n'};

    @Test
    public void postForCrashSendsFilesWithTheCredentials() throws Exception {
        LoginData me = signIn("13800000001", "Anna", "secret1");
        EventBus.getDefault().register(this);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crash.png");
        Files.write(file.toPath(), PICTURE);
        new NetWork().startPostForCrash("http://www.rowing-club.example/tcBoat/userInfo/mod_updatetop.l",
                Collections.singletonMap("note", "crash"), Collections.singletonMap("uIco", Collections.singletonList(file)), "crash", "1");
        idleUntil(() -> replies.size() == 1);
        assertEquals("crash", server.lastRequest("userInfo/mod_updatetop.l").get("note"));
        assertEquals(Base64.getEncoder().encodeToString(PICTURE), server.lastRequest("userInfo/mod_updatetop.l").get("uIco"));
        assertEquals("101", GsonHelper.toType(replies.get(0).getResult(), BaseResponse.class).getMsgCode());
        assertTrue(call("userInfoNew/mod_currentInfo.l", me).getAsJsonObject("data").get("uIco").getAsString().endsWith(".png"));
    }
}
