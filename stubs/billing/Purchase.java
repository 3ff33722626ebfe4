package billing;

/** Stand-in for the Google Play billing helper's purchase (see IabHelper). */
public class Purchase {
	String orderId;
	String sku;
	String developerPayload;
	long purchaseTime;

	Purchase(String orderId, String sku, String developerPayload) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.purchaseTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return "Purchase(orderId:" + orderId + ", sku:" + sku + ", developerPayload:" + developerPayload + ")";
	}
}
