/*
 * Builds a point-purchase screen at runtime from JSON strings and settings passed in the fragment
 * arguments, and starts a payment when the user taps an amount. created_buy_form fills
 * layout_method with a row of category buttons, then one block per matching payment kind: a
 * coloured header, a row of amount buttons and a row of points or days. Each block's mp_list
 * supplies both rows. Tapping an amount builds a URL from the base URL, the link in the amount's
 * array and the user fields. The kind's pay_method_kind then picks one of four flows: a worker
 * thread (GetPayUrl, then get_pay_url), an external viewer, the layout WebView with a JavaScript
 * bridge, or a visible in-page WebView. The is_run_pay flag, the spinner dialog and a delayed
 * handler message 0 together act as a one-at-a-time guard with a 5 second timeout, and process_end
 * clears all three. The host must implement OnBuyPointFragmentInteractionListener, and the
 * arguments must carry every key read in onCreate and onCreateView.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.utils.MCrypt;

/**
 * The host activity receives every user action through the listener interface, and
 * onAttach(Context) refuses any host that does not implement it. The arguments bundle is read
 * again on each view creation, so a rebuilt view always reflects the current bundle.
 */
public class BuyPointFragment extends Fragment {
    /**
     * Set in onAttach(Context) and set back to null in onDetach. The click listeners check it for
     * null before use, but the Close_Page path in onCreateView calls it directly.
     */
    private OnBuyPointFragmentInteractionListener mListener;
    public Button btn_buy_point;
    public ImageButton btn_close_page,btn_close_page2;
    public Button[] btn_pay_location_name;
    public LinearLayout layout_method,layout_method2;
    public TextView l_bp_active_msg;
    public TextView l_bpmsg;
    private ProgressDialog progressBar;
    public View view;
    private String pwd;
    private String userid;
    public int retry_times   = 3,now_times = 1;
    public WebView mWebView = null ;
    public String interface_base_url = "";
    /**
     * Replaced from the "base_url" argument in onCreate and again from "mbase_url" in
     * onCreateView. The next two fields are computed from this default when the object is
     * constructed, so a later change to base_url does not reach them.
     */
    public String base_url="http://www.videoapp.example";
    public String mapi_url= base_url + "/interface_api/api_android.php";
    public String buypoint_url = base_url + "/index.php?op=buy_point_android&";
    public Boolean has_AliPayInstalled = false,has_WeixinInstalled = false;
    /**
     * pay_location_str is a JSON object whose string values are category names keyed by numeric
     * ids. pay_kind_str is a JSON object of kinds, each with rate, method_color, kind_name,
     * mp_list and pay_method_kind. When pay_result is non-empty and not "100", the screen only
     * reports pay_status_msg and closes.
     */
    public String pay_location_str = "",pay_kind_str = "",pay_result = "", pay_status_msg = "";
    public JSONObject pay_location_obj = new JSONObject();
    public JSONObject pay_kind_obj = new JSONObject();
    /**
     * Holds the kind being rendered and is overwritten on each loop pass, which is why the click
     * handlers capture key and mp instead of reading this field.
     */
    public JSONObject pay_kind_arr = new JSONObject();
    /**
     * Id of the selected category. Only kinds whose "rate" equals it are drawn, and "0" draws
     * every kind. A category button sets it to its own key and rebuilds the form.
     */
    public String def_pay_rate = "4";
    public String now_pay_url = "";
    public JSONArray mp = new JSONArray();
    /**
     * Fallback failure text. get_pay_url overwrites it with the server "msg" when res is not
     * "111", and show_fail_msg uses it when given an empty message.
     */
    public String get_pay_url_msg = "金流发起失败";
    public int pay_status = 0;
    /**
     * is_run_pay is set when an amount is tapped and blocks further taps until process_end or the
     * showMyToast cancel timer clears it. is_first_created lets the first build skip clearing
     * layout_method, while every later build starts by removing all its children.
     */
    public boolean is_run_pay = false,is_first_created = false;
    public JSONArray test_speed_line_obj = new JSONArray();
    public String test_speed_line_str = "";
    private String mDevice_serial;
    private String mDevice_imsi;
    public String buy_point_msg = "",bp_active_msg = "";
    /**
     * has_bp_ad "Y" turns on the ad WebView. bp_ad_url, when non-empty, replaces the default ad
     * address. bonus_id goes into both the payment URL and the default ad file name.
     */
    public String has_bp_ad = "N",bp_ad_url = "",bonus_id = "";
    /**
     * Current Unix time in seconds as text, written by get_rnd_time and appended to the ad URL as
     * the t parameter.
     */
    public String formattedDate = "";
    public  int s_width=0,s_height=0;
    private ImageView bp_ibtn_app_service_url,bp_ibtn_service_url,bp_ibtn_app_service_web,login_ibtn_service_skype_url;
    private TextView t_servie_info,t_app_servie_info,t_app_servie_web;
    private LinearLayout ll_bp_ad;
    private WebView wv_bp_ad;
    private String mservice_info = "";
    private String mapp_service_info = "";
    private String mservice_info_name = "客服1";
    private String mapp_service_info_name = "客服2";
    private String is_buy_point = "Y";
    private String is_buy_vip = "Y";
    /**
     * Becomes "Y" only in onCreateView, when points are off and VIP is on. It switches the point
     * row label and values to VIP days.
     */
    private String is_direct_buy_vip = "N";
    private String service_web = "";
    private String service_web_name = "";
    private String service_web_open = "";
    public String service_skype_url="";
    /**
     * Maps each kind key to its pay_method_kind string, for example {"k1":"weixinh5"}. It is
     * filled while the amount buttons are built and read at click time to choose the payment flow.
     */
    public JSONObject pay_method_kind = new JSONObject();
    static final int REQ_HAPPYPAY_MENU =0x100;

    public BuyPointFragment() {
        // Required empty public constructor
    }

    /**
     * The four service listeners each forward a fixed action code with an empty value, and the
     * host decides what to open. created_buy_form attaches each one only when its matching service
     * string is non-empty.
     */
    private View.OnClickListener bp_ibtn_service_url_Listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onBuyPointFragmentInteraction("115", "");
            }
        }
    };

    private View.OnClickListener bp_ibtn_app_service_url_Listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onBuyPointFragmentInteraction("116", "");

            }
        }
    };

    private View.OnClickListener bp_ibtn_app_service_web_Listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onBuyPointFragmentInteraction("to_service", "");
            }
        }
    };

    private View.OnClickListener ibtn_servie_skype_url_Listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onBuyPointFragmentInteraction("to_skype", "");
            }
        }
    };

    /**
     * getArguments() must be non-null here. base_url read now is overwritten in onCreateView from
     * the "mbase_url" key, while mapi_url keeps the value read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        has_AliPayInstalled = bundle.getBoolean("has_AliPayInstalled");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        mapi_url = bundle.getString("mapi_url");
        base_url = bundle.getString("base_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_buy_point, container, false);
        // Bundle.getString returns null for an absent key. Most values read below are later used
        // with isEmpty or equals, so every key must be present for the view to build.
        Bundle bundle = getArguments();
        mDevice_imsi = bundle.getString("mDevice_imsi");
        progressBar = new ProgressDialog(getActivity());
        // The later setCancelable(false) overrides this one, so the dialog cannot be dismissed by
        // the user and closes only through process_end.
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMessage("金流发起中...");
        layout_method = (LinearLayout) view.findViewById(R.id.l_bp);
        l_bpmsg = (TextView) view.findViewById(R.id.l_bpmsg);
        bonus_id = bundle.getString("bonus_id");
        userid = bundle.getString("userid");
        pwd     = bundle.getString("pwd");
        base_url = bundle.getString("mbase_url");
        interface_base_url = bundle.getString("interface_base_url");
        pay_kind_str = bundle.getString("pay_kind_str");
        pay_location_str = bundle.getString("pay_location_str");
        def_pay_rate = bundle.getString("def_pay_rate");
        buy_point_msg = bundle.getString("buy_point_msg");
        bp_active_msg = bundle.getString("bp_active_msg");
        has_bp_ad = bundle.getString("has_bp_ad");
        bp_ad_url = bundle.getString("bp_ad_url");
        s_width = bundle.getInt("s_width");
        s_height = bundle.getInt("s_height");

        mservice_info = bundle.getString("mservice_info");
        mapp_service_info = bundle.getString("mapp_service_info");
        service_skype_url = bundle.getString("service_skype_url");
        service_web = bundle.getString("service_web");
        service_web_name = bundle.getString("service_web_name");
        service_web_open = bundle.getString("service_web_open");

        // A non-empty name replaces the default label and an empty one keeps it. The key itself
        // must exist, since a null value would fail on isEmpty.
        if(!bundle.getString("mservice_info_name").isEmpty()) mservice_info_name = bundle.getString("mservice_info_name");
        if(!bundle.getString("mapp_service_info_name").isEmpty()) mapp_service_info_name = bundle.getString("mapp_service_info_name");
        is_buy_point = bundle.getString("is_buy_point");
        is_buy_vip   = bundle.getString("is_buy_vip");
        // Example: is_buy_point "N" with is_buy_vip "Y" gives "Y". Every other pair, such as "Y"
        // with "Y", leaves the default "N".
        if(is_buy_point.equals("N") && is_buy_vip.equals("Y")){
            is_direct_buy_vip = "Y";
        }

        if(buy_point_msg.isEmpty()){
            l_bpmsg.setVisibility(View.GONE);
            l_bpmsg.setText("");
        }else{
            l_bpmsg.setText(buy_point_msg);
            l_bpmsg.setVisibility(View.VISIBLE);
        }

        // If parsing fails, pay_location_obj stays the empty object from the field initialiser, so
        // no category buttons are drawn.
        if(!pay_location_str.isEmpty()) {
            try {
                pay_location_obj = new JSONObject(pay_location_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pay_result = bundle.getString("pay_result");
        pay_status_msg = bundle.getString("pay_status_msg");
        // Example: pay_result "200" shows pay_status_msg for about 2 s, pauses the calling thread
        // for 1 s, then asks the host to close the page without building the form. An empty value
        // or "100" builds the form instead.
        if( !pay_result.isEmpty() && !pay_result.equals("100") ) {
            Toast toast= Toast.makeText(getActivity(), pay_status_msg,   Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            showMyToast(toast, 2000);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mListener.onBuyPointFragmentInteraction("Close_Page", "");
        }else{
            created_buy_form();
        }

        return view;
    }

    private void remove_btn(){
        String key;
        Iterator<String> keys =  pay_location_obj.keys();
        while (keys.hasNext()) {
            key = keys.next();
        }
    }

    /**
     * Builds the whole payment area. It runs once from onCreateView and again after each category
     * click, clearing layout_method first on every run but the first. The service icons are static
     * layout views, so only their listeners, texts and visibility are set here.
     */
    private void created_buy_form(){
        if( !is_first_created ){
            is_first_created = true;
        }else{
            layout_method.removeAllViews();
        }
        // This horizontal category row is always the first child added to layout_method, so it
        // stays at the top after every rebuild.
        layout_method2 = new LinearLayout(getActivity());
        layout_method2.setOrientation(LinearLayout.HORIZONTAL); //horizontal 水平
        layout_method2.setBackgroundColor( getResources().getColor(R.color.colorWhite) );
        layout_method2.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
        layout_method.addView(layout_method2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f) );

        //客服資訊
        bp_ibtn_service_url= (ImageView) view.findViewById(R.id.bp_ibtn_service_info);
        t_servie_info= (TextView) view.findViewById(R.id.bp_servie_info);
        // With no service info, the icon and its label are hidden. Otherwise the tap forwards
        // action "115" through the listener.
        if(!mservice_info.isEmpty()) {
            bp_ibtn_service_url.setOnClickListener(bp_ibtn_service_url_Listener);
            t_servie_info.setText(mservice_info_name);
        }else{
            bp_ibtn_service_url.setVisibility(View.GONE);
            t_servie_info.setVisibility(View.GONE);
        }

        bp_ibtn_app_service_url = (ImageView) view.findViewById(R.id.bp_ibtn_app_service_info);
        t_app_servie_info= (TextView) view.findViewById(R.id.bp_app_servie_info);
        if(!mapp_service_info.isEmpty()) {
            bp_ibtn_app_service_url.setOnClickListener(bp_ibtn_app_service_url_Listener);
            t_app_servie_info.setText(mapp_service_info_name);
        }else{
            bp_ibtn_app_service_url.setVisibility(View.GONE);
            t_app_servie_info.setVisibility(View.GONE);
        }

        bp_ibtn_app_service_web = (ImageView) view.findViewById(R.id.bp_ibtn_app_service_web);
        t_app_servie_web= (TextView) view.findViewById(R.id.bp_app_servie_web);
        if(!service_web.isEmpty()) {
            bp_ibtn_app_service_web.setOnClickListener(bp_ibtn_app_service_web_Listener);
            t_app_servie_web.setText(service_web_name);
        }else{
            bp_ibtn_app_service_web.setVisibility(View.GONE);
            t_app_servie_web.setVisibility(View.GONE);
        }

        // The skype icon is shown and wired only for a non-empty URL. When the URL is empty its
        // visibility is left as the layout defines it.
        if(!service_skype_url.isEmpty()) {
            login_ibtn_service_skype_url = (ImageView) view.findViewById(R.id.login_ibtn_service_skype_url);
            login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
            login_ibtn_service_skype_url.setOnClickListener(ibtn_servie_skype_url_Listener);
        }

        final LinearLayout.LayoutParams layout_pay_method = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams layout_pay_method_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);

        //create 出 金流大类
        Iterator<String> keys2 =  pay_location_obj.keys();
        // Category buttons appear only when there are at least two entries. With one entry no row
        // is drawn, but def_pay_rate still filters the kinds below.
        if( pay_location_obj.length()>1 ) {
            while (keys2.hasNext()) {
                final String key2 = keys2.next();
                try {
                    // Only string values become buttons, and entries of any other type are
                    // skipped.
                    if (pay_location_obj.get(key2) instanceof String) {
                        final String pay_location_name_2 = pay_location_obj.getString(key2);
                        Button btn_pay_location_name = new Button(getActivity());
                        // Keys must be integer strings. A non-numeric key throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        btn_pay_location_name.setId(Integer.parseInt(key2));
                        btn_pay_location_name.setText(pay_location_name_2);
                        // Example: def_pay_rate "4" with keys "3" and "4" makes button "4"
                        // orange-red with white text, and button "3" keeps its default background
                        // with black text.
                        if (def_pay_rate.equals(key2)) {
                            btn_pay_location_name.setBackgroundColor(getResources().getColor(R.color.colorOrangeRed));
                            btn_pay_location_name.setTextColor(Color.WHITE);
                        } else {
                            btn_pay_location_name.setTextColor(Color.BLACK);
                        }
                        btn_pay_location_name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Storing the key and rebuilding means the new form both
                                    // highlights this button and shows only the kinds whose rate
                                    // matches it.
                                    def_pay_rate = key2;
                                    created_buy_form();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        layout_method2.addView(btn_pay_location_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // An empty pay_kind_str makes this constructor throw JSONException, which jumps to the
            // catch at the end. In that case the kind blocks, the active message and the ad are
            // all skipped, and only the category row remains.
            pay_kind_obj = new JSONObject(pay_kind_str);

            //create 出 金流小类
            if( !pay_kind_str.isEmpty() ){
                Iterator<String> keys =  pay_kind_obj.keys();
                boolean is_first_line=true;

                while (keys.hasNext()) {
                    final String key = keys.next();
                    // Only object-valued entries count as kinds, and other values are ignored.
                    if (pay_kind_obj.get(key) instanceof JSONObject) {
                        pay_kind_arr = pay_kind_obj.getJSONObject(key);
                        // Example: with def_pay_rate "4", a kind with rate "4" is drawn and one
                        // with rate "3" is not. With def_pay_rate "0", both are drawn.
                        if (pay_kind_arr.getString("rate").equals(def_pay_rate) || def_pay_rate.equals("0") ) {
                            // A spacer goes before every drawn kind except the first, so the gaps
                            // appear only between blocks.
                            if( is_first_line ) {
                                is_first_line=false;
                            }else{
                                LinearLayout layout_line_space = new LinearLayout(getActivity());
                                layout_line_space.setOrientation(LinearLayout.VERTICAL);
                                layout_line_space.setGravity(Gravity.LEFT);
                                layout_line_space.setPadding(20, 20, 20, 20); // 10px dot 设置四周填充
                                layout_method.addView(layout_line_space, layout_pay_method_2);
                            }

                            final LinearLayout layout_pay_amount;

                            LinearLayout layout_method_name = new LinearLayout(getActivity());
                            // method_color is a hex colour written without "#", and an empty value
                            // falls back to pink. An invalid value makes Color.parseColor throw
                            // IllegalArgumentException, which the JSONException handler does not
                            // catch.
                            if( pay_kind_arr.getString("method_color").isEmpty() ) {
                                layout_method_name.setBackgroundColor( Color.parseColor("#FF4081") );
                            }else{
                                layout_method_name.setBackgroundColor( Color.parseColor("#"+pay_kind_arr.getString("method_color")) );
                            }
                            layout_method_name.setOrientation(LinearLayout.VERTICAL);
                            layout_method_name.setGravity(Gravity.LEFT);
                            layout_method_name.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                            layout_method.addView(layout_method_name, layout_pay_method_2);

                            TextView t_method_name = new TextView(getActivity());
                            t_method_name.setText(pay_kind_arr.getString("kind_name"));
                            t_method_name.setTextColor(Color.WHITE);
                            layout_method_name.addView(t_method_name, layout_pay_method );

                            layout_pay_amount = new LinearLayout(getActivity());
                            layout_pay_amount.setOrientation(LinearLayout.HORIZONTAL); //horizontal 水平
                            layout_pay_amount.setGravity(Gravity.CENTER_VERTICAL);
                            layout_pay_amount.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                            layout_method.addView(layout_pay_amount, layout_pay_method_2);

                            TextView t_pay_amount_title = new TextView(getActivity());
                            t_pay_amount_title.setText( " 储值金额 ");
                            t_pay_amount_title.setGravity( Gravity.CENTER );
                            t_pay_amount_title.setTextColor( getResources().getColor(R.color.colorBlack) );
                            layout_pay_amount.addView(t_pay_amount_title);

                            // Each mp_list key becomes one amount button labelled with the key
                            // followed by "元", and its value must be an array. The point row below
                            // walks the same object again so that its labels line up with these
                            // buttons.
                            JSONObject mp_list = pay_kind_arr.getJSONObject("mp_list");
                            Iterator<String> mp_keys =  mp_list.keys();
                            while (mp_keys.hasNext()) {
                                final String mp_key = mp_keys.next();
                                LinearLayout layout_amount = new LinearLayout(getActivity());
                                layout_amount.setGravity(Gravity.CENTER);
                                layout_amount.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                                layout_amount.setOrientation(LinearLayout.HORIZONTAL); //horizontal 水平
                                layout_pay_amount.addView(layout_amount, layout_pay_method_2);

                                Button t_pay_amount = new Button(getActivity());
                                t_pay_amount.setText(mp_key + "元");
                                t_pay_amount.setTextColor(Color.WHITE);
                                t_pay_amount.setBackgroundColor(Color.parseColor("#FF4081") );
                                layout_amount.addView(t_pay_amount);
                                // Captured per button so each click uses its own array. Index 2 is
                                // the path appended to the base URL when paying.
                                final JSONArray mp = mp_list.getJSONArray(mp_key);
                                // Written once per amount with the same value for the kind, so the
                                // last write stores the same string as the first.
                                pay_method_kind.put(key,pay_kind_arr.getString("pay_method_kind"));
                                t_pay_amount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // A tap while a payment is running is ignored.
                                            // Otherwise message 0 is queued for 5000 ms as a
                                            // timeout, the spinner is shown and the flag is set.
                                            // Every flow below must end in process_end to undo all
                                            // three, or the timeout message does it.
                                            if (!is_run_pay) {
                                                handler.sendEmptyMessageDelayed(0, 5000);
                                                progressBar.show();
                                                is_run_pay = true;
                                                String now_pay_url;
                                                boolean can_run_pay = true;
                                                // Only the two app-based kinds check for their app
                                                // first. A missing app shows a toast and ends the
                                                // run before any URL is built.
                                                if( pay_method_kind.getString(key).equals("alipayh5") ){
                                                    has_AliPayInstalled = checkAliPayInstalled(getActivity());
                                                    if (!has_AliPayInstalled) {
                                                        Toast toast = Toast.makeText(getActivity(), "请先安装支付宝 ", Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        showMyToast(toast, 2000);
                                                        can_run_pay = false;
                                                    }
                                                }else if( pay_method_kind.getString(key).equals("weixinh5") ) {
                                                    has_WeixinInstalled = checkWeixinInstalled(getActivity());
                                                    if (!has_WeixinInstalled) {
                                                        Toast toast = Toast.makeText(getActivity(), "请先安装微信", Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        showMyToast(toast, 2000);
                                                        can_run_pay = false;
                                                    }
                                                }

                                                if(!can_run_pay){
                                                    process_end();
                                                }else{
                                                    // A non-empty interface_base_url takes priority over
                                                    // base_url. Example: base "B" with mp[2]
                                                    // "/p.php?id=9&" gives
                                                    // "B/p.php?id=9&bonus_id=…&userid=…&pwd=…". The
                                                    // stored path must therefore end with "?" or "&".
                                                    if (!interface_base_url.isEmpty()) {
                                                        now_pay_url = interface_base_url;
                                                    } else {
                                                        now_pay_url = base_url;
                                                    }
                                                    new MCrypt();
                                                    now_pay_url += mp.getString(2) + "bonus_id=" + bonus_id + "&userid=" + userid + "&pwd=" + pwd;
                                                    // These kinds fetch the payment target on a new
                                                    // thread. The spinner and timeout stay in place
                                                    // until get_pay_url calls process_end or message 0
                                                    // arrives.
                                                    if (pay_method_kind.getString(key).equals("alipayh5") || pay_method_kind.getString(key).equals("weixinh5") ) {
                                                        Thread get_pay_url_Thread = new Thread(new GetPayUrl(now_pay_url));
                                                        get_pay_url_Thread.start();
                                                    } else if (pay_method_kind.getString(key).equals("alipay_html") || pay_method_kind.getString(key).equals("weixin_html") ) { // 支付宝以网页方式显示
                                                        // The URL is handed to whatever activity handles
                                                        // ACTION_VIEW, and the run ends straight away,
                                                        // before any result comes back.
                                                        Intent intent = new Intent();
                                                        intent.setAction("android.intent.action.VIEW");
                                                        intent.setData(Uri.parse(now_pay_url));
                                                        startActivity(intent);
                                                        process_end();
                                                    } else if (pay_method_kind.getString(key).equals("alipayh5_html") ) { // 支付宝以网页方式显示
                                                        // The layout WebView loads the page without its
                                                        // visibility being changed here. The page can call
                                                        // showSource through the "local_obj" bridge, which
                                                        // leads to refreshHtmlContent. The client set two
                                                        // lines earlier is replaced by the one set below.
                                                        mWebView = (WebView) view.findViewById(R.id.bp_webview);
                                                        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                        mWebView.getSettings().setJavaScriptEnabled(true); // JS need to open
                                                        mWebView.getSettings().setDomStorageEnabled(true);
                                                        mWebView.setWebChromeClient(new WebChromeClient());

                                                        mWebView.getSettings().setUseWideViewPort(true);
                                                        mWebView.getSettings().setLoadWithOverviewMode(true);
                                                        mWebView.getSettings().setDisplayZoomControls(false);
                                                        mWebView.getSettings().setSupportZoom(true);
                                                        //设置支持缩放
                                                        mWebView.getSettings().setBuiltInZoomControls(true);
                                                        mWebView.setWebViewClient(new WebViewClient());
                                                        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                                                        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
                                                        mWebView.setWebViewClient(new WebViewClient() {
                                                            @Override
                                                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                                                super.onPageStarted(view, url, favicon);
                                                            }

                                                            @Override
                                                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                                int start_word = url.indexOf(base_url);
                                                                if( start_word<0 ){
                                                                    openBPPage(url);
                                                                    process_end();
                                                                    return false;
                                                                }else {
                                                                    view.loadUrl(url);
                                                                    return true;
                                                                }
                                                            }

                                                            @Override
                                                            public void onPageFinished(WebView view, String url) {
                                                                super.onPageFinished(view, url);
                                                            }

                                                            @Override
                                                            public void onReceivedError(WebView view, int errorCode,
                                                                                        String description, String failingUrl) {
                                                                super.onReceivedError(view, errorCode, description, failingUrl);
                                                            }
                                                        });
                                                        mWebView.loadUrl(now_pay_url);
                                                    } else {
                                                        // Any other kind ends the run at once, hides the
                                                        // form and shows the layout WebView with a close
                                                        // button over it.
                                                        process_end();
                                                        mWebView = (WebView) view.findViewById(R.id.bp_webview);
                                                        layout_method.setVisibility(View.GONE);

                                                        btn_close_page2 = (ImageButton) view.findViewById(R.id.btn_close_bp_page2);
                                                        btn_close_page2.setVisibility(View.VISIBLE);
                                                        btn_close_page2.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    Log.i("click bt2", " OK");
                                                                    // Closing hides the WebView, shows the form again
                                                                    // and loads an empty URL in place of the payment
                                                                    // page.
                                                                    mWebView.setVisibility(View.GONE);
                                                                    layout_method.setVisibility(View.VISIBLE);
                                                                    mWebView.loadUrl("");
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        mWebView.setVisibility(View.VISIBLE);
                                                        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                                        mWebView.getSettings().setJavaScriptEnabled(true); // JS need to open
                                                        mWebView.getSettings().setDomStorageEnabled(true);
                                                        mWebView.setScrollbarFadingEnabled(true);
                                                        mWebView.setWebChromeClient(new WebChromeClient());

                                                        mWebView.getSettings().setUseWideViewPort(true);
                                                        mWebView.getSettings().setLoadWithOverviewMode(true);
                                                        mWebView.getSettings().setDisplayZoomControls(false);
                                                        mWebView.getSettings().setSupportZoom(true);
                                                        //设置支持缩放
                                                        mWebView.getSettings().setBuiltInZoomControls(true);
                                                        mWebView.setWebViewClient(new WebViewClient());
                                                        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                                                        mWebView.loadUrl(now_pay_url);
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                            process_end();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // Holds the most recent point cell, and a new one is created for each
                            // array value in mp_list.
                            LinearLayout layout_point = null;

                            LinearLayout layout_point_title = new LinearLayout(getActivity());
                            layout_point_title.setOrientation(LinearLayout.HORIZONTAL); //horizontal 水平
                            layout_point_title.setGravity(Gravity.CENTER_VERTICAL);
                            layout_point_title.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                            layout_method.addView(layout_point_title, layout_pay_method_2);

                            TextView t_pay_point_title = new TextView(getActivity());
                            if(is_direct_buy_vip.equals("Y")){
                                t_pay_point_title.setText(" 获得天数 ");
                            }else {
                                t_pay_point_title.setText(" 获得点数 ");
                            }
                            layout_point_title.addView(t_pay_point_title);

                            // This second pass over mp_list walks the same keys as the amount row,
                            // so each point cell sits under its amount button.
                            Iterator<String> mp_keys1 =  mp_list.keys();
                            while (mp_keys1.hasNext()) {
                                final String mp_key = mp_keys1.next();
                                if (mp_list.get(mp_key) instanceof JSONArray) {
                                    layout_point = new LinearLayout(getActivity());
                                    layout_point.setOrientation(LinearLayout.HORIZONTAL); //horizontal 水平
                                    layout_point.setGravity(Gravity.CENTER);
                                    layout_point.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                                    layout_point_title.addView(layout_point, layout_pay_method_2);

                                    JSONArray mp = mp_list.getJSONArray(mp_key);
                                    TextView t_point = new TextView(getActivity());
                                    // In direct VIP mode the cell shows mp[3] as given. Otherwise
                                    // it shows mp[0] plus mp[1] with "点". Example: [100, 20, …]
                                    // shows "120点".
                                    if(is_direct_buy_vip.equals("Y")) {
                                        t_point.setText(mp.getString(3));
                                    }else{
                                        t_point.setText((mp.getInt(0) + mp.getInt(1))+"点"); //0:本金庫 1:赠金庫 2:链接 3:vip天数
                                    }
                                    layout_point.addView(t_point);
                                }
                            }
                        }
                    }
                }

                // The banner is added after all kind blocks, and only when the active message is
                // non-empty.
                if( !bp_active_msg.isEmpty() ) {
                    LinearLayout l_bp_active_msg = new LinearLayout(getActivity());
                    l_bp_active_msg.setOrientation(LinearLayout.VERTICAL); //horizontal 水平 vertical 垂直
                    l_bp_active_msg.setGravity(Gravity.CENTER_VERTICAL);
                    l_bp_active_msg.setBackgroundColor( getResources().getColor(R.color.colorPrimary) );
                    l_bp_active_msg.setPadding(10, 10, 10, 10); // 10px dot 设置四周填充
                    layout_method.addView(l_bp_active_msg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f) );

                    TextView t_bp_active_msg = new TextView(getActivity());
                    t_bp_active_msg.setText(bp_active_msg);
                    t_bp_active_msg.setTextColor(getResources().getColor(R.color.colorMilkYellow) );
                    l_bp_active_msg.addView(t_bp_active_msg);
                }

                // Example: bonus_id "7" gives base_url + "/images/ad/bp_ad7.htm" unless bp_ad_url
                // is set. The t parameter carries the current seconds, so each build asks for a
                // fresh copy.
                if( has_bp_ad.equals("Y") ) {
                    get_rnd_time();

                    String now_bp_ad_url    = base_url + "/images/ad/bp_ad" + bonus_id + ".htm";
                    if (!bp_ad_url.isEmpty()) now_bp_ad_url = bp_ad_url;
                    int src_width = 1000,src_height = 450;
                    // Keeps a 1000:450 ratio. Example: s_width 1080 gives 1080 * 450 / 1000 = 486
                    // in integer arithmetic, with the multiplication done first.
                    int img_width = s_width,img_height= img_width * src_height / src_width ;

                    get_rnd_time();
                    wv_bp_ad = new WebView(getActivity());
                    wv_bp_ad.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    wv_bp_ad.getSettings().setJavaScriptEnabled(true); // JS need to open
                    wv_bp_ad.getSettings().setDomStorageEnabled(true);
                    wv_bp_ad.setWebChromeClient(new WebChromeClient());

                    wv_bp_ad.getSettings().setUseWideViewPort(true);
                    wv_bp_ad.getSettings().setLoadWithOverviewMode(true);
                    wv_bp_ad.getSettings().setDisplayZoomControls(false);
                    wv_bp_ad.getSettings().setSupportZoom(true);
                    wv_bp_ad.getSettings().setBuiltInZoomControls(true);
                    wv_bp_ad.getSettings().setDefaultTextEncodingName("UTF-8");
                    wv_bp_ad.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    wv_bp_ad.loadUrl(now_bp_ad_url + "?t=" + formattedDate);
                    layout_method.addView(wv_bp_ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole seconds since the Unix epoch, truncated. Example: 5999 ms gives "5".
     */
    public void get_rnd_time(){
        long unixSeconds = System.currentTimeMillis() / 1000;
        formattedDate = String.valueOf(unixSeconds);
    }

    //实现js调用java代码
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String  html) {
            refreshHtmlContent(html);
        }
    }

    private  void  refreshHtmlContent(final String  html){
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String to_pay_url = "";
                int start_word = html.indexOf("alipays");
                if(start_word>0) {
                    String alipay_url_temp = html.substring(start_word,html.length());
                    // Rewrites the pattern qrcode='+ " into a plain qrcode= so the following quote
                    // search does not stop at the quote that pattern contains.
                    alipay_url_temp = alipay_url_temp.replace("qrcode='+ \"","qrcode=");
                    int end_word_temp = alipay_url_temp.indexOf("'");
                    int end_word = alipay_url_temp.indexOf("\"");
                    // With no closing double quote, a dialog reports the failure. The dialog
                    // reuses the QR layout with its image shrunk to 0x0, so only the title shows.
                    if(end_word<0){
                        process_end();

                        AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View view = factory.inflate(R.layout.qrcode, null);
                        TextView t_pay_title = (TextView) view.findViewById(R.id.t_pay_title);
                        t_pay_title.setTextSize(20.0F);
                        t_pay_title.setText("发起失败" + ", 请重新发起");
                        ImageView dialog_imageview =(ImageView)view.findViewById(R.id.dialog_imageview);
                        dialog_imageview.getLayoutParams().width = 0;
                        dialog_imageview.getLayoutParams().height = 0;
                        alertadd.setView(view);
                        alertadd.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int sumthin) {
                            }
                        });
                        Looper.prepare();
                        alertadd.show();
                        Looper.loop();
                    }else{
                        to_pay_url = URLDecoder.decode( alipay_url_temp.substring(0, end_word) ).replace("&amp;", "&").replace("\\/", "/");
                        Log.i("to_pay_url:",to_pay_url);
                    }

                    final String url = to_pay_url;
                    try {
                        openBPPage(url);
                        Thread.sleep(1000);
                        process_end();
                    } catch (Exception e) {
                        e.printStackTrace();
                        process_end();
                        show_fail_msg(get_pay_url_msg);
                    }
                }
            }
        },5000);
    }

    /**
     * Case 0 is the payment timeout, queued 5 s after an amount tap unless process_end removes it.
     * A new Message also has what 0, so the message GetPayUrl sends after get_pay_url returns is
     * handled here too.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    // Ends the run first so the spinner is gone and taps work again before the
                    // timeout dialog appears.
                    process_end();

                    AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View view = factory.inflate(R.layout.qrcode, null);
                    TextView t_pay_title = (TextView) view.findViewById(R.id.t_pay_title);
                    t_pay_title.setTextSize(20.0F);
                    t_pay_title.setText("交易逾时" + ", 请重新发起");
                    ImageView dialog_imageview =(ImageView)view.findViewById(R.id.dialog_imageview);
                    dialog_imageview.getLayoutParams().width = 0;
                    dialog_imageview.getLayoutParams().height = 0;
                    alertadd.setView(view);
                    alertadd.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                        }
                    });
                    alertadd.show();

                    break;
            }
        }
    };

    /**
     * Only this overload stores the listener. A host that does not implement the interface stops
     * attachment with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBuyPointFragmentInteractionListener) {
            mListener = (OnBuyPointFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBuyPointFragmentInteractionListener");
        }
    }

    /**
     * Runs on its own thread. It waits 1 s, performs the blocking fetch, and then posts a message
     * to the handler whatever the fetch did.
     */
    class GetPayUrl implements Runnable {

        String pay_url = "";
        GetPayUrl(String  pay_url) {
            this.pay_url = pay_url;
        }
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                get_pay_url(pay_url);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = new Message();
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the GetPayUrl worker thread, and the host must be a MainActivity because its sendGet
     * does the request. The JSON is cut from the first "{" to the last "}". Example:
     * "\nok{"res":"111"}\n" becomes {"res":"111"}. Only res "111" proceeds to the payment fields.
     */
    public void get_pay_url(String pay_url){
        JSONObject obj;
        String now_kind_name="";
        String to_pay_url="",body = "",amount = "",res="";
        String to_show_qrcode="";
        String to_redirect="";
        String url="",pra="";
        url = pay_url;
        MainActivity mains = (MainActivity) getActivity();
        body = mains.sendGet(url, pra);
        if( !body.isEmpty() ) {
            String tmp = body;
            int start_word = 0, end_word = 0;

            try {
                start_word = tmp.indexOf("{");
                end_word = tmp.lastIndexOf("}") + 1;
                tmp = tmp.substring(start_word, end_word);
                obj = new JSONObject(tmp);

                if (!obj.isNull("now_kind_name")) {
                    now_kind_name = obj.getString("now_kind_name");
                }

                if (!obj.isNull("amount")) {
                    amount = obj.getString("amount");
                }
                // When res is missing, no branch here runs, and the run is ended by the handler
                // message GetPayUrl sends afterwards.
                if (!obj.isNull("res")) {
                    res = obj.getString("res");
                    if( !res.equals("111") ){
                        if (!obj.isNull("msg")) {
                            get_pay_url_msg = obj.getString("msg");
                        }
                        process_end();
                        show_fail_msg(get_pay_url_msg);
                    }else{
                        if (!obj.isNull("to_pay_url")) {
                            to_pay_url = obj.getString("to_pay_url");
                        }

                        if (!obj.isNull("to_show_qrcode")) {
                            to_show_qrcode = obj.getString("to_show_qrcode");
                        }

                        if (!obj.isNull("to_redirect")) {
                            to_redirect = obj.getString("to_redirect");
                        }

                        // Priority order is to_pay_url, then to_show_qrcode, then to_redirect, and
                        // with none of them a failure toast is shown. to_pay_url also depends on
                        // has_AliPayInstalled as it was last set.
                        if( !to_pay_url.isEmpty() ){
                            if(!has_AliPayInstalled){
                                process_end();
                                show_fail_msg("请先安装支付宝");
                            }else{
                                final String url2 = to_pay_url;
                                try {
                                    openBPPage(url2);
                                    Thread.sleep(2000);
                                    process_end();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    process_end();
                                    show_fail_msg(get_pay_url_msg);
                                }
                            }
                        }else if( !to_show_qrcode.isEmpty() ){
                            // The base64 image is shown at 500x500 under a title made of the kind
                            // name and amount. Looper.prepare and Looper.loop let this worker
                            // thread show the dialog, and loop does not return until that looper
                            // quits.
                            process_end();
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                            LayoutInflater factory = LayoutInflater.from(getActivity());
                            final View view = factory.inflate(R.layout.qrcode, null);
                            TextView t_pay_title = (TextView) view.findViewById(R.id.t_pay_title);
                            t_pay_title.setTextSize(20.0F);
                            t_pay_title.setText(now_kind_name + " " + amount);
                            ImageView dialog_imageview =(ImageView)view.findViewById(R.id.dialog_imageview);
                            dialog_imageview.getLayoutParams().width = 500;
                            dialog_imageview.getLayoutParams().height = 500;
                            byte[] decodedString = Base64.decode(to_show_qrcode, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,  decodedString.length);
                            dialog_imageview.setImageBitmap(bitmap);
                            alertadd.setView(view);
                            alertadd.setNeutralButton("关闭扫码", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                }
                            });
                            Looper.prepare();
                            alertadd.show();
                            Looper.loop();
                        }else if(!to_redirect.isEmpty()){
                            process_end();
                            Log.i("to_redirect ",to_redirect );
                        }else{
                            process_end();
                            show_fail_msg(get_pay_url_msg + " "+ "url empty!");
                        }
                    }
                }
            } catch (JSONException e) {
                process_end();
                show_fail_msg(get_pay_url_msg + e);
                Log.e("BuyPointFragment", "JSONException fail!"+e);
            }
        }else{
            // Does not call process_end, so the spinner stays until the handler message that
            // follows GetPayUrl's fetch.
            show_fail_msg(get_pay_url_msg + " (body is empty)");
            Log.e("BuyPointFragment", "body is empty!");
        }
    }

    /**
     * Removes the pending timeout, hides the spinner and clears the flag, in that order. Calling
     * it again changes nothing further, since a dismissed dialog and an empty queue stay as they
     * are.
     */
    public  void process_end(){
        handler.removeMessages(0);
        progressBar.dismiss();
        is_run_pay = false;
    }

    /**
     * Shows the toast at time 0 and then every 2000 ms until a second timer, after cnt ms, cancels
     * the toast and the repeat timer. That second timer also clears is_run_pay, so a blocked app
     * check frees the tap guard even without process_end.
     */
    public void showMyToast(final Toast toast, final int cnt)
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 2000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                is_run_pay = false;
            }
        }, cnt);
    }

    /**
     * The parameter shadows the field, and an empty argument falls back to the field's text.
     * Looper.prepare throws if the thread already has a looper, so this expects a thread without
     * one, such as the GetPayUrl worker. Looper.loop then keeps that thread inside this call.
     */
    public void show_fail_msg(String get_pay_url_msg){
        if( get_pay_url_msg.isEmpty() ){
            get_pay_url_msg = this.get_pay_url_msg;
        }
        Looper.prepare();
        Toast toast= Toast.makeText(getActivity(), get_pay_url_msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Looper.loop();
    }

    /**
     * Sends an empty action and value to the host, and only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onBuyPointFragmentInteraction("", "");
        }
    }

    /**
     * Only forwards to super. The listener is set in the Context overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Once cleared, the service icon clicks and onButtonPressed do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if( mWebView!=null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(  mWebView!=null ) {
            mWebView.onResume();
        }
    }

    /**
     * Starts an activity for a fixed alipayqr: URI. Any exception, including a missing handler, is
     * caught and ignored.
     */
    private void toAliPayScan() {
        try {
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when some activity resolves an ACTION_VIEW for the alipays: scheme. Any
     * exception during resolution gives false.
     */
    public static boolean checkAliPayInstalled(Context context) {
        try {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            return componentName != null;
        } catch (Exception e) {
            Log.i("alipays:"," no install");
        }
        return false;
    }
    /**
     * Returns true only when an installed package is named exactly com.tencent.mm. A null package
     * list gives false.
     */
    public static boolean checkWeixinInstalled(Context context) {
        PackageManager manager = context.getPackageManager(); // 获取packagemanager
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ( pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the URL with ACTION_VIEW. If nothing can handle it, ActivityNotFoundException is
     * caught, and callers go on exactly as if the page had opened.
     */
    private void openBPPage(String url) {
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(in);
        } catch (ActivityNotFoundException ex) {
            ex.getMessage();
        }
    }

    /**
     * Asks the package manager for activities that accept a BROWSABLE http view intent. At least
     * one match gives true, and a null list counts as none.
     */
    private boolean hasBrowser(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.setData(Uri.parse("http://"));
        List<ResolveInfo> list = manager.queryIntentActivities(browser, PackageManager.GET_INTENT_FILTERS);
        return (list == null ? 0 : list.size()) > 0;
    }

    /**
     * Does the same resolution as checkAliPayInstalled, but any exception reaches the caller
     * instead of becoming false.
     */
    public static boolean checkAliPayInstalled2(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * The action codes sent in this class are "115", "116", "to_service", "to_skype", "Close_Page"
     * and "", always with an empty value_id.
     */
    public interface OnBuyPointFragmentInteractionListener {
        void onBuyPointFragmentInteraction(String action, String value_id);
    }

    /**
     * Performs a GET using url alone. Each line read is prefixed with a newline, so lines "a" and
     * "b" give "\na\nb". On an I/O, URL or null-pointer failure it logs and returns whatever was
     * read so far, which is "" if nothing was.
     */
    public String sendGet(String url, String parmas) {
        BufferedReader in = null;
        String result="";
        try {
            String urlName = url ;
            URL realUrl = new URL(urlName);
            try{
                URLConnection conn = realUrl.openConnection();
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14)");
                conn.connect();
                Map<String, List<String>> map = conn.getHeaderFields();
                for (String key : map.keySet()) {
                }
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("BuyPointFragment", "get to pay url fail!"+e);
            }
        } catch (MalformedURLException e) {
            Log.e("LiveFragment", "get to pay url fail! "+e);
        } catch (NullPointerException e) {
            Log.e("LiveFragment", "get to pay url fail!"+e);
        } finally {
            try {
                if (in != null) {
                    // Closes the reader whichever path was taken, and skips the close when the
                    // connection failed before the reader was created.
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
