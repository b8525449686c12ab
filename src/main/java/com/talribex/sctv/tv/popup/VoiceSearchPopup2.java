/*
 * Runs speech recognition for a voice search. It scales the mic icon with input level, shows the
 * recognized text, and passes the final text to the activity through onSigmaEvent(2, text).
 * showPopup checks that recognition is available; if not, it shows a toast and closes. Otherwise
 * it moves the voice panel above its resting place and calls startRecognition. startRecognition
 * picks a recognition service, then asks for RECORD_AUDIO; on the first callback it builds the
 * intent, arms a 4-second timeout, installs the listener and starts listening. stopRecognition
 * clears timers, delivers any text once, cancels the recognizer and hides the popup. hidePopup in
 * turn calls stopRecognition and destroys the recognizer.
 */
package com.talribex.sctv.tv.popup;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VoiceSearchPopup2 extends PopupView {
    /**
     * This handler is created on first use in startRecognition. stopRunnable is posted on it,
     * while timeoutRunnable goes on ChannelPlayer's handler.
     */
    Handler handler = null;
    SpeechRecognizer recognizer = null;
    /**
     * isListening is set when the permission callback runs and cleared in stopRecognition. It
     * blocks re-entry into startRecognition and makes delivery in stopRecognition happen once.
     * recognitionStarted gates the cancel call.
     */
    boolean isListening = false, recognitionStarted = false;

    /**
     * This holds the latest partial or final text. It is reset in onReadyForSpeech, and
     * stopRecognition delivers it only when it is non-empty.
     */
    String recognizedText = "";

    /**
     * speechStarted becomes true in onReadyForSpeech; timeoutRunnable reads it to tell whether the
     * recognizer ever got ready.
     */
    boolean animateDelayed = false, speechStarted = false;

    public VoiceSearchPopup2(Context con) {
        super(con);
    }

    @Override
    public BaseView createContent() {
        BaseView view = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupVoiceSearch, null);
        return view;
    }

    @Override
    public void hidePopup() {
        // If still listening, stopRecognition clears isListening and then calls hidePopup again.
        // That nested call returns early from stopRecognition, destroys the recognizer and sets it
        // to null, so the outer null check skips a second destroy.
        super.hidePopup();
        stopRecognition();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void initViews() {
        setBackgroundColor(0);
    }

    @Override
    public void showPopup() {
        super.showPopup();
        if (!SpeechRecognizer.isRecognitionAvailable(ScreenScaler.activity.getApplicationContext())) {
            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.voiceSearchError));
            hidePopup();
        } else {
            // The panel sits 200 scaled units up until onReadyForSpeech animates it with
            // slideView.
            findViewById(ViewIds.voicePanel).setY(ScreenScaler.scaleSize(-200));
            startRecognition();
        }
    }


    public void startRecognition() {
        // Calls made while a session is listening are ignored.
        if (isListening) return;
        if (handler == null) {
            handler = new Handler();
        }

        // The recognizer is created when missing and reused until the popup hides. Preference order is the first package, then
        // the second, then any entry, in the unspecified order of the Hashtable keys. With no
        // services listed, the platform default is used.
        if (recognizer == null) {
            // Prefer a Google recognition service if one is installed
            List<ResolveInfo> services = ScreenScaler.activity.getApplicationContext().getPackageManager().queryIntentServices(new Intent("android.speech.RecognitionService"), 0);
            // The map is keyed by package name, so when one package lists several services, the
            // later one in the query result is kept.
            Hashtable<String, String> validApps = new Hashtable<>();
            for (ResolveInfo info : services) {
                if (info.serviceInfo != null) {
                    validApps.put(info.serviceInfo.packageName, info.serviceInfo.name);
                    ChannelPlayer.log("info.serviceInfo.packageName " + info.serviceInfo.packageName);
                }
            }
            if (validApps.size() > 0) {
                String packageName = "com.google.android.googlequicksearchbox";
                if (!validApps.containsKey(packageName)) {
                    packageName = "com.google.android.katniss";
                    if (!validApps.containsKey(packageName)) {
                        packageName = (String) validApps.keys().nextElement();
                    }
                }
                recognizer = SpeechRecognizer.createSpeechRecognizer(ScreenScaler.activity.getApplicationContext(), new ComponentName(packageName, validApps.get(packageName)));
            } else {
                // With no services found, the platform's default recognizer is created.
                recognizer = SpeechRecognizer.createSpeechRecognizer(ScreenScaler.activity.getApplicationContext());
            }

        }

        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // The first listener sets up and starts listening. The second listener only closes the
        // popup.
        ScreenScaler.activity.requestPermission(permissions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isListening = true;
                final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "vi");
                intent.putExtra(RecognizerIntent.EXTRA_RESULTS, "vi");
                // This second put replaces the earlier language-model value, so the intent carries
                // the free-form model.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Partial results are what drive onPartialResults and the one-second stop timer.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

                speechStarted = false;
                ChannelPlayer.getHandler().removeCallbacks(timeoutRunnable);
                // Removing first keeps only one timeout pending. If onReadyForSpeech has not run
                // within 4000 ms, an error toast is shown and recognition stops.
                ChannelPlayer.getHandler().postDelayed(timeoutRunnable, 4000);

                recognizer.setRecognitionListener(new RecognitionListener() {

                    @Override
                    public void onRmsChanged(float rmsdB) {
                        // Any positive level scales the mic icon to 1.2 over 100 ms; otherwise it
                        // returns to 1.
                        if (rmsdB > 0) {
                            TvHelper.scaleView(findViewById(ViewIds.micIcon), 100, 1.2f);
                        } else {
                            TvHelper.scaleView(findViewById(ViewIds.micIcon), 100, 1f);
                        }
                    }

                    @Override
                    public void onReadyForSpeech(Bundle bundle) {
                        speechStarted = true;
                        // The text is cleared at the start of each session, so earlier text is not
                        // delivered again.
                        recognizedText = "";
                        if (animateDelayed) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TvHelper.slideView(findViewById(ViewIds.voicePanel), 150, 0, 0);
                                }
                            }, 1000);
                        } else {
                            TvHelper.slideView(findViewById(ViewIds.voicePanel), 150, 0, 0);
                        }
                    }

                    @Override
                    public void onBeginningOfSpeech() {
                    }

                    @Override
                    public void onBufferReceived(byte[] buffer) {
                    }

                    @Override
                    public void onEndOfSpeech() {
                    }

                    @Override
                    public void onError(int error) {
                        // On any error, stopRecognition still delivers whatever partial text was
                        // already captured.
                        stopRecognition();
                    }

                    @Override
                    public void onResults(Bundle bundle) {
                        ArrayList<String> resultStrings = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (resultStrings != null) {
                            // Only the first final candidate is used.
                            recognizedText = (String) resultStrings.get(0);
                            ((TextView) findViewById(ViewIds.voiceResultText)).setText(recognizedText);

                        }
                        stopRecognition();
                    }

                    @Override
                    public void onPartialResults(Bundle partialResults) {
                        ArrayList<String> resultStrings = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (resultStrings != null) {
                            if (resultStrings.size() != 0) {

                                String firstResult = resultStrings.get(0);
                                String secondResult = null;
                                if (resultStrings.size() > 1) {
                                    secondResult = resultStrings.get(1);
                                }
                                // When two candidates exist, the second is shown. For example,
                                // ["a", "ab"] shows "ab"; a single ["a"] shows "a".
                                recognizedText = (secondResult != null) ? secondResult : firstResult;

                                ((TextView) findViewById(ViewIds.voiceResultText)).setText(recognizedText);
                                // Stop once no new partial result arrives for a second
                                handler.removeCallbacks(stopRunnable);
                                handler.postDelayed(stopRunnable, 1000);
                            }
                        }
                    }

                    @Override
                    public void onEvent(int arg0, Bundle arg1) {
                    }

                });
                // If startListening throws, isListening stays true and onReadyForSpeech never
                // runs. The 4000 ms timeout then stops the session.
                recognitionStarted = true;
                try {
                    recognizer.startListening(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });


    }

    public void stopRecognition() {

        // The handler is null when startRecognition never ran.
        if (handler != null) {
            handler.removeCallbacks(stopRunnable);
        }
        ChannelPlayer.getHandler().removeCallbacks(timeoutRunnable);
        // When not listening, only the timers are cleared. This makes repeated calls from errors,
        // results, timers and hidePopup harmless.
        if (!isListening) return;
        if (recognizedText.length() > 0) {
            // Text is delivered as event 2 before the recognizer is cancelled and the popup hides.
            ScreenScaler.activity.onSigmaEvent(2, recognizedText);
        }
        isListening = false;
        if (recognitionStarted) {
            recognizer.cancel();
            recognitionStarted = false;
        }
        // Detaching the listener stops late recognizer callbacks from reaching this popup.
        recognizer.setRecognitionListener(null);
        hidePopup();
    }

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecognition();
        }
    };
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Once speech has started, the timeout does nothing. Stopping then depends on results,
            // an error or stopRunnable.
            if (!speechStarted) {
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.voiceSearchError));

                stopRecognition();
            }
        }
    };


}
