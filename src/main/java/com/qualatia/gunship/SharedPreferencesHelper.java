/*
 * Wraps one named private preferences file. Getters return the given default for missing keys.
 * Each setter writes one key and commits it at once.
 */
package com.qualatia.gunship;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	SharedPreferences.Editor mEditor;
	Context mContext;
	SharedPreferences mSp;
	
	public SharedPreferencesHelper(Context context, String spName) {
		mContext = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		mSp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		mEditor = mSp.edit();		
	}
	
	public int getInt(String key, int defValue) {
		return mSp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) { return mSp.getLong(key, defValue); }
	
	public String getValue(String key, String defValue) {
		return mSp.getString(key, defValue);
	}
	
	public void putInt(String key, int value) {
		// Each write takes a fresh editor, replacing the one made in the constructor.
		mEditor = mSp.edit();
		mEditor.putInt(key, value);
		// commit writes synchronously on the calling thread and returns a success flag, which is
		// not checked here.
		mEditor.commit();
	}

    public void putLong(String key, long value) {
        mEditor = mSp.edit();
        mEditor.putLong(key, value);
        mEditor.commit();
    }

	public void putValue(String key, String value) {
		mEditor = mSp.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}
}
