// Stand-in for the outside market in-app billing library (no served package). There is no market
// here, so every purchase answers unpaid (error code 6). setNextPurchasePaid is ONLY for tests: a
// test's own call makes the next purchase succeed once. consumed lists consumed SKUs for tests.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MarketBilling {
    public interface Listener {
        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();

        void onProductPurchased(String productID, String details, PurchaseInfo info);
    }

    /** Code given for an unpaid purchase (not one of the codes 101, 205, 7 the app treats apart). */
    public static final int UNPAID = 6;
    /** SKUs passed to consumePurchase, in order (for tests). */
    public static List<String> consumed = new ArrayList<>();
    private static boolean nextPurchasePaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public MarketBilling(Activity activity, String key, String payUrl, String userId, MarketType market, Listener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                MarketBilling.this.listener.onBillingInitialized();
            }
        });
    }

    /** Only for tests: makes the next purchase succeed once. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void purchase(Activity activity, final String sku) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onProductPurchased(sku, null, new PurchaseInfo(sku));
                } else {
                    listener.onBillingError(UNPAID, null);
                }
            }
        });
    }

    public void consumePurchase(String sku) {
        consumed.add(sku);
    }
}
