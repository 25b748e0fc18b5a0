/*
 * Holds a response whose payload is a list of entries, each carrying one URL string, read back
 * through getUrl.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.List;

public class CommentUploadEntity extends BaseEntity {
    private List<CommentUpload> data;

    public List<CommentUpload> getData() {
        return data;
    }

    public static class CommentUpload {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
