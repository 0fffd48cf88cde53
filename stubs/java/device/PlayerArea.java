/*
 * STAND-IN, NOT PART OF THE APP: the playback and queue part of the stand-in player device (see StandInDevice).
 * Status play/pause/stop, the queue and the current track in it, position in whole seconds (sent as "seek" in
 * ms), volume, mute, random, repeat. A playing track runs on the device's clock and the next one follows.
 * Every change is pushed to all connected apps as pushState / pushQueue.
 */
package device;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static device.StandInDevice.bool;
import static device.StandInDevice.copy;
import static device.StandInDevice.map;
import static device.StandInDevice.num;
import static device.StandInDevice.obj;
import static device.StandInDevice.str;

public class PlayerArea {

    private final StandInDevice device;
    private final List<Map<String, Object>> queue = new ArrayList<>();
    private final Random dice = new Random();
    private int position;
    private String status = "stop";
    private long seekMs;          // elapsed time while paused or stopped, or when play (re)started
    private long playingSince;    // wall clock of the last (re)start of play
    private int volume = 40;
    private boolean mute;
    private boolean random;
    private boolean repeat;

    PlayerArea(StandInDevice device) {
        this.device = device;
        queue.addAll(device.library().startQueue());

        device.on("getState", (c, a) -> device.send(c, "pushState", stateNow()));
        device.on("play", this::play);
        device.on("pause", (c, a) -> {
            if (status.equals("play")) {
                seekMs = elapsed();
                status = "pause";
            }
            pushState();
        });
        device.on("stop", (c, a) -> {
            status = "stop";
            seekMs = 0;
            pushState();
        });
        device.on("next", (c, a) -> {
            int next = nextIndex();
            if (next < 0) {
                status = "stop";
                seekMs = 0;
            } else {
                moveTo(next);
            }
            pushState();
        });
        device.on("prev", (c, a) -> {
            if (!queue.isEmpty()) moveTo(position > 0 ? position - 1 : (repeat ? queue.size() - 1 : 0));
            pushState();
        });
        device.on("seek", (c, a) -> {
            int seconds = num(a, -1);
            if (seconds >= 0 && !queue.isEmpty()) {
                int duration = num(current().get("duration"), 0);
                seekMs = 1000L * (duration > 0 ? Math.min(seconds, duration) : seconds);
                playingSince = System.currentTimeMillis();
            }
            pushState();
        });
        device.on("volume", (c, a) -> {
            int value = num(a, -1);
            if (value >= 0) volume = Math.min(100, value);
            pushState();
        });
        device.on("mute", (c, a) -> { mute = true; pushState(); });
        device.on("unmute", (c, a) -> { mute = false; pushState(); });
        device.on("setRandom", (c, a) -> {
            Object value = obj(a).get("value");
            random = value == null ? !random : bool(value);
            pushState();
        });
        device.on("setRepeat", (c, a) -> {
            Object value = obj(a).get("value");
            repeat = value == null ? !repeat : bool(value);
            pushState();
        });

        device.on("getQueue", (c, a) -> device.send(c, "pushQueue", queue));
        device.on("addToQueue", (c, a) -> {
            List<Map<String, Object>> tracks = device.library().tracksFor(obj(a));
            if (tracks.isEmpty()) { nothingToAdd(c); return; }
            queue.addAll(tracks);
            pushQueue();
        });
        device.on("addPlay", (c, a) -> {
            List<Map<String, Object>> tracks = device.library().tracksFor(obj(a));
            if (tracks.isEmpty()) { nothingToAdd(c); return; }
            int first = queue.size();
            queue.addAll(tracks);
            startTrack(first);
            pushQueue();
            pushState();
        });
        device.on("playItemsList", (c, a) -> {
            List<Map<String, Object>> tracks = device.library().tracksFor(obj(obj(a).get("item")));
            if (tracks.isEmpty()) { nothingToAdd(c); return; }
            queue.clear();
            queue.addAll(tracks);
            startTrack(0);
            pushQueue();
            pushState();
        });
        device.on("enqueue", (c, a) -> {
            String name = str(obj(a).get("name"));
            List<Map<String, Object>> tracks = device.library().playlistTracks(name);
            if (tracks.isEmpty()) {
                device.send(c, "pushToastMessage", map("type", "error", "title", "Playlist", "message", "No playlist " + name));
                return;
            }
            queue.addAll(tracks);
            pushQueue();
        });
        device.on("removeFromQueue", (c, a) -> {
            int index = num(obj(a).get("value"), -1);
            if (index >= 0 && index < queue.size()) {
                queue.remove(index);
                if (index < position) {
                    position--;
                } else if (index == position) {
                    if (queue.isEmpty()) {
                        position = 0;
                        status = "stop";
                        seekMs = 0;
                    } else {
                        moveTo(Math.min(position, queue.size() - 1));
                    }
                }
            }
            pushQueue();
            pushState();
        });
        device.on("moveQueue", (c, a) -> {
            int from = num(obj(a).get("from"), -1);
            int to = num(obj(a).get("to"), -1);
            if (from >= 0 && from < queue.size() && to >= 0) {
                to = Math.min(to, queue.size() - 1);
                queue.add(to, queue.remove(from));
                if (from == position) position = to;
                else if (from < position && to >= position) position--;
                else if (from > position && to <= position) position++;
            }
            pushQueue();
            pushState();
        });
        device.on("clearQueue", (c, a) -> {
            queue.clear();
            position = 0;
            status = "stop";
            seekMs = 0;
            pushQueue();
            pushState();
        });
        device.on("saveQueueToPlaylist", (c, a) -> {
            String name = str(obj(a).get("name"), "").trim();
            if (name.isEmpty() || queue.isEmpty()) {
                device.send(c, "pushToastMessage", map("type", "error", "title", "Playlist", "message", "Nothing to save"));
                return;
            }
            device.library().savePlaylist(name, queue);
            device.send(c, "pushToastMessage", map("type", "success", "title", "Playlist " + name + " saved",
                    "message", queue.size() + " tracks"));
        });
    }

    // ---- read access for tests ----

    public String status() { synchronized (device) { return status; } }

    public int position() { synchronized (device) { return position; } }

    /** Elapsed time of the current track in whole seconds. */
    public int seconds() { synchronized (device) { return (int) (elapsed() / 1000); } }

    public int volume() { synchronized (device) { return volume; } }

    public boolean muted() { synchronized (device) { return mute; } }

    public boolean random() { synchronized (device) { return random; } }

    public boolean repeat() { synchronized (device) { return repeat; } }

    /** A copy of the queue. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> queue() { synchronized (device) { return (List<Map<String, Object>>) copy(queue); } }

    /** The state as pushState carries it. */
    public Map<String, Object> state() { synchronized (device) { return stateNow(); } }

    private Map<String, Object> stateNow() {
        Map<String, Object> track = queue.isEmpty() ? map() : current();
        String service = str(track.get("service"), "mpd");
        return map(
                "status", status,
                "position", position,
                "title", str(track.get("title"), ""),
                "artist", str(track.get("artist"), ""),
                "album", str(track.get("album"), ""),
                "albumart", str(track.get("albumart"), ""),
                "uri", str(track.get("uri"), ""),
                "service", service,
                "trackType", str(track.get("trackType"), ""),
                "seek", (int) elapsed(),
                "duration", num(track.get("duration"), 0),
                "samplerate", str(track.get("samplerate"), ""),
                "bitdepth", str(track.get("bitdepth"), ""),
                "bitrate", str(track.get("bitrate"), ""),
                "channels", num(track.get("channels"), 2),
                "stream", service.equals("webradio"),
                "random", random,
                "repeat", repeat,
                "volume", volume,
                "mute", mute);
    }

    // ---- used by the device ----

    /** Called every second: the end of a playing track starts the next one. */
    void tick() {
        if (!status.equals("play") || queue.isEmpty()) return;
        int duration = num(current().get("duration"), 0);
        if (duration <= 0 || elapsed() < duration * 1000L) return;
        int next = nextIndex();
        if (next < 0) {
            status = "stop";
            seekMs = 0;
        } else {
            startTrack(next);
        }
        pushState();
    }

    /** Reboot and shutdown end the playback. */
    void powerOff() {
        status = "stop";
        seekMs = 0;
        pushState();
    }

    private void play(SocketIOClient client, Object arg) {
        if (queue.isEmpty()) {
            device.send(client, "pushToastMessage", map("type", "error", "title", "Play", "message", "The queue is empty"));
            pushState();
            return;
        }
        Object value = obj(arg).get("value");
        if (value != null) {
            startTrack(Math.max(0, Math.min(num(value, position), queue.size() - 1)));
        } else if (status.equals("pause")) {
            status = "play";
            playingSince = System.currentTimeMillis();
        } else if (status.equals("stop")) {
            startTrack(position);
        }
        pushState();
    }

    private void nothingToAdd(SocketIOClient client) {
        device.send(client, "pushToastMessage", map("type", "error", "title", "Queue", "message", "Nothing to add"));
    }

    private Map<String, Object> current() {
        return queue.get(Math.min(position, queue.size() - 1));
    }

    private long elapsed() {
        long ms = status.equals("play") ? seekMs + System.currentTimeMillis() - playingSince : seekMs;
        if (!queue.isEmpty()) {
            int duration = num(current().get("duration"), 0);
            if (duration > 0) ms = Math.min(ms, duration * 1000L);
        }
        return ms;
    }

    /** The track after the current one, or -1 at the end of the queue without repeat. */
    private int nextIndex() {
        int size = queue.size();
        if (size == 0) return -1;
        if (random && size > 1) {
            int next = dice.nextInt(size - 1);
            return next >= position ? next + 1 : next;
        }
        if (position + 1 < size) return position + 1;
        return repeat ? 0 : -1;
    }

    /** Goes to another track, playing it if the device was playing. */
    private void moveTo(int index) {
        if (status.equals("play")) {
            startTrack(index);
        } else {
            position = index;
            seekMs = 0;
        }
    }

    private void startTrack(int index) {
        position = index;
        seekMs = 0;
        status = "play";
        playingSince = System.currentTimeMillis();
        device.library().played(current());
    }

    private void pushState() {
        device.broadcast("pushState", stateNow());
    }

    private void pushQueue() {
        device.broadcast("pushQueue", queue);
    }
}
