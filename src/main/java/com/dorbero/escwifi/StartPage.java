/*
 * Runs the launch screen that finds an ESC device on the network, reads its whole settings block
 * and then opens MainActivity with those settings loaded. mHandler is the hub of the flow: replies
 * come in as codes 1000–1004 or as raw MESSAGE_READ buffers and go to the Analy* methods or inline
 * branches, which choose the next command and pass it to SendData, which queues it on
 * Config.netThread. Progress between replies lives in static state: Config.CUR_STATE and
 * Config.STEP, the apply/default/escDefault counters, receiveInfo, and the firmware-upgrade flags.
 * A firmware upgrade runs getUpdInfo, then getUpdData, then sendp, and then a chain of
 * sendUpdBinData calls paced by handler2 and runnable2.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartPage extends Activity
{
	public static int 		iBlueItem=0;
	/**
	 * Set true when the upgrade list has more than two characters or the firmware download returns
	 * HTTP 200, and set false on HTTP errors; an exception leaves it unchanged.
	 */
	public static boolean	isUpdData=false;
	/**
	 * Set to "YES" once a settings reply ('A') has been parsed; it is cleared at startup and on a
	 * Bluetooth failure or Bluetooth-off message.
	 */
	public static String 		isFindESC="YES";


	/**
	 * Static handles to this activity and its dialogs, so that static methods such as getUpdInfo
	 * and parseJson can show toasts and tips.
	 */
	public static Activity startAct;
	public static ProgressDialog startProdlg;
	public static AlertDialog.Builder startTips;
	public static TimerTask threeTask;
	public static Timer threeTimer=new Timer();
	/**
	 * Counts MESSAGE_READ replies whose first byte matches none of the known reply codes.
	 */
	public static int threeCount=0;

	/**
	 * Downloaded firmware, one char per character of the HTTP body. The first 32 entries are a
	 * header: entries 0–3 go into the 'p' command and entries 8–10 are read during the version
	 * check. The rest is the body that is sent in chunks.
	 */
	public static char[] updateData;
	/**
	 * Parallel arrays filled by parseJson, one slot per entry of the upgrade list. They are
	 * indexed by MainActivity.upgrateId.
	 */
	public static int[] uArrayId;
	public static String[] uArrayVersion;
	public static String[] uArrayMemo;
	public static String[][] uArrayMemo2;
	public static String[] uArrayUrl;
	public static int[] uArrayChecksum;

	/**
	 * Four 16-bit values rebuilt from receiveInfo[2421..2428] in initESC. Before they are written
	 * back, they are split again into two bytes each.
	 */
	public static int RfMin=0;
	public static int RfZ=0;
	public static int RfMax=0;
	public static int RfZ0=0;
	/**
	 * Active profile index, taken from receiveInfo[2420] and copied into Config.profileid.
	 */
	public static int carMode=0;
	/**
	 * The 48 trailing bytes of the settings block, receiveInfo[2429..2476].
	 */
	public static byte[] Sbuf=new byte[48];
	public static ESC esc=new ESC();

	/**
	 * Ten profile objects created once at class load; each initESC overwrites their fields instead
	 * of making new objects.
	 */
	public static Cardat[] carArray=initCar10();
	/**
	 * Becomes 1 after the first successful settings load; from then on MESSAGE_READ ignores raw
	 * replies.
	 */
	public static int afterInit=0;
	public static byte[] applyCarData;
	public static byte[] defaultCarData;
	public static byte[] escDefaultData;
	/**
	 * These counters start at 30. The checks in MESSAGE_READ and AnalyN treat 30 as "no transfer
	 * running" and values below 4 as the part number to send next.
	 */
	public static int applyCarCount=30;
	public static int defaultCarCount=30;
	public static int escDefaultCount=30;
	private static boolean discoverBlue=false;

	/**
	 * Pixel geometry picked by initBoostXYvalue from the screen height.
	 */
	static int btXpoint;
	static int btYpoint;
	static int btXscale;
	static int btYscale;
	static int btXlength;
	static int btYlength;

	netinterface net_user_inter;
	public int pairtimes=0;

	public String[] name=new String[10];
	public String[] mac=new String[10];
	
	/**
	 * Holds the settings block without its 6-byte reply header. initESC reads indices 0–2476 from
	 * it, so a complete block fills 2477 of the 2500 slots.
	 */
	public int [] receiveInfo=new int[2500];
	
	Handler handler=new  Handler();
	public static byte[] Vision=new byte[16];
	public static byte[] DeviceType=new byte[16];
	public static byte[] HardwareVision=new byte[16];

	public static WindowManager windowmanager=null;
	/**
	 * Captured in onCreate before initBoostXYvalue runs, because that method chooses its tier from
	 * screenHeight.
	 */
	public static int screenHeight=0;
	public static int screenWidth=0;
	// Reloads the resources and restarts an open MainActivity when the system locale changes
	private final  BroadcastReceiver  receiverLan = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) { 
				// One language check picks between English and Simplified Chinese.
				// updateConfiguration then pushes the choice so that later resource lookups use
				// it.
				if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("")){
					Configuration config = getResources().getConfiguration();
					config.locale=Locale.ENGLISH;
					DisplayMetrics dm = getResources().getDisplayMetrics();
					getResources().updateConfiguration(config, dm);
				}
				else {
					Configuration config = getResources().getConfiguration();
					DisplayMetrics dm = getResources().getDisplayMetrics();
					config.locale=Locale.SIMPLIFIED_CHINESE;
					getResources().updateConfiguration(config, dm);
				}
				// Only when MainActivity is open: its dialog is dismissed, it is finished,
				// nowLanguage is recomputed from the country, and a fresh MainActivity is started
				// so its text reloads in the new locale.
				if(MainActivity.mainAct!=null){
					MainActivity.mainProDlog.dismiss();
					MainActivity.mainAct.finish();
				nowLanguage=Locale.getDefault().getCountry().toLowerCase();
				if(!inLanArray(lanArray, nowLanguage))
					nowLanguage="";

				Intent intent2=new Intent();
				intent2.setClass(StartPage.this, MainActivity.class);
				startActivity(intent2);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) throws IndexOutOfBoundsException
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startpage);
		// Starts crash reporting before any other setup, so failures later in onCreate are
		// captured.
		CrashReport.initCrashReport(getApplicationContext(), "", false);

		DisplayMetrics metrics=getResources().getDisplayMetrics();
		float  scale=metrics.density;
		System.out.println("--------------scale:"+(scale+0.5f));
		windowmanager=this.getWindowManager();
		// The screen size must be known before initBoostXYvalue further down.
		screenWidth=windowmanager.getDefaultDisplay().getWidth();
		screenHeight=windowmanager.getDefaultDisplay().getHeight();
		System.out.println("width:"+screenWidth+",height:"+screenHeight);
		
		// Each run sends the next firmware chunk. sendUpdBinData posts runnable2 again after every
		// data chunk, so the chain continues until the checksum has been sent.
		runnable2=new Runnable(){
			@Override
			public void run() {
				sendUpdBinData(Config.devs.get(Config.curDev).m_ip);
			}
		};
		TextView tv=(TextView)this.findViewById(R.id.startpage_tv);
		tv.setText(""+getVersion());

		startAct=this;
		startProdlg=new ProgressDialog(startAct);
		startProdlg.setMessage(this.getResources().getString(R.string.startpage));
		startProdlg.setCanceledOnTouchOutside(false);
		// The dialog stays up until MESSAGE_FINISH_INITESC, FAIL_TO_BLUETOOTH or OPERATOR_FAIL
		// dismisses it.
		startProdlg.show();	
		// Built once here; it is shown on OPERATOR_FAIL and when parsing the upgrade list fails.
		startTips=new AlertDialog.Builder(StartPage.this);
		startTips.setTitle(getResources().getString(R.string.tipstitle));
		startTips.setMessage(this.getResources().getString(R.string.operatortips));
		startTips.setPositiveButton(this.getResources().getString(R.string.tipsclose), null);
		
		initBoostXYvalue();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiverLan, intentFilter);  
		// Loads the default ESC values so the configuration has content before any device reply
		// arrives.
		Config.initConfig(Config.getDefaultESC());
		isFindESC="";
		// Replies from the network side are posted to mHandler through Config.appHandler, so this
		// must be set before the search starts.
		Config.appHandler = mHandler;
		net_user_inter = new netinterface(this, mHandler);
		net_user_inter.SearchDev(mHandler);
		// The thread is kept in a static field, so it is started only once per process, even if
		// this activity is created again.
		if (Config.netThread == null) {
			Config.netThread = new NetThread();
			Config.netThread.start();
		}
	}
	/**
	 * Sets the geometry from the first height tier that matches. For example, a height of 800 px
	 * falls into the 720 tier, giving btXpoint=98 and btXlength=880. Heights below 480 leave the
	 * fields as they were (0 if never set).
	 */
	public static void initBoostXYvalue(){
		if(screenHeight>=1080){
			btXpoint=155;
			btYpoint=925;
			btXscale=190;
			btYscale=72;
			btXlength=1500;
			btYlength=710;
		
		}else if(screenHeight>=720){
			btXpoint=98;
			btYpoint=620;
			btXscale=127;
			btYscale=48;
			btXlength=880;
			btYlength=480;
		
		}else if(screenHeight>=540){
			btXpoint=68;
			btYpoint=463;
			btXscale=90;
			btYscale=33;
			btXlength=718;
			btYlength=330;
		
		}else if(screenHeight>=480){
			btXpoint=60;
			btYpoint=410;
			btXscale=90;
			btYscale=33;
			btXlength=718;
			btYlength=330;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverLan);
	}

	/**
	 * Message codes handled by mHandler. Network replies also use codes 1000–1004, and SendData
	 * posts code 2000 to the network thread.
	 */
	public static final int OPERATOR_FAIL			=0;
	public static final int MESSAGE_READ			=1;
	public static final int MESSAGE_WRITE				=2;
	public static final int MESSAGE_STARTTIME			=3;
	public static final int MESSAGE_STOPTIME				=4;
	public static final int MESSAGE_INITIALIZATION		=5;
	public static final int MESSAGE_TAB =6;
	public static final int MESSAGE_CONNECTFAILED=7;
	public static final int MESSAGE_FINISH_INITESC				=8;
	public static final int FAIL_TO_BLUETOOTH=9;
	public static final int MESSAGE_BLUEOFF=10;
	/**
	 * Created while the activity is being constructed, so its messages run on the UI thread. That
	 * is why its branches can touch dialogs and start activities directly.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{			
				case MESSAGE_INITIALIZATION:
				System.out.println("************connect to bluetooth************");
				// Sends an empty query to the current device to start the exchange.
				sendquery(Config.devs.get(Config.curDev).m_ip);
				break;
				// Closes any open MainActivity before starting a new one. startActivity only
				// queues the launch, so Config.initConfig(esc) below runs before the new activity
				// is created and sees the freshly read settings.
				case MESSAGE_FINISH_INITESC:
					if(MainActivity.mainAct != null){
						MainActivity.mainProDlog.dismiss();
						MainActivity.mainAct.finish();
					}
					if(MainActivity.updProDlog != null){
						MainActivity.updProDlog.dismiss();
					}
					String appLanguage =getResources().getConfiguration().locale.getLanguage();
					String defaultLanguage=Locale.getDefault().getLanguage();
					String country=Locale.getDefault().getCountry();
					System.out.println("initesc beforeUpdateVersion:"+beforeUpdateVersion+",nowMachineVersion:"+nowMachineVersion);
					// nowLanguage stays set only when the lower-cased country matches the first
					// entry of lanArray; otherwise it is blanked.
					nowLanguage=country.toLowerCase();
					if(!inLanArray(lanArray, nowLanguage))
						nowLanguage="";
					System.out.println(""+appLanguage+""+defaultLanguage+""+""+country+",nowLanguage:"+nowLanguage+""+inLanArray(lanArray, nowLanguage));
					Intent intent2=new Intent();
					intent2.setClass(StartPage.this, MainActivity.class);
					startActivity(intent2);
					Config.initConfig(esc);
					// Stops MESSAGE_READ from handling further raw replies.
					afterInit=1;
					startProdlg.dismiss();
					break;
				case MESSAGE_TAB:
					System.out.printf("receive message tab\n");		
					break;
			   case FAIL_TO_BLUETOOTH:
				   System.out.println("FAIL_TO_BLUETOOTH----FAIL_TO_BLUETOOTH----FAIL_TO_BLUETOOTH");
				   isFindESC="";
				   startProdlg.dismiss();
			   break;
			   case MESSAGE_BLUEOFF:
				   isFindESC="";
				   Log.e("blue", "off");
				   Toast.makeText(StartPage.this,StartPage.this.getString(R.string.bluecutoff), Toast.LENGTH_LONG).show();
			   break;
			   // Shows the failure tips and dismisses every open dialog. If an upgrade is running,
			   // it also resets binCount and the upgrade flags and removes the pending runnable2,
			   // so no more firmware chunks are sent.
			   case OPERATOR_FAIL:
				   	startTips.show();
				   	Toast.makeText(StartPage.this,StartPage.this.getString(R.string.operatortips), Toast.LENGTH_LONG).show();
				 	if(MainActivity.mainProDlog!=null)
				 		MainActivity.mainProDlog.dismiss();
			     	if(startProdlg!=null)
			    		startProdlg.dismiss();
			    	if(MainActivity.updProDlog!=null){
			    		if(StartPage.isStartUpgrade){
			    			isGetUpdInfo=false;
			    			binCount=0;
			    			StartPage.isStartUpgrade=false;
			    			handler2.removeCallbacks(runnable2);
			    			MainActivity.updProDlog.dismiss();
			    			MainActivity.mainTips.setMessage(getString(R.string.upgradeFail));
			    			MainActivity.mainTips.show();
			    		}
			    	}
			    	
				    break;
				 case MESSAGE_WRITE:
					 byte[] write_buf= (byte[]) msg.obj;
					 // msg.obj must be a byte array; it goes to the current device unchanged.
					 SendData(Config.devs.get(Config.curDev).m_ip,write_buf);
					 break;
			   case MESSAGE_READ:
				  	// Reply bytes are widened to unsigned values 0–255 so they can be compared
				  	// with character codes: 89 'Y', 78 'N', 65 'A', 80 'P'.
				  	if(afterInit==0){
				  		byte[] readBuf= (byte[]) msg.obj;
					  	short[] readBufshort=new short[readBuf.length];
					  	int reclens=readBuf.length;
					  	for(int i=0; i<readBuf.length;i++)
					  		readBufshort[i]=(short) (readBuf[i]&0xff);

					  	if(readBufshort[0]==15 && reclens<24)
					  		Log.e("send error", "resend");
					  	else if(reclens>=0&&(readBufshort[0]==89)){
					  		// This branch is a 'Y' acknowledgement. When upgrade info is pending,
					  		// it compares the char sum of the whole download with the server
					  		// checksum and reads header chars 8–10 as a version string. For
					  		// example, '1','2','3' concatenate to "123". On a match, chunk sending
					  		// starts and the upgrade button is disabled.
					  		if(isGetUpdInfo){
					  			int tempId=MainActivity.upgrateId;
					  			int uCheck=uArrayChecksum[tempId];
					  			int sumCheck=0;
					  			for(int n=0;n<updateData.length;n++)
					  				sumCheck+=updateData[n];
					  			System.out.println("now version:"+uArrayVersion[tempId]+", checksum:"+uCheck+", total:"+sumCheck);
					  			String softVer=updateData[8]+""+updateData[9]+""+updateData[10];
					  			System.out.println(""+softVer);
			    	  			if(sumCheck==uCheck&&softVer.equals("")){
				  					System.out.println("True");
				  					isStartUpgrade=true;
				  					sendUpdBinData(Config.devs.get(Config.curDev).m_ip);
				  					MainActivity.upgrateBtn.setEnabled(false);
				  					MainActivity.upgrateBtn.setClickable(false);
					  			}else{
					  				MainActivity.upgrateBtn.setEnabled(true);
				  					MainActivity.upgrateBtn.setClickable(true);
					  				System.out.println("False");
					  				MainActivity.updProDlog.setMessage(getResources().getString(R.string.upgradeDataFail));
					  			}
					  		}else {
					  			// Without a pending upgrade, the acknowledgement continues
					  			// whichever transfer counter is in range: apply data first, then
					  			// default data, then ESC defaults.
					  			if(applyCarCount<4){
					  				sendApplyCarData(Config.devs.get(Config.curDev).m_ip, applyCarCount);
					  			}else if(defaultCarCount<4){
					  				sendDefaultCarData(Config.devs.get(Config.curDev).m_ip, defaultCarCount);
					  			}else if(escDefaultCount<=24){
					  				sendEscDefaultData(Config.devs.get(Config.curDev).m_ip);
					  			}
					  		}
					  	}else if(reclens>0&&(readBufshort[0]==78)){//N
					  		// nothing to do for an N reply here
					  	}else if(reclens>0&&(readBufshort[0]==65) &&!isStartUpgrade){//A
							// An 'A' reply is ignored while an upgrade is running. Otherwise it
							// finishes initialisation and then sends an empty frame.
							isFindESC="YES";
							esc=initESC();
							mHandler.obtainMessage(MESSAGE_FINISH_INITESC, 0, 0, 0).sendToTarget();
							sendo(Config.devs.get(Config.curDev).m_ip);
							 
					  	}else if(reclens>0&&(readBufshort[0]==80)){
					  		// A 'P' reply marks the upgrade as successful for the 5-second check
					  		// in sendUpdBinData, then queries the device again after another 5
					  		// seconds.
					  		updResult=true;
					  		MainActivity.isShowU=true;
					  		Handler h=new Handler();
					  		h.postDelayed(new Runnable() {
					  			
					  			@Override
					  			public void run() {
					  				sendquery(Config.devs.get(Config.curDev).m_ip);
					  			}
					  		}, 5000);
					  	
					  	}else threeCount++;
				  	}
			   			break;
			   case 1000:
				    System.out.println("************connect to bluetooth************");
					// Sets GET_DATA before the query, so that the ID reply handled in AnalyGetID
					// asks for the settings with 'a'.
					if(Config.devs.size()>0){
						Config.CUR_STATE=Config.GET_DATA;
						sendquery(Config.devs.get(Config.curDev).m_ip);
					}
					break;
			    case 1001:
					// Cases 1001–1004 take the raw "response" bytes from the message bundle and
					// convert them to unsigned values before parsing.
					AnalyGetID(Config.devs.get(Config.curDev).m_ip,btos(msg.getData().getByteArray("response")));
			    	break;
			    case 1002://A
					AnalyA(Config.devs.get(Config.curDev).m_ip,btos(msg.getData().getByteArray("response")));
			    	break;
			    case 1003://Y
					AnalyY(Config.devs.get(Config.curDev).m_ip,btos(msg.getData().getByteArray("response")));
			    	break;
			    case 1004://N
			    	AnalyN(Config.devs.get(Config.curDev).m_ip,btos(msg.getData().getByteArray("response")));
			    	break;			
				}
			}
		
	};

	/**
	 * Requires Config.netThread to exist. The payload and target address travel in a Bundle under
	 * code 2000. Config.sendlens is the length minus one, so the empty frames from sendo and
	 * sendquery set it to -1.
	 */
	public static void SendData(String ds, byte[] _sendData){
		Message msg_out = new Message();
		Bundle bundle = new Bundle();
		// write request for the network thread
		msg_out.what = 2000;
		Config.sendlens = _sendData.length-1;
		bundle.putByteArray("msg", _sendData);
		bundle.putString("url", ds);
		msg_out.setData(bundle);
		Config.netThread.getHandler().sendMessage(msg_out);
	}

	/**
	 * Classifies the device by substrings of its ID and, for the first match, overwrites the
	 * Config limits, for example a voltage cutoff range of 60–250 and a maximum turbo timing of
	 * 15. Reply bytes 16–17 give the software version string and byte 18 divided by 16 gives the
	 * hardware version.
	 */
	private void AnalyGetID(String url, short[] sReadBuf){
		System.out.printf("", Config.devs.get(Config.curDev).m_id);
		if (Config.devs.get(Config.curDev).m_id.contains("")){
			Config.devs.get(Config.curDev).escType = 8; 
			Config.turbotiming_max = 15;
			Config.TURBOTIMING_MAX=Config.turbodisengage_max;
			Config.TURBOTIMING_10=Config.TURBOTIMING_0;
			Config.voltagecutoff_max =250;
			Config.voltagecutoff_min = 60;
			Config.VOLTAGECUTOFF_6V4=Config.VOLTAGECUTOFF_9V6;
			Config.VOLTAGECUTOFF_MAX=Config.voltagecutoff_max;
			Config.VOLTAGECUTOFF_MIN=Config.voltagecutoff_min;
			Config.TURBOENGSLOPE_48=Config.TURBOENGSLOPE_15;
			Config.turboengage_max=Config.TURBOENGSLOPE_15;
		}else if (Config.devs.get(Config.curDev).m_id.contains("")){
			Config.devs.get(Config.curDev).escType = 12; 
		}
		System.out.println(""+Config.devs.get(Config.curDev).escType);
		Config.machineSoft =nowMachineVersion=""+sReadBuf[16] +"." +String.format("", sReadBuf[17]);
		Config.machineHard =""+String.format("", sReadBuf[18] / 16.0);
		
		// For matching IDs, the next command is chosen. A pending upgrade sends 'p'. Otherwise
		// CUR_STATE picks it: GET_DATA sends the 'a' read, SET_DATA sends 'n' header part 0, and
		// SET_ESCDEFAULT sends part 2. Any other state sends nothing.
		if (Config.devs.get(Config.curDev).m_id.contains("")
				|| Config.devs.get(Config.curDev).m_id.contains("")
				|| Config.devs.get(Config.curDev).m_id.contains("")
				|| Config.devs.get(Config.curDev).m_id.contains("")
				|| Config.devs.get(Config.curDev).m_id.contains("")) {
			System.out.println(""+isGetUpdInfo);
			if(isGetUpdInfo){
				isStartUpgrade=true;
				sendp(Config.devs.get(Config.curDev).m_ip);
			}else{
				if (Config.CUR_STATE == Config.GET_DATA) { 
					senda(Config.devs.get(Config.curDev).m_ip);
				}else if (Config.CUR_STATE == Config.SET_DATA) {
					sendn(Config.devs.get(Config.curDev).m_ip, 0);
				}else if (Config.CUR_STATE == Config.SET_ESCDEFAULT) {
					sendn(Config.devs.get(Config.curDev).m_ip, 2);
				}
			}
 		} 
	}

	/**
	 * Drops the 6 header bytes and copies no more than receiveInfo holds. A 2483-byte reply yields
	 * exactly the 2477 values initESC reads. A reply shorter than 6 bytes gives a negative length,
	 * so nothing is copied and earlier values stay.
	 */
	private void AnalyA(String url, short[] sReadBuf){
		int copyLen=Math.min(sReadBuf.length-6, receiveInfo.length);
		for(int i=0;i<copyLen;i++){
			receiveInfo[i]=sReadBuf[i+6];
		}
		isFindESC="YES";
		System.out.printf("rec len:%d  [2420]=%d\r\n",sReadBuf.length,receiveInfo[2420]);
		esc=initESC();
		mHandler.obtainMessage(MESSAGE_FINISH_INITESC, 0, 0, 0).sendToTarget();
		// Resets the state so that a later ID reply does not trigger another read.
		Config.CUR_STATE=Config.NO_STATE;
 	}

	/**
	 * A 'Y' means the device accepted the last 'n' header, so the matching payload for CUR_STATE
	 * is sent now. In other states the reply is ignored.
	 */
	private void AnalyY(String url, short[] sReadBuf){

		if (Config.CUR_STATE == Config.SET_DATA) {
			sendApplyCarData(Config.devs.get(Config.curDev).m_ip, Config.STEP);//step
		}else if(Config.CUR_STATE == Config.SET_DEFAULT){
			sendDefaultCarData(Config.devs.get(Config.curDev).m_ip, defaultCarCount);//send the defaultcar data
		}else if(Config.CUR_STATE == Config.SET_ESCDEFAULT){
			sendEscDefaultData(Config.devs.get(Config.curDev).m_ip);
		}

	}

	/**
	 * For SET_DATA the exchange has two rounds: n0, Y, profile block, N, then n1, Y, RF block, N,
	 * after which it finishes. SET_DEFAULT finishes on its first 'N'. Other states fall back to
	 * the counter-driven paths below.
	 */
	private void AnalyN(String url, short[] sReadBuf) {
		System.out.println("receive N");
		if (Config.CUR_STATE == Config.SET_DATA) {
			if (Config.STEP == 0) {
				Config.STEP++;
				sendn(Config.devs.get(Config.curDev).m_ip, Config.STEP);
			} else {
				Config.CUR_STATE = Config.NO_STATE;
				MainActivity.mainProDlog.dismiss();
			}
		} else if (Config.CUR_STATE == Config.SET_DEFAULT) {
			Config.CUR_STATE = Config.NO_STATE;
			MainActivity.mainProDlog.dismiss();
		} else {
			if (applyCarCount == 30 && escDefaultCount == 30 && defaultCarCount < 4) {
				sendn(Config.devs.get(Config.curDev).m_ip, defaultCarCount);
			} else if (escDefaultCount == 30 && defaultCarCount == 30 && applyCarCount < 4) {
				sendn(Config.devs.get(Config.curDev).m_ip, applyCarCount);
			}
			// An apply counter that has reached 3 without being reset to 30 closes the progress
			// dialog.
			if (applyCarCount >= 3 && applyCarCount != 30) {
				MainActivity.mainProDlog.dismiss();
			}
			if (Config.CUR_STATE == Config.SET_ESCDEFAULT) {
				if (MainActivity.mainAct != null) {
					MainActivity.mainProDlog.dismiss();
					MainActivity.mainAct.finish();
				}
				Config.initConfig(Config.getDefaultESC());
				Intent intent3 = new Intent();
				intent3.setClass(StartPage.this, MainActivity.class);
				startActivity(intent3);
				MainActivity.mainProDlog.dismiss();
			}

			// An ESC-default counter that is above 24 and not 30 means the default write is done.
			// MainActivity is restarted with the default configuration, and an empty frame is
			// sent.
			if (escDefaultCount > 24 && escDefaultCount != 30) {
				if (MainActivity.mainAct != null) {
					MainActivity.mainProDlog.dismiss();
					MainActivity.mainAct.finish();
				}
				Intent intent2 = new Intent();
				intent2.setClass(StartPage.this, MainActivity.class);
				startActivity(intent2);

				Config.initConfig(Config.getDefaultESC());
				MainActivity.mainProDlog.dismiss();
				sendo(Config.devs.get(Config.curDev).m_ip);
			}
		}
	}
	/**
	 * Masks each byte to an unsigned value, so -1 becomes 255.
	 */
	private short[] btos(byte[] sSource){
		short[] sTarget=new short[sSource.length];
		for(int i=0;i<sSource.length;i++){
			sTarget[i]=(short) (sSource[i]&0xff);
		}
		return sTarget;
	}

	/**
	 * Index of the next firmware chunk. It is reset to 0 by OPERATOR_FAIL.
	 */
	public static int binCount=0;
	
	/**
	 * While true, 'A' replies in MESSAGE_READ are ignored.
	 */
	public static boolean isStartUpgrade=false;
	static Handler handler2=new Handler();
	static Runnable runnable2=null;
	// Sends the firmware after its 32-byte header in 100-byte parts, then the 4-byte checksum
	public void sendUpdBinData(String url){

		// The chunk count rounds the body length up to whole 100-byte chunks. For example, 1282
		// chars leave a 1250-char body and counts=13. Calls 0–11 send 100 bytes each from offset
		// 32+100*binCount. Call 12 sends the 50 bytes from 1232 to 1282. Call 13 sends the
		// checksum.
		int startPoint=32;
		int binLength=100;
		int counts=0;
		int remainder=(updateData.length-32)%binLength;
		if(remainder==0)
			counts=(updateData.length-32)/binLength;
		else
			counts=(updateData.length-32)/binLength+1;
		Log.e("bincount", ""+binCount);
			if(binCount<(counts-1)){
				byte[] binData=new byte[100];
				for(int i=0;i<100;i++)				{
					binData[i]=(byte) updateData[binCount*binLength+i+startPoint];
				}
				SendData(url, binData);
				// Re-posting runnable2 paces chunks 200 ms apart. The last data chunk uses 150 ms,
				// and the checksum branch posts nothing, which ends the chain.
				handler2.postDelayed(runnable2, 200);
				binCount++;
			}else if (binCount==counts-1) {
				int remaindStart=(counts-1)*binLength+startPoint;
				int remaindEnd=updateData.length;
				int remainLength=remaindEnd-remaindStart;
				byte[] binRemindData=new byte[remainLength];
				System.out.println("start:"+remaindStart+",end:"+remaindEnd+",bin len:"+remainLength);
				for(int i=remaindStart;i<remaindEnd;i++){
					binRemindData[i-remaindStart]=(byte) updateData[i];
				}
				SendData(url, binRemindData);
				handler2.postDelayed(runnable2, 150);
				binCount++;
			}
			
			else if (binCount==counts) {
				byte[] sumCheck=new byte[4];
				int sumCheckData=0;
				for(int i=startPoint;i<updateData.length;i++)
					sumCheckData+=updateData[i];
				// The body sum is sent big-endian in four bytes. For example, 70000 becomes 0, 1,
				// 17, 112.
				sumCheck[0]=(byte) (sumCheckData/(256*256*256));
				sumCheck[1]=(byte) ((sumCheckData%(256*256*256))/(256*256));
				sumCheck[2]=(byte) ((sumCheckData%(256*256))/256);
				sumCheck[3]=(byte) ((sumCheckData%256));
				
				System.out.println("hex string:"+Integer.toHexString(sumCheckData)+", check sum:"+sumCheckData);
				// The upgrade flags are cleared before the checksum goes out. Five seconds later
				// the dialog closes, and if no 'P' reply has set updResult, a failure tip is
				// shown.
				isGetUpdInfo = false;
				isStartUpgrade=false;
	      	  	Handler h2=new Handler();
	      	  	h2.postDelayed(new Runnable() {
	      	  		
	      	  		@Override
	      	  		public void run() {
	      	  				System.out.println("post delay");
	      	  				if(!updResult){
	      	  					Log.e("upgrade result", "fail");
	      	  					MainActivity.updProDlog.dismiss();
	      	  					MainActivity.mainTips.setMessage(getString(R.string.upgradeFail));
	      	  					MainActivity.mainTips.show();
	      	  				}else{
	      	  					Log.e("in handler", "updResult:"+updResult);
	      	  					MainActivity.updProDlog.dismiss();
	      	  				}
	      	  		}
	      	  	}, 5000);
				Log.e("last", "binCount:"+binCount+", checksum:"+sumCheckData);
				SendData(url, sumCheck);
				MainActivity.upgrateBtn.setEnabled(true);
  					MainActivity.upgrateBtn.setClickable(true);
			}
	}
	/**
	 * Sends 'p', the first four header chars, and a check byte that makes all six bytes sum to 0
	 * mod 256. For example, if the first five bytes sum to 300, (256-300)%256 = -44, which is
	 * stored as byte 212, and 300+212 = 512.
	 */
	public static void sendp(String url) {//p
		byte[] sendBuf=new byte[1*6];
		sendBuf[0]='p';
		sendBuf[1]=(byte) updateData[0];
		sendBuf[2]=(byte) updateData[1];
		sendBuf[3]=(byte) updateData[2];
		sendBuf[4]=(byte) updateData[3];
		sendBuf[5]=(byte) ((256-(char)(sendBuf[0]+sendBuf[1]+sendBuf[2]+sendBuf[3]+sendBuf[4]))%256);
		SendData(url, sendBuf);	
	}
	/**
	 * sendo and sendquery both send a zero-length frame.
	 */
	public static void sendo(String url) {
		byte[] sendBuf=new byte[0];
		SendData(url, sendBuf);
	}
	public static void sendquery(String url){
		byte[] sendBuf = new byte[0];
		SendData(url, sendBuf);
	}
	public void senda(String url) {//ReadData
		// Read request: a start byte, 'a', four fixed bytes and a check byte computed over indices
		// 1–5 only. Here 97+94+0+9-83 = 117, so the check byte is 139.
		byte[] sendBuf={1,'a',94,0,9,(byte)(256-83),0};
		sendBuf[6]=(byte) ((256-(char)(sendBuf[1]+sendBuf[2]+sendBuf[3]+sendBuf[4]+sendBuf[5]))%256);
		SendData(url, sendBuf);		
	}

	/**
	 * Write header. Part 0 encodes profileid*PROFILE_LEN+24064 as high and low bytes; with
	 * profileid 0 these are 94 and 0. Parts 1 and 2 use fixed bytes. Any other part leaves bytes
	 * 2–5 at zero. As in senda, the check byte covers indices 1–5.
	 */
	public void sendn(String url, int srsn) {//N
		byte[] sendBuf=new byte[2+5];
		sendBuf[0]=1;
		sendBuf[1]='n';
		if(srsn==0){
		    int spec_len=Config.profileid*Config.PROFILE_LEN+24064;
			sendBuf[2]=(byte) (spec_len/256);
			sendBuf[3]=(byte)(spec_len%256);
			sendBuf[4]=(byte)(0);
			sendBuf[5]=(byte)(256-14);
		}else if (srsn==1){//Ndata
			sendBuf[2]=(byte) ('g');
			sendBuf[3]=(byte)('t');
			sendBuf[4]=(byte)(0);
			sendBuf[5]=(byte)(9);
		}else if (srsn==2) {//ESC default
			sendBuf[2]=(byte) (94);//^
			sendBuf[3]=(byte)(0);
			sendBuf[4]=(byte)(9);
			sendBuf[5]=(byte)(256-83);
		}
		sendBuf[6]=(byte) ((256-(char)(sendBuf[1]+sendBuf[2]+sendBuf[3]+sendBuf[4]+sendBuf[5]))%256);
		SendData(url, sendBuf);
	}
	/**
	 * Part 0 sends a start byte, the 242 profile bytes applyCarData[0..241] and a check byte. Part
	 * 1 sends a start byte, profileid, the four RF values split into two bytes each, and a check
	 * byte over indices 1–9. Any other part leaves the buffer null.
	 */
	public void sendApplyCarData(String url, int srsn){
		byte[] sendBuf;
		// The byte accumulator wraps, so the check byte works out to the 8-bit negative of the
		// summed bytes.
		byte checkData=0;
		int i=1;
		if(srsn==0){
			sendBuf=new byte[244];
			sendBuf[0]=1;//start of heading
			for(i=1;i<243;i++){
				sendBuf[i]=applyCarData[i-1];
				checkData+=sendBuf[i];
			}
			sendBuf[243]=(byte) ((256-checkData)%256);
		}else if(srsn==1){				
			sendBuf=new byte[11];
			sendBuf[0]=1;//start of heading
			sendBuf[1]=(byte)Config.profileid;
			int[] rfMin2=Config.split10To256(RfMin);
			sendBuf[2]=(byte)rfMin2[0];
			sendBuf[3]=(byte)rfMin2[1];
			int[] rfZ2=Config.split10To256(RfZ);
			sendBuf[4]=(byte)rfZ2[0];
			sendBuf[5]=(byte)rfZ2[1];
			int[] rfMax2=Config.split10To256(RfMax);
			sendBuf[6]=(byte)rfMax2[0];
			sendBuf[7]=(byte)rfMax2[1];
			int[] rfZ20=Config.split10To256(RfZ0);
			sendBuf[8]=(byte)rfZ20[0];
			sendBuf[9]=(byte)rfZ20[1];
			for (i = 1; i < 10; i++) {
				checkData += sendBuf[i];
			}
			sendBuf[10]=(byte) ((256-checkData)%256);
		 } else {
			 sendBuf=null;
		 }
		SendData(url, sendBuf);
	}
	public void sendDefaultCarData(String url, int part){
		byte[] sendBuf;
		int i=0;
		byte checkData=0;
		// Part 2 copies defaultCarData from index 200 up to PROFILE_LEN into the start of a
		// 43-byte frame with the check byte at index 42. Unlike sendApplyCarData, no start byte is
		// added.
		if(part==2){
			sendBuf=new byte[2+40+1];
			for(i=200;i<Config.PROFILE_LEN;i++){
				sendBuf[i-200]=defaultCarData[i];
				checkData+=sendBuf[i-200];
			}
			sendBuf[42]=(byte) ((256-checkData)%256);
		}else if (part == 3) {
			// Part 3 sends the four RF values, with RfZ0 raised by 10, and a check byte at index
			// 8.
			sendBuf=new byte[4*2+1];
			int[] Min2=Config.split10To256(RfMin);
			sendBuf[0]=(byte) Min2[0];
			sendBuf[1]=(byte) Min2[1];
			int[] Z2=Config.split10To256(RfZ);
			sendBuf[2]=(byte) Z2[0];
			sendBuf[3]=(byte) Z2[1];
			int[] Max2=Config.split10To256(RfMax);
			sendBuf[4]=(byte) Max2[0];
			sendBuf[5]=(byte) Max2[1];
			int[] Z02=Config.split10To256(RfZ0+10);
			sendBuf[6]=(byte) Z02[0];
			sendBuf[7]=(byte) Z02[1];
			for (i = 0; i < sendBuf.length-1; i++) {
				checkData += sendBuf[i];
			}
			sendBuf[8]=(byte) ((256-checkData)%256);
		}
		else {
			// The remaining parts send 100 bytes starting at part*100, so part 1 covers indices
			// 100–199, followed by the check byte at index 100.
			sendBuf=new byte[2+100-1];
			for(i=0;i<100;i++){
				sendBuf[i+0]=defaultCarData[part*100+i];
				checkData+=sendBuf[i+0];
			}
			sendBuf[100]=(byte) ((256-checkData)%256);
		}
		SendData(url, sendBuf);
	}
	//ESC
	public void sendEscDefaultData(String url){
		byte[] sendBuf = new byte[2479];
		byte sum = 0;
		sendBuf[0] = 1;
		int i = 0;

		for (i = 0; i <= 2476; i++) {
			sendBuf[i + 1] = escDefaultData[i];
			sum += sendBuf[i + 1];
		}


		sendBuf[2478] = (byte) ((256 - sum) % 256);
		SendData(url, sendBuf);
	}

	// Builds the ten car profiles and the ESC settings from receiveInfo
	public ESC initESC()
	{
		// Each profile starts at PROFILE_LEN*i and uses offsets 0–241: single bytes at 0–16 and
		// 21–25, 28 and 29; 16-bit RPM pairs at 17–18, 19–20 and 26–27; throttle data at 30–63;
		// brake data at 64–97; boost data at 98–225; and a 16-byte name at 226–241. Every value is
		// written to both the Cardat and the matching Config array.
		for(int i=0;i<10;i++)
		{
			Cardat cardat=carArray[i];
			cardat.setRunningmode(receiveInfo[Config.PROFILE_LEN*i+0]);
			Config.runningmodeArr[i]=receiveInfo[Config.PROFILE_LEN*i+0];
			cardat.setReversespeed(receiveInfo[Config.PROFILE_LEN*i+1]);
			Config.reversespeedArr[i]=receiveInfo[Config.PROFILE_LEN*i+1];
			cardat.setVoltagecutoff(receiveInfo[Config.PROFILE_LEN*i+2]);
			Config.voltagecutoffArr[i]=receiveInfo[Config.PROFILE_LEN*i+2];
			cardat.setEscoverheat(receiveInfo[Config.PROFILE_LEN*i+3]);
			Config.escoverheatArr[i]=receiveInfo[Config.PROFILE_LEN*i+3];
			cardat.setMotoroverheat(receiveInfo[Config.PROFILE_LEN*i+4]);
			Config.motoroverheatArr[i]=receiveInfo[Config.PROFILE_LEN*i+4];
			cardat.setPrswpoint(receiveInfo[Config.PROFILE_LEN*i+5]);
			Config.prswpointArr[i]=receiveInfo[Config.PROFILE_LEN*i+5];
			cardat.setPunchrate1st(receiveInfo[Config.PROFILE_LEN*i+6]);
			Config.punchrate1stArr[i]=receiveInfo[Config.PROFILE_LEN*i+6];
			cardat.setPunchrate2nd(receiveInfo[Config.PROFILE_LEN*i+7]);
			Config.punchrate2ndArr[i]=receiveInfo[Config.PROFILE_LEN*i+7];
			cardat.setThline(receiveInfo[Config.PROFILE_LEN*i+8]);
			Config.thlineArr[i]=receiveInfo[Config.PROFILE_LEN*i+8];
			cardat.setDragbrake(receiveInfo[Config.PROFILE_LEN*i+9]);
			Config.dragbrakeArr[i]=receiveInfo[Config.PROFILE_LEN*i+9];
			cardat.setBrakestrength(receiveInfo[Config.PROFILE_LEN*i+10]);
			Config.brakestrengthArr[i]=receiveInfo[Config.PROFILE_LEN*i+10];
			cardat.setInitialbrake(receiveInfo[Config.PROFILE_LEN*i+11]);
			Config.initialbrakeArr[i]=receiveInfo[Config.PROFILE_LEN*i+11];
			cardat.setBrswpoint(receiveInfo[Config.PROFILE_LEN*i+12]);
			Config.brswpointArr[i]=receiveInfo[Config.PROFILE_LEN*i+12];
			cardat.setBrakerate1st(receiveInfo[Config.PROFILE_LEN*i+13]);
			Config.brakerate1stArr[i]=receiveInfo[Config.PROFILE_LEN*i+13];
			cardat.setBrakerate2nd(receiveInfo[Config.PROFILE_LEN*i+14]);
			Config.brakerate2ndArr[i]=receiveInfo[Config.PROFILE_LEN*i+14];
			cardat.setBrakeline(receiveInfo[Config.PROFILE_LEN*i+15]);
			Config.brakelineArr[i]=receiveInfo[Config.PROFILE_LEN*i+15];
			if(Config.devs.get(Config.curDev).m_id.contains("")){
				// For matching device IDs, timing values are rescaled by 60/64 with integer
				// division, so 64 becomes 60 and 10 becomes 9.
				cardat.setBoosttiming(receiveInfo[Config.PROFILE_LEN*i+16]*60/64);
				Config.boosttimingArr[i]=receiveInfo[Config.PROFILE_LEN*i+16]*60/64;
				System.out.println("*******************************************");
				System.out.printf("before=%d after=%d\n",receiveInfo[Config.PROFILE_LEN * i + 23],Config.turbotimingArr[i]);
			}
			else{
				cardat.setBoosttiming(receiveInfo[Config.PROFILE_LEN*i+16]);
				Config.boosttimingArr[i]=receiveInfo[Config.PROFILE_LEN*i+16];
			}
			int btstartrpm=Config.merger16Toint10(receiveInfo[Config.PROFILE_LEN*i+17], receiveInfo[Config.PROFILE_LEN*i+18]);
			cardat.setBtstartrpm(btstartrpm);
			Config.btstartrpmArr[i]=btstartrpm;
			int btendrpm=Config.merger16Toint10(receiveInfo[Config.PROFILE_LEN*i+19], receiveInfo[Config.PROFILE_LEN*i+20]);
			cardat.setBtendrpm(btendrpm);
			Config.btendrpmArr[i]=btendrpm;
			cardat.setBtline(receiveInfo[Config.PROFILE_LEN*i+21]);
			Config.btlineArr[i]=receiveInfo[Config.PROFILE_LEN*i+21];
			cardat.setBtbyth(receiveInfo[Config.PROFILE_LEN*i+22]);
			Config.btbythArr[i]=receiveInfo[Config.PROFILE_LEN*i+22];

		if(Config.devs.get(Config.curDev).m_id.contains("")){
				cardat.setTurbotiming(receiveInfo[Config.PROFILE_LEN*i+23]*60/64);
				Config.turbotimingArr[i]=receiveInfo[Config.PROFILE_LEN*i+23]*60/64;
			}
			else{
				cardat.setTurbotiming(receiveInfo[Config.PROFILE_LEN*i+23]);
				Config.turbotimingArr[i]=receiveInfo[Config.PROFILE_LEN*i+23];
			}
			cardat.setTurboactivation(receiveInfo[Config.PROFILE_LEN*i+24]);
			Config.turboactivationArr[i]=receiveInfo[Config.PROFILE_LEN*i+24];
			cardat.setTurbodelay(receiveInfo[Config.PROFILE_LEN*i+25]);
			Config.turbodelayArr[i]=receiveInfo[Config.PROFILE_LEN*i+25];
			int turbostartrpm=Config.merger16Toint10(receiveInfo[Config.PROFILE_LEN*i+26], receiveInfo[Config.PROFILE_LEN*i+27]);
			cardat.setTurbostartrpm(turbostartrpm);
			Config.turbostartrpmArr[i]=turbostartrpm;
			if(Config.devs.get(Config.curDev).m_id.contains("")){
				cardat.setTurboengageslope(receiveInfo[Config.PROFILE_LEN*i+28]*60/64);
				Config.turboengageslopeArr[i]=receiveInfo[Config.PROFILE_LEN*i+28]*60/64;
				cardat.setTurbodisendslope(receiveInfo[Config.PROFILE_LEN*i+29]*60/64);
				Config.turbodisendslopeArr[i]=receiveInfo[Config.PROFILE_LEN*i+29]*60/64;
			}
			else{
				cardat.setTurboengageslope(receiveInfo[Config.PROFILE_LEN*i+28]);
				Config.turboengageslopeArr[i]=receiveInfo[Config.PROFILE_LEN*i+28];
				cardat.setTurbodisendslope(receiveInfo[Config.PROFILE_LEN*i+29]);
				Config.turbodisendslopeArr[i]=receiveInfo[Config.PROFILE_LEN*i+29];
			}
			int[] thdata=new int[34];
			for(int k=0;k<34;k++){
				thdata[k]=receiveInfo[Config.PROFILE_LEN*i+29+1+k];
			}
			cardat.setThdata(thdata);
			Config.thdataArr[i]=thdata;
			int[] bkdata=new int[34];
			for(int k=0;k<34;k++){
				bkdata[k]=receiveInfo[Config.PROFILE_LEN*i+29+34+1+k];
			}
			cardat.setBkdata(bkdata);
			Config.bkdataArr[i]=bkdata;
			int[] btdata=new int[128];
			for(int k=0;k<128;k++){
				btdata[k]=receiveInfo[Config.PROFILE_LEN*i+29+34+34+1+k];
			}
			cardat.setBtdata(btdata);
			Config.btdataArr[i]=btdata;
			byte[] name=new byte[16];
			for(int k=0;k<16;k++){
				name[k]=(byte) receiveInfo[Config.PROFILE_LEN*i+29+34+34+128+1+k];
			}
			cardat.setName(name);
			Config.nameArr[i]=name;
			Config.profileNameArr[i]=Config.carNameToString(name);
		}
		Config.defaultCar = carArray;

		// The profile block is followed by global fields from index 2420: the active profile, four
		// RF values and the 48 bytes of Sbuf.
		carMode=receiveInfo[2420];
		Config.profileid=carMode;

		System.out.println("=====now carMode:"+carMode+"=====");
		RfMin=Config.merger16Toint10(receiveInfo[2421], receiveInfo[2422]);
		RfZ=Config.merger16Toint10(receiveInfo[2423], receiveInfo[2424]);
		RfMax=Config.merger16Toint10(receiveInfo[2425], receiveInfo[2426]);
		RfZ0=Config.merger16Toint10(receiveInfo[2427], receiveInfo[2428]);

		for(int i=0;i<Sbuf.length;i++)
			Sbuf[i]=(byte) receiveInfo[2429+i];
		// The static esc object is changed in place and returned. Config.defaultCar and
		// Config.carArrayRead end up pointing to the same carArray.
		esc.setCardat(carArray);

		esc.setCarMode(carMode);
		esc.setRfMin(RfMin);
		esc.setRfZ(RfZ);
		esc.setRfMax(RfMax);
		esc.setRfZ0(RfZ0);
		esc.setSbuf(Sbuf);

		Config.carArrayRead = esc.getCardat();
		return esc;
	}
	/**
	 * Called once from a static field initialiser to create the ten profile objects.
	 */
	public static Cardat[] initCar10(){
		Cardat[] pCardat = new Cardat[10];
		pCardat[0] = new Cardat();
		pCardat[1] = new Cardat();
		pCardat[2] = new Cardat();
		pCardat[3] = new Cardat();
		pCardat[4] = new Cardat();
		pCardat[5] = new Cardat();
		pCardat[6] = new Cardat();
		pCardat[7] = new Cardat();
		pCardat[8] = new Cardat();
		pCardat[9] = new Cardat();		
		return pCardat;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and exits the process, which also discards the static state
		// and the network thread. Other keys return false and are not consumed.
		if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
			finish();
			System.exit(0);
		}
		return false;
	}

	/**
	 * Falls back to "0.00" if the package lookup fails.
	 */
	public String getVersion() {  
		try {  
			PackageManager manager = this.getPackageManager();  
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
			return info.versionName;  
		} catch (Exception e) {  
			e.printStackTrace();  
			return "0.00";  
		}  
	}
	
	public static String nowLanguage="";
	/**
	 * Only the first entry of this array is ever compared, in inLanArray.
	 */
	public static String[] lanArray={"","","",""};
	/**
	 * Reads the language and the lower-cased country of the default locale; the branches below can
	 * replace the language before it is returned.
	 */
	public static String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toLowerCase();
		if ("".equals(language)) {
			if ("".equals(country)) {
				language="";
			} else if ("".equals(country)) {
				language="";
			}
		} else if ("".equals(language)) {
			language="";
		}
		return language;
	}
	public static String nowMachineVersion="";
	public static String beforeUpdateVersion="";
	public static String targetVersion="";
	/**
	 * When true, the next ID reply sends 'p' and the next 'Y' in MESSAGE_READ verifies the
	 * download. It is cleared when the checksum is sent or on OPERATOR_FAIL.
	 */
	public static boolean isGetUpdInfo=false;
	/**
	 * Posts the device ID and blocks the calling thread for up to 3 s to connect and 3 s per
	 * socket read. A 200 response with a body longer than two characters is parsed into the
	 * upgrade arrays.
	 */
	public static void getUpdInfo() {

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("", Config.devs.get(Config.curDev).m_id));
		Log.e("snid", "snid str:"+Config.devs.get(Config.curDev).m_id);
		
		HttpPost httpRequest = new HttpPost("");
		DefaultHttpClient httpclient=new DefaultHttpClient();
		HttpParams httpParams =httpclient.getParams();
		int TIMEOUT_MILLISEC = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT_MILLISEC);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(values,HTTP.UTF_8));
			HttpResponse httpResponse=httpclient.execute(httpRequest);

			System.out.println("in get list:"+httpResponse.getStatusLine().getStatusCode());
			if(httpResponse.getStatusLine().getStatusCode()  ==200){
          String versionStr = EntityUtils.toString(httpResponse.getEntity());
          System.out.println("length:"+versionStr.length());
          System.out.println("version string:"+versionStr);
					if (versionStr.length() > 2) {
						parseJson(versionStr);
						isUpdData = true;
					}else
						isUpdData=false;
			}else{
				Toast.makeText(startAct, "get upgrade list fail", Toast.LENGTH_LONG).show();
				isUpdData=false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(startAct, "get upgrade list fail", Toast.LENGTH_LONG).show();
			Log.e("getUpd list", "exception in get list");
		}
	}

	public static void parseJson(String versionStr) throws JSONException {
		// A malformed top-level list throws to the caller before any arrays are replaced.
		JSONArray jsonArray=new JSONArray(versionStr);

		uArrayId=new int[jsonArray.length()];
		uArrayVersion=new String[jsonArray.length()];
		uArrayMemo=new String[jsonArray.length()];
		uArrayUrl=new String[jsonArray.length()];
		uArrayChecksum=new int[jsonArray.length()];
		uArrayMemo2=new String[jsonArray.length()][lanArray.length];

		try {
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				// The memo field has its first character removed by JSONTokener and is wrapped in
				// brackets, so it can be parsed as an array of objects.
				String memoStr = "["+JSONTokener(jsonObject.getString("memo"))+"]";
				System.out.println("memo string:"+memoStr);
				JSONArray memoArray=new JSONArray(memoStr);
				for(int j=0;j<memoArray.length();j++){
					JSONObject jsonObject2 = memoArray.getJSONObject(j);
					String firstMemo = jsonObject2.getString("");
					String secondMemo = jsonObject2.getString("");
					String thirdMemo = jsonObject2.getString("");
					String fourthMemo = jsonObject2.getString("");
					// Each memo object supplies four strings, stored in row i at columns j to j+3.
					uArrayMemo2[i][j+0] = firstMemo;
					uArrayMemo2[i][j+1] = secondMemo;
					uArrayMemo2[i][j+2] = thirdMemo;
					uArrayMemo2[i][j+3] = fourthMemo;
				}
				int Id=jsonObject.getInt("");
				String version=jsonObject.getString("version");
				String memo=jsonObject.getString("memo");
				String download_url=jsonObject.getString("download_url");
				int checksum=jsonObject.getInt("checksum");
				System.out.println(""+i+"--version:"+version+",memo:"+memo);
				uArrayId[i]=Id;
				uArrayVersion[i]=""+version;
				uArrayUrl[i]=download_url;
				uArrayChecksum[i]=checksum;
			}
		} catch (Exception e) {
			startTips.setMessage("Get upgrade data failed");
			startTips.show();
			e.printStackTrace();
		}

	}
	/**
	 * Returns the input without its first character when it starts with the prefix. A null input
	 * is returned unchanged.
	 */
	public static String JSONTokener(String in){
		if(in!=null && in.startsWith("")){
			return in.substring(1);
		}
		return in;
	}
	/**
	 * Downloads the firmware from the URL of the entry chosen in MainActivity.upgrateId. The body
	 * is stored one char per character, and the checksum and chunking code later narrow each char
	 * to a byte.
	 */
	public static void getUpdData(){
		String downloadDataUrl=uArrayUrl[MainActivity.upgrateId];
		System.out.println("update url:"+downloadDataUrl);
		HttpPost httpRequest = new HttpPost(downloadDataUrl);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("", ""));
		DefaultHttpClient httpclient=new DefaultHttpClient();
		HttpParams httpParams =httpclient.getParams();
		int TIMEOUT_MILLISEC = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		httpclient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, TIMEOUT_MILLISEC);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(values,HTTP.UTF_8));
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			System.out.println("get upd data:"+ httpResponse.getStatusLine().getStatusCode());

			if(httpResponse.getStatusLine().getStatusCode() ==200){
				String	updStr=EntityUtils.toString(httpResponse.getEntity());
				updateData=updStr.toCharArray();

				isUpdData=true;
			}
			else{
				MainActivity.updProDlog.setMessage("Get upgrade data failed");
				isUpdData=false;
			}

		} catch (Exception e) {
			Log.e("getUpd Data", "exception in get data");
			e.printStackTrace();
			MainActivity.updProDlog.setMessage("Get upgrade data failed");
		}
	}

	/**
	 * Compares only the first element, ignoring case. An empty array gives false.
	 */
	public static boolean inLanArray(String str[], String targetLanguage){
		if(str.length>0){
			if(str[0].equalsIgnoreCase(targetLanguage))
				return true;
		}
		return false;
	}
	/**
	 * Set by a 'P' reply and read by the delayed check that runs 5 s after the checksum is sent.
	 */
	public static boolean updResult=false;

}
