// Stand-in for the Play Store's in-app billing API (version 3) that InAppPurchaseManager binds.
// Only the two calls the app makes; Stub.asInterface hands back the service's own object, as a
// binder from this process does.
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (InAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
