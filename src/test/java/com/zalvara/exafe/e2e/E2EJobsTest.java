package com.zalvara.exafe.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zalvara.exafe.common.exception.ExafeException;
import com.zalvara.exafe.e2e.api.E2EApiManager;
import com.zalvara.exafe.e2e.protocol.ProtocolManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * E2E encryption and the server request are refused: the tree has no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class E2EJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void e2eIsRefusedWithoutLicence() {
        try {
            E2EApiManager.e2eEncrypt(context, "1234");
            fail();
        } catch (ExafeException e) {
            assertEquals(1301, e.getErrorCode());
        }
        try {
            E2EApiManager.e2eDecrypt(context, "00");
            fail();
        } catch (ExafeException e) {
            assertEquals(1301, e.getErrorCode());
        }
    }

    @Test
    public void requestIsNotSentWithoutLicence() throws Exception {
        assertEquals("", ProtocolManager.requestServer(context, "http://127.0.0.1:9/", Collections.singletonMap("a", "b"), 100));
    }
}
