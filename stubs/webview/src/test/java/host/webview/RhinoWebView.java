/*
 * A page load, a javascript: URL and evaluateJavascript each post their work to the main looper,
 * so nothing runs until that looper is run, and every script, timer and synchronous request runs
 * on the app's main thread rather than apart from it as in a real WebView. loadPage clears the
 * timers and builds a fresh Rhino scope for each page. evaluate and call enter a Rhino context for
 * each run and exit it afterwards.
 */
package host.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's WebView engine (host of this app under Robolectric): a shadow of
 * android.webkit.WebView that runs a loaded page's scripts, evaluateJavascript and
 * loadUrl("javascript:...") in Mozilla Rhino, on the main looper, as a WebView of 2019 would.
 * The page sees the objects given to addJavascriptInterface under their names (only their
 * {@code @JavascriptInterface} methods), window, console, timers and WebSQL's openDatabase (over
 * android.database.sqlite, see {@link WebSql}); an uncaught error goes to the console and to
 * window.onerror. Pages under file:///android_asset/app/project/
 * come from the JavaScript core stand-in's folder (system property host.core.dir), other
 * file:///android_asset/ paths from the app's assets.
 */
@Implements(value = WebView.class, isInAndroidSdk = false)
public class RhinoWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";
    private static final String CORE_PREFIX = ASSETS + "app/project/";
    private static final Pattern SCRIPT = Pattern.compile(
            "<script([^>]*)>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']");

    static final ContextFactory RHINO = new ContextFactory();

    @RealObject private WebView realView;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final Map<Integer, Runnable> timers = new HashMap<>();
    private int nextTimer = 1;
    private ScriptableObject scope;
    private String pageUrl = "about:blank";
    private boolean destroyed;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
        // A real WebView exposes an object added here only from the next page load on; this stub
        // puts it into the current page's scope at once.
        if (scope != null) {
            ScriptableObject.putProperty(scope, name, new JavaBridge(scope, object));
        }
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            String script = percentDecode(url.substring("javascript:".length()));
            main.post(() -> evaluate(script, pageUrl));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        main.post(() -> loadPage(url));
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        main.post(() -> {
            Object result = evaluate(script, pageUrl);
            if (resultCallback != null) {
                resultCallback.onReceiveValue(toJson(result));
            }
        });
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        destroyed = true;
        clearTimers();
    }

    /** Loads a page: onPageStarted, its scripts in order, window.onload, then onPageFinished. */
    private void loadPage(String url) {
        if (destroyed) {
            return;
        }
        clearTimers();
        pageUrl = url;
        WebViewClient client = getWebViewClient();
        if (client != null) {
            client.onPageStarted(realView, url, null);
        }
        String html = read(url);
        newScope();
        if (html == null) {
            if (client != null) {
                client.onReceivedError(realView, WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND", url);
            }
        } else {
            // Every script tag runs in document order, whatever its type, async or defer
            // attribute, and scripts added later by code never run; a browser skips unknown script
            // types and honours those attributes.
            Matcher script = SCRIPT.matcher(html);
            while (script.find() && !destroyed) {
                Matcher src = SRC.matcher(script.group(1));
                if (src.find()) {
                    String scriptUrl = resolve(url, src.group(1));
                    String code = read(scriptUrl);
                    if (code == null) {
                        console(ConsoleMessage.MessageLevel.ERROR, "Failed to load resource: " + scriptUrl, url);
                    } else {
                        evaluate(code, scriptUrl);
                    }
                } else {
                    evaluate(script.group(2), url);
                }
            }
            Object onload = scope.get("onload", scope);
            if (onload instanceof Function) {
                call((Function) onload, new Object[0]);
            }
        }
        main.post(() -> {
            WebViewClient finished = getWebViewClient();
            if (!destroyed && finished != null) {
                finished.onPageFinished(realView, url);
            }
        });
    }

    private void newScope() {
        org.mozilla.javascript.Context cx = enter();
        try {
            scope = cx.initStandardObjects();
            // The scope serves as window but gets no document or DOM, so a page script that
            // touches document fails here, unlike in a real WebView.
            ScriptableObject.putProperty(scope, "window", scope);
            ScriptableObject.putProperty(scope, "setTimeout", function((args) -> timer(args, false)));
            ScriptableObject.putProperty(scope, "setInterval", function((args) -> timer(args, true)));
            ScriptableObject.putProperty(scope, "clearTimeout", function(this::clearTimer));
            ScriptableObject.putProperty(scope, "clearInterval", function(this::clearTimer));
            Scriptable console = cx.newObject(scope);
            ScriptableObject.putProperty(console, "log", consoleFunction(ConsoleMessage.MessageLevel.LOG));
            ScriptableObject.putProperty(console, "info", consoleFunction(ConsoleMessage.MessageLevel.LOG));
            ScriptableObject.putProperty(console, "debug", consoleFunction(ConsoleMessage.MessageLevel.DEBUG));
            ScriptableObject.putProperty(console, "warn", consoleFunction(ConsoleMessage.MessageLevel.WARNING));
            ScriptableObject.putProperty(console, "error", consoleFunction(ConsoleMessage.MessageLevel.ERROR));
            ScriptableObject.putProperty(scope, "console", console);
            Scriptable location = cx.newObject(scope);
            // location holds only href, fixed to the page URL, and setting it loads nothing; a
            // browser's location also has fields such as pathname and hash, and assigning href
            // navigates.
            ScriptableObject.putProperty(location, "href", pageUrl);
            ScriptableObject.putProperty(scope, "location", location);
            Context context = realView.getContext().getApplicationContext();
            ScriptableObject.putProperty(scope, "openDatabase",
                    function((args) -> new WebSql(context, main, scope, args).jsObject()));
            for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
                ScriptableObject.putProperty(scope, entry.getKey(), new JavaBridge(scope, entry.getValue()));
            }
            ScriptableObject.putProperty(scope, "__hostRequest", function(this::request));
            // This XMLHttpRequest drops every header given to setRequestHeader, and an async send
            // only defers the call with setTimeout, after which request still opens its HTTP
            // connection synchronously.
            cx.evaluateString(scope, XHR, "xhr", 1, null);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /** XMLHttpRequest over {@link #read}: GET of the page's files (sync or async), other requests over HTTP. */
    private static final String XHR = "function XMLHttpRequest() { this.readyState = 0; this.status = 0; this.responseText = ''; }\n"
            + "XMLHttpRequest.prototype.open = function (method, url, async) { this.method = method; this.url = url; this.async = async !== false; this.readyState = 1; };\n"
            + "XMLHttpRequest.prototype.setRequestHeader = function () {};\n"
            + "XMLHttpRequest.prototype.send = function (body) { var self = this;\n"
            + "  function done() { var r = __hostRequest(self.method, self.url, body == null ? null : String(body));\n"
            + "    self.status = r.status; self.responseText = r.text; self.readyState = 4;\n"
            + "    if (self.onreadystatechange) self.onreadystatechange(); if (r.status && self.onload) self.onload(); if (!r.status && self.onerror) self.onerror(); }\n"
            + "  if (this.async) setTimeout(done, 0); else done(); };\n";

    private Object request(Object[] args) {
        String method = org.mozilla.javascript.Context.toString(args[0]).toUpperCase(java.util.Locale.ROOT);
        String url = resolve(pageUrl, org.mozilla.javascript.Context.toString(args[1]));
        String body = args.length > 2 && args[2] != null && !(args[2] instanceof Undefined) ? org.mozilla.javascript.Context.toString(args[2]) : null;
        int status = 0;
        String text = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                status = 0;
            }
        } else if (method.equals("GET")) {
            text = read(url);
            status = text == null ? 404 : 200;
        }
        org.mozilla.javascript.Context cx = enter();
        try {
            Scriptable result = cx.newObject(scope);
            ScriptableObject.putProperty(result, "status", (double) status);
            ScriptableObject.putProperty(result, "text", text == null ? "" : text);
            return result;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /** Runs a script in the page's scope; an uncaught error goes to the console, as in a WebView. */
    private Object evaluate(String code, String source) {
        if (destroyed) {
            return null;
        }
        if (scope == null) {
            newScope();
        }
        org.mozilla.javascript.Context cx = enter();
        try {
            return cx.evaluateString(scope, code, source, 1, null);
        } catch (RhinoException e) {
            console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")", source);
            onerror(scope, e);
            return null;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    Object call(Function function, Object[] args) {
        if (destroyed) {
            return null;
        }
        org.mozilla.javascript.Context cx = enter();
        try {
            return function.call(cx, scope, scope, args);
        } catch (RhinoException e) {
            console(ConsoleMessage.MessageLevel.ERROR, "Uncaught " + e.details() + " (" + e.sourceName() + ":" + e.lineNumber() + ")", pageUrl);
            onerror(scope, e);
            return null;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    /** Hands an uncaught error to the page's window.onerror (message, source, line), as a WebView does. */
    static void onerror(Scriptable scope, RhinoException e) {
        Object onerror = scope.get("onerror", scope);
        if (!(onerror instanceof Function)) {
            return;
        }
        // Only the message, source and line are passed, while a browser also hands window.onerror
        // the column and the error object.
        org.mozilla.javascript.Context cx = enter();
        try {
            ((Function) onerror).call(cx, scope, scope, new Object[] {"Uncaught " + e.details(), String.valueOf(e.sourceName()), (double) e.lineNumber()});
        } catch (RhinoException inOnerror) {
            System.out.println("[webview console ERROR] Uncaught " + inOnerror.details() + " in window.onerror");
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    static org.mozilla.javascript.Context enter() {
        org.mozilla.javascript.Context cx = RHINO.enterContext();
        // Rhino runs interpreted at its ES6 language level, which covers far less of modern
        // JavaScript than a real WebView, so newer syntax can fail to parse here.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
        return cx;
    }

    private Object timer(Object[] args, boolean repeat) {
        final int id = nextTimer++;
        final Object handler = args.length > 0 ? args[0] : null;
        final long delay = args.length > 1 ? Math.max(0, (long) org.mozilla.javascript.Context.toNumber(args[1])) : 0;
        final Object[] extra = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new Object[0];
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (destroyed || timers.get(id) != this) {
                    return;
                }
                if (repeat) {
                    main.postDelayed(this, delay);
                } else {
                    timers.remove(id);
                }
                if (handler instanceof Function) {
                    call((Function) handler, extra);
                } else if (handler != null) {
                    evaluate(org.mozilla.javascript.Context.toString(handler), pageUrl);
                }
            }
        };
        timers.put(id, run);
        main.postDelayed(run, delay);
        return id;
    }

    private Object clearTimer(Object[] args) {
        if (args.length > 0 && args[0] instanceof Number) {
            Runnable run = timers.remove(((Number) args[0]).intValue());
            if (run != null) {
                main.removeCallbacks(run);
            }
        }
        return Undefined.instance;
    }

    private void clearTimers() {
        for (Runnable run : timers.values()) {
            main.removeCallbacks(run);
        }
        timers.clear();
    }

    private BaseFunction consoleFunction(ConsoleMessage.MessageLevel level) {
        return function((args) -> {
            StringBuilder message = new StringBuilder();
            for (Object arg : args) {
                // Arguments are only joined with spaces: format specifiers such as %s are not
                // substituted, and objects print through Rhino's toString rather than as a browser
                // console shows them.
                message.append(message.length() > 0 ? " " : "").append(org.mozilla.javascript.Context.toString(arg));
            }
            console(level, message.toString(), pageUrl);
            return Undefined.instance;
        });
    }

    void console(ConsoleMessage.MessageLevel level, String message, String source) {
        WebChromeClient chrome = getWebChromeClient();
        if (chrome == null || !chrome.onConsoleMessage(new ConsoleMessage(message, source, 0, level))) {
            System.out.println("[webview console " + level + "] " + message);
        }
    }

    interface Body {
        Object run(Object[] args);
    }

    static BaseFunction function(Body body) {
        return new BaseFunction() {
            @Override
            public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                return body.run(args);
            }
        };
    }

    /** A JSON text of a script's result, as evaluateJavascript hands it to its callback. */
    private String toJson(Object value) {
        if (value == null || value instanceof Undefined) {
            return "null";
        }
        org.mozilla.javascript.Context cx = enter();
        try {
            Object json = NativeJSON.stringify(cx, scope, value, null, null);
            return json instanceof Undefined ? "null" : org.mozilla.javascript.Context.toString(json);
        } catch (RuntimeException e) {
            return "null";
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private static String resolve(String base, String relative) {
        if (relative.matches("^[a-zA-Z]+:.*")) {
            return relative;
        }
        // A relative path is only appended to the base's folder, with no handling of ../ or of a
        // leading slash as browser URL resolution does.
        return base.substring(0, base.lastIndexOf('/') + 1) + relative;
    }

    /** The text at a URL: the core stand-in's folder, the app's assets, a file or http(s). */
    private String read(String url) {
        try {
            if (url.startsWith("about:")) {
                return "";
            }
            InputStream in;
            if (url.startsWith(CORE_PREFIX)) {
                in = new FileInputStream(new File(coreDir(), url.substring(CORE_PREFIX.length()).split("[?#]")[0]));
            } else if (url.startsWith(ASSETS)) {
                in = realView.getContext().getAssets().open(url.substring(ASSETS.length()).split("[?#]")[0]);
            } else if (url.startsWith("file://")) {
                in = new FileInputStream(url.substring("file://".length()).split("[?#]")[0]);
            } else {
                in = new URL(url).openStream();
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            return null;
        }
    }

    static File coreDir() {
        String dir = System.getProperty("host.core.dir");
        if (dir == null) {
            dir = System.getProperty("project.root", ".") + "/stubs/core";
        }
        return new File(dir);
    }

    /** Undoes %XX escapes, as a WebView does with a javascript: URL. */
    private static String percentDecode(String text) {
        if (text.indexOf('%') < 0) {
            return text;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2])) {
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.US_ASCII), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    /** An object handed to addJavascriptInterface, as the page sees it: its @JavascriptInterface methods. */
    private final class JavaBridge extends ScriptableObject {

        JavaBridge(Scriptable scope, Object target) {
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
            Map<String, List<Method>> byName = new HashMap<>();
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    byName.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
                }
            }
            for (Map.Entry<String, List<Method>> entry : byName.entrySet()) {
                List<Method> overloads = entry.getValue();
                defineProperty(entry.getKey(), function((args) -> invoke(target, overloads, args)), READONLY);
            }
        }

        @Override
        public String getClassName() {
            return "Object";
        }

        private Object invoke(Object target, List<Method> overloads, Object[] args) {
            Method method = null;
            for (Method candidate : overloads) {
                if (candidate.getParameterCount() == args.length) {
                    method = candidate;
                }
            }
            if (method == null) {
                throw org.mozilla.javascript.ScriptRuntime.typeError("Method not found");
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                javaArgs[i] = toJava(args[i], types[i]);
            }
            try {
                method.setAccessible(true);
                Object result = method.invoke(target, javaArgs);
                if (result == null || method.getReturnType() == void.class) {
                    return method.getReturnType() == void.class ? Undefined.instance : null;
                }
                if (result instanceof String || result instanceof Number || result instanceof Boolean) {
                    return result instanceof Number && !(result instanceof Double)
                            ? ((Number) result).doubleValue() : result;
                }
                return org.mozilla.javascript.Context.toString(result);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                System.err.println("[webview] Java exception in " + method.getName() + ":");
                cause.printStackTrace();
                throw org.mozilla.javascript.ScriptRuntime.throwError(
                        org.mozilla.javascript.Context.getCurrentContext(), getParentScope(),
                        "Java exception was raised during method invocation: " + cause);
            }
        }
    }

    /** JavaScript value to a Java parameter, by the rules of a WebView's Java bridge. */
    static Object toJava(Object value, Class<?> type) {
        boolean missing = value == null || value instanceof Undefined;
        if (type == String.class) {
            if (missing) {
                return null;
            }
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                    return Long.toString((long) d);
                }
            }
            return org.mozilla.javascript.Context.toString(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean && (Boolean) value;
        }
        double number = value instanceof Number ? ((Number) value).doubleValue() : 0;
        if (type == int.class || type == Integer.class) {
            return (int) number;
        }
        if (type == long.class || type == Long.class) {
            return (long) number;
        }
        if (type == double.class || type == Double.class) {
            return number;
        }
        if (type == float.class || type == Float.class) {
            return (float) number;
        }
        if (type == short.class || type == Short.class) {
            return (short) number;
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) number;
        }
        if (type == char.class || type == Character.class) {
            return (char) number;
        }
        return null;
    }
}
