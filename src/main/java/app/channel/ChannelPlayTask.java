/*
 * Turns a channel-play response into one outcome: a player launch through an Intent, a hand-off to
 * AdTrackingManager when the first source mode carries an ssaiConfig object, or a failure sent to
 * the callback with a toast. run reads the data object, records the channel and a watch event,
 * then takes the url, DRM info, start-over settings and quality from the first entry of
 * sourceModes only. Failures report (false, 404) to the callback; a launch never calls it. If data
 * is null, or sourceModes is null or empty, run ends with no report at all.
 */
package app.channel;

import android.content.Intent;
import android.os.Bundle;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import app.tracking2.AdTrackingManager;

import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.PlayerActivity;

class ChannelPlayTask implements Runnable {

    /**
     * Full server reply. Its data object drives everything, its top-level sourceVersion picks the
     * token and interactive rules, and on failure it is handed back unchanged to the callback.
     */
    final JsonObject response;
    /**
     * Copied from the constructor's fromStr and passed through untouched as the isFirstOpen extra.
     */
    final String isFirstOpen;
    /**
     * Read by run only to set the isReload extra on both launch paths.
     */
    final boolean isReload;
    /**
     * May be null; run calls it only on failure, and always as onResponse(false, 404, info,
     * response).
     */
    final ResponseCallback callback;
    /**
     * Handed to the callback unchanged alongside the 404 on each failure path.
     */
    final ResponseInfo info;

    ChannelPlayTask(JsonObject responseObj, String fromStr, boolean reloadFlag,
                    ResponseCallback callBack, ResponseInfo errorInfo) {
        response = responseObj;
        isFirstOpen = fromStr;
        isReload = reloadFlag;
        callback = callBack;
        info = errorInfo;
    }

    /**
     * response must not be null, since the very first step calls hasKey on it.
     */
    public void run() {
        if (response.hasKey("sourceVersion")) {
            ChannelPlayer.log("sourceVersion " + response.getString("sourceVersion"));
        }
        response.toString();
        JsonObject responseData = response.getObject("data");
        if (responseData != null) {
            // channelId is read without a presence check and feeds the extras, the watch event,
            // the saved preference and every failure report.
            String channelId = responseData.getString("channelId");

            Bundle extras = new Bundle();
            extras.putString("id", channelId);
            extras.putString("from", PlayerActivity.getFrom());
            // The watch event and the channelLast preference are recorded before any source
            // checks. They are kept even when the play later fails on DRM or an empty url, and
            // also when sourceModes is empty.
            ActivityEventReporter.addEvent("watch", "play", "live", channelId);
            String channelName = responseData.getString("channelName");
            TvHelper.savePrefGlobal("channelLast", channelId);
            // Index of this channel in ChannelCache, forwarded as the pressedIndex extra and to
            // the ad tracking listener.
            int pressedIndex = ChannelCache.getInstance().getPressedIndex(channelId);
            // Responses without a top-level sourceVersion count as v1. Only an exact "v2" switches
            // the token source and interactive handling further down.
            String sourceVersion = response.hasKey("sourceVersion") ?
                    response.getString("sourceVersion") : "v1";
            JsonObject sourceModes = responseData.getObject("sourceModes");
            // baseDrmInfo and currentProgram are optional. A null baseDrmInfo only omits the
            // baseDrm extra, and a null currentProgram leaves the program fields at their
            // defaults.
            JsonObject baseDrmInfo = responseData.getObject("baseDrmInfo");
            JsonObject currentProgram = responseData.getObject("currentProgram");

            // Only entry 0 of sourceModes is used here; the other modes reach the player solely
            // inside the serialized sourceModes extra.
            if (sourceModes != null && sourceModes.length() > 0) {
                JsonObject sources = sourceModes.getObjectAt(0).getObject("sources");
                JsonObject spilot = sourceModes.getObjectAt(0).getObject("spilot");
                // Stays empty unless the first mode has a spilot object with an id; sent as the
                // idSPilot extra.
                String spilotId = "";
                if (spilot != null && spilot.hasKey("id")) {
                    spilotId = spilot.getString("id");
                }

                // These three stay empty when the first mode has no sources. An empty url then
                // ends the run on a Source Empty branch.
                String url = "";
                String sourcesStr = "";
                String drmInfo = "";

                if (sources != null && sources.length() > 0) {
                    sourcesStr = sources.toString();
                    // The playback url is the first source's url. The whole sources object is also
                    // kept as text for the ad tracking listener.
                    url = sources.getObjectAt(0).getString("url");

                    // DRM info is looked at only when there is at least one source. Without
                    // sources, drmInfo stays empty and the DRM support check is skipped.
                    JsonObject drmInfoObj = sourceModes.getObjectAt(0).getObject("drmInfo");
                    if (drmInfoObj != null) {
                        String drmType = drmInfoObj.getString("drmType");
                        // An unsupported DRM type stops here with failure reported to the caller
                        // and a toast: no view report and no launch.
                        if (!DrmSupport.isSupportCached(drmType)) {
                            if (callback != null) {
                                callback.onResponse(false, 404, info, response);
                            }
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                            return;
                        }
                        // Stamps an absolute expiry in milliseconds from expire in seconds,
                        // default 86400. With no expire key, drmExpire becomes now plus 86,400,000
                        // ms, one day; expire 3600 gives now plus 3,600,000.
                        drmInfoObj.putLong("drmExpire", System.currentTimeMillis() + 1000 * drmInfoObj.getIntOr("expire", 86400));
                        // The amended object, drmExpire included, is what travels as the drmInfo
                        // extra.
                        drmInfo = drmInfoObj.toString();
                    }
                }

                // sourceId and qualityId both read the first mode's id, so they always carry the
                // same value; qualityName comes from its name.
                String sourceId = sourceModes.getObjectAt(0).getString("id");
                String qualityName = sourceModes.getObjectAt(0).getString("name");
                String qualityId = sourceModes.getObjectAt(0).getString("id");
                String queryKeyName = "";
                // Start-over defaults are startDuration -1, queryKeyName empty and minSeconds 30.
                // Each is replaced only if the startOver object has that key.
                int startDuration = -1;
                int minSeconds = 30;

                // startOver must be both present and non-null before its keys are read.
                if (sourceModes.getObjectAt(0).hasKey("startOver") && sourceModes.getObjectAt(0).getObject("startOver") != null) {
                    JsonObject startOverObj = sourceModes.getObjectAt(0).getObject("startOver");
                    if (startOverObj.hasKey("startDuration")) {
                        startDuration = startOverObj.getInt("startDuration");
                    }
                    if (startOverObj.hasKey("queryKeyName")) {
                        queryKeyName = startOverObj.getString("queryKeyName");
                    }
                    if (startOverObj.hasKey("minSeconds")) {
                        minSeconds = startOverObj.getInt("minSeconds");
                    }
                }

                // Program fields default to empty strings and 0 percent when currentProgram is
                // null or lacks a key. progressPercent goes out as the progress extra and
                // programName as programSub.
                String programName = "";
                String startTime = "";
                String endTime = "";
                int progressPercent = 0;

                if (currentProgram != null) {
                    if (currentProgram.hasKey("name")) {
                        programName = currentProgram.getString("name");
                    }
                    if (currentProgram.hasKey("startTime")) {
                        startTime = currentProgram.getString("startTime");
                    }
                    if (currentProgram.hasKey("endTime")) {
                        endTime = currentProgram.getString("endTime");
                    }
                    if (currentProgram.hasKey("progressPercent")) {
                        progressPercent = currentProgram.getInt("progressPercent");
                    }
                }

                // There are three branches. If ssaiConfig is present and an object, the run goes
                // to ad tracking. If it is present but null, it falls to the launch just below. If
                // it is absent, it uses the identical launch further down.
                if (sourceModes.getObjectAt(0).hasKey("ssaiConfig")) {
                    JsonObject ssaiConfig = sourceModes.getObjectAt(0).getObject("ssaiConfig");
                    if (ssaiConfig != null) {
                        // 10 applies only when the key is missing; a present key is read with
                        // getIntOr and -1 as its fallback.
                        int intervalTrackingSeconds = 10;
                        if (ssaiConfig.hasKey("intervalTrackingSeconds")) {
                            intervalTrackingSeconds = ssaiConfig.getIntOr("intervalTrackingSeconds", -1);
                        }

                        if (url.length() > 0) {
                            // On this path the task starts no activity itself. AdTrackingManager
                            // gets the url plus a PlaybackSessionListener holding this task and
                            // every value gathered above, including drmInfo and the start-over
                            // settings.
                            AdTrackingManager.getInstance().init(url,
                                    new PlaybackSessionListener(this, channelId, responseData, pressedIndex,
                                            channelName, sourceVersion, programName, startTime, endTime,
                                            progressPercent, qualityName, qualityId, sourceModes,
                                            intervalTrackingSeconds, baseDrmInfo, sourcesStr, spilotId,
                                            startDuration, queryKeyName, minSeconds, drmInfo, sourceId));
                        } else {
                            // On an empty url the caller gets (false, 404), the view is reported
                            // as Source Empty, the failure is logged and the sourceEmpty toast is
                            // shown. This same sequence closes each branch that lacks a url.
                            if (callback != null) {
                                callback.onResponse(false, 404, info, response);
                            }
                            ChannelPlayer.reportView(channelId, "Source Empty", "");
                            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
                            ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.sourceEmpty));
                        }
                    } else {
                        if (url.length() > 0) {
                            // Builds the player intent for activityClass(9). Both launch blocks
                            // fill the same extras in the same order.
                            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                            intent.putExtra("id", channelId);
                            // Integer flags in data become booleans: only a value of 1 gives true,
                            // and a missing key reads as 0, so false.
                            intent.putExtra("akamaiAnalytic", responseData.getIntOr("akamaiAnalytic", 0) == 1);
                            intent.putExtra("assetId", responseData.getString("assetId", ""));
                            intent.putExtra("streamRootP2P", responseData.getIntOr("streamRootP2P", 0) == 1);
                            intent.putExtra("muxId", responseData.getString("muxId", ""));
                            intent.putExtra("p2p", responseData.getIntOr("p2p", 0) == 1);
                            intent.putExtra("shls", responseData.getIntOr("shls", 0) == 1);
                            intent.putExtra("pressedIndex", pressedIndex);
                            intent.putExtra("name", channelName);
                            intent.putExtra("showInfo", true);
                            intent.putExtra("url", url);
                            intent.putExtra("isFirstOpen", isFirstOpen);
                            intent.putExtra("sourceVersion", sourceVersion);
                            intent.putExtra("thumbnail", responseData.getString("thumbnail"));
                            intent.putExtra("programSub", programName);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("progress", progressPercent);
                            intent.putExtra("qualityName", qualityName);
                            intent.putExtra("qualityId", qualityId);
                            // The whole sourceModes array is sent as JSON text, so the player sees
                            // every mode, not just the first one used here.
                            intent.putExtra("sourceModes", sourceModes.toString());

                            // kplusValidation, sourceExtra and guestControl are copied as JSON
                            // text only when data has the key, so the player gets no such extra
                            // otherwise.
                            if (responseData.hasKey("kplusValidation")) {
                                intent.putExtra("kplusValidation", responseData.getObject("kplusValidation").toString());
                            }
                            if (baseDrmInfo != null) {
                                intent.putExtra("baseDrm", baseDrmInfo.toString());
                            }

                            // sourceModes.length() is already known to be positive here, so only
                            // the sources key decides whether this extra is sent.
                            if (sourceModes.length() > 0 && sourceModes.getObjectAt(0).hasKey("sources")) {
                                intent.putExtra("sources", sourceModes.getObjectAt(0).getObject("sources").toString());
                            }
                            intent.putExtra("idSPilot", spilotId);

                            // isP2P is sent as an int and only when present, unlike the p2p
                            // boolean above, which is always sent.
                            if (responseData.hasKey("isP2P")) {
                                intent.putExtra("isP2P", responseData.getInt("isP2P"));
                            }
                            intent.putExtra("startDuration", startDuration);
                            intent.putExtra("queryKeyName", queryKeyName);
                            intent.putExtra("minSeconds", minSeconds);
                            // categories is always set, as an empty string when the key is
                            // missing.
                            if (responseData.hasKey("categories")) {
                                intent.putExtra("categories", responseData.getString("categories", ""));
                            } else {
                                intent.putExtra("categories", "");
                            }
                            if (responseData.hasKey("sourceExtra")) {
                                intent.putExtra("sourceExtra", responseData.getObject("sourceExtra").toString());
                            }
                            intent.putExtra("isReload", isReload);

                            // For v2 the jwtToken extra carries multiScreenToken; any other
                            // version uses jwtToken. Either way it falls back to an empty string.
                            if (sourceVersion.equals("v2")) {
                                intent.putExtra("jwtToken", responseData.getString("multiScreenToken", ""));
                            } else {
                                intent.putExtra("jwtToken", responseData.getString("jwtToken", ""));
                            }
                            intent.putExtra("drmInfo", drmInfo);
                            intent.putExtra("sourceId", sourceId);
                            // checkContinueTime is added only when present; no default is supplied
                            // from here.
                            if (responseData.hasKey("checkContinueTime")) {
                                intent.putExtra("checkContinueTime", responseData.getInt("checkContinueTime"));
                            }
                            // adTagUrl and skipTime come from ChannelPlayer's static fields, not
                            // from this response.
                            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
                            if (responseData.hasKey("guestControl")) {
                                intent.putExtra("guestControl", responseData.getObject("guestControl").toString());
                            }
                            // Every launch from this task sends type 1; the detail launch in
                            // VodDetailCallback sends type 2.
                            intent.putExtra("type", 1);
                            // endToken is an absolute time in ms, requestInterval seconds after
                            // now with a default of 10. With the default it is now plus 10,000 ms.
                            intent.putExtra("endToken", System.currentTimeMillis() + 1000 * responseData.getIntOr("requestInterval", 10));
                            // showPhoneInterval and showPhoneTime arrive in seconds and are
                            // converted to ms, so 30 becomes 30,000.
                            intent.putExtra("showPhoneInterval", responseData.getLong("showPhoneInterval") * 1000L);
                            intent.putExtra("showPhoneTime", responseData.getLong("showPhoneTime") * 1000L);
                            intent.putExtra("extension", responseData.getString("extension"));

                            // v2 sends interactiveData and interactiveExtraData whenever each
                            // exists. Other versions send interactiveData only when the
                            // interactive flag is 1. In both cases interactiveUrl comes from the
                            // androidInterativeUrl preference, defaulting to empty.
                            if (sourceVersion.equals("v2")) {
                                JsonObject interactiveData = responseData.getObject("interactiveData");
                                if (interactiveData != null) {
                                    intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                    intent.putExtra("interactiveData", interactiveData.toString());
                                }
                                JsonObject interactiveExtraData = responseData.getObject("interactiveExtraData");
                                ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraData);
                                if (interactiveExtraData != null) {
                                    intent.putExtra("interactiveExtraData", interactiveExtraData.toString());
                                }
                            } else if (responseData.getIntOr("interactive", 0) == 1) {
                                intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                intent.putExtra("interactiveData", responseData.getObject("interactiveData").toString());
                            }
                            // The flag is added only when the current activity is already a
                            // PlayerActivity. After the new player starts, the application's play
                            // activities are destroyed through destroyAllPlayActivity.
                            if (ScreenScaler.activity instanceof PlayerActivity) {
                                // FLAG_ACTIVITY_CLEAR_TOP
                                intent.addFlags(67108864);
                            }
                            ScreenScaler.activity.startActivity(intent);
                            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                        } else {
                            // This is the same failure sequence as for an empty url on the ad
                            // tracking path.
                            if (callback != null) {
                                callback.onResponse(false, 404, info, response);
                            }
                            ChannelPlayer.reportView(channelId, "Source Empty", "");
                            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
                            ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.sourceEmpty));
                        }
                    }
                } else {
                    // Reached when the first mode has no ssaiConfig key. This block repeats the
                    // launch above extra for extra, so a change to one must be mirrored in the
                    // other.
                    if (url.length() > 0) {
                        Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                        intent.putExtra("id", channelId);
                        intent.putExtra("akamaiAnalytic", responseData.getIntOr("akamaiAnalytic", 0) == 1);
                        intent.putExtra("assetId", responseData.getString("assetId", ""));
                        intent.putExtra("streamRootP2P", responseData.getIntOr("streamRootP2P", 0) == 1);
                        intent.putExtra("muxId", responseData.getString("muxId", ""));
                        intent.putExtra("p2p", responseData.getIntOr("p2p", 0) == 1);
                        intent.putExtra("shls", responseData.getIntOr("shls", 0) == 1);
                        intent.putExtra("pressedIndex", pressedIndex);
                        intent.putExtra("name", channelName);
                        intent.putExtra("showInfo", true);
                        intent.putExtra("url", url);
                        intent.putExtra("isFirstOpen", isFirstOpen);
                        intent.putExtra("sourceVersion", sourceVersion);
                        intent.putExtra("thumbnail", responseData.getString("thumbnail"));
                        intent.putExtra("programSub", programName);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        intent.putExtra("progress", progressPercent);
                        intent.putExtra("qualityName", qualityName);
                        intent.putExtra("qualityId", qualityId);
                        intent.putExtra("sourceModes", sourceModes.toString());

                        // Optional objects are again copied only when their keys exist.
                        if (responseData.hasKey("kplusValidation")) {
                            intent.putExtra("kplusValidation", responseData.getObject("kplusValidation").toString());
                        }
                        if (baseDrmInfo != null) {
                            intent.putExtra("baseDrm", baseDrmInfo.toString());
                        }

                        if (sourceModes.length() > 0 && sourceModes.getObjectAt(0).hasKey("sources")) {
                            intent.putExtra("sources", sourceModes.getObjectAt(0).getObject("sources").toString());
                        }
                        intent.putExtra("idSPilot", spilotId);

                        if (responseData.hasKey("isP2P")) {
                            intent.putExtra("isP2P", responseData.getInt("isP2P"));
                        }
                        intent.putExtra("startDuration", startDuration);
                        intent.putExtra("queryKeyName", queryKeyName);
                        intent.putExtra("minSeconds", minSeconds);
                        if (responseData.hasKey("categories")) {
                            intent.putExtra("categories", responseData.getString("categories", ""));
                        } else {
                            intent.putExtra("categories", "");
                        }
                        if (responseData.hasKey("sourceExtra")) {
                            intent.putExtra("sourceExtra", responseData.getObject("sourceExtra").toString());
                        }
                        intent.putExtra("isReload", isReload);

                        // Token choice by sourceVersion follows the same rule as in the block
                        // above.
                        if (sourceVersion.equals("v2")) {
                            intent.putExtra("jwtToken", responseData.getString("multiScreenToken", ""));
                        } else {
                            intent.putExtra("jwtToken", responseData.getString("jwtToken", ""));
                        }
                        intent.putExtra("drmInfo", drmInfo);
                        intent.putExtra("sourceId", sourceId);
                        if (responseData.hasKey("checkContinueTime")) {
                            intent.putExtra("checkContinueTime", responseData.getInt("checkContinueTime"));
                        }
                        intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                        intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
                        if (responseData.hasKey("guestControl")) {
                            intent.putExtra("guestControl", responseData.getObject("guestControl").toString());
                        }
                        intent.putExtra("type", 1);
                        // The same expiry rule applies: requestInterval seconds ahead, 10 s by
                        // default.
                        intent.putExtra("endToken", System.currentTimeMillis() + 1000 * responseData.getIntOr("requestInterval", 10));
                        intent.putExtra("showPhoneInterval", responseData.getLong("showPhoneInterval") * 1000L);
                        intent.putExtra("showPhoneTime", responseData.getLong("showPhoneTime") * 1000L);
                        intent.putExtra("extension", responseData.getString("extension"));

                        // Interactive extras follow the same v2 and interactive-flag rule as
                        // above.
                        if (sourceVersion.equals("v2")) {
                            JsonObject interactiveData = responseData.getObject("interactiveData");
                            if (interactiveData != null) {
                                intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                intent.putExtra("interactiveData", interactiveData.toString());
                            }
                            JsonObject interactiveExtraData = responseData.getObject("interactiveExtraData");
                            ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraData);
                            if (interactiveExtraData != null) {
                                intent.putExtra("interactiveExtraData", interactiveExtraData.toString());
                            }
                        } else if (responseData.getIntOr("interactive", 0) == 1) {
                            intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                            intent.putExtra("interactiveData", responseData.getObject("interactiveData").toString());
                        }
                        if (ScreenScaler.activity instanceof PlayerActivity) {
                            // FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(67108864);
                        }
                        ScreenScaler.activity.startActivity(intent);
                        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                    } else {
                        // An empty url without ssaiConfig ends with the same (false, 404), Source
                        // Empty report, log and toast.
                        if (callback != null) {
                            callback.onResponse(false, 404, info, response);
                        }
                        ChannelPlayer.reportView(channelId, "Source Empty", "");
                        ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
                        ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.sourceEmpty));
                    }
                }
            }
        }
    }
}
