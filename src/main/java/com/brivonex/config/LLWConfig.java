package com.brivonex.config;

/**
 * The game's ids at the game server, sent with the WeChat login.
 */
public class LLWConfig {
    public static final String GAMEID = "1001";
    public static final String CHANNELID = "12";
}
