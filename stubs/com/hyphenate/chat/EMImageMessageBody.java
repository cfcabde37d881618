// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

public class EMImageMessageBody extends EMFileMessageBody {
    int width;
    int height;
    String thumbnailLocalPath = "";

    public EMImageMessageBody(String localPath) {
        super(localPath);
        if (localPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailSecret() {
        return thumbnailSecret;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    /** The image is its own thumbnail. */
    String thumbLocal() {
        return localUrl;
    }

    void setThumbLocal(String path) {
        thumbnailLocalPath = path;
    }

    EMMessageBody copy() {
        EMImageMessageBody body = (EMImageMessageBody) super.copy();
        body.width = width;
        body.height = height;
        return body;
    }

    EMFileMessageBody blank() {
        return new EMImageMessageBody(null);
    }
}
