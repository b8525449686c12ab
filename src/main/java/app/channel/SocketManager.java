/*
 * Keeps one socket.io connection to the notification endpoint, authenticated with the access
 * token, and turns its "message" events into commands for registered listeners. Callers of connect
 * wait in pendingListeners until the socket's connect or connect_error event answers them all.
 * Every message is acknowledged first; command 1 triggers a throttled token refresh followed by a
 * new connect, command 2 is ignored, and any other is unpacked by handleMessage and dispatched on
 * the player handler.
 */
package app.channel;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.player.AppConfig;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class SocketManager {
	private static SocketManager instance;
	private Socket socket=null;
	private String sessionToken="";
	/**
	 * Each listener is called at most once, then removed.
	 */
	private Vector<ConnectionListener> pendingListeners=new Vector<>();
	private Vector<PackageListener> packageListeners =new Vector<>();
	private boolean connecting=false;
	/**
	 * Base64-decodes, then gunzips into a string in the platform default charset; any failure
	 * while decompressing yields "", while errors from the Base64 step are raised outside the try.
	 */
	public static String gunzip(String gzipedData) throws IOException {
				byte[] compressed = Base64.decode(gzipedData,Base64.DEFAULT);
				String outStr = "";
				try{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));

					byte[] buffer = new byte[1024];
					int len;
					while((len = gis.read(buffer, 0, buffer.length)) != -1){
						os.write(buffer, 0, len);
					}
					gis.close();
					outStr = new String(os.toByteArray());
				}catch(Exception e){
				}
				return outStr;
	}
	private long lastRefresh=0;
	private void refreshSession()
	{
		// at most once a minute
		if(System.currentTimeMillis()-lastRefresh>60000)
		{
			// Set before the request, so failed refreshes are throttled too.
			lastRefresh = System.currentTimeMillis();
			AuthManager.requestTokenRefresh(ScreenScaler.activity, new ResponseCallback() {
				public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject jRet) {
					if(statusCode==200)
					{
						// On status 200 the connect runs a second later on the player handler;
						// other statuses do nothing.
						ChannelPlayer.getHandler().postDelayed(new Runnable() {
							public void run() {
								connect(null);
							}
						},1000);

					}
				}
			});
		}

	}
	private SocketManager() {
		
	}
	
	public static SocketManager getInstance() {
		if(instance==null)instance=new SocketManager();
		return instance;
	}
	public interface ConnectionListener
	{
		void onFailure();
		void onReady();
	}
	public interface PackageListener
	{
		public boolean onSocketPackage(int cmd, JsonObject data);
	}
	private void notifyConnectError()
	{
		connecting=false;
		// Iterating a copy and removing each listener before its callback lets a callback call
		// connect again and be queued anew, and keeps any listener from being called twice.
		ConnectionListener[] ls=pendingListeners.toArray(new ConnectionListener[0]);
		for(ConnectionListener l:ls)
		{
			pendingListeners.remove(l);
			l.onFailure();
		}

		
	}
	private void notifyConnected()
	{
		connecting=false;
		// sessionToken takes the id the server assigned on this connection.
		sessionToken=socket.id();
		ConnectionListener[] ls=pendingListeners.toArray(new ConnectionListener[0]);
		for(ConnectionListener l:ls)
		{
			pendingListeners.remove(l);
			l.onReady();
		}
	}
	private void dispatchPackage(final int cmd, final JsonObject data)
	{
		ChannelPlayer.log("------------------\nSocket Push : \n"+data.toString()+"\n----------------");
		ChannelPlayer.getHandler().post(new Runnable() {
			public void run() {
				// Listeners are tried in registration order on the handler thread; the first
				// returning true consumes the package.
				for(PackageListener l:packageListeners)
				{
					if(l.onSocketPackage(cmd,data))break;
				}
			}
		});
	}
	private void handleMessage(JsonObject d)
	{
		// Flags e and z default to 0; with both 0 data is already a JSON object, otherwise it is a
		// string, decrypted first when e is 1 and then gunzipped when z is 1.
		int encrypt=d.optInt("e",0);
		int gzip=d.optInt("z",0);
		if(encrypt==0&&gzip==0)
		{
			dispatchPackage(d.getInt("cmd"),d.getObject("data"));
			return;
		}
		final String envelopData = d.getString("data");
		String s=envelopData;
		if (encrypt == 1 ) {
			final String clientKey = "CLIENT_KEY_PLACEHOLDER";
			s = TvHelper.inputStream(envelopData, TvHelper.interleave(TvHelper.getAndroidId(ScreenScaler.activity), clientKey));
		} 
		if (gzip == 1) {
			try {
				s=gunzip(s);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		JsonObject jo=new JsonObject(s);
		dispatchPackage(d.getInt("cmd"),jo);
	}
	public void addPackageListener(PackageListener l)
	{
		if(!packageListeners.contains(l))
		{
			packageListeners.add(l);
		}
	}
	public boolean isConnected()
	{
		if(socket==null)return false;
		return socket.connected();
	}
	public void connect(ConnectionListener l)
	{
		// A caller already connected is answered at once and not queued; a null listener is never
		// queued.
		if(isConnected())
		{
			if(l!=null)l.onReady();
			return;
		}
		if(!pendingListeners.contains(l)&&l!=null)pendingListeners.add(l);
		// An idle socket that is not connected is discarded; while an attempt is in progress the
		// listener just waits for it.
		if(socket!=null&&!connecting)
		{
			socket.disconnect();
			socket=null;
		}

		if(!connecting)
		{
			try {
				IO.Options opts = new IO.Options();
				// Five-second connect timeout, WebSocket transport only, access token sent in the
				// auth payload.
				opts.timeout=5000;
				opts.auth=new HashMap<>();
				opts.auth.put("accessToken",TvHelper.getToken());
				opts.auth.put("debugMode","0");
				opts.path="/notification-connector/socket.io";
				opts.transports=new String[]{"websocket"};
				
				String server = AppConfig.getNotificationListenUrl();
				ChannelPlayer.log("sockUrl "+server);
				opts.path="/notification-connector/socket.io";

				socket = IO.socket(server,opts);
				socket.on("connect", new Emitter.Listener() {

					public void call(Object... args) {
						ChannelPlayer.log("Socket Connected " + new Gson().toJson(args));
						notifyConnected();
					}

				});
				// A disconnect leaves the waiting listeners waiting: they are told on the next
				// connect or connect_error.
				socket.on("disconnect", new Emitter.Listener() {
					public void call(Object... args) {
						ChannelPlayer.log("Socket Disconnected");
					}
				});

				socket.on("connect_error", new Emitter.Listener() {
					public void call(Object... args) {
						notifyConnectError();
					}
				});
				socket.on("message", new Emitter.Listener() {
					public void call(Object... args) {
						JsonObject data=new JsonObject(args[0].toString());
						ChannelPlayer.log("socket: EVENT_NAME"+data.toString());
						// The last argument is the server's acknowledgement callback, answered
						// before the command is handled.
						Ack _ackCallback = (Ack) args[args.length-1];
						_ackCallback.call("");
						switch (data.getInt("cmd")) {

							case 1: refreshSession();break;
							case 2: break;

							default:
								handleMessage(data);
						}

					}
				});

			}
			catch (URISyntaxException e) {
				e.printStackTrace();
			}
			socket.connect();
			connecting=true;
		}
		
	}
	public void reconnect()
	{
		boolean wasConnected=isConnected();

		if(socket!=null)socket.disconnect();
		// disconnect() ends the socket later, on its event thread: drop it, so that connect opens
		// a new socket with the new token instead of finding this one still connected
		socket=null;
		// Only a socket that was connected is reopened; otherwise the next connect call opens it.
		if(wasConnected)connect(null);
	}
	/**
	 * A listener is called back once the socket is ready (see connect); null forgets every
	 * listener still waiting.
	 */
	public void setConnectionListener(ConnectionListener l)
	{
		if(l==null)pendingListeners.clear();
		else connect(l);
	}
	public void removePackageListener(PackageListener l)
	{
		packageListeners.remove(l);
	}
}
