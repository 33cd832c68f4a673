package com.lantenor.flame;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Runs the store requests of GPStoreHelper on the looper of the thread that made it: 2001 starts
 * a purchase, 2002 updates the products.
 */
public final class PurchaseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2001:
			GPStoreHelper.onPurchase(((PurchaseInfo) msg.obj).productId);
			break;
		case 2002:
			GPStoreHelper.onUpdateProducts(((ProductsUpdate) msg.obj).productIds);
			break;
		default:
			break;
		}
	}

	public static final class PurchaseInfo {
		final String productId;

		public PurchaseInfo(String productId) {
			this.productId = productId;
		}
	}

	public static final class ProductsUpdate {
		final ArrayList<String> productIds;

		public ProductsUpdate(ArrayList<String> productIds) {
			this.productIds = productIds;
		}
	}
}
