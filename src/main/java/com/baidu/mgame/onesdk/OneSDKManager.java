/*
 * Every map has an "event" key; the channel variants add a "data" list of the given values, and
 * the pay variant builds exactly the same map as the login one.
 */
package com.baidu.mgame.onesdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the event maps that OneSDK hands to onLifeCallBack.
 */
public class OneSDKManager {

    public static Map<String, Object> buildEventMap(String event) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", event);
        return map;
    }

    public static Map<String, Object> buildLoginChannelMap(String event, String... values) {
        Map<String, Object> map = buildEventMap(event);
        // Arrays.asList gives a fixed-size list over the varargs array, and no values gives an
        // empty list.
        map.put("data", Arrays.asList(values));
        return map;
    }

    public static Map<String, Object> buildPayChannelMap(String event, String... values) {
        return buildLoginChannelMap(event, values);
    }
}
