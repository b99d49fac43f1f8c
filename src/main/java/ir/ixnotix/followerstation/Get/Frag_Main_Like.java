package ir.ixnotix.followerstation.Get;

/**
 * Earn coins page: like orders (part "1").
 */
public class Frag_Main_Like extends Frag_Main_Get {
    public Frag_Main_Like() {
        part = "1";
    }
}
