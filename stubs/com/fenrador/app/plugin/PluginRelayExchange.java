// Stand-in for the relay host's request as its plugins see it.
package com.fenrador.app.plugin;

import java.util.List;
import java.util.Map;

public record PluginRelayExchange(String pluginId, String platform, String accountId, String model, String method,
        String uri, Map<String, List<String>> headers, String body, int statusCode) {
}
