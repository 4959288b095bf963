/*
 * Models one bridge message exchanged with the page and converts it to and from JSON. toJson
 * writes a single object. toArrayList turns the page's queue array into Message objects and reads
 * each key through get, so absent or JSON-null values stay null.
 */
package com.galmetra.control.myjsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A bridge message: a call {handlerName, data, callbackId} or an answer {responseId, responseData}.
 */
public class Message {

    private static final String HANDLER_NAME = "handlerName";
    private static final String DATA = "data";
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";

    private String handlerName;
    private String data;
    private String callbackId;
    private String responseId;
    private String responseData;

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    /** The set fields as a JSON object. */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put(HANDLER_NAME, handlerName);
            o.put(DATA, data);
            o.put(CALLBACK_ID, callbackId);
            o.put(RESPONSE_ID, responseId);
            // org.json's put with a null value removes the key, so unset fields are left out of
            // the text instead of being written as null.
            o.put(RESPONSE_DATA, responseData);
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither is possible with
            // these constant keys and string values.
            e.printStackTrace();
        }
        return o.toString();
    }

    /** Parses the page's queue, a JSON array of messages; values that are objects come as JSON text. */
    public static ArrayList<Message> toArrayList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        ArrayList<Message> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException for an element that is not an object, which
            // aborts the whole parse and reaches the caller.
            JSONObject o = array.getJSONObject(i);
            Message m = new Message();
            m.handlerName = get(o, HANDLER_NAME);
            m.data = get(o, DATA);
            m.callbackId = get(o, CALLBACK_ID);
            m.responseId = get(o, RESPONSE_ID);
            m.responseData = get(o, RESPONSE_DATA);
            list.add(m);
        }
        return list;
    }

    private static String get(JSONObject o, String key) {
        // isNull is true both for an absent key and for JSON null, where optString would give ""
        // or "null"; so {"data":null} yields null here.
        return o.isNull(key) ? null : o.optString(key);
    }
}
