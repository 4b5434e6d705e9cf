// Stand-in for the relay host: runs one request through its plugins.
package com.fenrador.app.plugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Builds a POST exchange for the first argument's platform, passes it through each matching
 * ServiceLoader plugin, prints its headers.
 */
public final class RelayHost {
    public static void main(String[] args) {
        Map<String, Object> settings = new HashMap<>();
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            // A setting's first '=' comes before any ':'; anything else is a header.
            String[] pair = args[i].split("[=:]", 2);
            if (args[i].charAt(pair[0].length()) == '=') {
                settings.put(pair[0], pair[1]);
            } else {
                headers.put(pair[0], List.of(pair[1]));
            }
        }
        var exchange = new PluginRelayExchange(null, args[0], null, null, "POST", "/", headers, "", 0);
        for (ProviderPlugin plugin : ServiceLoader.load(ProviderPlugin.class)) {
            plugin.start(settings);
            if (plugin.platforms().contains(args[0])) {
                exchange = plugin.beforeRequest(exchange);
            }
        }
        exchange.headers().forEach((name, values) -> values.forEach(v -> System.out.println(name + ": " + v)));
    }
}
