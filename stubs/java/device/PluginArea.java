/*
 * STAND-IN, NOT PART OF THE APP: the plugin part of the stand-in player device (see StandInDevice).
 * Its data is stubs/resources/device/plugins.json: the plugin catalogue (by category, with each plugin's
 * settings page), the installed plugins and the "my music" plugins of the sources screen. Install, update and
 * uninstall report their steps with installPluginStatus; enable/disable go through pluginManager.
 */
package device;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static device.StandInDevice.bool;
import static device.StandInDevice.copy;
import static device.StandInDevice.list;
import static device.StandInDevice.map;
import static device.StandInDevice.maps;
import static device.StandInDevice.obj;
import static device.StandInDevice.str;

public class PluginArea {

    private final StandInDevice device;
    private final List<Map<String, Object>> catalogue;
    private final List<Map<String, Object>> installed;
    private final List<Map<String, Object>> myMusic;

    PluginArea(StandInDevice device, Map<String, Object> data) {
        this.device = device;
        catalogue = maps(data.get("catalogue"));
        installed = maps(data.get("installed"));
        myMusic = maps(data.get("myMusic"));

        device.on("getInstalledPlugins", (c, a) -> device.send(c, "pushInstalledPlugins", installedList()));
        device.on("getAvailablePlugins", (c, a) -> device.send(c, "pushAvailablePlugins", availableList()));
        device.on("installPlugin", (c, a) -> {
            String name = str(obj(a).get("name"), "");
            Map<String, Object> plugin = offered(name);
            if (plugin == null || installed(name) != null) {
                failed(c, "Installation Error", plugin == null ? "No plugin " + name : name + " is already installed");
                return;
            }
            // Nothing is fetched or installed here. After timed progress messages, the plugin only
            // gets a record in the in-memory list, whereas a real player installs the plugin's
            // package before it reports the install as done.
            steps(c, "Installing " + plugin.get("prettyName"), "Installing", "Plugin installed. Enable it now?", () -> installed.add(map(
                    "name", name, "prettyName", plugin.get("prettyName"), "category", plugin.get("category"),
                    "version", plugin.get("version"), "enabled", false)));
        });
        device.on("updatePlugin", (c, a) -> {
            String name = str(obj(a).get("name"), "");
            Map<String, Object> plugin = offered(name);
            Map<String, Object> mine = installed(name);
            if (plugin == null || mine == null) {
                failed(c, "Update Error", name + " is not installed");
                return;
            }
            steps(c, "Updating " + plugin.get("prettyName"), "Updating", "Plugin updated", () -> mine.put("version", plugin.get("version")));
        });
        device.on("unInstallPlugin", (c, a) -> {
            String name = str(obj(a).get("name"), "");
            Map<String, Object> mine = installed(name);
            if (mine == null) {
                failed(c, "Uninstall Error", name + " is not installed");
                return;
            }
            steps(c, "Uninstalling " + mine.get("prettyName"), "Removing", "Plugin uninstalled", () -> installed.remove(mine));
        });
        device.on("preUninstallPlugin", (c, a) -> {
            Map<String, Object> mine = installed(str(obj(a).get("name"), ""));
            if (mine == null) {
                toast(c, "error", "Plugins", "Not installed");
                return;
            }
            device.send(c, "openModal", map(
                    "title", "Uninstall " + mine.get("prettyName"),
                    "message", "Do you want to uninstall " + mine.get("prettyName") + "?",
                    "buttons", List.of(
                            map("name", "Cancel", "emit", "closeModals"),
                            map("name", "Uninstall", "emit", "unInstallPlugin",
                                    "payload", map("name", mine.get("name"), "category", mine.get("category"))))));
        });
        device.on("pluginManager", (c, a) -> {
            Map<String, Object> mine = installed(str(obj(a).get("name"), ""));
            if (mine == null) {
                toast(c, "error", "Plugins", "Not installed");
                return;
            }
            if ("enable".equals(obj(a).get("action"))) {
                mine.put("enabled", true);
                toast(c, "success", "Plugins", mine.get("prettyName") + " enabled");
                device.send(c, "pushInstalledPlugins", installedList());
            } else {
                mine.put("enabled", false);
                device.send(c, "pushDisablePlugin", str(mine.get("prettyName")));
            }
        });
        device.on("pushInstallPlugin", (c, a) -> { });
        device.on("pushUnInstallPlugin", (c, a) -> { });

        device.on("getMyMusicPlugins", (c, a) -> device.send(c, "pushMyMusicPlugins", myMusic));
        device.on("enableDisableMyMusicPlugin", (c, a) -> {
            Map<String, Object> row = obj(a);
            for (Map<String, Object> plugin : myMusic) {
                if (plugin.get("name").equals(row.get("name"))) {
                    plugin.put("enabled", bool(row.get("enabled")));
                    toast(c, "success", str(plugin.get("prettyName")), bool(row.get("enabled")) ? "enabled" : "disabled");
                    return;
                }
            }
            toast(c, "error", "My Music", "No plugin " + row.get("name"));
        });
    }

    // ---- read access for tests ----

    /** Names of the installed plugins. */
    public List<String> installedNames() {
        synchronized (device) {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> plugin : installed) names.add(str(plugin.get("name")));
            return names;
        }
    }

    /** Whether a plugin (installed or "my music") is enabled; true for a name the device does not know. */
    public boolean enabled(String name) {
        synchronized (device) {
            for (Map<String, Object> plugin : myMusic) if (plugin.get("name").equals(name)) return bool(plugin.get("enabled"));
            Map<String, Object> mine = installed(name);
            if (mine != null) return bool(mine.get("enabled"));
            return offered(name) == null;
        }
    }

    /** The value of an item (by its id) on a plugin's settings page, as the device holds it; null when none. */
    public Object setting(String name, String id) {
        synchronized (device) {
            Map<String, Object> plugin = offered(name);
            if (plugin == null) return null;
            for (Map<String, Object> section : maps(obj(plugin.get("page")).get("sections"))) {
                for (Map<String, Object> item : maps(section.get("content"))) if (id.equals(item.get("id"))) return copy(item.get("value"));
            }
            return null;
        }
    }

    // ---- used by the settings ----

    /** The settings page of an installed plugin ("<category>/<name>"), or one saying there is none. */
    Map<String, Object> page(String key) {
        Map<String, Object> plugin = pluginOfPage(key);
        if (plugin == null || !(plugin.get("page") instanceof Map)) return map("page", map("label", "No configuration available"));
        return obj(copy(plugin.get("page")));
    }

    /** A callMethod for a plugin's page: its onSave method saves the data, an onClick method shows information. */
    boolean callMethod(SocketIOClient client, String endpoint, String method, Map<String, Object> data) {
        Map<String, Object> plugin = pluginOfPage(endpoint);
        if (plugin == null) return false;
        Map<String, Object> page = obj(plugin.get("page"));
        String label = str(obj(page.get("page")).get("label"), endpoint);
        for (Map<String, Object> section : maps(page.get("sections"))) {
            if (method.equals(obj(section.get("onSave")).get("method"))) {
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    if ("".equals(e.getValue())) {
                        toast(client, "error", label, "Missing " + e.getKey());
                        return true;
                    }
                }
                for (Map<String, Object> item : maps(section.get("content"))) {
                    if (!data.containsKey(str(item.get("id")))) continue;
                    Object value = data.get(str(item.get("id")));
                    item.put("value", value);
                    // an equaliser keeps its bands in config.bars, one value each
                    List<Map<String, Object>> bars = maps(obj(item.get("config")).get("bars"));
                    for (int i = 0; i < bars.size() && i < list(value).size(); i++) bars.get(i).put("value", list(value).get(i));
                }
                toast(client, "success", label, "Settings saved");
                return true;
            }
            for (Map<String, Object> item : maps(section.get("content"))) {
                if (method.equals(obj(item.get("onClick")).get("method"))) {
                    SettingsArea settings = device.settings();
                    device.send(client, "openModal", map("title", label, "message",
                            "<table><tr><td>Player</td><td>" + settings.playerName() + "</td></tr>"
                            + "<tr><td>Version</td><td>" + settings.systemVersion() + "</td></tr>"
                            + "<tr><td>Plugins</td><td>" + installed.size() + "</td></tr></table>"));
                    return true;
                }
            }
        }
        return false;
    }

    // ---- helpers ----

    private List<Map<String, Object>> installedList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : installed) {
            out.add(map("name", p.get("name"), "prettyName", p.get("prettyName"), "category", p.get("category"),
                    "version", p.get("version"), "enabled", p.get("enabled"), "active", p.get("enabled")));
        }
        return out;
    }

    private Map<String, Object> availableList() {
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Map<String, Object> category : catalogue) {
            List<Map<String, Object>> plugins = new ArrayList<>();
            for (Map<String, Object> p : maps(category.get("plugins"))) {
                Map<String, Object> mine = installed(str(p.get("name")));
                plugins.add(map("name", p.get("name"), "prettyName", p.get("prettyName"), "category", p.get("category"),
                        "description", p.get("description"), "details", p.get("details"), "author", p.get("author"),
                        "version", p.get("version"), "updated", p.get("updated"), "url", p.get("url"),
                        "installed", mine != null,
                        "updateAvailable", mine != null && !str(mine.get("version"), "").equals(str(p.get("version")))));
            }
            categories.add(map("name", category.get("name"), "prettyName", category.get("prettyName"),
                    "description", category.get("description"), "plugins", plugins));
        }
        return map("categories", categories);
    }

    /** installPluginStatus steps to the app that asked, then the change. */
    private void steps(SocketIOClient client, String title, String working, String done, Runnable change) {
        int[] progress = {10, 30, 60};
        for (int i = 0; i < progress.length; i++) {
            int p = progress[i];
            device.later(150L * (i + 1), () -> device.send(client, "installPluginStatus",
                    map("progress", p, "title", title, "message", working)));
        }
        device.later(150L * (progress.length + 1), () -> {
            change.run();
            device.send(client, "installPluginStatus", map("progress", 100, "title", title, "message", done));
        });
    }

    /** A failed step: no progress, so the app takes it as a failure. */
    private void failed(SocketIOClient client, String title, String message) {
        device.send(client, "installPluginStatus", map("title", title, "message", message));
    }

    private Map<String, Object> offered(String name) {
        for (Map<String, Object> category : catalogue) {
            for (Map<String, Object> p : maps(category.get("plugins"))) if (name.equals(p.get("name"))) return p;
        }
        return null;
    }

    private Map<String, Object> installed(String name) {
        for (Map<String, Object> p : installed) if (name.equals(p.get("name"))) return p;
        return null;
    }

    private Map<String, Object> pluginOfPage(String key) {
        for (Map<String, Object> p : installed) {
            if (key.equals(p.get("category") + "/" + p.get("name"))) return offered(str(p.get("name")));
        }
        return null;
    }

    private void toast(SocketIOClient client, String type, String title, String message) {
        device.send(client, "pushToastMessage", map("type", type, "title", title, "message", message));
    }
}
