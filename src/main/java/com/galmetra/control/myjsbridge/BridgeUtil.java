package com.galmetra.control.myjsbridge;

/**
 * Parsing for the bridge URLs. The page answers a
 * "javascript:WebViewJavascriptBridge._fetchQueue();" by navigating to
 * "wkd://return/_fetchQueue/<data>": the function name is the key of the waiting callback.
 */
public final class BridgeUtil {

    private static final String RETURN_DATA = "wkd://return/";
    private static final String JS_BRIDGE_PREFIX = "javascript:WebViewJavascriptBridge.";

    private BridgeUtil() {
    }

    /** "wkd://return/_fetchQueue/[...]" -> "_fetchQueue". */
    public static String parseCallbackId(String url) {
        String rest = url.replace(RETURN_DATA, "");
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** "wkd://return/_fetchQueue/[...]" -> "[...]", null without data. */
    public static String parseData(String url) {
        String rest = url.replace(RETURN_DATA, "");
        int slash = rest.indexOf('/');
        return slash < 0 ? null : rest.substring(slash + 1);
    }

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" -> "_fetchQueue". */
    public static String parseFunctionName(String js) {
        String name = js.replace(JS_BRIDGE_PREFIX, "");
        int paren = name.indexOf('(');
        return paren < 0 ? name : name.substring(0, paren);
    }
}
