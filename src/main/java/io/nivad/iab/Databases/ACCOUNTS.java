/*
 * Immutable holder for one account row as read back from the ACCOUNTS table; every value, counts
 * and coin balances included, is kept as the text stored in that table.
 */
package io.nivad.iab.Databases;

/**
 * One stored account (a row of the ACCOUNTS table).
 */
public class ACCOUNTS {

    /**
     * Counts and coin balances are strings too, so callers that do arithmetic, such as adding a
     * coin, parse them with Integer.parseInt first.
     */
    private final String USERID, USERNAME, FULL_NAME, PIC, COIN_FOLLOW, COIN_OTHER, FOLLOWERS, FOLLOWINGS, POSTS;

    public ACCOUNTS(String USERID, String USERNAME, String FULL_NAME, String PIC, String COIN_FOLLOW,
                    String COIN_OTHER, String FOLLOWERS, String FOLLOWINGS, String POSTS) {
        this.USERID = USERID;
        this.USERNAME = USERNAME;
        this.FULL_NAME = FULL_NAME;
        this.PIC = PIC;
        this.COIN_FOLLOW = COIN_FOLLOW;
        this.COIN_OTHER = COIN_OTHER;
        this.FOLLOWERS = FOLLOWERS;
        this.FOLLOWINGS = FOLLOWINGS;
        this.POSTS = POSTS;
    }

    public String getUSERID() { return USERID; }
    public String getUSERNAME() { return USERNAME; }
    public String getFULL_NAME() { return FULL_NAME; }
    public String getPIC() { return PIC; }
    public String getCOIN_FOLLOW() { return COIN_FOLLOW; }
    public String getCOIN_OTHER() { return COIN_OTHER; }
    public String getFOLLOWERS() { return FOLLOWERS; }
    public String getFOLLOWINGS() { return FOLLOWINGS; }
    public String getPOSTS() { return POSTS; }
}
