/*
 * STAND-IN, NOT PART OF THE APP: the settings and system part of the stand-in player device (see StandInDevice).
 * Its data is stubs/resources/device/settings.json: the settings pages the app asks with getUiConfig {page}
 * (answered with pushUiConfig, saved by callMethod into the same pages), the system version, updates,
 * NAS shares, alarms and the sleep timer. Plugin pages and plugin callMethods are passed to PluginArea.
 */
package device;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static device.StandInDevice.bool;
import static device.StandInDevice.copy;
import static device.StandInDevice.map;
import static device.StandInDevice.maps;
import static device.StandInDevice.obj;
import static device.StandInDevice.str;

/**
 * Answers the app's settings, system, share and alarm events from in-memory maps filled once from
 * the loaded data, so each reply reflects only what earlier calls wrote there; unlike a real
 * player, no setting saved here changes audio output, and no share, update or power command
 * reaches a real system.
 */
public class SettingsArea {

    private static final String ALSA = "audio_interface/alsa_controller";
    private static final String SYSTEM = "system_controller/system";
    private static final String APPEARANCE = "miscellanea/appearance";
    private static final String MY_MUSIC = "miscellanea/my_music";
    /** Mounting or unmounting a share takes the device a moment: addShare and deleteShare answer after it. */
    private static final long MOUNT_MS = 500;

    private final StandInDevice device;
    private final Map<String, Object> pages;
    private final Map<String, Object> system;
    private Map<String, Object> update;
    private final List<Map<String, Object>> shares;
    private List<Map<String, Object>> alarms;
    private final Map<String, Object> sleep;
    private int nextShareId = 1;
    private String lastPowerAction;

    SettingsArea(StandInDevice device, Map<String, Object> data) {
        this.device = device;
        pages = obj(data.get("pages"));
        system = obj(data.get("system"));
        update = data.get("update") instanceof Map ? obj(data.get("update")) : null;
        shares = maps(data.get("shares"));
        for (Map<String, Object> share : shares) nextShareId = Math.max(nextShareId, Integer.parseInt(str(share.get("id"))) + 1);
        alarms = maps(data.get("alarms"));
        sleep = obj(data.get("sleep"));

        device.on("getUiConfig", (c, a) -> device.send(c, "pushUiConfig", page(str(obj(a).get("page"), ""))));
        device.on("callMethod", this::callMethod);
        device.on("getSystemVersion", (c, a) -> device.send(c, "pushSystemVersion", system));
        device.on("getPrivacySettings", (c, a) -> device.send(c, "pushPrivacySettings",
                map("allowUIStatistics", bool(value(SYSTEM, "allow_ui_statistics")))));
        // An update check only waits half a second and then reports whatever update entry the data
        // holds; no update server is asked.
        device.on("updateCheck", (c, a) -> {
            device.send(c, "updateWaitMsg", map("title", "Checking for updates", "description", "Please wait"));
            device.later(500, () -> {
                if (update == null) {
                    device.send(c, "updateReady", map("title", "No Updates Available",
                            "description", "The system is up to date", "changeLogLink", ""));
                } else {
                    device.send(c, "updateReady", map("title", "Version " + update.get("systemversion") + " available",
                            "description", update.get("description"), "changeLogLink", ""));
                }
            });
        });
        device.on("update", (c, a) -> runUpdate(c));
        device.on("closeModals", (c, a) -> { });
        device.on("closeAllModals", (c, a) -> { });
        // A reboot or shutdown only records the action and calls the player's powerOff; the socket
        // server keeps running and answering, whereas a real player would go offline.
        device.on("reboot", (c, a) -> powerAction("reboot"));
        device.on("shutdown", (c, a) -> powerAction("shutdown"));

        device.on("getListShares", (c, a) -> device.send(c, "pushListShares", sharesList()));
        // After the delay the share is listed as mounted with size "n/a" without any connection to
        // the given address; a real mount can fail, but here only an empty name or address keeps a
        // share out.
        device.on("addShare", (c, a) -> device.later(MOUNT_MS, () -> {
            Map<String, Object> o = obj(a);
            String name = str(o.get("name"), "").trim();
            String ip = str(o.get("ip"), "").trim();
            if (!name.isEmpty() && !ip.isEmpty()) {
                shares.removeIf(s -> name.equals(s.get("name")));
                shares.add(map("id", String.valueOf(nextShareId++), "name", name, "ip", ip,
                        "path", str(o.get("path"), ""), "fstype", str(o.get("fstype"), "cifs"),
                        "username", str(o.get("username"), ""), "password", str(o.get("password"), ""),
                        "options", str(o.get("options"), ""), "mounted", true, "size", "n/a"));
            }
            device.broadcast("pushListShares", sharesList());
        }));
        device.on("deleteShare", (c, a) -> device.later(MOUNT_MS, () -> {
            String id = str(obj(a).get("id"), "");
            if (shares.removeIf(s -> id.equals(str(s.get("id"))))) {
                toast(c, "success", "Network drives", "Share successfully removed");
                device.broadcast("pushListShares", sharesList());
            } else {
                toast(c, "error", "Network drives", "Cannot remove Share");
            }
        }));

        device.on("getAlarms", (c, a) -> device.send(c, "pushAlarm", alarms));
        device.on("saveAlarm", (c, a) -> {
            if (a instanceof List) alarms = maps(a);
            device.send(c, "pushSleep", sleep);
        });
    }

    // ---- read access and changes for tests ----

    /** The player name of the system settings page (also the device's announced name). */
    public String playerName() { synchronized (device) { return str(value(SYSTEM, "player_name"), ""); } }

    public void setPlayerName(String name) { synchronized (device) { setValue(SYSTEM, "player_name", name); } }

    /** The current value of a setting, e.g. value("audio_interface/alsa_controller", "volumesteps"). */
    public Object setting(String page, String id) { synchronized (device) { return copy(value(page, id)); } }

    public String systemVersion() { synchronized (device) { return str(system.get("systemversion")); } }

    /** A copy of the NAS shares. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> shares() { synchronized (device) { return (List<Map<String, Object>>) copy(shares); } }

    /** A copy of the alarms. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> alarms() { synchronized (device) { return (List<Map<String, Object>>) copy(alarms); } }

    /** "reboot" or "shutdown" once the app asked for one, else null. */
    public String lastPowerAction() { synchronized (device) { return lastPowerAction; } }

    // ---- used by the library ----

    List<String> shareNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> share : shares) names.add(str(share.get("name")));
        return names;
    }

    // ---- pages ----

    private Map<String, Object> page(String key) {
        Map<String, Object> page = obj(pages.get(key));
        if (page.isEmpty()) return device.plugins().page(key);
        page = obj(copy(page));
        if (key.equals(MY_MUSIC)) {
            for (Map<String, Object> section : maps(page.get("sections"))) {
                if ("sources_visibility".equals(section.get("id"))) section.put("content", device.library().sourcesVisibility());
            }
        }
        return page;
    }

    private Object value(String page, String id) {
        Map<String, Object> item = item(page, id);
        return item == null ? null : item.get("value");
    }

    private void setValue(String page, String id, Object value) {
        Map<String, Object> item = item(page, id);
        if (item != null) item.put("value", value);
    }

    /** The content item with this id on a settings page. */
    private Map<String, Object> item(String page, String id) {
        for (Map<String, Object> section : maps(obj(pages.get(page)).get("sections"))) {
            for (Map<String, Object> item : maps(section.get("content"))) if (id.equals(item.get("id"))) return item;
        }
        return null;
    }

    /** Writes each non-null value of {@code data} into the item of the same id. */
    private void save(String page, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) if (e.getValue() != null) setValue(page, e.getKey(), e.getValue());
    }

    // ---- callMethod {endpoint, method, data} ----

    private void callMethod(SocketIOClient client, Object arg) {
        Map<String, Object> call = obj(arg);
        String endpoint = str(call.get("endpoint"), "");
        String method = str(call.get("method"), "");
        Map<String, Object> data = obj(call.get("data"));
        switch (endpoint + " " + method) {
            case ALSA + " saveAlsaOptions":
                save(ALSA, data);
                if (bool(data.get("i2s"))) {
                    device.send(client, "openModal", map("title", "I2S DAC",
                            "message", "The new DAC is used after a restart. Restart now?"));
                } else {
                    toast(client, "success", "Playback", "Output settings saved");
                }
                break;
            case ALSA + " saveResamplingOpts":
                save(ALSA, data);
                toast(client, "success", "Playback", "Resampling settings saved");
                break;
            case ALSA + " saveVolumeOptions":
                save(ALSA, data);
                toast(client, "success", "Playback", "Volume settings saved");
                break;
            case "music_service/mpd savePlaybackOptions":
                save(ALSA, data);
                toast(client, "success", "Playback", "Playback settings saved");
                break;
            case SYSTEM + " saveGeneralSettings":
                String before = playerName();
                save(SYSTEM, data);
                if (!before.equals(playerName())) toast(client, "success", "System Name", "The player is now called " + playerName());
                else toast(client, "success", "General Settings", "Settings saved successfully");
                break;
            case SYSTEM + " savePrivacySettings":
                save(SYSTEM, data);
                device.send(client, "reloadUi");
                break;
            case APPEARANCE + " setLanguage":
                save(APPEARANCE, data);
                toast(client, "success", "Appearance", "New language set");
                break;
            case MY_MUSIC + " updateMusicLibraryBrowseSourcesVisibility":
                device.library().setSourcesVisibility(data);
                toast(client, "success", "My Music", "Browse sources updated");
                break;
            case "music_service/streaming_services tidalLogout":
                device.library().signOut("tidal");
                device.send(client, "pushBrowseSources", device.library().browseSources());
                break;
            case "music_service/streaming_services qobuzLogout":
                device.library().signOut("qobuz");
                device.send(client, "pushBrowseSources", device.library().browseSources());
                break;
            default:
                if (!device.plugins().callMethod(client, endpoint, method, data)) {
                    toast(client, "error", endpoint, "Unknown method " + method);
                }
        }
    }

    // ---- system ----

    /** updateProgress steps and updateDone to every app; the new version is then the system version. */
    private void runUpdate(SocketIOClient client) {
        if (update == null) {
            device.send(client, "openModal", map("title", "Update failed", "message", "No update available"));
            return;
        }
        // Progress is four fixed steps 300 ms apart with a fixed speed, and nothing is downloaded
        // or installed; only the reported version and build date change at the end.
        int[] steps = {10, 40, 70, 100};
        for (int i = 0; i < steps.length; i++) {
            int progress = steps[i];
            device.later(300L * (i + 1), () -> device.broadcast("updateProgress", map("progress", progress,
                    "status", progress < 70 ? "Downloading" : "Installing", "downloadSpeed", "2 MB/s",
                    "eta", (100 - progress) / 10 + "s")));
        }
        device.later(300L * (steps.length + 1), () -> {
            system.put("systemversion", update.get("systemversion"));
            system.put("builddate", update.get("builddate"));
            update = null;
            device.broadcast("updateDone", map("progress", 100, "status", "Done",
                    "message", "Update finished. Restart the player to use the new version."));
        });
    }

    private void powerAction(String action) {
        lastPowerAction = action;
        device.player().powerOff();
    }

    private List<Map<String, Object>> sharesList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : shares) {
            out.add(map("id", s.get("id"), "name", s.get("name"), "ip", s.get("ip"), "path", s.get("path"),
                    "fstype", s.get("fstype"), "mounted", s.get("mounted"), "size", s.get("size"),
                    "uri", "music-library/NAS/" + s.get("name")));
        }
        return out;
    }

    private void toast(SocketIOClient client, String type, String title, String message) {
        device.send(client, "pushToastMessage", map("type", type, "title", title, "message", message));
    }
}
