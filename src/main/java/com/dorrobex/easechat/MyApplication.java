/*
 * Configures the app when it is created. It builds an Android notification channel from the
 * UIEaseChat feature values and stores the channel id in the static chanleId. init reads the
 * easeChat feature values into EMOptions, starts EMClient with them and then calls
 * setGlobalListeners. setGlobalListeners turns group events into JSON objects with a state field
 * and sends them to the group module held by EaseChatConfig, but only while that module exists.
 */
package com.dorrobex.easechat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends ApplicationDelegate {
    /**
     * Static so that other code can read the channel id. notificationSet overwrites it on app
     * creation and puts back this fallback when the feature value is null or empty.
     */
    public static String chanleId = "113";



    @Override
    public void onApplicationCreate(Context applicationContext, AppInfo appInfo) {
        super.onApplicationCreate(applicationContext, appInfo);
        // Only the notification channel is set up here. The chat client setup lives in init.
        notificationSet(applicationContext, appInfo);
    }

    private void init(Context applicationContext, AppInfo appInfo) {

        // Each value is optional. A null or empty value leaves that EMOptions setting at its
        // default, checked case by case through TextUtils.isEmpty below.
        String dns = appInfo.getFeatureValue("easeChat", "enableDnsConfig");
        String port = appInfo.getFeatureValue("easeChat", "chatPort");
        String chatServer = appInfo.getFeatureValue("easeChat", "chatServer");
        String restServer = appInfo.getFeatureValue("easeChat", "restServer");
        String dnsURL = appInfo.getFeatureValue("easeChat", "dnsURL");

        EMOptions options = new EMOptions();
        if (!TextUtils.isEmpty(dns))
            options.enableDNSConfig(Boolean.valueOf(dns));
        if (!TextUtils.isEmpty(port))
            options.setImPort(Integer.parseInt(port));
        if (!TextUtils.isEmpty(chatServer))
            options.setIMServer(chatServer);
        if (!TextUtils.isEmpty(restServer))
            options.setRestServer(restServer);

        if (!TextUtils.isEmpty(dnsURL))
            options.setDnsUrl(dnsURL);
        // Invitations are not accepted automatically, and read and delivery acknowledgements are
        // both requested for messages.
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);

        // The group listener is added only after the client has started with these options.
        EMClient.getInstance().init(applicationContext, options);
        setGlobalListeners();

    }

    private void setGlobalListeners() {
        // Each handler below builds a JSON object whose state field names the event. It sends the
        // object only if the group module is present. Any exception is caught and ignored, so a
        // failure in one event neither blocks later events nor reaches the SDK.
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidReceive");
                        result.put("user", inviter);
                        result.put("groupId", groupId);
                        result.put("receiveReason", reason);
                        // Passes the JSON object together with the flag false to the group
                        // module's success method, the same call that every handler below makes.
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInvitationDeclined(String groupId, String invitee, String reason) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidDecline");
                        result.put("user", invitee);
                        result.put("groupId", groupId);
                        result.put("receiveReason", reason);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onInvitationAccepted(String groupId, String invitee, String reason) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "groupInvitationDidAccept");
                        // This payload has only the user and group id. The reason argument is not
                        // included, unlike the invitation received and declined events.
                        result.put("user", invitee);
                        result.put("groupId", groupId);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {

            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {

            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "didJoinGroup");
                        result.put("user", inviter);
                        result.put("groupId", groupId);
                        // The inviter's message goes under receiveReason, the same key that the
                        // other invitation events use for their reason.
                        result.put("receiveReason", inviteMessage);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onMuteListAdded(String groupId, final List<String> mutes, final long muteExpire) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "muteMember");
                        result.put("groupId", groupId);
                        JSONArray usernames = new JSONArray();
                        // The names are copied one by one into a JSONArray. A null list throws
                        // inside the try block, so the event is dropped without being sent.
                        for (int i = 0; i < mutes.size(); i++) {
                            usernames.put(mutes.get(i));
                        }
                        result.put("muteMembers", usernames);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onMuteListRemoved(String groupId, List<String> mutes) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "unmuteMember");
                        result.put("groupId", groupId);
                        JSONArray usernames = new JSONArray();
                        // Mirrors onMuteListAdded, but puts the names under unmuteMembers.
                        for (int i = 0; i < mutes.size(); i++) {
                            usernames.put(mutes.get(i));
                        }
                        result.put("unmuteMembers", usernames);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdminAdded(String groupId, String administrator) {

            }

            @Override
            public void onAdminRemoved(String groupId, String administrator) {

            }

            @Override
            public void onOwnerChanged(String newOwner, String oldOwner, String groupId) {

            }

            @Override
            public void onMemberJoined(String groupId, String member) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        // Member join and exit events use the state values userJoin and userLeave,
                        // and each carries the member's name under user.
                        result.put("state", "userJoin");
                        result.put("user", member);
                        result.put("groupId", groupId);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onMemberExited(String groupId, String member) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "userLeave");
                        result.put("user", member);
                        result.put("groupId", groupId);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {

            }

            @Override
            public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

            }

            @Override
            public void onSharedFileDeleted(String groupId, String fileId) {

            }

            @Override
            public void onRequestToJoinReceived(String groupId, String groupname, String applyer, String reason) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "joinGroupReceive");
                        // The applicant goes under user and the request reason under
                        // receiveReason, so the group owner's side can show both.
                        result.put("user", applyer);
                        result.put("groupId", groupId);
                        result.put("receiveReason", reason);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRequestToJoinAccepted(String groupId, String groupname, String accepter) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "joinGroupApprove");
                        // The approve and decline payloads carry only the group id. The accepter,
                        // the decliner and the reason are not sent.
                        result.put("groupId", groupId);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRequestToJoinDeclined(String groupId, String groupname, String decliner, String reason) {
                try {
                    if (EaseChatConfig.getInstance().getGroupModule() != null) {
                        JSONObject result = new JSONObject();
                        result.put("state", "joinGroupDecline");
                        result.put("groupId", groupId);
                        EaseChatConfig.getInstance().getGroupModule().success(result, false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void notificationSet(final Context applicationContext, final AppInfo appInfo) {
        // Overwrites the default straight away. If the feature value is missing, chanleId is null
        // until the fallback at the end of this method.
        chanleId = appInfo.getFeatureValue("UIEaseChat", "androidChannelId");
        String channelName = appInfo.getFeatureValue("UIEaseChat", "androidChannel");
        String channelDes = appInfo.getFeatureValue("UIEaseChat", "androidChannelDes");
        String channelLight = appInfo.getFeatureValue("UIEaseChat", "androidChannelLight");
        String channelVibration = appInfo.getFeatureValue("UIEaseChat", "androidChannelVibration");

        // Channels exist only from API 26 (O) upward. A channel is made only when both the id and
        // the name are non-null, so with a missing id no channel is created.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O && chanleId != null && channelName != null) {
            NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Created with high importance. The description, lights and vibration are optional
            // extras set below.
            NotificationChannel channel = new NotificationChannel(chanleId, channelName, NotificationManager.IMPORTANCE_HIGH);
            if (channelDes != null)
                channel.setDescription(channelDes);
            // Only the exact text "1" turns lights on. TextUtils.equals handles a null value, so a
            // missing feature simply leaves lights off.
            if (TextUtils.equals(channelLight, "1")) {
                channel.enableLights(true);
            }

            // The vibration switch follows the same "1" rule as lights. When it is on, the fixed
            // pattern below is used.
            if (TextUtils.equals(channelVibration, "1")) {
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            }

            notificationManager.createNotificationChannel(channel);
        }
        // Runs whether or not a channel was created. For example, a missing androidChannelId skips
        // channel creation above, yet chanleId still ends as "113" here.
        if (TextUtils.isEmpty(chanleId))
            chanleId = "113";
    }
}
