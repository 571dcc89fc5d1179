package com.zalvara.exafe.appdefence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalvara.exafe.common.CommonAPIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppDefenceTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void sessionFromLoginAnswerFillsTheModuleRequest() {
        String answer = "<RESPONSE><RESULT>00</RESULT><SESSION>S-42</SESSION></RESPONSE>";
        assertEquals("00", AppDefence.handleResponse(activity, "01001", answer));

        String request = AppDefence.loadXmlTemplate(activity, "02003.xml");
        assertTrue(request.contains("<SESSION>S-42</SESSION>"));
        assertTrue(request.contains("<OS>01</OS>"));
        assertTrue(request.contains("<TYPE>JS</TYPE>"));
        assertTrue(request.matches("(?s).*<BIT>(32|64)</BIT>.*"));
    }

    @Test
    public void failedHashCheckIsReportedAndAlerted() {
        String answer = "<RESPONSE><RESULT>99</RESULT><RESULTINFO>hash mismatch</RESULTINFO></RESPONSE>";
        assertEquals("06", AppDefence.handleResponse(activity, "03001", answer));
        assertEquals("06", CommonAPIManager.getAppDefenceResult());
        assertEquals("06 : hash mismatch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loginAnswerWithoutSessionAndMissingTemplate() {
        assertNull(AppDefence.loadXmlTemplate(activity, "no-such.xml"));
        assertEquals("00", AppDefence.handleResponse(activity, "01001", "<RESPONSE><RESULT>00</RESULT></RESPONSE>"));
        assertEquals("09", CommonAPIManager.getAppDefenceResult());
        assertEquals("Session value is null", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
