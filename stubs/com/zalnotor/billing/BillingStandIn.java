/*
 * Stand-in for the app store's billing service, which can't be reached here. It always answers
 * unpaid; only a test's own call to setPurchasedForTest records a purchase.
 */
package com.zalnotor.billing;

import java.util.HashSet;
import java.util.Set;

public class BillingStandIn {
    public interface PurchaseListener {
        void onPurchased(String productId);
    }

    private final Set<String> purchased = new HashSet<>();
    private PurchaseListener purchaseListener;

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /**
     * For tests only: records a purchase as the store would after a paid order.
     */
    public void setPurchasedForTest(String productId) {
        purchased.add(productId);
        if (purchaseListener != null) {
            purchaseListener.onPurchased(productId);
        }
    }
}
