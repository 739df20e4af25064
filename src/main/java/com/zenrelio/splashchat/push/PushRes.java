/*
 * Data model for push extras, holding the message type, sender area and number ids, group id,
 * mailbox id and rich content type, all as strings with plain getters and setters. MyPushReceiver
 * fills it from the n_extras JSON with GsonUtils.fromJson. That call matches JSON keys to these
 * field names, ignores keys with no matching field and leaves fields for absent keys null.
 */
package com.zenrelio.splashchat.push;

/**
 * @desc : 推送消息的数据模型
 */
public class PushRes {

    /**
     * Since every field is a String, Gson reads a numeric JSON value as its text. For example, a
     * fromNumId of 12 arrives as "12".
     */
    private String msgType;
    private String fromAreaId;
    private String fromNumId;
    private String fromGroupId;
    private String mailBoxId;

    public String getRichContentType() {
        return richContentType;
    }

    public void setRichContentType(String richContentType) {
        this.richContentType = richContentType;
    }

    /**
     * This field is declared after its accessors, but field position matters to neither Java nor
     * Gson.
     */
    private String richContentType;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getFromAreaId() {
        return fromAreaId;
    }

    public void setFromAreaId(String fromAreaId) {
        this.fromAreaId = fromAreaId;
    }

    public String getFromGroupId() {
        return fromGroupId;
    }

    public void setFromGroupId(String fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public String getFromNumId() {
        return fromNumId;
    }

    public void setFromNumId(String fromNumId) {
        this.fromNumId = fromNumId;
    }

    public String getMailBoxId() {
        return mailBoxId;
    }

    public void setMailBoxId(String mailBoxId) {
        this.mailBoxId = mailBoxId;
    }
}
