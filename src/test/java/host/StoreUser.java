package host;

/** Test-only: the user of the Play Store stand-in pays, or already owns a product. */
public final class StoreUser {
    public static void pay() {
        Host.playStore.paid = true;
    }

    public static void own(String productId, String accountId) {
        Host.playStore.buy(productId, accountId);
    }

    public static int ownedCount() {
        return Host.playStore.owned.size();
    }
}
