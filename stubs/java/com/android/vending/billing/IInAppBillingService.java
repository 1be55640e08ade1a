// Stand-in for the app store's billing service (not served here): it always answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        /** Billing unavailable: nothing is bought and no purchase screen is offered. */
        static final int BILLING_UNAVAILABLE = 3;

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return new Stub() {
                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) {
                    // The binder and every argument are ignored; the real generated proxy forwards
                    // getBuyIntent to the store's service.
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }
            };
        }
    }
}
