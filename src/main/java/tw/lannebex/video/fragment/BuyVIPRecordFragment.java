/*
 * Displays one server-rendered page, chosen by the record_op argument, in a WebView while a
 * non-cancellable spinner dialog covers the load. onCreateView copies the launch arguments into
 * fields, shows the dialog, configures the WebView and its client, then calls one loader. Each
 * loader either starts a page load, which the client's onPageFinished ends by dismissing the
 * dialog, or dismisses the dialog directly. Most loaders POST the user's credentials and device
 * data as a form to mbase_url plus a slash. The bonus-ad loader instead GETs mbase_url plus
 * bonus_ad_url with the Referer header. The host activity must implement the listener, which
 * receives LoginFirsh when a record is requested while logged out.
 */
package tw.lannebex.video.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.lannebex.video.R;

public class BuyVIPRecordFragment extends Fragment {
    private OnBuyVIPRecordFragmentInteractionListener mListener;
    private boolean is_Login=false;
    private WebViewClient mWebViewClient;
    private WebView record_webview;
    private String mapi_url = "";
    private String mbase_url = "";
    private String bonus_ad_url = "";
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();
    private String bonus_id = "";
    private String userid = "";
    private String nick = "";
    private String pwd = "";
    private String is_monthly = "N";
    private String monthly_end_date = "";
    private String now_free_msg = "";
    private String mservice_info = "";
    private String mapp_service_info = "";
    private String mservice_info_name = "客服1";
    private String mapp_service_info_name = "客服2";
    private int point = 0;
    private boolean is_created_sel =true;
    private String op = "";
    private boolean isTW = false;
    public String def_agent = "";
    public String def_referer = "";
    private String mDevice_serial,mDevice_imsi;
    /**
     * Holds only Referer; sent with intercepted navigations and with the bonus-ad load, not with
     * the form POSTs.
     */
    public Map<String, String> extraHeaders = new HashMap<>();
    private String appVersionCode  ;
    public ProgressDialog progressBar;
    public BuyVIPRecordFragment() {
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null and hold each key read without a containsKey guard.
        // point must parse as an int ("5" gives 5, "abc" throws). The two name keys must be
        // present, since isEmpty is called on their values.
        Bundle bundle = getArguments();
        mapi_url = bundle.getString("mapi_url");
        mbase_url = bundle.getString("mbase_url");
        bonus_ad_url = bundle.getString("bonus_ad_url");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        is_Login = bundle.getBoolean("is_Login");
        bonus_id = bundle.getString("bonus_id");
        userid = bundle.getString("userid");
        // Encoded once here, as it goes into the pages' params
        pwd = URLEncoder.encode(bundle.getString("pwd"));
        nick = bundle.getString("nick");
        point = Integer.parseInt(bundle.getString("point"));
        is_monthly = bundle.getString("is_monthly");
        monthly_end_date = bundle.getString("monthly_end_date");
        now_free_msg = bundle.getString("free_msg");
        mservice_info = bundle.getString("mservice_info");
        mapp_service_info = bundle.getString("mapp_service_info");

        // An empty name keeps the default label; a non-empty one replaces it.
        if(!bundle.getString("mservice_info_name").isEmpty()){
            mservice_info_name = bundle.getString("mservice_info_name");
        }
        if(!bundle.getString("mapp_service_info_name").isEmpty()){
            mapp_service_info_name = bundle.getString("mapp_service_info_name");
        }
        // Shown before the WebView is set up and before any loader runs, so it is already visible
        // when the first page starts; only onPageFinished or a no-load branch closes it.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Overrides the setCancelable(true) above; the user cannot close the spinner with Back and
        // must wait for a load to finish.
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMessage("资料读取中...");
        progressBar.show();
        appVersionCode = bundle.getString("appVersionCode");
        op = bundle.getString("record_op");
        // Optional keys; without them the user agent and the Referer value stay empty strings.
        if(bundle.containsKey("def_agent")){
            def_agent = bundle.getString("def_agent");
        }
        if(bundle.containsKey("def_referer")){
            def_referer = bundle.getString("def_referer");
        }

        View view = inflater.inflate(R.layout.fragment_buy_vip_record, container, false);
        extraHeaders.put("Referer",def_referer);
        record_webview = (WebView) view.findViewById(R.id.record_webview);

        record_webview.getSettings().setJavaScriptEnabled(true);
        record_webview.getSettings().setUserAgentString(def_agent);
        // Returning true after loadUrl(url, extraHeaders) means each followed link is reloaded by
        // the app with the Referer header.
        mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url,extraHeaders);
                return true;
            }
            // Fires for every finished page, including followed links. Dismissing an already
            // closed dialog does nothing, so later calls change nothing.
            @Override
            public void onPageFinished(WebView view, String url){
                progressBar.dismiss();

            }
        };
        record_webview.setWebViewClient(mWebViewClient);
        record_webview.setVisibility(View.VISIBLE);

        // Both record ops share one loader, e.g. buy_point_record posts
        // op=buy_point_record_android. Any op matching no branch reaches the else, which closes
        // the dialog because no page will finish; a null op throws on equals.
        if(op.equals("buy_point_record")){
            get_buypoint_record("buy_point_record_android");
        }else if(op.equals("buy_gamepoint_record")) {
            get_buypoint_record("buy_gamepoint_record_android");
        }else if(op.equals("chg_to_cash_record")) {
            get_change_to_cash_record();
        }else if(op.equals("buy_vip_record")) {
            get_buypvip_record();
        }else if(op.equals("help_sale_android")) {
            get_help_sale_android();
        }else if(op.equals("help_android")) {
            get_help_android();
        }else if(op.equals("bonus_data_android")) {
            get_bonus_data_android();
        }else if(op.equals("get_contact_form_android")) {
            get_contact_form_android();
        }else if(op.equals("get_bonus_ad_url")) {
            get_bonus_ad_url();
        }else{
            // No page to load
            progressBar.dismiss();
        }

        return view;
    }

    /**
     * Only this loader checks is_Login. When logged out it loads nothing, so it must close the
     * dialog itself before sending LoginFirsh with an empty message.
     */
    private void get_buypoint_record(String now_op) {
        if(!is_Login){
            // No page to load
            progressBar.dismiss();
            if (mListener != null) {
                mListener.onBuyVIPRecordFragmentInteraction("LoginFirsh", "");
            }
        }else{
            // With userid u1, pwd stored as "a+b" and bonus_id 7, this yields
            // op=...&userid=u1&pwd=a+b&bonus_id=7&device_imsi=...&app_version=...& with a trailing
            // ampersand. Only pwd is URL-encoded.
            String pra = "op="+now_op+"&userid="+this.userid+"&pwd="+this.pwd+
                    "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                    "&app_version="+this.appVersionCode+"&";
            // password is masked before logging
            Log.i("buy_point_record:",mbase_url+"?"+pra.replace("&pwd="+this.pwd+"&","&pwd=***&"));
            String full_url = mbase_url+"/";

            // postUrl sends the bytes as a form POST without extraHeaders; getBytes uses the
            // platform default charset.
            record_webview.postUrl(full_url, pra.getBytes());

        }
    }
    /**
     * Shared body layout with op change_to_cash_record_android, posted without a login check.
     */
    private void get_change_to_cash_record() {
        String pra = "op=change_to_cash_record_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        String full_url = mbase_url+"/";

        record_webview.postUrl(full_url, pra.getBytes());

    }
    /**
     * Shared body layout with op buy_vip_record_android, posted without a login check.
     */
    private void get_buypvip_record() {
        String pra = "op=buy_vip_record_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        // password is masked before logging
        Log.i("buy_monthly_record:",mbase_url+"?"+pra.replace("&pwd="+this.pwd+"&","&pwd=***&"));
        String full_url = mbase_url+"/";

        record_webview.postUrl(full_url, pra.getBytes());

    }

    /**
     * Shared body layout with op help_sale_android.
     */
    private void get_help_sale_android() {
        String pra = "op=help_sale_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        String full_url = mbase_url+"/";
        record_webview.postUrl(full_url, pra.getBytes());

    }
    /**
     * Shared body layout with op help_android.
     */
    private void get_help_android() {

        String pra = "op=help_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        // password is masked before logging
        Log.i("help_android:",mbase_url+"?"+pra.replace("&pwd="+this.pwd+"&","&pwd=***&"));
        String full_url = mbase_url+"/";

        record_webview.postUrl(full_url, pra.getBytes());

    }

    /**
     * Reached from record_op get_contact_form_android but posts op contact_form_android.
     */
    private void get_contact_form_android() {

        String pra = "op=contact_form_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        String full_url = mbase_url+"/";

        record_webview.postUrl(full_url, pra.getBytes());

    }
    /**
     * Shared body layout with op bonus_data_android.
     */
    private void get_bonus_data_android() {

        String pra = "op=bonus_data_android&userid="+this.userid+"&pwd="+this.pwd+
                "&bonus_id="+this.bonus_id+"&device_imsi="+this.mDevice_imsi+
                "&app_version="+this.appVersionCode+"&";
        String full_url = mbase_url+"/";

        record_webview.postUrl(full_url, pra.getBytes());

    }
    /**
     * bonus_ad_url is appended to mbase_url with no separator, so it must supply its own leading
     * slash or path text. The load is a GET with the Referer header and carries no user fields.
     */
    private void get_bonus_ad_url() {


        String pra = bonus_ad_url;
        // The logged text is exactly the URL loaded below.
        Log.i("get_bonus_ad_url:",mbase_url+pra);
        String full_url = mbase_url+pra;

        record_webview.loadUrl(full_url, extraHeaders);

    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach throw, so LoginFirsh always has
        // a receiver while attached.
        if (context instanceof OnBuyVIPRecordFragmentInteractionListener) {
            mListener = (OnBuyVIPRecordFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBuyVIPRecordFragmentInteractionListener");
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks stop after detach; get_buypoint_record checks for null before
        // calling.
        mListener = null;
    }
    public interface OnBuyVIPRecordFragmentInteractionListener {
        void onBuyVIPRecordFragmentInteraction(String action, String msg);
    }

    /**
     * Static blocking GET of url?parmas with a fixed desktop user agent; parmas must already be
     * encoded, and the call must run off the main thread. Each line is appended after a newline,
     * so lines "x" and "y" give "\nx\ny". A failure is logged and returns what was read so far, or
     * "" if nothing was read.
     */
    public static String sendGet(String url, String parmas) {
        BufferedReader in = null;// 读取响应输入流
        String result = "";
        try {
            URL realUrl = new URL(url + "?" + parmas);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14)");
            // 建立实际的连接
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {

            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("GET方式请求", "发送GET请求异常" + e);
            e.printStackTrace();
        } finally {
            // The reader is closed on both success and failure paths; a close error is only
            // printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
