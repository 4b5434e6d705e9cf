// Stand-in for the relay host's plugin API: only the members the plugin overrides.
package com.fenrador.app.plugin;

import java.util.Map;
import java.util.Set;

public interface ProviderPlugin {
    String id();

    Set<String> platforms();

    void start(Map<String, Object> settings);

    PluginRelayExchange beforeRequest(PluginRelayExchange exchange);
}
