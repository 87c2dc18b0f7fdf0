/*
 * Singleton controller for an analytics SDK that ties together event storage, user-id lookup and
 * remote key configuration. `initialize` starts a background handler thread and opens a database
 * named from a device id. It registers this object as the table observer, then posts `freshValues`
 * to that thread. `freshValues` restores the persisted customer id, user id, privacy flag, sync
 * time and cached config, then replays any events buffered before initialization. Events become
 * database orders through `handleEvent`, and table changes or `flush` call
 * `eventQueue.resolveRequest`. The queue calls back into `canSend`, `sendCallback` and
 * `hasUserId`, while user-id listeners wait in a list until `setUserId` or `onUserIdFailed`
 * notifies them once.
 */
package com.zaltavik.analysis.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltavik.analysis.dispatch.DbSessionCallback;
import com.zaltavik.analysis.dispatch.QueueControl;
import com.zaltavik.analysis.basicdata.UserDataManager;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.connectivity.NetworkStateMonitor;
import com.zaltavik.analysis.database.helper.DbObserver;
import com.zaltavik.analysis.database.impl.DatabaseService;
import com.zaltavik.analysis.database.impl.DatabaseManager;
import com.zaltavik.analysis.database.order.DbOrder;
import com.zaltavik.analysis.database.order.DbOrderType;
import com.zaltavik.analysis.database.order.DbOrderCallback;
import com.zaltavik.analysis.database.order.OrderFactory;
import com.zaltavik.analysis.db.queue.EventQueue;
import com.zaltavik.analysis.event.Event;
import com.zaltavik.analysis.event.EventEncoder;
import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.sdk.api.ALYSDKFacade;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitDelegate;
import com.zaltavik.analysis.strings.ParamKeys;
import com.zaltavik.analysis.utils.ALYSDCardUtil;
import com.zaltavik.analysis.utils.DeviceInfo;
import com.zaltavik.analysis.utils.prefs.ContextUtils;
import com.zaltavik.analysis.utils.DeviceUtils;
import com.zaltavik.analysis.utils.LogUtil;
import com.zaltavik.analysis.utils.MapJsonUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisController implements DbSessionCallback, DbObserver {
	/**
	 * Cache size above which `handleEvent` drops the oldest buffered events while the controller
	 * is not yet initialized.
	 */
	private static final int MAX_CACHED_EVENTS = 512;
	private static AnalysisController instance = null;
	private boolean initialized;
	/**
	 * Time of the last table change that reached the queue, used by `onTableChanged` to drop
	 * notifications that follow within 12 ms.
	 */
	private long lastDbNotifyTime;

	private DatabaseService databaseApi;
	private SdkConfig sdkConfig = new SdkConfig();
	private QueueControl eventQueue;

	private UserDataManager userDataManager;

	private Context  mContext;
	private Handler mHandler;

	private InitDelegate initDelegate;

	/**
	 * Copy-on-write, so `notifyUserIdListeners` can iterate while other threads register or remove
	 * listeners; the explicit locks keep the contains-then-add and contains-then-remove pairs
	 * atomic.
	 */
	private List<GetUerIdListener> userIdListeners = new CopyOnWriteArrayList<GetUerIdListener>();

	private AFConversionDataResultListener conversionListener;

	private String customerId;
	private boolean disableAccessPrivacyInfo;
	/**
	 * Events received before `initialized` is set, replayed in arrival order at the end of
	 * `freshValues`.
	 */
	private Vector<Event> pendingEvents;

	/**
	 * Lazily creates the shared instance with double-checked locking, so only the first concurrent
	 * caller constructs it.
	 */
	public static AnalysisController getInstance() {
		if (instance == null) {
			synchronized (AnalysisController.class) {
				if (instance == null) {
					instance = new AnalysisController();
				}
			}
		}
		return instance;
	}

	public AnalysisController() {
		databaseApi = new DatabaseManager();
		eventQueue = new EventQueue();
		pendingEvents = new Vector<Event>(10);
	}
	/**
	 * Keeps the application context rather than the caller's, starts the dedicated handler thread,
	 * and makes this controller the queue's database callback; any failure here is swallowed.
	 */
	private void initContext(Context context) {
		try{
			mContext = context.getApplicationContext();
			HandlerThread thread = new HandlerThread("analysis_controller");
			thread.start();
			mHandler = new Handler(thread.getLooper());
			eventQueue.setDbCallback(this);
			if (!ContextUtils.isReady()) {
				ContextUtils.initContext(mContext);
			}
		}catch (Throwable throwable){
		}
	}

	/**
	 * Runs only once; `initialized` becomes true only if every step before it completes, since a
	 * thrown error is swallowed and leaves the flag false.
	 */
	public void initialize(Context context,String pid, String channel, boolean isForeign,InitDelegate delegate) {
		if (initialized) {
			return;
		}
		try {
			initContext(context);
			this.initDelegate = delegate;
			ALYSDKConstant.isForeign = isForeign;
			sdkConfig.channelId = channel;
			sdkConfig.productId = pid;
			sdkConfig.versionCode = DeviceInfo.getVersionCode(mContext);
			// Database file name embeds the device's unique id, so each device id gets its own
			// store.
			databaseApi.init(mContext, ParamKeys.DB_PREFIX+ DeviceUtils.getUniqueId(mContext) + ".db", 4);
			databaseApi.registerObserver(ParamKeys.TABLE_NAME, this);
			initialized = true;
			// Posting with zero delay moves the slower restoration work onto the handler thread,
			// so it runs after `initialize` has returned and after `initialized` is already true.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						freshValues(initDelegate);
					}catch (Throwable throwable){
					}
				}
			}, 0);
		}catch (Throwable throwable){
		}
	}

	/**
	 * Once debug logging is on this does nothing; otherwise logging is switched on when the debug
	 * flag file exists in the external data directory.
	 */
	private void checkExternalDataDir(){
		if(ALYSDKConstant.sDebugLog){
			return;
		}
		try {
			String dataDir = ALYSDCardUtil.getExternalSDPath(mContext);
			LogUtil.debug("xxx ==> dataDir: " + dataDir);
			if (!TextUtils.isEmpty(dataDir)) {
				File file = new File(dataDir);
				if (file.exists()) {
					File debugFlag = new File(file, ParamKeys.DEBUG_FLAG_FILE);
					ALYSDKConstant.sDebugLog = debugFlag.exists();
					LogUtil.debug("xxx ==> dataDir exist: " + ALYSDKConstant.sDebugLog);
				}else{
					LogUtil.debug("xxx ==> dataDir path not exist ");
				}
			}
		}catch (Throwable throwable){
			throwable.printStackTrace();
		}
	}

	/**
	 * Restores state on the handler thread; its order matters because later steps read values set
	 * by earlier ones, and the event replay must run last.
	 */
	private void freshValues(InitDelegate delegate) {
		if(!ParamKeys.checkValuesPresent()){
			LogUtil.debug("freshValues failed, exist empty values.");
		}

		checkExternalDataDir();

		// Row reset is enqueued before the first `resolveRequest` further down.
		resetSendState();
		if (!NetworkStateMonitor.getInstance().isRegistered()) {
			NetworkStateMonitor.getInstance().register(mContext);
		}

		// If privacy access was disabled before this ran, the in-memory choice is persisted;
		// otherwise the stored flag (1 means disabled) is loaded.
		if(!disableAccessPrivacyInfo){
			int value = ContextUtils.getInt(ParamKeys.KEY_DISABLE_PRIVACY_FLAG);
			disableAccessPrivacyInfo = (value == 1);
		}else{
			ContextUtils.putInt(ParamKeys.KEY_DISABLE_PRIVACY_FLAG, 1);
		}
		sdkConfig.disableAccessPrivacyInfo = disableAccessPrivacyInfo;

		// Reconciles the customer id: a value set through `setCustomerId` wins and is persisted.
		// For example, stored "A" and field "B" leaves "B" saved; stored "A" and an empty field
		// adopts "A" into the field.
		String cid = ContextUtils.getString(ParamKeys.KEY_CUSTOMER_ID);
		if (!TextUtils.isEmpty(cid)) {
			if(!TextUtils.isEmpty(customerId) && !cid.equals(customerId)){
				cid = customerId;
				ContextUtils.putString(ParamKeys.KEY_CUSTOMER_ID, cid);
			}else{
				customerId = cid;
			}
		} else {
			if(!TextUtils.isEmpty(customerId)){
				cid = customerId;
				ContextUtils.putString(ParamKeys.KEY_CUSTOMER_ID, cid);
			}
		}
		sdkConfig.customerId = cid;

		if(ALYSDKConstant.sDebugLog){
			LogUtil.debug("===> xxx customerid: " + cid);
			LogUtil.debug("===> xxx customerid: " + cid);
			LogUtil.debug("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
			LogUtil.debug("===> xxx disableAccessPrivacyInfo: " + disableAccessPrivacyInfo);
		}

		String uid = ContextUtils.getString(ParamKeys.KEY_USER_ID);
		sdkConfig.userId = uid;
		sdkConfig.deviceInfo = DeviceInfo.buildAnalyticsParams(mContext);

		long lastTime = ContextUtils.getLong(ParamKeys.KEY_LAST_TIME);
		sdkConfig.lastTimestamp = lastTime;

		String ci = ContextUtils.getString(ParamKeys.KEY_CI);
		if(!TextUtils.isEmpty(ci)){
			ContextUtils.putString(ParamKeys.KEY_CI,ci);
		}
		eventQueue.resolveRequest();
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		// Asks the server for a user id only when none was persisted.
		if(TextUtils.isEmpty(sdkConfig.userId)){
			userDataManager.fetchUserId();
		}

		// Loads the config saved by an earlier `applyConfig` before fetching a fresh one, so
		// `isKeyEnabled` has rules even before the network answers.
		File file = mContext.getFilesDir();
		if(file.exists()) {
			file = new File(file, ParamKeys.CONFIG_FILE_PREFIX+"_"+DeviceUtils.getUniqueId(mContext) + ".txt");
			String configDesc = DeviceUtils.readFile(file);
			if(!TextUtils.isEmpty(configDesc)){
				applyConfig(configDesc);
			}
		}

		userDataManager.fetchSdkConfig();

		boolean ismainprocess = DeviceUtils.isMainProcess(mContext);
		// The delegate callback and the init-data fetch happen only in the app's main process.
		if(ismainprocess){
            if(delegate != null){
                String refer = ContextUtils.getString(ParamKeys.KEY_REFERRER);
                String userid = sdkConfig.userId;
                delegate.doBackgroundOnInting(refer, userid);
            }
			if(isConfigExpired()){
				ALYSDKFacade.fetchInitData();
			}
		}

		// replay events that arrived before initialization finished
		if(pendingEvents.size() > 0){
			try {
				// Works on a copy and clears the shared cache first; because `initialized` is now
				// true, each replayed event goes to the database instead of back into the cache.
				Vector<Event> cached = new Vector<Event>(pendingEvents);
				pendingEvents.clear();
				int guard = cached.size();
				while (guard > 0) {
					handleEvent(cached.remove(0));
					guard--;
				}
			}catch (Exception e){
			}
		}
	}

	/**
	 * Before initialization `userDataManager` is still null, so only the field and config change,
	 * and `freshValues` later persists the value; afterwards a changed id is stored and a new
	 * user-id fetch starts.
	 */
	public void setCustomerId(String customerId){
		this.customerId = customerId;
		if(AnalysisController.getInstance().getSdkConfig() != null && !TextUtils.isEmpty(this.customerId)){
			String cacheCid = AnalysisController.getInstance().getSdkConfig().customerId;
			if(TextUtils.isEmpty(cacheCid) || !cacheCid.equals(this.customerId)){
				ContextUtils.putString(ParamKeys.KEY_CUSTOMER_ID, this.customerId);
				AnalysisController.getInstance().getSdkConfig().customerId = this.customerId;
				if(userDataManager != null) {
					userDataManager.fetchUserId();
				}
			}
		}
	}

	/**
	 * Prefers the config's customer id and falls back to the field when the config has none.
	 */
	public String getCustomerId(){
		if(AnalysisController.getInstance().getSdkConfig() == null){
			return this.customerId;
		}
		String cacheCid = AnalysisController.getInstance().getSdkConfig().customerId;
		if(TextUtils.isEmpty(cacheCid)){
			return this.customerId;
		}
		return cacheCid;
	}

	/**
	 * Persists the flag immediately so the choice survives restarts, and `freshValues` will keep
	 * it.
	 */
	public  void disableAccessPrivacyInformation(){
		disableAccessPrivacyInfo = true;
		if(AnalysisController.getInstance().getSdkConfig() != null){
			ContextUtils.putInt(ParamKeys.KEY_DISABLE_PRIVACY_FLAG, 1);
			AnalysisController.getInstance().getSdkConfig().disableAccessPrivacyInfo = disableAccessPrivacyInfo;
		}
	}

	/**
	 * Returns false until initialized. With no recorded sync time it stamps the current time and
	 * reports expired once; otherwise expiry occurs after 6*3600*1000-5000 = 21,595,000 ms.
	 */
	public boolean isConfigExpired(){
		if(sdkConfig != null && initialized){
			if(sdkConfig.lastTimestamp == 0){
				updateSyncTime();
				return true;
			}
			// expires a few seconds before six hours have passed
			long span = System.currentTimeMillis() - sdkConfig.lastTimestamp;
			return (span > 6*3600*1000-5000);
		}
		return false;
	}

	/**
	 * True once per expiry of the sync time, which it then renews.
	 */
	public boolean shouldLogTimestamp(){
		// Renewing the sync time makes the following calls return false until another 21,595,000
		// ms pass.
		if(isConfigExpired()){
			updateSyncTime();
			return true;
		}
		return false;
	}

	public void flush(){
		eventQueue.resolveRequest();
	}

	/**
	 * Writes the time to preferences and to the in-memory config.
	 */
	public void updateSyncTime(){
		if(sdkConfig != null){
			ContextUtils.putLong(ParamKeys.KEY_LAST_TIME, System.currentTimeMillis());
			sdkConfig.lastTimestamp = System.currentTimeMillis();
		}
	}

	/**
	 * Besides removing the given listener, this always clears the listener held by
	 * `userDataManager`, whichever listener that is.
	 */
	public void unregistGetUserIdListener(GetUerIdListener listener){
		if(listener == null){
			return;
		}

		if(userIdListeners.size() > 0){
			synchronized (userIdListeners){
				if(userIdListeners.contains(listener)){
					userIdListeners.remove(listener);
				}
			}
		}

		if(userDataManager != null){
			userDataManager.clearUserIdListener();
		}
	}

	/**
	 * Answers at once when a user id is known, from the config or from preferences; otherwise
	 * queues the listener without duplicates until a user id or a failure arrives.
	 */
	public void registGetUserIdListener(GetUerIdListener listener){
		if(listener == null){
			return;
		}

		if(!TextUtils.isEmpty(sdkConfig.userId)){
			listener.onSuccess(sdkConfig.userId);
		} else if(!TextUtils.isEmpty(ContextUtils.getString(ParamKeys.KEY_USER_ID))){
			listener.onSuccess(ContextUtils.getString(ParamKeys.KEY_USER_ID));
		}else{
			synchronized (userIdListeners){
				if(!userIdListeners.contains(listener)){
					userIdListeners.add(listener);
				}
			}

			if(userDataManager != null){
				userDataManager.setUserIdListener(listener);
			}
		}
	}

	/**
	 * Only a new, different id is stored and announced; an empty id is ignored entirely.
	 */
	public void setUserId(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}

		if(TextUtils.isEmpty(sdkConfig.userId)
				|| !sdkConfig.userId.equals(uid)){

			this.sdkConfig.userId = uid;
			ContextUtils.putString(ParamKeys.KEY_USER_ID, uid);
			if(!TextUtils.isEmpty(this.sdkConfig.userId)){
				eventQueue.onUserIdReady();
				notifyUserIdListeners("");
			}
		}

		// Runs whether or not the id changed, so each call with a non-empty id can schedule the
		// delegate's follow-up, one second later on the handler thread.
		if(initDelegate != null
				&& (initDelegate.isApkPromotion()
					|| !TextUtils.isEmpty(ContextUtils.getString(ParamKeys.KEY_REFERRER)))){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    if (initDelegate != null) {
                        initDelegate.doSomethingAfterInit();
                    }
				}
			}, 1000);
		}
	}

	/**
	 * An empty message does not notify anyone, so waiting listeners stay registered.
	 */
	public void onUserIdFailed(String msg){
		if(TextUtils.isEmpty(msg)){
			return;
		}
		notifyUserIdListeners(msg);
	}

	/**
	 * An empty message means success. Both the failure and success paths clear the list, so each
	 * listener hears at most once; with neither a message nor a user id, nothing happens and the
	 * listeners keep waiting.
	 */
	private void notifyUserIdListeners(String errmsg){
		if(userIdListeners.size() <= 0){
			return;
		}

		if(!TextUtils.isEmpty(errmsg)){
			for (GetUerIdListener item : userIdListeners) {
				item.onFail(errmsg);
			}
			userIdListeners.clear();
		}else if(!TextUtils.isEmpty(sdkConfig.userId)){
			for (GetUerIdListener item : userIdListeners) {
				item.onSuccess(sdkConfig.userId);
			}
			userIdListeners.clear();
		}
	}

	// keys must be at most 128 printable ASCII characters
	private boolean isValidKey(String key){
		if(TextUtils.isEmpty(key)){
			return false;
		}
		int len = key.length();
		if(len > 128){
			if(ALYSDKConstant.sDebugLog){
				LogUtil.debug("the key's length: "+len);
			}
			return false;
		}
		for(char item: key.toCharArray()){
			// Allowed range is char codes 32 to 126 inclusive, so a tab, a DEL or any non-ASCII
			// letter rejects the key.
			if(item >= 32 && item < 127){
			}else{
				if(ALYSDKConstant.sDebugLog){
					LogUtil.debug("the key invalid char: "+item);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Invalid keys are off. With no config, no key map, or no entry for the key, the key is on.
	 * For an entry whose value is a JSONObject, only an open-flag value of "1" turns it on; "0" or
	 * any other value turns it off.
	 */
	public boolean isKeyEnabled(String key){
		if(!isValidKey(key)){
			return false;
		}
		if(sdkConfig == null || sdkConfig.configMap == null){
			return true;
		}
		Object obj = sdkConfig.configMap.get(ParamKeys.KEY_KEYS_MAP);
		if(obj != null && obj instanceof Map){
			Map<String, Object> objMap = (Map<String, Object>)obj;
			if(objMap.containsKey(key)) {
				obj = objMap.get(key);
				if (obj instanceof JSONObject) {
					JSONObject item = (JSONObject)obj;
					String openstr = item.optString(ParamKeys.KEY_OPEN_FLAG);
					if(openstr != null){
						return openstr.equals("1");
					}
				}
			}
		}else{
			return true;
		}
		return true;
	}

	/**
	 * Writes the raw text to the same file `freshValues` reads at startup before parsing it, so
	 * the text is saved even when parsing then fails.
	 */
	public void applyConfig(String configDesc){
		if(TextUtils.isEmpty(configDesc) || "null".equals(configDesc)){
			return;
		}

		try {
			File file = mContext.getFilesDir();
			if(!file.exists()){
				file.mkdirs();
			}

			file = new File(file, ParamKeys.CONFIG_FILE_PREFIX+"_"+DeviceUtils.getUniqueId(mContext)+ ".txt");
			DeviceUtils.writeFile(configDesc, file);

			JSONObject obj = new JSONObject(configDesc);
			String version = obj.optString(ParamKeys.KEY_VERSION);
			String keys = obj.optString(ParamKeys.KEY_KEYS);

			if(sdkConfig.configMap == null){
				sdkConfig.configMap = new ConcurrentHashMap<String, Object>();
			}

			Map<String, JSONObject> keyMap = parseKeyMaps(keys);
			// Clearing and refilling under the map's lock replaces the previous version and key
			// rules as one step for code that also locks on the map.
			synchronized (sdkConfig.configMap){
				sdkConfig.configMap.clear();
				sdkConfig.configMap.put(ParamKeys.KEY_CONFIG_VERSION,version);
				sdkConfig.configMap.put(ParamKeys.KEY_KEYS_MAP,keyMap);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Re-parses each entry's value as a JSON object; an entry that is not an object is skipped
	 * alone, while malformed outer JSON yields an empty map.
	 */
	private Map<String, JSONObject> parseKeyMaps(String desc){
		Map<String, JSONObject> resMap = new ConcurrentHashMap<String, JSONObject>();
		if(TextUtils.isEmpty(desc)){
			return resMap;
		}
		try {
			JSONObject jsonObject = new JSONObject(desc);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String valueJson = jsonObject.get(key).toString();
				try {
					JSONObject valueObj = new JSONObject(valueJson);
					resMap.put(key, valueObj);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return resMap;
	}

	/**
	 * Puts every row whose send state or fail time differs back to sendState '1' and failtime 0.
	 */
	private void resetSendState() {
		String sql = "UPDATE " + ParamKeys.TABLE_NAME + " set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0";
		DbOrder order = OrderFactory.createSql(sql, DbOrderType.ALYDBOrderTypeResetSendState);
		dispatchOrder(order);
	}

	public void dispatchOrder(DbOrder order) {
		if(order != null && databaseApi != null) {
			databaseApi.enqueue(order);
		}
	}

	/**
	 * Until initialized, events are buffered instead of stored. When the buffer exceeds 512, the
	 * loop removes seven of the oldest: for example, 513 drops to 506 and the new event makes 507.
	 */
	public void handleEvent(Event event) {
		if(event != null && databaseApi != null && initialized) {
			DbOrder order = EventEncoder.buildOrder(event);
			databaseApi.enqueue(order);
		}else  if(event != null){
			// drop the oldest cached events once the cache is full
			if(pendingEvents.size() > MAX_CACHED_EVENTS){
				int guard = 0;
				while(++guard < 8){
					pendingEvents.remove(0);
				}
			}
			pendingEvents.add(event);
		}
	}

	/**
	 * Throttles queue work: a change within 12 ms of the last handled one is ignored, so a burst
	 * of inserts triggers one `resolveRequest`.
	 */
	@Override
	public void onTableChanged(String table) {
		long span = 12L;
		if (lastDbNotifyTime > 0 && System.currentTimeMillis() - lastDbNotifyTime < span ) {
			return;
		}
		lastDbNotifyTime = System.currentTimeMillis();
		if (eventQueue != null) {
			eventQueue.resolveRequest();
		}
	}

	/**
	 * Wraps the callback in a void-call order on the database queue, so it is handed to the same
	 * queue as the other database orders.
	 */
	@Override
	public void sendCallback(DbOrderCallback callback, Object value) {
		if(databaseApi != null) {
			DbOrder order = OrderFactory.createVoidCall(callback, value);
			databaseApi.enqueue(order);
		}
	}

	/**
	 * Without a context, sending is allowed; otherwise it depends on a network connection.
	 */
	@Override
	public boolean canSend() {
		if(mContext != null){
			return DeviceUtils.isNetworkConnected(mContext);
		}
		return true;
	}

	/**
	 * An empty map is rejected before JSON conversion; the listener is not called in that case.
	 */
	public void setConversionData(Map<String, Object> ad_info, AFConversionDataResultListener listener){
		if (ad_info == null || ad_info.isEmpty()) {
			LogUtil.warn("conversionData should not be null or empty");
			return;
		}
		String conversionJson = MapJsonUtil.toJson(ad_info);
		setConversionDataJson(conversionJson, listener);
	}


	/**
	 * Needs a listener. Like the other fetch methods, it creates `userDataManager` on demand so it
	 * works before `freshValues` has run.
	 */
	public void setConversionDataJson(String ad_info,AFConversionDataResultListener listener){
		if(listener == null){
			return;
		}
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchCampaignData(ad_info,listener);
	}

	public void fetchPayUserLayer(PayUserLayerDataListener listener){
		if(listener == null){
			return;
		}
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchPayUserLayer(listener);
	}

	public void fetchAdUserLayer(UserAdLayerDataListener listener){
		if(listener == null){
			return;
		}
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchAdUserLayer(listener);
	}
	public void fetchDlUserLayerFromJson(String extraDesc,UserDlLayerDataListener listener){
		if(listener == null){
			return;
		}
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchDlUserLayer(extraDesc,listener);
	}

	/**
	 * Same empty-map check as `setConversionData`, then converts to JSON and delegates to
	 * `fetchDlUserLayerFromJson`.
	 */
	public void setUserDlLayerDataMap(Map<String, Object> extraData, UserDlLayerDataListener listener){
		if (extraData == null || extraData.isEmpty()) {
			LogUtil.warn("conversionData should not be null or empty");
			return;
		}
		String inputJson = MapJsonUtil.toJson(extraData);
		fetchDlUserLayerFromJson(inputJson,listener);
	}

	public void fetchAbTestData(UserAbTestDataListener listener){
		if(listener == null){
			return;
		}
		if(userDataManager == null){
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchAbTestData(listener);
	}

	/**
	 * No null or empty check is done here; the value goes straight to `userDataManager.fetchAfId`.
	 */
	public void setAfid(String afid){
		if (userDataManager == null) {
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchAfId(afid);
	}

	public void setFirebaseId(String firebaseId) {
		if (userDataManager == null) {
			userDataManager = new UserDataManager();
		}
		userDataManager.fetchFirebaseId(firebaseId);
	}

	/**
	 * Used by the event queue through the session callback; it checks only the in-memory config,
	 * not preferences.
	 */
	@Override
	public boolean hasUserId() {
		return !TextUtils.isEmpty(getSdkConfig().userId);
	}

	/**
	 * Returns true when privacy access is disabled, either in memory or through the persisted
	 * flag.
	 */
	public boolean getAccessPrivacyInformation(){
		return disableAccessPrivacyInfo || ContextUtils.getInt(ParamKeys.KEY_DISABLE_PRIVACY_FLAG) == 1;
	}

	public Context getContext() {
		return mContext;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public SdkConfig getSdkConfig(){
		return sdkConfig;
	}

}
