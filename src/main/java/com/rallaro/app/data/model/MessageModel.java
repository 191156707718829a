/*
 * Message data: id, text, language, redirect URI, cancelable flag and version id.
 */
package com.rallaro.app.data.model;

public class MessageModel {
    public String id;
    public String redirectUri;
    public String message;
    public String language;
    public boolean cancelable;
    public String versionId;
}
