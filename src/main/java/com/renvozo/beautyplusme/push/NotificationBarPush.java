/*
 * A serializable description of one notification: its id, title and text, what a click should do,
 * the prompt style, image URLs and local image paths, and fields used for tracking.
 * NotificationBroadcastReceiver builds one for the reminder notice, and NotificationSender turns
 * it into a system notification. sendNotification also puts the whole object into the click intent
 * as an extra, and the receiver reads it back to decide what to open. Because of that round trip,
 * every field must stay serializable.
 */
package com.renvozo.beautyplusme.push;

import java.io.Serializable;

public class NotificationBarPush implements Serializable {

    /**
     * A notification posted before an app update still carries the old serialized bytes. Keeping
     * this value fixed lets the updated class read them back, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -5737624863215519775L;

    /**
     * 点击通知栏行为 1打开应用，2打开内置浏览器，4下载
     */
    public static final int ACTION_OPEN_APP = 1;
    /**
     * These are the values that NotificationBroadcastReceiver.handleClickNotification switches on.
     * Any other opentype makes a click only cancel the notification.
     */
    public static final int ACTION_OPEN_WEB = 2;
    public static final int ACTION_OPEN_DOWNLOAD = 4;

    /**
     * 通知栏的ID
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * 通知栏提示类型:0：文字通知栏,1：图片通知栏
     */
    public static final int TEXT_NOTIFICATION = 0;
    /**
     * Values for ispic. The constructor starts every object at TEXT_NOTIFICATION.
     */
    public static final int PIC_NOTIFICATION = 1;

    /**
     * 提示类型:1震动加声音,2只声音,3只震动,4静音
     */
    public static final int PROMPTING_RING_VIBRATION = 1;
    /**
     * Values for prompting. The constructor defaults to ring plus vibration.
     */
    public static final int PROMPTING_RING = 2;
    public static final int PROMPTING_VIBRATION = 3;
    public static final int PROMPTING_MUTE = 4;

    /**
     * push分类
     */
    public static final int GCM_PUSH = 0;
    /**
     * Values for pushType. sendNotification logs a call-up event for CALLUP_PUSH and a display
     * event with taskId for GCM_PUSH. The reminder path sets CALLUP_PUSH.
     */
    public static final int CALLUP_PUSH = 1;

    /**
     * 通知栏ID
     */
    private int id;

    /**
     * 通知栏标题
     */
    private String title;

    /**
     * 通知栏内容
     */
    private String content;

    /**
     * 点击通知栏行为 1打开应用，2打开内置浏览器，4下载
     */
    private int opentype;

    /**
     * 点击通知栏打开的网页地址(内部跳转)或下载地址
     */
    private String url;

    /**
     * 提示类型:1震动加声音,2只声音,3只震动,4静音
     */
    private int prompting;

    /**
     * 大推送图
     */
    private String pic;

    /**
     * 小推送图
     */
    private String smallpic;

    /**
     * 通知栏提示类型:0：文字通知栏,1：图片通知栏
     */
    private int ispic;

    private String bid;

    /**
     * 推送图片的本地存储路径
     */
    private String iconPath;
    /**
     * notificationPicBar decodes the file at smallIconPath for the collapsed layout and the file
     * at iconPath for the expanded layout. An empty path skips that image.
     */
    private String smallIconPath;

    /**
     * push 分类
     */
    private int pushType;

    /**
     * 统计需要的taskID
     */
    private String taskId;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * Uri
     */
    private String uri;

    /**
     * Every String starts as "" and every int starts at a named default, so a freshly built object
     * holds no nulls. The setters below accept any value without checks.
     */
    public NotificationBarPush() {
        this.id = 0;
        this.title = "";
        this.content = "";
        this.opentype = ACTION_OPEN_APP;
        this.url = "";
        this.prompting = PROMPTING_RING_VIBRATION;
        this.pic = "";
        this.iconPath = "";
        this.ispic = TEXT_NOTIFICATION;
        this.bid = "";
        this.smallpic = "";
        this.smallIconPath = "";
        this.pushType = GCM_PUSH;
        this.taskId = "";
        this.taskType = "";
        this.uri = "";
    }

    public String getBid() {
        return bid;
    }

    public String getContent() {
        return content;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getId() {
        return id;
    }

    public int getIspic() {
        return ispic;
    }

    public int getOpentype() {
        return opentype;
    }

    public String getPic() {
        return pic;
    }

    public int getPrompting() {
        return prompting;
    }

    public int getPushType() {
        return pushType;
    }

    public String getSmallIconPath() {
        return smallIconPath;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * The id is used both in notify and cancel and as the PendingIntent request code. Posting a
     * second push with the same id replaces the shown notice and the push carried by its click
     * intent.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIspic(int ispic) {
        this.ispic = ispic;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPrompting(int prompting) {
        this.prompting = prompting;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setSmallIconPath(String smallIconPath) {
        this.smallIconPath = smallIconPath;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * notificationBar calls startsWith on this value when the title is empty, so the uri must not
     * be null in that case.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Holds the web address for ACTION_OPEN_WEB or the file address for ACTION_OPEN_DOWNLOAD. For
     * a download, the file name is taken from the text after the last '/'.
     */
    public void setUrl(String url) {
        this.url = url;
    }


}
