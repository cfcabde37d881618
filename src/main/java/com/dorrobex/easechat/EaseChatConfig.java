package com.dorrobex.easechat;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Shared settings of the chat module. The group module is the page context that group events go
 * to; it stays null until one is set.
 */
public class EaseChatConfig {
    private static final EaseChatConfig INSTANCE = new EaseChatConfig();

    private UZModuleContext groupModule;

    public static EaseChatConfig getInstance() {
        return INSTANCE;
    }

    public UZModuleContext getGroupModule() {
        return groupModule;
    }
}
