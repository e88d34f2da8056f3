/*
 * Plain holder filled by the scan engine. The only logic is the lookup of the static name tables
 * by table index.
 */
package com.baidu.security.acs;

/**
 * One threat the engine found in a file; the int codes index the tables of getDescription
 * (0 rating, 1 privacy, 2 risk, 3 style, 4 action).
 */
public class ThreatInfo {
    /**
     * A code indexes its table directly. For example, risk code 1 gives getDescription(2)[1],
     * which is "Fraud".
     */
    private static final String[][] DESCRIPTIONS = {
            {"", "Safe", "LowRisk", "HighRisk", "Malicious"},
            {"Audio/Video", "BookMark", "Calendar", "Contact", "Identity", "Location", "SMS"},
            {"Expense", "Fraud", "Payment", "Privacy", "Remote", "Rogue", "Spread", "System"},
            {"BannerAd", "NotificationAd", "OfferWallAd", "PopAd", "ShortcutAd"},
            {}};

    public String name;
    public int rating;
    public int[] privacies;
    public int[] risks;
    public int[] styles;
    public int[] actions;

    public static String[] getDescription(int table) {
        // A table index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return DESCRIPTIONS[table];
    }
}
