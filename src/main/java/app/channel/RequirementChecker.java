/*
 * Checks a list of playback requirements (DRM scheme, HDCP level, rootStatus, Android SDK level)
 * against the device, then either runs onSuccess or shows a popup. Requirements are checked in
 * order, and the first unmet one stops the loop. HDCP checks compare against a level cached by
 * loadHdcpLevel from SigmaHelper, so loadHdcpLevel must run first.
 */
package app.channel;

import android.os.Build;
import android.view.View;

import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.tv.popup.MessagePopup2;
import com.altevel.drm.SigmaHelper;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;

public class RequirementChecker {

    private static String hdcpLevel = "";
    private static String hdcpDetail = "";

    /**
     * requirements is read as an array of objects that each have a type and a value; a null list
     * succeeds at once.
     */
    public static void checkRequirements(JsonObject requirements, final Runnable onSuccess, final Runnable onFailure) {
        ChannelPlayer.log("checkRequirement: " + requirements);

        if (requirements != null) {
            for (int i = 0; i < requirements.length(); i++) {
                JsonObject req = requirements.getObject(i);
                String type = req.getString("type");

                if (type.equals("drm")) {
                    String drmValue = req.getString("value");
                    if (!DrmSupport.isSupportCached(drmValue)) {
                        String errorMsg = DrmSupport.resolveSchemeValue(drmValue);
                        // This error popup wires onSuccess to its first button and onFailure to
                        // its second, so the user can still proceed past an unmet requirement.
                        showErrorPopup(errorMsg, onSuccess, onFailure);
                        return;
                    }
                } else if (type.equals("HDCPLevel")) {
                    String v = req.getString("value");
                    if (!isHdcpSatisfied(v)) {
                        // Unlike the other failures, the HDCP popup only offers onFailure.
                        showHdcpPopup(getHdcpErrorMessage(v), onFailure);
                        return;
                    }
                } else if (type.equals("rootStatus")) {
                    int v = req.getInt("value");

                    // A value of 0 requires isVerified to be false, and a value of 1 requires it
                    // to be true; any other value passes.
                    if (v == 0 && ScreenScaler.isVerified() == true)  {
                        showErrorPopup(TvHelper.getStringRes(StringIds.rootStatusOffRequired), onSuccess, onFailure);
                        return;
                    } else if (v == 1 && ScreenScaler.isVerified() == false) {
                        showErrorPopup(TvHelper.getStringRes(StringIds.rootStatusOnRequired), onSuccess, onFailure);
                        return;
                    }
                } else if (type.equals("androidVersion")) {
                    int griffinVersionRequired = req.getInt("value");
                    // The value is a minimum API level: 26 on an SDK 24 device fails, while 24
                    // passes.
                    if (griffinVersionRequired > Build.VERSION.SDK_INT) {
                        showErrorPopup(TvHelper.getStringRes(StringIds.androidVersionTooLow), onSuccess, onFailure);
                        return;
                    }
                }  else {
                    showErrorPopup(TvHelper.getStringRes(StringIds.unsupportedRequirement), onSuccess, onFailure);
                    return;
                }
            }
        }
        onSuccess.run();
    }

    public static void reloadHdcpLevel() {
        loadHdcpLevel(false);
    }

    /**
     * force clears both fields, but hdcpLevel is refilled at once, so only hdcpDetail stays
     * cleared.
     */
    public static void loadHdcpLevel(boolean force) {
        if (force) {
            hdcpLevel = "";
            hdcpDetail = "";
        }
        hdcpLevel = SigmaHelper.hdcpLevelSupported();
    }

    /**
     * The argument is not used; every level gets the same message.
     */
    public static String getHdcpErrorMessage(String hdcpValue) {
        return TvHelper.getStringRes(StringIds.hdcpNotSupported);
    }

    /**
     * The check passes when the cached level, compared as a Version2, is greater than or equal to
     * the required one. hdcpLevel stays empty until loadHdcpLevel runs.
     */
    public static boolean isHdcpSatisfied(String reqValue) {
        DrmSupport.Version2 versionTarget = new DrmSupport.Version2(reqValue);
        DrmSupport.Version2 v = new DrmSupport.Version2(hdcpLevel);
        return v.compareTo(versionTarget) >= 0;
    }

    private static void showErrorPopup(String message, final Runnable onOkay, final Runnable onClose) {
        ConfirmPopup2 confirmPopup = new ConfirmPopup2(ScreenScaler.activity, "", message);
        confirmPopup.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkay != null) onOkay.run();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClose != null) onClose.run();
            }
        });
        confirmPopup.showPopup();
    }

    private static void showHdcpPopup(String message, final Runnable onClose) {
        MessagePopup2 messagePopup = new MessagePopup2(ScreenScaler.activity, message);
        messagePopup.showOkButton();
        messagePopup.setOnClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClose != null) onClose.run();
            }
        });
        messagePopup.showPopup();
    }
}
