/*
 * Holds the same options as DroidXActionInfo plus a remove-dialog flag, a standalone flag and a
 * manager version, and moves them across a Parcel. The layout is a six-element boolean array
 * followed by three ints: updateMaxTime, detailScanType, managerVersion. Because this differs from
 * DroidXActionInfo's four-flag, two-int layout, a Parcel written by one class cannot be read by
 * the other. Receivers rebuild instances through CREATOR and the private Parcel constructor;
 * senders use the no-argument constructor and setters.
 */
package net.melvivio.droidx3.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DroidXActionInfoV2 implements Parcelable
{
	private boolean notification = false;
	private boolean puaSearch = false;
	private boolean logView = false;
	private boolean introView = false;
	/**
	 * Starts true, unlike the other flags, so an instance built with the no-argument constructor
	 * has the remove-dialog mode on unless a setter turns it off.
	 */
	private boolean defaultRemoveDialogMode = true;
	private boolean standaloneMode = false;

	private int updateMaxTime = 0;
	private int detailScanType = 0;
	private int managerVersion = 0;
	
    
    public static final Creator<DroidXActionInfoV2> CREATOR = new Creator<DroidXActionInfoV2>()
    {

        public DroidXActionInfoV2 createFromParcel(Parcel source)
        {
        
            return new DroidXActionInfoV2(source);
        }

        public DroidXActionInfoV2[] newArray(int size)
        {
            return new DroidXActionInfoV2[size];
        }
        
    };
    
    private void readFromParcel(Parcel in)
    {
        
        //데이터 읽기 순서는 Parcel에 write한 순서와 일치해야 한다.
    	boolean[] booleanData = new boolean[6];
    	
		// Indices 0 to 5 must line up with the array built in writeToParcel; a four-element array
		// written by DroidXActionInfo would make readBooleanArray throw on the length mismatch.
		in.readBooleanArray(booleanData);
		
		notification = booleanData[0];
		puaSearch = booleanData[1];
		logView = booleanData[2];
		introView = booleanData[3];
		defaultRemoveDialogMode  = booleanData[4];
		standaloneMode = booleanData[5];

		updateMaxTime = in.readInt();
		detailScanType = in.readInt();
		// managerVersion is the last value read, so any new field has to be appended after it in
		// both readFromParcel and writeToParcel.
		managerVersion = in.readInt();

    }
    
    
    public void writeToParcel(Parcel dest, int flags)
    {
        //데이터 쓰는 순서는 Parcel에서 read한 순서와 일치해야 한다.
    	dest.writeBooleanArray(new boolean[] {
    			this.notification,
    			this.puaSearch,
    			this.logView,
    			this.introView,
				this.defaultRemoveDialogMode,
				this.standaloneMode
    	});
    	
    	dest.writeInt(this.updateMaxTime);
    	dest.writeInt(this.detailScanType);
    	dest.writeInt(this.managerVersion);
    	
    }
    
    

    public int describeContents()
    {
        return 0;
    }
    
    private DroidXActionInfoV2(Parcel src)
    {
        readFromParcel(src);
    }
	
	public DroidXActionInfoV2()
	{
		
	}
	
	public boolean isNotification()
	{
		return notification;
	}
	public void setNotification(boolean value)
	{
		notification = value;
	}
	
	public boolean isPUASearch()
	{
		return puaSearch;
	}
	
	public void setPUASearch(boolean value)
	{
		puaSearch = value;
	}
	
	public boolean isLogView()
	{
		return logView;
	}
	
	public void setLogView(boolean value)
	{
		logView = value;
	}
	
	public boolean isIntroView()
	{
		return introView;
	}
	
	public void setIntroView(boolean value)
	{
		introView = value;
	}
	
	public boolean isbDefaultRemoveDialogMode()
	{
		return defaultRemoveDialogMode;
	}
	public void setbDefaultRemoveDialogMode(boolean value)
	{
		defaultRemoveDialogMode = value;
	}
	public int getUpdateMaxTime()
	{
		return updateMaxTime;
	}
	
	public void setUpdateMaxTime(int value)
	{
		updateMaxTime = value;
	}
	
	public int getDetailScanType()
	{
		return detailScanType;
	}
	
	public void setDetailScanType(int value)
	{
		detailScanType = value;
	}
	
	public boolean isStandaloneMode()
	{
		return standaloneMode;
	}
	
	public void setStandaloneMode(boolean value)
	{
		standaloneMode = value;
	}
	
	public int getManagerVersion()
	{
		return managerVersion;
	}
	
	public void setManagerVersion(int value)
	{
		managerVersion = value;
	}
}
