/*
 * Wraps one socket.io client connection to a server URL and sends named events over it. The
 * constructor builds the connection options, creates the socket, starts connecting and then
 * attaches listeners that log each connection and reconnection event. The reconnect-attempt
 * listener also closes the socket once the reported attempt number passes three. The attemptSend
 * overloads are the sending path: each drops calls whose event name is null or empty and otherwise
 * emits with or without a payload. Close_volumio_ms ends the connection by disconnecting when
 * connected and then closing the socket.
 */
package com.galtatra.soundhome;

import android.text.TextUtils;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Volumio_ms {
    private final String server_url;
    /**
     * Public so callers can attach their own listeners or emit directly; it is assigned once, in
     * the constructor.
     */
    public Socket mSocket;
    private int timer;

    /**
     * A malformed serverURl surfaces as an IllegalArgumentException wrapping the
     * URISyntaxException, so callers need not handle the checked exception.
     */
    public Volumio_ms(String serverURl)
    {
        server_url=serverURl;
        timer=0;


        try {
            IO.Options opts = new IO.Options();
            // The client reconnects on its own up to 3 times, waiting at most 2000 ms between
            // tries, and gives up a connect attempt after 20000 ms.
            opts.reconnection=true;
            opts.timeout=20000;
            // forceNew gives each instance its own underlying connection instead of sharing one
            // with other sockets opened to the same URL.
            opts.forceNew=true;
            opts.reconnectionDelayMax=2000;
            opts.reconnectionAttempts=3;
            opts.secure = true;


            // The options are passed to SocketSSL before the socket is created, so whatever it
            // sets on them is in place when IO.socket reads them.
            SocketSSL.set(opts);

            mSocket = IO.socket(serverURl,opts);

        } catch (URISyntaxException e) {
            Log.e("log_tag", "catch on IO.socket(serverURL");
            throw new IllegalArgumentException(e);
        }


        // Connecting starts here, and the listeners are attached afterwards through chained on()
        // calls, each of which returns the same emitter.
        mSocket.connect();

        mSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "CONNECTED: " + Arrays.toString(args));

            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "disconnect: " + Arrays.toString(args));
            }
        }).on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "connect timeout: " + Arrays.toString(args));
            }

        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "connect error: " + Arrays.toString(args));
            }

        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "event error: " + Arrays.toString(args));
            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "event message: " + Arrays.toString(args));
            }
        }).on("reconnect_attempt", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect attempt: " + Arrays.toString(args));
                // strip the surrounding brackets to get the attempt number
                String Args= Arrays.toString(args).substring(1, Arrays.toString(args).length()-1);
                // The attempt number arrives as the only argument. For example, args {2} prints as
                // "[2]", is stripped to "2" and is parsed to 2.
                int Args_int= Integer.parseInt(Args);
                // Attempts 1 to 3 are let through. On the fourth report the socket is closed,
                // which matches the reconnectionAttempts limit set in the options.
                if (Args_int>3)
                {
                    mSocket.close();
                    Log.e("log_tag", "Socket Closed since maximum three attempts reached");
                }
            }

        }).on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect error: " + Arrays.toString(args));
            }
        }).on("reconnect_failed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect failed: " + Arrays.toString(args));
            }
        }).on("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", " reconnecting: " + Arrays.toString(args));
            }

        }) ;

    }

    /**
     * Sends a bare event with no payload.
     */
    public void attemptSend(String Event)
    {
        // TextUtils.isEmpty is true for null as well as "", so a missing event name is ignored
        // without error.
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // perform the sending message attempt.
            mSocket.emit(Event);
        }
    }

    public void attemptSend(String Event, String arg)
    {
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // A null or empty string argument sends the event with no payload rather than an empty
            // string.
            if (TextUtils.isEmpty (arg))
            {
                mSocket.emit(Event);
            }
            else
            {
                // perform the sending message attempt.
                mSocket.emit(Event,arg);
            }
        }
    }

    public void attemptSend(String Event, JSONObject arg)
    {
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // An object with no keys, such as new JSONObject(), is sent as a bare event. arg must
            // not be null, because its keys are read.
            if (!arg.keys().hasNext())
            {
                mSocket.emit(Event);
            }
            else
            {
                // perform the sending message attempt.
                mSocket.emit(Event,arg);
            }
        }
    }

    /**
     * Passes any other payload type to emit unchanged, with no emptiness check on the argument.
     */
    public void attemptSend(String Event, Object arg)
    {
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // perform the sending message attempt.
            mSocket.emit(Event,arg);
        }
    }

    /**
     * Unlike the JSONObject overload, an empty array is still sent as a payload.
     */
    public void attemptSend(String Event, JSONArray arg)
    {
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // perform the sending message attempt.
            mSocket.emit(Event,arg);
        }
    }

    /**
     * Zero is sent like any other value.
     */
    public void attemptSend(String Event, int arg)
    {
        if (TextUtils.isEmpty (Event)) {
            return;
        }
        else
        {
            // perform the sending message attempt.
            mSocket.emit(Event,arg);
        }
    }

    /**
     * The off() calls run first, then the socket is disconnected if it is still connected, and it
     * is closed in every case.
     */
    public void Close_volumio_ms()
    {
        mSocket.off("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "connect: " + Arrays.toString(args));
            }
}).off("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "disconnect: " + Arrays.toString(args));
            }
        }).off("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "connect timeout: " + Arrays.toString(args));
            }

        }).off("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "connect error: " + Arrays.toString(args));
            }

        }).off("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "event error: " + Arrays.toString(args));
            }
        }).off("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "event message: " + Arrays.toString(args));
            }
        }).off("reconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "event reconnect: " + Arrays.toString(args));
            }
        }).off("reconnect_attempt", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect attempt: " + Arrays.toString(args));

            }

        }).off("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect error: " + Arrays.toString(args));
            }
        }).off("reconnect_failed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", "reconnect failed: " + Arrays.toString(args));
            }
        }).off("reconnecting", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("log_tag", " reconnecting: " + Arrays.toString(args));
            }
        }) ;

        // disconnect is called only on a live connection, while the close below runs either way.
        if (mSocket.connected())
        {
            mSocket.disconnect();
        }
        mSocket.close();

    }
}
