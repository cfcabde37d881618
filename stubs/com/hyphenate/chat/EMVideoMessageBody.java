// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import java.io.File;

/**
 * Keeps a video's duration, thumbnail path and file size, which is read from disk once when built
 * (0 for a null path or missing file); copies clear the thumbnail path.
 */
public class EMVideoMessageBody extends EMFileMessageBody {
    int duration;
    long fileLength;
    String localThumb;

    public EMVideoMessageBody(String localPath, String thumbPath, int duration) {
        super(localPath);
        this.localThumb = thumbPath;
        this.duration = duration;
        fileLength = localPath == null ? 0 : new File(localPath).length();
    }

    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailSecret() {
        return thumbnailSecret;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailDownloadStatus;
    }

    String thumbLocal() {
        return localThumb;
    }

    void setThumbLocal(String path) {
        localThumb = path;
    }

    EMMessageBody copy() {
        EMVideoMessageBody body = (EMVideoMessageBody) super.copy();
        body.duration = duration;
        body.fileLength = fileLength;
        body.localThumb = "";
        return body;
    }

    EMFileMessageBody blank() {
        return new EMVideoMessageBody(null, null, 0);
    }
}
