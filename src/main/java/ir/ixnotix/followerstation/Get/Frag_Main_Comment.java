package ir.ixnotix.followerstation.Get;

/**
 * Earn coins page: comment orders (part "2").
 */
public class Frag_Main_Comment extends Frag_Main_Get {
    public Frag_Main_Comment() {
        part = "2";
    }
}
