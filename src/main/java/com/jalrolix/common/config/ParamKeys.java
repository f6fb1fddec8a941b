package com.jalrolix.common.config;

/**
 * Base of the key constant classes (IntentKeys, ScreenTags): bundle, parameter and screen keys.
 */
public class ParamKeys {
}
