// Stand-in for the outside market billing library's market choice (no served package).
package billing;

public enum MarketType {
    CAFE_BAZAAR, MYKET
}
