/*
 * Runs a two-step password recovery screen. Step one reads the user id and either email or phone,
 * then sends an isForPasswd query through the host MainActivity's sendGet. If the server answers
 * Success, the form hides those rows and shows the key and new-password rows. Step two posts
 * isResetPasswd through sendPost. Every outcome goes to the host activity as an action string
 * through OnForgetPwdFragmentInteractionListener. Configuration comes from the fragment arguments
 * read in onCreateView. The fields res, msg and json_read hold the last parsed reply and are
 * overwritten by each request.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;

public class ForgetPwdFragment extends Fragment {
    private TextView txt_userid;
    private TextView txt_email;
    private TextView txt_key;
    private TextView txt_new_pwd;
    private TextView txt_re_new_pwd;
    private TextView txt_phone;
    /**
     * When non-empty, onCreateView makes the login_ibtn_service_skype_url button visible and wires
     * it to send the to_skype action.
     */
    public String service_skype_url = "";
    /**
     * Sent as the user-agent header by sendGet in this class; stays empty unless the def_agent
     * argument is present.
     */
    public String def_agent = "";
    public String def_referer = "";

    private String appVersionCode;
    private String mDevice_serial;
    private String mDevice_imsi;
    /**
     * Endpoint used by both the recovery request and the reset request.
     */
    public String mapi_url = "";
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();

    private boolean is_Login = false;

    private String bonus_id = "";
    private String userid = "";
    private String email = "";
    private int point = 0;
    private int free_movie = 0;
    private int free_live = 0;
    private int buyvip_point = 200;

    private Button btn_to_login;
    private Button btn_do_get_passwd;
    private Button btn_do_reset_passwd;
    private ImageView login_ibtn_service_skype_url;
    private ImageView member_ibtn_app_service_web;
    private ImageView forget_pwd_ibtn_service_url;
    private ImageView forget_pwd_ibtn_app_service_url;
    private String mservice_info = "";
    private String mapp_service_info = "";
    /**
     * Default label, replaced in onCreateView only when the matching argument is a non-empty
     * string.
     */
    private String mservice_info_name = "客服1";
    private String mapp_service_info_name = "客服2";
    private String service_web = "";
    private String service_web_name = "";
    private String service_web_open = "";

    /**
     * Result code of the last parsed reply; it keeps its old value when a request returns an empty
     * body or fails to parse.
     */
    public String res = "000";
    public String msg = "";
    /**
     * Local base-data stamp from the arguments, compared with api_lastest_basedata_dt after each
     * recovery reply to decide whether to send DelBaseData.
     */
    public String lastest_basedata_dt = "";
    public String api_lastest_basedata_dt = "";
    public String is_monthly = "";
    public String monthly_end_date = "";

    private LinearLayout ll_use_method;
    private LinearLayout ll_email;
    private LinearLayout ll_phone;
    private LinearLayout ll_userid;
    private LinearLayout ll_key;
    private LinearLayout ll_new_pwd;
    private LinearLayout ll_re_new_pwd;

    private Spinner sel_method;
    private ArrayAdapter<String> adapter_method;
    /**
     * Must match the position of m_now_method in the list built by init_method_sel: index 1 is the
     * second entry, which shows the user id and email rows. The value is sent to the server as
     * m_now_method_idx.
     */
    public long m_now_method_idx = 1;
    public String m_now_method = "邮箱";

    private TextView servie_explain;
    private TextView t_version;
    private TextView t_servie_info;
    private TextView t_app_servie_info;
    private TextView t_app_servie_web;
    private OnForgetPwdFragmentInteractionListener mListener;

    public ForgetPwdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires arguments; every key below except def_agent and def_referer is read without a
        // presence check.
        Bundle bundle = getArguments();
        bonus_id = bundle.getString("bonus_id");
        appVersionCode = bundle.getString("appVersionCode");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        mapi_url = bundle.getString("mapi_url");
        mservice_info = bundle.getString("mservice_info");
        mapp_service_info = bundle.getString("mapp_service_info");
        lastest_basedata_dt = bundle.getString("lastest_basedata_dt");
        service_web = bundle.getString("service_web");
        service_web_name = bundle.getString("service_web_name");
        service_web_open = bundle.getString("service_web_open");
        service_skype_url = bundle.getString("service_skype_url");
        if (bundle.containsKey("def_agent"))
            def_agent = bundle.getString("def_agent");
        if (bundle.containsKey("def_referer"))
            def_referer = bundle.getString("def_referer");
        // The two contact labels are overridden only by non-empty strings, so an empty argument
        // keeps the defaults.
        if (!bundle.getString("mservice_info_name").isEmpty())
            mservice_info_name = bundle.getString("mservice_info_name");
        if (!bundle.getString("mapp_service_info_name").isEmpty())
            mapp_service_info_name = bundle.getString("mapp_service_info_name");

        View forgetpwdView = inflater.inflate(R.layout.fragment_forget_pwd, container, false);

        btn_do_get_passwd = forgetpwdView.findViewById(R.id.btn_do_get_passwd);
        btn_do_get_passwd.setOnClickListener(btn_forget_pwd_Listener);

        btn_do_reset_passwd = forgetpwdView.findViewById(R.id.btn_do_reset_passwd);
        btn_do_reset_passwd.setOnClickListener(btn_do_reset_passwd_Listener);

        ll_key = forgetpwdView.findViewById(R.id.ll_key);
        ll_new_pwd = forgetpwdView.findViewById(R.id.ll_new_pwd);
        ll_re_new_pwd = forgetpwdView.findViewById(R.id.ll_re_new_pwd);
        ll_userid = forgetpwdView.findViewById(R.id.ll_userid);

        ll_email = forgetpwdView.findViewById(R.id.ll_email);
        ll_phone = forgetpwdView.findViewById(R.id.ll_phone);
        ll_use_method = forgetpwdView.findViewById(R.id.ll_use_method);
        // The method row is hidden here and is never made visible anywhere in this class. The
        // phone row starts hidden to match the default email method.
        ll_use_method.setVisibility(View.GONE);
        ll_phone.setVisibility(View.GONE);

        sel_method = forgetpwdView.findViewById(R.id.sel_method);
        // Must run after the ll_* rows are looked up, because the selection listener it installs
        // changes their visibility.
        init_method_sel();

        t_version = forgetpwdView.findViewById(R.id.t_version);
        t_version.setText("v " + appVersionCode + " ");

        servie_explain = forgetpwdView.findViewById(R.id.servie_explain);
        servie_explain.setText(getString(R.string.chg_addr_hint));
        servie_explain.setVisibility(View.GONE);

        forget_pwd_ibtn_service_url = (ImageView) forgetpwdView.findViewById(R.id.forget_pwd_ibtn_service_url);
        t_servie_info = forgetpwdView.findViewById(R.id.servie_info);
        // Each contact button gets a click listener and label only when its value is non-empty.
        // Otherwise both the icon and its label are hidden.
        if (!mservice_info.isEmpty()) {
            forget_pwd_ibtn_service_url.setOnClickListener(forget_pwd_ibtn_service_url_Listener);
            t_servie_info.setText(mservice_info_name);
        } else {
            forget_pwd_ibtn_service_url.setVisibility(View.GONE);
            t_servie_info.setVisibility(View.GONE);
        }

        forget_pwd_ibtn_app_service_url = (ImageView) forgetpwdView.findViewById(R.id.forget_pwd_ibtn_app_service_url);
        t_app_servie_info = forgetpwdView.findViewById(R.id.app_servie_info);
        if (!mapp_service_info.isEmpty()) {
            forget_pwd_ibtn_app_service_url.setOnClickListener(forget_pwd_ibtn_app_service_url_Listener);
            t_app_servie_info.setText(mapp_service_info_name);
        } else {
            forget_pwd_ibtn_app_service_url.setVisibility(View.GONE);
            t_app_servie_info.setVisibility(View.GONE);
        }

        member_ibtn_app_service_web = (ImageView) forgetpwdView.findViewById(R.id.member_ibtn_app_service_web);
        t_app_servie_web = forgetpwdView.findViewById(R.id.app_servie_web);
        if (!service_web.isEmpty()) {
            member_ibtn_app_service_web.setOnClickListener(forget_pwd_ibtn_app_service_web_Listener);
            t_app_servie_web.setText(service_web_name);
        } else {
            member_ibtn_app_service_web.setVisibility(View.GONE);
            t_app_servie_web.setVisibility(View.GONE);
        }

        // With an empty value, the button keeps whatever visibility the layout gives it and has no
        // click listener.
        if (!service_skype_url.isEmpty()) {
            login_ibtn_service_skype_url = (ImageView) forgetpwdView.findViewById(R.id.login_ibtn_service_skype_url);
            login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
            login_ibtn_service_skype_url.setOnClickListener(ibtn_servie_skype_url_Listener);
        }

        return forgetpwdView;
    }

    public void init_method_sel() {
        List<String> allMethod = new ArrayList<String>();
        // Entry order fixes the ids: index 0 is the phone method and index 1 is the email method.
        // m_now_method_idx relies on this order.
        allMethod.add(0, "手机号");
        allMethod.add(1, "邮箱");

        // 找回方式 spinner
        adapter_method = new ArrayAdapter<String>(getContext(), R.layout.spinner_item1, allMethod) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Passing null instead of convertView inflates a fresh row every time, so a
                // highlight set on a recycled row cannot carry over to another position.
                View v = super.getDropDownView(position, null, parent);
                //获取当前选中项
                if (position == sel_method.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                } else {
                    v.setBackgroundColor(Color.WHITE);
                }

                return v;
            }
        };
        adapter_method.setDropDownViewResource(R.layout.spinner_item2);
        sel_method.setAdapter(adapter_method);
        sel_method.setSelection((int) m_now_method_idx);

        sel_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter returns the position as the item id, so m_now_method_idx becomes 0
                // for the phone method or 1 for the email method.
                m_now_method = parent.getSelectedItem().toString();
                m_now_method_idx = parent.getSelectedItemId();

                // The phone method shows only the phone row. Any other label shows the user id and
                // email rows and hides phone.
                if (m_now_method.equals("手机号")) {
                    ll_phone.setVisibility(View.VISIBLE);
                    ll_userid.setVisibility(View.GONE);
                    ll_email.setVisibility(View.GONE);
                } else {
                    ll_phone.setVisibility(View.GONE);
                    ll_userid.setVisibility(View.VISIBLE);
                    ll_email.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private View.OnClickListener ibtn_servie_skype_url_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check is needed because onAttach leaves mListener null when the host does
            // not implement the interface. Apart from the action, every argument is a fixed
            // placeholder: empty strings, zero counts and "N".
            if (mListener != null) {
                Log.i("to_skype", "Run");
                mListener.onForgetPwdFragmentInteraction("to_skype", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
            }
        }
    };

    private View.OnClickListener forget_pwd_ibtn_service_url_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onForgetPwdFragmentInteraction("CallService", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
            }
        }
    };
    private View.OnClickListener forget_pwd_ibtn_app_service_url_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onForgetPwdFragmentInteraction("CallAdService", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
            }
        }
    };

    private View.OnClickListener forget_pwd_ibtn_app_service_web_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onForgetPwdFragmentInteraction("to_service", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
            }
        }
    };

    private View.OnClickListener btn_to_login_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onForgetPwdFragmentInteraction("rtrurn_Login", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
        }
    };

    private View.OnClickListener btn_forget_pwd_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            do_ForPasswd();
        }
    };

    private View.OnClickListener btn_do_reset_passwd_Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            do_ResetPasswd();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface causes a RuntimeException that is caught
        // and only logged. The fragment then keeps running with mListener null.
        try {
            if (context instanceof OnForgetPwdFragmentInteractionListener) {
                mListener = (OnForgetPwdFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        } catch (Exception e) {
            Log.i("onAttach Exception:", e.getMessage());
        }
    }

    /**
     * The deprecated overload only delegates; the Context overload does the listener binding.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void do_ForPasswd() {
        String parmas, body;

        // Views are looked up on every click through getView, so this may only run while the
        // fragment's view exists.
        txt_userid = (TextView) getView().findViewById(R.id.txt_userid);
        txt_email = (TextView) getView().findViewById(R.id.txt_email);
        txt_phone = (TextView) getView().findViewById(R.id.txt_phone);

        // Clears the field of the method not in use, so only one contact value reaches the server.
        // For example, with the phone method, txt_email is sent as an empty string.
        if (m_now_method.equals("手机号")) {
            txt_email.setText("");
        } else {
            txt_phone.setText("");
        }
        // device_imsi in the request carries the typed user id, which replaces the value read from
        // the arguments.
        mDevice_imsi = txt_userid.getText().toString();

        // User-typed values pass through encodeParam; bonus_id, the method index and the version
        // are appended unencoded. The query ends with a trailing '&'.
        parmas = "op=isForPasswd&txt_userid=" + encodeParam(txt_userid.getText().toString())
                + "&txt_email=" + encodeParam(txt_email.getText().toString())
                + "&txt_phone=" + encodeParam(txt_phone.getText().toString())
                + "&m_now_method_idx=" + m_now_method_idx
                + "&bonus_id=" + bonus_id
                + "&device_imsi=" + encodeParam(mDevice_imsi)
                + "&app_version=" + appVersionCode
                + "&";

        // The call is synchronous, and its result is parsed right away. The MainActivity sendGet
        // is used, not the sendGet declared in this class.
        body = ((MainActivity) getActivity()).sendGet(mapi_url, parmas);

        // An empty body ends the method with no callback, so the user gets no result message.
        if (!body.isEmpty()) {
            String tmp = body;
            try {
                // Keeps the text from the first '{' through the last '}'. For example,
                // "\nok{"res":"Success","msg":"x"}" becomes the JSON object. If there is no '{',
                // indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which is
                // caught below.
                tmp = tmp.substring(tmp.indexOf("{"), tmp.lastIndexOf("}") + 1);
                json_read = new JSONObject(tmp);
                // A reply missing res or msg throws JSONException here, so none of the callbacks
                // below run.
                res = json_read.getString("res");
                msg = json_read.getString("msg");
                // An absent or null stamp leaves the previous value, which starts as "".
                if (!json_read.isNull("api_lastest_basedata_dt")) {
                    api_lastest_basedata_dt = json_read.getString("api_lastest_basedata_dt");
                }
                // Any mismatch triggers DelBaseData before the result is handled. This includes a
                // reply with no stamp when the local stamp is non-empty, because "" differs from
                // the stored date.
                if (mListener != null && !api_lastest_basedata_dt.equals(lastest_basedata_dt)) {
                    mListener.onForgetPwdFragmentInteraction("DelBaseData", "", "", "", "", 0, "N", "", 0, 0, 0, "", "");
                }
                // On success the form switches steps: the contact rows and request button are
                // hidden, and the key, password rows and reset button are shown.
                if (res.equals("Success")) {
                    String now_msg = getResources().getString(R.string.msg_getForgetPwdValid_Success);
                    if (mListener != null) {
                        mListener.onForgetPwdFragmentInteraction("Send_ValidCode_Success", msg, "", "", "", 0, "N", "", 0, 0, 0, "", "");
                    }
                    ll_email.setVisibility(View.GONE);
                    ll_phone.setVisibility(View.GONE);
                    ll_use_method.setVisibility(View.GONE);
                    btn_do_get_passwd.setVisibility(View.GONE);

                    ll_key.setVisibility(View.VISIBLE);
                    ll_new_pwd.setVisibility(View.VISIBLE);
                    ll_re_new_pwd.setVisibility(View.VISIBLE);
                    btn_do_reset_passwd.setVisibility(View.VISIBLE);
                } else if (res.equals("UpdateAPP")) {
                    mListener.onForgetPwdFragmentInteraction("UpdateAPP", msg, "", "", "", 0, "N", "", 0, 0, 0, "", "");
                } else {
                    String now_msg = getResources().getString(R.string.msg_getForgetPwdValid_Fail);
                    if (mListener != null) {
                        mListener.onForgetPwdFragmentInteraction("Send_ValidCode_Fail", msg, "", "", "", 0, "N", "", 0, 0, 0, "", "");
                    }
                }
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    private void do_ResetPasswd() {
        String parmas, body;

        // The email field is not read in this step; the phone field and the method index are sent
        // again with the key.
        txt_userid = (TextView) getView().findViewById(R.id.txt_userid);
        txt_phone = (TextView) getView().findViewById(R.id.txt_phone);
        txt_key = (TextView) getView().findViewById(R.id.txt_key);
        txt_new_pwd = (TextView) getView().findViewById(R.id.txt_new_pwd);
        txt_re_new_pwd = (TextView) getView().findViewById(R.id.txt_re_new_pwd);

        mDevice_imsi = txt_userid.getText().toString();

        // Both password fields are sent as typed; this method does not compare them.
        parmas = "op=isResetPasswd&txt_userid=" + encodeParam(txt_userid.getText().toString())
                + "&txt_key=" + encodeParam(txt_key.getText().toString())
                + "&txt_phone=" + encodeParam(txt_phone.getText().toString())
                + "&m_now_method_idx=" + m_now_method_idx
                + "&txt_new_pwd=" + encodeParam(txt_new_pwd.getText().toString())
                + "&txt_re_new_pwd=" + encodeParam(txt_re_new_pwd.getText().toString())
                + "&bonus_id=" + bonus_id
                + "&device_imsi=" + encodeParam(mDevice_imsi)
                + "&app_version=" + appVersionCode
                + "&";
        // The reset goes as a POST through MainActivity, while the recovery request used GET.
        body = ((MainActivity) getActivity()).sendPost(mapi_url, parmas);

        if (!body.isEmpty()) {
            String tmp = body;
            try {
                tmp = tmp.substring(tmp.indexOf("{"), tmp.lastIndexOf("}") + 1);
                json_read = new JSONObject(tmp);
                res = json_read.getString("res");
                msg = json_read.getString("msg");
                // On success the host gets the local success string. On failure it gets the
                // server's msg.
                if (res.equals("Success")) {
                    String now_msg = getResources().getString(R.string.msg_ResetPwd_Success);
                    if (mListener != null) {
                        mListener.onForgetPwdFragmentInteraction("Reset_Pwd_Success", now_msg, "", "", "", 0, "N", "", 0, 0, 0, "", "");
                    }
                } else {
                    String now_msg = getResources().getString(R.string.msg_ResetPwd_Fail);
                    if (mListener != null) {
                        mListener.onForgetPwdFragmentInteraction("Reset_Pwd_Fail", msg, "", "", "", 0, "N", "", 0, 0, 0, "", "");
                    }
                }
            } catch (JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onForgetPwdFragmentInteraction("Reset_Pwd_Fail", getResources().getString(R.string.msg_ResetPwd_Fail), "", "", "", 0, "N", "", 0, 0, 0, "", "");
                }
            }
        }
    }

    /**
     * Form-encodes a value as UTF-8, so "a b@c" becomes "a+b%40c". If the charset is unsupported,
     * the raw value is returned.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds url + "?" + parmas. With the callers' parameter strings, the URL ends in '&'.
     */
    public String sendGet(String url, String parmas) {

        String result = "";
        BufferedReader in = null;
        String urlName = url + "?" + parmas;

        try {

            URL realUrl = new URL(urlName);
            URLConnection connection;
            try {
                // Opening or reading failures are logged. The method then returns whatever was
                // read before the error, or "" if nothing was read.
                connection = realUrl.openConnection();
                // 设置通用的请求属性
                connection.setRequestProperty("accept", "*/*");
                connection.setRequestProperty("connection", "Keep-Alive");
                connection.setRequestProperty("user-agent", def_agent);
                connection.setRequestProperty("Referer", def_referer);
                connection.connect();
                final Map<String, List<String>> headerFields = connection.getHeaderFields();
                for (String headerFieldKey : headerFields.keySet()) {
                }
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // Each line is prefixed with "\n", so two lines "a" and "b" give "\na\nb". The
                // result always starts with a newline when anything was read.
                while ((line = in.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("GET方式请求", "发送GET请求异常" + e);
                e.printStackTrace();
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally so it is released on both the success and the error
            // paths.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
    public interface OnForgetPwdFragmentInteractionListener {
        /**
         * The action string tells the host what happened. This fragment sets only get_message to
         * real content; the other arguments are always empty strings, 0 or "N".
         */
        public void onForgetPwdFragmentInteraction(String action, String get_message, String get_msg1, String get_msg2, String get_msg3,
                                                   int get_code, String get_chk, String get_msg4, int get_count1, int get_count2, int get_count3, String get_str1, String get_str2);
    }

}
