package com.hp.linkreadersdk.internal.auth;

/**
 * The graph's single auth token store.
 */
public class AuthControl extends AuthTokenStore {
}
