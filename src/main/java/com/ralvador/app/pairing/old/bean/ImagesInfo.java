/*
 * Serializable image record that sorts by sortValue in ascending order, with null sortValue
 * entries placed after all others.
 */
package com.ralvador.app.pairing.old.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ImagesInfo implements Serializable, Comparable<ImagesInfo>  {

    public String ossUrl;
    public String url;
    public String attachmentPath;
    public Integer sortValue;
    public Integer typeId;
    public Integer urlType;
    @Override
    public int compareTo(ImagesInfo imagesInfo) {
        // Nulls sort last: null against 2 gives 1, 2 against null gives -1, and two nulls give 0.
        if (sortValue == null || imagesInfo.sortValue == null) {
            return sortValue == null ? (imagesInfo.sortValue == null ? 0 : 1) : -1;
        }
        // For example, 3 against 5 gives -2.
        return sortValue - imagesInfo.sortValue;
    }

}
