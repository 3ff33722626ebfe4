package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing helper (a billing service, not rebuilt here). It answers unpaid:
 * setup succeeds, the inventory holds what was bought and not consumed, and a purchase flow fails
 * unless a test's own call to setPurchasesGoThrough(true) lets purchases go through.
 */
public class IabHelper {
	private static final Map<String, Purchase> owned = new HashMap<>();
	private static boolean purchasesGoThrough = false;

	public IabHelper(Context context) {
	}

	/** For tests only: whether a purchase flow pays. */
	public static synchronized void setPurchasesGoThrough(boolean goThrough) {
		purchasesGoThrough = goThrough;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	/**
	 * Calls back at once on the caller's thread, whereas Google Play's sample helper queries on a
	 * background thread and reports later.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		Inventory inventory;
		synchronized (IabHelper.class) {
			inventory = new Inventory(owned);
		}
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
	}

	/**
	 * Reports at once, whereas the real helper opens Play's purchase screen and reports through
	 * handleActivityResult; here that method always returns false.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (purchasesGoThrough && !owned.containsKey(sku)) {
				purchase = new Purchase("GPA." + UUID.randomUUID(), sku, extraData);
				owned.put(sku, purchase);
			}
		}
		listener.onIabPurchaseFinished(purchase == null ? new IabResult(false, "Purchase not paid.")
				: new IabResult(true, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		boolean consumed;
		synchronized (IabHelper.class) {
			consumed = owned.remove(purchase.sku, purchase);
		}
		listener.onConsumeFinished(purchase, consumed ? new IabResult(true, "Successful consume of sku " + purchase.sku)
				: new IabResult(false, "Item not owned: " + purchase.sku));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void disposeWhenFinished() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}
}
