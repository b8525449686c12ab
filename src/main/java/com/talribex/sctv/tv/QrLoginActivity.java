/*
 * Runs a TV login screen that shows a server-issued QR code with a live expiry countdown and
 * accepts a six-digit code, either typed on an on-screen keypad or pushed over the socket as
 * package type 4. Typed or pushed digits live in codeInput and are mirrored one per box into code1
 * to code6. Submitting a code calls verifyReportEvent; a 200 reply with data opens a confirmation
 * popup whose first button calls getFlight and closes the screen when the reply carries status 0.
 * Two CountDownTimers drive QR refresh and failure retry; onStop cancels them, and onRestart
 * requests the QR again.
 */
package com.talribex.sctv.tv;

import android.os.CountDownTimer;
import android.view.View;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.channel.SocketManager;
import app.focus.FocusListener;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVNumberInput;

/**
 * Listens to the shared SocketManager instance from onCreated until onDestroy.
 */
public class QrLoginActivity extends PopupKeyActivity implements SocketManager.PackageListener {

    private BaseImageView bimgQR;
    private TVBaseButton btnOk;
    private TVNumberInput tvNumberInput;
    /**
     * Single-character boxes: box n shows the n-th character of codeInput, or is blank when the
     * code is shorter.
     */
    private BaseEditText code1, code2, code3, code4, code5, code6;

    /**
     * Counts down the current QR code's remaining seconds and requests a new QR when it finishes;
     * null until the first successful fetch that carries remainingSeconds.
     */
    private CountDownTimer remainCountDownQR = null;
    /**
     * Five-second delay started after a fetch fails with ec -1; when it finishes it calls showQR
     * again.
     */
    private CountDownTimer countDownTimeOut = null;
    /**
     * Shared by the keypad listener, the socket handler and both verify paths; the keypad caps it
     * at six digits, but a socket package may set any length.
     */
    private String codeInput = "";

    @Override
    public int layoutId(){
        return LayoutIds.qrLogin;
    }

    @Override
    protected void onCreated() {
        SocketManager.getInstance().addPackageListener(this);
        // initView must run first, because fillData and action use the fields it assigns.
        initView();

        fillData();
        action();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the shared SocketManager stops delivering packages to
        // this screen.
        SocketManager.getInstance().removePackageListener(this);
        super.onDestroy();
    }

    /**
     * Wires the OK button, the keypad's clear and number callbacks, then leaves the keypad
     * focused.
     */
    private void action() {
        // Swaps the button between a filled drawable when focused and a transparent outline when
        // not; initView starts it filled.
        btnOk.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnOk.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnOk.setBackground(ButtonDrawables.transparentOutlineButton());
            }
        });
        btnOk.setNextFocus(tvNumberInput, true);
        btnOk.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length checks run before any request: an empty code gives the enter-code toast,
                // and anything other than six characters, e.g. "123" or a longer socket code,
                // gives the invalid-code toast.
                if (codeInput.length() == 0) {
                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.enterCode));
                    return;
                }
                if(codeInput.length() != 6){
                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.invalidCode));
                    return;
                }

                // The callback hides the loading indicator first, whatever the status.
                showLoading();
                ApiRequests.verifyReportEvent(ScreenScaler.activity, codeInput, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject resp) {
                        hideLoading();
                        ChannelPlayer.log("fGetTicket: " + resp);
                        // A 200 reply without a data key shows nothing; non-200 replies go to the
                        // else branch.
                        if (statusCode == 200) {
                            if (resp.hasKey("data")) {
                                JsonObject data = resp.getJsonObject("data");
                                // Stored in the field so the nested getFlight callback and the
                                // second button listener reach and hide this same popup; a later
                                // verify replaces the reference.
                                popupAccept = new ConfirmPopup2(ScreenScaler.activity, "Thông báo", "Xác nhận đăng nhập trên thiết bị\n" + data.optString("guestInfo", ""), new ActionCallback() {
                                    @Override
                                    public void onAction() {}
                                });
                                // The first listener confirms by calling getFlight with the same
                                // codeInput; the second only hides the popup.
                                popupAccept.setButtonListeners(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApiRequests.getFlight(ScreenScaler.activity, codeInput, new ResponseCallback() {
                                            @Override
                                            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject resp) {
                                                // Only a 200 reply whose status key holds 0 stops
                                                // the timers and finishes the screen; any other
                                                // reply leaves it open.
                                                if (statusCode == 200) {
                                                    if(resp.hasKey("status")){
                                                        int status = resp.optInt("status", 0);
                                                        if(status == 0) {
                                                            doFinish();
                                                            finish();
                                                        }
                                                    }
                                                }

                                                // Runs on every reply, including after finish, so
                                                // the popup is dismissed and any server message is
                                                // toasted.
                                                popupAccept.hidePopup();
                                                if(resp.hasKey("message")) {
                                                    ChannelPlayer.showToast(resp.getString("message"));
                                                }
                                            }
                                        });
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupAccept.hidePopup();
                                    }
                                });
                                popupAccept.showPopup();
                            }
                        } else {
                            // ec -1 gets a generic request-failed toast; other codes show the
                            // server message when one is present.
                            int ec = resp.getInt("ec");
                            if (ec == -1){
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.requestFailed));
                            }else if (resp.hasKey("message")) {
                                ChannelPlayer.showToast(resp.getString("message"));
                            }
                        }
                    }
                });
            }
        });

        tvNumberInput.setOnClear(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear resets the code and all six boxes together, so the display and codeInput
                // stay in step.
                codeInput = "";
                code1.setText("");
                code2.setText("");
                code3.setText("");
                code4.setText("");
                code5.setText("");
                code6.setText("");
            }
        });
        tvNumberInput.setListener(new TVNumberInput.NumberInputListener() {
            @Override
            public void onNumberKey(int number) {
                // A negative key removes the last digit
                if(number >= 0){
                    // Digits past the sixth are ignored, so the keypad never makes codeInput
                    // longer than six.
                    if (codeInput.length() < 6) {
                        codeInput = codeInput + String.valueOf(number);
                    }
                }else{
                    // Removing from an empty code does nothing.
                    if(codeInput.length() > 0) {
                        codeInput = codeInput.substring(0, codeInput.length() - 1);
                    }
                }

                // Reaching six digits takes focus off the keypad and refreshes the OK button; e.g.
                // "12345" plus key 6 gives "123456" and triggers this.
                if(codeInput.length() >= 6) {
                    tvNumberInput.onFocusLost();
                    btnOk.refresh();
                }

                // Re-renders all six boxes after every key so a deletion blanks the boxes past the
                // new length; "12" shows 1 and 2 and leaves boxes three to six empty.
                if(codeInput.length() >= 1){
                    code1.setText(codeInput.substring(0,1));
                }else{
                    code1.setText("");
                }
                if(codeInput.length() >= 2){
                    code2.setText(codeInput.substring(1,2));
                }else{
                    code2.setText("");
                }
                if(codeInput.length() >= 3){
                    code3.setText(codeInput.substring(2,3));
                }else{
                    code3.setText("");
                }
                if(codeInput.length() >= 4){
                    code4.setText(codeInput.substring(3,4));
                }else{
                    code4.setText("");
                }
                if(codeInput.length() >= 5){
                    code5.setText(codeInput.substring(4,5));
                }else{
                    code5.setText("");
                }
                if(codeInput.length() >= 6){
                    code6.setText(codeInput.substring(5,6));
                }else{
                    code6.setText("");
                }
            }
        });

        // Ends with the button reset and the keypad focused, the starting state for entry.
        btnOk.reset();
        tvNumberInput.onFocusGained();
    }


    /**
     * Cancels whichever timers exist without nulling them; called before finish and from onStop so
     * no tick or QR request fires while the screen is hidden or gone.
     */
    private void doFinish() {
        if (countDownTimeOut != null) {
            countDownTimeOut.cancel();
        }
        if (remainCountDownQR != null) {
            remainCountDownQR.cancel();
        }
    }

    /**
     * Loads the background, starts the first QR request and puts focus on the keypad.
     */
    private void fillData() {
        BackgroundView backgroundView = findViewById(ViewIds.background);
        backgroundView.loadBackground();

        showQR();

        btnOk.reset();
        tvNumberInput.onFocusGained();
    }

    /**
     * Binds all view fields; in debug builds it also swaps in the debug logo and hotline text.
     */
    private void initView() {
        bimgQR = findViewById(ViewIds.bimgQR);
        btnOk = findViewById(ViewIds.btnOk);
        btnOk.setBackground(ButtonDrawables.primaryButtonFlat());
        tvNumberInput = findViewById(ViewIds.tvNumberInput);
        code1 = findViewById(ViewIds.code1);
        code2 = findViewById(ViewIds.code2);
        code3 = findViewById(ViewIds.code3);
        code4 = findViewById(ViewIds.code4);
        code5 = findViewById(ViewIds.code5);
        code6 = findViewById(ViewIds.code6);

        if (AppVersion.isDebug) {
            BaseImageView bimgLogo = findViewById(ViewIds.bimgLogo);
            bimgLogo.setImageResource(DrawableIds.debugLogo);

            BaseTextView txtHotline = findViewById(ViewIds.txtHotline);
            txtHotline.setText(TvHelper.getStringRes(StringIds.hotlineText));
        }
    }

    /**
     * Requests a QR code and schedules the next request: on success a countdown of
     * remainingSeconds ends by calling showQR again, and on an ec -1 failure a five-second timer
     * does the same, so the two timers form a repeating refresh loop.
     */
    private void showQR() {
        ChannelPlayer.log("fCreateTicket: showQR");

        // Clears a pending retry so a call from onRestart or a finished countdown cannot leave a
        // second request scheduled.
        if (countDownTimeOut != null) {
            countDownTimeOut.cancel();
            countDownTimeOut = null;
        }
        ApiRequests.fetchPopup(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject resp) {
                ChannelPlayer.log("fCreateTicket: " + statusCode + resp);
                if (ChannelPlayer.isResponseOk(resp)) {
                    JsonObject data = resp.getJsonObject("data");
                    if (data.hasKey("qrImageUrl")) {
                        String url = data.getString("qrImageUrl");
                        // Reverses the failure branch's view state: QR image shown, unavailable
                        // notice hidden.
                        if (bimgQR.getVisibility() != View.VISIBLE ) {
                            bimgQR.setVisibility(View.VISIBLE);
                        }
                        if (findViewById(ViewIds.qrUnavailable).getVisibility() == View.VISIBLE) {
                            findViewById(ViewIds.qrUnavailable).setVisibility(View.INVISIBLE);
                        }
                        TvHelper.loadImageCircle(ScreenScaler.activity, bimgQR, url);
                    }

                    if (data.hasKey("remainingSeconds")) {
                        int remainingSecond = data.getInt("remainingSeconds");
                        findViewById(ViewIds.txtRemain).setVisibility(View.VISIBLE);
                        // Negative counts are displayed and timed as zero.
                        if(remainingSecond*1000 <= 0){
                            remainingSecond = 0;
                        }
                        ((BaseTextView) findViewById(ViewIds.txtRemain)).setText(TvHelper.getStringRes(StringIds.qrRemaining) + " " + remainingSecond + "s");

                        // Only one expiry countdown may run; otherwise two timers would both
                        // update the label and each request a new QR.
                        if (remainCountDownQR != null) {
                            remainCountDownQR.cancel();
                            remainCountDownQR = null;
                        }
                        // Request a new QR code once the current one expires
                        remainCountDownQR = new CountDownTimer(remainingSecond * 1000, 1000) {
                            // Adds one second before dividing so the label rounds up: 29,998 ms
                            // left shows 30s, and 500 ms left shows 1s.
                            public void onTick(long millisUntilFinished) {
                                ((BaseTextView) findViewById(ViewIds.txtRemain)).setText(TvHelper.getStringRes(StringIds.qrRemaining) + " " + (millisUntilFinished + 1000) / 1000 + "s");
                            }

                            public void onFinish() {
                                showQR();
                            }
                        };
                        remainCountDownQR.start();
                    }
                } else {
                    // Only ec -1 is retried, after blanking the countdown, hiding the QR and
                    // showing the unavailable notice; any other error goes to showError and
                    // schedules nothing, so the view stays as it was.
                    int ec = resp.getInt("ec");
                    if (ec == -1) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.requestFailed));
                        ((BaseTextView) findViewById(ViewIds.txtRemain)).setText("");
                        if (bimgQR.getVisibility() == View.VISIBLE) {
                            bimgQR.setVisibility(View.INVISIBLE);
                        }
                        if (findViewById(ViewIds.qrUnavailable).getVisibility() != View.VISIBLE) {
                            findViewById(ViewIds.qrUnavailable).setVisibility(View.VISIBLE);
                        }
                        // Cancelled before replacement so only one retry timer is live.
                        if (countDownTimeOut != null) {
                            countDownTimeOut.cancel();
                        }
                        // Retry after five seconds
                        countDownTimeOut = new CountDownTimer(5000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                showQR();
                            }
                        };
                        countDownTimeOut.start();
                    } else {
                        ChannelPlayer.showError(resp);
                    }
                }
            }
        });
    }

    /**
     * Holds the most recent confirmation popup built by either verify path; null until the first
     * successful verify.
     */
    ConfirmPopup2 popupAccept = null;

    /**
     * Acts only on type 4 packages that carry flId, filling the boxes and verifying the code at
     * once.
     */
    @Override
    public boolean onSocketPackage(int type, JsonObject data) {
        // Package type 4 carries a login code in "flId"
        if(type == 4){
            if(data.hasKey("flId")) {
                // Replaces any typed digits with the pushed code, with no length check; the boxes
                // show at most its first six characters.
                codeInput = data.getString("flId");
                if(codeInput.length() >= 1){
                    code1.setText(codeInput.substring(0,1));
                }else{
                    code1.setText("");
                }
                if(codeInput.length() >= 2){
                    code2.setText(codeInput.substring(1,2));
                }else{
                    code2.setText("");
                }
                if(codeInput.length() >= 3){
                    code3.setText(codeInput.substring(2,3));
                }else{
                    code3.setText("");
                }
                if(codeInput.length() >= 4){
                    code4.setText(codeInput.substring(3,4));
                }else{
                    code4.setText("");
                }
                if(codeInput.length() >= 5){
                    code5.setText(codeInput.substring(4,5));
                }else{
                    code5.setText("");
                }
                if(codeInput.length() >= 6){
                    code6.setText(codeInput.substring(5,6));
                }else{
                    code6.setText("");
                }
                // Moves focus off the keypad and refreshes the button as a full keypad entry does,
                // then verifies without the OK button's length checks or loading indicator.
                tvNumberInput.onFocusLost();
                btnOk.refresh();

                ApiRequests.verifyReportEvent(ScreenScaler.activity, codeInput, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject resp) {
                        if (statusCode == 200) {
                            if (resp.hasKey("data")) {
                                JsonObject data = resp.getJsonObject("data");
                                popupAccept = new ConfirmPopup2(ScreenScaler.activity, "Thông báo", "Xác nhận đăng nhập trên thiết bị\n" + data.optString("guestInfo", ""), new ActionCallback() {
                                    @Override
                                    public void onAction() {}
                                });
                                popupAccept.setButtonListeners(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ApiRequests.getFlight(ScreenScaler.activity, codeInput, new ResponseCallback() {
                                            @Override
                                            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject resp) {
                                                if (statusCode == 200) {
                                                    if(resp.hasKey("status")){
                                                        int status = resp.optInt("status", 0);
                                                        if(status == 0) {
                                                            doFinish();
                                                            finish();
                                                        }
                                                    }
                                                }

                                                popupAccept.hidePopup();
                                                if(resp.hasKey("message")) {
                                                    ChannelPlayer.showToast(resp.getString("message"));
                                                }
                                            }
                                        });
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupAccept.hidePopup();
                                    }
                                });
                                popupAccept.showPopup();
                            }
                        } else {
                            // Unlike the OK path, a non-200 reply here reads no ec and only toasts
                            // a server message if present.
                            if (resp.hasKey("message")) {
                                ChannelPlayer.showToast(resp.getString("message"));
                            }
                        }
                    }
                });
            }
        }
        // False is returned for every package, type 4 or not.
        return false;
    }

    @Override
    protected void onStop() {
        // Stops both timers so no countdown tick or retry request runs while the screen is not
        // visible.
        doFinish();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen requests a fresh QR code, which starts the timers again.
        showQR();
    }
}
