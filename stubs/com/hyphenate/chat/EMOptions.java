// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

/** Keeps every option it is given; the client reads them live. */
public class EMOptions {
    boolean dnsConfig = true;
    int imPort;
    String imServer;
    String restServer;
    String dnsUrl;
    String miAppId;
    String miAppKey;
    boolean acceptInvitationAlways = true;
    boolean autoAcceptGroupInvitation = true;
    boolean requireAck;
    boolean requireDeliveryAck;

    public void enableDNSConfig(boolean enable) {
        dnsConfig = enable;
    }

    public void setImPort(int port) {
        imPort = port;
    }

    public void setIMServer(String server) {
        imServer = server;
    }

    public void setRestServer(String server) {
        restServer = server;
    }

    public void setDnsUrl(String url) {
        dnsUrl = url;
    }

    public void setMipushConfig(String appId, String appKey) {
        miAppId = appId;
        miAppKey = appKey;
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public boolean isAutoAcceptGroupInvitation() {
        return autoAcceptGroupInvitation;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }
}
