/*
 * Shows a member sign-up form and reports the result to the host activity. The host attaches
 * through onAttach, which stores it as mListener, and fills the arguments bundle that onCreateView
 * reads to set up the version label and the contact buttons. The join button shows a progress
 * dialog, then runs do_join on a background thread, which posts the form through
 * MainActivity.sendPost and keeps the reply in login_body. Back on the UI thread, do_login_finish
 * parses that reply and either calls the listener or shows a dialog. The contact buttons only send
 * action codes to the listener.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link JoinUsFragment.OnJoinUsFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class JoinUsFragment extends Fragment {
    private String appVersionCode;
    private String mDevice_serial;
    private String mDevice_imsi;
    private String mbonus_id;
    private TextView t_version;
    private ImageView ibtn_service_url;
    private ImageView ibtn_app_service_url;
    private TextView t_service_info;
    private TextView t_app_service_info;
    private ImageView login_ibtn_app_service_web;
    private TextView t_app_servie_web;
    private ImageView login_ibtn_service_skype_url;
    public String service_skype_url="";
    private Button btn_join_us;
    private Button btn_to_login;
    /**
     * Only the exact value "N" keeps the user on this screen with a dialog when joining fails; any
     * other value passes the failure to the listener.
     */
    private String is_auto_finish_join="Y";
    public String mapi_url="";
    public String mbase_url="";
    public String mservice_url="";
    public String mservice_info="";
    private String mapp_service_info="";
    /**
     * Default labels, replaced in onCreateView only when the bundle gives a non-empty name.
     */
    private String mservice_info_name = "客服1";
    private String mapp_service_info_name = "客服2";
    public JSONObject json_read= new JSONObject();
    public JSONArray json_arr=new JSONArray();
    public JSONObject now_json_arr=new JSONObject();
    private boolean is_Login = false;
    private String userid="";
    private String nick="";
    private String pwd="";
    private String email="";
    private String phone="";
    private int point=0;
    private int free_movie =0;
    private int free_live =0;
    /**
     * Starts at 200 and is overwritten only by a successful join reply.
     */
    private int buyvip_point =200;
    public int retry_times=3;
    public int now_times=1;
    /**
     * Starts as "000" and keeps the last value read, so the error callback in do_login_finish
     * reports "000" if parsing fails before any res is read.
     */
    public String res="000";
    public String msg="";
    public String is_monthly="";
    public String monthly_end_date="";
    public String qq_url="";
    public String service_web="";
    public String service_web_name="";
    /**
     * Written by do_join on the background thread and read in onPostExecute on the UI thread, so
     * AsyncTask orders the write before the read.
     */
    private String login_body = "";
    private TextView txt_userid;
    private TextView txt_passwd;
    private TextView txt_nick;
    private TextView txt_email;
    private TextView txt_phone;
    /**
     * Blocks a second join request while one is running; cleared in onPostExecute and again when
     * the view is recreated.
     */
    private boolean is_click_btn = false;
    private TextView servie_explain;

    /**
     * Header values used by sendGet; they stay empty unless the bundle has these keys.
     */
    public String def_agent="";
    public String def_referer="";

    /**
     * The host activity, set in onAttach(Context); every click and result is passed through it.
     */
    private OnJoinUsFragmentInteractionListener mListener;

    public JoinUsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JoinUsFragment.
     */
    public static JoinUsFragment newInstance(String param1, String param2) {
        // The parameters are ignored and the bundle starts empty, so the caller must add every key
        // that onCreateView reads before the view is created.
        JoinUsFragment fragment = new JoinUsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends only the action "to_skype" in the res slot, with every other argument empty or zero;
     * the host decides what to do from that first argument.
     */
    private View.OnClickListener ibtn_servie_skype_url_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("to_skype", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };

    /**
     * Sends action code "115"; it is attached only when mservice_info is non-empty.
     */
    private View.OnClickListener btn_service_url_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("115", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };

    /**
     * Sends action code "116"; it is attached only when mapp_service_info is non-empty.
     */
    private View.OnClickListener btn_app_service_url_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("116", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };

    private View.OnClickListener btn_app_service_web_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("to_service", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };

    private View.OnClickListener btn_buyvip_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("113", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };


    /**
     * Runs the network call off the UI thread and then handles the reply on the UI thread, where
     * the views and the listener can be used.
     */
    private View.OnClickListener btn_join_us_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (!is_click_btn) {
                is_click_btn = true;
                final ProgressDialog dialog =ProgressDialog.show(getActivity(), "",getString(R.string.data_loading), true);
                new AsyncTask<Void, Void, Void>(){
                    protected Void doInBackground(Void... params){
                        // Blocks on the POST, so it must not run on the main thread.
                        do_join();
                        return null;
                    }
                    protected void onPostExecute(Void result){
                        dialog.dismiss();
                        // Runs after the dialog is dismissed; an empty login_body ends here with
                        // no callback.
                        do_login_finish(login_body);
                        // Re-enabled only after the result is handled, so fast repeated taps send
                        // one request.
                        is_click_btn = false;
                    }
                }.execute();
            }
        }
    };


    private View.OnClickListener btn_to_login_Listener =new View.OnClickListener(){
        public void onClick(View v){
            if (mListener != null) {
                mListener.onJoinUsFragmentInteraction("113", "", "", "", "", "", "", 0, "", "",0,0,0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundle = getArguments();
        appVersionCode=bundle.getString("appVersionCode");
        mDevice_serial=bundle.getString("mDevice_serial");
        mDevice_imsi=bundle.getString("mDevice_imsi");
        mbonus_id=bundle.getString("bonus_id");
        mapi_url=bundle.getString("mapi_url");
        mbase_url=bundle.getString("mbase_url");
        mservice_url=bundle.getString("mservice_url");
        mservice_info=bundle.getString("mservice_info");
        mapp_service_info=bundle.getString("mapp_service_info");
        service_web=bundle.getString("service_web");
        service_web_name=bundle.getString("service_web_name");
        service_skype_url= bundle.getString("service_skype_url");
        is_auto_finish_join= bundle.getString("is_auto_finish_join");
        if(! bundle.getString("mservice_info_name").isEmpty()) {
            mservice_info_name = bundle.getString("mservice_info_name");
        }
        if(! bundle.getString("mapp_service_info_name").isEmpty()) {
            mapp_service_info_name = bundle.getString("mapp_service_info_name");
        }
        // These two keys are optional, so they are read only when present.
        if (bundle.containsKey("def_agent")){
            def_agent = bundle.getString("def_agent");
        }
        if (bundle.containsKey("def_referer")){
            def_referer = bundle.getString("def_referer");
        }

        View view = inflater.inflate(R.layout.fragment_join_us, container, false);


        btn_join_us =(Button) view.findViewById(R.id.btn_join_us);
        btn_join_us.setOnClickListener(btn_join_us_Listener);
        // Resets the guard so that a recreated view accepts a click even if an old task set it.
        is_click_btn = false;


        servie_explain=(TextView) view.findViewById(R.id.servie_explain);
        servie_explain.setText(getString(R.string.chg_addr_hint));

        t_version =(TextView) view.findViewById(R.id.t_version);
        t_version.setText("v " + appVersionCode +" ");

        ibtn_service_url=(ImageView) view.findViewById(R.id.ibtn_service_url);
        t_service_info=(TextView) view.findViewById(R.id.servie_info);
        // Each contact icon and label pair is shown only when its value is non-empty; otherwise
        // both are set to GONE so they take no space.
        if(!mservice_info.isEmpty()) {
            ibtn_service_url.setOnClickListener(btn_service_url_Listener);
            t_service_info.setText(mservice_info_name);
        }else{
            ibtn_service_url.setVisibility(View.GONE);
            t_service_info.setVisibility(View.GONE);
        }

        ibtn_app_service_url=(ImageView) view.findViewById(R.id.ibtn_app_service_url);
        t_app_service_info=(TextView) view.findViewById(R.id.app_servie_info);
        if(!mapp_service_info.isEmpty()){
            ibtn_app_service_url.setOnClickListener(btn_app_service_url_Listener);
            t_app_service_info.setText(mapp_service_info_name);
        }else{
            ibtn_app_service_url.setVisibility(View.GONE);
            t_app_service_info.setVisibility(View.GONE);
        }

        login_ibtn_app_service_web=(ImageView) view.findViewById(R.id.member_ibtn_app_service_web);
        t_app_servie_web=(TextView) view.findViewById(R.id.app_servie_web);
        if(!service_web.isEmpty()){
            login_ibtn_app_service_web.setOnClickListener(btn_app_service_web_Listener);
            t_app_servie_web.setText(service_web_name);
        }else{
            login_ibtn_app_service_web.setVisibility(View.GONE);
            t_app_servie_web.setVisibility(View.GONE);
        }

        // The skype icon is looked up, made visible and wired only for a non-empty URL; otherwise
        // it keeps its layout visibility and has no listener.
        if(!service_skype_url.isEmpty()) {
            login_ibtn_service_skype_url = (ImageView) view.findViewById(R.id.login_ibtn_service_skype_url);
            login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
            login_ibtn_service_skype_url.setOnClickListener(ibtn_servie_skype_url_Listener);
        }

        return view;
    }

    // Encodes a user-entered value for use in the posted form.
    private static String encode(String value) {
        // UTF-8 is always supported, so the fallback to the raw value is not reached in practice;
        // for example "a b&c" becomes "a+b%26c", so it cannot split the form.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void do_join() {
        // Cleared first, so a failed or empty post leaves do_login_finish nothing to parse.
        login_body = "";
        // getView must be non-null, so this only works while the fragment's view exists.
        txt_userid = (TextView) (getView().findViewById(R.id.txt_userid));
        txt_passwd = (TextView) (getView().findViewById(R.id.txt_passwd));
        txt_nick = (TextView) (getView().findViewById(R.id.txt_nick));
        txt_email = (TextView) (getView().findViewById(R.id.txt_email));
        txt_phone = (TextView) (getView().findViewById(R.id.txt_phone));

        // The five user fields are URL-encoded; bonus_id, app_version and device_imsi are added as
        // they are, and the body ends with '&'.
        String pra = "op=join_user&bonus_id=" + mbonus_id
                + "&reg_userid=" + encode(txt_userid.getText().toString())
                + "&reg_passwd=" + encode(txt_passwd.getText().toString())
                + "&reg_nick=" + encode(txt_nick.getText().toString())
                + "&reg_email=" + encode(txt_email.getText().toString())
                + "&reg_phone=" + encode(txt_phone.getText().toString())
                + "&app_version=" + appVersionCode
                + "&device_imsi=" + mDevice_imsi
                + "&";

        // The host must be a MainActivity; login_body changes only when the reply is non-empty.
        String body = ((MainActivity) getActivity()).sendPost(mapi_url, pra);
        if (!body.isEmpty()) {
            login_body = body;
        }
    }


    private void do_login_finish(String tmp){
        // No reply means no callback at all; only the dialog closes.
        if(tmp.isEmpty()){
            return;
        }
        try {
            // Keeps the text from the first '{' to the last '}', so "xx{...}yy" parses as "{...}";
            // if no '{' is found, substring throws and the catch below reports it.
            tmp=tmp.substring(tmp.indexOf("{"),tmp.lastIndexOf("}")+1);
            json_read = new JSONObject(tmp);
            res = json_read.getString("res");
            msg = json_read.getString("msg");

            // Only the exact string "Success" counts as a successful join; any other res takes the
            // failure branch.
            if (res.equals("Success")) {
                now_json_arr = json_read.getJSONObject("arr");
                userid = now_json_arr.getString("userid");
                pwd = now_json_arr.getString("pwd");
                nick = now_json_arr.getString("nickname");
                email = now_json_arr.getString("email");
                phone = now_json_arr.getString("phone");
                buyvip_point = now_json_arr.getInt("buyvip_point");
                free_movie = now_json_arr.getInt("free_movie");
                free_live = now_json_arr.getInt("free_live");
                // The total shown is the sum of both balances, so apoint 30 and bpoint 20 give
                // point 50.
                point = now_json_arr.getInt("apoint") + now_json_arr.getInt("bpoint");
                is_monthly=now_json_arr.getString("is_monthly");
                monthly_end_date=now_json_arr.getString("monthly_end_date");

                if (mListener != null) {
                    // Tell the activity.
                    mListener.onJoinUsFragmentInteraction(res, msg, userid, pwd, nick, email, phone, point,is_monthly,monthly_end_date,free_movie,free_live,buyvip_point);
                }
            }else{
                // With "N" the server message goes into a dialog from MainActivity and the
                // listener is not called; the null check skips the dialog if the fragment is no
                // longer attached.
                if( is_auto_finish_join.equals("N") ) {
                    //如果被設定 不自動結束
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).JoinUsDailog("加入會員訊息", msg, "好");
                    }
                }else{
                    // Passes the failure res and message with empty user fields, point 0 and
                    // is_monthly "N".
                    if (mListener != null) {
                        // Tell the activity.
                        mListener.onJoinUsFragmentInteraction(res, msg, "", "", "", "", "", 0, "N","",0,0,0);
                    }
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // Also catches a missing key in a "Success" reply; the listener then gets a fixed
            // message and whatever res was last read.
            e.printStackTrace();
            if (mListener != null) {
                // Tell the activity.
                mListener.onJoinUsFragmentInteraction(res, "服务器连线失败，请稍后再试!", "", "", "", "", "", 0, "N",""
                        ,0,0,0);
            }
        }
    }

    /**
     * The res argument is either the server's result or one of the click actions ("to_skype",
     * "to_service", "115", "116"), so implementers must tell them apart.
     */
    public interface OnJoinUsFragmentInteractionListener {
        void onJoinUsFragmentInteraction(String res, String msg, String userid, String pwd, String nick, String email, String phone,
                                         int point,String is_monthly,String monthly_end_date,int free_movie,int free_live,int buyvip_point );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time rather than later on a
        // click.
        if (context instanceof JoinUsFragment.OnJoinUsFragmentInteractionListener) {
            mListener = (JoinUsFragment.OnJoinUsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnJoinUsFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Appends parmas as the query string, sends the stored agent and referer headers, and puts
     * "\n" before each line read, so lines "a" and "b" become "\na\nb". On an IO error it returns
     * whatever was read before the failure, which may be empty.
     */
    public String sendGet(String url, String parmas) {
        String result = "";
        BufferedReader in = null;
        url = url + "?" + parmas;
        try {
            // 定義即將存取的網路資源
            URL html = new URL(url);
            try {
                // 開啟網路之連接
                URLConnection connection = html.openConnection();
                // 設置間接之Header試的內容
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", def_agent);
                connection.setRequestProperty("Referer", def_referer);
                //開啟此網路資源之存取.
                connection.connect();
                // 取得所有回覆Header之內容
                Map<String, List<String>> map = connection.getHeaderFields();

                for (String key : map.keySet()) {
                }
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("GET方式请求", "发送GET请求异常" + e);
                e.printStackTrace();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // Closes the reader whether the read succeeded or not; a bad URL or a failed
            // connection leaves it null, and then nothing needs closing.
            try{
                if(in!=null){
                    in.close();
                }
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

}
