/*
 * Runs in the background to create the SigmaHelper instance, logs it, then stores "1" under
 * SigmaHelperInit in global preferences; nothing happens after completion.
 */
package app.launcher;

import android.os.AsyncTask;

import com.altevel.drm.SigmaHelper;

import app.api.TvHelper;
import app.channel.ChannelPlayer;

public class SigmaInitTask extends AsyncTask<Void,Void,Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        SigmaHelper.instance();
        ChannelPlayer.log(" SigmaHelper.instance");
        TvHelper.savePrefGlobal("SigmaHelperInit", "1");
        return null;
    }

    @Override
    protected void onPostExecute(Void r) {

    }

}
