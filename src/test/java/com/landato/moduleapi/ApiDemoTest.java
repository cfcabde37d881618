package com.landato.moduleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 30-36: each flow starts with the page's options and its result reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class ApiDemoTest {
    /**
     * Each entry is {ok, ret} as passed to the reply callback; err and the delete flag are
     * dropped. JUnit gives each test a fresh list, and the loops clear it before each method.
     */
    private final List<Object[]> replies = new ArrayList<>();

    private void call(String method, String json) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiDemo demo = new ApiDemo(new UZWebView(activity, new AppInfo(), "."));
        ApiDemo.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(demo,
                new UZModuleContext(new JSONObject(json), (ok, ret, err, delete) ->
                        replies.add(new Object[]{ok, ret})));
    }

    @Test
    public void eachFlowForwardsItsResult() throws Exception {
        // Each row holds the page method, the flow name the answer must give, the option key sent,
        // its JSON value, and the ret key that must echo it. For example, the idCardOCR row sends
        // clearnessType:5 and expects flow idSingleRecognize with ocrClarityLevel 5.
        String[][] flows = {
                {"faceAuth", "faceAuth", "isOpenVibrate", "true", "openVibrate"},
                {"faceAuthSimple", "faceAuthSimple", "idName", "\"Ann\"", "idName"},
                {"faceCompare", "faceIdentify", "partnerOrderId", "\"p1\"", "linkOrderId"},
                {"idCardOCR", "idSingleRecognize", "clearnessType", "5", "ocrClarityLevel"},
                {"bankCardOCR", "bankCardOCR", "sign", "\"s\"", "sign"},
                {"driveLicenseOCR", "driveLicenceOCR", "isSingleFront", "true", "singleDriveFront"},
                {"vehicleLicenseOCR", "vehicleLicenceOCR", "isSingleFront", "true", "singleVehicleFront"}};
        for (String[] f : flows) {
            replies.clear();
            // Builds lenient JSON with single quotes and bare keys, which org.json's parser
            // accepts. The faceAuth row gives {authKey:'k',outOrderId:'o',isOpenVibrate:true}.
            call(f[0], "{authKey:'k',outOrderId:'o'," + f[2] + ":" + f[3] + "}");
            // The page method name is the failure message, and exactly one reply is expected per
            // call.
            assertEquals(f[0], 1, replies.size());
            JSONObject ret = (JSONObject) replies.get(0)[1];
            assertEquals(true, replies.get(0)[0]);
            assertEquals(f[1], ret.get("flow"));
            assertEquals("k", ret.get("authKey"));
            assertEquals("o", ret.get("orderId"));
            // Quotes are stripped from the sent value and the returned value is turned to text. So
            // the quoted Ann compares as Ann, and true or 5 compare as the strings true or 5.
            assertEquals(f[3].replace("\"", ""), ret.get(f[4]).toString());
        }
    }

    @Test
    public void faceCompareKeepsNoEarlierPhotoOrOrderId() throws Exception {
        // The first call gives a partner order id and a non-empty photo string.
        call("faceCompare", "{authKey:'k',outOrderId:'o1',partnerOrderId:'p1',imageBase64String:'AAAA'}");
        call("faceCompare", "{authKey:'k',outOrderId:'o2'}");
        JSONObject second = (JSONObject) replies.get(1)[1];
        assertEquals(false, second.get("hasPhoto"));
        assertTrue(second.isNull("linkOrderId"));
    }

    @Test
    public void emptyKeyOrOrderIdStartsNoFlow() throws Exception {
        for (String m : new String[]{"faceAuth", "faceAuthSimple", "faceCompare", "idCardOCR",
                "bankCardOCR", "driveLicenseOCR", "vehicleLicenseOCR"}) {
            replies.clear();
            // Each method gets two calls: first an empty authKey with an order id, then a key with
            // no outOrderId at all.
            call(m, "{authKey:'',outOrderId:'o'}");
            call(m, "{authKey:'k'}");
            assertEquals(m, 2, replies.size());
            assertEquals(false, replies.get(0)[0]);
            // ret_code is compared as a string: "900008" for the empty key and, below, "900009"
            // for the missing order id.
            assertEquals("900008", ((JSONObject) replies.get(0)[1]).get("ret_code"));
            assertEquals(false, replies.get(1)[0]);
            assertEquals("900009", ((JSONObject) replies.get(1)[1]).get("ret_code"));
        }
    }
}
