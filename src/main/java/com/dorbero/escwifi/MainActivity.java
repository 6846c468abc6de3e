/*
 * Edits the settings of one ESC, the one Config.devs.get(Config.curDev) names, through six tabs
 * that are inflated into a single container and rebound on every switch. Each tab's initX method
 * binds its widgets, attaches listeners and then calls initXFromConfig. Because the listeners are
 * attached first, the values that call sets run them and write straight back into the Config
 * arrays indexed by Config.profileid. Every later widget change writes its Config slot at once, so
 * Config, not the widgets, holds the edit state; fields such as boosttiming or turbodelay are
 * working copies loaded when a tab opens. Read, Apply and Default prime StartPage's counters and
 * data, then after 1100 ms set Config.CUR_STATE and call StartPage.sendquery with the device's
 * address. Long-press steppers pair a click handler with a RepeatListener class that applies the
 * same rules, so a change to one belongs in its twin.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * Static members such as mainAct, the dialogs and upgrateBtn can be reached from other classes.
 * mainAct points at the newest instance, because each onCreate reassigns it.
 */
public class MainActivity extends Activity {

    public static MainActivity mainAct;
    private LinearLayout mainview;
    private TextView textlist;
    public static boolean isGetUInfo = true;
    public static ProgressBar mainProgressBar;
    /**
     * Wait dialog shown before each device request started from this screen. It is reused across
     * requests, so each caller sets its message again before showing it.
     */
    public static ProgressDialog mainProDlog;
    /**
     * Builder reused for every notice. Each show() builds a new dialog from it. Callers set the
     * message first, since an earlier caller may have left a different one.
     */
    public static AlertDialog.Builder mainTips;
    /**
     * Not assigned in this class. listenUpgrateButton dereferences it, so it must be set before
     * that method runs.
     */
    public static Button upgrateBtn;

    public RadioButton radiov1, radiov2;
    private RadioGroup radioGroup;

    private RadioButton generalTab, throttleTab, brakeTab, boostTab, turboTab, firmwareTab;

    /**
     * Field initialisers run during construction, so Config.getCarName runs before onCreate and
     * must already hold the names. The rename dialog edits entries in place and hands this array
     * to each new profile adapter.
     */
    private String[] profileArray = profileArray();
    /**
     * Read only when a rename is left empty, to restore the name at the current profile's index.
     */
    private String[] defaultProfile = defaultProfile();
    private ArrayAdapter profileadapter;
    private ArrayAdapter defaultAdapter;
    private Spinner profilespinner;
    private Spinner runningmodeSpinner;
    private ArrayAdapter runningmodeAdapter;
    private Spinner escoverheadSpinner;
    private ArrayAdapter escoverheadAdapter;
    private Spinner motoroverheadSpinner;
    private ArrayAdapter motoroverheadAdapter;
    private Spinner turbomethod_spinner;
    private ArrayAdapter turbomethodAdapter;

    private Button general_rename_btn, general_default_btn;
    private RadioGroup motordirection_rg;
    private RadioButton motor_normal, motor_reverse;

    private SeekBar reversespeed_seekbar, voltagecutoff_seekbar;
    private CheckBox autoCheck, disCheck;
    private TextView reversespeed_value_tv, voltagecutoff_title_tv, voltagecutoff_value_tv;
    /**
     * Stored reverse-speed value for the open profile. Bar progress 0 stands for 63, so the bar
     * covers 63 and up.
     */
    private int reversespeed_value;
    /**
     * Cutoff in tenths of a volt, e.g. 64 shows as 6.4V. A stored 0 goes with a ticked disable
     * box.
     */
    private int voltagecutoff_value;
    private EditText rename_et;

    private SeekBar punchpoint_seekbar, firststage_seekbar, secondstage_seekbar, deadband_seekbar, ratepoint_seekbar, drag_seekbar, strength_seekbar;

    private TextView punchpoint_sbvalue_tv, firststage_sbvalue_tv, secondstage_sbvalue_tv, deadband_value_tv, ratepoint_percent_value, drag_percent_value, strength_percent_value;
    private int punchpoint_value;
    private int firststage_value, secondstage_value;

    /**
     * Signal limits in microseconds, computed in initThrottle and used only for its labels.
     */
    private double deadbandMax, deadbandMid, deadbandMin;
    /**
     * Values taken when the strength dialog opens; its Undo button writes them back.
     */
    private int strengthBrakeDlg, brswpointDlg;
    private TextView deadband_left_tv, deadband_start_tv, deadband_mid_tv, deadband_end_tv;
    private TextView status_green_tv;
    private RadioGroup thinputcurve_rg, brakeinputcurve_rg;
    private RadioButton thinputcurve_line, thinputcurve_custon;

    private RadioButton brakeinputcurve_line, brakeinputcurve_custon;

    private SeekBar firstbrake_seekbar, secondbrake_seekbar;
    private TextView firstbrake_value_tv, secondbrake_value_tv;
    /**
     * Working copy for the initial-brake steppers. A Config value of 128 or -1 is shown as the
     * drag-brake text, and the steppers count on from 0 in either case.
     */
    private int initialbrake;
    /**
     * Values taken when the drag dialog opens; Undo writes them back to Config and to
     * initialbrake.
     */
    private int initialBrakeDlg, drageBrakeDlg;
    private TextView initalbrake_value_tv;
    /**
     * Copy of brakelineArr taken in initBrake. initBrakeFromConfig reads this copy, so later
     * writes to brakelineArr show only after the tab is rebuilt.
     */
    private int brakeline;
    private longPressButton initialbrake_minus_btn_long, initialbrake_plus_btn_long;
    private Button initialbrake_minus_btn, initialbrake_plus_btn, drag_initial_btn, strength_point_btn;
    /**
     * Index into StartPage's uArray lists. The firmware spinner sets it and the upgrade click
     * reads it, so it must stay inside those arrays.
     */
    public static int upgrateId;

    private longPressButton boosttiming_minus_btn_long, boosttiming_plus_btn_long, booststartrpm_minus_btn_long, booststartrpm_plus_btn_long, boostendrpm_minus_btn_long, boostendrpm_plus_btn_long;
    private Button boosttiming_minus_btn, boosttiming_plus_btn, booststartrpm_minus_btn, booststartrpm_plus_btn, boostendrpm_minus_btn, boostendrpm_plus_btn;
    private RadioGroup boostslope_rg, boostth_rg;
    private RadioButton boostslope_yes, boostslope_no, boostth_yes, boostth_no;
    /**
     * Working copies of the boost settings, loaded from Config in initBoost. Each stepper changes
     * the copy, clamps it and then stores it.
     */
    private int boosttiming, booststart, boostend, boostslope, btbyth;
    private TextView boosttiming_value_tv, booststartrpm_value_tv, boostendrpm_value_tv;

    private longPressButton turbotiming_minus_btn_long, turbotiming_plus_btn_long, turbodelay_minus_btn_long, turbodelay_plus_btn_long, turborpm_minus_btn_long, turborpm_plus_btn_long, turbodisengage_minus_btn_long, turbodisengage_plus_btn_long, turboengage_minus_btn_long, turboengage_plus_btn_long;
    private Button turbotiming_minus_btn, turbotiming_plus_btn, turbodelay_minus_btn, turbodelay_plus_btn, turborpm_minus_btn, turborpm_plus_btn, turbodisengage_minus_btn, turbodisengage_plus_btn, turboengage_minus_btn, turboengage_plus_btn;
    /**
     * Working copies of the turbo settings, loaded from Config in initTurbo. turbomethodid holds
     * the stored activation index that the method spinner is set to.
     */
    private int turbotiming, turbostartrpm, turboengageslope, turbodisendslope, turbomethodid, turboactivation;
    /**
     * Delay in seconds: the stored value in hundredths divided by 100, e.g. 25 gives 0.25.
     */
    private double turbodelay;
    private TextView turbotiming_value_tv, turbodelay_value_tv, turborpm_value_tv, turbodisengage_value_tv, turboengage_value_tv, devicetype_value_tv, softwareversion_value_tv, hardwareversion_value_tv;
    /**
     * Whole-number and two-place patterns. myFormat rounds the deadband end labels.
     */
    DecimalFormat myFormat = new DecimalFormat("0");
    DecimalFormat myFormatTwo = new DecimalFormat("0.00");
    private EditText information_et;
    private ArrayAdapter upgrateVerAdapter;
    private Spinner upgrateversion_spinner;
    public static ProgressDialog updProDlog;

    /**
     * Repeat interval passed to every setRepeatListener call, so changing it retimes all
     * long-press steppers together.
     */
    public static int longPressTime = 100;
    public static boolean isShowU = false;


    /**
     * Builds the screen for the current device. The layout depends on escType, the shared dialogs
     * are created, the tab listener is installed, and the tab named in Config.selectTab is
     * rebuilt. Config.devs and Config.curDev must already point at a device.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 8 uses the main18 layout and, further down, its own tab background. Every other
        // type uses main.
        if(Config.devs.get(Config.curDev).escType == 8)
            setContentView(R.layout.main18);
        else {
            setContentView(R.layout.main);
            boostTab = null;
        }
        mainAct = this;

        mainview = (LinearLayout) findViewById(R.id.mainview);
        Config.xyvalue();
        textlist = (TextView) findViewById(R.id.textlist);
        mainProgressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
        mainTips = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tipstitle))
                .setMessage(getResources().getString(R.string.tipsmsg)).setView(null).setPositiveButton(getResources().getString(R.string.tipsclose), null);
        // Both progress dialogs ignore touches outside them. mainProDlog is shared by the read,
        // apply and default paths, and updProDlog by the upgrade path.
        mainProDlog = new ProgressDialog(this);
        mainProDlog.setMessage(getResources().getString(R.string.waitmsg));

        mainProDlog.setCanceledOnTouchOutside(false);
        updProDlog = new ProgressDialog(this);
        updProDlog.setMessage(getResources().getString(R.string.upgradeprocess));
        updProDlog.setCanceledOnTouchOutside(false);
        generalTab = (RadioButton) findViewById(R.id.generalTab);
        throttleTab = (RadioButton) findViewById(R.id.throttleTab);
        brakeTab = (RadioButton) findViewById(R.id.brakeTab);
        boostTab = (RadioButton) findViewById(R.id.boostTab);
        turboTab = (RadioButton) findViewById(R.id.turboTab);
        firmwareTab = (RadioButton) findViewById(R.id.firmwareTab);
        radioGroup = (RadioGroup) findViewById(R.id.leftTab_rg);
        if(Config.devs.get(Config.curDev).escType == 8)
            radioGroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn18));
        // The title line shows the device's name.
        textlist.setText(Config.devs.get(Config.curDev).m_name);
        // Each case inflates a fresh layout, replaces whatever the container held, records the tab
        // name and rebinds that tab's widgets. Until initX runs, the old widget fields still point
        // at detached views.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.generalTab:
                        View generalview = getLayoutInflater().inflate(R.layout.general, null);
                        mainview.removeAllViews();
                        // Both -1 values equal LayoutParams.MATCH_PARENT, so the tab fills the
                        // container in width and height.
                        mainview.addView(generalview, -1, -1);
                        Config.selectTab = "general";
                        initGeneral();
                        break;
                    case R.id.throttleTab:
                        View throttleview = getLayoutInflater().inflate(R.layout.throttle, null);
                        mainview.removeAllViews();
                        mainview.addView(throttleview, -1, -1);
                        Config.selectTab = "throttle";
                        initThrottle();
                        break;
                    case R.id.brakeTab:
                        View brakeview = getLayoutInflater().inflate(R.layout.brake, null);
                        mainview.removeAllViews();
                        mainview.addView(brakeview, -1, -1);
                        Config.selectTab = "brake";
                        initBrake();
                        break;
                    case R.id.boostTab:
                        // The boost tab is hidden first and made visible with its content only for
                        // ESC types 10 and 12. For any other type the container keeps the previous
                        // tab's content and Config.selectTab is left unchanged.
                        boostTab.setVisibility(View.INVISIBLE);
                        if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                            boostTab.setVisibility(View.VISIBLE);
                            View boostview = getLayoutInflater().inflate(R.layout.boost, null);
                            mainview.removeAllViews();
                            mainview.addView(boostview, -1, -1);
                            Config.selectTab = "boost";
                            initBoost();
                        }
                        break;
                    case R.id.turboTab:
                        View turboview = getLayoutInflater().inflate(R.layout.turbo, null);
                        // On type 8 the standard turbo layout is replaced by turbo18 before
                        // anything is attached.
                        if(Config.devs.get(Config.curDev).escType == 8)
                            turboview = getLayoutInflater().inflate(R.layout.turbo18, null);
                        mainview.removeAllViews();
                        mainview.addView(turboview, -1, -1);
                        Config.selectTab = "turbo";
                        initTurbo();
                        break;
                    case R.id.firmwareTab:
                        View firmwareview = getLayoutInflater().inflate(R.layout.firmware, null);
                        mainview.removeAllViews();
                        mainview.addView(firmwareview, -1, -1);
                        Config.selectTab = "firmware";
                        initFirmware();
                        break;
                }
            }
        });

        // Restores the saved tab. When setChecked changes the group's checked button, the group
        // listener has already built the tab, and this branch builds it again. Each init method
        // may therefore run twice and must give the same result on a second run. A name that
        // matches no branch, or boost on a type other than 10 or 12, adds no tab content.
        if (Config.selectTab == "general") {
            generalTab.setChecked(true);
            View generalview = getLayoutInflater().inflate(R.layout.general, null);
            Config.selectTab = "general";
            mainview.removeAllViews();
            mainview.addView(generalview, -1, -1);
            initGeneral();
        } else if (Config.selectTab == "throttle") {
            throttleTab.setChecked(true);
            View throttleview = getLayoutInflater().inflate(R.layout.throttle, null);
            Config.selectTab = "throttle";
            mainview.removeAllViews();
            mainview.addView(throttleview, -1, -1);
            initThrottle();
        } else if (Config.selectTab == "brake") {
            brakeTab.setChecked(true);
            View brakeview = getLayoutInflater().inflate(R.layout.brake, null);
            Config.selectTab = "brake";
            mainview.removeAllViews();
            mainview.addView(brakeview, -1, -1);
            initBrake();
        } else if (Config.selectTab == "boost") {
            if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                boostTab.setChecked(true);
                View boostview = getLayoutInflater().inflate(R.layout.boost, null);
                Config.selectTab = "boost";
                mainview.removeAllViews();
                mainview.addView(boostview, -1, -1);
                initBoost();
            }
        } else if (Config.selectTab == "turbo") {
            turboTab.setChecked(true);
            View turboview = getLayoutInflater().inflate(R.layout.turbo, null);
            if(Config.devs.get(Config.curDev).escType == 8)
                turboview = getLayoutInflater().inflate(R.layout.turbo18, null);
            Config.selectTab = "turbo";
            mainview.removeAllViews();
            mainview.addView(turboview, -1, -1);
            initTurbo();
        } else if (Config.selectTab == "firmware") {
            // setSelected does not check the button, so the group listener does not run on this
            // path, and the firmware layout is attached here as a tab click attaches it.
            firmwareTab.setSelected(true);
            View firmwareview = getLayoutInflater().inflate(R.layout.firmware, null);
            Config.selectTab = "firmware";
            mainview.removeAllViews();
            mainview.addView(firmwareview, -1, -1);
            initFirmware();
        }
    }

    /**
     * Binds the general tab in a fixed order: each step finds its widgets and attaches listeners,
     * and initGeneralFromConfig runs last. Loading the values therefore fires those listeners,
     * which store the same values back into the current profile.
     */
    public void initGeneral() {
        general_rename_btn = (Button) findViewById(R.id.general_rename_btn);
        general_default_btn = (Button) findViewById(R.id.general_default_btn);
        radiov1 = (RadioButton) findViewById(R.id.radiov1);
        radiov2 = (RadioButton) findViewById(R.id.radiov2);
        listenGeneralButton();
        profilespinner = (Spinner) findViewById(R.id.profile_spinner);
        // Both adapters wrap the arrays read at construction. profileadapter feeds the profile
        // spinner; a rename replaces it with a new adapter on the same array.
        profileadapter = new ArrayAdapter(this, R.layout.spinner_font_style, profileArray);
        defaultAdapter = new ArrayAdapter(this, R.layout.spinner_font_style, defaultProfile);
        runningmodeSpinner = (Spinner) findViewById(R.id.runningmode_spinner);
        runningmodeAdapter = ArrayAdapter.createFromResource(this, R.array.runningmodeSpinner, R.layout.spinner_font_style);
        escoverheadSpinner = (Spinner) findViewById(R.id.escoverheadprotection_spinner);
        escoverheadAdapter = ArrayAdapter.createFromResource(this, R.array.escoverheadprotectionSpinner, R.layout.spinner_font_style);
        motoroverheadSpinner = (Spinner) findViewById(R.id.motoroverheadprotection_spinner);
        motoroverheadAdapter = ArrayAdapter.createFromResource(this, R.array.motoroverheadprotectionSpinner, R.layout.spinner_font_style);
        // initGeneralSpinner needs the four spinners and their adapters bound above. It also
        // selects Config.profileid on the profile spinner.
        initGeneralSpinner();
        motordirection_rg = (RadioGroup) findViewById(R.id.motordirection_rg);
        motor_normal = (RadioButton) findViewById(R.id.motor_normal);
        motor_reverse = (RadioButton) findViewById(R.id.motor_reverse);
        listenGeneralRadioGroup();
        reversespeed_seekbar = (SeekBar) findViewById(R.id.reversespeed_seekbar);
        reversespeed_value_tv = (TextView) findViewById(R.id.reversespeed_value_tv);
        voltagecutoff_seekbar = (SeekBar) findViewById(R.id.voltagecutoff_seekbar);
        voltagecutoff_title_tv = (TextView) findViewById(R.id.voltagecutoff_v_tv);
        voltagecutoff_value_tv = (TextView) findViewById(R.id.voltagecutoff_value_tv);
        if(Config.devs.get(Config.curDev).escType == 8) {
            // For type 8 the bar's range is voltagecutoff_max minus voltagecutoff_min, and the
            // title shows fixed end values for that range.
            voltagecutoff_seekbar.setMax(Config.voltagecutoff_max - Config.voltagecutoff_min);
            voltagecutoff_title_tv.setText("6.0V                                                                     25.0V");
        }
        listenGeneralSeekbar();
        autoCheck = (CheckBox) findViewById(R.id.voltagecutoff_cb);
        disCheck = (CheckBox) findViewById(R.id.voltagecutoff_dis);
        listenGeneralCheckBox();
        initGeneralFromConfig();
    }
    /**
     * Reads the device's settings. If no ESC was found, it shows the tips dialog and stops.
     * Otherwise it shows the wait dialog, sets all three operation counters to 30 and binCount to
     * 0, and clears the update flag. After 1100 ms it sets CUR_STATE to GET_DATA and sends the
     * query to the device address.
     */
    public void OnEscRead(View view){
        if (StartPage.isFindESC == "NO") {
            mainTips.setMessage(getResources().getString(R.string.tipsmsg));
            mainTips.show();
            return;
        } else {
            mainProDlog.setMessage(getResources().getString(R.string.waitmsg));
            mainProDlog.show();
        }
        // Apply and Default each set their own counter to 0 and the other two to 30. A read sets
        // all three to 30.
        StartPage.afterInit = 0;
        StartPage.defaultCarCount = 30;
        StartPage.escDefaultCount = 30;
        StartPage.applyCarCount = 30;
        StartPage.isGetUpdInfo = false;
        StartPage.binCount = 0;

        // A Handler built with no arguments uses this thread's Looper, so the delayed step runs on
        // the UI thread after 1100 ms, and the tap handler returns at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Config.CUR_STATE = Config.GET_DATA;
                StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
            }
        }, 1100);
    }
    /**
     * Sends the edited profile. Unlike a read, CUR_STATE is set to SET_DATA right away, and only
     * STEP is reset inside the delayed step, just before the query.
     */
    public void OnApply(View view){
        if (StartPage.isFindESC == "NO") {
            mainTips.setMessage(getResources().getString(R.string.tipsmsg));
            mainTips.show();
            return;
        } else {
            mainProDlog.setMessage(getString(R.string.waitmsg));
            mainProDlog.show();
        }
        // The payload is built at tap time, so settings changed during the 1100 ms wait are not
        // part of this send.
        byte[] applyData = Config.sendApplyCarData();
        StartPage.afterInit = 0;
        StartPage.defaultCarCount = 30;
        StartPage.escDefaultCount = 30;
        StartPage.applyCarCount = 0;
        StartPage.applyCarData = applyData;
        // The signal range readings and the current deadband travel to StartPage together with the
        // payload.
        StartPage.RfMin = Config.RF_MIN;
        StartPage.RfZ = Config.RF_Z;
        StartPage.RfMax = Config.RF_MAX;
        StartPage.RfZ0 = Config.deadbandNow;
        StartPage.isGetUpdInfo = false;
        StartPage.binCount = 0;
        Config.CUR_STATE = Config.SET_DATA;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Config.STEP = 0;
                StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
            }
        }, 1100);

    }
    /**
     * Sends the ESC default payload. The payload is built at once, escDefaultCount is set to 0
     * with the other counters at 30, and after 1100 ms CUR_STATE becomes SET_ESCDEFAULT before the
     * query. listenGeneralDefault repeats these steps for the general tab's button, so a change
     * here belongs there as well.
     */
    public void OnDefault(View view){
        if (StartPage.isFindESC == "NO") {
            mainTips.setMessage(getResources().getString(R.string.tipsmsg));
            mainTips.show();
            return;
        } else {
            mainProDlog.setMessage(getResources().getString(R.string.waitmsg));
            mainProDlog.show();
        }
        final byte[] escDefaultData = Config.sendESCDefaultData();
        StartPage.afterInit = 0;
        StartPage.escDefaultData = escDefaultData;
        StartPage.escDefaultCount = 0;
        StartPage.applyCarCount = 30;
        StartPage.defaultCarCount = 30;
        StartPage.isGetUpdInfo = false;
        StartPage.binCount = 0;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Config.CUR_STATE = Config.SET_ESCDEFAULT;
                StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
            }
        }, 1100);
    }

    /**
     * Click listener for general_default_btn. It runs the same steps, in the same order, as
     * OnDefault.
     */
    class listenGeneralDefault implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            if (StartPage.isFindESC == "NO") {
                mainTips.setMessage(getResources().getString(R.string.tipsmsg));
                mainTips.show();
                return;
            } else {
                mainProDlog.setMessage(getResources().getString(R.string.waitmsg));
                mainProDlog.show();
            }
            final byte[] escDefaultData = Config.sendESCDefaultData();
            StartPage.afterInit = 0;
            StartPage.escDefaultData = escDefaultData;
            StartPage.escDefaultCount = 0;
            StartPage.applyCarCount = 30;
            StartPage.defaultCarCount = 30;
            StartPage.isGetUpdInfo = false;
            StartPage.binCount = 0;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Config.CUR_STATE = Config.SET_ESCDEFAULT;
                    StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
                }
            }, 1100);
        }
    }

    /**
     * Loads the current profile's general settings into the widgets, and runs again whenever a
     * profile is picked. Ids 0 to 9 are accepted; a larger id is reset to 0 with a toast, and the
     * widgets are left unchanged.
     */
    public void initGeneralFromConfig() {
        int curProfile = Config.profileid;
        if (curProfile > 9) {
            Config.profileid = 0;
            Toast.makeText(MainActivity.this, R.string.operatortips, Toast.LENGTH_LONG).show();
            return;
        }
        // The spinner positions are the stored indexes themselves. When a selection changes, the
        // spinner's listener stores that index back into the same profile slot.
        profilespinner.setSelection(Config.profileid);
        runningmodeSpinner.setSelection(Config.runningmodeArr[Config.profileid]);
        escoverheadSpinner.setSelection(Config.escoverheatArr[Config.profileid]);
        motoroverheadSpinner.setSelection(Config.motoroverheatArr[Config.profileid]);
        reversespeed_value = Config.reversespeedArr[Config.profileid];
        // Reverse speed is stored from 63 upward, and 63 is progress 0; 63 shows 24%, 255 100%.
        reversespeed_seekbar.setProgress(reversespeed_value - 63);
        // Label example: a stored 128 gives (int)(128 / 2.55) = (int)50.2, which shows as 50%.
        reversespeed_value_tv.setText((int) (reversespeed_value / 2.55) + "%");
        voltagecutoff_value = Config.voltagecutoffArr[Config.profileid];
        // The disable box is unticked first, as its listener stores the minimum; the bar then
        // stores this value back. A stored 0 gives a negative progress, which SeekBar clamps to
        // 0, and ticking the box again below stores the 0 back.
        disCheck.setChecked(false);
        voltagecutoff_seekbar.setProgress(voltagecutoff_value - Config.VOLTAGECUTOFF_MIN);
        if ((voltagecutoff_value - Config.VOLTAGECUTOFF_MIN) > 0) {
            // The label splits tenths into volts and one digit. A stored 64 gives 64 / 10 = 6 and
            // 64 % 10 = 4, so it shows 6.4V. Values at or below VOLTAGECUTOFF_MIN show the minimum
            // instead.
            voltagecutoff_value_tv.setText(voltagecutoff_value / 10 + "." + voltagecutoff_value % 10 + "V");
        } else {
            voltagecutoff_value_tv.setText(Config.VOLTAGECUTOFF_MIN / 10 + "." + Config.VOLTAGECUTOFF_MIN % 10 + "V");
        }
        // thlineArr flags: 0x80 reverse direction, 0x40 auto cutoff, 0x20 second radio version, 0x01 linear throttle curve
        if((Config.thlineArr[Config.profileid] & 0x80) == 0x80) {
            // Checking a direction button runs the motor-direction group listener when the check
            // changes, and that listener sets or clears 0x80 again.
            motor_reverse.setChecked(true);
        }else {
            motor_normal.setChecked(true);
        }
        if((Config.thlineArr[Config.profileid] & 0x40) == 0x40) {
            // Ticking auto runs its listener, which also sets 0x40 and unticks the disable box.
            // The bar is disabled here as well.
            autoCheck.setChecked(true);
            voltagecutoff_seekbar.setEnabled(false);
        }else {
            // Unticking auto runs its listener only if the box was still ticked from the previous
            // profile. In that case the listener clears 0x40 and enables the bar.
            autoCheck.setChecked(false);
        }
        if(voltagecutoff_value == 0 && autoCheck.isChecked() == false) {
            // A 0 cutoff with auto off is the disabled state. Ticking the box runs its listener,
            // which stores 0 again and unticks auto.
            disCheck.setChecked(true);
            voltagecutoff_seekbar.setEnabled(false);
            voltagecutoff_value_tv.setText(Config.VOLTAGECUTOFF_MIN / 10 + "." + Config.VOLTAGECUTOFF_MIN % 10 + "V");
        }
        if((Config.thlineArr[Config.profileid] & 0x20) == 0) {
            // Setting the version radios here does not write Config. Only OnV, a click handler,
            // writes bit 0x20, and setChecked does not trigger clicks.
            radiov1.setChecked(true);
            radiov2.setChecked(false);
        } else {
            radiov2.setChecked(true);
            radiov1.setChecked(false);
        }
    }
    /**
     * Writes the radio-version bit for the current profile: radiov1 clears 0x20 and any other view
     * sets it. The & 0xdf mask also drops bits above the low byte, so both 0xA1 and 0x1A1 become
     * 0x81. The | 0x20 branch keeps all other bits.
     */
    public void OnV(View v){
        if(v.getId() == R.id.radiov1)
            Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] & 0xdf;
        else
            Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x20;
    }

    /**
     * Returns Config.getCarName(). defaultProfile calls the same method, and each field holds
     * whatever array its call returned.
     */
    public String[] profileArray() {
        return Config.getCarName();
    }

    public String[] defaultProfile() {
        return Config.getCarName();
    }

    /**
     * Binds the throttle tab, computes the deadband limits from the RF readings, attaches the
     * seekbar and radio listeners, and then loads the profile's values.
     */
    public void initThrottle() {
        punchpoint_seekbar = (SeekBar) findViewById(R.id.punchpoint_seekbar);
        punchpoint_sbvalue_tv = (TextView) findViewById(R.id.punchpoint_sbvalue_tv);
        firststage_seekbar = (SeekBar) findViewById(R.id.firststage_seekbar);
        firststage_sbvalue_tv = (TextView) findViewById(R.id.firststage_sbvalue_tv);
        secondstage_seekbar = (SeekBar) findViewById(R.id.secondstage_seekbar);
        secondstage_sbvalue_tv = (TextView) findViewById(R.id.secondstage_sbvalue_tv);
        // Example: an RF reading of 49 gives 12 × 49 / 24.5 = 24.0 microseconds.
        deadbandMin = 12 * Config.RF_MIN / 24.5;
        deadbandMax = 12 * Config.RF_MAX / 24.5;
        deadbandMid = 12 * Config.RF_Z / 24.5;
        deadband_seekbar = (SeekBar) findViewById(R.id.deadband_seekbar);
        deadband_value_tv = (TextView) findViewById(R.id.deadband_value_tv);
        status_green_tv = (TextView) findViewById(R.id.status_green_tv);
        deadband_left_tv = (TextView) findViewById(R.id.deadband_left_tv);
        deadband_start_tv = (TextView) findViewById(R.id.deadband_start_tv);
        deadband_mid_tv = (TextView) findViewById(R.id.deadband_mid_tv);
        deadband_end_tv = (TextView) findViewById(R.id.deadband_end_tv);
        listenThrottleSeekbar();
        thinputcurve_rg = (RadioGroup) findViewById(R.id.thinputcurve_rg);
        thinputcurve_line = (RadioButton) findViewById(R.id.thinputcurve_line);
        thinputcurve_custon = (RadioButton) findViewById(R.id.thinputcurve_custon);
        listenThrottleRadioGroup();
        initThrottleFromConfig();
    }

    public void initThrottleFromConfig() {
        // The stored punch point runs from 0 to 255 and is shown as a percent: 128 gives (int)(128
        // / 2.55) = 50. The listener stores (int)(1 + 50 × 2.55) = (int)128.5 = 128, so the value
        // survives the round trip.
        punchpoint_value = (int) (Config.prswpointArr[Config.profileid] / 2.55);
        // setProgress runs the punch listener only when the progress actually changes. The
        // listener then rewrites the stored value from the percent.
        punchpoint_seekbar.setProgress(punchpoint_value);
        punchpoint_sbvalue_tv.setText(punchpoint_value + "%");

        firststage_value = Config.punchrate1stArr[Config.profileid];
        firststage_seekbar.setProgress(firststage_value);
        String[] throstr_array = getResources().getStringArray(R.array.throArray);
        // Stage labels use buckets of 6, e.g. a stored 13 gives 13 / 6 = 2. throArray must have an
        // entry for the largest progress divided by 6.
        firststage_sbvalue_tv.setText(throstr_array[firststage_value / 6] + "");

        secondstage_value = Config.punchrate2ndArr[Config.profileid];
        secondstage_seekbar.setProgress(secondstage_value);
        secondstage_sbvalue_tv.setText(throstr_array[secondstage_value / 6] + "");
        // If bit 0x01 is set, the linear button is checked. Checking runs the group listener,
        // which sets 0x01 for linear or only records the tab for custom. No chart opens, because
        // that needs a click.
        if((Config.thlineArr[Config.profileid] & 0x1) == 0x1) {
            thinputcurve_line.setChecked(true);
            thinputcurve_custon.setChecked(false);
        } else {
            thinputcurve_custon.setChecked(true);
            thinputcurve_line.setChecked(false);
        }
        // Converts the stored deadband to microseconds: 50 gives (int)(50 / 24.5 × 12) =
        // (int)24.49 = 24. The × 10 / 10 leaves the value unchanged.
        int deadbandNow = (int) (Config.deadbandNow / 24.5 * 12.0 * 10.0 / 10.0);
        deadband_seekbar.setProgress(deadbandNow);
        deadband_value_tv.setText(deadbandNow + "μs");

        // Start shows the max limit and end shows the min, each plus 28 and rounded to a whole
        // number. For example, 24.0 shows as 52μs.
        deadband_start_tv.setText(myFormat.format(deadbandMax + 28.0) + "μs");
        deadband_mid_tv.setText(myFormat.format(deadbandMid + 28.0) + "μs");
        deadband_end_tv.setText(myFormat.format(deadbandMin + 28.0) + "μs");
        deadband_left_tv.setText((int) (Config.deadbandNow / 24.5 * 12.0 * 10.0 / 10.0) + " μs");
    }

    /**
     * Binds the brake tab. The initial-brake working copy is read first, then the dialog buttons,
     * seekbars and curve radios get listeners. The curve copy is taken before initBrakeFromConfig
     * uses it.
     */
    public void initBrake() {

        initialbrake = Config.initialbrakeArr[Config.profileid];
        drag_initial_btn = (Button) findViewById(R.id.drag_initial_btn);
        strength_point_btn = (Button) findViewById(R.id.strength_point_btn);
        listenBrakeButton();
        firstbrake_seekbar = (SeekBar) findViewById(R.id.firstbrake_seekbar);
        firstbrake_value_tv = (TextView) findViewById(R.id.firstbrake_value_tv);
        secondbrake_seekbar = (SeekBar) findViewById(R.id.secondbrake_seekbar);
        secondbrake_value_tv = (TextView) findViewById(R.id.secondbrake_value_tv);
        listenBrakeSeekbar();
        brakeline = Config.brakelineArr[Config.profileid];
        brakeinputcurve_rg = (RadioGroup) findViewById(R.id.brakeinputcurve_rg);
        brakeinputcurve_line = (RadioButton) findViewById(R.id.brakeinputcurve_line);
        brakeinputcurve_custon = (RadioButton) findViewById(R.id.brakeinputcurve_custon);
        listenBrakeRadioGroup();
        initBrakeFromConfig();
    }

    public void initBrakeFromConfig() {
        firstbrake_seekbar.setProgress(Config.brakerate1stArr[Config.profileid]);
        // Brake labels use buckets of 4, e.g. a stored 9 gives 9 / 4 = 2.
        firstbrake_value_tv.setText(getResources().getStringArray(R.array.throArray)[Config.brakerate1stArr[Config.profileid] / 4] + "");
        secondbrake_seekbar.setProgress(Config.brakerate2ndArr[Config.profileid]);
        secondbrake_value_tv.setText(getResources().getStringArray(R.array.throArray)[Config.brakerate2ndArr[Config.profileid] / 4] + "");
        // Stored values 1 and 65 both count as linear; 65 is 0x41, the linear bit with 0x40 also
        // set. Any other value checks custom. The line listener later stores exactly 1.
        if (brakeline == 1 || brakeline == 65) {
            brakeinputcurve_line.setChecked(true);
            brakeinputcurve_custon.setChecked(false);
        } else {
            brakeinputcurve_line.setChecked(false);
            brakeinputcurve_custon.setChecked(true);
        }

    }

    /**
     * Each stepper is kept twice, as longPressButton for the repeat listener and as Button for
     * clicks and visibility; both fields point at one view. The working copies are read from
     * Config before the listeners are attached, and initBoostFromConfig then shows them.
     */
    public void initBoost() {
        boosttiming_minus_btn_long = (longPressButton) findViewById(R.id.boosttiming_minus_btn);
        boosttiming_minus_btn = boosttiming_minus_btn_long;
        boosttiming_minus_btn_long.setRepeatListener(new boosttimingMinusListener(), longPressTime);
        boosttiming_plus_btn_long = (longPressButton) findViewById(R.id.boosttiming_plus_btn);
        boosttiming_plus_btn = boosttiming_plus_btn_long;
        boosttiming_plus_btn_long.setRepeatListener(new boosttimingPlusListener(), longPressTime);
        boosttiming_value_tv = (TextView) findViewById(R.id.boosttiming_value_tv);
        boosttiming = Config.boosttimingArr[Config.profileid];

        booststartrpm_minus_btn_long = (longPressButton) findViewById(R.id.booststartrpm_minus_btn);
        booststartrpm_minus_btn = booststartrpm_minus_btn_long;
        booststartrpm_minus_btn_long.setRepeatListener(new booststartMinusListener(), longPressTime);
        booststartrpm_plus_btn_long = (longPressButton) findViewById(R.id.booststartrpm_plus_btn);
        booststartrpm_plus_btn = booststartrpm_plus_btn_long;
        booststartrpm_plus_btn_long.setRepeatListener(new booststartPlusListener(), longPressTime);
        booststartrpm_value_tv = (TextView) findViewById(R.id.booststartrpm_value_tv);
        booststart = Config.btstartrpmArr[Config.profileid];

        boostendrpm_minus_btn_long = (longPressButton) findViewById(R.id.boostendrpm_minus_btn);
        boostendrpm_minus_btn = boostendrpm_minus_btn_long;
        boostendrpm_minus_btn_long.setRepeatListener(new boostendrpmMinusListener(), longPressTime);
        boostendrpm_plus_btn_long = (longPressButton) findViewById(R.id.boostendrpm_plus_btn);
        boostendrpm_plus_btn = boostendrpm_plus_btn_long;
        boostendrpm_plus_btn_long.setRepeatListener(new boostendrpmPlusListener(), longPressTime);
        boostendrpm_value_tv = (TextView) findViewById(R.id.boostendrpm_value_tv);
        boostend = Config.btendrpmArr[Config.profileid];
        listenBoostButton();
        boostslope_rg = (RadioGroup) findViewById(R.id.boostslope_rg);
        boostslope_yes = (RadioButton) findViewById(R.id.boostslope_yes);
        boostslope_no = (RadioButton) findViewById(R.id.boostslope_no);
        boostth_rg = (RadioGroup) findViewById(R.id.boostth_rg);
        boostth_yes = (RadioButton) findViewById(R.id.boostth_yes);
        boostth_no = (RadioButton) findViewById(R.id.boostth_no);
        boostslope = Config.btlineArr[Config.profileid];
        btbyth = Config.btbythArr[Config.profileid];
        listenBoostRadioGroup();
        initBoostFromConfig();
    }

    public void initBoostFromConfig() {
        boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
        booststartrpm_value_tv.setText(booststart + " " + getResources().getString(R.string.rpmUnit));
        boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
        // Checking a slope button runs the group listener, which stores the same 1 or 0. For no it
        // also records the tab. BoostChart opens only from a click, not from this load.
        if (boostslope == 1) {
            boostslope_yes.setChecked(true);
        } else {
            boostslope_no.setChecked(true);
        }
        if (btbyth == 1) {
            boostth_yes.setChecked(true);
        } else {
            boostth_no.setChecked(true);
        }

        // Timing 0 hides the rpm steppers and locks the slope and throttle radios, while their
        // values stay visible.
        if (boosttiming == 0) {
            boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
            booststartrpm_minus_btn.setVisibility(View.INVISIBLE);
            booststartrpm_plus_btn.setVisibility(View.INVISIBLE);
            boostendrpm_minus_btn.setVisibility(View.INVISIBLE);
            boostendrpm_plus_btn.setVisibility(View.INVISIBLE);
            boostslope_yes.setClickable(false);
            boostslope_no.setClickable(false);
            boostth_yes.setClickable(false);
            boostth_no.setClickable(false);
        }
    }

    /**
     * Binds the turbo tab in the same way as the boost tab. Each stepper is stored twice, working
     * copies come from Config, listenTurboButton attaches the click handlers, and
     * initTurboFromConfig sets values and visibility. Types 10 and 12 also get the rpm and
     * disengage steppers and the activation-method spinner.
     */
    public void initTurbo() {
        turbotiming_minus_btn_long = (longPressButton) findViewById(R.id.turbotiming_minus_btn);
        turbotiming_minus_btn = turbotiming_minus_btn_long;
        turbotiming_minus_btn_long.setRepeatListener(new turbotimingMinusListener(), longPressTime);
        turbotiming_plus_btn_long = (longPressButton) findViewById(R.id.turbotiming_plus_btn);
        turbotiming_plus_btn = turbotiming_plus_btn_long;
        turbotiming_plus_btn_long.setRepeatListener(new turbotimingPlusListener(), longPressTime);
        turbotiming_value_tv = (TextView) findViewById(R.id.turbotiming_value_tv);
        turbotiming = Config.turbotimingArr[Config.profileid];

        turbodelay_minus_btn_long = (longPressButton) findViewById(R.id.turbodelay_minus_btn);
        turbodelay_minus_btn = turbodelay_minus_btn_long;
        turbodelay_minus_btn_long.setRepeatListener(new turbodelayMinusListener(), longPressTime);
        turbodelay_plus_btn_long = (longPressButton) findViewById(R.id.turbodelay_plus_btn);
        turbodelay_plus_btn = turbodelay_plus_btn_long;
        turbodelay_plus_btn_long.setRepeatListener(new turbodelayPlusListener(), longPressTime);
        turbodelay_value_tv = (TextView) findViewById(R.id.turbodelay_value_tv);
        // Converts stored hundredths to seconds, e.g. 25 gives 0.25. The double cast keeps the
        // fraction that integer division would drop.
        turbodelay = (double) Config.turbodelayArr[Config.profileid] / 100;
        // The rpm and disengage values show on every type; their steppers exist only on ESC types
        // 10 and 12, and on other types this method leaves those fields unbound.
        turborpm_value_tv = (TextView) findViewById(R.id.turborpm_value_tv);
        turbostartrpm = Config.turbostartrpmArr[Config.profileid];
        turbodisengage_value_tv = (TextView) findViewById(R.id.turbodisengage_value_tv);
        if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12)
        {
            turborpm_minus_btn_long = (longPressButton) findViewById(R.id.turborpm_minus_btn);
            turborpm_minus_btn = turborpm_minus_btn_long;
            turborpm_minus_btn_long.setRepeatListener(new turborpmMinusListener(), longPressTime);
            turborpm_plus_btn_long = (longPressButton) findViewById(R.id.turborpm_plus_btn);
            turborpm_plus_btn = turborpm_plus_btn_long;
            turborpm_plus_btn_long.setRepeatListener(new turborpmPlusListener(), longPressTime);

            turbodisengage_minus_btn_long = (longPressButton) findViewById(R.id.turbodisengage_minus_btn);
            turbodisengage_minus_btn = turbodisengage_minus_btn_long;
            turbodisengage_minus_btn_long.setRepeatListener(new turbodisengageMinusListener(), longPressTime);
            turbodisengage_plus_btn_long = (longPressButton) findViewById(R.id.turbodisengage_plus_btn);
            turbodisengage_plus_btn = turbodisengage_plus_btn_long;
            turbodisengage_plus_btn_long.setRepeatListener(new turbodisengagePlusListener(), longPressTime);
        }
        // The disengage slope is read on every type, although only types 10 and 12 can change it
        // from this screen.
        turbodisendslope = Config.turbodisendslopeArr[Config.profileid];
        System.out.printf("**********************************=%d\n", turbodisendslope);

        System.out.printf("turbo=%d", Config.turbotimingArr[Config.profileid]);

        turboengage_minus_btn_long = (longPressButton) findViewById(R.id.turboengage_minus_btn);
        turboengage_minus_btn = turboengage_minus_btn_long;
        turboengage_minus_btn_long.setRepeatListener(new turboengageMinusListener(), longPressTime);
        turboengage_plus_btn_long = (longPressButton) findViewById(R.id.turboengage_plus_btn);
        turboengage_plus_btn = turboengage_plus_btn_long;
        turboengage_plus_btn_long.setRepeatListener(new turboengagePlusListener(), longPressTime);
        turboengage_value_tv = (TextView) findViewById(R.id.turboengage_value_tv);
        turboengageslope = Config.turboengageslopeArr[Config.profileid];
        listenTurboButton();
        if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
            turbomethod_spinner = (Spinner) findViewById(R.id.turbomethod_spinner);
            turbomethodAdapter = ArrayAdapter.createFromResource(this, R.array.turbomethodSpinner, R.layout.spinner_font_style);
            // Stored activation index; initTurboFromConfig selects it on the spinner.
            turbomethodid = Config.turboactivationArr[Config.profileid];
            listenTurboSpinner();
        }
        initTurboFromConfig();
    }

    /**
     * Shows the turbo values and sets stepper visibility from turbotiming. A timing of 0 hides
     * every stepper and locks the method spinner. Any other timing shows them, except the rpm
     * steppers, which depend on the activation method.
     */
    public void initTurboFromConfig() {
        turbotiming_value_tv.setText(turbotiming + " " + getResources().getString(R.string.degUnit));
        if (turbotiming == 0) {
            if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                turbomethod_spinner.setClickable(false);
                turbomethod_spinner.setSelection(turbomethodid);
                turborpm_minus_btn.setVisibility(View.INVISIBLE);
                turborpm_plus_btn.setVisibility(View.INVISIBLE);
                turbodisengage_minus_btn.setVisibility(View.INVISIBLE);
                turbodisengage_plus_btn.setVisibility(View.INVISIBLE);
            }
            turbodelay_minus_btn.setVisibility(View.INVISIBLE);
            turbodelay_plus_btn.setVisibility(View.INVISIBLE);
            turboengage_minus_btn.setVisibility(View.INVISIBLE);
            turboengage_plus_btn.setVisibility(View.INVISIBLE);
            // A zero delay shows the instant text rather than 0.00. Other values are formatted to
            // two places and followed by the seconds unit.
            if(turbodelay == 0) {
                turbodelay_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                String turbodelay_s = df.format(turbodelay);
                turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
            }
            turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
            turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
            // A zero disengage slope also shows the instant text instead of a number.
            if (turbodisendslope == 0) {
                turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                turbodisengage_value_tv.setText(turbodisendslope + getResources().getString(R.string.degsUnit));
            }
        } else {
            if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                turbomethod_spinner.setClickable(true);
                turborpm_minus_btn.setVisibility(View.VISIBLE);
                turborpm_plus_btn.setVisibility(View.VISIBLE);
                turbodisengage_minus_btn.setVisibility(View.VISIBLE);
                turbodisengage_plus_btn.setVisibility(View.VISIBLE);
                turbomethod_spinner.setSelection(turbomethodid);
                if (turboactivation == 0) {
                    turborpm_plus_btn.setVisibility(View.INVISIBLE);
                    turborpm_minus_btn.setVisibility(View.INVISIBLE);
                } else {
                    turborpm_plus_btn.setVisibility(View.VISIBLE);
                    turborpm_minus_btn.setVisibility(View.VISIBLE);
                }
            }
            turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
            if (turbodisendslope == 0){
                turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                turbodisengage_value_tv.setText(turbodisendslope  + getResources().getString(R.string.degsUnit));
            }
            turbodelay_minus_btn.setVisibility(View.VISIBLE);
            turbodelay_plus_btn.setVisibility(View.VISIBLE);
            turboengage_minus_btn.setVisibility(View.VISIBLE);
            turboengage_plus_btn.setVisibility(View.VISIBLE);
            if(turbodelay == 0) {
                turbodelay_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                DecimalFormat df = new DecimalFormat("0.00");
                String turbodelay_s = df.format(turbodelay);
                turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
            }
            turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
        }
    }

    public void initWifiAct() {
        initWifiComponent();
    }

    public void initWifiComponent() {
    }

    /**
     * Binds the three firmware labels and fills them. No listener is attached on this tab.
     */
    public void initFirmware() {
        devicetype_value_tv = (TextView) findViewById(R.id.devicetype_value_tv);
        softwareversion_value_tv = (TextView) findViewById(R.id.softwareversion_value_tv);
        hardwareversion_value_tv = (TextView) findViewById(R.id.hardwareversion_value_tv);
        initFirmwareFromSN();
    }

    /**
     * Returns true only for an exact, case-sensitive match with one of the five version strings,
     * so a value with spaces or lower case fails. Config.machineSoft must not be null, because
     * equals is called on it.
     */
    public boolean checkSoftVer() {
        if (Config.machineSoft.equals("V1.00") || Config.machineSoft.equals("V1.01") || Config.machineSoft.equals("V1.02")
                || Config.machineSoft.equals("V1.03") || Config.machineSoft.equals("V1.04")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * getActiveNetworkInfo returns null when there is no default network, and the null check
     * covers that case.
     */
    public boolean intentStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoMobile = connectivityManager.getActiveNetworkInfo();
        return infoMobile != null && infoMobile.isConnected();
    }


    /**
     * An id containing the fixed marker shows a fixed model name. Any other id shows ESC followed
     * by the type number, e.g. type 10 gives ESC10. The version labels show Config's strings as
     * they are.
     */
    public void initFirmwareFromSN() {
        if(Config.devs.get(Config.curDev).m_id.contains("545331363000")){
            devicetype_value_tv.setText("TS160");
        }else {
            devicetype_value_tv.setText("ESC" + Integer.toString(Config.devs.get(Config.curDev).escType));
        }
        softwareversion_value_tv.setText(Config.machineSoft);
        hardwareversion_value_tv.setText(Config.machineHard);
    }

    /**
     * Returns this package's versionName. Any exception during the lookup is printed, and the
     * method then returns 0.00.
     */
    public String getVersion() {
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }
    }
    /**
     * Starts a firmware upgrade to the version chosen by upgrateId. It shows the upgrade dialog,
     * records the current and target versions, resets the counters, marks the run as an update and
     * loads the data through StartPage.getUpdData. The query is sent, and the 3000 ms check
     * started, only if StartPage.isUpdData is true afterwards.
     */
    public void listenUpgrateButton() {
        upgrateBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                updProDlog.setMessage(getResources().getString(R.string.upgradeprocess));
                updProDlog.show();
                System.out.println("upgrateId in Button:" + upgrateId + ",url:" + StartPage.uArrayUrl[upgrateId]);
                StartPage.beforeUpdateVersion = StartPage.nowMachineVersion;
                StartPage.targetVersion = StartPage.uArrayVersion[upgrateId];
                System.out.println("before update version:" + StartPage.beforeUpdateVersion + ",nowMachineVersion:" + StartPage.nowMachineVersion + ",target version:" + StartPage.targetVersion);
                StartPage.afterInit = 0;
                StartPage.isGetUpdInfo = true;
                StartPage.defaultCarCount = 30;
                StartPage.escDefaultCount = 30;
                StartPage.applyCarCount = 30;
                StartPage.binCount = 0;
                StartPage.getUpdData();
                // Both flags are cleared after getUpdData, so the 3 s check sees only what happens
                // once the query has been sent.
                StartPage.updResult = false;
                StartPage.isStartUpgrade = false;
                if (StartPage.isUpdData) {
                    StartPage.sendquery(Config.devs.get(Config.curDev).m_ip);
                    Handler timeHandler = new Handler();
                    timeHandler.postDelayed(new Runnable() {
                        public void run() {
                            // If nothing has set isStartUpgrade within 3000 ms, the dialog is
                            // closed and the tips dialog shows operatortips. Otherwise this step
                            // does nothing.
                            if (!StartPage.isStartUpgrade) {
                                System.out.println("in upgrade postdelay");
                                StartPage.isStartUpgrade = false;
                                updProDlog.dismiss();
                                mainTips.setMessage(getResources().getString(R.string.operatortips));
                                mainTips.show();
                            }
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Shows the notes for the chosen version in the user's language and sets upgrateId.
     * upgrateversion_spinner and information_et are not bound in this class, so they must be set
     * before this runs.
     */
    public void listenFirmwareSpinner() {
        upgrateversion_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int languageInt = 0;
                // The loop keeps the last entry that matches nowLanguage, ignoring case. If
                // nothing matches, column 0 is used.
                for (int i = 0;i < StartPage.lanArray.length;i ++) {
                    if (StartPage.nowLanguage.equalsIgnoreCase(StartPage.lanArray[i])) {
                        languageInt = i;
                    }
                }
                information_et.setText(StartPage.uArrayMemo2[position][languageInt]);
                upgrateId = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting position 0 makes the spinner report it after layout, so upgrateId and the
        // notes start at the first version.
        upgrateversion_spinner.setSelection(0);
        upgrateversion_spinner.setPrompt(getResources().getString(R.string.upgratetitle));
        upgrateversion_spinner.setVisibility(View.VISIBLE);
    }


    /**
     * Rename opens a dialog limited to 16 characters and filled with the current name. Undo closes
     * it without changes. The default button gets a listenGeneralDefault listener.
     */
    public void listenGeneralButton() {
        general_rename_btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename_et = new EditText(MainActivity.this);
                InputFilter filter[] = new InputFilter[1];
                filter[0] = new InputFilter.LengthFilter(16);
                rename_et.setId(R.id.rename_dialog_et);
                rename_et.setFilters(filter);
                rename_et.setText(profileArray[Config.profileid]);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.renametips), Toast.LENGTH_LONG).show();
                new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.renametitle)).setView(rename_et).
                setPositiveButton(getResources().getString(R.string.renamedone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String get_str = rename_et.getText().toString();
                        // An empty name restores this profile's default name.
                        if (get_str.length() == 0) {
                            Config.profileNameArr[Config.profileid] = defaultProfile[Config.profileid];
                            profileArray[Config.profileid] = defaultProfile[Config.profileid];
                        } else {
                            Config.profileNameArr[Config.profileid] = get_str;
                            profileArray[Config.profileid] = get_str;
                        }
                        // A new adapter is built on profileArray, so the spinner shows the new name.
                        profileadapter = new ArrayAdapter(MainActivity.this, R.layout.spinner_font_style, profileArray);
                        profileadapter.setDropDownViewResource(R.layout.spinner_list_style);
                        profilespinner.setAdapter(profileadapter);
                        // A new adapter moves the spinner to position 0. Selecting
                        // Config.profileid again stops its listener from switching the current
                        // profile to 0.
                        profilespinner.setSelection(Config.profileid);
                    }
                }).setNegativeButton((getResources().getString(R.string.renameundo)), null).show();
            }
        });
        general_default_btn.setOnClickListener(new listenGeneralDefault());
    }

    /**
     * Attaches adapters and listeners to the four general spinners. The profile listener changes
     * Config.profileid and reloads the tab. The other three listeners read Config.profileid when
     * they fire, so they write into whichever profile is current at that moment.
     */
    public void initGeneralSpinner() {
        profileadapter.setDropDownViewResource(R.layout.spinner_list_style);
        profilespinner.setAdapter(profileadapter);
        profilespinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Config.profileid = position;
                // Stores the adapter's name for the chosen position. The rename dialog keeps the
                // adapter's array and Config.profileNameArr equal.
                Config.profileNameArr[Config.profileid] = (String) profileadapter.getItem(position);
                initGeneralFromConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        profilespinner.setSelection(Config.profileid);
        profilespinner.setPrompt(getResources().getString(R.string.profiletitle));
        profilespinner.setVisibility(View.VISIBLE);
        runningmodeAdapter.setDropDownViewResource(R.layout.spinner_list_style);
        runningmodeSpinner.setAdapter(runningmodeAdapter);
        runningmodeSpinner.setPrompt(getResources().getString(R.string.runningtitle));
        runningmodeSpinner.setVisibility(View.VISIBLE);
        runningmodeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Running mode, like the two overheat settings below, is stored as the spinner
                // position with no further mapping.
                Config.runningmodeArr[Config.profileid] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        escoverheadAdapter.setDropDownViewResource(R.layout.spinner_list_style);
        escoverheadSpinner.setAdapter(escoverheadAdapter);
        escoverheadSpinner.setPrompt(getResources().getString(R.string.esctitle));
        escoverheadSpinner.setVisibility(View.VISIBLE);
        escoverheadSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Config.escoverheatArr[Config.profileid] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        motoroverheadAdapter.setDropDownViewResource(R.layout.spinner_list_style);
        motoroverheadSpinner.setAdapter(motoroverheadAdapter);
        motoroverheadSpinner.setPrompt(getResources().getString(R.string.motortitle));
        motoroverheadSpinner.setVisibility(View.VISIBLE);
        motoroverheadSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Config.motoroverheatArr[Config.profileid] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reverse sets 0x80. Normal masks with 0x7f, which clears 0x80 and any bits above the low
     * byte, e.g. 0xA1 becomes 0x21.
     */
    public void listenGeneralRadioGroup() {
        motordirection_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == motor_normal.getId()) {
                    Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] & 0x7f;
                } else if (id == motor_reverse.getId()) {
                    Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x80;
                }
            }
        });
    }

    public void listenGeneralSeekbar() {
        reversespeed_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 maps to a stored 63. The label truncates after scaling: 63 shows
                // (int)24.7 = 24% and 128 shows 50%.
                int reversespeed = seekBar.getProgress() + 63;
                Config.reversespeedArr[Config.profileid] = reversespeed;
                reversespeed_value_tv.setText((int) (reversespeed / 2.55) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int reversespeed = seekBar.getProgress() + 63;
                Config.reversespeedArr[Config.profileid] = reversespeed;
                reversespeed_value_tv.setText((int) (reversespeed / 2.55) + "%");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int reversespeed = seekBar.getProgress() + 63;
                Config.reversespeedArr[Config.profileid] = reversespeed;
                reversespeed_value_tv.setText((int) (reversespeed / 2.55) + "%");
            }
        });

        // All three callbacks store VOLTAGECUTOFF_MIN plus the progress. The cutoff is therefore
        // written even by a programmatic setProgress, and even while the bar is disabled.
        voltagecutoff_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int voltagecutoff = seekBar.getProgress() + Config.VOLTAGECUTOFF_MIN;
                Config.voltagecutoffArr[Config.profileid] = voltagecutoff;
                voltagecutoff_value_tv.setText(voltagecutoff / 10 + "." + voltagecutoff % 10 + "V");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int voltagecutoff = seekBar.getProgress() + Config.VOLTAGECUTOFF_MIN;
                Config.voltagecutoffArr[Config.profileid] = voltagecutoff;
                voltagecutoff_value_tv.setText(voltagecutoff / 10 + "." + voltagecutoff % 10 + "V");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int voltagecutoff = seekBar.getProgress() + Config.VOLTAGECUTOFF_MIN;
                Config.voltagecutoffArr[Config.profileid] = voltagecutoff;
                voltagecutoff_value_tv.setText(voltagecutoff / 10 + "." + voltagecutoff % 10 + "V");
            }
        });
    }
    /**
     * Repeats what the auto box's change listener does: it sets or clears 0x40 and locks or
     * unlocks the bar. Clearing uses & 0xbf, e.g. 0xE1 becomes 0xA1.
     */
    public void OnAutoCheck(View v){
        if(autoCheck.isChecked()) {
            Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x40;
            voltagecutoff_seekbar.setEnabled(false);
            disCheck.setChecked(false);
        } else {
            Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] & 0xbf;
            voltagecutoff_seekbar.setEnabled(true);
        }
    }
    /**
     * Repeats the disable box's change listener. When ticked it stores a 0 cutoff and locks the
     * bar; when unticked it stores VOLTAGECUTOFF_MIN and returns the bar to progress 0.
     */
    public void OnDisCheck(View v){
        if(disCheck.isChecked()) {
            Config.voltagecutoffArr[Config.profileid] = 0;
            voltagecutoff_seekbar.setEnabled(false);
            autoCheck.setChecked(false);
        } else {
            Config.voltagecutoffArr[Config.profileid] = Config.VOLTAGECUTOFF_MIN;
            voltagecutoff_seekbar.setProgress(Config.voltagecutoffArr[Config.profileid] - Config.VOLTAGECUTOFF_MIN);
            voltagecutoff_seekbar.setEnabled(true);
            voltagecutoff_value_tv.setText(Config.VOLTAGECUTOFF_MIN / 10 + "." + Config.VOLTAGECUTOFF_MIN % 10 + "V");
        }
    }

    /**
     * The two boxes exclude each other. Ticking one unticks the other, and the other's listener
     * then runs its own unticked branch.
     */
    public void listenGeneralCheckBox() {
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x40;
                    voltagecutoff_seekbar.setEnabled(false);
                    disCheck.setChecked(false);
                } else {
                    Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] & 0xbf;
                    voltagecutoff_seekbar.setEnabled(true);
                }
            }
        });

        disCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Config.voltagecutoffArr[Config.profileid] = 0;
                    voltagecutoff_seekbar.setEnabled(false);
                    autoCheck.setChecked(false);
                } else {
                    // Unticking disable restarts the cutoff at the minimum rather than at any
                    // earlier value. setProgress(0) also runs the bar listener, which stores the
                    // same minimum.
                    Config.voltagecutoffArr[Config.profileid] = Config.VOLTAGECUTOFF_MIN;
                    voltagecutoff_seekbar.setProgress(0);
                    voltagecutoff_seekbar.setEnabled(true);
                    voltagecutoff_value_tv.setText(Config.VOLTAGECUTOFF_MIN / 10 + "." + Config.VOLTAGECUTOFF_MIN % 10 + "V");
                }
            }
        });
    }

    /**
     * Punch point: the bar gives a percent, and the stored value is (int)(1 + percent × 2.55). For
     * example, 0 stores 1 and 50 stores (int)128.5 = 128.
     */
    public void listenThrottleSeekbar() {
        punchpoint_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Config.prswpointArr[Config.profileid] = (int) (1 + progress * 2.55);
                punchpoint_sbvalue_tv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Config.prswpointArr[Config.profileid] = (int) (1 + progress * 2.55);
                punchpoint_sbvalue_tv.setText(progress + "%");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                int progress = seekBar.getProgress();
                Config.prswpointArr[Config.profileid] = (int) (1 + progress * 2.55);
                punchpoint_sbvalue_tv.setText(progress + "%");
            }
        });

        // The stage rates store the raw progress. Only onProgressChanged does any work, and it
        // also runs on a programmatic setProgress.
        firststage_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.printf("progress=%d\n", progress + 1);
                Config.punchrate1stArr[Config.profileid] = progress;
                String[] throArray = getResources().getStringArray(R.array.throArray);
                firststage_sbvalue_tv.setText(throArray[progress / 6] + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        secondstage_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Config.punchrate2ndArr[Config.profileid] = progress;
                String[] throArray = getResources().getStringArray(R.array.throArray);
                secondstage_sbvalue_tv.setText(throArray[(progress) / 6] + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        deadband_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Log.e("MainActivity", "onStopTrackingTouch1776\t:  " + seekBar.getProgress());
                Config.deadbandNow = (int) (progress * 24.5 / 12.0 + 1.0);
                deadband_value_tv.setText(progress + "μs");
                // The green status text is widened to the progress in pixels, e.g. 24 μs gives 24
                // px.
                status_green_tv.setWidth(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                deadband_value_tv.setText(progress + "μs");
                Config.deadbandNow = (int) (progress * 24.5 / 12.0 + 1.0);
                status_green_tv.setWidth(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress1, boolean fromUser) {
                int progress = seekBar.getProgress();
                deadband_value_tv.setText(progress + "μs");
                // This uses the bar's own progress. It is the only callback a
                // programmatic setProgress triggers. Progress 24 stores (int)(24 × 24.5 / 12 + 1)
                // = 50, which reads back as 24.49, truncated to 24. The + 1 keeps truncation from
                // losing a step on that round trip.
                Config.deadbandNow = (int) (seekBar.getProgress() * 24.5 / 12.0 + 1.0);

                status_green_tv.setWidth(seekBar.getProgress());
                deadband_left_tv.setText(progress + " μs");
            }
        });
    }

    /**
     * The group listener stores the checked button's text in Config.thinputcurve and sets bit 0x01
     * for linear; for custom it only records the tab. The click listeners below add the rest:
     * linear sets 0x01 again, and custom opens ThrottleChart.
     */
    public void listenThrottleRadioGroup() {
        thinputcurve_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(id);
                Config.thinputcurve = (String) radioButton.getText();
                if (id == thinputcurve_line.getId()) {
                    Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x01;
                } else if (id == thinputcurve_custon.getId()) {
                    Config.selectTab = "throttle";
                }
            }
        });

        thinputcurve_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thinputcurve_line.setChecked(true);
                Config.thlineArr[Config.profileid] = Config.thlineArr[Config.profileid] | 0x01;
            }
        });

        thinputcurve_custon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thinputcurve_custon.setChecked(true);
                // The tab is recorded before ThrottleChart starts, so a MainActivity created later
                // reopens on the throttle tab.
                Config.selectTab = "throttle";
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ThrottleChart.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both brake rates store the raw progress. Their labels use buckets of 4, e.g. progress 17
     * gives 17 / 4 = 4, so throArray must cover the largest progress divided by 4.
     */
    public void listenBrakeSeekbar() {
        firstbrake_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Config.brakerate1stArr[Config.profileid] = progress;
                String[] throArray = getResources().getStringArray(R.array.throArray);
                firstbrake_value_tv.setText(throArray[(progress) / 4] + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        secondbrake_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Config.brakerate2ndArr[Config.profileid] = progress;
                String[] throArray = getResources().getStringArray(R.array.throArray);
                secondbrake_value_tv.setText(throArray[(progress) / 4] + "");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Linear replaces the whole stored curve value with 1, so a stored 65 becomes 1. Custom only
     * records the tab, and BrakeChart opens only from a click on the custom button.
     */
    public void listenBrakeRadioGroup() {
        brakeinputcurve_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(id);
                Config.brakeinputcurve = (String) radioButton.getText();
                if (id == R.id.brakeinputcurve_line) {
                    Config.brakelineArr[Config.profileid] = 0x01;
                } else if (id == R.id.brakeinputcurve_custon) {
                    Config.selectTab = "brake";
                }
            }
        });

        brakeinputcurve_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.brakelineArr[Config.profileid] = 0x01;
            }
        });

        brakeinputcurve_custon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.selectTab = "brake";
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BrakeChart.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both dialogs edit Config live, because each control writes its slot on every change. Values
     * are saved when a dialog opens. Done keeps the edits and Undo writes the saved values back.
     * Closing by back or by an outside touch also keeps the edits, since only Undo restores them.
     */
    public void listenBrakeButton() {
        drag_initial_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dragView = getLayoutInflater().inflate(R.layout.drag_initial, null);
                drageBrakeDlg = Config.dragbrakeArr[Config.profileid];
                initialBrakeDlg = Config.initialbrakeArr[Config.profileid];
                AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.braketitle)).setView(dragView)
                        .setPositiveButton(R.string.brakedone, null).setNegativeButton(R.string.brakeundo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Config.dragbrakeArr[Config.profileid] = drageBrakeDlg;
                                // initialbrake is restored as well, so the next step starts from
                                // the restored value and not from the undone one.
                                initialbrake = initialBrakeDlg;
                                Config.initialbrakeArr[Config.profileid] = initialBrakeDlg;
                            }
                        });
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.height = (int) (display.getHeight() * 0.75);
                params.width = (int) (display.getWidth() * 0.95);
                ad.show();
                drag_seekbar = (SeekBar) dragView.findViewById(R.id.drag_seekbar);
                drag_percent_value = (TextView) dragView.findViewById(R.id.drag_percent_value);
                initialbrake_minus_btn_long = (longPressButton) dragView.findViewById(R.id.initialbrake_minus_btn);
                initialbrake_minus_btn = initialbrake_minus_btn_long;
                initialbrake_minus_btn_long.setRepeatListener(new initialbrakeMinusListener(), longPressTime);
                initialbrake_plus_btn_long = (longPressButton) dragView.findViewById(R.id.initialbrake_plus_btn);
                initialbrake_plus_btn = initialbrake_plus_btn_long;
                initialbrake_plus_btn_long.setRepeatListener(new  initialbrakePlusListener(), longPressTime);
                initalbrake_value_tv = (TextView) dragView.findViewById(R.id.initalbrake_value_tv);
                // Listeners are attached before initDrageDialog sets the seekbar, so setting it
                // stores the same drag value back.
                listenDrageDialog();
                initDrageDialog();
            }

        });
        strength_point_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View strengthView = getLayoutInflater().inflate(R.layout.strength_point, null);
                strengthBrakeDlg = Config.brakestrengthArr[Config.profileid];
                brswpointDlg = Config.brswpointArr[Config.profileid];
                AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this).setTitle(getResources().getString(R.string.braketitle)).setView(strengthView)
                        .setPositiveButton(R.string.brakedone, null).setNegativeButton(R.string.brakeundo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Config.brakestrengthArr[Config.profileid] = strengthBrakeDlg;
                                Config.brswpointArr[Config.profileid] = brswpointDlg;
                            }
                        });
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.height = (int) (display.getHeight() * 0.75);
                params.width = (int) (display.getWidth() * 0.95);
                ad.show();
                strength_seekbar = (SeekBar) strengthView.findViewById(R.id.strength_seekbar);
                strength_percent_value = (TextView) strengthView.findViewById(R.id.strength_percent_value);
                ratepoint_seekbar = (SeekBar) strengthView.findViewById(R.id.ratepoint_seekbar);
                ratepoint_percent_value = (TextView) strengthView.findViewById(R.id.ratepoint_percent_value);
                // Same order as the drag dialog: listeners first, then values, so setting the bars
                // stores the same values back.
                listenStrengthDialog();
                initStrengthDialog();
            }
        });
    }

    /**
     * Strength stores the raw percent from the bar in every callback, programmatic changes
     * included.
     */
    public void listenStrengthDialog() {
        strength_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                strength_percent_value.setText(progress + "%");
                Config.brakestrengthArr[Config.profileid] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                strength_percent_value.setText(progress + "%");
                Config.brakestrengthArr[Config.profileid] = progress;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                strength_percent_value.setText(progress + "%");
                Config.brakestrengthArr[Config.profileid] = progress;

            }
        });

        ratepoint_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Java evaluates this left to right, so 1 + progress is added as integers before
                // the text is joined. Progress 9 shows 10%, while the stored value stays 9.
                ratepoint_percent_value.setText(1 + progress + "%");
                Config.brswpointArr[Config.profileid] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                ratepoint_percent_value.setText(1 + progress + "%");
                Config.brswpointArr[Config.profileid] = progress;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                ratepoint_percent_value.setText(1 + progress + "%");
                Config.brswpointArr[Config.profileid] = progress;
            }
        });

    }

    /**
     * Shows the stored strength and rate point. The rate-point label is the stored value plus 1,
     * as in the listener.
     */
    public void initStrengthDialog() {
        strength_seekbar.setProgress(Config.brakestrengthArr[Config.profileid]);
        strength_percent_value.setText(Config.brakestrengthArr[Config.profileid] + "%");
        ratepoint_seekbar.setProgress(Config.brswpointArr[Config.profileid]);
        ratepoint_percent_value.setText((1 + Config.brswpointArr[Config.profileid]) + "%");
    }

    public void listenDrageDialog() {
        drag_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                drag_percent_value.setText(progress + "%");
                Config.dragbrakeArr[Config.profileid] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                drag_percent_value.setText(progress + "%");
                Config.dragbrakeArr[Config.profileid] = progress;

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = seekBar.getProgress();
                drag_percent_value.setText(progress + "%");
                Config.dragbrakeArr[Config.profileid] = progress;
            }
        });

        // Minus treats 128 as 0 and steps down by 1. At 0 or below it keeps the working copy at 0,
        // stores -1 and shows the drag-brake text. Example: 1 goes to 0 and stores -1; 128 goes to
        // -1, is pinned to 0, and stores -1.
        initialbrake_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initialbrake == 128) {
                    initialbrake = 0;
                }
                initialbrake = initialbrake - 1;
                if (initialbrake <= 0) {
                    initialbrake = 0;
                    Config.initialbrakeArr[Config.profileid] = -1;
                    initalbrake_value_tv.setText(getResources().getString(R.string.dragbrakeStr));
                } else {
                    Config.initialbrakeArr[Config.profileid] = initialbrake;
                    initalbrake_value_tv.setText(initialbrake + "%");
                }
            }
        });
        // Plus starts from 0 when the value is 128 or -1, so either one becomes 1. It caps at
        // INITIALBRAKE_MAX.
        initialbrake_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initialbrake == 128 || initialbrake == -1) {
                    initialbrake = 0;
                }
                initialbrake = initialbrake + 1;
                if (initialbrake > Config.INITIALBRAKE_MAX) {
                    initialbrake = Config.INITIALBRAKE_MAX;
                }
                Config.initialbrakeArr[Config.profileid] = initialbrake;
                initalbrake_value_tv.setText(initialbrake + "%");
            }
        });
    }

    /**
     * Shows the stored drag and initial brake. A stored 128 or -1 shows the drag-brake text, the
     * same text the minus steppers show at 0.
     */
    public void initDrageDialog() {
        drag_percent_value.setText(Config.dragbrakeArr[Config.profileid] + "%");
        drag_seekbar.setProgress(Config.dragbrakeArr[Config.profileid]);

        if (Config.initialbrakeArr[Config.profileid] == 128 || Config.initialbrakeArr[Config.profileid] == -1) {
            initalbrake_value_tv.setText(getResources().getString(R.string.dragbrakeStr));
        } else {
            initalbrake_value_tv.setText(Config.initialbrakeArr[Config.profileid] + "%");
        }
    }

    /**
     * Timing steps by 1 between Config.min_value and boosttiming_max. The minus handler hides the
     * rpm steppers and locks the radios only when timing is exactly 0.
     */
    public void listenBoostButton() {
        boosttiming_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boosttiming = boosttiming - 1;
                if (boosttiming < Config.min_value) {
                    boosttiming = Config.min_value;
                }
                Config.boosttimingArr[Config.profileid] = boosttiming;
                boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
                if (boosttiming == 0) {
                    booststartrpm_minus_btn.setVisibility(View.INVISIBLE);
                    booststartrpm_plus_btn.setVisibility(View.INVISIBLE);
                    boostendrpm_minus_btn.setVisibility(View.INVISIBLE);
                    boostendrpm_plus_btn.setVisibility(View.INVISIBLE);
                    boostslope_yes.setClickable(false);
                    boostslope_no.setClickable(false);
                    boostth_yes.setClickable(false);
                    boostth_no.setClickable(false);
                }
            }
        });
        boosttiming_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boosttiming = boosttiming + 1;
                if (boosttiming > Config.boosttiming_max) {
                    boosttiming = Config.boosttiming_max;
                }
                Config.boosttimingArr[Config.profileid] = boosttiming;
                boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
                // Any timing above 0 shows the rpm steppers again and unlocks the slope and
                // throttle radios.
                if (boosttiming > 0) {
                    booststartrpm_minus_btn.setVisibility(View.VISIBLE);
                    booststartrpm_plus_btn.setVisibility(View.VISIBLE);
                    boostendrpm_minus_btn.setVisibility(View.VISIBLE);
                    boostendrpm_plus_btn.setVisibility(View.VISIBLE);
                    boostslope_yes.setClickable(true);
                    boostslope_no.setClickable(true);
                    boostth_yes.setClickable(true);
                    boostth_no.setClickable(true);
                }
            }
        });

        // Start rpm steps by 500 between booststart_min and booststart_max. Lowering it leaves the
        // end rpm unchanged.
        booststartrpm_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                booststart = booststart - 500;
                if (booststart < Config.booststart_min) {
                    booststart = Config.booststart_min;
                }
                Config.btstartrpmArr[Config.profileid] = booststart;
                booststartrpm_value_tv.setText(booststart + " " + getResources().getString(R.string.rpmUnit));
            }
        });
        booststartrpm_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                booststart = booststart + 500;
                if (booststart > Config.booststart_max) {
                    booststart = Config.booststart_max;
                }
                Config.btstartrpmArr[Config.profileid] = booststart;
                booststartrpm_value_tv.setText(booststart + " " + getResources().getString(R.string.rpmUnit));
                // End rpm may not sit below start, so raising start past end pulls end up with it.
                // For example, start 5000 and end 5000 become start 5500 and end 5500 after one
                // plus, if 5500 is within booststart_max.
                if (booststart > boostend) {
                    boostend = Config.btstartrpmArr[Config.profileid];
                    Config.btendrpmArr[Config.profileid] = Config.btstartrpmArr[Config.profileid];
                    boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
                }
            }
        });

        boostendrpm_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boostend = boostend - 500;
                if (boostend < Config.boostend_min) {
                    boostend = Config.boostend_min;
                }
                // Minus on end clamps first to boostend_min and then to the stored start rpm, so
                // this handler keeps end at or above start.
                if (boostend < Config.btstartrpmArr[Config.profileid]) {
                    boostend = Config.btstartrpmArr[Config.profileid];
                }
                Config.btendrpmArr[Config.profileid] = boostend;
                boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
            }
        });
        boostendrpm_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus on end only caps at boostend_max and does not check start.
                boostend = boostend + 500;
                if (boostend > Config.boostend_max) {
                    boostend = Config.boostend_max;
                }
                Config.btendrpmArr[Config.profileid] = boostend;
                boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
            }
        });
    }

    /**
     * Slope yes stores 1 and no stores 0. A click on no also records the tab and opens BoostChart,
     * which the group listener does not do.
     */
    public void listenBoostRadioGroup() {
        boostslope_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == boostslope_yes.getId()) {
                    Config.btlineArr[Config.profileid] = 1;
                } else if (id == boostslope_no.getId()) {
                    Config.selectTab = "boost";
                    Config.btlineArr[Config.profileid] = 0;
                }
            }
        });

        boostslope_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.btlineArr[Config.profileid] = 1;
            }
        });

        boostslope_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.selectTab = "boost";
                Config.btlineArr[Config.profileid] = 0;
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, BoostChart.class);
                startActivity(intent);
            }
        });

        // Throttle-linked boost: yes stores 1, and any other checked id, no included, stores 0.
        boostth_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == boostth_yes.getId()) {
                    Config.btbythArr[Config.profileid] = 1;
                } else {
                    Config.btbythArr[Config.profileid] = 0;
                }
            }
        });
    }

    /**
     * Turbo timing steps by 1 between turbotiming_min and turbotiming_max. At 1 or more, the delay
     * and engage steppers show. On types 10 and 12 the method spinner is also enabled, the
     * disengage steppers show, and the rpm steppers show only when the stored activation is not 0.
     * Below 1, all of them hide and disengage shows as instant.
     */
    public void listenTurboButton() {
        turbotiming_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turbotiming = turbotiming - 1;
                if (turbotiming < Config.turbotiming_min) {
                    turbotiming = Config.turbotiming_min;
                }
                Config.turbotimingArr[Config.profileid] = turbotiming;
                turbotiming_value_tv.setText(turbotiming + " " + getResources().getString(R.string.degUnit));
                if (turbotiming >= 1) {
                    if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                        turbomethod_spinner.setClickable(true);
                        if (Config.turboactivationArr[Config.profileid] == 0) {
                            turborpm_plus_btn.setVisibility(View.INVISIBLE);
                            turborpm_minus_btn.setVisibility(View.INVISIBLE);
                        } else {
                            turborpm_plus_btn.setVisibility(View.VISIBLE);
                            turborpm_minus_btn.setVisibility(View.VISIBLE);
                        }
                        turbodisengage_minus_btn.setVisibility(View.VISIBLE);
                        turbodisengage_plus_btn.setVisibility(View.VISIBLE);
                    }
                    turbodelay_minus_btn.setVisibility(View.VISIBLE);
                    turbodelay_plus_btn.setVisibility(View.VISIBLE);
                    turboengage_minus_btn.setVisibility(View.VISIBLE);
                    turboengage_plus_btn.setVisibility(View.VISIBLE);
                    turbodisengage_value_tv.setText(turbodisendslope == 0 ? getResources().getString(R.string.instantStr) : turbodisendslope + getResources().getString(R.string.degsUnit));
                } else {
                    if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                        turbomethod_spinner.setClickable(false);
                        turborpm_plus_btn.setVisibility(View.INVISIBLE);
                        turborpm_minus_btn.setVisibility(View.INVISIBLE);
                        turbodisengage_minus_btn.setVisibility(View.INVISIBLE);
                        turbodisengage_plus_btn.setVisibility(View.INVISIBLE);
                    }
                    turbodelay_minus_btn.setVisibility(View.INVISIBLE);
                    turbodelay_plus_btn.setVisibility(View.INVISIBLE);
                    turboengage_minus_btn.setVisibility(View.INVISIBLE);
                    turboengage_plus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
                }
            }
        });
        turbotiming_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turbotiming = turbotiming + 1;
                if (turbotiming > Config.turbotiming_max) {
                    turbotiming = Config.turbotiming_max;
                }
                Config.turbotimingArr[Config.profileid] = turbotiming;
                turbotiming_value_tv.setText(turbotiming + " " + getResources().getString(R.string.degUnit));
                if (turbotiming >= 1) {
                    if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                        turbomethod_spinner.setClickable(true);
                        if (Config.turboactivationArr[Config.profileid] == 0) {
                            turborpm_plus_btn.setVisibility(View.INVISIBLE);
                            turborpm_minus_btn.setVisibility(View.INVISIBLE);
                        } else {
                            turborpm_plus_btn.setVisibility(View.VISIBLE);
                            turborpm_minus_btn.setVisibility(View.VISIBLE);
                        }
                        turbodisengage_minus_btn.setVisibility(View.VISIBLE);
                        turbodisengage_plus_btn.setVisibility(View.VISIBLE);
                    }
                    turbodelay_minus_btn.setVisibility(View.VISIBLE);
                    turbodelay_plus_btn.setVisibility(View.VISIBLE);
                    turboengage_minus_btn.setVisibility(View.VISIBLE);
                    turboengage_plus_btn.setVisibility(View.VISIBLE);
                    turbodisengage_value_tv.setText(turbodisendslope == 0 ? getResources().getString(R.string.instantStr) : turbodisendslope + getResources().getString(R.string.degsUnit));
                } else {
                    if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                        turbomethod_spinner.setClickable(false);
                        turborpm_minus_btn.setVisibility(View.INVISIBLE);
                        turborpm_plus_btn.setVisibility(View.INVISIBLE);
                        turbodisengage_minus_btn.setVisibility(View.INVISIBLE);
                        turbodisengage_plus_btn.setVisibility(View.INVISIBLE);
                    }
                    turbodelay_minus_btn.setVisibility(View.INVISIBLE);
                    turbodelay_plus_btn.setVisibility(View.INVISIBLE);
                    turboengage_minus_btn.setVisibility(View.INVISIBLE);
                    turboengage_plus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
                }
            }
        });
        turbodelay_minus_btn.setOnClickListener(new View.OnClickListener() {
            private String turbodelay_s;

            @Override
            public void onClick(View v) {
                turbodelay = turbodelay - 0.01;
                DecimalFormat df = new DecimalFormat("0.00");
                // Repeated 0.01 steps in a double drift slightly, e.g. to 0.30000000000000004. The
                // value is rounded to whole hundredths, e.g. 30, to compare and store, and only
                // the label is formatted to two places in the device's locale, e.g. "0.30".
                turbodelay_s = df.format(turbodelay);
                if (Math.round(turbodelay * 100) / 100f <= Config.turbodelay_min) {
                    // At or below turbodelay_min, the working value is pinned to that minimum, the
                    // stored value to 0 and the label to instant.
                    turbodelay = Config.turbodelay_min;
                    Config.turbodelayArr[Config.profileid] = 0;
                    turbodelay_value_tv.setText(getResources().getString(R.string.instantStr));
                } else {
                    Config.turbodelayArr[Config.profileid] = Math.round(turbodelay * 100);
                    turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
                }
            }
        });

        turbodelay_plus_btn.setOnClickListener(new View.OnClickListener() {
            private String turbodelay_s;

            @Override
            public void onClick(View v) {
                turbodelay = turbodelay + 0.01;
                DecimalFormat df = new DecimalFormat("0.00");
                turbodelay_s = df.format(turbodelay);
                // Above turbodelay_max, the stored value is pinned to 100 and the working value to
                // 1, and the label shows the fixed text 1.00.
                if (Math.round(turbodelay * 100) / 100f > Config.turbodelay_max) {
                    turbodelay_s = "1.00";
                    Config.turbodelayArr[Config.profileid] = 100;
                    turbodelay = 1;
                } else {
                    Config.turbodelayArr[Config.profileid] = Math.round(turbodelay * 100);
                }
                turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
            }
        });

        // These handlers are attached only on types 10 and 12, the only types whose rpm and
        // disengage buttons initTurbo binds.
        if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
            turborpm_minus_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start rpm steps by 1000 and is clamped between turborpm_min and
                    // turborpm_max.
                    turbostartrpm = turbostartrpm - 1000;
                    if (turbostartrpm < Config.turborpm_min) {
                        turbostartrpm = Config.turborpm_min;
                    }
                    Config.turbostartrpmArr[Config.profileid] = turbostartrpm;
                    turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
                }
            });

            turborpm_plus_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turbostartrpm = turbostartrpm + 1000;
                    if (turbostartrpm > Config.turborpm_max) {
                        turbostartrpm = Config.turborpm_max;
                    }
                    Config.turbostartrpmArr[Config.profileid] = turbostartrpm;
                    turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
                }
            });

            turbodisengage_minus_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disengage steps by 1. Below turbodisengage_min it drops to 0, shown as
                    // instant, instead of clamping to the minimum. Plus only caps at
                    // turbodisengage_max.
                    turbodisendslope = turbodisendslope - 1;
                    if (turbodisendslope < Config.turbodisengage_min) {
                        turbodisendslope = 0;
                        Config.turbodisendslopeArr[Config.profileid] = 0;
                        turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
                    } else {
                        Config.turbodisendslopeArr[Config.profileid] = turbodisendslope;
                        turbodisengage_value_tv.setText(turbodisendslope + getResources().getString(R.string.degsUnit));
                    }
                }
            });
            turbodisengage_plus_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turbodisendslope = turbodisendslope + 1;
                    if (turbodisendslope > Config.turbodisengage_max) {
                        turbodisendslope = Config.turbodisengage_max;
                    }
                    Config.turbodisendslopeArr[Config.profileid] = turbodisendslope;
                    turbodisengage_value_tv.setText(turbodisendslope + getResources().getString(R.string.degsUnit));
                }
            });
        }

        turboengage_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Engage slope steps by 1 and is clamped between turboengage_min and
                // turboengage_max.
                turboengageslope = turboengageslope - 1;
                if (turboengageslope < Config.turboengage_min) {
                    turboengageslope = Config.turboengage_min;
                }
                Config.turboengageslopeArr[Config.profileid] = turboengageslope;
                turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
            }
        });

        turboengage_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turboengageslope = turboengageslope + 1;
                if (turboengageslope > Config.turboengage_max) {
                    turboengageslope = Config.turboengage_max;
                }
                Config.turboengageslopeArr[Config.profileid] = turboengageslope;
                turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
            }
        });
    }

    public void listenTurboSpinner() {
        turbomethodAdapter.setDropDownViewResource(R.layout.spinner_list_style);
        turbomethod_spinner.setAdapter(turbomethodAdapter);
        // The spinner also reports its initial selection through this listener after layout, so
        // initTurboFromConfig selects the stored method first.
        turbomethod_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Config.turboactivationArr[Config.profileid] = position;
                // Method position 0, or timing 0, hides the rpm steppers; the timing handlers
                // apply the same rule from turboactivationArr.
                if (position == 0 || turbotiming == 0) {
                    turborpm_plus_btn.setVisibility(View.INVISIBLE);
                    turborpm_minus_btn.setVisibility(View.INVISIBLE);
                } else {
                    turborpm_plus_btn.setVisibility(View.VISIBLE);
                    turborpm_minus_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        turbomethod_spinner.setPrompt(getResources().getString(R.string.turbotitle));
        turbomethod_spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Repeat-listener twin of the plus click handler in listenDrageDialog, with the same 128 and -1
     * handling and INITIALBRAKE_MAX cap; a change to one has to be made in both.
     */
    class initialbrakePlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            if (initialbrake == 128 || initialbrake == -1) {
                initialbrake = 0;
            }
            initialbrake = initialbrake + 1;
            if (initialbrake > Config.INITIALBRAKE_MAX) {
                initialbrake = Config.INITIALBRAKE_MAX;
            }
            Config.initialbrakeArr[Config.profileid] = initialbrake;
            initalbrake_value_tv.setText(initialbrake + "%");
        }
    }

    /**
     * Repeat twin of the minus click handler in listenDrageDialog. Each repeat takes exactly one
     * step, since duration and repeatcount are not read.
     */
    class initialbrakeMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            if (initialbrake == 128) {
                initialbrake = 0;
            }
            initialbrake = initialbrake - 1;
            if (initialbrake <= 0) {
                initialbrake = 0;
                Config.initialbrakeArr[Config.profileid] = -1;
                initalbrake_value_tv.setText(getResources().getString(R.string.dragbrakeStr));
            } else {
                Config.initialbrakeArr[Config.profileid] = initialbrake;
                initalbrake_value_tv.setText(initialbrake + "%");
            }
        }
    }

    /**
     * Repeat twin of the boost timing plus click handler, with the same cap and the same unlock
     * rule above 0.
     */
    public class boosttimingPlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            boosttiming = boosttiming + 1;
            if (boosttiming > Config.boosttiming_max) {
                boosttiming = Config.boosttiming_max;
            }
            Config.boosttimingArr[Config.profileid] = boosttiming;
            boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
            if (boosttiming > 0) {
                booststartrpm_minus_btn.setVisibility(View.VISIBLE);
                booststartrpm_plus_btn.setVisibility(View.VISIBLE);
                boostendrpm_minus_btn.setVisibility(View.VISIBLE);
                boostendrpm_plus_btn.setVisibility(View.VISIBLE);
                boostslope_yes.setClickable(true);
                boostslope_no.setClickable(true);
                boostth_yes.setClickable(true);
                boostth_no.setClickable(true);
            }
        }
    }

    /**
     * Repeat twin of the boost timing minus click handler. The controls lock only when timing
     * reaches exactly 0.
     */
    public class boosttimingMinusListener implements  RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            boosttiming = boosttiming - 1;
            if (boosttiming < Config.min_value) {
                boosttiming = Config.min_value;
            }
            Config.boosttimingArr[Config.profileid] = boosttiming;
            boosttiming_value_tv.setText(boosttiming + " " + getResources().getString(R.string.degUnit));
            if (boosttiming == 0) {
                booststartrpm_minus_btn.setVisibility(View.INVISIBLE);
                booststartrpm_plus_btn.setVisibility(View.INVISIBLE);
                boostendrpm_minus_btn.setVisibility(View.INVISIBLE);
                boostendrpm_plus_btn.setVisibility(View.INVISIBLE);
                boostslope_yes.setClickable(false);
                boostslope_no.setClickable(false);
                boostth_yes.setClickable(false);
                boostth_no.setClickable(false);
            }
        }
    }

    /**
     * Repeat twin of the start rpm plus click: steps of 500, and end rpm is pulled up whenever
     * start passes it.
     */
    public class booststartPlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            booststart = booststart + 500;
            if (booststart > Config.booststart_max) {
                booststart = Config.booststart_max;
            }
            Config.btstartrpmArr[Config.profileid] = booststart;
            booststartrpm_value_tv.setText(booststart + " " + getResources().getString(R.string.rpmUnit));
            if (booststart > boostend) {
                boostend = Config.btstartrpmArr[Config.profileid];
                Config.btendrpmArr[Config.profileid] = Config.btstartrpmArr[Config.profileid];
                boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
            }
        }
    }

    /**
     * Repeat twin of the start rpm minus click. The end rpm is left unchanged.
     */
    public class booststartMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            booststart = booststart - 500;
            if (booststart < Config.booststart_min) {
                booststart = Config.booststart_min;
            }
            Config.btstartrpmArr[Config.profileid] = booststart;
            booststartrpm_value_tv.setText(booststart + " " + getResources().getString(R.string.rpmUnit));
        }
    }

    /**
     * Repeat twin of the end rpm plus click, capped at boostend_max.
     */
    public class boostendrpmPlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            boostend = boostend + 500;
            if (boostend > Config.boostend_max) {
                boostend = Config.boostend_max;
            }
            Config.btendrpmArr[Config.profileid] = boostend;
            boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
        }
    }

    /**
     * Repeat twin of the end rpm minus click. It keeps end at or above boostend_min and then at or
     * above the stored start rpm.
     */
    public class boostendrpmMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            boostend = boostend - 500;
            if (boostend < Config.boostend_min) {
                boostend = Config.boostend_min;
            }
            if (boostend < Config.btstartrpmArr[Config.profileid]) {
                boostend = Config.btstartrpmArr[Config.profileid];
            }
            Config.btendrpmArr[Config.profileid] = boostend;
            boostendrpm_value_tv.setText(boostend + " " + getResources().getString(R.string.rpmUnit));
        }
    }

    /**
     * Repeat twin of the turbo timing plus click. Visibility follows the same rules; the disengage
     * steppers are set before the rpm steppers, which does not change the result.
     */
    class turbotimingPlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbotiming = turbotiming + 1;
            if (turbotiming > Config.turbotiming_max) {
                turbotiming = Config.turbotiming_max;
            }
            Config.turbotimingArr[Config.profileid] = turbotiming;
            turbotiming_value_tv.setText(turbotiming + " " + getResources().getString(R.string.degUnit));
            if (turbotiming >= 1) {
                if (Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                    turbomethod_spinner.setClickable(true);
                    turbodisengage_minus_btn.setVisibility(View.VISIBLE);
                    turbodisengage_plus_btn.setVisibility(View.VISIBLE);
                    if (Config.turboactivationArr[Config.profileid] == 0) {
                        turborpm_plus_btn.setVisibility(View.INVISIBLE);
                        turborpm_minus_btn.setVisibility(View.INVISIBLE);
                    } else {
                        turborpm_plus_btn.setVisibility(View.VISIBLE);
                        turborpm_minus_btn.setVisibility(View.VISIBLE);
                    }
                }
                turbodelay_minus_btn.setVisibility(View.VISIBLE);
                turbodelay_plus_btn.setVisibility(View.VISIBLE);
                turboengage_minus_btn.setVisibility(View.VISIBLE);
                turboengage_plus_btn.setVisibility(View.VISIBLE);
                turbodisengage_value_tv.setText(turbodisendslope == 0 ? getResources().getString(R.string.instantStr) : turbodisendslope + getResources().getString(R.string.degsUnit));
            } else {
                if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                    turbomethod_spinner.setClickable(false);
                    turborpm_minus_btn.setVisibility(View.INVISIBLE);
                    turborpm_plus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_minus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_plus_btn.setVisibility(View.INVISIBLE);
                }
                turbodelay_minus_btn.setVisibility(View.INVISIBLE);
                turbodelay_plus_btn.setVisibility(View.INVISIBLE);
                turboengage_minus_btn.setVisibility(View.INVISIBLE);
                turboengage_plus_btn.setVisibility(View.INVISIBLE);
                turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
            }
        }
    }

    /**
     * Repeat twin of the turbo timing minus click, with the same clamp and the same show and hide
     * rules.
     */
    class turbotimingMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbotiming = turbotiming - 1;
            if (turbotiming < Config.turbotiming_min) {
                turbotiming = Config.turbotiming_min;
            }
            Config.turbotimingArr[Config.profileid] = turbotiming;
            turbotiming_value_tv.setText(turbotiming + " " + getResources().getString(R.string.degUnit));
            if (turbotiming >= 1) {
                if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                    turbomethod_spinner.setClickable(true);
                    if (Config.turboactivationArr[Config.profileid] == 0) {
                        turborpm_plus_btn.setVisibility(View.INVISIBLE);
                        turborpm_minus_btn.setVisibility(View.INVISIBLE);
                    } else {
                        turborpm_plus_btn.setVisibility(View.VISIBLE);
                        turborpm_minus_btn.setVisibility(View.VISIBLE);
                    }
                    turbodisengage_minus_btn.setVisibility(View.VISIBLE);
                    turbodisengage_plus_btn.setVisibility(View.VISIBLE);
                }
                turbodelay_minus_btn.setVisibility(View.VISIBLE);
                turbodelay_plus_btn.setVisibility(View.VISIBLE);
                turboengage_minus_btn.setVisibility(View.VISIBLE);
                turboengage_plus_btn.setVisibility(View.VISIBLE);
                turbodisengage_value_tv.setText(turbodisendslope == 0 ? getResources().getString(R.string.instantStr) : turbodisendslope + getResources().getString(R.string.degsUnit));
            } else {
                if(Config.devs.get(Config.curDev).escType == 10 || Config.devs.get(Config.curDev).escType == 12) {
                    turbomethod_spinner.setClickable(false);
                    turborpm_plus_btn.setVisibility(View.INVISIBLE);
                    turborpm_minus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_minus_btn.setVisibility(View.INVISIBLE);
                    turbodisengage_plus_btn.setVisibility(View.INVISIBLE);
                }
                turbodelay_minus_btn.setVisibility(View.INVISIBLE);
                turbodelay_plus_btn.setVisibility(View.INVISIBLE);
                turboengage_minus_btn.setVisibility(View.INVISIBLE);
                turboengage_plus_btn.setVisibility(View.INVISIBLE);
                turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
            }
        }
    }

    /**
     * Same rounding and 1.00 cap as the single-click plus handler.
     */
    class turbodelayPlusListener implements RepeatListener {
        private String turbodelay_s;

        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbodelay = turbodelay + 0.01;
            DecimalFormat df = new DecimalFormat("0.00");
            turbodelay_s = df.format(turbodelay);
            if (Math.round(turbodelay * 100) / 100f > Config.turbodelay_max) {
                turbodelay_s = "1.00";
                Config.turbodelayArr[Config.profileid] = 100;
                turbodelay = 1;
            } else {
                Config.turbodelayArr[Config.profileid] = Math.round(turbodelay * 100);
            }
            turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
        }
    }

    /**
     * Repeat twin of the delay minus click. The value is rounded to hundredths, and at or below
     * turbodelay_min it is stored as 0 and shown as instant.
     */
    class turbodelayMinusListener implements RepeatListener {
        private String turbodelay_s;

        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbodelay = turbodelay - 0.01;
            DecimalFormat df = new DecimalFormat("0.00");
            turbodelay_s = df.format(turbodelay);
            if (Math.round(turbodelay * 100) / 100f <= Config.turbodelay_min) {
                turbodelay = Config.turbodelay_min;
                Config.turbodelayArr[Config.profileid] = 0;
                turbodelay_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                Config.turbodelayArr[Config.profileid] = Math.round(turbodelay * 100);
                turbodelay_value_tv.setText(turbodelay_s + " " + getResources().getString(R.string.sUnit));
            }
        }
    }

    /**
     * Repeat twin of the rpm plus click, 1000 per step, capped at turborpm_max. It is attached
     * only on types 10 and 12.
     */
    class turborpmPlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbostartrpm = turbostartrpm + 1000;
            if (turbostartrpm > Config.turborpm_max) {
                turbostartrpm = Config.turborpm_max;
            }
            Config.turbostartrpmArr[Config.profileid] = turbostartrpm;
            turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
        }
    }

    /**
     * Repeat twin of the rpm minus click, 1000 per step, floored at turborpm_min.
     */
    class turborpmMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbostartrpm = turbostartrpm - 1000;
            if (turbostartrpm < Config.turborpm_min) {
                turbostartrpm = Config.turborpm_min;
            }
            Config.turbostartrpmArr[Config.profileid] = turbostartrpm;
            turborpm_value_tv.setText(turbostartrpm + " " + getResources().getString(R.string.rpmUnit));
        }
    }

    /**
     * Repeat twin of the engage plus click, capped at turboengage_max.
     */
    class turboengagePlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turboengageslope = turboengageslope + 1;
            if (turboengageslope > Config.turboengage_max) {
                turboengageslope = Config.turboengage_max;
            }
            Config.turboengageslopeArr[Config.profileid] = turboengageslope;
            turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
        }
    }

    /**
     * Repeat twin of the engage minus click, floored at turboengage_min.
     */
    class turboengageMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turboengageslope = turboengageslope - 1;
            if (turboengageslope < Config.turboengage_min) {
                turboengageslope = Config.turboengage_min;
            }
            Config.turboengageslopeArr[Config.profileid] = turboengageslope;
            turboengage_value_tv.setText(turboengageslope + getResources().getString(R.string.degsUnit));
        }
    }

    /**
     * Repeat twin of the disengage plus click, capped at turbodisengage_max.
     */
    class turbodisengagePlusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbodisendslope = turbodisendslope + 1;
            if (turbodisendslope > Config.turbodisengage_max) {
                turbodisendslope = Config.turbodisengage_max;
            }
            Config.turbodisendslopeArr[Config.profileid] = turbodisendslope;
            turbodisengage_value_tv.setText(turbodisendslope + getResources().getString(R.string.degsUnit));
        }
    }

    /**
     * Repeat twin of the disengage minus click. Below turbodisengage_min it drops to 0 and shows
     * as instant.
     */
    class turbodisengageMinusListener implements RepeatListener {
        @Override
        public void onRepeat(View view, long duration, int repeatcount) {
            turbodisendslope = turbodisendslope - 1;
            if (turbodisendslope < Config.turbodisengage_min) {
                turbodisendslope = 0;
                Config.turbodisendslopeArr[Config.profileid] = 0;
                turbodisengage_value_tv.setText(getResources().getString(R.string.instantStr));
            } else {
                Config.turbodisendslopeArr[Config.profileid] = turbodisendslope;
                turbodisengage_value_tv.setText(turbodisendslope + getResources().getString(R.string.degsUnit));
            }
        }
    }

    /**
     * Opens netActivity on top of this screen. This activity is not finished, so it stays in the
     * back stack.
     */
    public void OnNetWork(View view) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, netActivity.class);
        startActivity(intent);
    }

    /**
     * Back finishes this screen and StartPage.startAct, then System.exit(0) ends the process, so
     * StartPage.startAct must be non-null. Every key, back included, returns false without calling
     * super, so the Activity's own key handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            StartPage.startAct.finish();
            System.exit(0);
        }
        return false;
    }
}
