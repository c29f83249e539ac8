/*
 * Shows a member's withdrawal bank details and sends changed details to a server. onCreateView
 * reads all values from the argument bundle and parses the bank-name and bank-location JSON
 * arrays. It then fills the bank-name and state spinners and wires the submit button only when the
 * owner or account is empty. Picking a state rebuilds the city spinner from that state's "city"
 * array, and the spinner listeners copy the chosen code, name, state and city back into fields. A
 * click runs do_modified on a background thread, which posts a form through sendGet into get_body;
 * do_modified_finish then parses the reply on the UI thread and reports success to the host
 * through OnBankInfoFListener.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class BankInfoFragment extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; do_modified_finish returns early
     * when it is null.
     */
    private OnBankInfoFListener mListener;
    private View memberView;

    // 是否已登入參數
    private boolean is_Login = false;
    /**
     * Endpoint that sendGet posts the form to, taken from the arguments.
     */
    private String mapi_url = "";

    private String bonus_id = "";
    private String userid = "";
    private String nick = "";
    /**
     * Holds the URL-encoded password, so do_modified appends it without encoding it again.
     */
    private String pwd = "";
    private String appVersionCode = "";
    private String is_monthly = "N";
    private String monthly_end_date = "";
    /**
     * The bank fields start from the arguments; the spinner listeners overwrite bankstate,
     * bankcity, bankcode and bankname, and do_modified sends them.
     */
    private String bankstate;
    private String bankcity;
    private String banklocation;
    private String bankowner;
    private String bankaccount;
    private String bankcode;
    private String bankname;
    /**
     * Objects with "id" and "name"; entry i is shown at spinner position i, and the listener
     * relies on that to map a selection back to an object.
     */
    private JSONArray bank_name_arr = new JSONArray();
    private String bank_location_str = "";
    private int def_bank_location = 0;
    /**
     * Objects with "name" and a "city" string array, one per state.
     */
    private JSONArray bank_location_arr = new JSONArray();
    /**
     * City array of the currently selected state, replaced on every state selection.
     */
    private JSONArray bank_city_arr = new JSONArray();
    public List<String> allbk = new ArrayList<String>();
    public List<String> all_bankname = new ArrayList<String>();
    public List<String> allstate = new ArrayList<String>();
    public List<String> all_bankstate = new ArrayList<String>();
    public List<String> allcity = new ArrayList<String>();
    public List<String> all_bankcity = new ArrayList<String>();
    public ArrayAdapter<String> adapter_bk;
    public ArrayAdapter<String> adapter_state;
    public ArrayAdapter<String> adapter_city;
    private int s_width = 0;
    private int s_height = 0;

    public ProgressDialog progressBar;
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();

    /**
     * True from a submit click until its onPostExecute, so extra taps during a request are
     * ignored.
     */
    private boolean is_click_btn = false;
    private String chg_to_point_msg = "";

    private Button btn_modified;
    private TextView txt_bankname, txt_bankowner, txt_bankaccount, txt_passwd, txt_banklocation, txt_bankstate;
    private LinearLayout ll_banklocation, ll_bankstate, ll_bankcity;

    private Spinner sel_bankname;
    private Spinner sel_bankstate;
    private Spinner sel_bankcity;

    private TextView servie_explain;

    /**
     * Index of the selected state in bank_location_arr, set by the state listener.
     */
    private int bankstate_sn;

    // 更新bank資訊用變數
    private String get_body = "";

    public BankInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen width and height are stored in s_width and s_height.
        memberView = inflater.inflate(R.layout.fragment_game_bank_info, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        s_width = size.x;
        s_height = size.y;

        get_body = "";
        is_click_btn = false;

        // 讀取傳入的變數
        Bundle bundle = getArguments();
        // Assumes getArguments() is non-null; every key the fragment uses is read here, once per
        // view creation.
        mapi_url = bundle.getString("mapi_url");
        is_Login = bundle.getBoolean("is_Login");
        bonus_id = bundle.getString("bonus_id");
        userid = bundle.getString("userid");
        // Encoded once here, as it goes into the params
        pwd = URLEncoder.encode(bundle.getString("pwd"));
        nick = bundle.getString("nick");
        appVersionCode = bundle.getString("appVersionCode");
        is_monthly = bundle.getString("is_monthly");
        monthly_end_date = bundle.getString("monthly_end_date");
        bankstate = bundle.getString("bankstate");
        bankcity = bundle.getString("bankcity");
        banklocation = bundle.getString("banklocation");
        bankowner = bundle.getString("bankowner");
        bankaccount = bundle.getString("bankaccount");
        bankcode = bundle.getString("bankcode");
        bankname = bundle.getString("bankname");
        bank_location_str = bundle.getString("bank_location_str");
        def_bank_location = bundle.getInt("def_bank_location");
        String bk_str = bundle.getString("bank_name_arr");
        chg_to_point_msg = bundle.getString("chg_to_point_msg");


        // Both arrays are parsed in one try, so if the bank-name string fails to parse,
        // bank_location_arr keeps its earlier value (an empty array on first creation) and the
        // state spinner is built empty.
        try {
            bank_name_arr = new JSONArray(bk_str);

            bank_location_arr = new JSONArray(bank_location_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ll_banklocation = memberView.findViewById(R.id.ll_banklocation);
        ll_bankstate = memberView.findViewById(R.id.ll_bankstate);
        ll_bankcity = memberView.findViewById(R.id.ll_bankcity);

        // These three rows are hidden, but their spinners are still filled below and their values
        // are still sent on submit.
        ll_banklocation.setVisibility(View.GONE);
        ll_bankstate.setVisibility(View.GONE);
        ll_bankcity.setVisibility(View.GONE);


        // 開戶行位置
        txt_banklocation = memberView.findViewById(R.id.txt_banklocation);
        txt_banklocation.setText(banklocation);

        sel_bankstate = memberView.findViewById(R.id.sel_bankstate);
        // Must run after bank_location_arr is parsed. Its selection callback arrives later, not
        // during setSelection, so sel_bankcity is already assigned on the next step when
        // init_sel_bankcity first runs.
        init_sel_bankstate();

        sel_bankcity = memberView.findViewById(R.id.sel_bankcity);

        // 開戶人
        txt_bankowner = memberView.findViewById(R.id.txt_bankowner);
        txt_bankowner.setText(bankowner);

        // 帳號
        txt_bankaccount = memberView.findViewById(R.id.txt_bankaccount);
        txt_bankaccount.setText(bankaccount);

        // 開戶行名稱
        sel_bankname = memberView.findViewById(R.id.sel_bankname);
        init_sel_bankname();

        // 託付密碼
        txt_passwd = memberView.findViewById(R.id.txt_passwd);
        txt_passwd.setText("");

        // 送出鈕
        btn_modified = (Button) memberView.findViewById(R.id.btn_modified);
        // Submitting is possible only while owner or account is empty; once both exist the button
        // is hidden and never gets a listener.
        if(bankowner.isEmpty() || bankaccount.isEmpty()) {
            btn_modified.setOnClickListener(btn_modified_Listener);
        } else {
            // 資料已經存在隱藏按鈕
            btn_modified.setVisibility(View.GONE);
        }

        // 顯示說明
        String html_str = "<div><span>[提現申请]友情提醒</span><br>" +
                "<span>(1) 业绩奖金不足1000元，无法提款。</span><br>" +
                "<span>(2) 提現时间:每周提一次，每周一打款。</span><br>" +
                "<span>(3) 第一次申请提現，请填入开户银行等资料后，按设置。</dd><br></div>";
        // A non-empty message from the arguments replaces the built-in notice completely.
        if(!chg_to_point_msg.isEmpty()) {
            html_str = chg_to_point_msg;
        }

        Spanned htmlSpan = Html.fromHtml(html_str);

        servie_explain = memberView.findViewById(R.id.servie_explain);
        servie_explain.setText(htmlSpan);


        // The later setCancelable(false) overrides the earlier true, so this dialog can't be
        // dismissed by back or outside touches.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMessage("资料读取中...");

        return memberView;

    }

    /**
     * Fills the bank-name spinner from bank_name_arr and preselects the entry whose "id" equals
     * bankcode, or the first entry. Example: entries [{id:"A1"},{id:"B2"}] with bankcode "B2" give
     * def_sn 1.
     */
    public void init_sel_bankname() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        JSONObject now_bk;
        allbk = new ArrayList<String>();
        int bkc = bank_name_arr.length();
        int def_sn = -1;
        for(int i=0;i<bkc;i++) {
            try {
                now_bk = bank_name_arr.getJSONObject(i);
                // If several entries share the id, the last one wins.
                if(now_bk.getString("id").equals(bankcode)) {
                    def_sn = i;
                }

                allbk.add(now_bk.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // getDropDownView passes null instead of convertView, so each row is freshly inflated and
        // then colored: the selected position gets colorSPTxt and the rest white.
        adapter_bk = new ArrayAdapter<String>(getContext(), R.layout.spinner_item1, allbk) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                // If this is the selected item position
                if (position == sel_bankname.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                } else {
                    // for other views
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }
        };

        adapter_bk.setDropDownViewResource(R.layout.spinner_item2);
        sel_bankname.setAdapter(adapter_bk);
        // -1 means no id matched, so the first bank is shown.
        if(def_sn==-1) {
            def_sn=0;
        }
        sel_bankname.setSelection(def_sn);

        //Bottom listener for the spinner
        sel_bankname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                JSONObject now_bk_obj;
                try {
                    // ArrayAdapter's item id is the row position, so the selected id is an index
                    // into bank_name_arr; it is converted to Integer through its string form.
                    now_bk_obj = bank_name_arr.getJSONObject(Integer.valueOf(String.valueOf(parent.getSelectedItemId())));

                    bankcode = now_bk_obj.getString("id");
                    bankname = now_bk_obj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same pattern as init_sel_bankname, but it matches on "name" equal to bankstate and falls
     * back to def_bank_location from the arguments. Example: names ["A","B","C"] with bankstate
     * "C" select 2; with bankstate "Z" and def_bank_location 1, "B" is selected.
     */
    public void init_sel_bankstate() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        JSONObject now_bk;
        allstate = new ArrayList<String>();
        int bkc = bank_location_arr.length();
        int now_sn=-1;
        for(int i=0;i<bkc;i++) {
            try {
                now_bk = bank_location_arr.getJSONObject(i);
                // If names repeat, the last match is preselected.
                if(now_bk.getString("name").equals(bankstate)) {
                    now_sn = i;
                }
                allstate.add(now_bk.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter_state = new ArrayAdapter<String>(getContext(), R.layout.spinner_item1, allstate) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                // If this is the selected item position
                if (position == sel_bankstate.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                } else {
                    // for other views
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }
        };

        adapter_state.setDropDownViewResource(R.layout.spinner_item2);
        sel_bankstate.setAdapter(adapter_state);
        if(now_sn==-1) {
            now_sn=def_bank_location;
        }
        sel_bankstate.setSelection(now_sn);

        //Bottom listener for the spinner
        sel_bankstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                JSONObject now_data;
                try {
                    // The selected position indexes bank_location_arr, and the city array of that
                    // state feeds the city spinner.
                    now_data = bank_location_arr.getJSONObject(Integer.valueOf(String.valueOf(parent.getSelectedItemId())));
                    bank_city_arr = now_data.getJSONArray("city");
                    bankstate_sn = Integer.valueOf(String.valueOf(parent.getSelectedItemId()));
                    bankstate = now_data.getString("name");

                    // Rebuilds the city spinner on every state change so the cities always belong
                    // to the shown state.
                    init_sel_bankcity();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * City entries are plain strings. bankcity is not cleared on a state change, so the old city
     * stays selected only if the new list contains the same name, for example "C2" in ["C1","C2"]
     * gives index 1; otherwise index 0 is chosen.
     */
    public void init_sel_bankcity() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int now_sn = -1;

        allcity = new ArrayList<String>();
        int bkc = bank_city_arr.length();
        for(int i=0;i<bkc;i++) {
            try {
                allcity.add(bank_city_arr.getString(i));
                // A repeated city name keeps the last match.
                if(bank_city_arr.getString(i).equals(bankcity)) {
                    now_sn = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter_city = new ArrayAdapter<String>(getContext(), R.layout.spinner_item1, allcity) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                // If this is the selected item position
                if (position == sel_bankcity.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                } else {
                    // for other views
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }
        };

        adapter_city.setDropDownViewResource(R.layout.spinner_item2);
        sel_bankcity.setAdapter(adapter_city);
        if(now_sn==-1) {
            now_sn=0;
        }
        sel_bankcity.setSelection(now_sn);

        //Bottom listener for the spinner
        sel_bankcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the displayed string itself, which do_modified sends as txt_bankcity.
                bankcity = parent.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private ProgressDialog dialog;
    // 送出銀行資料處理
    private Button.OnClickListener btn_modified_Listener = new Button.OnClickListener() {
        public void onClick(View v) {
            // is_click_btn is reset only in onPostExecute, so one request runs at a time.
            if (!is_click_btn) {
                is_click_btn = true;

                // Kept in a field so onDetach can dismiss it if the fragment leaves before the
                // request ends.
                dialog = ProgressDialog.show(getActivity(), "", "资料读取中...", true);
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The network call must stay off the UI thread; its reply is left in
                        // get_body.
                        do_modified();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void args) {
                        dialog.dismiss();
                        // get_body is passed as tmp, so both names refer to the same reply string.
                        do_modified_finish(get_body);
                        is_click_btn = false;
                    }

                }.execute();
            }
        }
    };

    /**
     * Builds the form body. Free-text and spinner values are URL-encoded here, pwd was encoded in
     * onCreateView, and bonus_id, userid, bankcode and appVersionCode are sent as they are. The
     * body ends with a trailing "&".
     */
    private void do_modified() {
        // Cleared first so a failed request leaves it empty, which do_modified_finish reports as a
        // connection failure.
        get_body = "";
        String pra = "op=modified_bank_data&bonus_id=" + bonus_id;
        pra += "&userid=" + userid;
        pra += "&pwd=" + pwd;
        pra += "&txt_bankowner=" + URLEncoder.encode(txt_bankowner.getText().toString());
        pra += "&txt_bankaccount=" + URLEncoder.encode(txt_bankaccount.getText().toString());
        pra += "&";
        pra += "txt_bankcode=" + bankcode;
        pra += "&txt_bankname=" + URLEncoder.encode(bankname);
        pra += "&txt_bankstate=" + URLEncoder.encode(bankstate);
        pra += "&txt_bankcity=" + URLEncoder.encode(bankcity);
        pra += "&txt_banklocation=" + URLEncoder.encode(txt_banklocation.getText().toString());
        pra += "&";
        pra += "txt_passwd=" + URLEncoder.encode(txt_passwd.getText().toString());
        pra += "&app_version=" + appVersionCode;
        pra += "&";

        // sendGet returns "" on any error, so get_body stays empty then.
        String body = sendGet(mapi_url, pra);

        if(!body.isEmpty()) {
            get_body = body;
        }
    }

    /**
     * Handles the server reply on the UI thread: a connection message when it is empty, otherwise
     * the server's msg, plus a notice to the host on "Success".
     */
    private void do_modified_finish(String tmp) {
        String res;
        String msg="";

        // The screen was left while the request ran
        if (mListener == null) {
            return;
        }
        if(get_body.isEmpty()) {
            ((MainActivity) getActivity()).show_msg("服务器连线失败，请稍后再试!");
            return;
        }

        try {
            // Keeps the text from the first "{" to the last "}", which drops the leading newline
            // sendGet adds. For example "\n{"res":"Success","msg":"ok"}" becomes the JSON object
            // alone. With no brace, indexOf gives -1 and substring throws the
            // StringIndexOutOfBoundsException caught below.
            String s = tmp.substring(tmp.indexOf("{"), tmp.lastIndexOf("}") + 1);
            json_read = new JSONObject(s);
            res=json_read.getString("res");
            msg=json_read.getString("msg");

            // Only the exact value "Success" counts; any other res just shows msg.
            if (res.equals("Success")) {
                ((MainActivity) getActivity()).show_msg(msg);

                // Owner and account come from the text fields as sent, so later reports reflect
                // the submitted values.
                bankowner = txt_bankowner.getText().toString();
                bankaccount = txt_bankaccount.getText().toString();

                // Fields are joined with "|" in the order name, owner, account, state, location,
                // code, city. banklocation is still the value from the arguments, not the text
                // field.
                mListener.OnBankInfoFInteraction("do_modified_bank_data_finish", msg,bankname + "|" + bankowner + "|" + bankaccount + "|" + bankstate + "|" + banklocation + "|" + bankcode + "|" + bankcity);
            } else {
                ((MainActivity) getActivity()).show_msg(msg);
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }


    /**
     * The host must implement OnBankInfoFListener, otherwise attaching throws a RuntimeException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBankInfoFListener) {
            mListener = (OnBankInfoFListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBankInfoFListener");
        }
    }

    /**
     * Deprecated overload that only calls super; the listener is taken in onAttach(Context).
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Clearing mListener makes an in-flight reply return early in do_modified_finish. The submit
     * dialog is dismissed so it doesn't stay on screen without a fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The host receives an action name, the server message, and the pipe-joined bank fields in
     * arry_str.
     */
    public interface OnBankInfoFListener {
        void OnBankInfoFInteraction(String action, String msg, String arry_str);
    }

    //发送请求: 参数放在POST的内容里, 不在链接里
    public static String sendGet(String url, String parmas){
        // Every response line is prefixed with "\n", so a non-empty result starts with a newline.
        // The result stays "" if the URL is malformed or the connection fails before reading.
        String result = "";
        BufferedReader bufferedReader = null;
        String urlName = url;
        try {
            URL realUrl = new URL(urlName);
            // 打开和URL之间的连接
            try {
                URLConnection urlConnection = realUrl.openConnection();
                // 设置通用的请求属性
                urlConnection.setRequestProperty("accept", "*/*");
                urlConnection.setRequestProperty("connection", "Keep-Alive");
                urlConnection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14)");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing to the output stream of an HTTP connection makes it send a POST with
                // parmas as the body.
                urlConnection.setDoOutput(true);
                // getOutputStream already opens the connection, so the connect() call after it has
                // no further effect.
                urlConnection.getOutputStream().write(parmas.getBytes("UTF-8"));
                // 建立实际的连接
                urlConnection.connect();
                // 获取所有响应头字段
                Map<String, List<String>> map = urlConnection.getHeaderFields();
                // 遍历所有的响应头字段
                for (String key : map.keySet()) {
                }
                // 定义 BufferedReader输入流来读取URL的响应
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // readLine strips line endings; the "\n" prefix puts the breaks back between
                // lines.
                while ((line = bufferedReader.readLine()) != null) {
                    result += "\n" + line;
                }

            } catch (IOException e) {
                // An IOException during reading is logged, and whatever was read so far is
                // returned.
                Log.e("GET方式请求", "发送GET请求异常" + e);
                e.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed whether the request succeeded or failed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
