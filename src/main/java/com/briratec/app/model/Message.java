/*
 * Message is a notification or survey message built from a JSON object by a static factory. The
 * factory reads required and optional keys, turns the trigger and expiry text into UTC epoch
 * milliseconds, and chooses the type from an optional nested response object. Setters and getters
 * then expose the parsed fields.
 */
package com.briratec.app.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {
    public static final String BUNDLE_MESSAGE_ARRAY = "bundle_message_array";

    public enum Type {
        NOTIFICATION, SURVEY
    }

    private int messageId;
    private String name;
    private String text;
    private long trigger;
    private long expires;
    private boolean vibrate;
    private Type type;

    /**
     * Private, so instances come only from the factory or from deserialization.
     */
    private Message() {
    }

    public static Message getMessageFromSBWJSON(JSONObject messageObject) throws JSONException, ParseException {
        Message message = new Message();
        // getInt and getString throw JSONException when messageID, text, trigger, expires or
        // vibrate is missing. The name is read with optString, so a missing name does not throw.
        message.setMessageId(messageObject.getInt("messageID"));
        message.setName(messageObject.optString("name"));
        message.setText(messageObject.getString("text"));

        // The pattern needs a literal T with a single space on each side, and it is read as UTC.
        // Text that does not fit makes parse throw ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 'T' HH:mm", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.setTrigger(formatter.parse(messageObject.getString("trigger")).getTime());
        message.setExpires(formatter.parse(messageObject.getString("expires")).getTime());
        // Any value beginning with an uppercase Y turns vibration on. Every other value leaves it
        // off.
        message.setVibrate(messageObject.getString("vibrate").startsWith("Y"));

        JSONObject responseObject = messageObject.optJSONObject("response");

        if(responseObject != null) {
            // The integer is used as an enum ordinal: 0 gives NOTIFICATION and 1 gives SURVEY. Any
            // other number throws ArrayIndexOutOfBoundsException. If the type key is missing, the
            // default is NOTIFICATION.
            message.setType(Type.values()[responseObject.optInt("type", Type.NOTIFICATION.ordinal())]);
        } else {
            message.setType(Type.NOTIFICATION);
        }

        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTrigger() {
        return trigger;
    }

    public void setTrigger(long trigger) {
        this.trigger = trigger;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
