/*
 * Holds the extra fields of a push message: title, rich content type, mailbox and sender ids,
 * group id, message type, push type and a nested custom block. It contains no logic; values are
 * only stored by setters and returned by getters. The nesting is custom, then extend, then
 * executeUrl, and each level is a separate object that stays null until assigned.
 */
package com.zenrelio.splashchat.jpush;

import java.util.List;

public class MsgEtrRes {

    private String n_title;
    private int rich_content_type;
    /**
     * mailboxId, fromAreaId and fromNumId are ints here and read 0 when never set, while PushRes
     * keeps the same kinds of ids as strings.
     */
    private int mailboxId;
    private int fromAreaId;
    private int fromNumId;
    private String fromGroupId;
    private String msgType;

    /**
     * custom is null until set, so a chain such as getCustom().getExtend().getExecuteUrl() needs a
     * null check at each level.
     */
    private CustomBean custom;

    private String pushtype;

    public int getRich_content_type() {
        return rich_content_type;
    }

    public void setRich_content_type(int rich_content_type) {
        this.rich_content_type = rich_content_type;
    }

    public int getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(int mailboxId) {
        this.mailboxId = mailboxId;
    }

    public String getN_title() {
        return n_title;
    }

    public void setN_title(String n_title) {
        this.n_title = n_title;
    }

    public int getFromAreaId() {
        return fromAreaId;
    }

    public void setFromAreaId(int fromAreaId) {
        this.fromAreaId = fromAreaId;
    }

    public int getFromNumId() {
        return fromNumId;
    }

    public void setFromNumId(int fromNumId) {
        this.fromNumId = fromNumId;
    }

    public String getFromGroupId() {
        return fromGroupId;
    }

    public void setFromGroupId(String fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public CustomBean getCustom() {
        return custom;
    }

    public void setCustom(CustomBean custom) {
        this.custom = custom;
    }

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }

    /**
     * Groups an int type, an ExtendBean and a list of user info whose element type is left open.
     */
    public static class CustomBean {
        private int type;

        private ExtendBean extend;
        /**
         * Because the list is typed List<?>, elements come out as Object and callers must cast
         * them.
         */
        private List<?> userInfo;

        public ExtendBean getExtend() {
            return extend;
        }

        public void setExtend(ExtendBean extend) {
            this.extend = extend;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<?> getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(List<?> userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Wraps a single executeUrl string, which is null until set.
         */
        public static class ExtendBean {
            private String executeUrl;

            public String getExecuteUrl() {
                return executeUrl;
            }

            public void setExecuteUrl(String executeUrl) {
                this.executeUrl = executeUrl;
            }
        }
    }
}
