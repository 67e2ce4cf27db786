// Stand-in for the payment service (WeChat Pay / Alipay), which is not rebuilt. It takes an order and
// answers whether it was paid: unpaid, always, unless a test's own call has set it to paid.
package billing;

public class Billing {
    private static boolean sPaid = false;

    /** For tests only: make the next payments answer paid (true) or unpaid (false). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Hands the order on to the payment service; true when it was paid. */
    public static boolean pay(String order) {
        // Ignores the order; answers only what setPaid last set.
        return sPaid;
    }
}
