/*
 * Keeps the driver's login and profile values in one private SharedPreferences file through a
 * lazily created singleton, which is also an Observable. Writes pass through a typed dispatch, are
 * committed synchronously, and only when the commit succeeds are observers sent a SavedValues tag.
 * MyApplication.getInstance() must already return a live application before the first
 * getInstance(), because the constructor takes its context from there.
 */
package com.driver.www.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.driver.www.MyApplication;

import java.util.List;
import java.util.Observable;

public class SharedData extends Observable {

    public static final String _first_start = "first_start";
    public static final String _driver_token = "driver_token";
    //司机id
    public static final String _driver_id = "driver_id";
    //手机号码
    public static  final String  _user_phone="user_phone";

    //车辆信息,车牌号
    public static  final String  _plate_number="plate_number";
    //司机姓名
    public static  final String  _driver_name="_driver_name";

    public static  final String  _imei="_imei";
 //头像
    public static  final String  _avatar="avatar";

    public static final String _regId="regId";

 /**
  * Logged in means a non-empty driver id; logout() writes "" there, so it returns false afterward.
  */
 public boolean isLogin(){
     return getString(_driver_id)!=null&&getString(_driver_id).length()>0?true:false;
 }

    /**
     * Passed to observers as the notifyObservers argument, so they can tell an added key from a
     * removed key or a full clear.
     */
    public enum SavedValues {
		ONE_DATA_ADDED, ONE_DATA_REMOVED, ALL_DATA_REMOVED,
	};

	public static final String TAG = "SharedData";
	public static final String PREFS_NAME = "com.driver.helper";

	private static SharedData _instance = null;
	SharedPreferences _settings = null;

	private SharedData() {
		Log.e(TAG, "init");
		Log.e(TAG, "SharedData: "+ MyApplication.getInstance().getApplicationContext());
		this._settings = MyApplication.getInstance().getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharedData getInstance() {
		if (SharedData._instance == null) {
			SharedData._instance = new SharedData();
		}

		return SharedData._instance;
	}

	/**
	 * Only drops the cached instance; stored values stay, and observers registered on the old
	 * instance get nothing from the one the next getInstance() builds.
	 */
	public void cancel() {
		Log.e(TAG, "cancel");
		SharedData._instance = null;
	}

	/**
	 * Notification follows commit success and not whether a value was written: a null, List or
	 * Double value writes nothing, yet the commit still succeeds and observers still receive
	 * ONE_DATA_ADDED.
	 */
	@SuppressLint("CommitPrefEdits") public boolean set(String key, Object value) {
		SharedPreferences.Editor ed = this._settings.edit();
		set(key, value, ed);

		boolean success = ed.commit();

		if (success) {
			setChanged();
			notifyObservers(SavedValues.ONE_DATA_ADDED);
		}

		return success;
	}

	private void set(String key, Object value, SharedPreferences.Editor ed) {
		if (value instanceof String) {
			ed.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			ed.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			ed.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			ed.putInt(key, (Integer) value);
			Log.i(TAG, "Databasekey "+key);
			Log.i(TAG, "value "+value);

		} else if (value instanceof Long) {
			ed.putLong(key, (Long) value);
		} else if (value instanceof List<?>) {
			// 列表不保存
		}
	}

	/**
	 * A missing key returns "" and not null.
	 */
	public String getString(String key){
		return this._settings.getString(key, "");

	}

	public boolean getBooleanDefValueFalse(String key) {
		return this._settings.getBoolean(key, false);
	}
	public boolean getBooleanDefValueTrue(String key) {
		return this._settings.getBoolean(key, true);
	}


    /**
     * The numeric getters return -1 for a missing key, which cannot be told apart from a stored
     * -1.
     */
    public float getFloat(String key) {
		return this._settings.getFloat(key, -1);
	}

	public int getInt(String key) {
		return this._settings.getInt(key, -1);
	}

	public long getLong(String key) {
		return this._settings.getLong(key, -1);
	}
	
	/**
	 * Clears every key in the file, first_start included, not just the login values that logout()
	 * blanks.
	 */
	@SuppressLint("CommitPrefEdits") public boolean removeAll() {
		SharedPreferences.Editor ed = this._settings.edit();
		ed.clear();

		boolean success = ed.commit();

		if (success) {
			setChanged();
			notifyObservers(SavedValues.ALL_DATA_REMOVED);
		}

		return success;
	}

	@SuppressLint({ "CommitPrefEdits", "CommitPrefEdits" })
	public boolean removeDB(String key) {
		SharedPreferences.Editor ed = this._settings.edit();
		ed.remove(key);
		boolean success = ed.commit();
		if (success) {
			setChanged();
			notifyObservers(SavedValues.ONE_DATA_REMOVED);
		}
		return success;
	}

    /**
     * 登出 置为空
     */
   public void logout(){
       set(_driver_id,"");
       set(_plate_number,"");
       set(_driver_token,"");
       set(_user_phone,"");
       set(_driver_name,"");
       set(_avatar,"");
   }
}
