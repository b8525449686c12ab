/*
 * Downloads an APK from a URL given to the constructor as soon as the popup is shown, writes it to
 * a fixed download/app.apk file and then starts the package installer and closes itself. A worker
 * thread streams the file and posts each progress update to a Handler, which fills a bar and shows
 * the percentage and the downloaded size. Back press is turned off, so the popup closes only after
 * the installer starts or after an error. requestStoragePermission can show the popup after a
 * delay or open the APK URL in a viewer instead.
 */
package com.talribex.sctv.tv.popup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ViewIds;
import app.res.LayoutIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.api.ScreenScaler;

public class AppUpdatePopup extends PopupView {

    /**
     * downloadedBytes and totalBytes are written by the download thread and read by updateProgress
     * on the handler's thread.
     */
    private String apkUrl = "";
    private int downloadedBytes = 0;
    /**
     * The starting total is replaced by the constructor argument and, when the server reports a
     * length, by the content length.
     */
    private int totalBytes = 4863443;
    private boolean pendingInstall = false;
    private boolean downloadComplete = false;

    /**
     * Bound to the looper of the thread that constructs the popup. Progress and install runnables
     * run there.
     */
    Handler handler = new Handler();

    public AppUpdatePopup(Context context, String apkUrl, int totalBytes) {
        super(context);
        this.apkUrl = apkUrl;
        this.totalBytes = totalBytes;
        // A total of 0 or less becomes 1, so updateProgress never divides by zero.
        if (this.totalBytes <= 0) this.totalBytes = 1;
    }

    private void installApk() {
        // Posted to the handler so that the intent is started and the popup hidden on the
        // handler's thread, not on the download thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Allow passing a file:// uri to the package installer
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The path matches the file that downloadApk writes.
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/app.apk"));

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ScreenScaler.activity.startActivity(intent);

                // The popup closes right after the installer is launched.
                hidePopup();

            }

        });

    }

    /**
     * Resets the counter and draws 0% before the thread starts. The thread writes
     * download/app.apk, replacing any earlier file, and calls installApk only after both streams
     * are closed.
     */
    private void downloadApk(final String url) {
        downloadedBytes = 0;
        // Install runs once per download: the flag is set here and cleared after installApk.
        pendingInstall = true;

        updateProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection c = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {

                    URL u = new URL(url);

                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();

                    int contentLength = c.getContentLength();
                    // A positive content length replaces the total so the percentage is exact;
                    // otherwise the earlier total is kept.
                    if (contentLength > 0) totalBytes = contentLength;

                    String PATH = Environment.getExternalStorageDirectory() + "/download/";

                    File file = new File(PATH);

                    file.mkdirs();

                    File outputFile = new File(file, "app.apk");

                    fos = new FileOutputStream(outputFile);

                    is = c.getInputStream();

                    byte[] buffer = new byte[1024];

                    int len1 = 0;

                    // Each chunk posts a separate update, so the bar moves as often as data
                    // arrives.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);

                        downloadedBytes += len1;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress();
                            }
                        });
                    }

                    fos.close();

                    is.close();

                    downloadComplete = true;

                    // installApk only posts to the handler, so this still runs on the download
                    // thread.
                    if (pendingInstall) {
                        installApk();

                        pendingInstall = false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();

                    // On failure, a toast is shown and the popup is closed on the main handler.
                    ChannelPlayer.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    getContext(), "Update error!",Toast.LENGTH_LONG).show();

                            hidePopup();
                        }
                    });
                } finally {
                    // The streams and connection are released on success and on failure; closing
                    // an already closed stream does nothing.
                    if (fos != null) {
                        try { fos.close(); } catch (IOException ignored) { }
                    }
                    if (is != null) {
                        try { is.close(); } catch (IOException ignored) { }
                    }
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Computes progress as a fraction capped at 1. For example, 2,621,440 of 4,863,443 bytes gives
     * 0.539, which shows as "53%" and "2.50Mb".
     */
    private void updateProgress() {

        float currenPercent = (float)downloadedBytes / totalBytes;

        if(currenPercent > 1) {
            currenPercent = 1;
        }

        // With the pivot set to the left edge in initViews, the fill grows from left to right.
        findViewById(ViewIds.progressFill).setScaleX(currenPercent);

        ((TextView)findViewById(ViewIds.progressPercentText)).setText((int)(currenPercent * 100) +"%");


        String unit = "";

        // Chooses the unit for the size text. For example, 500 bytes show "500 Byte", 5000 shows
        // "4Kb" because integer division rounds down, and 1 MB or more shows two decimals.
        if(downloadedBytes < 1024) {
            unit = downloadedBytes + " Byte";
        }
        else if(downloadedBytes < 1024 * 1024){
            unit   = (downloadedBytes/1024) + "Kb";
        }
        else {
            unit   = String.format("%.2f", (float)(downloadedBytes/ 1048576f))  + "Mb";
        }

        ((TextView)findViewById(ViewIds.downloadedSizeText)).setText(unit);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupAppUpdate, null);
    }

    @Override
    public void initViews() {
        // Sets the scale pivot to the left edge so that updateProgress fills the bar from that
        // side.
        findViewById(ViewIds.progressFill).setPivotX(0f);

        // Back press is turned off, so the user cannot dismiss the popup during the download.
        setCanBackPress(false);
    }

    @Override
    public void showPopup() {
        super.showPopup();

        // The download starts each time the popup is shown, so showing it again resets the
        // progress and starts a new download.
        downloadApk(apkUrl);

        // Places the panel at scaled -120 on Y, then passes it to slideView with its current X and
        // 0.
        findViewById(ViewIds.popupPanel).setY(ScreenScaler.scaleSize(-120));

        TvHelper.slideView(findViewById(ViewIds.popupPanel), 300, (int)findViewById(ViewIds.popupPanel).getX(), 0);
    }

    /**
     * Asks for external storage read and write access. The first callback shows the popup after
     * delayMs, and the second opens apkUrl in a viewing app after the same delay.
     */
    public void requestStoragePermission(final int delayMs) {
        String[] permissionName = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ScreenScaler.activity.requestPermission(permissionName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                }, delayMs);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        ScreenScaler.activity.startActivity(intent);
                    }
                }, delayMs);
            }
        });
    }
}
