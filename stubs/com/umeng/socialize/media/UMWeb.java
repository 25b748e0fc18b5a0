/*
 * Stand-in for Umeng's web link media (com.umeng.socialize.media.UMWeb): a link with a title (b),
 * a thumbnail (a(UMImage)) and a description (a(String)), under the names the callers use.
 */
package com.umeng.socialize.media;

public class UMWeb {

    final String url;
    String title;
    String description;
    UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    public void a(String description) {
        this.description = description;
    }
}
