/*
 * Holds a banner's cover image, link URL and title as three strings. Equality, hashing and
 * printing are built from all three.
 */
package com.ralvador.app.pairing.old.bean;

import lombok.Data;

@Data
public class BannerInfo {
    
    public String coverImage;
    public String url;
    public String title;
    
    protected boolean canEqual(final Object other) {
        return other instanceof BannerInfo;
    }
    
    /**
     * Two banners are equal when the cover image, URL and title each match, with null matching
     * only null.
     */
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof BannerInfo)) return false;
        final BannerInfo other = (BannerInfo) o;
        if (!other.canEqual(this)) return false;
        final Object this$coverImage = this.getCoverImage();
        final Object other$coverImage = other.getCoverImage();
        if (this$coverImage == null) {
            if (other$coverImage != null) return false;
        } else if (!this$coverImage.equals(other$coverImage)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null) {
            if (other$url != null) return false;
        } else if (!this$url.equals(other$url)) return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null) {
            if (other$title != null) return false;
        } else if (!this$title.equals(other$title)) return false;
        return true;
    }
    
    public int hashCode()
    {
        final int PRIME = 59;
        int result = 1;
        final Object $coverImage = this.getCoverImage();
        // With all three fields null, the hash is 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061,
        // then 6061 * 59 + 43 = 357642.
        result = result * PRIME + ($coverImage == null ? 43 : $coverImage.hashCode());
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        return result;
    }
    
    /**
     * The setters assign without checks, so null or empty strings are stored as given and take
     * part in equality as is.
     */
    public void setCoverImage(final String coverImage) {
        this.coverImage = coverImage;
    }
    
    public void setTitle(final String title) {
        this.title = title;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    @Override
    public String toString()
    {
        // Prints in the same field order that equals and hashCode use.
        return "BannerInfo(coverImage=" + this.getCoverImage() + ", url=" + this.getUrl() + ", title=" + this.getTitle() + ")";
    }
}
