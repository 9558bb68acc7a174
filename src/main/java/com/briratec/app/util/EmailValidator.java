package com.briratec.app.util;

import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.constants.WhiteLists;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern DOMAIN_PATTERN =
            Pattern.compile(AndroidConstants.EMAIL_DOMAIN_PATTERN, Pattern.CASE_INSENSITIVE);

    /**
     * True when the address's domain is on the sandbox whitelist.
     */
    public static boolean isValidSandboxEmail(String username) {
        if (username == null) {
            return false;
        }
        Matcher matcher = DOMAIN_PATTERN.matcher(username);
        return matcher.find() && WhiteLists.SANDBOX_DOMAIN_WHITELIST.contains(matcher.group(1));
    }
}
