package com.briratec.app.constants;

import com.briratec.app.util.EnabledFeaturesUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps each vendor to the version strings for which double tap is turned off; the sets are filled
 * once when the class loads.
 */
public class Blacklists {
    /**
     * Keys are only SBW, BRIRATEC and ACER; any other vendor falls through to the rules in
     * getDoubleTapBlacklist.
     */
    private static final Map<EnabledFeaturesUtil.Vendor, Set<String>> DOUBLE_TAP;

    static {
        DOUBLE_TAP = new HashMap<>();
        initDoubleTap();
    }

    /**
     * Version strings are matched as plain text, so "1.108" and "1.18" are unrelated entries and
     * order in a set means nothing.
     */
    private static void initDoubleTap() {
        Set<String> SBW_SET = new HashSet<>();
        SBW_SET.add("1.44");
        SBW_SET.add("1.53");
        SBW_SET.add("1.33");
        SBW_SET.add("1.59");
        SBW_SET.add("1.62");
        DOUBLE_TAP.put(EnabledFeaturesUtil.Vendor.SBW, SBW_SET);


        Set<String> BRIRATEC_SET = new HashSet<>();
        BRIRATEC_SET.add("1.129"); // briratec
        BRIRATEC_SET.add("1.108"); // briratec
        BRIRATEC_SET.add("1.132"); // briratec
        BRIRATEC_SET.add("1.146"); // briratec
        BRIRATEC_SET.add("1.155"); // briratec
        BRIRATEC_SET.add("1.139"); // briratec
        BRIRATEC_SET.add("1.156"); // briratec
        // Entries with a leading 2 or 4 sit in the same set as the 1.x entries, so the prefix
        // alone does not decide membership.
        BRIRATEC_SET.add("2.157"); // briratec
        BRIRATEC_SET.add("2.186"); // briratec
        BRIRATEC_SET.add("1.157"); // briratec
        BRIRATEC_SET.add("1.174"); // briratec
        BRIRATEC_SET.add("1.175"); // briratec
        BRIRATEC_SET.add("1.176"); // briratec
        BRIRATEC_SET.add("1.177"); // briratec
        BRIRATEC_SET.add("1.178"); // briratec
        BRIRATEC_SET.add("1.179"); // briratec
        BRIRATEC_SET.add("1.180"); // briratec
        BRIRATEC_SET.add("1.181"); // briratec
        BRIRATEC_SET.add("1.182"); // briratec
        BRIRATEC_SET.add("1.183"); // briratec
        BRIRATEC_SET.add("1.184"); // briratec
        BRIRATEC_SET.add("1.185"); // briratec
        BRIRATEC_SET.add("1.186"); // briratec
        BRIRATEC_SET.add("1.187"); // briratec
        BRIRATEC_SET.add("1.188"); // briratec
        BRIRATEC_SET.add("1.189"); // briratec
        BRIRATEC_SET.add("1.190"); // briratec
        BRIRATEC_SET.add("1.191"); // briratec
        BRIRATEC_SET.add("1.192"); // briratec
        BRIRATEC_SET.add("1.193"); // briratec
        BRIRATEC_SET.add("1.194"); // briratec
        BRIRATEC_SET.add("1.195"); // briratec
        BRIRATEC_SET.add("1.196"); // briratec
        BRIRATEC_SET.add("1.197"); // briratec
        BRIRATEC_SET.add("1.198"); // briratec
        BRIRATEC_SET.add("4.195"); // briratec
        BRIRATEC_SET.add("4.191"); // briratec
        DOUBLE_TAP.put(EnabledFeaturesUtil.Vendor.BRIRATEC, BRIRATEC_SET);

        Set<String> ACER_SET = new HashSet<>();
        ACER_SET.add("1.23"); // acer
        ACER_SET.add("1.28");// acer
        ACER_SET.add("1.29");// acer
        DOUBLE_TAP.put(EnabledFeaturesUtil.Vendor.ACER, ACER_SET);

    }


    /**
     * DEFAULT reuses the BRIRATEC set; any other unmapped vendor gets a new empty set, so nothing is
     * blacklisted for it. Mapped sets are returned as is, so a caller adding to them changes them
     * for every later lookup.
     */
    public static Set<String> getDoubleTapBlacklist(EnabledFeaturesUtil.Vendor vendor) {
        return DOUBLE_TAP.containsKey(vendor)
                ? DOUBLE_TAP.get(vendor)
                : vendor == EnabledFeaturesUtil.Vendor.DEFAULT ? DOUBLE_TAP.get(EnabledFeaturesUtil.Vendor.BRIRATEC) : new HashSet<>();
    }
}
