/*
 * Checks three custom HLS tags in a media playlist against MD5 digests and tells a listener when
 * playback should be denied. The state assumes the order onBeginParse, then processLine for tag
 * lines and handleSigmaLine for the lines read, then onEndParse. Per-sequence values gather in
 * sequenceStates between these calls, and onEndParse removes them. The media-id tag must digest to
 * one of two known values, which selects "hideInfo" or "showInfo". The signal tag must be the
 * digest of the denied tag's Base64 text, and a decoded denied list containing the static kick
 * value also denies; each denial is reported through PlayerErrorReporter before the listener hears
 * "denied".
 */
package app.channel;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Base64;

import com.google.android.exoplayer2.ParserException;
import com.google.gson.Gson;
import com.altevel.player.playlist.HlsPlaylistParser;
import com.altevel.player.playlist.HlsPlaylistParser.PlaylistInfo;

import app.api.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistFingerprint {
  /**
   * MEDIA_ID and SIGNAL capture only word characters (letters, digits, underscore), so a hex
   * digest fits; DENIED captures the rest of the line.
   */
  private final static Pattern MEDIA_ID_PATTERN                  = Pattern.compile("#EXT-X-STREAM-MEDIA-ID:(\\w+)");
  private final static Pattern DENIED_PATTERN                    = Pattern.compile("#EXT-X-STREAM-DENIED:(.*)");
  private final static Pattern SIGNAL_PATTERN                    = Pattern.compile("#EXT-X-STREAM-SIGNAL:(\\w+)");
  private final static Pattern PLACEHOLDER_PATTERN               = Pattern.compile("\\{\\$([a-zA-Z0-9\\-_]+)\\}");
  
  /**
   * Receives "hideInfo", "showInfo" or "denied" from onEndParse.
   */
  public abstract static class FingerprintListener {
    public abstract void onDenied(String errors);
  }
  
  /**
   * Static, so setDenialListener on any instance replaces it for all; while null, onEndParse
   * neither reports nor notifies.
   */
  private static FingerprintListener            denialListener = null;
  
  /**
   * Compared with each entry of the decoded denied list in onEndParse; shared by all instances.
   */
  private static String kick = "";
  /**
   * Latest tag values seen by processLine; onEndParse verifies the per-sequence copies in
   * sequenceStates, not these.
   */
  private String sigma = "";
  private String sigmaDenied = "";
  private String sigmaSignature = "";
  private String lastLine = "";
  private HlsPlaylistParser.PlaylistInfo playlistInfo = null;
  private static Vector<String> keyUris = null;
  
  /**
   * Per-sequence record of the three tag values, the first non-tag line seen (path) and the
   * playlist info; strings start empty so the length checks in onEndParse need no null test.
   */
  public static class SequenceState {
  	private long mediaSequence = 0;
  	private String sigma = "";
    private String sigmaSignature = "";
    private String sigmaDenied = "";
    private String kick = "";
    private HlsPlaylistParser.PlaylistInfo playlistInfo = null;
	private String path = "";
	
	public long getMediaSequence() {
		return mediaSequence;
	}
	
	public String getPath() {
		return path;
	}
	
	public PlaylistInfo getPlaylistInfo() {
		return playlistInfo;
	}
	
	public String getSigma() {
		return sigma;
	}
	
	public String getSigmaDenied() {
		return sigmaDenied;
	}
	
	public String getSigmaSignature() {
		return sigmaSignature;
	}
	
	public void setMediaSequence(long mediaSequence) {
		this.mediaSequence = mediaSequence;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public void setPlaylistInfo(PlaylistInfo playlistInfo) {
		this.playlistInfo = playlistInfo;
	}
	
	public void setSigma(String sigma) {
		this.sigma = sigma;
	}
	
	public void setKick(String kick) {
		this.kick = kick;
	}
	
	public void setSigmaDenied(String sigmaDenied) {
		this.sigmaDenied = sigmaDenied;
	}
	
	public void setSigmaSignature(String sigmaSignature) {
		this.sigmaSignature = sigmaSignature;
	}
  }
  
  /**
   * Keyed by media sequence; only onEndParse removes entries, so a sequence whose parse never
   * reaches onEndParse stays in the map.
   */
  private HashMap<Long, SequenceState> sequenceStates = new HashMap<Long, SequenceState>();
  
  public static void setKick(String k) {
	  kick = k;
  }
  
  /**
   * Lowercase hex MD5 of the string's bytes in the platform default charset, two digits per byte
   * (byte 0x0a becomes "0a"), so 32 characters; "" if MD5 is unavailable.
   */
  public static final String md5(final String s) {
    final String MD5 = "MD5";
    try {
        MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();
 
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            String h = Integer.toHexString(0xFF & aMessageDigest);
            while (h.length() < 2)
                h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    return "";
  }
  
  
  private long baseSequence = 0;
  private String playlistUrl = "";
  
  public PlaylistFingerprint() {
  }
  
  private static PlaylistFingerprint instance = null;
  
  /**
   * Created lazily on first call; the public constructor still allows other instances, which share
   * the static kick, key list and listener.
   */
  public static PlaylistFingerprint getInstance() {
    if (instance == null) {
      instance = new PlaylistFingerprint();
    }
    return instance;
  }
  
  /**
   * Returns group 1 of the first match anywhere in the line, or defaultStr when there is none;
   * placeholders are substituted only when parameters is non-empty, and processLine passes an
   * empty map.
   */
  private static String matchAndReplace(String line, Pattern pattern, String defaultStr, Map<String, String> parameters) {
    Matcher matcher = pattern.matcher(line);
    String val = defaultStr;
    if (matcher.find()) {
      val = matcher.group(1);
    }
    
    if (!parameters.isEmpty() && val != null) {
      val = substitutePlaceholders(val, parameters);
    }
    
    return val;
  }
  
  private static String matchGroup(String line, Pattern pattern, Map<String, String> parameters) {
    return matchAndReplace(line, pattern, null, parameters);
  }
  
  /**
   * A missing match throws ParserException, which processLine turns into cleared values.
   */
  private static String requireMatch(String line, Pattern pattern, Map<String, String> parameters) throws ParserException {
    String val = matchGroup(line, pattern, parameters);
    if (val == null) {
      throw new ParserException("Couldn't match " + pattern.pattern() + " in " + line);
    }
    return val;
  }
  
  /**
   * Replaces each {$name} whose name is in parameters, quoting the value so $ and \ stay literal;
   * unknown names are copied through untouched, e.g. "a{$x}b" with x=1 gives "a1b" and without x
   * stays "a{$x}b".
   */
  private static String substitutePlaceholders(String in, Map<String, String> parameters) {

    Matcher matcher = PLACEHOLDER_PATTERN.matcher(in);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String key = matcher.group(1);
      if (parameters.containsKey(key)) {
        matcher.appendReplacement(sb, Matcher.quoteReplacement(parameters.get(key)));
      }
    }
    matcher.appendTail(sb);
    
    return sb.toString();
  }
  
  /**
   * Clears only the per-parse instance fields; sequenceStates, baseSequence and the static kick
   * are kept.
   */
  public void reset() {
	  sigma = "";
	  sigmaDenied = "";
	  sigmaSignature = "";
	  lastLine = "";
	  playlistInfo = null;
  }
  

  
  /**
   * Returns true for the three custom tags without touching state; for any other line it creates
   * an empty entry for the sequence if none exists, otherwise fills the entry's playlist info and
   * path once each, so path keeps the first ordinary line seen after the entry existed.
   */
  public boolean handleSigmaLine(String line, PlaylistInfo pList) {
	  if (line.startsWith("#EXT-X-STREAM-MEDIA-ID")) {
		  return true;
	  }
	  else if (line.startsWith("#EXT-X-STREAM-DENIED")) {
		  return true;
	  }
	  else if (line.startsWith("#EXT-X-STREAM-SIGNAL")) {
		  return true;
	  }
	  if (sequenceStates.containsKey(pList.mediaSequence)) {
		  SequenceState ss = sequenceStates.get(pList.mediaSequence);
		  if (ss == null) {
			  ss = new SequenceState();
		  }
		  if (ss.getPlaylistInfo() == null) {
			  ss.setPlaylistInfo(pList);
			  // Both branches just store ss under the key; Map.replace exists only from API level
			  // 24, hence the remove-and-put fallback.
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				  sequenceStates.replace(pList.mediaSequence, ss);
			  }
			  else {
				  sequenceStates.remove(pList.mediaSequence);
				  sequenceStates.put(pList.mediaSequence, ss);
			  }
		  }
		  if (ss.getPath() != null && ss.getPath().length()==0) {
			  ss.setPath(line);
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				  sequenceStates.replace(pList.mediaSequence, ss);
			  }
			  else {
				  sequenceStates.remove(pList.mediaSequence);
				  sequenceStates.put(pList.mediaSequence, ss);
			  }
		  }
	  }
	  else {
		  SequenceState ss = new SequenceState();
		  sequenceStates.put(pList.mediaSequence, ss);
	  }
	  lastLine = line;
	  playlistInfo = pList;
	  return false;
  }
  
  
  @SuppressLint("LongLogTag")
public void onBeginParse(long mediaSequence, String url) {
	  ChannelPlayer.log("SigmaFP onBeginParse: " + url + " -- mediaSequence: " + mediaSequence);
	  baseSequence = mediaSequence;
	  playlistUrl = url;
	  reset();
  }
  
  @SuppressLint("LongLogTag")
public void onEndParse(long mediaSequence, String encryptionKeyUri) {
	  String m = "onEndParse mediaSequence: " + mediaSequence + ", this: " + baseSequence + ",encryptionKeyUri " + encryptionKeyUri + "\n" + keyUris + ", sigma: " + sigma + ", sigmaDenied: " + sigmaDenied + ", sigmaSignature: " + sigmaSignature;

	  // Without a stored state for this sequence there is nothing to verify, and baseSequence is
	  // left as it is.
	  if (!sequenceStates.containsKey(mediaSequence)) {
		  return;
	  }
	  
	  SequenceState sv = sequenceStates.get(mediaSequence);
	  if (sv == null) {
		  return;
	  }
	  long id = sv.getMediaSequence();
	  String sigma = sv.getSigma();
	  String sigmaDenied = sv.getSigmaDenied();
	  String sigmaSignature = sv.getSigmaSignature();
	  String kick = PlaylistFingerprint.kick;
	  String path = sv.getPath();
	  PlaylistInfo playListInfo = sv.getPlaylistInfo();
	  // The stored sequence must match the one being ended, and sequence 0 is never verified;
	  // either way the state is dropped without notifying.
	  if ((id > 0 && mediaSequence != id) || mediaSequence == 0) {
		  sequenceStates.remove(mediaSequence);
		  return;
	  }
	  // A playlist missing any of the three tags is dropped without notifying the listener.
	  if (sigma.length() == 0 || sigmaDenied.length() == 0 || sigmaSignature.length() == 0) {
		  sequenceStates.remove(mediaSequence);
		  return;
	  }
	  

	  // Digest inputs join the salt, the decimal sequence and a suffix with colons, e.g. for
	  // sequence 42 the inputs end in ":42:0" and ":42:1"; comparisons ignore case.
	  String d = md5("SIGNATURE_SALT_PLACEHOLDER:" + String.valueOf(mediaSequence) + ":" + "0");
	  boolean allow = true;
	  if (sigma.toLowerCase().equals(d.toLowerCase())) {
		  
		  if (denialListener != null)denialListener.onDenied("hideInfo");
		  allow = true;
	  }
	  else {
		  d = md5("SIGNATURE_SALT_PLACEHOLDER:" + String.valueOf(mediaSequence) + ":" + "1");
		  // Neither digest matches: reported as Finger1, the listener gets "denied", and the
		  // denied-list check is skipped.
		  if (!sigma.toLowerCase().equals(d.toLowerCase())) {
			  // not verified
			  if (denialListener != null) {
				  m = " denied 1 " + " sigma: " + sigma + ", sigmaSignature: " + sigmaSignature + ", sigmaDenied: " + sigmaDenied + ", mediaSequence: " + mediaSequence;

				    JsonObject d1 = new JsonObject("{}");
				    d1.putString("sigma", sigma);
				    d1.putString("sigmaSignature", sigmaSignature);
				    d1.putString("sigmaDenied", sigmaDenied);
				    d1.putString("sequence", "" + mediaSequence);
				    d1.putString("s_this",  "" + id);
				    d1.putString("uri", encryptionKeyUri);
				    d1.putString("kick", kick);
				    d1.putString("path", path);

				    JsonObject d2 = new JsonObject(new Gson().toJson(playListInfo));
				    d1.putObject("playListInfo", d2);
				   
				  PlayerErrorReporter.reportPlayerError("ExoplayerFP", "2.9.6-r12", 
						  "", 
						  d1.toString(), 
							"Check_Denie_Finger", "Finger1");
				  
				  denialListener.onDenied("denied");
			  }
			  allow = false;
		  }
		  else {
			  if (denialListener != null)denialListener.onDenied("showInfo");
			  allow = true;
		  }
	  }
	  
	  
	  if (allow) {
		  // The signature covers the raw Base64 text of the denied tag, not its decoded form.
		  d = md5("SIGNATURE_SALT_PLACEHOLDER:" + String.valueOf(mediaSequence) + ":" + sigmaDenied);
		  if (d.toLowerCase().equals(sigmaSignature.toLowerCase())) {
			  byte[] data = Base64.decode(sigmaDenied, Base64.DEFAULT);
			  String t = new String(data);
			  if (t.length() > 0) {
				  // Decoded text is a comma-separated list; each entry equal to kick sends its own
				  // report and "denied", so a repeated entry notifies more than once.
				  String[] denied = t.split(",");
				  for (String s2 : denied) {
					  if (s2.equals(kick)) {
						  if (denialListener != null) {
							    JsonObject d1 = new JsonObject("{}");
							    d1.putString("sigma", sigma);
							    d1.putString("sigmaSignature", sigmaSignature);
							    d1.putString("sigmaDenied", sigmaDenied);
							    d1.putString("sequence", "" + mediaSequence);
							    d1.putString("s_this",  "" + sigma);
							    d1.putString("uri", encryptionKeyUri);
							    d1.putString("kick", kick);
							    d1.putString("path", path);
	
							    JsonObject d2 = new JsonObject(new Gson().toJson(playListInfo));
							    d1.putObject("playListInfo", d2);
							    m = " denied 2 " + " sigma: " + sigma + ", sigmaSignature: " + sigmaSignature + ", sigmaDenied: " + sigmaDenied + ", mediaSequence: " + mediaSequence;
							    
								  PlayerErrorReporter.reportPlayerError("ExoplayerFP", "2.9.6-r12", 
										  "", 
										  d1.toString(), 
											"Check_Denie_Finger", "Finger2");
								  
							  denialListener.onDenied("denied");
						  }
					  }
				  }
			  }
		  }
		  else {
			  // Signature mismatch: reported as Finger3 and the listener gets "denied".
			  if (denialListener != null) {
			    JsonObject d1 = new JsonObject("{}");
			    d1.putString("sigma", sigma);
			    d1.putString("sigmaSignature", sigmaSignature);
			    d1.putString("sigmaDenied", sigmaDenied);
			    d1.putString("sequence", "" + mediaSequence);
			    d1.putString("s_this",  "" + sigma);
			    d1.putString("uri", encryptionKeyUri);
			    d1.putString("kick", kick);
			    d1.putString("path", path);

			    JsonObject d2 = new JsonObject(new Gson().toJson(playListInfo));
			    d1.putObject("playListInfo", d2);
			   
			    m = " denied 3 " + " sigma: " + sigma + ", sigmaSignature: " + sigmaSignature + ", sigmaDenied: " + sigmaDenied + ", mediaSequence: " + mediaSequence;
	
			    PlayerErrorReporter.reportPlayerError("ExoplayerFP", "2.9.6-r12", 
			    		"", 
			    		d1.toString(), 
			    		"Check_Denie_Finger", "Finger3");

			    denialListener.onDenied("denied");
			  }
		  }
	  }  
	  
	  // Reached only after verification, so the next parse may latch a new base sequence in
	  // processLine.
	  baseSequence = 0;
	  sequenceStates.remove(mediaSequence);
  }
  
  /**
   * Each call looks up or creates the state for mediaSequence; ordinary lines clear the instance
   * values and return without storing it, while tag lines of the base sequence are parsed into
   * both the instance field and the state, which is then stored.
   */
  public void processLine(String line, long mediaSequence, String rawString) {
	  SequenceState s = null;
	  if (sequenceStates.containsKey(mediaSequence)) {
		  s = sequenceStates.get(mediaSequence);
		  if (s == null)s = new SequenceState();
	  }
	  else {
		  s = new SequenceState();
		  
	  }
	  
	  s.setMediaSequence(mediaSequence);
	  s.setKick(kick);
    ChannelPlayer.log("SigmaFP processLine: " + line +  " -- mediaSequence: " + mediaSequence + " -- " + rawString);
    if (!line.startsWith("#EXT-X-STREAM-MEDIA-ID") && 
        !line.startsWith("#EXT-X-STREAM-DENIED") &&
        !line.startsWith("#EXT-X-STREAM-SIGNAL")) {
    	sigma = "";
    	sigmaDenied = "";
    	sigmaSignature = "";
      return;
    }
    
    // The first positive sequence becomes the base; tag lines of any other sequence return before
    // anything is stored.
    if (baseSequence <= 0 && mediaSequence > 0) {
    		baseSequence = mediaSequence;
    }

    if (baseSequence > 0) {	
      if (mediaSequence != baseSequence) {
    	  return;
      }
    }
    
    Map<String, String> p = new HashMap<String, String>();
    try {
      if (line.startsWith("#EXT-X-STREAM-MEDIA-ID")) {
        sigma = requireMatch(line, MEDIA_ID_PATTERN, p);
        s.setSigma(sigma);
      }
      else if (line.startsWith("#EXT-X-STREAM-DENIED")) {
        sigmaDenied = requireMatch(line, DENIED_PATTERN, p);
        s.setSigmaDenied(sigmaDenied);
      }
      else  if (line.startsWith("#EXT-X-STREAM-SIGNAL")) {
        sigmaSignature = requireMatch(line, SIGNAL_PATTERN, p);
        s.setSigmaSignature(sigmaSignature);
      }
      else {
    	  sigma = "";
    	  sigmaDenied = "";
    	  sigmaSignature = "";
    	  s.setSigma("");
    	  s.setSigmaDenied("");
    	  s.setSigmaSignature("");	  
      }
    }
    catch (ParserException pe) {
    	  // A malformed tag clears all three values in both places, so unless each is set again by
    	  // a later line onEndParse drops the sequence.
    	  sigma = "";
    	  sigmaDenied = "";
    	  sigmaSignature = "";
    	  s.setSigma("");
    	  s.setSigmaDenied("");
    	  s.setSigmaSignature("");
    }

    if (sequenceStates.containsKey(mediaSequence)) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		sequenceStates.replace(mediaSequence, s);
    	}
    	else {
    		sequenceStates.remove(mediaSequence);
    		sequenceStates.put(mediaSequence, s);	
    	}
    }
    else{
    	sequenceStates.put(mediaSequence, s);
    }
  }
  
  public void setDenialListener(FingerprintListener listener) {
	  this.denialListener = listener;
  }
  
  /**
   * Only the instance fields change; onEndParse reads the per-sequence states, so these values do
   * not affect verification.
   */
  public void setSigma(String sigma, String sigmaDenied, String sigmaSignature) {
	  this.sigma = sigma;
	  this.sigmaDenied = sigmaDenied;
	  this.sigmaSignature = sigmaSignature;
  }
}
