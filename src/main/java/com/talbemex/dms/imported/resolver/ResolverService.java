package com.talbemex.dms.imported.resolver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bindable service that hands local clients its own instance through ResolverBinder.
 */
public class ResolverService extends Service {
  
	private final ResolverBinder mBinder = new ResolverBinder();
	
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	 // START_STICKY asks the system to recreate the service after it is killed.
	 return START_STICKY; 
	 }
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	public class ResolverBinder extends Binder {
	    public ResolverService getService() {
	      return ResolverService.this;
	    }
	  }
}
