package com.tencent.android.tpush;

import java.util.HashMap;

/** Stand-in for the XG push SDK (Tencent push service, not served): a local notification to post. */
public class XGLocalMessage {
    private String title;
    private String content;
    private int type;
    private HashMap<Object, Object> customContent;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setContent(String content) { this.content = content; }
    public String getContent() { return content; }
    public void setType(int type) { this.type = type; }
    public int getType() { return type; }
    public void setCustomContent(HashMap<Object, Object> customContent) { this.customContent = customContent; }
    public HashMap<Object, Object> getCustomContent() { return customContent; }
}
