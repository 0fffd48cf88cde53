package com.galtatra.soundhome;

import io.socket.client.IO;
import okhttp3.OkHttpClient;

// TLS settings for every socket: one OkHttpClient with the platform's default TLS for polling and websocket
// (secure URLs use it; plain http/ws URLs work as before)
public class SocketSSL {

	private static OkHttpClient client;

	public static synchronized void set(IO.Options opts) {
		if (client == null) client = new OkHttpClient();
		opts.callFactory = client;
		opts.webSocketFactory = client;
	}
}
