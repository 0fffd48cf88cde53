package com.galtatra.soundhome;

import io.socket.client.IO;
import okhttp3.OkHttpClient;

// TLS settings for every socket: one OkHttpClient with the platform's default TLS for polling and websocket
// (secure URLs use it; plain http/ws URLs work as before)
public class SocketSSL {

	private static OkHttpClient client;

	public static synchronized void set(IO.Options opts) {
		if (client == null) {
			client = new OkHttpClient();
			// every open socket holds one of the dispatcher's calls to the player (long poll or websocket);
			// OkHttp's default of 5 per host left the sixth socket to one player waiting for ever
			client.dispatcher().setMaxRequestsPerHost(client.dispatcher().getMaxRequests());
		}
		opts.callFactory = client;
		opts.webSocketFactory = client;
	}
}
