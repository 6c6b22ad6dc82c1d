/*
 * Stand-in for Google Play's in-app billing service (version 3), which this machine has no Play
 * Store to provide: only the calls IabHelper makes. Stub.asInterface hands out an in-process
 * service that answers unpaid: billing is supported, every buy answers BILLING_UNAVAILABLE (3),
 * nothing is owned, and so nothing can be consumed (ITEM_NOT_OWNED, 8).
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Ignores the binder and returns a local object, where Android's generated
            // Stub.asInterface returns a proxy to the bound service.
            return new Unpaid();
        }
    }

    class Unpaid implements IInAppBillingService {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // Every buy answers 3 without a BUY_INTENT, unlike Play billing, which gives a pending
            // intent on success.
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8;
        }
    }
}
