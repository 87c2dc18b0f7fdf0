/*
 * Keeps a process-wide list of up to five saved login accounts (UserBean objects) and persists
 * every change. Storage is either one JSON string in the app's parameter store or the SQLite table
 * user_info. A flag, itself stored as a parameter, picks between them. The first load from JSON
 * copies the list into SQLite and turns the flag on, so later loads read the table sorted by
 * expires_end. Adds, removes and their saves run under the instance lock. Until initApplication
 * runs, the list is empty.
 */
package com.solratec.zscommon;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solratec.db.ZSSQLiteHelper;
import com.solratec.model.UserBean;
import com.solratec.util.ZSCoreUtil;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.List;

public class ZSUserBeanMgr {

    /**
     * Sole instance, created on first use by getInstance.
     */
    private static ZSUserBeanMgr mZSAccountMgr = null;

    /**
     * Parameter key holding whether accounts live in SQLite (true) or as JSON (false).
     */
    private static final String sSyncToDBKey="com.zsopencore.user.sync.to.db";
    private final String Tag = "ZSUserBeanMgr";
    /**
     * Cap on saved accounts; addUserBean drops the entry at index 0 when an add takes the count
     * above it.
     */
    private static final int sUserBeanCountMax=5;
    /**
     * Parameter key under which the JSON form of the account list is kept while SQLite mode is
     * off.
     */
    private final String ACCOUNT_TYPE = "com.zsopencore.baabcded";
    /**
     * Chooses the storage backend for initUserBeans and saveParam; it is loaded from sSyncToDBKey
     * in initApplication.
     */
    private boolean  mIsSyncToDB= false;
    private final String mTableName="user_info";

    /**
     * Order matters: getLastAccount returns the last entry and eviction drops the first.
     */
    private List<UserBean> userBeans = new ArrayList<>();
    private ZSUserBeanMgr()
    {

    }

    /**
     * The unlocked test skips the monitor once the instance exists, and the second test under the
     * class lock stops two racing first callers from each building one.
     */
    public static ZSUserBeanMgr getInstance() {
        if(null==mZSAccountMgr) {
            synchronized (ZSUserBeanMgr.class) {
                if(null==mZSAccountMgr) {
                    mZSAccountMgr = new ZSUserBeanMgr();
                }
            }
        }
        return mZSAccountMgr;
    }

    public void initApplication(Application application)
    {
        //读取是否同步到db
        mZSAccountMgr.mIsSyncToDB = ZSCoreUtil.getParam(sSyncToDBKey,false);
        // The flag is read before this call because initUserBeans branches on it.
        mZSAccountMgr.initUserBeans(ZSActionType.initApplication);

    }

    private void initUserBeans(ZSActionType actionType)
    {
        //读取缓存的账户信息
        if(mIsSyncToDB)
        {
            // The query sorts by expires_end ascending, so after this load the last entry is the
            // account with the latest expiry.
            userBeans= getUserListFromDB();
        }
        else {
            String userbeanString = ZSCoreUtil.getParam(ACCOUNT_TYPE, "");
            ZSLog.info(Tag,actionType,"获取缓存账户信息string长度:"+userbeanString.length());
            if (userbeanString != "") {
                Gson gson = new Gson();
                try {
                    // TypeToken gives Gson the generic List<UserBean> type, so the elements are
                    // built as UserBean objects and not as untyped maps.
                    userBeans = gson.fromJson(userbeanString, new TypeToken<List<UserBean>>() {
                    }.getType());
                    // Copies the parsed list into user_info so that the flag can be switched to
                    // SQLite below.
                    syncUserListToDB(userBeans);
                }
                catch (Exception ex)
                {
                    // On a parse or insert failure the flag is forced off and persisted, then the
                    // exception is rethrown, so the caller sees it and the next initApplication
                    // reads the JSON again.
                    mIsSyncToDB=false;
                    ZSCoreUtil.saveParam(sSyncToDBKey,false);
                    ZSLog.error(Tag,actionType,ex.getMessage());
                    throw ex;
                }
            }
            //同步到sqlite
            mIsSyncToDB=true;
            // Reached after a successful parse and also when the if body is skipped, so SQLite
            // mode is turned on in both cases.
            ZSCoreUtil.saveParam(sSyncToDBKey,true);
        }
    }

    /**
     * Adds or refreshes an account keyed by openId: any entry with the same openId is removed and
     * the new bean appended, so the latest add is last. With the cap of 5, [A,B,C,D,E] plus F
     * makes six entries and A is dropped, leaving [B,C,D,E,F]. Re-adding C to [A,B,C,D,E] gives
     * [A,B,D,E,C] with no eviction.
     */
    public void addUserBean(UserBean userBean,ZSActionType actionType)
    {
        ZSLog.info(Tag,actionType,"账户数量："+userBeans.size());
        synchronized (this)
        {

            for (int i = 0; i < userBeans.size(); i++) {
                ZSLog.info(Tag,actionType," "+userBeans.get(i).getOpenId()+" "+userBean.getOpenId());
                // Only the first match is removed, which is enough while every insert goes through
                // this method.
                if (userBeans.get(i).getOpenId().equals(userBean.getOpenId())) {
                    userBeans.remove(i);
                    break;
                }


            }
            ZSLog.info(Tag,actionType,"添加账户信息："+userBean.getOpenId());
            userBeans.add(userBean);
            // At most one entry, the first, is dropped per add.
            if (userBeans.size() > sUserBeanCountMax) {
                userBeans.remove(0);
            }
            ZSLog.info(Tag,actionType,"账户数量after："+userBeans.size());
            // Saving inside the lock keeps the stored copy in step with the list as this add left
            // it.
            saveParam();
        }
    }

    /**
     * Removes the first entry with this openId only when the list holds more than count entries,
     * then saves and returns true. It returns false if the size test fails or no entry matches.
     */
    private boolean removeAccount_st(String openId,int count)
    {
        synchronized (this)
        {
            if(userBeans.size()>count)
            {
                for(int i=0;i<userBeans.size();i++)
                {
                    if(userBeans.get(i).getOpenId().equals(openId))
                    {
                        userBeans.remove(i);
                        saveParam();
                        return  true;
                    }
                }

            }
            return false;
        }


    }
    /**
     * Returns the openId of the first entry whose getIsFormal is false, or an empty string when
     * the list is empty or every entry is formal.
     */
    public String getVistorOpenId()
    {
        synchronized (this)
        {
            String openId="";
            for (int i = 0; i < userBeans.size(); i++) {

                if(!userBeans.get(i).getIsFormal())
                {
                    openId=userBeans.get(i).getOpenId();
                    break;
                }


            }
            return openId;
        }
    }

    public boolean removeAccount(String openId)
    {
      // A count of 1 means a lone remaining account is not removed; with one account this returns
      // false.
      return   removeAccount_st(openId,1);
    }

    /**
     * Removes the account of the user ZSDataCache reports as logged in, even if it is the only
     * one. Returns false when nobody is logged in or that openId is not in the list.
     */
    public boolean removeAccountForce()
    {
      UserBean userBean=  ZSDataCache.getInstance().getLoginUser();
      if(userBean!=null)
      {
          return removeAccount_st(userBean.getOpenId(),0);


      }

        return false;
    }


    /**
     * Hands out the manager's own list object, so later adds and removes show through it.
     */
    public List<UserBean> getAccounts()
    {
        return userBeans;
    }

    /**
     * Linear search by openId; a miss yields a new empty UserBean and not null, so a null test
     * cannot detect it.
     */
    public UserBean getAccount(String openId)
    {
        for (UserBean userBean:userBeans)
        {
            if(userBean.getOpenId().equals(openId))
            {
                return userBean;
            }
        }
        return new UserBean();
    }


    /**
     * In SQLite mode every row of user_info is deleted and the whole list reinserted, so the table
     * mirrors the list. Otherwise the list is written as one JSON string under ACCOUNT_TYPE, with
     * HTML escaping off so characters such as < and = stay literal.
     */
    public void saveParam()
    {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String accountJson =gson.toJson(userBeans);

        if(mIsSyncToDB) {
            ZSSQLiteHelper.getInstance().delete(mTableName,null,null);
            syncUserListToDB(userBeans);
        }
        else {
            ZSCoreUtil.saveParam(ACCOUNT_TYPE, accountJson);
        }
    }

    /**
     * Returns the last entry, or null when the list is empty, unlike getAccount.
     */
    public UserBean getLastAccount()
    {
        if (userBeans.size()>0)
        {

            return  userBeans.get(userBeans.size()-1);
        }
        return null;

    }

    public String userBeanToJson(UserBean userBean)
    {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        return gson.toJson(userBean);
    }


    /**
     * Inserts one row per bean without clearing the table; saveParam deletes the rows first.
     */
    private void syncUserListToDB(List<UserBean> userBeans)
    {
        for (UserBean userBean:userBeans)
        {
            ContentValues contentValues=convertUserBeanToContentValues(userBean);
            ZSSQLiteHelper.getInstance().addRecord(mTableName,contentValues);
        }

    }

    /**
     * Maps each property to a user_info column. Booleans become 1 or 0 because SQLite has no
     * boolean type, and convertCursorToUserBean reads the same column names back.
     */
    private ContentValues convertUserBeanToContentValues(UserBean userBean)
    {

        ContentValues values = new ContentValues();
        values.put("token_type",userBean.getTokenType());
        values.put("token",userBean.getToken());
        values.put("refresh_token",userBean.getRefreshToken());
        values.put("password",userBean.getPassword());
        values.put("login_type",userBean.getLoginType());
        values.put("expires_in",userBean.getExpires_in());
        values.put("expires_end",userBean.getExpires_end());
        values.put("login_sdk_str",userBean.getLoginSdkStr());
        values.put("account",userBean.getAccount());
        values.put("open_id",userBean.getOpenId());
        values.put("nick_name",userBean.getNickName());
        values.put("mobile",userBean.getMobile());
        values.put("player_id",userBean.getPlayerId());
        values.put("picture",userBean.getPicture());
        values.put("is_formal",userBean.getIsFormal()?1:0);
        values.put("is_bind_wechat",userBean.getIsBindWechat()?1:0);
        values.put("is_bind_facebook",userBean.getIsBindFacebook()?1:0);
        values.put("is_bind_google",userBean.getIsBindGoogle()?1:0);
        values.put("real_name_state",userBean.getRealNameState());
        return values;
    }


    /**
     * Ascending expires_end puts the account that expires soonest first; the cursor is closed
     * before returning.
     */
    private List<UserBean> getUserListFromDB()
    {
        Cursor cursor= ZSSQLiteHelper.getInstance().query(mTableName,null,null,null,"expires_end asc",null);
        List<UserBean> userList= new ArrayList<>();
        while (cursor.moveToNext())
        {
            UserBean userBean=convertCursorToUserBean(cursor);
            userList.add(userBean);
        }
        cursor.close();
        return userList;
    }
    private UserBean convertCursorToUserBean(Cursor cursor)
    {
        UserBean userBean = new UserBean();
        userBean.setTokenType(cursor.getString(cursor.getColumnIndex("token_type")));
        userBean.setToken(cursor.getString(cursor.getColumnIndex("token")));
        userBean.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
        userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        userBean.setLoginType(cursor.getInt(cursor.getColumnIndex("login_type")));
        userBean.setExpires_in(cursor.getLong(cursor.getColumnIndex("expires_in")));
        userBean.setExpires_end(cursor.getLong(cursor.getColumnIndex("expires_end")));
        userBean.setLoginSdkStr(cursor.getString(cursor.getColumnIndex("login_sdk_str")));
        userBean.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        userBean.setOpenId(cursor.getString(cursor.getColumnIndex("open_id")));
        userBean.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
        userBean.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
        userBean.setPlayerId(cursor.getString(cursor.getColumnIndex("player_id")));
        userBean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        // Any stored value other than 1 reads back as false.
        userBean.setIsFormal(cursor.getInt(cursor.getColumnIndex("is_formal"))==1);
        userBean.setIsBindWechat(cursor.getInt(cursor.getColumnIndex("is_bind_wechat"))==1);
        userBean.setIsBindFacebook(cursor.getInt(cursor.getColumnIndex("is_bind_facebook"))==1);
        userBean.setIsBindGoogle(cursor.getInt(cursor.getColumnIndex("is_bind_google"))==1);
        userBean.setRealNameState(cursor.getInt(cursor.getColumnIndex("real_name_state")));
        return userBean;
    }


    private boolean isExistsUser(String openId)
    {
       Cursor cursor= ZSSQLiteHelper.getInstance().query(mTableName,
                new String[]{"open_id"},
                "open_id =?", new String[]{openId});

        int count=cursor.getCount();
        cursor.close();
        return count>0;
    }

    private int getUserCount()
    {
        Cursor cursor= ZSSQLiteHelper.getInstance().query(mTableName,
                new String[]{"open_id"},
                null, null);

        int count=cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A single statement deletes every row whose open_id matches that of the row with the smallest
     * expires_end.
     */
    private void deleteOldestUser()
    {
        ZSSQLiteHelper.getInstance().execSQL("delete from user_info where open_id=(select open_id from user_info order by expires_end asc limit 1);");
    }

    private void deleteUserByOpenId(String openId)
    {
        ZSSQLiteHelper.getInstance().delete(mTableName,"open_id =?", new String[]{openId});
    }

    private void addUserToDB(UserBean userBean)
    {
        ContentValues contentValues=convertUserBeanToContentValues(userBean);
        ZSSQLiteHelper.getInstance().addRecord(mTableName,contentValues);
    }

    /**
     * Reads at most one row; with no match, the result is a fresh empty UserBean and not null.
     */
    private UserBean getUserByOpenId(String openId)
    {
        Cursor cursor= ZSSQLiteHelper.getInstance().query(mTableName,
                null,
                "open_id =?", new String[]{openId},null,"1");
        UserBean userBean =new UserBean();
        while (cursor.moveToNext())
        {
            userBean=convertCursorToUserBean(cursor);
        }
        cursor.close();
        return userBean;

    }

    /**
     * Returns the row with the largest expires_end, or null when the table is empty.
     */
    private UserBean getNewestUser()
    {
        Cursor cursor= ZSSQLiteHelper.getInstance().query(mTableName,
                null,
                null, null,"expires_end desc","1");
        UserBean userBean =null;
        while (cursor.moveToNext())
        {
            userBean=convertCursorToUserBean(cursor);
        }
        cursor.close();

        return userBean;

    }

}
