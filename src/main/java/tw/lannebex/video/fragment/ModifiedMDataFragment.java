/*
 * Lets a signed-in user edit their account data (nickname, email and password) and shows up to
 * four contact or service shortcuts. onCreateView reads every setting and user value from the
 * arguments bundle, fills the form, and shows each shortcut only when its URL is non-empty.
 * Pressing the modify button opens a progress dialog and runs an AsyncTask. On a worker thread,
 * do_modified posts the form through the host MainActivity; on the main thread, do_modified_finish
 * parses the JSON reply and reports it. The host must implement
 * OnModifiedMDataFragmentInteractionListener, since every outcome and shortcut click is passed
 * back through mListener.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
 * Use the {@link ModifiedMDataFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ModifiedMDataFragment extends Fragment {
    /**
     * Sent as the app_version form field and shown in the footer as "v " + value + " ".
     */
    private String appVersionCode;
    private String mDevice_serial;
    private String mDevice_imsi;
    /**
     * Header values used by sendGet for user-agent and Referer; they stay empty unless the
     * arguments bundle contains the matching key.
     */
    public String def_agent = "";
    public String def_referer = "";
    /**
     * Endpoint that do_modified posts the modified_data request to.
     */
    public String mapi_url = "";
    public String mbase_url = "";
    public String mservice_url = "";
    public String mservice_info = "";                  // 聯絡我們
    private String mapp_service_info = "";                      // APP聯絡我們
    /**
     * Defaults used as shortcut labels; onCreateView replaces them only when the bundle supplies a
     * non-empty name.
     */
    private String mservice_info_name = "客服1";               // 聯絡我們名稱
    private String mapp_service_info_name = "客服2";           // APP聯絡我們名稱
    private ImageView ibtn_service_url;
    private ImageView ibtn_app_service_url;
    private TextView servie_explain;
    private TextView t_service_info;
    private TextView t_app_service_info;
    private TextView t_app_servie_web;              // 服務連結文字
    private TextView t_version;

    private String service_web = "";                // 來自伺服器的客服網址
    private String service_web_name = "";           // 客服網址 名稱
    private String service_web_open = "";           // 客服網址 開啟方式

    private ImageView ibtn_app_service_web;        // 服務連結ICON
    /**
     * Holds the most recently parsed server reply; do_modified_finish replaces it on each
     * successful parse.
     */
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();
    private TextView txt_userid;
    private EditText txt_nick;
    private EditText txt_passwd;
    private EditText txt_new_passwd;
    private EditText txt_email;
    private EditText txt_phone;

    /**
     * Sent as bonus_id without URL encoding.
     */
    private String mbonus_id;
    private String userid = "";
    private String nick = "";
    private String pwd = "";
    private String email = "";
    private String phone = "";
    private  Button btn_modified;

    public int retry_times = 3;
    public int now_times = 1;
    /**
     * Result code and message from the last reply; res stays "000" until a reply with a "res"
     * field is parsed.
     */
    public String res = "000";
    public String msg = "";
    public String is_monthly = "";
    public String monthly_end_date = "";
    public String qq_url = "";
    /**
     * Hand-off buffer between threads: do_modified writes the raw reply on the worker thread, and
     * onPostExecute reads it on the main thread.
     */
    private String login_body = "";
    /**
     * Guards against starting a second request while one is still running.
     */
    private boolean is_click_btn = false;

    public String service_skype_url = "";

    private ImageView login_ibtn_service_skype_url;

    private boolean is_Login = false;
    private int point = 0;
    private int free_movie = 0;
    private int free_live = 0;
    private int buyvip_point = 200;

    /**
     * Assigned in onAttach; the click listeners check it for null before use.
     */
    private OnModifiedMDataFragmentInteractionListener mListener;

    public ModifiedMDataFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ModifiedMDataFragment.
     */
    public static ModifiedMDataFragment newInstance(String param1, String param2) {
        // The two parameters are ignored, and the bundle is left empty, so the caller must put the
        // keys that onCreateView reads into the arguments.
        ModifiedMDataFragment fragment = new ModifiedMDataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        Bundle bundle = getArguments();
        // Values are read again on each view creation, so a recreated view picks up whatever the
        // arguments hold at that point.
        appVersionCode = bundle.getString("appVersionCode");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");

        mbonus_id = bundle.getString("bonus_id");
        userid = bundle.getString("userid");
        nick = bundle.getString("nick");
        email = bundle.getString("email");
        phone = bundle.getString("phone");

        mapi_url = bundle.getString("mapi_url");
        mbase_url = bundle.getString("mbase_url");
        service_skype_url = bundle.getString("service_skype_url");
        mservice_url = bundle.getString("mservice_url");
        mservice_info = bundle.getString("mservice_info");                   // 聯絡我們
        mapp_service_info = bundle.getString("mapp_service_info");           // APP聯絡我們
        // A non-empty name from the bundle replaces the default label; an empty one keeps "客服1" or
        // "客服2".
        if (!bundle.getString("mservice_info_name").isEmpty()){              // 若沒有傳入下面名稱，就用預設
            mservice_info_name = bundle.getString("mservice_info_name");     // 聯絡我們名稱
        }
        if (!bundle.getString("mapp_service_info_name").isEmpty()){         // 若沒有傳入下面名稱，就用預設
            mapp_service_info_name = bundle.getString("mapp_service_info_name"); // APP聯絡我們名稱
        }
        View memberView = inflater.inflate(R.layout.fragment_modified_mdata, container, false);

        service_web = bundle.getString("service_web");                  // 來自伺服器的客服網址
        service_web_name = bundle.getString("service_web_name");        // 客服網址 名稱
        service_web_open = bundle.getString("service_web_open");        // 客服網址 開啟方式

        // The containsKey checks keep the "" defaults when a key is absent, rather than taking
        // getString's result for a missing key.
        if (bundle.containsKey("def_agent")) {
            def_agent = bundle.getString("def_agent");
        }

        if (bundle.containsKey("def_referer")) {
            def_referer = bundle.getString("def_referer");
        }

        // Reset on each view creation, so a flag left set by an earlier view cannot block the new
        // button.
        is_click_btn = false;
        login_body = "";

        txt_userid = (TextView) memberView.findViewById(R.id.tv_userid);
        txt_passwd =(EditText) memberView.findViewById(R.id.txt_passwd);
        txt_new_passwd =(EditText) memberView.findViewById(R.id.txt_new_passwd);
        txt_nick = (EditText) memberView.findViewById(R.id.txt_nick);
        txt_email = (EditText) memberView.findViewById(R.id.txt_email);
        // The edit fields start with the bundle values, while both password fields start as the
        // layout defines them.
        txt_userid.setText(userid);
        txt_nick.setText(nick);
        txt_email.setText(email);

        btn_modified = (Button) memberView.findViewById(R.id.btn_modified);
        btn_modified.setOnClickListener(btn_modified_Listener);

        servie_explain = (TextView) memberView.findViewById(R.id.servie_explain);
        servie_explain.setText(getString(R.string.chg_addr_hint));

        t_version =(TextView) memberView.findViewById(R.id.t_version) ;
        t_version.setText("v "+appVersionCode+" ");

        ibtn_service_url = memberView.findViewById(R.id.ibtn_service_url);  // 聯絡我們
        t_service_info = memberView.findViewById(R.id.servie_info);
        // Each contact row follows the same rule: a non-empty URL wires the icon and sets the
        // label, and an empty URL hides both icon and label.
        if (!mservice_info.isEmpty())
        {
            ibtn_service_url.setOnClickListener(btn_service_url_Listener);
            t_service_info.setText(mservice_info_name);
        }
        else
        {
            ibtn_service_url.setVisibility(View.GONE);
            t_service_info.setVisibility(View.GONE);
        }

        ibtn_app_service_url = memberView.findViewById(R.id.ibtn_app_service_url);  // APP聯絡我們
        t_app_service_info = memberView.findViewById(R.id.app_servie_info);
        if (!mapp_service_info.isEmpty())
        {
            ibtn_app_service_url.setOnClickListener(btn_app_service_url_Listener);
            t_app_service_info.setText(mapp_service_info_name);
        }
        else
        {
            ibtn_app_service_url.setVisibility(View.GONE);
            t_app_service_info.setVisibility(View.GONE);
        }

        ibtn_app_service_web = memberView.findViewById(R.id.ibtn_app_service_web); // 服務連結ICON
        t_app_servie_web = memberView.findViewById(R.id.app_servie_web); // 服務連結文字
        if (!service_web.isEmpty())
        {
            ibtn_app_service_web.setOnClickListener(ibtn_app_service_web_Listener); // 服務連結ICON
            t_app_servie_web.setText(service_web_name);
        }
        else
        {
            ibtn_app_service_web.setVisibility(View.GONE);
            t_app_servie_web.setVisibility(View.GONE);
        }

        // The Skype icon is only looked up and made visible when its URL is non-empty; otherwise
        // it keeps the visibility set in the layout.
        if (!service_skype_url.isEmpty())
        {
            login_ibtn_service_skype_url = (ImageView) memberView.findViewById(R.id.login_ibtn_service_skype_url); // skype
            login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
            login_ibtn_service_skype_url.setOnClickListener(ibtn_servie_skype_url_Listener); // skype
        }

        return memberView;
    }
    /**
     * Runs on the AsyncTask worker thread. It builds a form body such as
     * "op=modified_data&bonus_id=7&mod_userid=ann&...&app_version=12&" and leaves the reply in
     * login_body.
     */
    private void do_modified()
    {
        login_body = "";
        String pra = "";
        pra += "op=modified_data";
        pra += "&bonus_id="+mbonus_id;
        // Typed text is URL-encoded with the platform default charset; bonus_id and app_version
        // are appended as they are.
        pra += "&mod_userid="+URLEncoder.encode(txt_userid.getText().toString());
        pra += "&mod_new_passwd="+URLEncoder.encode(txt_new_passwd.getText().toString());
        pra += "&mod_passwd="+URLEncoder.encode(txt_passwd.getText().toString());
        pra += "&mod_nick="+URLEncoder.encode(txt_nick.getText().toString());
        pra += "&mod_email="+URLEncoder.encode(txt_email.getText().toString());
        pra += "&app_version="+appVersionCode;
        pra += "&";
        // The host must be a MainActivity, because the request goes through its sendPost.
        String result =((MainActivity)getActivity()).sendPost(mapi_url,pra);

        // An empty reply leaves login_body as "", which makes do_modified_finish return without
        // showing anything.
        if (result.isEmpty()==false) {
            login_body = result;
        }
    }
    /**
     * Runs on the main thread after the request. It gives up silently on an empty reply or when
     * the fragment is no longer attached, because show_msg needs the activity.
     */
    private void do_modified_finish(String tmp){
        // An empty answer, or the screen was left while the request ran
        if (tmp.isEmpty() || getActivity() == null)
        {
            return;
        }
        try {
            // Keeps only the text from the first "{" to the last "}". For example,
            // "ok{\"res\":\"Success\"}\n" becomes {"res":"Success"}. If there is no brace, indexOf
            // returns -1, substring throws, and the catch below handles it.
            String jj = tmp.substring(tmp.indexOf("{"), tmp.lastIndexOf("}") + 1);
            json_read  = new JSONObject(jj);

            // getString throws JSONException when "res" or "msg" is missing, which also ends in
            // the catch block.
            res = json_read.getString("res");   // 取得回傳值
            msg = json_read.getString("msg");   // 取得回傳值

            // Only the exact, case-sensitive value "Success" counts as success; every other value
            // just shows msg.
            if(res.equals("Success")) {

                ((MainActivity)getActivity()).show_msg(msg);

                // The stored copies are taken from the form after success. phone still holds the
                // bundle value, because this screen has no phone field.
                userid = txt_userid.getText().toString();
                nick = txt_nick.getText().toString();
                email = txt_email.getText().toString();
                mListener.onModifiedMDataFragmentInteraction("do_modified_data_finish", msg,
                        userid, nick, email, phone);
            }
            else{   // 失敗顯示msg
                ((MainActivity)getActivity()).show_msg(msg);
            }

        } catch (JSONException | StringIndexOutOfBoundsException e) {
            // Both malformed JSON and a reply with no braces end here with a fixed
            // connection-failure message.
            e.printStackTrace();
            ((MainActivity)getActivity()).show_msg("服务器连线失败，请稍后再试!");
        }
    }
    /**
     * Each shortcut listener passes a fixed tag as the first argument and empty strings for the
     * rest, and does nothing while mListener is null.
     */
    private View.OnClickListener btn_service_url_Listener = new View.OnClickListener() {
        public void onClick(View v)
        {
            if (mListener != null)
            {
                mListener.onModifiedMDataFragmentInteraction("115","","","","","");
            }
        }
    };
    private View.OnClickListener btn_app_service_url_Listener = new View.OnClickListener() {
        public void onClick(View v)
        {
            if (mListener != null)
            {
                mListener.onModifiedMDataFragmentInteraction("116","","","","","");
            }
        }
    };
    private View.OnClickListener ibtn_app_service_web_Listener = new View.OnClickListener() {
        public void onClick(View v)
        {
            if (mListener != null)
            {
                mListener.onModifiedMDataFragmentInteraction("to_service","","","","","");
            }
        }
    };
    private View.OnClickListener ibtn_servie_skype_url_Listener = new View.OnClickListener() {
        public void onClick(View v)
        {
            if (mListener != null)
            {
                mListener.onModifiedMDataFragmentInteraction("to_skype","","","","","");
            }
        }
    };
    /**
     * Kept as a field so that onDetach can dismiss it if the fragment leaves during a request.
     */
    private ProgressDialog dialog;
    private View.OnClickListener btn_modified_Listener = new View.OnClickListener() {
        public void onClick(View v)
        {
            // While is_click_btn is true, further taps are ignored until onPostExecute clears it.
            if (!is_click_btn){
                is_click_btn = true;
                dialog = ProgressDialog.show(getActivity(), "", "资料读取中...", true);
                // doInBackground keeps the network call off the main thread; onPostExecute runs
                // back on the main thread, where views and dialogs can be touched.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        do_modified();
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        // The dialog is dismissed before the reply is handled, so messages shown
                        // by do_modified_finish are not hidden behind it.
                        dialog.dismiss();
                        do_modified_finish(login_body);
                        // Cleared only after the reply is handled, which re-enables the button for
                        // another attempt.
                        is_click_btn = false;
                    }
                }.execute();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof OnModifiedMDataFragmentInteractionListener) {
            mListener = (OnModifiedMDataFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnModifiedMDataFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses any progress dialog that is still showing, so it does not outlive the
        // fragment's attachment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Sends a GET to url + "?" + parmas with the stored agent and referer headers and joins the
     * response lines, each preceded by "\n". For example, lines "a" and "b" give "\na\nb". On I/O
     * or URL errors it logs the error and returns what it read, which may be "".
     */
    public String sendGet(String url, String parmas)
    {
        String result="";
        BufferedReader in = null;

        String urls = url+"?"+parmas;
        try{
            URL realUrl = new URL(urls);
            try{
                URLConnection connection=realUrl.openConnection();
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", def_agent);
                connection.setRequestProperty("Referer", def_referer);
                connection.connect();
                Map<String, List<String>> map = connection.getHeaderFields();
                for (String key : map.keySet()) {
                }

                in=new BufferedReader(new InputStreamReader(connection.getInputStream()));

                String line;
                while((line=in.readLine())!=null){
                    result=result+"\n"+line;
                }
            }catch(IOException e){
                Log.e("GET方式请求", "发送GET请求异常"+ e);
                e.printStackTrace();
            }

        }catch(MalformedURLException e){
            e.printStackTrace();
        }finally{
            // The reader is closed in every case. A failure while closing is only printed and does
            // not change the returned text.
            try{
                if(in!=null)
                { in.close(); }
            }catch(IOException ex){
                ex.printStackTrace();
            }
        }
        return result;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnModifiedMDataFragmentInteractionListener {
        /**
         * The first argument is the event tag, such as "do_modified_data_finish", "115", "116",
         * "to_service" or "to_skype"; the remaining arguments are filled only on successful
         * modification.
         */
        void onModifiedMDataFragmentInteraction(String err, String msg,
                                        String userid, String nick, String email, String phone);
    }

}
