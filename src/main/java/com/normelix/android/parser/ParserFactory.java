/*
 * Creates one ConfigParser when the class loads and returns that same instance to every caller.
 */
package com.normelix.android.parser;

/**
 * 파서 팩토리
 */
public class ParserFactory {

    private static final ConfigParser CONFIG_PARSER = new ConfigParser();   // version/config info parser

    public static ConfigParser getConfigParser() {
        return CONFIG_PARSER;
    }

}
