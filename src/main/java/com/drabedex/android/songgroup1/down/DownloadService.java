/*
 * Background service that downloads FileModel items into a qinbao/mp4 folder through
 * DownloadManager. Callers use the static send helpers, which pack an action and extras into an
 * Intent and call startService. onStartCommand reads the extras back and dispatches by action:
 * start, pause, cancel, pause or cancel all, resume-or-queue, or re-send alert and completion
 * events as local broadcasts. onCreate sets both managers and creates the folder before any
 * command is handled. The static mp4Dir is recomputed on every download start, and onDestroy
 * pauses every task.
 */
package com.drabedex.android.songgroup1.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.drabedex.android.songgroup1.common.AppUtils;
import com.drabedex.android.songgroup1.domain.FileModel;
import com.drabedex.android.songgroup1.download.DownloadManager;
import com.drabedex.android.songgroup1.download.DownloadRequest;
import com.drabedex.android.songgroup1.download.DownloadRequestBuilder;

import java.io.File;

public class DownloadService extends Service{
	
	static final String logTag = DownloadService.class.getSimpleName();
	private DownloadManager downloadManager;
	private NotificationManagerCompat notificationManager;
	/**
	 * This field is shared by every instance and rewritten by both onCreate and startDownload; of
	 * the two, only onCreate creates the folder on disk.
	 */
	static File mp4Dir;

	private void startDownload(final int position, FileModel app, String tag) {
        // If AppUtils.getFileName returns abc for the URL, the request is named abc.mp4.download.
        String filename=AppUtils.getFileName(app.getUrl())+".mp4.download";
        String downpath=AppUtils.getDownloadPath(this);	  	    	
    	// An empty stored path falls back to the default path. Otherwise, a path that needs
    	// resolving is resolved and every "/qinbao" piece is removed, so that appending
    	// "qinbao/mp4" does not repeat it. For example, a resolved "/x/qinbao" becomes "/x" and
    	// then "/x/qinbao/mp4".
    	if(downpath.length()==0){
    		downpath=AppUtils.getDefaultPath();
	    }else{
	    	if(AppUtils.needsResolve(downpath)){	    	
	    		downpath=AppUtils.resolvePath(downpath,this);	    	
	    		downpath=downpath.replace("/qinbao", "");
	    		System.out.println("=================downpath33="+downpath);
	    	}
	    }	
    	System.out.println("=================downpath22="+downpath);
    	mp4Dir=new File(downpath, "qinbao/mp4");
        final DownloadRequest request = new DownloadRequestBuilder()
                .setName(filename)
                .setUrl(app.getUrl())
                .setFolder(mp4Dir)
                .build();
        // The request is tracked under tag, which pause, cancel and resume later use to find it.
        // The listener gets the position, the item, the notification manager and the application
        // context.
        downloadManager.enqueue(request, tag, new DownloadListener(position, app, notificationManager, getApplicationContext()));
	}
	
	/**
	 * Entry point for a new download: onStartCommand reads these extras back and passes them to
	 * startDownload. The FileModel travels as a Serializable extra.
	 */
	public static void sendDownloadAction(Context context,int position,String tag, FileModel app) {
	        Intent intent = new Intent(context, DownloadService.class);
	        intent.setAction(ACTION_DOWNLOAD_ADD);
	        intent.putExtra(EXTRA_POSITION, position);
	        intent.putExtra(EXTRA_TAG, tag);
	        intent.putExtra(EXTRA_APP_INFO, app);
	        context.startService(intent);
	   }
	
	/**
	 * Routes a completion through the service so that broadcastComplete re-sends it as a local
	 * broadcast; the position is always 0.
	 */
	public static void sendCompleteAction(Context context, FileModel app) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_COMPLETE_ADD);
        intent.putExtra(EXTRA_POSITION, 0);
        intent.putExtra(EXTRA_APP_INFO, app);
        context.startService(intent);
  }
	
	public static void sendCancelAction(Context context, String tag) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD_CANCEL);
        intent.putExtra(EXTRA_TAG, tag);
        context.startService(intent);
  }
	
	 /**
	  * If the path can start, every other task is paused first and then this one is started.
	  * Otherwise the tag is resumed.
	  */
	 private void resumeOrQueue(int position, FileModel app, String tag) {
	        // canStart is asked about the path mapped from the tag, not about the tag itself.
	        final String path = downloadManager.getPath(tag);
	        if (downloadManager.canStart(path)) {
	        	System.out.println("==============11==");
	        	// pauseAll runs only when at least one task exists. After it, startDownload builds
	        	// a fresh request under the same tag.
	        	if(downloadManager.getTasks().size()>0){
	        		System.out.println("==============22==");
	        		  downloadManager.pauseAll();
	        	}
	        	System.out.println("==============33==");
	        	 startDownload(
	                         position, app, tag);
	        } else {
		        	System.out.println("==============44==");
		            downloadManager.resume(tag);
		    }
	    }
	 
	 /**
	  * Goes through the service so that broadcastAlert re-sends the tag as a local broadcast with
	  * the same action string.
	  */
	 public static void sendAlertAction(Context context, String tag) {
	        Intent intent = new Intent(context, DownloadService.class);
	        intent.setAction(ACTION_ALERT_SHOW);
	        intent.putExtra(EXTRA_TAG, tag);	
	        context.startService(intent);
	   }
	 
	 
	    public static final String ACTION_DOWNLOAD_ADD = "com.drabedex.android.songgroup1:action_download";

		static final String ACTION_ALERT_SHOW = "com.drabedex.android.songgroup1:action_alert_show";
		
		static final String ACTION_COMPLETE_ADD = "com.drabedex.android.songgroup1:action_Complete";

	    public static final String ACTION_DOWNLOAD_PAUSE = "com.drabedex.android.songgroup1:action_pause";

	    public static final String ACTION_DOWNLOAD_CANCEL = "com.drabedex.android.songgroup1:action_cancel";

	    public static final String ACTION_DOWNLOAD_PAUSE_ALL = "com.drabedex.android.songgroup1:action_pause_all";

	    public static final String ACTION_DOWNLOAD_CANCEL_ALL = "com.drabedex.android.songgroup1:action_cancel_all";
	    
	    public static final String ACTION_DOWNLOAD_QUEUE = "com.drabedex.android.songgroup1:action_pause_all_other";

	    private static final String EXTRA_TAG = "extra_tag";

	    private static final String EXTRA_POSITION = "extra_position";

	    private static final String EXTRA_APP_INFO = "extra_app_info";
	    

	    private void pauseDownload(String tag) {
	        downloadManager.pause(tag);
	    }

	    private void pauseAll() {
	        downloadManager.pauseAll();
	    }

	    private void cancelDownload(String tag) {
	        downloadManager.cancel(tag);
	    }

	    private void cancelAll() {
	        downloadManager.cancelAll();
	    }

	    
	    /**
	     * Receivers registered with LocalBroadcastManager for ACTION_DOWNLOAD_BROAD_CAST get the
	     * item and position 0.
	     */
	    void broadcastComplete(FileModel app) {
	        Intent intent = new Intent();
	        intent.setAction(ACTION_DOWNLOAD_BROAD_CAST);
	        intent.putExtra(EXTRA_APP_INFO, app);
	        intent.putExtra(EXTRA_POSITION, 0);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    }
	    
	    /**
	     * ACTION_ALERT_SHOW serves both as the service action and as the broadcast action, so a
	     * local receiver for it sees the tag forwarded from sendAlertAction.
	     */
	    void broadcastAlert(String tag) {
	        Intent intent = new Intent();
	        intent.setAction(ACTION_ALERT_SHOW);
	        intent.putExtra(EXTRA_TAG, tag);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    }
	    
	    public static final String ACTION_DOWNLOAD_BROAD_CAST = "com.drabedex.android.songgroup1:action_download_broad_cast";
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
		    // Both managers are set here, before any onStartCommand call uses them in the dispatch
		    // below.
		    downloadManager = DownloadManager.getInstance();
		    notificationManager = NotificationManagerCompat.from(getApplicationContext());
		    String downpath=AppUtils.getDownloadPath(this);
		    
		    if(downpath.length()==0){
	        	downpath=AppUtils.getDefaultPath();
		    }else{
		    	if(AppUtils.needsResolve(downpath)){	    	
		    		downpath=AppUtils.resolvePath(downpath,this);	    	
		    		downpath=downpath.replace("/qinbao", "");
		    	}      		
		    }	
		    // Uses the same path rules as startDownload, and creates the folder if it is missing.
		    mp4Dir=new File(downpath, "qinbao/mp4");   
		    if (!mp4Dir.exists()) {
		    	mp4Dir.mkdirs();
			}
		}

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Stopping the service pauses every task rather than cancelling it.
	        downloadManager.pauseAll();
	    }

	    @Override
	    public int onStartCommand(final Intent intent, int flags, int startId) {
	        // A null intent is ignored; Android can pass null when it restarts a sticky service.
	        if (intent != null) {
	            String action = intent.getAction();
	            // Every extra is read for every action, and missing ones come back as 0 or null.
	            // For example, a cancel intent carries no position or item, so position is 0 and
	            // app is null, and the cancel branch uses neither.
	            final int position = intent.getIntExtra(EXTRA_POSITION, 0);
	            final FileModel app = (FileModel) intent.getSerializableExtra(EXTRA_APP_INFO);
	            final String tag = intent.getStringExtra(EXTRA_TAG);
	            if (action.equals(ACTION_DOWNLOAD_ADD)) {
	                startDownload(position, app, tag);
	            } else if (action.equals(ACTION_DOWNLOAD_PAUSE)) {
	                pauseDownload(tag);
	            } else if (action.equals(ACTION_DOWNLOAD_CANCEL)) {
	                cancelDownload(tag);
	            } else if (action.equals(ACTION_DOWNLOAD_PAUSE_ALL)) {
	                pauseAll();
	            } else if (action.equals(ACTION_DOWNLOAD_CANCEL_ALL)) {
	                cancelAll();
	            } else if (action.equals(ACTION_DOWNLOAD_QUEUE)) {
	            	resumeOrQueue(position, app, tag);
 	            } else if (action.equals(ACTION_ALERT_SHOW)) {
	            	broadcastAlert(tag);
 	            }  else if (action.equals(ACTION_COMPLETE_ADD)) {
	            	broadcastComplete(app);
 	            } 
	        }
	        return super.onStartCommand(intent, flags, startId);
	    }
		    
}
