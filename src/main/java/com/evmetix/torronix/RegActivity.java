/*
 * Runs account registration: the user requests an SMS code, fills in phone, nickname, password and
 * code, and submits. A checkbox tracks acceptance of the agreement, which regClick checks before
 * anything else. On success, the returned user data goes into Global.userInfo. getSysConfig then
 * fetches system settings and may repoint the API base URL, while the screen opens the profile
 * activity and closes itself.
 */
package com.evmetix.torronix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.Mycount;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {

    private TextView fabu;
    private Button btn_smscode;
    /**
     * Starts true, so the agreement counts as accepted until the user unchecks the box.
     */
    private Boolean ischeck=true;
    
    private Mycount mycount;

    protected void initView() {
        setContentView(R.layout.activity_reg);
        fabu=(TextView) findViewById(R.id.fb_txt);
        btn_smscode=(Button) findViewById(R.id.btn_smscode);
        fabu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        
        // Started when an SMS code is requested, at the same moment the button is disabled.
        mycount =  new Mycount(6000, 1000,btn_smscode);//确认剩余时间，和什么时候刷新一次。
        
        CheckBox ck=(CheckBox) findViewById(R.id.ck_zhuce);
        
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ischeck=isChecked;
				
			}
		});
        
        fabu.setOnClickListener(new View.OnClickListener() {
            

            @Override
            public void onClick(View v) {
                // Passes the typed phone number, along with the agreement key, to the agreement
                // screen.
                String phone = ((EditText) findViewById(R.id.txt_phone)).getText().toString();
                openActivity(AgreementActivity.class, new String[]{phone,"regagreement"});
            }
        });
        
        btn_smscode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // An empty phone number is refused before the button is disabled, so the user
                    // can retry at once.
                    String phone = ((EditText) findViewById(R.id.txt_phone)).getText().toString();
                    if (phone.length() == 0) {
                        showMsg("请输入手机号");
                    } else {
                        // Disabled, and the countdown started, before the request is sent, so
                        // further taps on this button are not delivered while it stays disabled.
                        v.setEnabled(false);
                        mycount.start();
                        HashMap<String, Object> params = new HashMap<String, Object>();

                        params.put("phone", phone);
                        params.put("way", "reg");

                        new HttpHelper().post(RegActivity.this, "/member/smscode", params, new HttpHelperListener() {
                            public void onResult(JSONObject obj) throws JSONException {
                                showMsg("短息发送成功");

                            }

                            public void onError(JSONObject obj) throws JSONException {
                                // Shows the server's msg field on failure.
                                showMsg(obj.getString("msg"));
                            }

                            @Override
                            public void onProcess(int cur, int count) {

                            }
                        });

                    }



            }
        });
        
    }

    
    
    protected void openActivity (Class<?> cls, String[] args) {
        super.openActivity(cls, args);
    }
    
    public void regClick(View v) {
        String phone = ((EditText) findViewById(R.id.txt_phone)).getText().toString();
        String nickname = ((EditText) findViewById(R.id.txt_nickname)).getText().toString();
        String pwd = ((EditText) findViewById(R.id.txt_pwd)).getText().toString();
        String valcode = ((EditText) findViewById(R.id.txt_valcode)).getText().toString();

        // The agreement is checked before any field, then phone, password and code in that order.
        // The nickname may be empty.
        if(ischeck==false){
        	showMsg("请同意暖拍用户协议");
        	return;
        }
        if (phone.length() == 0) {
            showMsg("请输入手机号");
        } else if (pwd.length() == 0) {
            showMsg("请输入密码");
        } else if (valcode.length() == 0) {
            showMsg("请输入手机验证码");
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phone);
            params.put("nickname", nickname);

            // Only the MD5 hash of the password is sent. shareid is fixed at 0 and device at
            // "android".
            params.put("password", CommonFunc.md5(pwd));
            params.put("shareid", 0);
            params.put("code", valcode);
            params.put("device", "android");

            new HttpHelper().post(this, "/member/register", params, new HttpHelperListener() {
                public void onResult(JSONObject obj) throws JSONException {
                    showMsg("注册成功");
                    // Stores the returned user data before the config request is issued. The
                    // profile screen is opened right after that request, and this screen finishes.
                    Global.userInfo = obj.getJSONObject("data");

                    getSysConfig();
                    Global.openActivity(RegActivity.this, MineActivity.class, null);
                    finish();
                }

                public void onError(JSONObject obj) throws JSONException {
                    showMsg(obj.getString("msg"));
                }

                @Override
                public void onProcess(int cur, int count) {
                }
            });
        }

    }
    public void loginClick(View v) {
        // Closes registration before opening the login screen.
        finish();
        Global.openActivity(this, LoginActivity.class, null);
    }
    /**
     * Sends the installed version name, with an empty download URL and isrequire set to "0".
     */
    private void getSysConfig() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("version", getVersion());
        params.put("downloadurl", "");
        params.put("isrequire", "0");

        new HttpHelper().authPost(this, "/member/sysconfig", params, new HttpHelperListener() {
            public void onResult(JSONObject obj) throws JSONException {

                Global.sysConfig = obj.getJSONObject("data");
                // When the config holds serverurl, later API calls use it as the base: a serverurl
                // of X becomes X/api/.
                if (Global.sysConfig.getString("serverurl") != null) {
                Global.HTTP_SERVER_API_URL = Global.sysConfig.getString("serverurl") + "/api/";
                }

                Log.e("Global.sysConfig", Global.sysConfig.toString());

            }

            public void onError(JSONObject obj) throws JSONException {
                showMsg(obj.getString("msg"));
            }

            @Override
            public void onProcess(int cur, int count) {
            }
        });

    }
    /**
     * Returns the installed versionName, or an empty string if the package lookup fails.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
