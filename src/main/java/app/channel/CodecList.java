/*
 * Keeps a set of codec names persisted in the codecs preference as a JSON array, loaded lazily
 * through a shared instance. addCodec and removeCodec change the list, rebuild the comma-joined
 * string and write the whole list back.
 */
package app.channel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import app.api.TvHelper;

public class CodecList {
    private Vector<String> codecs = null;
    private static CodecList ourInstance = null;
    private String joinedCodecs = null;
    public static CodecList getInstance() {
        if (ourInstance == null) {
            ourInstance = new CodecList();
        }
        return ourInstance;
    }

    /**
     * A missing or empty pref gives an empty list; malformed JSON stops reading at the error and
     * keeps the entries read before it.
     */
    private void loadCodecs() {
        codecs = new Vector<String>();
        String json = TvHelper.getPrefString("codecs", "");
        if (json.length() > 0) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i ++) {
                    codecs.add(arr.getString(i));
                }
            } catch (JSONException e) {

            }
        }
    }

    private void saveCodecs() {
        if (codecs != null) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < codecs.size(); i ++) {
                arr.put(codecs.get(i));
            }
            TvHelper.savePrefGlobal("codecs", arr.toString());
        }
    }

    /**
     * Joins in list order with commas and no trailing comma, so [h264, vp9] gives h264,vp9; an
     * empty list gives an empty string.
     */
    private void rebuildJoined() {
        joinedCodecs = "";
        for (int i = 0; i < codecs.size(); i ++) {
            joinedCodecs += codecs.get(i);
            if (i < codecs.size() - 1) {
                joinedCodecs += ",";
            }
        }
    }

    /**
     * A codec already present is ignored, and nothing is saved for it.
     */
    public void addCodec(String codec) {
        if (codecs == null) loadCodecs();
        if (codecs.contains(codec))   return;
        codecs.add(codec);
        rebuildJoined();
        saveCodecs();
    }

    /**
     * Reloads from prefs whenever the joined string has not been built yet, for example after
     * hasCodec loaded the list without joining it.
     */
    public String getCodecString() {
        if (codecs == null || joinedCodecs == null) {
            codecs = new Vector<String>();
            loadCodecs();
            rebuildJoined();
        }
        return joinedCodecs;
    }

    public boolean hasCodec(String codec) {
        if (codecs == null) loadCodecs();
        return  codecs.contains(codec);
    }

    /**
     * Removes the first equal entry; an absent codec still rewrites the pref with the unchanged
     * list.
     */
    public void removeCodec(String codec) {
        if (codecs == null) loadCodecs();
        codecs.remove(codec);
        rebuildJoined();
        saveCodecs();
    }
}
