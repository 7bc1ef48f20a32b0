package unnamed;

/**
 * Told by InAppPurchaseManager once the remove-ads item is owned.
 */
public interface PurchaseCallback {
    void onPurchaseSuccess();
}
