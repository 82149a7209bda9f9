/*
 * Ways the list-based layout can hide or arrange social buttons.
 */
package com.pellalor.bettermenubuttons.config;

public enum SocialButtonMode {
    REMOVE,
    SPREAD,
    CORNERS,
    BELOW,
    SPLIT_AROUND
}
