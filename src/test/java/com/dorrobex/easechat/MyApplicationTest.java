/*
 * Calls MyApplication's app-start hook under Robolectric with UIEaseChat settings held in an
 * AppInfo. It then checks, through the system NotificationManager, which notification channel
 * exists and what MyApplication.chanleId holds afterwards.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app start makes the notification channel that UIEaseChat describes. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * JUnit builds a new test instance for each test method, so both fields are read again from
     * Robolectric's application for every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void makesTheConfiguredChannel() {
        new MyApplication().onApplicationCreate(app, new AppInfo()
                .put("UIEaseChat", "androidChannelId", "chat")
                .put("UIEaseChat", "androidChannel", "Chat")
                .put("UIEaseChat", "androidChannelDes", "Messages")
                .put("UIEaseChat", "androidChannelLight", "1")
                .put("UIEaseChat", "androidChannelVibration", "1"));
        // getNotificationChannel gives null for an unknown id, so a channel that was never made
        // fails this test on the next line with a NullPointerException rather than an assertion
        // message.
        NotificationChannel channel = manager.getNotificationChannel("chat");
        // getName returns a CharSequence, hence the toString before comparing with a String.
        assertEquals("Chat", channel.getName().toString());
        assertEquals("Messages", channel.getDescription());
        assertTrue(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
        assertEquals("chat", MyApplication.chanleId);
    }

    @Test
    public void noIdMeansDefaultIdAndNoChannel() {
        new MyApplication().onApplicationCreate(app, new AppInfo().put("UIEaseChat", "androidChannel", "Chat"));
        // Without androidChannelId the hook must leave chanleId at "113" and, as the next line
        // checks, make no channel at all, even though a channel name is given.
        assertEquals("113", MyApplication.chanleId);
        assertTrue(manager.getNotificationChannels().isEmpty());
    }
}
