package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solririo.utils.GlobalConst;
import com.solririo.utils.MD5Util;
import com.jaldanix.tw.lhsg.R;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.DownloadService;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InitActivity extends Activity implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "ThreeKindoms";
	public static final int REQUEST_WRITE_ASK_PERMISSIONS = 100;
	public static final int REQUEST_READ_ASK_PERMISSIONS = 101;
	public static Map<Integer, String> PERMISSION_TIPS = new HashMap<Integer, String>();	
	public static String SHARE_PERMISSION_DENIED = "外部存储读写权限关闭，无法进行分享";
	public static String READ_WRITE_PERMISSION_DENIED = "外部存储读写权限关闭，无法正常启动游戏";
	public static String GO_TO_SETPANEL = "您已经拒绝了权限，如想进入游戏，请前往设置";
	
	// 對話框狀態
	private int QUIT_TYPE = 1;
	private int PERMISSION_TYPE = 0;
	private int SET_PERMISSION = 2;
	
	private TextView mFileName;
	private ProgressBar mProgressBar;
	private Button mStop;
	private Button mDownload;
	
	private int obbSize;
	private String md5;
	 
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if (intent.getAction().equals("UPDATE"))
	        {
	        	float finished = intent.getFloatExtra("finished", 0);
	        	int current = (int)Math.floor(intent.getFloatExtra("current", 0));
	        	int total = (int)Math.floor(intent.getFloatExtra("total", 0));
	            mProgressBar.setProgress((int)Math.floor(finished));
	            if (finished >= 100f) {
	            	mFileName.setText(R.string.text_loadcomplete);
	            	CheckMd5();
	            } else {
	            	DecimalFormat decimalFormat=new DecimalFormat("0.00");
	            	String p = decimalFormat.format(finished);
	            	mFileName.setText(p + "%  ( " + current + "MB /" + total + "MB )");	
		        }
	        } 
	        else if(intent.getAction().equals("STATE")) {
	        	mFileName.setText(R.string.text_downloading);	
	        }
	    }
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		PERMISSION_TIPS.put(REQUEST_WRITE_ASK_PERMISSIONS, "游戏数据包缺失，无法启动游戏，需要下载完整数据包，请开启外部存储读写权限");
		PERMISSION_TIPS.put(REQUEST_READ_ASK_PERMISSIONS, "游戏启动需要读取外部存储的游戏数据，请开启外部存储读写权限");
        
		super.onCreate(savedInstanceState);
	
		// 去除title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 取消状态栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		if (Build.VERSION.SDK_INT > 18)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide
																																// nav
																																// bar
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status bar
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // remember the
															// hidden
															// nav bar
															// state
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide
																																		// nav
																																		// bar
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide
																	// status
																	// bar
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // remember
																	// the
																	// hidden
																	// nav bar
																	// state
							View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

				}
			});
		}

		setContentView(R.layout.activity_main);
		
        mFileName = findViewById(R.id.id_fileName);
        mProgressBar = findViewById(R.id.id_progressBar);
        mProgressBar.setMax(100);
        mStop = findViewById(R.id.id_stop);
        mDownload = findViewById(R.id.id_download);
        mFileName.setText(R.string.text_checkdata);
        
        //注册BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDATE");
		registerReceiver(mReceiver, filter);
        
        
        mDownload.setEnabled(false);
        mStop.setEnabled(false);
        mDownload.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	// 進行下載
            	StartDownload();
            	mDownload.setEnabled(false);
            	mStop.setEnabled(true);
            }
        });
        
        mStop.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// 終止下載
            	Intent intent = new Intent(InitActivity.this, DownloadService.class);
            	intent.setAction("STOP");
            	intent.putExtra("fileInfo", DBHelper.getInstance().getFileInfo());
            	startService(intent);
            	mDownload.setEnabled(true);
            	mStop.setEnabled(false);
            }
        });
        
        checkConnectState();
	}
	
	/**
	 * 檢查網絡是否連接 
	 */
	private void checkConnectState() {
		boolean connecting = checkNetWorkStatus(this);
		if (!connecting) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("警告");
			builder.setMessage("目前無法連結網路，暫時無法進行遊戲。請在【系統設置】中檢查網路是否正常，再點擊重試。");
			builder.setPositiveButton("重試",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkConnectState();
						}
					});
			builder.setCancelable(false);
			if (!isFinishing()) {
				builder.show();
			}
		}
		// 進行後續的檢查
		else {
			// 檢查外部存儲寫入權限
			if (checkPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					REQUEST_WRITE_ASK_PERMISSIONS)) {
				ObbHelper.getInstance().onCreate(this);
				DBHelper.getInstance().onCreate(this);
				sendRequestWithHttpClient();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	// 檢查obb文件是否存在
	boolean expansionFilesDelivered()
	{
		String fileName = ObbHelper.getInstance().getObbPath();
		File f = new File(fileName);
		if (f.exists()) {
			return true;
		}

		return false;
	}
	
	private void EnterGame() {
		// 進入遊戲
		Intent intent = new Intent();
		intent.setClass(InitActivity.this, AppActivity.class);
		startActivity(intent);
		// 關閉當前頁面
		finish();
	}
	
	/**
	 * 進行下載
	 */
	private void StartDownload() {
		mDownload.setEnabled(false);
    	mStop.setEnabled(true);
		FileInfo fileInfo = DBHelper.getInstance().getFileInfo();
		Intent intent = new Intent(InitActivity.this, DownloadService.class);
		intent.setAction("DOWNLOAD");
		intent.putExtra("fileInfo", fileInfo);
	    startService(intent);
	}

	/**
	 * check md5
	 */
	private void CheckMd5() {
		mDownload.setEnabled(false);
    	mStop.setEnabled(false);
		mFileName.setText(R.string.text_checkdata);
		Thread t = new Thread(new Runnable() {
		    public void run() {
		    	String isEnter = "false";
		    	try 
		    	{
		    		String curMd5 = MD5Util.getFileMD5String(new File(ObbHelper.getInstance().getObbPath()));
		    		if(!curMd5.equals(md5))
		    		{
		    			File file = new File(ObbHelper.getInstance().getObbPath());
		    			if(file.isFile() && file.exists())
		    				file.delete();
		    			File file1 = new File(DBHelper.getDbPath());
		    			if(file1.isFile() && file1.exists())
		    				file1.delete();
		    			isEnter = "false";
		    		}
		    		else
		    			isEnter = "true";		    		
		    	}
		    	catch(Exception e){
		    		e.printStackTrace();
		    	}
				Message message = new Message();
				message.what = MD5_RESULT;
				message.obj = isEnter;
				handler.sendMessage(message);
		    }
		  });
		
		t.start();
	}
	
	public static final int SHOW_RESPONSE = 0;
	public static final int MD5_RESULT = 1;
	
	// 在Handler中获取消息，更新UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case SHOW_RESPONSE: {
					JSONObject response = (JSONObject)msg.obj;
					md5 = response.optString("obbMd5","");
					String downloadUrl = response.optString("obbPath","");
					obbSize = (int)Math.floor(response.optInt("obbSize",0)/1024/1024);
					FileInfo data = DBHelper.getInstance().getFileInfo();
					boolean updatable = response.optBoolean("updatable", false);
					
					// 沒有md5，直接進入遊戲
					if(md5 == null || md5.isEmpty()) {
						EnterGame();
					} 
					else if(!updatable || (data.getVersion() != 0 && data.getVersion() != ObbHelper.getInstance().getVersion()))
					{
						mFileName.setText(R.string.text_cannotupdate);
					}
					else if(downloadUrl == null || downloadUrl.isEmpty())
					{
						// 檢查讀取權限後校驗md5
						if (checkPermission(InitActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,REQUEST_READ_ASK_PERMISSIONS)) {
							CheckMd5();
						}	
					}
					else {	
						ObbHelper.getInstance().setURL(downloadUrl);
						// 如果圖包不存在或未下載完成 觸發下載
						if (!expansionFilesDelivered() || data.getProgress() < data.getLength()) {
							mFileName.setText(R.string.text_loseobb);
							AskDownload("資源包大小為" + obbSize + "MB，目前網路非WIFI環境，是否繼續下載？");
							break;
						}
						
						// 檢查讀取權限後校驗md5
						if (checkPermission(InitActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,REQUEST_READ_ASK_PERMISSIONS)) {
							CheckMd5();
						}
					}
					break;
				}
				
				case MD5_RESULT: {
					if (Boolean.parseBoolean((String) msg.obj)) {
						// 版本檢查沒問題 進入遊戲
						mFileName.setText(R.string.text_checkcorrect);
						EnterGame();
					}
					else {
						// 如果檢查有問題 詢問是否重新下載
						mFileName.setText(R.string.text_datauncorrect);
						AskDownload("資源包大小為" + obbSize + "MB，目前網路非WIFI環境，是否繼續下載？");
					}
					break;
				}

				default:
					break;
			}
		}
	};
	
	private void sendRequestWithHttpClient() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest =new  HttpPost(GlobalConst.SERVER); 
				JSONObject para = new JSONObject();
				HttpResponse response = null;
				try{
					para.put("version", GlobalConst.VERSION);
					para.put("source", "vendor_googleplay");
					postRequest.setHeader("Content-Type","");
					StringEntity entity = new StringEntity(para.toString(), "utf-8");
					postRequest.setEntity(entity);
					HttpClient httpClient = new DefaultHttpClient();
					response = httpClient.execute(postRequest);
				}catch(Exception e1){
					e1.printStackTrace();
				}
				try {
						if (response.getStatusLine().getStatusCode() == 200) {
							String resResult = EntityUtils.toString(response.getEntity(), "utf-8");
							JSONObject result = new JSONObject(resResult);
							Message message = new Message();
							message.what = SHOW_RESPONSE;
							message.obj = result;
							handler.sendMessage(message);
				
						} else {
							// 請求和響應失敗
							mFileName.setText(R.string.text_neterror);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void AskDownload(String msg) {
		if (!isWifiConnected(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("警告");
			builder.setMessage(msg);
			
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							StartDownload();	
						}
					});
			
			builder.setCancelable(true);
			
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							onDestroy();
							finish();
							System.exit(0);
						}
					});
			
			if (!isFinishing()) {
				builder.show();
			}
		} else {
			StartDownload();
		}
	}
	
	public boolean checkPermission(Activity thisActivity, String checkPermission, int callbackType) {
    	boolean ret = true;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ContextCompat.checkSelfPermission(thisActivity, checkPermission) != PackageManager.PERMISSION_GRANTED) {
			    if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, checkPermission)){
			    	showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(callbackType), checkPermission, callbackType);
			    } else {
			        ActivityCompat.requestPermissions(thisActivity, new String[]{checkPermission}, callbackType);
			    }
			    ret = false;
			}
			
		}
    	return ret;
    }
    
    protected void showMsg(int type, String msg, final String permission, final int customType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(type ==  QUIT_TYPE){
							// 前往设置开启权限
							showMsg(SET_PERMISSION, GO_TO_SETPANEL, null, 0);
						} else if (type ==  SET_PERMISSION) {
							Intent localIntent = new Intent();
		                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    if (Build.VERSION.SDK_INT >= 9) {
		                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		                    } else if (Build.VERSION.SDK_INT <= 8) {
		                        localIntent.setAction(Intent.ACTION_VIEW);
		                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		                    }
		                    startActivity(localIntent);
						} else {
							ActivityCompat.requestPermissions(InitActivity.this, new String[] {permission}, customType);
						} 
					}
				});
		
		if (type ==  PERMISSION_TYPE) {
			builder.setCancelable(true);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDestroy();
					finish();
					System.exit(0);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
		}
		if (!isFinishing()) {
			builder.show();
		}
	}
	
    @SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		boolean isNeverAsk = true;
		switch(requestCode){
			case REQUEST_WRITE_ASK_PERMISSIONS: {
				isNeverAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ObbHelper.getInstance().onCreate(this);
					DBHelper.getInstance().onCreate(this);
					sendRequestWithHttpClient();
				} else { 
					if (!isNeverAsk) {
						showMsg(QUIT_TYPE, READ_WRITE_PERMISSION_DENIED , null, 0);
					} else {
						showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
					}
				}
				break;
			}
			
			case REQUEST_READ_ASK_PERMISSIONS: {
				isNeverAsk = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					CheckMd5();
				} else { 
					if (!isNeverAsk) {
						showMsg(QUIT_TYPE, READ_WRITE_PERMISSION_DENIED , null, 0);
					} else {
						showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
					}
				}
				break;
			}
		}
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // hide
																																// nav
																																// bar
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // hide status
															// bar
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | // remember the
															// hidden nav
															// bar state
					View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	public void uncaughtException(Thread arg0, Throwable arg1)
	{
		Log.i(TAG, "uncaughtException   " + arg1);
	}
	
	public static boolean isWifiConnected(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    return wifiNetworkInfo.isConnected();
	}
	
	public static boolean checkNetWorkStatus(Context context) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
			Log.i(TAG, "The net was connected");
		} else {
			result = false;
			Log.i(TAG, "The net was bad!");
		}
		return result;
	}
}
