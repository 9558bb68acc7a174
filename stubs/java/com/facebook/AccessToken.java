/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here. Under it
 * no login succeeds and no Graph request is answered.
 */
package com.facebook;

public class AccessToken {
}
