/*
 * Carries the details of a message to share between Android components as a Parcelable: message
 * type and content, text, type, path, two file ids, group id, merged-message JSON and three
 * boolean flags. Instances come from the public no-arg constructor plus setters, from the nested
 * builder, or from a Parcel through CREATOR. A Parcel holds no field names, so writeToParcel and
 * the Parcel constructor must handle all thirteen fields in the same order.
 */
package com.zenrelio.splashchat.distribute;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMsgParams implements Parcelable {
    /**
     * The String fields start as "", so getters return non-null values unless null is set
     * explicitly or read back from a Parcel.
     */
    private int msgType = 0;
    private String msgContent = "";
    private boolean isOutSide = false;
    private String action = "";
    private String text = "";
    private String type = "";
    private String path = "";
    private String fileId = "";
    private String msgFileId = "";
    private boolean appletShare = false;
    private boolean isFile = false;
    private String groupId = "";
    /**
     * Unlike the other String fields, mergeMessageJson has no default and stays null until it is
     * set.
     */
    private String mergeMessageJson;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsgFileId() {
        return msgFileId;
    }

    public void setMsgFileId(String msgFileId) {
        this.msgFileId = msgFileId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public boolean isOutSide() {
        return isOutSide;
    }

    public void setOutSide(boolean outSide) {
        isOutSide = outSide;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isAppletShare() {
        return appletShare;
    }

    public void setAppletShare(boolean appletShare) {
        this.appletShare = appletShare;
    }

    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMergeMessageJson() {
        return mergeMessageJson;
    }

    public void setMergeMessageJson(String mergeMessageJson) {
        this.mergeMessageJson = mergeMessageJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: an int, a string, a byte flag, six strings, two byte
        // flags, then two strings. If a field is added here but not at the same position in the
        // Parcel constructor, every later read shifts onto the wrong value.
        dest.writeInt(this.msgType);
        dest.writeString(this.msgContent);
        // Each boolean is stored as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isOutSide ? (byte) 1 : (byte) 0);
        dest.writeString(this.action);
        dest.writeString(this.text);
        dest.writeString(this.type);
        dest.writeString(this.path);
        dest.writeString(this.fileId);
        dest.writeString(this.msgFileId);
        dest.writeByte(this.appletShare ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFile ? (byte) 1 : (byte) 0);
        dest.writeString(this.groupId);
        dest.writeString(this.mergeMessageJson);
    }

    public ShareMsgParams() {
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them. For example, the third
     * value read is the isOutSide byte and the fourth is the action string.
     */
    protected ShareMsgParams(Parcel in) {
        this.msgType = in.readInt();
        this.msgContent = in.readString();
        this.isOutSide = in.readByte() != 0;
        this.action = in.readString();
        this.text = in.readString();
        this.type = in.readString();
        this.path = in.readString();
        this.fileId = in.readString();
        this.msgFileId = in.readString();
        this.appletShare = in.readByte() != 0;
        this.isFile = in.readByte() != 0;
        this.groupId = in.readString();
        this.mergeMessageJson = in.readString();
    }

    /**
     * The Android framework looks up this static CREATOR field by name when it rebuilds instances
     * from a Parcel, including arrays of them.
     */
    public static final Creator<ShareMsgParams> CREATOR = new Creator<ShareMsgParams>() {
        @Override
        public ShareMsgParams createFromParcel(Parcel source) {
            return new ShareMsgParams(source);
        }

        @Override
        public ShareMsgParams[] newArray(int size) {
            return new ShareMsgParams[size];
        }
    };

    /**
     * The builder keeps the class's defaults except for groupId and mergeMessageJson, which start
     * null. If withGroupId is never called, the built object has a null groupId, while a
     * ShareMsgParams made with new has "".
     */
    public static final class ShareMsgParamsBuilder {
        private int msgType = 0;
        private String msgContent = "";
        private boolean isOutSide = false;
        private String action = "";
        private String text = "";
        private String type = "";
        private String path = "";
        private boolean appletShare = false;
        private boolean isFile = false;
        private String fileId = "";
        private String msgFileId = "";
        private String groupId;
        private String mergeMessageJson;

        /**
         * Because the constructor is private, callers must start from newShareMsgParams().
         */
        private ShareMsgParamsBuilder() {
        }

        public static ShareMsgParamsBuilder newShareMsgParams() {
            return new ShareMsgParamsBuilder();
        }

        /**
         * Each with method stores one value and returns the same builder, so calls can be chained
         * in any order, and a later call for the same field overwrites an earlier one.
         */
        public ShareMsgParamsBuilder withMsgType(int msgType) {
            this.msgType = msgType;
            return this;
        }
        public ShareMsgParamsBuilder withFileId(String fileId) {
            this.fileId = fileId;
            return this;
        }
        public ShareMsgParamsBuilder withMsgFileId(String msgFileId) {
            this.msgFileId = msgFileId;
            return this;
        }


        public ShareMsgParamsBuilder withMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        public ShareMsgParamsBuilder withIsOutSide(boolean isOutSide) {
            this.isOutSide = isOutSide;
            return this;
        }

        public ShareMsgParamsBuilder withAction(String action) {
            this.action = action;
            return this;
        }

        public ShareMsgParamsBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public ShareMsgParamsBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public ShareMsgParamsBuilder withPath(String path) {
            this.path = path;
            return this;
        }
        public ShareMsgParamsBuilder withAppletShare(boolean appletShare) {
            this.appletShare = appletShare;
            return this;
        }

        public ShareMsgParamsBuilder withIsFile(boolean isFile) {
            this.isFile = isFile;
            return this;
        }
        public ShareMsgParamsBuilder withGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }
        public ShareMsgParamsBuilder withMergeMessageJson(String mergeMessageJson) {
            this.mergeMessageJson = mergeMessageJson;
            return this;
        }
        /**
         * Copies every builder field onto a new instance through its setters. The builder keeps
         * its values, so calling build twice gives two separate objects with equal fields.
         */
        public ShareMsgParams build() {
            ShareMsgParams shareMsgParams = new ShareMsgParams();
            shareMsgParams.setMsgType(msgType);
            shareMsgParams.setMsgContent(msgContent);
            shareMsgParams.setAction(action);
            shareMsgParams.setText(text);
            shareMsgParams.setType(type);
            shareMsgParams.setPath(path);
            shareMsgParams.setFileId(fileId);
            shareMsgParams.setMsgFileId(msgFileId);
            shareMsgParams.setAppletShare(appletShare);
            shareMsgParams.setOutSide(isOutSide);
            shareMsgParams.setFile(isFile);
            shareMsgParams.setGroupId(groupId);
            shareMsgParams.setMergeMessageJson(mergeMessageJson);
            return shareMsgParams;
        }
    }
}
