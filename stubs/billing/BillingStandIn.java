// Stand-in for the Play billing service, which can't be had here: a purchase answers "canceled"
// unless a test has called setPaid(true) itself.
package billing;

public final class BillingStandIn {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static volatile boolean paid;

    private BillingStandIn() {
    }

    public static int purchase(String packageName, String sku) {
        return paid ? RESULT_OK : RESULT_USER_CANCELED;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }
}
