package com.briratec.app.util;

import com.briratec.app.constants.AndroidConstants;
import com.briratec.app.constants.WhiteLists;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern EMAIL_PATTERN = Pattern.compile(AndroidConstants.EMAIL_PATTERN);

    /**
     * True when the address's domain is on the sandbox whitelist.
     */
    public static boolean isValidSandboxEmail(String username) {
        if (username == null) {
            return false;
        }
        Matcher matcher = EMAIL_PATTERN.matcher(username);
        return matcher.matches() && WhiteLists.SANDBOX_DOMAIN_WHITELIST.contains(matcher.group(2));
    }
}
