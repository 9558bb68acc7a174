package com.briratec.app.constants;

import java.util.HashSet;
import java.util.Set;

/**
 * Centralized whitelists
 */

public class WhiteLists {
    /**
     * Domain whitelist to check against for Sandbox users
     */
    public static final Set<String> SANDBOX_DOMAIN_WHITELIST = new HashSet<>();

    // populate the domain whitelist
    static {
        // Matching is exact and case-sensitive via the HashSet. The set is public and mutable, so
        // other code can add to it at runtime.
        SANDBOX_DOMAIN_WHITELIST.add("company.example");
        SANDBOX_DOMAIN_WHITELIST.add("yopmail.com");
    }
}
