/*
 * Lets the user edit the current profile's 64-point boost curve as a line chart and send it to the
 * device. onCreate decodes Config.btdataArr[Config.profileid] into screen y coordinates in ydata.
 * It stores two values per point and shares the same array as Config.boostYdata, then draws it in
 * a BoostCView. The arrow buttons, tapped or held for repeat, either move the selected point or
 * raise and lower it while pushing neighbours to keep the curve monotone, and each edit re-encodes
 * points back into Config.btdataArr. OK marks the curve applied and, when a device was found,
 * hands the packet from Config.sendApplyCarData to StartPage and queries the device 1100 ms later.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BoostChart extends Activity {
	
	/**
	 * checkedPoint is the index of the selected point, and the rpm pair is the profile's curve
	 * range used for labels and readouts.
	 */
	private int checkedPoint,booststartrpm,boostendrpm;
	private BoostCView boostCView,boostc;
	private LinearLayout boost_chartview;
	private int[] xdata;
	/**
	 * Screen y per point: a smaller y is higher on the chart and means a higher rpm, and index 0
	 * is held at Config.boostYpoint.
	 */
	private int[] ydata;
	private String[] ylabel=new String[8];
	/**
	 * Nine x-axis labels spread over point numbers 1 to 64.
	 */
	private String[] xlabel=new String[]{"1","9","17","25","33","41","49","57","64"};
	private Button upbtn,downbtn,leftbtn,rightbtn,boost_back,boost_ok,boost_default;
	private longPressButton upbtnLong,downbtnLong,leftbtnLong,rightbtnLong;
	private TextView boost_showtv;
	private int toDefX[];
	/**
	 * Filled by the Default button; it then becomes ydata and Config.boostYdata, so later edits
	 * write into this array.
	 */
	private int toDefY[];
	/**
	 * validPoint is the profile's count of editable points; once moved, the selection stays within
	 * 1..validPoint-2.
	 */
	private int yMin,yMax,validPoint;
	/**
	 * Stays 0 until OK is pressed; the back button reads it to decide the profile's btlineArr
	 * flag.
	 */
	private int isBtOk=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boostchart);
		toDefY = new int[64];
		this.boost_chartview = (LinearLayout) findViewById(R.id.boost_chartview);
		upbtnLong = (longPressButton) this.findViewById(R.id.upbtn);
		upbtn=upbtnLong;
		upbtnLong.setRepeatListener(new upbtnListener(), MainActivity.longPressTime);
		rightbtnLong = (longPressButton) this.findViewById(R.id.rightbtn);
		rightbtn=rightbtnLong;
		rightbtnLong.setRepeatListener(new rightbtnListener(), MainActivity.longPressTime);
		leftbtnLong = (longPressButton) this.findViewById(R.id.leftbtn);
		leftbtn=leftbtnLong;
		leftbtnLong.setRepeatListener(new leftbtnListener(), MainActivity.longPressTime);
		downbtnLong = (longPressButton) this.findViewById(R.id.downbtn);
		downbtn=downbtnLong;
		downbtnLong.setRepeatListener(new downbtnListener(), MainActivity.longPressTime);
		boost_showtv=(TextView)findViewById(R.id.boost_showtv);
		boost_back=(Button)findViewById(R.id.boost_linechart_back);
		boost_default=(Button)findViewById(R.id.boost_linechart_default);
		boost_ok=(Button)findViewById(R.id.boost_linechart_ok);
		
		validPoint=Config.boosttimingArr[Config.profileid];
		// The selection starts at validPoint-2, and a count of 2 or less sets both to 0, where
		// neither the left nor the right button can move it.
		checkedPoint=validPoint-2;
		if(checkedPoint<=0){
			checkedPoint=0;
			validPoint=0;
		}
		booststartrpm=Config.btstartrpmArr[Config.profileid];
		boostendrpm=Config.btendrpmArr[Config.profileid];
		ylabel=this.getylabel(booststartrpm, boostendrpm);
		xdata=Config.getBtXdata();
		int[] btdata_e=Config.btdataArr[Config.profileid];
		// keep each stored point (two bytes) no larger than the next one
		for(int i=0;i<btdata_e.length;i+=2){
			// The bounds skip point 0 and keep the next point inside the array.
			if(i<(btdata_e.length-4)&&i!=0&&(Config.merger16Toint10(btdata_e[i], btdata_e[i+1])>Config.merger16Toint10(btdata_e[i+2], btdata_e[i+3]))){
				Log.e(" in if", " m="+i+"  "+btdata_e[i+2]);
				btdata_e[i]=btdata_e[i+2];
				btdata_e[i+1]=btdata_e[i+3];
			}
		}
		int[] tempydate=new int[64];
		
		// convert the stored rpm values to chart y coordinates, clamped to the chart area
		for (int i=0;i<tempydate.length;i++) {
			int mdata=Config.merger16Toint10(btdata_e[i*2], btdata_e[i*2+1]);
			// Points before validPoint-1 whose rpm is below the end rpm use the first formula; all
			// others, including stored values at or above boostendrpm, use the second, and both
			// results are clamped next.
			if(mdata<boostendrpm&&i<(validPoint-1)){
				tempydate[i]=(Config.boostYpoint-Config.boostYlength)*2+Config.toBtChartData(mdata);
			}else{
				tempydate[i]=(Config.boostYpoint-Config.boostYlength)-Config.toBtChartData(mdata);
			}
			// The band is [top, boostYpoint] with top = boostYpoint-boostYlength, the end-rpm
			// edge; a stored zero also snaps to top.
			if(tempydate[i]>Config.boostYpoint){
				tempydate[i]=Config.boostYpoint;
			}
			if(tempydate[i]<(Config.boostYpoint-Config.boostYlength)||mdata==0){
				tempydate[i]=Config.boostYpoint-Config.boostYlength;
			}
		}
		// Point 0 sits on the bottom edge, which showCoordinate reports as the start rpm.
		tempydate[0]=Config.boostYpoint;
		ydata =tempydate;
		// Only the reference is assigned, so in-place edits to ydata are seen through
		// Config.boostYdata too.
		Config.boostYdata=ydata;
		yMin=(Config.boostYpoint-Config.boostYlength);
		yMax=Config.boostYpoint;
		boostCView=new BoostCView(BoostChart.this);
		boostCView.SetInfo(xlabel,ylabel,xdata,ydata,checkedPoint,"");
		boostc=new BoostCView(BoostChart.this);
		showCoordinate(checkedPoint);
		boost_chartview.removeAllViews();
		boost_chartview.addView(boostCView,  
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT); 
		boost_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving without OK sets the profile's btlineArr flag to 1; OK sets it to 0.
				if(isBtOk==0){
					Config.btlineArr[Config.profileid]=1;
				}
				BoostChart.this.finish();
				// The running MainActivity, if any, is finished and a new one started, so the main
				// screen is rebuilt on return.
				if(MainActivity.mainAct!=null){
					MainActivity.mainProDlog.dismiss();
					MainActivity.mainAct.finish();
				}
				Intent intent= new Intent();  
				intent.setClass(BoostChart.this, MainActivity.class);  
				startActivity(intent);
			}
		});
		boost_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast =Toast.makeText(BoostChart.this, getResources().getString(R.string.waitmsg),
								Toast.LENGTH_SHORT);
				toast.show();
				toDefX=Config.getBtXdata();
				// Builds a straight ramp: with boostYlength 460 and validPoint 12 the step is 46,
				// so point 1 sits at top+414, point 9 at top+46, points 10 and up at top, and
				// point 0 at boostYpoint.
				int boostY=Config.boostYlength/(validPoint-2);
				for (int i = 1; i < toDefY.length; i++) {
					if(i<(validPoint-2)){
						toDefY[i]=Config.boostYpoint-Config.boostYlength+(validPoint-i-2)*boostY;
					}else{
						toDefY[i]=Config.boostYpoint-Config.boostYlength;
					}
				}
				toDefY[0]=Config.boostYpoint;
				Config.boostYdata=toDefY;
				ydata=toDefY;
				// Each point is re-encoded as a pair at 2i and 2i+1, the same layout onCreate
				// merges back with merger16Toint10.
				for (int i = 0; i < 64; i++) {
					int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
					Config.btdataArr[Config.profileid][i*2]=hiLo[0];
					Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
				}
				reDrawByChecked(xlabel, ylabel, toDefX, toDefY, checkedPoint,"");
				showCoordinate(checkedPoint);
			}
		});
		upbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raising moves the point 2 pixels up (higher rpm); later points up to
				// validPoint-1 are pulled up so none lies below it, and y values under top-1 snap
				// back to top.
				ydata[checkedPoint]=ydata[checkedPoint]-2;
				for (int i = validPoint-1; i >= checkedPoint; i--) {
					if(ydata[i]>ydata[checkedPoint]){
						ydata[i]=ydata[checkedPoint];
					}
					if(ydata[i]<((Config.boostYpoint-Config.boostYlength)-1)){
						ydata[i]=Config.boostYpoint-Config.boostYlength;
					}
					Config.boostYdata[i]=ydata[i];
				}
				ydata[0]=Config.boostYpoint;
				Config.boostYdata=ydata;
				for (int i = 0; i < 64; i++) {
					int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
					Config.btdataArr[Config.profileid][i*2]=hiLo[0];
					Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
				}
				reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"up");
				showCoordinate(checkedPoint);
			}
		});
		downbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowering moves the point 2 pixels down; points 1..checkedPoint are pushed down
				// so none lies above it, and values at or past boostYpoint are capped there.
				ydata[checkedPoint]=ydata[checkedPoint]+2;
				for (int i =  1; i <= checkedPoint; i++) {
					if(ydata[i]<ydata[checkedPoint]){
						ydata[i]=ydata[checkedPoint];
					}
					if(ydata[i]>(Config.boostYpoint-1)){
						ydata[i]=Config.boostYpoint;
					}
					Config.boostYdata[i]=ydata[i];
				}
				ydata[0]=Config.boostYpoint;
				Config.boostYdata=ydata;
				for (int i = 0; i < 64; i++) {
					int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
					Config.btdataArr[Config.profileid][i*2]=hiLo[0];
					Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
				}
				reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"down");
				showCoordinate(checkedPoint);
			}
		});
		rightbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right button moves the selection to a higher index, at most validPoint-2. A
				// selection at 0 stays put.
				if(checkedPoint<validPoint-2&&checkedPoint>0){
					checkedPoint++;
				}
				Config.checkedPoint=checkedPoint;
				reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"");
				showCoordinate(checkedPoint);
			}
		});
		leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left button moves the selection to a lower index, never below 1.
				if(checkedPoint>1&&checkedPoint<=validPoint-1){
					checkedPoint--;
				}
				Config.checkedPoint=checkedPoint;
				reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"");
				showCoordinate(checkedPoint);
			}
		});
		boost_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast toast =Toast.makeText(BoostChart.this, getResources().getString(R.string.waitmsg),
								Toast.LENGTH_LONG);
				toast.show();
				isBtOk=1;
				Config.btlineArr[Config.profileid]=0;
				// Writes every point of the current curve, so the packet built below reflects all
				// edits.
				for (int i = 0; i < Config.boostYdata.length; i++) {
					int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
					Config.btdataArr[Config.profileid][i*2]=hiLo[0];
					Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
				}
				// Without a found device only the tip dialog shows; otherwise the progress dialog
				// shows while StartPage counters and RF values are reset for the apply exchange.
				if(StartPage.isFindESC=="NO"){
					MainActivity.mainTips.show();
				}else{
					MainActivity.mainProDlog.show();
					final byte[] senddata = Config.sendApplyCarData();
					StartPage.afterInit = 0;
					StartPage.defaultCarCount = 30;
					StartPage.escDefaultCount = 30;
					StartPage.applyCarCount = 0;
					StartPage.applyCarData = senddata;
					StartPage.RfMin = Config.RF_MIN;
					StartPage.RfZ = Config.RF_Z;
					StartPage.RfMax = Config.RF_MAX;
					StartPage.RfZ0 = Config.deadbandNow;
					Config.CUR_STATE = Config.SET_DATA;
					// The query runs 1100 ms after the click on the main thread, with Config.STEP
					// reset to 0 first.
					Handler qh=new Handler();
					qh.postDelayed(new Runnable() {
						@Override
						public void run() {
							Config.STEP = 0;
							StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
						}
					}, 1100);
				}
			}
		});
	}
	
	/*
     * Eleven evenly spaced rpm labels from startRpm towards endRpm
     */
        public String[] getylabel(int startRpm, int endRpm){
		     String[] ylab;
		     // The step is truncated, so the last label can fall short of endRpm. For example, 1000
		     // to 6005 gives a step of 500 and ends at 6000.
		     int step = (endRpm-startRpm)/10;
		     ylab = new String[11];
		     for(int i=0;i<11;i++){
		    	 ylab[i] = String.valueOf(startRpm+step *i);
		     }
		     return ylab;
      }
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	// Back finishes the activity without the btlineArr update done by the back button; every key
	// returns false.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	this.finish();
	   return false;  
	  } else {  
	   return false;  
	}
	} 
	class upbtnListener implements RepeatListener{
		
		@Override
		public void onRepeat(View view, long howlong, int repet) {
			ydata[checkedPoint]=ydata[checkedPoint]-2;
			for (int i = validPoint-2; i >= checkedPoint; i--) {
				if(ydata[i]>ydata[checkedPoint]){
					ydata[i]=ydata[checkedPoint];
				}
				if(ydata[i]<((Config.boostYpoint-Config.boostYlength)-1)){
					ydata[i]=Config.boostYpoint-Config.boostYlength;
				}
				Config.boostYdata[i]=ydata[i];
				int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
				Config.btdataArr[Config.profileid][i*2]=hiLo[0];
				Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
			}
			ydata[0]=Config.boostYpoint;
			reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"up");
			showCoordinate(checkedPoint);
		}
	
	}
	class rightbtnListener implements RepeatListener{
		
		@Override
		public void onRepeat(View view, long howlong, int repet) {
			if(checkedPoint<validPoint-2&&checkedPoint>0){
				checkedPoint++;
			}
			Config.checkedPoint=checkedPoint;
			reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"");
			showCoordinate(checkedPoint);
		}
	
	}
	class leftbtnListener implements RepeatListener{
		
		@Override
		public void onRepeat(View view, long howlong, int repet) {
			if(checkedPoint>1&&checkedPoint<=validPoint-1){
				checkedPoint--;
			}
			Config.checkedPoint=checkedPoint;
			reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"");
			showCoordinate(checkedPoint);
		}
	
	}
	class downbtnListener implements  RepeatListener{
		
		@Override
		public void onRepeat(View view, long howlong, int repet) {
			ydata[checkedPoint]=ydata[checkedPoint]+2;
			for (int i =  1; i <= checkedPoint; i++) {
				if(ydata[i]<ydata[checkedPoint]){
					ydata[i]=ydata[checkedPoint];
				}
				if(ydata[i]>(Config.boostYpoint-1)){
					ydata[i]=Config.boostYpoint;
				}
				Config.boostYdata[i]=ydata[i];
				int[] hiLo=Config.split10To256(Config.toBtsendYdata(i));
				Config.btdataArr[Config.profileid][i*2]=hiLo[0];
				Config.btdataArr[Config.profileid][i*2+1]=hiLo[1];
			}
			reDrawByChecked(xlabel, ylabel, xdata, ydata, checkedPoint,"down");
			showCoordinate(checkedPoint);
			
		}
	
	}
	/**
	 * Converts the point's y back to rpm at a fixed rpm-per-pixel rate chosen by screen height.
	 * Example: start 1000, end 7400, height 1080 gives 6400/640 = 10, so y = top+100 reads
	 * 7400-1000 = 6400. The range is divided first, so its remainder is dropped.
	 */
	public void showCoordinate(int point){
		int rpmbt=0 ;
		if(StartPage.screenHeight >= 1080 ){
			rpmbt=boostendrpm-(ydata[point]-(Config.boostYpoint-Config.boostYlength))*((boostendrpm-booststartrpm)/640);
		}else if(StartPage.screenHeight >= 720 ){
			rpmbt=boostendrpm-(ydata[point]-(Config.boostYpoint-Config.boostYlength))*((boostendrpm-booststartrpm)/460);
		}else{
			rpmbt=boostendrpm-(ydata[point]-(Config.boostYpoint-Config.boostYlength))*((boostendrpm-booststartrpm)/328);
		}
		// Points at or below point 0's height read as the start rpm, and points at or above point
		// 63's read as the end rpm; the label shows a 1-based point number.
		if(ydata[point]>=ydata[0]){
			rpmbt=booststartrpm;
		}else if(ydata[point]<=ydata[63]){
			rpmbt=boostendrpm;
		}
		boost_showtv.setText("X:"+(point+1)+",Y:"+rpmbt);
	}
	/**
	 * Re-adds the same BoostCView after updating its data, so the chart redraws with the new
	 * selection and curve.
	 */
	public void reDrawByChecked(String[] xlabel,String[] ylabel,int[] xdata,int[] ydata , int checkedPoint,String function){
		boost_chartview.removeAllViews();
		boost_chartview.addView(BoostRedraw(xlabel,ylabel,xdata,ydata,checkedPoint,function),
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
	}
	public View BoostRedraw(String[] xlabel,String[] ylabel,int[] xdata,int[] ydata , int checkedPoint,String function){
		
		// function carries "up", "down" or "" from the caller into the view.
		boostCView.SetInfo(xlabel,ylabel,xdata,ydata,checkedPoint,function);
		return boostCView;
		
	}public void listenBtButton(){
		
		// When called, replaces the OK handler from onCreate with one that shows a toast instead
		// of the dialogs. It neither re-encodes the curve nor sets isBtOk, btlineArr, CUR_STATE or
		// STEP.
		boost_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StartPage.isFindESC=="NO"){
					Toast toast =Toast.makeText(BoostChart.this, getResources().getString(R.string.tipsmsg),
							Toast.LENGTH_LONG);
					toast.show();
				}else{
					Toast toast =Toast.makeText(BoostChart.this, getResources().getString(R.string.waitmsg),
							Toast.LENGTH_LONG);
					toast.show();
					
					final byte[] senddata = Config.sendApplyCarData();
					StartPage.afterInit = 0;
					StartPage.defaultCarCount = 30;
					StartPage.escDefaultCount = 30;
					StartPage.applyCarCount = 0;
					StartPage.applyCarData = senddata;
					StartPage.RfMin = Config.RF_MIN;
					StartPage.RfZ = Config.RF_Z;
					StartPage.RfMax = Config.RF_MAX;
					StartPage.RfZ0 = Config.deadbandNow;
					Handler qh=new Handler();
					qh.postDelayed(new Runnable() {
						@Override
						public void run() {
							StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
						}
					}, 1100);
				}
			
			}
		});
	}
}
