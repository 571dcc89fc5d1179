/*
 * Typed preference holders that persist single values in the private SharedPreferences file named
 * "Pref". Each holder keeps only its default. Its storage key is the name of the Manager_Pref
 * static field that refers to it, found by reflection on every get and set. get returns the stored
 * value or the default, and on any exception deletes the key and returns the default; set writes
 * with commit. Three holders are declared: a keypad UI type enum and two boolean flags.
 */
package com.zalvara.exafe.common.manager;

import android.app.Activity;
import android.content.SharedPreferences.Editor;

import com.zalvara.exafe.common.core.JHProject_AndroidApp;
import com.zalvara.exafe.config.exafeKeysecConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Manager_Pref{
    
    /**
     * This is stored under key "E_Keypad_UI_Type" as the constant's name and reads as YELLOW when
     * unset.
     */
    public static Preference_enum<exafeKeysecConfig.KeypadUIType> E_Keypad_UI_Type = new Preference_enum<exafeKeysecConfig.KeypadUIType>(exafeKeysecConfig.KeypadUIType.class, exafeKeysecConfig.KeypadUIType.YELLOW);
    /**
     * Keys follow the field names, so renaming a field leaves values saved under the old name
     * unread.
     */
    public static Preference_boolean CBlank_Image_OnOff = new Preference_boolean(true);
    public static Preference_boolean CBlank_Custom_Image_OnOff = new Preference_boolean(true);
    
    // The preference key is the name of the static field holding the given preference object.
    private static String getPreferenceKey(Object target){
    	// The holder classes define no equals, so the match is by identity. A holder that is not
    	// assigned to a static field here finds no key, and null is returned.
    	for(Field field : Manager_Pref.class.getDeclaredFields()){
    		if(Modifier.isStatic(field.getModifiers())){
    			try{
    				if(field.get(null).equals(target)){
        		    	return field.getName();
        		    }
    			}catch(Exception e){
    				// A static field holding null makes equals throw NullPointerException; it is
    				// skipped rather than ending the search.
    				continue;
    			}
    		}
    	}
    	
    	return null;
    }
    
    public static class Preference_String{
    	private String defaultValue;
    	
    	public Preference_String(String defaultValue){
    		this.defaultValue = defaultValue;
    	}
    	
    	public String get(){
    		try{
    			// getString throws ClassCastException when the key holds a non-String value, and
    			// the catch handles that case.
    			return JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getString(getPreferenceKey(this), defaultValue);
    		}catch(Exception e){ // on a read failure the stored value is removed and the default returned
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			// commit writes synchronously, so the removal is on disk before the default is
    			// returned.
    			edit.commit();
    			return defaultValue;
    		}
    	}
    	
    	/**
    	 * commit blocks until the value is written, so a get straight after sees it.
    	 */
    	public void set(String value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		edit.putString(getPreferenceKey(this), value);
    		edit.commit();
    	}
    }

    public static class Preference_boolean{
    	private boolean defaultValue;
    	
    	public Preference_boolean(boolean defaultValue){
    		this.defaultValue = defaultValue;
    	}
    	
    	public boolean get(){
    		try{
    			// A value of another type under this key, such as the string "true", makes
    			// getBoolean throw, so the entry is deleted and defaultValue is returned.
    			return JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getBoolean(getPreferenceKey(this), defaultValue);
    		}catch(Exception e){
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			edit.commit();
    			return defaultValue;
    		}
    	}
    	
    	public void set(boolean value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		edit.putBoolean(getPreferenceKey(this), value);
    		edit.commit();
    	}
    }
    
    public static class Preference_int{
    	private int defaultValue;
    	
    	public Preference_int(int defaultValue){
    		this.defaultValue = defaultValue;
    	}
    	
    	public int get(){
    		try{
    			return JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getInt(getPreferenceKey(this), defaultValue);
    		}catch(Exception e){
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			edit.commit();
    			return defaultValue;
    		}
    	}
    	
    	public void set(int value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		edit.putInt(getPreferenceKey(this), value);
    		edit.commit();
    	}
    }
    
    public static class Preference_float{
    	private float defaultValue;
    	
    	public Preference_float(float defaultValue){
    		this.defaultValue = defaultValue;
    	}
    	
    	public float get(){
    		try{
    			return JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getFloat(getPreferenceKey(this), defaultValue);
    		}catch(Exception e){
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			edit.commit();
    			return defaultValue;
    		}
    	}
    	
    	public void set(float value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		edit.putFloat(getPreferenceKey(this), value);
    		edit.commit();
    	}
    }
    
    // Stores the enum constant by its name.
    public static class Preference_enum<T extends Enum<T>>{
    	/**
    	 * Raw types let Enum.valueOf be called with the stored Class; get casts the result back to
    	 * T unchecked.
    	 */
    	private Class enumType;
    	private Enum defaultValue;
    	
    	public Preference_enum(Class<T> enumType, T defaultValue){
    		this.enumType = enumType;
    		this.defaultValue = defaultValue;
    	}
    	
    	public T get(){
    		try{
    			// The default's name() is the fallback string, so an unset key yields the default
    			// constant. A stored name that matches no constant makes valueOf throw
    			// IllegalArgumentException, and the entry is removed.
    			return (T)Enum.valueOf(enumType, JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getString(getPreferenceKey(this), defaultValue.name()));
    		}catch(Exception e){
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			edit.commit();
    			return (T)defaultValue;
    		}
    	}
    	
    	public void set(T value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		// value must be non-null, because name() is called on it.
    		edit.putString(getPreferenceKey(this), value.name());
    		edit.commit();
    	}
    }
    
    /**
     * This follows the same read, remove-on-failure and commit pattern as the other holders, using
     * getLong and putLong.
     */
    public static class Preference_long{
    	private long defaultValue;
    	
    	public Preference_long(long defaultValue){
    		this.defaultValue = defaultValue;
    	}
    	
    	public long get(){
    		try{
    			return JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).getLong(getPreferenceKey(this), defaultValue);
    		}catch(Exception e){
    			Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    			edit.remove(Manager_Pref.getPreferenceKey(this));
    			edit.commit();
    			return defaultValue;
    		}
    	}
    	
    	public void set(long value){
    		Editor edit = JHProject_AndroidApp.getApplication().getAppContext().getSharedPreferences("Pref", Activity.MODE_PRIVATE).edit();
    		edit.putLong(getPreferenceKey(this), value);
    		edit.commit();
    	}
    }
    
}
