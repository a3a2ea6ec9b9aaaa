/*
 * Holds the five strings of a news card, fixed when it is built. Every field is final and there
 * are no setters, so a card never changes, and null arguments are stored as given.
 */
package com.evtanix.hximclient.presenter.model;

/** A news card sent in the chat: avatar, title, image, text and the page it opens. */
public class ZiXunMsgModel {

    private final String avatar;
    private final String title;
    private final String imgUrl;
    private final String content;
    private final String jumpUrl;

    /**
     * The arguments are positional and all of them are strings, so swapping two of them (for
     * example title and content) still compiles.
     */
    public ZiXunMsgModel(String avatar, String title, String imgUrl, String content, String jumpUrl) {
        this.avatar = avatar;
        this.title = title;
        this.imgUrl = imgUrl;
        this.content = content;
        this.jumpUrl = jumpUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
