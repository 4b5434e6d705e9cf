/*
 * Adds one trace header to outgoing relay requests on a fixed set of provider platforms. start
 * reads optional header_name and header_value settings, validates them, and replaces the defaults
 * only when they are given and valid. beforeRequest then copies the exchange's headers and inserts
 * the header unless a header with that name is already present.
 */
package com.fenrador.plugins;

import com.fenrador.app.plugin.PluginRelayExchange;
import com.fenrador.app.plugin.ProviderPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RequestTracePlugin implements ProviderPlugin {
    private static final Set<String> SUPPORTED_PLATFORMS = Set.of("openai", "codex", "anthropic", "gemini", "antigravity", "grok", "xai", "kimi");

    private String headerName = "X-99Code-Plugin";
    private String headerValue = "request-trace/1.0.0";

    @Override
    public String id() {
        return "request-trace";
    }

    @Override
    public Set<String> platforms() {
        return SUPPORTED_PLATFORMS;
    }

    @Override
    public void start(Map<String, Object> settings) {
        // A null settings map, a missing key or a whitespace-only value all come back as "", which
        // keeps the current default.
        String newName = text(settings, "header_name");
        String newValue = text(settings, "header_value");
        if (!newName.isBlank()) {
            // The prefix check ignores case, so "x-trace" passes and "Trace" is refused; names
            // over 64 characters are refused too.
            if (!newName.toLowerCase(Locale.ROOT).startsWith("x-") || newName.length() > 64) {
                throw new IllegalArgumentException("header_name 必须是长度不超过 64 的 X- 自定义请求头");
            }
        }
        if (!newValue.isBlank()) {
            // A carriage return or line feed would break the value across header lines, so either
            // one is refused.
            if (newValue.length() > 128 || newValue.contains("\r") || newValue.contains("\n")) {
                throw new IllegalArgumentException("header_value 不能为空、换行或超过 128 个字符");
            }
            headerValue = newValue;
        }
        // Applied only once the value has passed too, so a refused start changes nothing.
        headerName = newName.isBlank() ? headerName : newName;
    }

    @Override
    public PluginRelayExchange beforeRequest(PluginRelayExchange exchange) {
        // The map is copied so the incoming exchange's map stays unchanged; the value lists are
        // still shared with it.
        Map<String, List<String>> headers = new LinkedHashMap<>(exchange.headers());
        // Existing headers win under any casing, as HTTP header names are case-insensitive.
        if (headers.keySet().stream().noneMatch(headerName::equalsIgnoreCase)) {
            headers.put(headerName, List.of(headerValue));
        }
        // Every field except the headers passes through unchanged.
        return new PluginRelayExchange(
                exchange.pluginId(),
                exchange.platform(),
                exchange.accountId(),
                exchange.model(),
                exchange.method(),
                exchange.uri(),
                headers,
                exchange.body(),
                exchange.statusCode());
    }

    private String text(Map<String, Object> settings, String key) {
        if (settings == null || settings.get(key) == null) {
            return "";
        }
        // String.valueOf turns non-string settings into text, so the number 42 becomes "42".
        return String.valueOf(settings.get(key)).trim();
    }
}
