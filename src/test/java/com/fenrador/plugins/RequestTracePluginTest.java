/*
 * Tests the trace plugin by running beforeRequest on a POST exchange for the "openai" platform and
 * comparing the header map it returns. One test finds the plugin through ServiceLoader and the
 * others construct it directly; a fresh instance that is never started is used as the baseline for
 * the default output.
 */
package com.fenrador.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenrador.app.plugin.PluginRelayExchange;
import com.fenrador.app.plugin.ProviderPlugin;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import org.junit.Test;

public final class RequestTracePluginTest {
    private static final Map<String, List<String>> ACCEPT = Map.of("Accept", List.of("*/*"));

    private static Map<String, List<String>> tag(ProviderPlugin plugin, Map<String, List<String>> headers) {
        // The immutable map fails any change to the incoming request.
        return plugin.beforeRequest(new PluginRelayExchange(null, "openai", null, null, "POST", "/", headers, "", 0)).headers();
    }

    @Test
    public void loadedPluginAddsConfiguredHeader() {
        // This relies on a ProviderPlugin being registered on the test classpath; if none is
        // found, orElseThrow fails the test with NoSuchElementException.
        ProviderPlugin plugin = ServiceLoader.load(ProviderPlugin.class).findFirst().orElseThrow();
        // The expected map shows that the padded name is trimmed to "X-Trace" and the integer 42
        // becomes the string "42".
        plugin.start(Map.of("header_name", " X-Trace ", "header_value", 42));
        assertEquals(Map.of("Accept", List.of("*/*"), "X-Trace", List.of("42")), tag(plugin, ACCEPT));
    }

    @Test
    public void badSettingsAreRefusedAndBlankOnesKeepDefaults() {
        RequestTracePlugin plugin = new RequestTracePlugin();
        assertThrows(IllegalArgumentException.class, () -> plugin.start(Map.of("header_name", "Trace")));
        assertThrows(IllegalArgumentException.class, () -> plugin.start(Map.of("header_name", "X-New", "header_value", "a\r\nb")));
        // A blank name and an empty value must not throw, and the output below must match the
        // defaults of a never-started plugin.
        plugin.start(Map.of("header_name", " ", "header_value", ""));
        assertEquals(tag(new RequestTracePlugin(), ACCEPT), tag(plugin, ACCEPT));
    }

    @Test
    public void headerInOtherCasingIsKept() {
        Map<String, List<String>> headers = Map.of("x-99code-plugin", List.of("mine"));
        // The result must equal the input exactly, so the plugin adds or replaces nothing when the
        // header is already present in lowercase.
        assertEquals(headers, tag(new RequestTracePlugin(), headers));
    }
}
