/*
 * Lets the user switch the current device (Config.devs at index Config.curDev) between
 * access-point mode (curmode 0) and client mode (curmode 1), and sends that choice to the device
 * over HTTP. Each request is a Message posted to Config.netThread's handler. Its Bundle holds the
 * device URL and the command, obj holds mHandler, and "what" holds a code; mHandler routes what 1
 * to AnalyMode and what 2 to AnalySignal using the "code" and "response" values. Client mode first
 * fetches a network list with cmd=02, then asks for a network and a password before sending
 * cmd=01. AP mode sends cmd=01 with the name and password shown on screen.
 */
package com.dorbero.escwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class netActivity extends Activity {
    ImageView choosebtn1;
    ImageView choosebtn2;
    Button conbtn;
    LinearLayout layoutap;
    /**
     * 0 means access-point mode and any other value means client mode; it decides which views
     * updateMode shows and starts from the stored device mode.
     */
    private int curmode = 0;
    TextView tessid;
    TextView tpasswd;
    private ArrayList<String> mSignallist;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and the toasts and dialogs it triggers run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 answers a cmd=01 mode change, and only the HTTP status code is used.
                case 1:
                    int rescode = msg.getData().getInt("code");
                    AnalyMode(rescode);
                    break;
                // what 2 answers the cmd=02 network scan, with the reply body in "response".
                case 2:
                    int rescode2 = msg.getData().getInt("code");
                    String res = msg.getData().getString("response");
                    AnalySignal(rescode2, res);
                    break;
            }
        }
    };

    protected void onResume() {

        super.onResume();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netconfig);
        choosebtn1 = (ImageView) findViewById(R.id.imagechoose1);
        choosebtn2 = (ImageView) findViewById(R.id.imagechoose2);
        layoutap = (LinearLayout) findViewById(R.id.layoutap);
        tessid = (TextView) findViewById(R.id.textessid);
        tpasswd = (TextView) findViewById(R.id.textpasswd);
        conbtn = (Button) findViewById(R.id.Confirm);
        // curmode is copied from the stored device before updateMode runs, so the screen opens in
        // the device's current mode; the two fields are then filled with the stored name and
        // password.
        curmode = Config.devs.get(Config.curDev).mode;
        updateMode();
        tessid.setText(Config.devs.get(Config.curDev).m_name);
        tpasswd.setText(Config.devs.get(Config.curDev).m_password);
    }

    /**
     * Mode 0 shows the AP settings and Confirm; any other value shows only the client marker,
     * because client settings are entered through dialogs instead.
     */
    private void updateMode() {
        if (curmode == 0) {
            choosebtn1.setVisibility(View.VISIBLE);
            choosebtn2.setVisibility(View.GONE);
            layoutap.setVisibility(View.VISIBLE);
            conbtn.setVisibility(View.VISIBLE);
        } else {
            choosebtn1.setVisibility(View.GONE);
            choosebtn2.setVisibility(View.VISIBLE);
            conbtn.setVisibility(View.GONE);
            layoutap.setVisibility(View.GONE);
        }
    }

    /**
     * Switching to client mode sends the scan request at once, and the reply later opens the
     * network picker through AnalySignal.
     */
    public void OnClient(View v) {
        curmode = 1;
        GetSignal();
        updateMode();
    }

    public void GetSignal() {
        Message msg = new Message();
        Bundle data = new Bundle();
        msg.obj = mHandler;
        msg.what = 2;
        // The scan command takes no parameters; AnalySignal expects its reply to be a JSON array
        // of objects, each with an "ssid" field.
        String msgstr = String.format("/cmd=02");
        String url = String.format("http://%s", Config.devs.get(Config.curDev).m_ip);
        data.putString("msg", msgstr);
        data.putString("url", url);
        msg.setData(data);
        Config.netThread.getHandler().sendMessage(msg);
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string
    private static String jsonEscape(String s) {
        // A null passes through unchanged, and String.format then writes the text null into the
        // JSON.
        if (s == null) {
            return null;
        }
        // Backslashes are replaced first so the backslashes added for quotes are not doubled
        // again; for example a"b\c becomes a\"b\\c.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void OnConfirm(View v) {
        // The stored mode takes curmode but is reset to 0 two lines later, so the JSON built below
        // always carries mode 0.
        Config.devs.get(Config.curDev).mode = curmode;
        Message msg = new Message();
        Bundle data = new Bundle();
        Config.devs.get(Config.curDev).mode = 0;
        msg.obj = mHandler;
        msg.what = 1;
        int security = 0;
        // An empty password field sends security 0 and any other text sends 2; for example ""
        // gives 0 and "12345678" gives 2.
        if (!(tpasswd.getText().toString().equals(""))) {
            security = 2;
        } else {
            security = 0;
        }
        String str = String.format("{\"mode\":%d,\"ssid\":\"%s\",\"password\":\"%s\",\"security\":%d}", Config.devs.get(Config.curDev).mode, jsonEscape(tessid.getText().toString()), jsonEscape(tpasswd.getText().toString()), security);
        // The whole JSON is URL-encoded so its quotes, braces and spaces survive as the json query
        // value; for example {"mode":0 becomes %7B%22mode%22%3A0.
        String msgstr = String.format("/cmd=01&json=%s", URLEncoder.encode(str));
        String url = String.format("http://%s", Config.devs.get(Config.curDev).m_ip);
        data.putString("msg", msgstr);
        data.putString("url", url);
        msg.setData(data);
        Config.netThread.getHandler().sendMessage(msg);
    }

    /**
     * Only a 200 reply is parsed; any other code does nothing and shows no message. A body that is
     * not an array of objects, each with "ssid", raises JSONException, shows a toast and opens no
     * dialog. The list is rebuilt on every reply.
     */
    public void AnalySignal(int resCode, String res) {

        mSignallist = new ArrayList<String>();
        if (resCode == 200) {
            try {
                JSONArray jsonArray = new JSONArray(res);//将字符串转化为json数组
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    mSignallist.add(jsonObject.getString("ssid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.operatortips), Toast.LENGTH_LONG).show();
                return;
            }
            selsignal(mSignallist);
        }
    }

    public void selsignal(final ArrayList<String> mList) {
        final String[] m_strlist = new String[mList.size()];

        for (int i = 0; i < mList.size(); i++) {
            m_strlist[i] = mList.get(i);
        }

        // Item 0 starts checked, but nothing is sent until the user taps an item, which opens the
        // password dialog for that network.
        AlertDialog.Builder builder = new AlertDialog.Builder(netActivity.this)
                .setTitle("Signal") //设置标题
                .setSingleChoiceItems(m_strlist, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        selpass(m_strlist[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.blue_cancel), null);
        builder.show();
    }

    public void selpass(final String sig) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.password)) //设置标题
                .setIcon(android.R.drawable.ic_dialog_info);  //设置图标
        final EditText lv = new EditText(this);
        builder.setView(lv).setPositiveButton(getResources().getString(R.string.okbtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mode is set to 1 before SetClient because SetClient reads it into the JSON;
                // cancelling leaves the stored mode unchanged.
                Config.devs.get(Config.curDev).mode = 1;
                SetClient(sig, lv.getText().toString());
            }
        })
                .setNegativeButton(getResources().getString(R.string.blue_cancel), null).show();
    }

    /**
     * Sends cmd=01 like OnConfirm but with security fixed at 2, even for an empty password, and
     * the reply reaches AnalyMode.
     */
    public void SetClient(String ssid, String password) {
        Message msg = new Message();
        Bundle data = new Bundle();
        msg.obj = mHandler;
        msg.what = 1;
        String str = String.format("{\"mode\":%d,\"ssid\":\"%s\",\"password\":\"%s\",\"security\":%d}", Config.devs.get(Config.curDev).mode, jsonEscape(ssid), jsonEscape(password), 2);
        String msgstr = String.format("/cmd=01&json=%s", URLEncoder.encode(str));
        String url = String.format("http://%s", Config.devs.get(Config.curDev).m_ip);
        data.putString("msg", msgstr);
        data.putString("url", url);
        msg.setData(data);
        Config.netThread.getHandler().sendMessage(msg);
    }

    public void AnalyMode(int resCode) {

        // A 200 shows the success text and closes the screen; any other code shows the error text
        // and keeps the screen open so the user can try again.
        Toast toast = Toast.makeText(this, getResources().getString(resCode == 200 ? R.string.netchanged : R.string.operatortips), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        if (resCode == 200) {
            finish();
        }
    }

    public void OnSetSSID(View v) {
        Toast.makeText(this, getResources().getString(R.string.renametips), Toast.LENGTH_LONG).show();

        final EditText lv = new EditText(this);
        InputFilter[] filter = new InputFilter[1];
        // The filter caps typed text at 16 characters and also cuts a longer stored name passed to
        // setText below.
        filter[0] = new InputFilter.LengthFilter(16);  //限制长度

        lv.setFilters(filter);

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.modifyssid)) //设置标题
                .setIcon(android.R.drawable.ic_dialog_info)  //设置图标
                .setView(lv)
                .setPositiveButton(getResources().getString(R.string.okbtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the on-screen field changes; nothing is sent until Confirm is
                        // pressed.
                        tessid.setText(lv.getText().toString());
                    }
                })  //设置确定按钮
                .setNegativeButton(getResources().getString(R.string.blue_cancel), null)
                .show();
        // The field is filled after show(), from the stored device name rather than the current
        // tessid text, and the cursor is then moved to its end.
        lv.setText(Config.devs.get(Config.curDev).m_name);
        lv.setSelection(lv.getText().toString().length());
    }

    public void OnSetPass(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.modifypass)) //设置标题
                .setIcon(android.R.drawable.ic_dialog_info);  //设置图标
        final EditText lv = new EditText(this);
        builder.setView(lv)
                .setPositiveButton(getResources().getString(R.string.okbtn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only passwords of 8 to 32 characters are taken; for example "abc" shows
                        // the format toast and leaves tpasswd as it was.
                        if ((lv.getText().toString().length() >= 8) && (lv.getText().toString().length() <= 32)) {
                            tpasswd.setText(lv.getText().toString());
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pwdformat), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.blue_cancel), null).show();
        // Filled from the stored password rather than from tpasswd, so earlier edits on this
        // screen are not shown here.
        lv.setText(Config.devs.get(Config.curDev).m_password);
        lv.setSelection(lv.getText().toString().length());
    }

    public void OnBack(View v) {
        finish();
    }

    private void changeWifi(Context context, String ssid, String pwd, String mode) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String tempSsid = "\"" + ssid + "\"";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = tempSsid;
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(tempSsid)
                .build();
    }

    /**
     * Only the view changes; the device receives the AP request when Confirm is pressed.
     */
    public void OnAP(View v) {
        curmode = 0;
        updateMode();
    }
}
