// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which no registry serves. There is no
// share service here: a web page to share, with title, description and thumbnail.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The text share made here carries no thumbnail.
     */
    public void setThumb(UMImage thumb) {
    }

    /**
     * The page as plain text: title, description and link, one per line.
     */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url}) {
            if (part != null && !part.isEmpty()) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }
}
