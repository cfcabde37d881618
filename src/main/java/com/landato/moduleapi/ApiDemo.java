/*
 * Exposes identity verification and document OCR flows to a web-view host. Each public jsmethod_
 * entry first loads that call's parameters into the instance fields with checkParameters. It then
 * replies with an error object if authKey or outOrderId is empty. Otherwise it configures an
 * AuthBuilder from the fields and launches the flow on the host activity. The SDK's result string
 * comes back through OnResultListener, is parsed as JSON and sent to the same UZModuleContext as a
 * success. The fields are shared by all entries and overwritten on every call, so they hold only
 * the latest call's options.
 */
package com.landato.moduleapi;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.authreal.api.VideoParameter;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module bound to one UZWebView; each public jsmethod_ method receives a UZModuleContext
 * carrying the caller's parameters and reports back through it.
 */
public class ApiDemo extends UZModule {

    /**
     * Parameter names looked up by checkParameters; changing a value changes the key callers must
     * send, while the trailing comments give each option's meaning.
     */
    private static final String AUTH_KEY = "authKey";                       //客户accessKey
    private static final String OUT_ORDER_ID = "outOrderId";                //外部流水号
    private static final String NOTIFY_URL = "notifyUrl";                   //回调地址
    private static final String SIGN = "sign";                              //签名
    private static final String SIGN_TIME = "signTime";                     //签名时间
    private static final String PARTNER_ORDER_ID = "partnerOrderId";        //客户外部流水号
    private static final String BASE64_DATA = "imageBase64String";          //自带照数据
    private static final String ID_NAME = "idName";                         //姓名
    private static final String ID_NUMBER = "idNumber";                     //身份证号
    private static final String SAFE_MODE = "safeMode";                     //安全模式
    private static final String CLEARNESS_TYPE = "clearnessType";           //图片质量阀值
    private static final String IS_MANUAL = "isManual";                     //是否支持手动上传
    private static final String OPEN_EDIT_ID = "canEditIDNumber";           //是否允许手动编辑身份证号
    private static final String IS_SINGLE_FRONT = "isSingleFront";          //是否支持单面识别
    private static final String OPEN_LOCAL_ALBUM = "isOpenLocalAlbum";      //是否支持本地相册
    private static final String OPEN_VIBRATE = "isOpenVibrate";             //是否开启震动
    private static final String OPEN_LIVE_VOICE = "isOpenLivenessVoice";    //是否开启声音
    private static final String OPEN_FLASH_LIGHT = "isOpenFlashlight";      //是否开启闪光灯

    /**
     * Log tag used by log() and by every result callback.
     */
    private static final String TAG = ApiDemo.class.getSimpleName();

    /**
     * Text options from the latest call; checkParameters stores an empty string, never null, for
     * any key the caller left out.
     */
    private String pubKey;
    private String outOrderId;
    private String notifyUrl;
    private String sign;
    private String signTime;
    private String partnerOrderId;
    private String idName;
    private String idNo;
    private String imageBase64;

    /**
     * Numeric and switch options from the latest call, each with a default applied in
     * checkParameters when the key is absent.
     */
    private int safeMode;
    private int clearnessType;
    private boolean isSingle;
    private boolean isManual;
    private boolean isEditID;
    private boolean isOpenVibrate;
    private boolean isOpenFlashlight;
    private boolean isOpenLocalAlbum;
    private boolean isOpenLivenessVoice;

    /**
     * Despite its name this only reads values, it rejects nothing: every one of the eighteen
     * fields is reassigned on each call, so nothing from an earlier call survives. Missing keys
     * fall back to an empty string for text, 0 for safeMode, 10 for clearnessType, true for
     * isManual and isOpenFlashlight, and false for the other switches. The required-key checks
     * happen afterwards in each entry method.
     */
    private void checkParameters(UZModuleContext context) {
        pubKey = context.optString(AUTH_KEY, "");
        outOrderId = context.optString(OUT_ORDER_ID, "");
        notifyUrl = context.optString(NOTIFY_URL, "");
        signTime = context.optString(SIGN_TIME, "");
        sign = context.optString(SIGN, "");
        imageBase64 = context.optString(BASE64_DATA, "");
        partnerOrderId = context.optString(PARTNER_ORDER_ID, "");
        idName = context.optString(ID_NAME, "");
        idNo = context.optString(ID_NUMBER, "");

        safeMode = context.optInt(SAFE_MODE, 0);
        // The 10 is passed unchanged to setOCRClarityLevel by faceAuth and idCardOCR; no other
        // entry reads it.
        clearnessType = context.optInt(CLEARNESS_TYPE, 10);
        isManual = context.optBoolean(IS_MANUAL, true);
        isEditID = context.optBoolean(OPEN_EDIT_ID, false);

        // isSingle is read only by the driving and vehicle licence entries.
        isSingle = context.optBoolean(IS_SINGLE_FRONT, false);
        isOpenVibrate = context.optBoolean(OPEN_VIBRATE, false);
        isOpenFlashlight = context.optBoolean(OPEN_FLASH_LIGHT, true);
        isOpenLocalAlbum = context.optBoolean(OPEN_LOCAL_ALBUM, false);
        isOpenLivenessVoice = context.optBoolean(OPEN_LIVE_VOICE, false);
    }


    /**
     * Writes the current options as one multi-line info message. authKey and sign are shown as
     * "***" when set and as nothing when empty, so their values never reach the log. Every other
     * field, including the full base64 image string, is written as-is. It reads the fields, so it
     * reflects only what the last checkParameters call stored.
     */
    private void log() {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("authKey: ").append(TextUtils.isEmpty(pubKey) ? "" : "***").append("\n")
                .append("outOrderId: ").append(outOrderId).append("\n")
                .append("notifyUrl: ").append(notifyUrl).append("\n")
                .append("sign: ").append(TextUtils.isEmpty(sign) ? "" : "***").append("\n")
                .append("signTime: ").append(signTime).append("\n")
                .append("partnerOrderId: ").append(partnerOrderId).append("\n")
                .append("imageBase64String: ").append(imageBase64).append("\n")
                .append("idName: ").append(idName).append("\n")
                .append("idNo: ").append(idNo).append("\n")
                .append("safeMode: ").append(safeMode).append("\n")
                .append("isSingle: ").append(isSingle).append("\n")
                .append("isManual: ").append(isManual).append("\n")
                .append("isOpenVibrate: ").append(isOpenVibrate).append("\n")
                .append("isOpenFlashlight: ").append(isOpenFlashlight).append("\n")
                .append("isOpenLocalAlbum: ").append(isOpenLocalAlbum).append("\n")
                .append("isOpenLivenessVoice: ").append(isOpenLivenessVoice);

        Log.i(TAG, logBuilder.toString());
    }


    /**
     * The web view is handed to UZModule, which supplies activity() and mContext used below.
     */
    public ApiDemo(UZWebView webView) {
        super(webView);
    }

    /*
        测试人脸核身及SDK异常
     */
    public void jsmethod_faceAuth(final UZModuleContext moduleContext) {
        // Must run before the checks below, because they test the fields this call fills; skipping
        // it would validate the previous call's values.
        checkParameters(moduleContext);

        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        // Both possible error replies are built up front; only one is sent, and only when its
        // check fails.
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            // authKey is tested before outOrderId, so a call missing both gets only the 900008
            // reply. The same object is passed as both error arguments, and the method returns
            // before any SDK call.
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        // This four-argument constructor carries no sign or signTime; those are used only by the
        // licence and bank card entries. On a result, the string is parsed to JSON and sent as a
        // success, then logged with one-space indentation.
        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // All options are set before the launching call at the end. This flow uses the safe mode,
        // OCR clarity, manual OCR and ID-number editing options, but not isSingle.
        builder.setLiveSafeMode(safeMode);
        builder.setOCRClarityLevel(clearnessType);
        builder.isOpenVibrate(isOpenVibrate);
        builder.isOpenLocalAlbum(isOpenLocalAlbum);
        builder.isOpenFlashlight(isOpenFlashlight);
        builder.isOpenLivenessVoice(isOpenLivenessVoice);
        builder.canEditIDNumber(isEditID);
        builder.isManualOCR(isManual);
        builder.faceAuth(activity());
    }

    /*
        测试轻量级接口
     */
    public void jsmethod_faceAuthSimple(final UZModuleContext moduleContext) {
        // Same parameter loading and required-key checks as jsmethod_faceAuth; only the builder
        // setup after them differs.
        checkParameters(moduleContext);

        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The name and number are passed when either one is non-empty. For example, idName "A"
        // with no idNumber still calls setIDCard("A", "") with an empty number. When both are
        // empty, no ID card is set.
        if (!TextUtils.isEmpty(idName) || !TextUtils.isEmpty(idNo)) {
            builder.setIDCard(idName, idNo);
        }
        // The lightweight flow takes only safe mode, voice and vibration from the options;
        // flashlight, album and clarity are ignored here.
        builder.setLiveSafeMode(safeMode);
        builder.isOpenLivenessVoice(isOpenLivenessVoice);
        builder.isOpenVibrate(isOpenVibrate);
        builder.faceAuthSimple(activity());

    }


    /*
        测试银行卡识别
     */
    public void jsmethod_bankCardOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        // This six-argument constructor also passes the sign and signTime strings. They are not
        // checked, so they arrive empty when the caller omits them.
        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // isManual feeds the bank-card-specific manual switch here, in place of isManualOCR used
        // by the face and ID card entries.
        builder.isSupportManualBank(isManual);
        builder.isOpenVibrate(isOpenVibrate);
        builder.isOpenFlashlight(isOpenFlashlight);
        builder.isOpenLocalAlbum(isOpenLocalAlbum);
        builder.bankCardOCR(activity());
    }

    /*
        测试驾驶证识别
     */
    public void jsmethod_driveLicenseOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);
        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The generic isManual and isSingle options are mapped onto the driving licence switches.
        // With defaults, manual upload is on and single-front is off.
        builder.isSupportManualDrive(isManual);
        builder.setSingleDriveFront(isSingle);
        builder.isOpenLocalAlbum(isOpenLocalAlbum);
        builder.isOpenFlashlight(isOpenFlashlight);
        builder.isOpenVibrate(isOpenVibrate);
        // The entry and its JS name use "driveLicense", but the SDK call is driveLicenceOCR.
        builder.driveLicenceOCR(activity());
    }

    /**
     * 测试行驶证识别
     */
    public void jsmethod_vehicleLicenseOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, sign, signTime, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same mapping as the driving licence entry, applied to the vehicle-licence-specific
        // switches.
        builder.isSupportManualVehicle(isManual);
        builder.setSingleVehicleFront(isSingle);
        builder.isOpenLocalAlbum(isOpenLocalAlbum);
        builder.isOpenFlashlight(isOpenFlashlight);
        builder.isOpenVibrate(isOpenVibrate);
        builder.vehicleLicenceOCR(activity());
    }


    /*
        测试身份证识别
     */
    public void jsmethod_idCardOCR(final UZModuleContext moduleContext) {
        checkParameters(moduleContext);

        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Uses the same manual and clarity setters as faceAuth, then launches idSingleRecognize.
        builder.isManualOCR(isManual);
        builder.setOCRClarityLevel(clearnessType);
        builder.isOpenLocalAlbum(isOpenLocalAlbum);
        builder.isOpenFlashlight(isOpenFlashlight);
        builder.isOpenVibrate(isOpenVibrate);
        builder.idSingleRecognize(activity());
    }


    /*
        测试人证比对
     */
    public void jsmethod_faceCompare(final UZModuleContext moduleContext) {
        // The flow launched here is faceIdentify with a VideoParameter, not faceAuth; authKey and
        // outOrderId are still required.
        checkParameters(moduleContext);
        //异常返回信息举例
        JSONObject paramsErrorJSON = new JSONObject();
        JSONObject orderParamsErrorJSON = new JSONObject();
        try {
            paramsErrorJSON.put("ret_code", "900008");
            paramsErrorJSON.put("ret_msg", "authKey不能为空");
            orderParamsErrorJSON.put("ret_code", "900009");
            orderParamsErrorJSON.put("ret_msg", "outOrderId不能为空");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //检测参数的合法性
        if (TextUtils.isEmpty(pubKey)) {
            moduleContext.error(paramsErrorJSON, paramsErrorJSON, true);
            return;
        }
        if (TextUtils.isEmpty(outOrderId)) {
            moduleContext.error(orderParamsErrorJSON, orderParamsErrorJSON, true);
            return;
        }

        AuthBuilder builder = new AuthBuilder(outOrderId, pubKey, notifyUrl, new OnResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    moduleContext.success(resultJSON, true);
                    Log.i(TAG, "result " + resultJSON.toString(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //自带底照进行人证识别
        VideoParameter parameter = VideoParameter.getInstance();

        // The parameter is one shared instance, so an empty value clears what an earlier call
        // set. With both empty, the parameter is passed without either value set.
        if (!TextUtils.isEmpty(partnerOrderId)) {
            // partnerOrderId is stored on the parameter, not passed to the builder.
            parameter.setLinkOrderid(partnerOrderId);
        } else {
            parameter.setLinkOrderid(null);
        }
        if (!TextUtils.isEmpty(imageBase64)) {
            parameter.setCustomerBitmap64(imageBase64);
        } else {
            parameter.setCustomerBitmap64(null);
        }

        // Apart from the parameter object, safe mode is the only option this comparison flow
        // applies.
        builder.setLiveSafeMode(safeMode);
        builder.faceIdentify(activity(), parameter);
    }


    /**
     * 检查SDK需要的权限
     */
    private boolean checkSDKPermissions() {
        // Starts at true so that below Android 6.0 (API 23) the method reports the camera as
        // usable without checking, since runtime permission grants start at that version.
        boolean cameraPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraPermission = ActivityCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!cameraPermission) {
                // The request only asks; the user's answer arrives later through the activity's
                // permission-result callback under request code 100. A false return therefore
                // means "not granted yet", not "denied".
                ActivityCompat.requestPermissions(mContext, new String[]{android.Manifest.permission.CAMERA},
                        100);
            }
        }
        return cameraPermission;
    }
}
