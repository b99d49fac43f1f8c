// Stand-in for the outside market billing library's purchase details (no served package).
package billing;

public class PurchaseInfo {
    public final String productId;

    public PurchaseInfo(String productId) {
        this.productId = productId;
    }
}
