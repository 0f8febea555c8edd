/*
 * Carries one event posted between SDK components: type picks its meaning from the constants
 * below, and jsonMsg or customMsg hold the payload. In the code shown, HeartUtils posts
 * HEART_RUNNING with no payload, and JsBridge posts JS_TRANSFER with the page's minor flag in
 * customMsg.
 */
package com.baidu.mgame.onesdk.model;

public class MessageEvent {
    public String type;
    public String jsonMsg;
    public String customMsg;

    public MessageEvent () {}

    public MessageEvent (String type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setJsonMsg(String jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    public String getJsonMsg() {
        return jsonMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public static final String JS_TRANSFER = "js_transfer";
    public static final String START_NET_GAME = "start_net_game";
    public static final String START_SINGLE_GAME = "start_single_game";
    public static final String HEART_RUNNING = "heart_running";
}
