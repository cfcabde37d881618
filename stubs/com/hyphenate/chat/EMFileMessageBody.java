// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {DOWNLOADING, SUCCESSED, FAILED, PENDING}

    String displayName;
    String localUrl;
    String remoteUrl;
    String secret;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;
    /** The thumbnail on the server and its download, for the bodies that have one. */
    String thumbnailUrl;
    String thumbnailSecret;
    EMDownloadStatus thumbnailDownloadStatus = EMDownloadStatus.PENDING;

    public EMFileMessageBody(String localPath) {
        localUrl = localPath;
        displayName = localPath == null ? "" : new File(localPath).getName();
    }

    public String displayName() {
        return displayName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    /** The local thumbnail that the server keeps besides the file; none here. */
    String thumbLocal() {
        return null;
    }

    /** Where a downloaded thumbnail went on this device. */
    void setThumbLocal(String path) {
    }

    /** The received side's copy: the server's file and secret, nothing local yet. */
    EMMessageBody copy() {
        EMFileMessageBody body = blank();
        body.displayName = displayName;
        body.remoteUrl = remoteUrl;
        body.secret = secret;
        body.localUrl = "";
        body.thumbnailUrl = thumbnailUrl;
        body.thumbnailSecret = thumbnailSecret;
        return body;
    }

    EMFileMessageBody blank() {
        return new EMFileMessageBody((String) null);
    }
}
