/*
 * Holds a lazily built key-value configuration as one static JSONObject. Fixed defaults are
 * written first, then string values from a JSON-formatted /META-INF/app.properties resource on the
 * activity's class path override them. getConfigValue starts the load on first use through
 * ScreenScaler.activity, so that field must be set before then.
 */
package app.api;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
  private static JSONObject config;
  
  public static String getConfigValue(String key, String defaultValue) {
    if (config == null)
      loadConfig(ScreenScaler.activity); 
    return config.optString(key, defaultValue);
  }
  
  public static void loadConfig(Activity activity) {
    config = new JSONObject();
    try {
      config.put("dtid", "6");
      config.put("spid", "1");
      config.put("low", "0");
      config.put("needFullScreen", "0");
    } catch (Exception exception) {}
    try {
      InputStream in = activity.getClass().getResourceAsStream("/META-INF/app.properties");
      StringBuilder sb = new StringBuilder();
      if (in != null) {
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        // Lines are joined without separators, so the whole resource is parsed as one JSON text.
        while ((line = br.readLine()) != null)
          sb.append(line); 
        in.close();
        JSONObject json = new JSONObject(sb.toString());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          String value = json.getString(key);
          // Empty strings are skipped, so an empty value in the resource keeps the default instead
          // of blanking it.
          if (value.length() > 0)
            config.put(key, value); 
        } 
      } 
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      throw new IllegalArgumentException();
    } 
  }
}
