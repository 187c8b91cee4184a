/*
 * Exposes Java objects to page JavaScript through prompt() messages instead of a native bridge
 * object. Registering an object rebuilds a javascript: URL that defines, for each registered name
 * not already present on window, an object whose functions call prompt with a header-prefixed JSON
 * of interface name, method name and arguments. handleJsInterface takes such a prompt message,
 * parses the JSON, finds a public method by name and argument types, invokes it and answers the
 * prompt with the result. The generated script is cached in mJsStringCache and cleared whenever
 * the registry changes, so injection rebuilds it only after a change.
 */
package com.bralefen.views;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过 prompt() 消息把 Java 对象暴露给 JavaScript，代替 addJavascriptInterface
 */
public class WebViewWrapper {
    /**
     * Registry of exposed objects keyed by their JavaScript global name; the script generator and
     * the call dispatcher both read from it.
     */
    private final HashMap<String, Object> mJsInterfaceMap = new HashMap<>();
	/**
	 * Names that are never exposed: createJsMethod skips them when writing stubs, and
	 * invokeJSInterfaceMethod refuses calls to them.
	 */
	private static final String[] mFilterMethods = {
			"getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait"
		};
    /**
     * Marks a prompt message as a bridge call; handleJsInterface ignores any message without it,
     * and every generated stub prepends it to its JSON.
     */
    public static final String MSG_PROMPT_HEADER = "MyApp:";
    /**
     * JSON keys shared by the generated stubs and handleJsInterface; changing one side without the
     * other breaks every call.
     */
    private static final String KEY_INTERFACE_NAME = "obj";
    private static final String KEY_FUNCTION_NAME = "func";
    private static final String KEY_ARG_ARRAY = "args";
    /**
     * Stub parameters are named arg0, arg1, and so on, one per Java parameter.
     */
    private static final String VAR_ARG_PREFIX = "arg";
    /**
     * Cached javascript: URL; null means it is stale or there are no interfaces, and the next
     * injection rebuilds it.
     */
    private String mJsStringCache = null;
    private WebView webView;

    public WebViewWrapper(WebView webView) {
        this.webView = webView;
    }

    /**
     * Registering a name again replaces its object, and an empty or null name is ignored. The
     * cache is cleared first so the injection rebuilds the script. Because the script skips names
     * already defined on window, a page that already has this name keeps its old stub functions,
     * but calls now reach the new object.
     */
    public void addJavascriptInterface(Object object, String name) {
        if (TextUtils.isEmpty(name)) return;
        mJsInterfaceMap.put(name, object);
        mJsStringCache = null;
        injectJavascriptInterfaces();
    }

    /**
     * Asks the WebView to drop three named interfaces by reflection; each attempt has its own try
     * so that a failure in one does not stop the others.
     */
    public void removeSearchBoxImpl() {
        try {
            invokeMethod("removeJavascriptInterface", ("searchBoxJavaBridge_"));
        } catch (Exception e) {
        }

        try {
            invokeMethod("removeJavascriptInterface", ("accessibility"));
        } catch (Exception e) {
        }

        try {
            invokeMethod("removeJavascriptInterface", ("accessibilityTraversal"));
        } catch (Exception e) {
        }

    }

    /**
     * On API 17 and later the WebView's own removeJavascriptInterface is also called; on older
     * versions the script is regenerated and loaded again instead. Either way the registry entry
     * is gone, so later prompt calls to that name fail and are cancelled.
     */
    public void removeJsInterface(String name) {
        if (hasJellyBeanMR1()) {
            invokeMethod("removeJavascriptInterface", name);
            mJsInterfaceMap.remove(name);
            mJsStringCache = null;
        } else {
            mJsInterfaceMap.remove(name);
            mJsStringCache = null;
            injectJavascriptInterfaces();
        }
    }

    /**
     * Looks the method up on WebView by name with a single String parameter and invokes it on the
     * wrapped view. Reflection failures are printed and swallowed, so callers get no signal.
     */
    private void invokeMethod(String methodName, String name) {
        try {
            Method removeJavascriptInterfaceMethod =
                    WebView.class.getDeclaredMethod(methodName, String.class);
            removeJavascriptInterfaceMethod.setAccessible(true);
            removeJavascriptInterfaceMethod.invoke(webView, name);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 是否是Honeycomb及以后版本
     */
    public boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return 是否是Jelly Bean MR1(17)及以后版本
     */
    public boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Returns true only when the message carries the header and the call succeeded, and in that
     * case the result is already confirmed. A header message that fails to parse or dispatch is
     * cancelled and returns false. A message without the header is left unanswered and returns
     * false, so the caller can treat it as an ordinary prompt.
     */
    public boolean handleJsInterface(WebView view, String url, String message,
                                     String defaultValue, JsPromptResult result) {
        if (message.startsWith(MSG_PROMPT_HEADER)) {
            // The text after the header is the JSON payload, e.g.
            // MyApp:{"obj":"calc","func":"add","args":[1,2]}.
            String methodName = message.substring(MSG_PROMPT_HEADER.length());
            boolean success = false;

            try {

                final JSONObject jsonObj = new JSONObject(methodName);
                final String interfaceName = jsonObj.getString(KEY_INTERFACE_NAME);
                final String functionName = jsonObj.getString(KEY_FUNCTION_NAME);
                // getJSONArray throws when args is missing, so every message needs an args array,
                // even an empty one; otherwise the catch below cancels the prompt.
                final JSONArray argsArray = jsonObj.getJSONArray(KEY_ARG_ARRAY);
                Object[] args = null;

                if (argsArray != null) {
                    int nums = argsArray.length();
                    // An empty args array leaves args null, which later selects a method with no
                    // parameters.
                    if (nums > 0) {
                        args = new Object[nums];
                        for (int i = 0; i < nums; i++) {
                            args[i] = argsArray.get(i);
                        }
                    }
                }
                // On success the prompt was confirmed inside the call, so this path returns before
                // the cancel below.
                success = invokeJSInterfaceMethod(result, interfaceName, functionName, args);
                if (success) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on any parse error or failed dispatch; cancelling answers the prompt, so the
            // page's prompt() call returns null.
            result.cancel();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches an exact public signature built from the JSON argument types, so a Java method
     * taking long or double is never matched by a numeric argument. Returns false without
     * answering the prompt when the name is unknown or filtered, or when the method is not found
     * or throws.
     */
    private boolean invokeJSInterfaceMethod(JsPromptResult result, String interfaceName,
                                            String methodName, Object[] args) {
        boolean succeed = false;
        Object interfaceObj = mJsInterfaceMap.get(interfaceName);

        // filterMethods blocks the Object method names before any reflection runs.
        if (interfaceObj != null && methodName != null && !filterMethods(methodName)) {
            int size = 0;

            if (args != null) {
                size = args.length;
            }

            // A null parameterTypes makes getMethod look for a method with no parameters.
            Class[] parameterTypes = null;

            if (size > 0) {
                parameterTypes = new Class[size];
                for (int i = 0; i < size; i++) {
                    parameterTypes[i] = getClassFromJsonObject(args[i]);
                }
            }

            try {
                // getMethod sees only public methods, inherited ones included.
                final Method method = interfaceObj.getClass().getMethod(methodName, parameterTypes);
                // A second guard: any method declared on Object is refused even if its name is not
                // in the filter list, and the prompt is cancelled here.
                if (method.getDeclaringClass() == Object.class) {
                    result.cancel();
                    return false;
                }
                // Arguments are passed as parsed. A Double paired with the String parameter type
                // chosen for it makes invoke throw, and the catch turns that into false.
                final Object returnValue = method.invoke(interfaceObj, args);
                // A null return is confirmed as an empty string; any other value is sent as its
                // toString(), so JavaScript always receives a string.
                boolean noValue = (returnValue == null || returnValue.getClass() == void.class);
                result.confirm(noValue ? "" : returnValue.toString());
                succeed = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return succeed;
    }

    /**
     * Maps a parsed JSON value to the type used for lookup: Integer to int, Boolean to boolean,
     * and anything else to String. For args [3, true, "x"] the lookup types are (int, boolean,
     * String). A JSON null element arrives as JSONObject.NULL and also maps to String.
     */
    private Class<?> getClassFromJsonObject(Object obj) {
        Class<?> cls = obj.getClass();

        if (cls == Integer.class) {
            cls = int.class;
        } else if (cls == Boolean.class) {
            cls = boolean.class;
        } else {
            cls = String.class;
        }

        return cls;
    }

    /**
     * Injects into the WebView given to the constructor, not into view.
     */
    public void injectJavascriptInterfaces(WebView view) {
        injectJavascriptInterfaces();
    }

    /**
     * Reuses the cached script when there is one and rebuilds it otherwise; either way the script
     * is loaded again, so calling this re-runs the definitions in whatever page is current. With
     * no registered objects the cache stays null and nothing is loaded.
     */
    public void injectJavascriptInterfaces() {
        if (!TextUtils.isEmpty(mJsStringCache)) {
            loadJavascriptInterfaces();
            return;
        }

        mJsStringCache = genJavascriptInterfacesString();
        loadJavascriptInterfaces();
    }

    private void loadJavascriptInterfaces() {
        try {
            if (!TextUtils.isEmpty(mJsStringCache)) {
                // Loading a javascript: URL runs the script in the current page; any exception is
                // swallowed.
                webView.loadUrl(mJsStringCache);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds one javascript: URL that wraps an immediately invoked function containing one
     * definition block per registered object. If reflection on an object throws, the loop stops at
     * that point and the function is closed.
     */
    private String genJavascriptInterfacesString() {
        if (mJsInterfaceMap.size() == 0) {
            mJsStringCache = null;
            return mJsStringCache;
        }

        Iterator<Map.Entry<String, Object>> iterator = mJsInterfaceMap.entrySet().iterator();
        StringBuilder script = new StringBuilder();
        script.append("javascript:(function JsAddJavascriptInterface_(){");

        try {
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                createJsMethod(entry.getKey(), entry.getValue(), script);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        script.append("})()");
        return script.toString();
    }

    /**
     * Writes a guard that leaves an existing window.<name> alone and otherwise assigns an object
     * literal with one function per public method, inherited ones included, except the filtered
     * names. For add(int,int) returning int under the name calc, the stub is
     * add:function(arg0,arg1) {return
     * prompt('MyApp:'+JSON.stringify({obj:'calc',func:'add',args:[arg0,arg1]}));}. Overloads share
     * one key, so the later one in the literal wins.
     */
    private void createJsMethod(String interfaceName, Object obj, StringBuilder script) {
        if (TextUtils.isEmpty(interfaceName) || obj == null || script == null) return;

        final Class<?> objClass = obj.getClass();
        script.append("if(typeof(window.");
        script.append(interfaceName);
        script.append(")!='undefined'){");
        script.append("}else {");
        script.append("    window.");
        script.append(interfaceName);
        script.append("={");
        Method[] methods = objClass.getMethods();

        for (Method method : methods) {
            String methodName = method.getName();
			boolean isTarget = !filterMethods(methodName);

            if (isTarget) {
                script.append("        ");
                script.append(methodName);
                script.append(":function(");
                Class<?>[] types = method.getParameterTypes();
                int size = types.length;

                // Builds the comma-separated parameter list and appends the last name without a
                // trailing comma.
                if (size > 0) {
                    int count = size - 1;

                    for (int i = 0; i < count; i++) {
                        script.append(VAR_ARG_PREFIX);
                        script.append(i);
                        script.append(",");
                    }

                    script.append(VAR_ARG_PREFIX);
                    script.append(count);
                }

                script.append(") {");

                //加入返回值
                if (method.getReturnType() != void.class) {
                    // Non-void methods return prompt's string to the page; void ones only fire the
                    // prompt.
                    script.append("            return ");
                    script.append("prompt('");
                    script.append(MSG_PROMPT_HEADER);
                    script.append("'+");
                } else {
                    script.append("            prompt('");
                    script.append(MSG_PROMPT_HEADER);
                    script.append("'+");
                }

                script.append("JSON.stringify({");
                script.append(KEY_INTERFACE_NAME);
                script.append(":'");
                script.append(interfaceName);
                script.append("',");

                script.append(KEY_FUNCTION_NAME);
                script.append(":'");
                script.append(methodName);
                script.append("',");

                script.append(KEY_ARG_ARRAY);
                script.append(":[");

                // Uses the same names as the parameter list, so the args array keeps the
                // JavaScript arity and order.
                if (size > 0) {
                    int count = size - 1;

                    for (int i = 0; i < count; i++) {
                        script.append(VAR_ARG_PREFIX);
                        script.append(i);
                        script.append(",");
                    }

                    script.append(VAR_ARG_PREFIX);
                    script.append(count);
                }

                script.append("]})");
                script.append(");");
                // Each function ends with a comma; a trailing comma before the closing brace is
                // allowed in a JavaScript object literal.
                script.append("        }, ");
            }
        }

        script.append("    };");
        script.append("}");
    }

    /**
     * Linear search over the filter list; true means the name must be neither exposed nor invoked.
     */
    private boolean filterMethods(String methodName) {
        int size = mFilterMethods.length;
        boolean result = false;

        for (int i = 0; i < size; i++) {
            if (mFilterMethods[i].equals(methodName)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
