// Stand-in for wendu.dsbridge.DWebView (DSBridge library, not served): a WebView with DSBridge's
// two-way bridge in plain form.
// Java side: addJavascriptObject keeps objects by namespace; callJavaMethod invokes one of their
// @JavascriptInterface methods by reflection as the page would ("name" or "namespace.name", with
// (Object arg, CompletionHandler) or (Object arg), the two forms DSBridge calls).
// Page side: callHandler runs the page's handler registered with dsBridge.register (window._dsf)
// through evaluateJavascript and delivers its answer to onValue. Where no page runs JavaScript
// (Robolectric), a handler registered with registerPageHandler plays the page and answers instead;
// without one, onValue is not called.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class DWebView extends WebView {

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Map<String, Function<Object[], Object>> pageHandlers = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Registers object's @JavascriptInterface methods under namespace (null: the default one). */
    public void addJavascriptObject(Object object, String namespace) {
        if (object == null) return;
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls a registered Java method as the page would. An asynchronous method answers through
     * handler; a synchronous one's return value is returned (and also given to handler).
     */
    @SuppressWarnings("unchecked")
    public Object callJavaMethod(String name, Object arg, CompletionHandler handler) {
        String namespace = "";
        String methodName = name;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            namespace = name.substring(0, dot);
            methodName = name.substring(dot + 1);
        }
        Object target = javaScriptNamespaceInterfaces.get(namespace);
        if (target == null) {
            throw new IllegalArgumentException("no Java object registered in namespace \"" + namespace + "\"");
        }
        Object value = arg == null ? JSONObject.NULL : arg;
        Method async = null;
        Method sync = null;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[0] == Object.class && types[1] == CompletionHandler.class) {
                async = method;
            } else if (types.length == 1 && types[0] == Object.class) {
                sync = method;
            }
        }
        try {
            if (async != null) {
                CompletionHandler answer = handler != null ? handler : new CompletionHandler() {
                    @Override
                    public void complete(Object retValue) {
                    }
                };
                async.invoke(target, value, answer);
                return null;
            }
            if (sync == null) {
                throw new IllegalArgumentException("no @JavascriptInterface method \"" + name + "\"(Object[, CompletionHandler])");
            }
            Object result = sync.invoke(target, value);
            if (handler != null) handler.complete(result);
            return result;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    /** Plays the page's handler for name where no page runs: it gets callHandler's arguments. */
    public void registerPageHandler(String name, Function<Object[], Object> handler) {
        if (handler == null) {
            pageHandlers.remove(name);
        } else {
            pageHandlers.put(name, handler);
        }
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        Object[] arguments = args == null ? new Object[0] : args;
        Function<Object[], Object> page = pageHandlers.get(method);
        if (page != null) {
            Object value = page.apply(arguments);
            if (handler != null) handler.onValue((T) value);
            return;
        }
        JSONArray jsonArgs = new JSONArray();
        for (Object argument : arguments) {
            jsonArgs.put(JSONObject.wrap(argument));
        }
        String script = "(function(){var q=window._dsf;var f=q&&q[" + JSONObject.quote(method) + "];"
                + "if(typeof f!=='function')return null;return f.apply(q," + jsonArgs + ");})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String json) {
                if (handler == null || json == null) return;
                Object value;
                try {
                    value = new JSONTokener(json).nextValue();
                } catch (JSONException e) {
                    return;
                }
                if (value == null || value == JSONObject.NULL) return;
                if (value instanceof JSONObject || value instanceof JSONArray) value = value.toString();
                handler.onValue((T) value);
            }
        });
    }
}
