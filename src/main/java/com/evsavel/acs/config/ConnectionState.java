package com.evsavel.acs.config;

/**
 * Whether the acs screens' session is logged in.
 */
public class ConnectionState {
    public static boolean isLoggedIn;
}
