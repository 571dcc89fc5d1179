/*
 * Carries four option flags and two integers to the remote service's executeAction call,
 * flattening them into a Parcel on one side and rebuilding them on the other. writeToParcel and
 * readFromParcel must keep one layout: a four-element boolean array, then updateMaxTime, then
 * detailScanType. Receivers rebuild an instance through CREATOR and the private Parcel
 * constructor; senders build one with the no-argument constructor and the setters.
 */
package net.melvivio.droidx3.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DroidXActionInfo implements Parcelable
{
	private boolean notification = false;
	private boolean puaSearch = false;
	private boolean logView = false;
	private boolean introView = false;
	private int updateMaxTime = 0 ;
	private int detailScanType = 0;
	
    
    /**
     * Parcelable classes must expose this static field; IDroidX3Remote.Stub calls createFromParcel
     * on it when it unmarshals the actionInfo argument of executeAction.
     */
    public static final Creator<DroidXActionInfo> CREATOR = new Creator<DroidXActionInfo>()
    {

        public DroidXActionInfo createFromParcel(Parcel source)
        {
        
            return new DroidXActionInfo(source);
        }

        public DroidXActionInfo[] newArray(int size)
        {
            return new DroidXActionInfo[size];
        }
        
    };
    
    private void readFromParcel(Parcel in)
    {
        
        //데이터 읽기 순서는 Parcel에 write한 순서와 일치해야 한다.
    	boolean[] booleanData = new boolean[4];
    	
		// The array must have length 4 to match the four flags written in writeToParcel;
		// Parcel.readBooleanArray throws if the stored length differs.
		in.readBooleanArray(booleanData);
		
		notification = booleanData[0];
		puaSearch = booleanData[1];
		logView = booleanData[2];
		introView = booleanData[3];
		
		updateMaxTime = in.readInt();
		detailScanType = in.readInt();
		
		
    }
    
    
    public void writeToParcel(Parcel dest, int flags)
    {
        //데이터 쓰는 순서는 Parcel에서 read한 순서와 일치해야 한다.
    	dest.writeBooleanArray(new boolean[] {
    			this.notification,
    			this.puaSearch,
    			this.logView,
    			this.introView
    	});
    	
    	dest.writeInt(this.updateMaxTime);
    	dest.writeInt(this.detailScanType);
    	
    }
    
    

    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    
    private DroidXActionInfo(Parcel src)
    {
        readFromParcel(src);
    }
	
	public DroidXActionInfo ()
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
	
}
