package com.jalrolix.common.config;

/**
 * Base of ActionCodes, the integer action codes the dispatchers switch on.
 */
public class BaseActionCodes {
}
