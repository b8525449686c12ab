/*
 * Reacts to a VOD detail response, always hiding the loading indicator first. With HTTP 200 and an
 * OK body, a programInfo object in data goes to ProgramGuidePopup. Otherwise playType, "detail"
 * when absent, picks the action. "playNow" hands playback to ChannelPlayer.sendEvent with resume
 * values, "explore" fetches recommendations and opens an explore screen, and anything else opens a
 * detail screen. A non-200 code shows an error; a 200 whose body fails isResponseOk does nothing
 * further.
 */
package app.channel;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.player.PlaybackController;

import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.popup.ProgramGuidePopup;

class VodDetailCallback implements ResponseCallback {

    /**
     * id, contextString and pressedIndex are read later by VodUserStateCallback through its owner
     * reference when the signed-in play path completes.
     */
    final String id;
    final String contextString;
    final int pressedIndex;

    VodDetailCallback(String id, String ctxStr, int pressedIndex) {
        this.id = id;
        contextString = ctxStr;
        this.pressedIndex = pressedIndex;
    }

    public void onResponse(boolean success, int httpCode, ResponseInfo errorInfo, JsonObject response) {
        ChannelPlayer.hideLoading();
        ChannelPlayer.log("fGetVODDetail: showMovie " + httpCode + " \n" + response);

        if (httpCode == 200) {
            if (ChannelPlayer.isResponseOk(response)) {
                JsonObject data = response.getObject("data");

                // programInfo takes precedence: when it is present, playType is never read.
                if (data.hasKey("programInfo")) {
                    ProgramGuidePopup.requestProgramFromJson(data.getObject("programInfo"));
                } else {
                    String playType = data.getString("playType", "detail");

                    int relatedDuration;
                    int relatedEpisode;
                    int i;

                    if (playType.equals("playNow")) {
                        String title = data.getString("title");
                        // With an empty id nothing is requested or played, and the loading
                        // indicator stays hidden.
                        if (id.length() > 0) {
                            ChannelPlayer.showLoading();

                            // With a token, resume state comes from the server. Without one, it is
                            // looked up in PlaybackController.watchedEntries.
                            if (ChannelPlayer.hasToken()) {
                                ApiRequests.fetchVodExtras(ScreenScaler.activity, id, new VodUserStateCallback(this, title, data));
                            } else {
                                // These are the defaults when no entry matches: relatedDuration 0
                                // and relatedEpisode 1. VodUserStateCallback sends -1 values
                                // instead when server state is missing.
                                i = 0;
                                relatedDuration = 0;
                                relatedEpisode = 1;

                                // The first entry whose name equals id wins. Its duration field is
                                // passed as relatedEpisode and its position field as
                                // relatedDuration.
                                while (i < PlaybackController.watchedEntries.size()) {
                                    if (id.equals(PlaybackController.watchedEntries.get(i).name)) {
                                        relatedEpisode = PlaybackController.watchedEntries.get(i).duration;
                                        relatedDuration = PlaybackController.watchedEntries.get(i).position;
                                        break;
                                    }
                                    i++;
                                }

                                // relatedDuration is passed before relatedEpisode, the same
                                // argument order VodUserStateCallback uses for its resume values.
                                ChannelPlayer.sendEvent(id, contextString, title, pressedIndex, relatedDuration, relatedEpisode, ChannelPlayer.parseMetadata(data));
                            }
                        }
                    } else {
                        if (playType.equals("explore")) {
                            // The explore screen opens only once recommendations arrive. That
                            // reply is judged by isResponseOk alone; its HTTP code is not checked.
                            ApiRequests.fetchRecommendations(ScreenScaler.activity, 1, "", id, "", new ResponseCallback() {
                                public void onResponse(boolean expSuccess, int expHttpCode, ResponseInfo expErrorInfo, JsonObject expResponse) {
                                    ChannelPlayer.log("fGetExplores: " + expResponse);
                                    if (ChannelPlayer.isResponseOk(expResponse)) {
                                        Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(25));
                                        intent.putExtra("id", id);
                                        // detail here is the data object of the outer response,
                                        // while the default detail launch sends the whole
                                        // response.
                                        intent.putExtra("detail", response.getObject("data").toString());
                                        intent.putExtra("explore_data", expResponse.getObject("data").toString());
                                        ScreenScaler.activity.startActivity(intent);
                                        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllReelActivity();
                                    } else {
                                        ChannelPlayer.showError(expResponse);
                                    }
                                }
                            });
                        } else {
                            // Used for "detail" and any unknown playType. It opens
                            // activityClass(6) with type 2, then destroys the application's movie
                            // and play activities.
                            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(6));
                            intent.putExtra("id", id);
                            intent.putExtra("detail", response.toString());
                            intent.putExtra("type", 2);
                            intent.putExtra("contextString", contextString);
                            ScreenScaler.activity.startActivity(intent);
                            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllMovieActivity();
                            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                        }
                    }
                }
            }
        } else {
            // Non-200 replies go to showError. The explore callback uses showError only for bodies
            // failing isResponseOk.
            ChannelPlayer.showError(response);
        }
    }
}
