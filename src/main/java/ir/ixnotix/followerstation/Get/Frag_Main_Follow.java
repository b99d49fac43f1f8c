package ir.ixnotix.followerstation.Get;

/**
 * Earn coins page: follow orders (part "0").
 */
public class Frag_Main_Follow extends Frag_Main_Get {
    public Frag_Main_Follow() {
        part = "0";
    }
}
