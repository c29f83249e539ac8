/*
 * Shows the login screen of MainActivity. onCreateView reads server addresses, service contact
 * settings and device data from the fragment arguments, wires the buttons, and hides the contact
 * buttons and ad banner whose settings are empty. Most buttons only pass a fixed action string,
 * with the last login reply json_read, to the host through OnLoginFragmentInteractionListener,
 * which onAttach sets. Login posts the form on a background AsyncTask and hands the parsed JSON
 * reply back as "login_result". The line spinner reads and writes shared state on MainActivity,
 * and ImageUtils loads the member ad banner through a file cache, downloading missing images on a
 * small thread pool.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.utils.Md5Utils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginFragment.OnLoginFragmentInteractionListener} interface
 */
public class LoginFragment extends Fragment {

    /**
     * Host activity. onAttach sets it only when the host implements the interface, and otherwise
     * it stays null, which is why the click handlers test it.
     */
    private OnLoginFragmentInteractionListener mListener;
    public View loginView;
    /**
     * Banner loader, created only when a member ad is to be shown.
     */
    public ImageUtils IU;
    private ImageView login_ibtn_service_url, login_ibtn_app_service_url,login_ibtn_service_skype_url,login_ibtn_app_service_web;
    private TextView t_servie_info,t_app_servie_info,t_app_servie_web;
    private LinearLayout ll_ad_banner;
    private ImageView ad_banner;
    private Button btn_forget_pwd, btn_join, btn_login, btn_del_all_buffer, btn_show_ad;
    /**
     * True until the line spinner's first selection callback has run. While it is true, a line
     * change doesn't ask the host to reload.
     */
    private boolean is_created_sel = true;
    /**
     * Guards the login button so a second tap can't start another request while one is running.
     * onPostExecute clears it.
     */
    private boolean is_click_btn = false;
// login
    public String mapi_url="";
    /**
     * Latest parsed login reply. It starts as an empty object and goes out with every action the
     * fragment forwards.
     */
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();

    public List<String> allLine;
    public ArrayAdapter<String> adapter_line;
    public ProgressDialog progressBar;
    private boolean is_Login = false;
    private String mbase_url="";
    private ImageView ad_contact;
    private String has_member_ad="N";
    private String member_ad_url="";
    private TextView txt_userid, txt_passwd,servie_explain,t_version;
    private String bonus_id = "";
    private String userid = "";
    private String nick = "";
    private String email = "";
    private String phone = "";
    private String pwd = "";
    /**
     * Raw login reply. do_login writes it on the worker thread and onPostExecute reads it
     * afterwards; empty means no reply.
     */
    private String login_body = "";
    private int point = 0;
    private int game_point = 0;
    private int apoint_game = 0;
    private int bpoint_game = 0;
    private int free_movie = 0;
    private int free_live = 0;
    private int buyvip_point = 200;
    private String mservice_info = "",mapp_service_info="";
    /**
     * Default labels for the two service buttons. Only non-empty names from the arguments replace
     * them.
     */
    private String mservice_info_name = "客服1",mapp_service_info_name = "客服2";
    public String service_skype_url = "";
    private String banktype = "";
    private String bankname = "";
    private String bankaccount = "";
    private String bankowner = "";
    private String bankstate = "";
    private String banklocation = "";
    public String bonus_code = "";
    public float bonus_balance = 0;
    public String login_free_msg = "";
    public String login_free_live_msg = "";
    public String res = "000";
    public String msg = "";
    public String is_monthly = "";
    public String is_lifetime = "";
    public String monthly_end_date = "";
    /**
     * def_agent and def_referer are sent as User-Agent and Referer by sendGet and sendGet2. They
     * stay empty unless the arguments carry these keys.
     */
    public String def_agent="";
    public String def_referer="";
    public String service_web = "";
    public String service_web_name = "";
    private String appVersionCode;
    private String mDevice_serial, mDevice_imsi;
    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundle = getArguments();
        loginView = inflater.inflate(R.layout.fragment_login, container, false);

        // A NullPointerException here, for instance isEmpty on a null string from getString, is
        // caught below and ends setup early. Views after that point then keep their layout
        // defaults and get no listeners.
        try {
            appVersionCode = bundle.getString("appVersionCode");
            bonus_id = bundle.getString("bonus_id");
            mbase_url = bundle.getString("mbase_url");
            member_ad_url = bundle.getString("member_ad_url");
            has_member_ad = bundle.getString("has_member_ad");
            mDevice_serial = bundle.getString("mDevice_serial");
            mDevice_imsi = bundle.getString("mDevice_imsi");
            mapi_url = bundle.getString("mapi_url");
            service_skype_url = bundle.getString("service_skype_url");
            mservice_info = bundle.getString("mservice_info");
            mapp_service_info = bundle.getString("mapp_service_info");
            if(!bundle.getString("mservice_info_name").isEmpty()){
                mservice_info_name = bundle.getString("mservice_info_name");
            }
            if(!bundle.getString("mapp_service_info_name").isEmpty()){
                mapp_service_info_name = bundle.getString("mapp_service_info_name");
            }
            service_web = bundle.getString("service_web");
            service_web_name = bundle.getString("service_web_name");
            is_click_btn = false;
            btn_join = (Button) loginView.findViewById(R.id.btn_Join);
            btn_join.setOnClickListener(btn_join_Listener);
            btn_login = (Button) loginView.findViewById(R.id.btn_Login);
            btn_login.setOnClickListener(btn_login_Listener);
            t_version = (TextView) loginView.findViewById(R.id.t_version);
            // Shown as "v " + version + " ", so version 12 reads "v 12 ".
            t_version.setText("v "+appVersionCode+" ");
            ll_ad_banner = (LinearLayout) loginView.findViewById(R.id.ll_ad_banner);
            ad_banner = (ImageView) loginView.findViewById(R.id.ad_banner);
            btn_forget_pwd = (Button) loginView.findViewById(R.id.btn_forget_pwd);
            btn_forget_pwd.setOnClickListener(btn_forget_pwd_Listener);
            servie_explain = (TextView) loginView.findViewById(R.id.servie_explain);
            servie_explain.setText(getString(R.string.chg_addr_hint));
            ad_contact = (ImageView) loginView.findViewById(R.id.ad_banner);

            btn_show_ad = (Button) loginView.findViewById(R.id.btn_show_ad);
            btn_show_ad.setOnClickListener(btn_show_ad_Listener);
            btn_del_all_buffer = (Button) loginView.findViewById(R.id.btn_del_all_buffer);
            btn_del_all_buffer.setOnClickListener(btn_del_all_buffer_Listener);

            login_ibtn_service_url = (ImageView)loginView.findViewById(R.id.login_ibtn_service_url);
            t_servie_info = (TextView)loginView.findViewById(R.id.servie_info);
            // 有填寫客服連結
            if(!mservice_info.isEmpty()) {
                login_ibtn_service_url.setOnClickListener(login_ibtn_service_url_Listener);
                t_servie_info.setText(mservice_info_name);
            // 沒填客服連結
            }else{
                login_ibtn_service_url.setVisibility(View.GONE);
                t_servie_info.setVisibility(View.GONE);
            }

            login_ibtn_app_service_url = (ImageView)loginView.findViewById(R.id.login_ibtn_app_service_url);
            t_app_servie_info = (TextView)loginView.findViewById(R.id.app_servie_info);
            // 有填寫客服連結
            if(!mapp_service_info.isEmpty()) {
                login_ibtn_app_service_url.setOnClickListener(login_ibtn_app_service_url_Listener);
                t_app_servie_info.setText(mapp_service_info_name);
                // 沒填客服連結
            }else{
                login_ibtn_app_service_url.setVisibility(View.GONE);
                t_app_servie_info.setVisibility(View.GONE);
            }

            login_ibtn_app_service_web = (ImageView)loginView.findViewById(R.id.login_ibtn_app_service_web);
            t_app_servie_web = (TextView)loginView.findViewById(R.id.app_servie_web);

            // Unlike the two service buttons above, the web button and its label are also made
            // visible explicitly, so their layout visibility doesn't matter when an address is
            // given.
            if(!service_web.isEmpty()) {
                login_ibtn_app_service_web.setVisibility(View.VISIBLE);
                t_app_servie_web.setVisibility(View.VISIBLE);
                login_ibtn_app_service_web.setOnClickListener(login_ibtn_app_service_web_Listener);
                t_app_servie_web.setText(service_web_name);
                // 沒填客服連結
            }else{
                login_ibtn_app_service_web.setVisibility(View.GONE);
                t_app_servie_web.setVisibility(View.GONE);
            }

            // The Skype button is looked up and wired only when an address is given. Otherwise it
            // keeps whatever visibility the layout gives it.
            if (!service_skype_url.isEmpty()) {
                login_ibtn_service_skype_url = (ImageView)loginView.findViewById(R.id.login_ibtn_service_skype_url);
                login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
                login_ibtn_service_skype_url.setOnClickListener(login_ibtn_servie_skype_url_Listener);
            }

            if(bundle.containsKey("def_agent")){
                def_agent = bundle.getString("def_agent");
            }
            if(bundle.containsKey("def_referer")){
                def_referer = bundle.getString("def_referer");
            }
            // Any value but "Y" hides the whole banner row, and "Y" with an empty URL keeps the
            // row but loads nothing. A URL containing "http" anywhere is used as it is; any other
            // URL is joined to mbase_url, so base B and "img/ad.jpg" give "B/img/ad.jpg".
            if(!has_member_ad.equals("Y")){
                ll_ad_banner.setVisibility(View.GONE);
            }else if(!member_ad_url.isEmpty()) {
                String now_member_ad_url;
                if(member_ad_url.indexOf("http")>=0){
                    now_member_ad_url=member_ad_url;
                }else {
                    now_member_ad_url = mbase_url + "/" + member_ad_url;
                }
                Log.i("now_member_ad_url", now_member_ad_url);
                // The name "ad_banner" doesn't change the cache file, which depends only on the
                // URL.
                IU = new ImageUtils(loginView.getContext());
                IU.display(1, ad_banner, null, now_member_ad_url, "ad_banner");
            }

            // Assigned before init_line_sel, because the adapter's drop-down rows and the listener
            // both read sel_line.
            sel_line = (Spinner) loginView.findViewById(R.id.sel_line);
            init_line_sel();

            // The later setCancelable(false) overrides the earlier true, so neither back nor an
            // outside touch dismisses this dialog.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setCancelable(true);
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setMessage("资料读取中...");
        }catch (NullPointerException  e) {
            e.printStackTrace();
        }catch (Exception  e){
            Log.i("login_view" ,e.getMessage());
        }
        return loginView;
    }

    // 客服skype
    public static void skype(String number, Context ctx) {
        try {
            Intent sky = new Intent("android.intent.action.VIEW");
            sky.setData(Uri.parse("skype:" + number));
            Log.d("UTILS", "tel:" + number);
            ctx.startActivity(sky);
        } catch (ActivityNotFoundException activityException) {
            Log.e("SKYPE CALL", "Skype failed", activityException);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // For a host without the interface, the thrown RuntimeException lands in the catch
            // below. It is only logged and mListener stays null, so attaching still succeeds.
            if (context instanceof OnLoginFragmentInteractionListener) {
                mListener = (OnLoginFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }catch (Exception e) {
            Log.i("onAttach Exception:" , e.getMessage());
        }

    }

    /**
     * Older platform overload; it adds nothing to the super call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Line chooser. The adapter's drop-down reads its current position to highlight the chosen
     * row.
     */
    private Spinner sel_line;

    /**
     * Fills the spinner with the line names and turns it into the switch for MainActivity's server
     * line. The host must be a MainActivity, since the list, adapter, chosen index and URLs are
     * all stored there.
     */
    public void init_line_sel() {
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((MainActivity) getActivity()).allLine = new ArrayList<>();
        // Builds line_max + 1 entries numbered from 1. For example, line_max 2 gives the line name
        // followed by 1, 2 and 3.
        for (int i = 1; i <= ((MainActivity) getActivity()).line_max + 1; i++) {
            ((MainActivity) getActivity()).allLine.add(getString(R.string.line_name) + String.valueOf(i));
        }
        ((MainActivity) getActivity()).adapter_line = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item1, ((MainActivity) getActivity()).allLine) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // convertView is passed as null, so every drop-down row is inflated afresh and its
                // background is set from scratch.
                View v = super.getDropDownView(position, null, parent);
                // highlight the currently selected line

                if (position == sel_line.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                } else {
                    //set the color of the dropdown items
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }
        };
        ((MainActivity) getActivity()).adapter_line.setDropDownViewResource(R.layout.spinner_item2);
        sel_line.setAdapter(((MainActivity) getActivity()).adapter_line);
        //設定預設值
        sel_line.setSelection(((MainActivity) getActivity()).rand_idx_line);
        // For an ArrayAdapter the item id equals the position, so the listener stores it as
        // rand_idx_line and uses it to look up the line URL. A non-empty URL arriving while
        // is_line_create is set only clears that flag. Later picks set base_url and rebuild
        // api_url as base_url + base_uri, and once is_created_sel is false they also send
        // "reload_mov". Trace: the creation callback with the flag set changes nothing, then a
        // user pick switches both URLs and sends reload_mov.
        sel_line.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                ((MainActivity) getActivity()).rand_idx_line = Integer.valueOf(String.valueOf(parent.getSelectedItemId()));
                String burl = ((MainActivity) getActivity()).all_Line_url.get(Integer.valueOf(String.valueOf(parent.getSelectedItemId())));
                if (!burl.isEmpty()) {
                    // the first selection fired while the line list is created is skipped
                    if (((MainActivity) getActivity()).is_line_create){
                        ((MainActivity) getActivity()).is_line_create = false;
                    }else{
                        ((MainActivity) getActivity()).base_url = burl;
                        ((MainActivity) getActivity()).api_url = ((MainActivity) getActivity()).base_url + ((MainActivity) getActivity()).base_uri;
                        if (!is_created_sel) {
                            mListener.onLoginFragmentInteraction("reload_mov", "", json_read);
                        }
                    }

                }
                // Cleared after the first callback whatever the URL was, so only that one callback
                // is kept from triggering a reload.
                if (is_created_sel) {
                    is_created_sel = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 展示廣告
    private View.OnClickListener btn_show_ad_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            // Each button handler passes one fixed action string with json_read, and does nothing
            // when no listener is attached.
            if (mListener != null) {
                mListener.onLoginFragmentInteraction("show_ad", "", json_read);
            }
        }
    };

    // 客服連結
    private View.OnClickListener login_ibtn_service_url_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                // The host receives "115" for the first service button and "116" for the app
                // service button below.
                mListener.onLoginFragmentInteraction("115", "", json_read);
            }
        }
    };

    // 清除緩存
    private View.OnClickListener btn_del_all_buffer_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onLoginFragmentInteraction("del_all_buffer", "", json_read);
            }
        }
    };

    // app 客服連結
    private View.OnClickListener login_ibtn_app_service_url_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onLoginFragmentInteraction("116", "", json_read);
            }
        }
    };

    // skype 客服
    private View.OnClickListener login_ibtn_servie_skype_url_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onLoginFragmentInteraction("to_skype", "", json_read);
            }
        }
    };

    // app 客服網頁
    private View.OnClickListener login_ibtn_app_service_web_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onLoginFragmentInteraction("to_service", "", json_read);
            }
        }
    };

    // 購買vip按鈕
    private View.OnClickListener btn_buyvip_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (mListener != null) {
                // Passes the "log in first" text as msg with action "114", so the host has the
                // text to show.
                mListener.onLoginFragmentInteraction("114", getString(R.string.msg_login_first), json_read);
            }
        }
    };

    // 登入
    private View.OnClickListener btn_login_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            // The flag is set before the dialog and task start, so taps made while the request
            // runs are ignored until onPostExecute clears it.
            if (!is_click_btn) {
            is_click_btn = true;
                // Indeterminate dialog shown on the main thread. onPostExecute dismisses it
                // whether or not a reply came.
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "资料读取中...", true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Runs the blocking post off the main thread. The reply comes back through
                        // the login_body field, not through the task result.
                        do_login();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        dialog.dismiss();
                        // onPostExecute runs on the main thread after doInBackground has finished,
                        // so login_body is fully written by then.
                        do_login_finish(login_body);
                        is_click_btn = false;
                    }
                }.execute();
            }
        }
    };

    // 登入
    private void do_login() {
        try {
            // Reset first, so a failed or empty request leaves an empty body and do_login_finish
            // sends nothing.
            login_body = "";
            txt_userid = (TextView) getView().findViewById(R.id.txt_userid);
            txt_passwd = (TextView) getView().findViewById(R.id.txt_passwd);

            // User id and password are URL-encoded as UTF-8, while bonus_id, the IMSI and the
            // version are appended as they are. The body ends with "&", and a user id of "a b" is
            // sent as login_userid=a+b.
            String pra = "op=login_user&login_userid=" + URLEncoder.encode(txt_userid.getText().toString(), "UTF-8") + "&login_passwd=" + URLEncoder.encode(txt_passwd.getText().toString(), "UTF-8") + "&bonus_id=" + bonus_id+"&device_imsi="+mDevice_imsi+"&app_version="+appVersionCode + "&";
            // the password is masked in the log
            ((MainActivity) getActivity()).show_log("do_login", mapi_url + "?" + pra.replaceFirst("login_passwd=[^&]*", "login_passwd=***"));
            // Calls MainActivity's sendPost directly on the worker thread. An empty reply leaves
            // login_body empty.
            String body = ((MainActivity) getActivity()).sendPost(mapi_url, pra);
            if (!body.isEmpty()) {
                login_body = body;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登入結果
    private void do_login_finish(String tmp) {
        try {
            // An empty body means there was no reply, so the host hears nothing and the screen
            // stays as it is.
            if (tmp.isEmpty()) {
                return;
            }
            // The parsed reply replaces json_read, so later actions pass it on too. A body that
            // isn't a JSON object throws, is printed, and nothing is sent.
            json_read = new JSONObject(tmp);
            if(mListener!=null){
                // msg is the field, which is "" unless something else sets it.
                mListener.onLoginFragmentInteraction("login_result",msg,json_read);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 忘記密碼
    private View.OnClickListener btn_forget_pwd_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener!=null){
                mListener.onLoginFragmentInteraction("forget_pwd","",json_read);
            }
        }
    };

    // 加盟合作
    private View.OnClickListener btn_join_Listener = new View.OnClickListener() {
        public void onClick(View view) {
            if(mListener!=null){
                mListener.onLoginFragmentInteraction("113","",json_read);
            }
        }
    };

    /**
     * Callback the host implements. action names what happened or what to open, msg is optional
     * text, and json is the latest login reply.
     */
    public interface OnLoginFragmentInteractionListener {
        void onLoginFragmentInteraction(String action, String msg, JSONObject json);
    }

    /**
     * Sends a GET to url + "?" + parmas with the def_agent and def_referer headers and returns the
     * body. Each line read gets a newline before it, so the lines "a" and "b" give "\na\nb". A bad
     * URL returns "", an I/O error returns whatever was read before it, and finally closes the
     * reader in every case.
     */
    public String sendGet(String url, String parmas) {

        String result = "";
        BufferedReader in = null;

        String urlName = url + "?" + parmas;
        try {
            URL realUrl = new URL(urlName);
            try {
                URLConnection connection = realUrl.openConnection();
                // 设置通用的请求属性
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", def_agent);
                connection.setRequestProperty("Referer", def_referer);

                connection.connect();
                // 获取所有响应头字段
                Map<String, List<String>> map = connection.getHeaderFields();
                // 遍历所有的响应头字段
                for (String key : map.keySet()) {
                }

                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("GET方式请求","发送GET请求异常"+e);
                e.printStackTrace();
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same request, headers and return rules as sendGet.
     */
    public String sendGet2(String url, String parmas) {

        String result = "";
        BufferedReader in = null;

        String urlName = url + "?" + parmas;
        try {
            URL realUrl = new URL(urlName);
            try {
                URLConnection connection = realUrl.openConnection();
                // 设置通用的请求属性
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", def_agent);
                connection.setRequestProperty("Referer", def_referer);
                // 建立实际的连接
                connection.connect();
                // 获取所有响应头字段
                Map<String, List<String>> map = connection.getHeaderFields();
                // 遍历所有的响应头字段
                for (String key : map.keySet()) {
                }
                // 定义 BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("GET方式请求","发送GET请求异常"+e);
                e.printStackTrace();
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shows a remote image in an ImageView or as a LinearLayout background. display tries the
     * cache file first. On a miss, a LoadImageTask downloads the image on the pool, writes the
     * file, and posts display again on the handler, which then finds the file.
     */
    class ImageUtils {

        // 内存缓存
        private LruCache<String, Bitmap> mCaches;

        private ExecutorService mPool;

        private Handler mHandler;

        /**
         * Newest URL requested for each view, so a finished download is shown only if it is still
         * that view's latest request. The main thread writes it and pool threads read it.
         */
        private Map<ImageView, String> mTags = new LinkedHashMap<>();

        private Context mContext;

        public ImageUtils(Context context) {
            mContext = context;
            //check cache
            if (mCaches == null) {
                // The memory cache limit is an eighth of the free heap, or a sixteenth of the
                // maximum heap if that comes out as zero or less. With 64 MB free the limit is 8
                // MB, and sizeOf counts each bitmap as row bytes times height against it.
                int maxSize = (int) (Runtime.getRuntime().freeMemory() / 8);
                if (maxSize <= 0) {
                    maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);
                }
                mCaches = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }
            if (mHandler == null) {
                // Handler() binds to the looper of the thread that constructs it. Built from
                // onCreateView, it runs posted displays on the main thread.
                mHandler = new Handler();
            }
            if (mPool == null) {
                // A thread idle for 30 s ends, so a loader that is done with leaves none behind
                ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                mPool = pool;
            }
        }

        public void display(int useMethod, ImageView iv,LinearLayout ll, String url ,String img_name) {
            // Reads and decodes the cache file synchronously on the calling thread.
            Bitmap bitmap = loadFromLocal(url ,img_name);
            if (bitmap != null) {
                // useMethod 1 sets the ImageView; any other value uses the bitmap as ll's
                // background, so ll must then be non-null.
                if(useMethod ==1){
                    iv.setImageBitmap(bitmap);
                }else{
                    BitmapDrawable drawableBitmap = new BitmapDrawable(bitmap);
                    ll.setBackground(drawableBitmap);
                }
            } else {
                loadFromNet(useMethod,iv,ll,url ,img_name);
            }
        }

        private  void loadFromNet(int useMethod,final ImageView iv,final LinearLayout ll, String url ,String img_name) {
            // Recorded before the task starts so the task can compare against it. A later call for
            // the same view overwrites it.
            mTags.put(iv, url);
            mPool.execute(new LoadImageTask(useMethod,iv,ll,url,img_name));
        }

        /**
         * local store
         */
        public void save2Local(Bitmap bitmap, String url ,String img_name ,InputStream is) throws IOException {
            // The file is written as JPEG at quality 60 whatever the source format, replacing any
            // earlier copy for the same URL.
            File file = getCacheFile(url ,img_name);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();
        }

        /**
         * get from local
         */
        private Bitmap loadFromLocal(String url ,String img_name) {
            // A file that exists but fails to decode yields null, and display then downloads the
            // image again.
            File file = getCacheFile(url ,img_name);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }
            return null;
        }

        /**
         * img_name plays no part in the path. With external storage mounted the file goes under
         * Android/data/<package>/icon there, otherwise under the app cache directory's icon
         * folder, and the folder is created on first use.
         */
        private File getCacheFile(String url ,String img_name) {
            // Named by the address, so a new banner address is fetched anew
            String name = Md5Utils.getMD5(url);
            String state = Environment.getExternalStorageState();
            //check sd card
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File dir = new File(Environment.getExternalStorageDirectory(),
                        "/Android/data/" + mContext.getPackageName() + "/icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, name);
                return file;
            } else {
                File dir = new File(mContext.getCacheDir(), "/icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, name);
                return file;
            }


        }

        /**
         * thread for load net pic
         */
        private class LoadImageTask implements Runnable {
            private int useMethod;
            private ImageView iv;
            private LinearLayout ll;
            private String url;
            private String img_name;

            public LoadImageTask(int useMethod,ImageView iv,LinearLayout ll, String url ,String img_name) {
                this.useMethod = useMethod;
                this.iv = iv;
                this.ll = ll;
                this.url = url;
                this.img_name = img_name;
            }

            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Five-second limits on connect and read, so a stalled server ends the task
                    // with an exception instead of holding one of the three threads.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null when the bytes aren't a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    if (bitmap != null) {
                        // Saved before the view check, so the file is kept even when the view has
                        // since moved on to another URL.
                        save2Local(bitmap, url ,img_name ,is);
                    }
                    String recentlyUrl = mTags.get(iv);
                    // An image that can't be decoded isn't saved, so it isn't shown or asked for again
                    if (bitmap != null && url.equals(recentlyUrl)) {
                        // The view is touched only through the handler. The posted display call
                        // reads back the file that was just written.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                display(useMethod ,iv,ll, url ,img_name);
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
