/*
 * Connects the plugin framework to the Google Play Billing library for one-time in-app products:
 * it looks up product details, launches a purchase, and reports each completed purchase to a
 * backend before consuming it. The config passed to initApplication supplies the public key.
 * initActivity must run before any billing call, because it stores the activity and builds the
 * single BillingClient that the billing methods share. Each entry point checks whether that client
 * is ready; if not, it starts a connection and continues from the setup callback. Purchase
 * outcomes arrive on one shared listener, which reports to the callback that pay stored last and
 * uploads each purchase, and a purchase is consumed only after the server confirms delivery. Owned
 * purchases are queried again on setup, on every resume and when an item is already owned.
 */
package com.solratec.plugin.googleplay;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solratec.listener.IZSHttpListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.network.ZSHttpUtil;
import com.solratec.plugin.BasePlugModel;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.URLUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin model whose public methods are registered by name in setFunctionMap, so callers invoke
 * them through callFunction rather than directly.
 */
public class PluginModelGoogleplay extends BasePlugModel {
	/**
	 * Set to true only in initActivity, together with mActivity; querySkuDetailsAsync reports
	 * failure 2050014 while it is still false.
	 */
	private boolean mInitStatus = false;
	/**
	 * Stays null until initActivity builds it, so every billing method assumes initActivity has
	 * already run.
	 */
	private BillingClient mBillingClient;
	/**
	 * Holds the UI-thread wrapper from the most recent pay call; the purchases-updated listener
	 * and the single-product lookup both report through it, so a newer pay call replaces the
	 * target of any results still pending from an earlier one.
	 */
	private IZSOpenListenter mPayCallback;
	/**
	 * Empty until parseData reads the "publickey" entry, and still empty when the config has no
	 * such key.
	 */
	private String mPublickey = "";

	public PluginModelGoogleplay(String model) {
		super(model);
	}

	@Override
	protected void setFunctionMap() {
		// Each array lists the parameter classes in the same order as the Java method, e.g. pay
		// takes order number, product id, then listener.
		functionMap.put("querySkuDetailsAsync", new Class[] {List.class,IZSOpenListenter.class});
		functionMap.put("pay", new Class[]{String.class,String.class,IZSOpenListenter.class});
		functionMap.put("getPublicKey",new Class[]{});
	}

	@Override
	protected void parseData(JSONObject objs) {
		// optString falls back to the empty string when the key is absent, so mPublickey is never
		// null.
		mPublickey = objs.optString("publickey", "");
		myLog(TAG, "GOOGLE mPublickey" +mPublickey);
	}

	@Override
	public void initApplication(Application app,JSONObject objs) {
		// Only reads config here; the billing client is not built until initActivity has an
		// activity to use.
		parseData(objs);
	}

	@Override
	public void initActivity(Activity activity) {
		// The activity serves as the billing client's context, as the thread for every callback
		// wrapper and as the host of the purchase screen.
		mActivity = activity;
		mInitStatus = true;

		// Establish connection to billing client
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();

		// If the client is not ready, the history query waits until setup reports OK; otherwise it
		// runs at once. Either way, purchases still owned from earlier sessions get uploaded.
		if(!mBillingClient.isReady())
		{
			mBillingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(final BillingResult billingResult) {
					// A null setup result is neither logged nor followed by a history query.
					if(billingResult != null)
					{
						myLog(TAG, "onBillingSetupFinished getResponseCode: " + billingResult.getResponseCode());
						myLog(TAG, "onBillingSetupFinished getDebugMessage: " + billingResult.getDebugMessage());

						// The billing client is ready. You can query purchases here.
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
						{
							queryHistory();
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					myLog(TAG, "onBillingServiceDisconnected: ");
				}
			});
		}
		else
		{
			queryHistory();
		}
	}

	/**
	 * Looks up details for several product ids and hands them back as one JSON string through
	 * cals. If initActivity has not set the activity yet, it returns without calling cals at all.
	 */
	public void querySkuDetailsAsync(final List<String> skuList, final IZSOpenListenter cals) {
		if(mActivity == null)
		{
			return;
		}

		// Wraps cals so that every success and failure reaches the caller on the activity's UI
		// thread.
		final IZSOpenListenter callback = new IZSOpenListenter()
		{
			@Override
			public void onSuccess(final String str)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cals.onSuccess(str);
					}
				});
			}

			@Override
			public void onFailed(final int code)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cals.onFailed(code);
					}
				});
			}
		};

		if(!mInitStatus)
		{
			callback.onFailed(2050014);
			return;
		}

		if(!mBillingClient.isReady())
		{
			// When the connection has to be started first, a non-OK setup fails with 2050109,
			// while a null setup result leaves the callback uncalled.
			mBillingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult)
				{
					if(billingResult != null)
					{
						myLog(TAG, "onBillingSetupFinished getResponseCode: " + billingResult.getResponseCode());
						myLog(TAG, "onBillingSetupFinished getDebugMessage: " + billingResult.getDebugMessage());

						// The BillingClient is ready. You can query product details here.
						if (billingResult.getResponseCode() ==	BillingClient.BillingResponseCode.OK) {
							querySkuDetailsAsyncReal(skuList,callback);
						} else {
							callback.onFailed(2050109);
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
		else
		{
			querySkuDetailsAsyncReal(skuList,callback);
		}
	}

	/**
	 * Checks run in a fixed order: Play services availability, then login state, then billing
	 * readiness. Only after all three pass does it look up the single product and launch the
	 * purchase screen.
	 */
	public void pay(final String orderNo, final String sku,IZSOpenListenter cals) {
		final IZSOpenListenter callback = new IZSOpenListenter()
		{
			@Override
			public void onSuccess(final String str)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cals.onSuccess(str);
					}
				});
			}

			@Override
			public void onFailed(final int code)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						cals.onFailed(code);
					}
				});
			}
		};

		// Stored before the checks, so early failures also travel through the UI-thread wrapper,
		// and so the purchases-updated listener can report the outcome later.
		mPayCallback = callback;
		// isGooglePlayServicesAvailable returns SUCCESS only when Play services can be used on
		// this device; any other value ends the payment with 2050101.
		int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
		if(ret != ConnectionResult.SUCCESS)
		{
			myLog(TAG, "your phone can't support google service");
			if(mPayCallback != null)
			{
				mPayCallback.onFailed(2050101);
			}

			return;
		}

		// A payment needs a logged-in session in ZSDataCache; without one it fails with 2050020
		// before touching the billing client.
		if(!ZSDataCache.getInstance().isLoginStatus())
		{
			if(mPayCallback != null)
			{
				mPayCallback.onFailed(2050020);
			}
			return;
		}

		// Read once here and carried through the lookup so it becomes the account id on the
		// billing flow.
		final String openId = ZSDataCache.getInstance().getLoginOpenId();
		if(mBillingClient.isReady() )
		{
			querySkuDetailsAsync(sku,openId,orderNo);
		}
		else //try to start connect
		{
			mBillingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult)
				{
					if(billingResult != null)
					{
						myLog(TAG, "onBillingSetupFinished getResponseCode: " + billingResult.getResponseCode());
						myLog(TAG, "onBillingSetupFinished getDebugMessage: " + billingResult.getDebugMessage());

						// The BillingClient is ready. You can query product details here.
						if (billingResult.getResponseCode() ==	BillingClient.BillingResponseCode.OK)
						{
							querySkuDetailsAsync(sku,openId,orderNo);
						}
						else
						{
							if(mPayCallback != null)
							{
								mPayCallback.onFailed(2050109);
							}
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
	}

	/**
	 * Fetches purchases of one-time products that the user still owns and uploads each one;
	 * consumption follows only from the server's reply. It does not reconnect and simply returns
	 * while the client is not ready.
	 */
	private void queryHistory() {
		if(!mBillingClient.isReady())
		{
			myLog(TAG, "queryPurchases: BillingClient is not ready");
			return;
		}

		QueryPurchasesParams queryParams =  QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
		mBillingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(final BillingResult mResult, final List<Purchase> list)
			{
				if(mResult == null)
				{
					myLog(TAG, "queryPurchases: null purchase result");
					return;
				}

				int code = mResult.getResponseCode();
				if(code != BillingClient.BillingResponseCode.OK)
				{
					ZSLog.error(TAG, "queryPurchases code error: " + mResult.getResponseCode());
					return;
				}

				// An empty or null list is the usual case when nothing is pending, and it is only
				// logged.
				if (list == null || list.size() == 0)
				{
					myLog(TAG, "queryPurchases: null purchase list");
					return;
				}

				myLog(TAG, "queryPurchases ok ,please uploadToServer");
				// Each purchase is posted on its own, so three pending purchases produce three
				// separate requests.
				for (int i = 0; i < list.size(); i++)
				{
					uploadToServer(list.get(i));
				}
			}
		});
	}

	@Override
	public void onResume(Activity act)
	{
		super.onResume(act);
		// A purchase stays owned until it is consumed, so any purchase the server has not yet
		// confirmed is uploaded again each time the activity resumes.
		queryHistory();
	}

	@Override
	public Object callFunction(String funcName, Object... infos)
	{
		// Forwards the name and arguments to the base class dispatcher, which relies on the
		// entries registered in setFunctionMap.
		return callFunctionEX(funcName,infos);
	}

	public String getPublicKey() {return mPublickey;}

	/**
	 * Registered once on the client builder, so it receives the outcome of every launched billing
	 * flow. Each failure code maps to a plugin error code sent to mPayCallback, and nothing is
	 * sent when no pay call has stored a callback.
	 */
	private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
		{
			String msg = billingResult.getDebugMessage();
			ZSLog.info(TAG, msg);
			switch (billingResult.getResponseCode())
			{
				case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050100);
					}
					break;
				}

				case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050101);
					}
					break;
				}

				case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050102);
					}
					break;
				}

				case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050104);
					}
					break;
				}

				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050103);
					}
					break;
				}

				case BillingClient.BillingResponseCode.USER_CANCELED:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050004);
					}
					break;
				}

				case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050105);
					}
					break;
				}

				case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050106);
					}
					break;
				}

				case BillingClient.BillingResponseCode.ERROR:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050107);
					}
					break;
				}

				case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				{
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050108);
					}
					break;
				}

				// Before reporting 2050110, it re-runs the history query so the owned purchase is
				// uploaded and, once the server confirms it, consumed, which lets the product be
				// bought again.
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				{
					queryHistory();
					if(mPayCallback != null)
					{
						mPayCallback.onFailed(2050110);
					}
					break;
				}

				case BillingClient.BillingResponseCode.OK:
				{
					// An OK result with no purchases returns without calling mPayCallback.
					if (list ==null || list.size()==0)
					{
						ZSLog.error(TAG, "onPurchasesUpdated: null purchase list");
						return;
					}

					myLog(TAG, "通知发货");
					// For each purchase, the upload starts first, then the caller gets the raw
					// purchase JSON as success before the server has answered, then the purchase
					// is reported to analytics.
					for(int i = 0; i < list.size(); i++)
					{
						Purchase purchase = list.get(i);
						uploadToServer(purchase);

						ZSLog.info(TAG, purchase.getOriginalJson());
						if(mPayCallback != null)
						{
							mPayCallback.onSuccess(purchase.getOriginalJson());
						}

						// Reported only when the analysis plugin supports reportPay, passing the
						// raw purchase JSON and its signature.
						if(ZSPlugin.getInstance().isSupportPluginFunction("analysis", "reportPay"))
						{
							Object[] objs = {purchase.getOriginalJson(),purchase.getSignature()};
							ZSPlugin.getInstance().callFunction("analysis", "reportPay", objs);
						}
					}
					break;
				}

				// Any response code not listed above leaves mPayCallback uncalled.
				default:
					break;
			}
		}
	};

	/**
	 * Posts the purchase to the Google pay-back endpoint and consumes it only when the reply
	 * confirms delivery. The same purchase may be posted again from the history query until
	 * consumption succeeds.
	 */
	private void uploadToServer(final Purchase purchase)
	{
		ZSLog.info(TAG, ZSActionType.doPay, "DeliverGoods ，通知发货");
		final IZSOpenListenter scallback = new IZSOpenListenter()
		{
			@Override
			public void onSuccess(String code)
			{

			}

			@Override
			public void onFailed(int code)
			{

			}
		};

		IZSHttpListenter listenter = new IZSHttpListenter(11,scallback)
		{
			@Override
			public void onSuccess(String msg)
			{
				ZSLog.info(TAG, ZSActionType.doPay,"DeliverGoods:" + msg);
				// codes 0 and 4 mean the goods were delivered, so the purchase can be consumed
				try {
					JSONObject ret = new JSONObject(msg);
					// Both parts must hold. For example, {"code":4,"success":true} leads to
					// consumption, while {"code":0,"success":false} does not. A reply with no code
					// reads as 0, so it depends on success alone.
					if((ret.optInt("code") == 0 || ret.optInt("code") ==4) &&	ret.optBoolean("success") )
					{
						consumeAsync(purchase);
					}
				}
				catch (JSONException e)
				{
					// If the reply cannot be parsed, nothing is consumed, so the purchase stays
					// owned and is uploaded again on the next history query.
					e.printStackTrace();
				}
			}
		};

		Gson gson=new GsonBuilder().disableHtmlEscaping().create();
		// The Gson output goes in as a string value, so the body has the form
		// {"PurchaseData":"..."} with the purchase JSON escaped inside it.
		String params=gson.toJson(purchase);
		JSONObject obj  = new JSONObject();
		try
		{
			obj.put("PurchaseData", params);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		ZSHttpUtil.post(URLUtil.getUrlPayBackGoogle(), obj.toString(), listenter,ZSActionType.doPay);
	}

	private void consumeAsyncReal(Purchase purchase)
	{
		// Consumption is identified by the purchase token alone, and a successful consume is only
		// logged.
		ConsumeParams consumeParams =  ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		ConsumeResponseListener listener = new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
			{
				myLog(TAG, "consumeAsync getDebugMessage:" + billingResult.getDebugMessage());
				myLog(TAG, "consumeAsync purchaseToken:" + purchaseToken);
				if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					myLog(TAG,"消耗成功");
				}
			}
		};

		mBillingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Consumes a confirmed purchase, reconnecting first if needed. If setup fails or returns null,
	 * nothing is consumed and the purchase comes back on the next history query.
	 */
	private void consumeAsync(final Purchase purchase)
	{
		if(mBillingClient.isReady())
		{
			consumeAsyncReal(purchase);
		}
		else
		{
			mBillingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingSetupFinished(BillingResult billingResult)
				{
					if(billingResult != null)
					{
						myLog(TAG, "onBillingSetupFinished getResponseCode: " + billingResult.getResponseCode());
						myLog(TAG, "onBillingSetupFinished getDebugMessage: " + billingResult.getDebugMessage());

						// The Billing client is ready. You can consume the purchase here.
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
						{
							consumeAsyncReal(purchase);
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}
	}

	/**
	 * Every id becomes a one-time product entry in a single request; e.g. ["a","b"] gives two
	 * entries. On OK the whole details list is returned as a JSON array, and other codes map to
	 * plugin errors.
	 */
	private void querySkuDetailsAsyncReal(List<String> skuList,final IZSOpenListenter callback)
	{
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for(String id : skuList)
		{
			QueryProductDetailsParams.Product product =  QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build();
			productList.add(product);
		}
		QueryProductDetailsParams queryProductDetailsParams =  QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		myLog(TAG, "skuList.size:" + skuList.size());
		myLog(TAG, "querySkuDetailsAsyncReal-:" + skuList.toString());
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
		{
			// Process the result
			@Override
			public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> skuDetailsList)
			{
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				myLog(TAG, "onSkuDetailsResponse responseCode: " + responseCode);
				myLog(TAG, "onSkuDetailsResponse debugMessage: " + debugMessage);
				switch (responseCode)
				{
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					{
						callback.onFailed(2050104);
						break;
					}

					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					{
						callback.onFailed(2050106);
						break;
					}

					case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
					{
						callback.onFailed(2050101);
						break;
					}

					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					{
						callback.onFailed(2050105);
						break;
					}

					case BillingClient.BillingResponseCode.OK:
					{
						// An OK response with no details is treated like an unavailable item and
						// fails with 2050105.
						if(skuDetailsList != null && skuDetailsList.size()>0)
						{
							Gson gson=new GsonBuilder().disableHtmlEscaping().create();
              				String params=gson.toJson(skuDetailsList);//序列化
							callback.onSuccess(params);
						}
						else
						{
							ZSLog.error(TAG, "not find goods");
							callback.onFailed(2050105);
						}
						break;
					}

					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
					{
						callback.onFailed(2050102);
						break;
					}

					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					{
						callback.onFailed(2050103);
						break;
					}

					case BillingClient.BillingResponseCode.USER_CANCELED:
					{
						myLog(TAG, "onSkuDetailsResponse: " + responseCode + " " +	debugMessage);
						callback.onFailed(2050004);
						break;
					}

					case BillingClient.BillingResponseCode.ERROR:
					{
						ZSLog.error(TAG, "onSkuDetailsResponse: " + responseCode +	" " + debugMessage);
						callback.onFailed(2050107);
						break;
					}

					// Any code not listed above, including the other billing response codes, ends
					// with 2050005.
					default:
					{
						Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						callback.onFailed(2050005);
					}
				}
			}
		});
	}

	/**
	 * Single-product lookup used only by pay. It reports failures through mPayCallback rather than
	 * a passed callback, and on success it goes straight to the purchase screen.
	 */
	private void querySkuDetailsAsync(final String mSku, final String openId,final String orderId)
	{
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		QueryProductDetailsParams.Product product=  QueryProductDetailsParams.Product.newBuilder().setProductId(mSku).setProductType(BillingClient.ProductType.INAPP).build();
		productList.add(product);
		QueryProductDetailsParams queryProductDetailsParams =   QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
		{
			@Override
			public void onProductDetailsResponse(BillingResult billingResult,List<ProductDetails> skuDetailsList)
			{
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				myLog(TAG, "onSkuDetailsResponse responseCode: " + responseCode);
				myLog(TAG, "onSkuDetailsResponse debugMessage: " + debugMessage);
				switch(responseCode)
				{
					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
					{
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050104);
						}

						break;
					}

					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					{
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050106);
						}

						break;
					}

					case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
					{
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050101);
						}

						break;
					}

					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
					{
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050105);
						}

						break;
					}

					case BillingClient.BillingResponseCode.OK:
					{
						List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
						ProductDetails findskuDetails = null;
						// find the requested product
						if (skuDetailsList != null)
						{
							// Takes the first entry whose product id equals the requested one,
							// logging each entry it checks along the way.
							for (ProductDetails skuDetails : skuDetailsList)
							{
								String sku = skuDetails.getProductId();
								Gson gson=new GsonBuilder().disableHtmlEscaping().create();
								String params=gson.toJson(skuDetails);
								myLog(TAG, params);
								if(mSku.equals(sku))
								{
									findskuDetails=skuDetails;
									break;
								}
							}
						}

						// If no returned entry matches the requested id, the payment fails with
						// 2050105 and no billing flow starts.
						if(findskuDetails != null)
						{
							BillingFlowParams.ProductDetailsParams pdr=  BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(findskuDetails).build();
							productDetailsParamsList.add(pdr);
							launchBillingFlow(productDetailsParamsList, openId,orderId);
						}
						else
						{
							ZSLog.error(TAG, "not find goods");
							if(mPayCallback != null)
							{
								mPayCallback.onFailed(2050105);
							}
						}

						break;
					}

					case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050102);
						}

						break;
					}

					case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					{
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050103);
						}

						break;
					}

					case BillingClient.BillingResponseCode.USER_CANCELED:
					{
						myLog(TAG, "onSkuDetailsResponse: " + responseCode +" " + debugMessage);
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050004);
						}

						break;
					}

					case BillingClient.BillingResponseCode.ERROR:
					{
						ZSLog.error(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050107);
						}

						break;
					}

					default:
					{
						Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode +" " + debugMessage);
						if(mPayCallback != null)
						{
							mPayCallback.onFailed(2050005);
						}
					}
				}
			}
		});
	}

	/**
	 * The login open id is set as the account id and the order number as the profile id, so both
	 * travel with the purchase request. The returned result is only logged and never reaches
	 * mPayCallback; the outcome of a launched flow arrives through mPurchasesUpdatedListener.
	 */
	private void launchBillingFlow(List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList,final String openId,final String orderId) {
		// An activity reference from which the billing flow will be launched.
		BillingFlowParams billingFlowParams =  BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).setObfuscatedAccountId(openId).setObfuscatedProfileId(orderId).build();

		// Launch the billing flow
		BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity,	billingFlowParams);
		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		myLog(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " +	debugMessage);
	}

	/**
	 * The tag argument is not used; every message is logged through ZSLog.info under TAG.
	 */
	private void myLog(String tag,String msg)
	{
		ZSLog.info(TAG,msg);
	}
}
