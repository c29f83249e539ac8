/*
 * Shows a cash-withdrawal form built from the fragment arguments (bonus balance, bank details,
 * notice text) and submits it to the server at mapi_url. After a fixed two-second wait, a
 * background thread fills in the balance fields through a main-thread Handler. A button click
 * recomputes the net amount, then runs an AsyncTask that sends the form with sendGet and stores
 * the reply in get_body. On the main thread, do_ctc_finish parses that reply, shows its message
 * through MainActivity and, on success, notifies the host through OnChgToCashFListener. The host
 * must be a MainActivity that implements the listener, and mListener is null whenever the fragment
 * is detached.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * The host activity is cast to MainActivity to show messages, so the fragment only works inside
 * that activity.
 */
public class ChgToCashFragment  extends Fragment {

    /**
     * Set in onAttach(Context) and cleared in onDetach; do_ctc_finish treats null as a sign that
     * the screen has gone.
     */
    private OnChgToCashFListener mListener;
    private boolean is_Login = false;
    private String mapi_url = "";
    /**
     * Overwritten by do_ctc_finish with the most recent parsed server reply.
     */
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();

    private String bonus_id = "";
    private String userid = "";
    private String nick = "";
    private String pwd = "";
    private String appVersionCode = "";
    private String is_monthly = "N";
    private String monthly_end_date = "";
    private float site_game_point = 0;
    private int can_get_amount = 0;
    /**
     * Fraction kept as a fee; for 1000 points the net amount is 1000 - 1000 * 0.05 = 950.
     */
    private double change_rate_cost = 0.05;
    private String chg_to_point_msg = "";

    private String bonus_code = "";
    /**
     * Parsed as a number for the arithmetic, while bonus_balance_str keeps the argument text
     * exactly as given for display.
     */
    private float bonus_balance = 0;
    private String bonus_balance_str = "";

    private TextView txt_site_gamepoint;
    private TextView txt_can_get_amount;
    private TextView txt_change_point;
    private TextView txt_passwd;

    private Button btn_chg_to_cash;

    private TextView txt_bankstate;
    private TextView txt_banklocation;
    private TextView txt_bankname;
    private TextView txt_bankowner;
    private TextView txt_bankaccount;

    // 對整個的類的物件進行寬度計算變數
    private int s_width = 0;
    private int s_height = 0;

    private String bankstate;
    private String banklocation;
    private String bankname;
    private String bankowner;
    private String bankaccount;

    private TextView servie_explain;

    private View memberView;

    /**
     * True from the moment a submission starts until its onPostExecute runs, so repeated clicks do
     * not send duplicate requests.
     */
    private boolean is_click_btn = false;

    /**
     * Reply body of the last submission; it is emptied before each request, so an empty value
     * afterwards means no reply was received.
     */
    private String get_body = "";

    public ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        memberView = inflater.inflate(R.layout.fragment_game_chg_to_cash, container, false);

        Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        s_width = size.x;
        s_height = size.y;

        // Reset on every view creation, so a recreated view starts with no pending reply and an
        // enabled button.
        get_body = "";
        is_click_btn = false;

        // Every key is read unconditionally, so missing arguments fail here or just below: a
        // missing bonus_balance makes Float.parseFloat throw, and a missing chg_to_point_msg fails
        // at isEmpty.
        Bundle mbcdata = this.getArguments();

        mapi_url = mbcdata.getString("mapi_url");
        is_Login = mbcdata.getBoolean("is_Login");
        bonus_id = mbcdata.getString("bonus_id");
        userid = mbcdata.getString("userid");
        pwd = mbcdata.getString("pwd");
        nick = mbcdata.getString("nick");
        appVersionCode = mbcdata.getString("appVersionCode");
        is_monthly = mbcdata.getString("is_monthly");
        monthly_end_date = mbcdata.getString("monthly_end_date");

        bankstate = mbcdata.getString("bankstate");
        banklocation = mbcdata.getString("banklocation");
        bankname = mbcdata.getString("bankname");
        bankowner = mbcdata.getString("bankowner");
        bankaccount = mbcdata.getString("bankaccount");
        chg_to_point_msg = mbcdata.getString("chg_to_point_msg");

        bonus_code = mbcdata.getString("bonus_code");
        bonus_balance = Float.parseFloat(mbcdata.getString("bonus_balance"));
        bonus_balance_str = mbcdata.getString("bonus_balance");

        txt_site_gamepoint = (TextView) memberView.findViewById(R.id.txt_site_gamepoint);
        txt_can_get_amount = (TextView) memberView.findViewById(R.id.txt_can_get_amount);

        txt_passwd = (TextView) memberView.findViewById(R.id.txt_passwd);
        txt_passwd.setText("");

        txt_bankstate = (TextView) memberView.findViewById(R.id.txt_bankstate);
        txt_bankstate.setText(bankstate);
        txt_banklocation = (TextView) memberView.findViewById(R.id.txt_banklocation);
        txt_banklocation.setText(banklocation);
        txt_bankname = (TextView) memberView.findViewById(R.id.txt_bankname);
        txt_bankname.setText(bankname);
        txt_bankaccount = (TextView) memberView.findViewById(R.id.txt_bankaccount);
        txt_bankaccount.setText(bankaccount);
        txt_bankowner = (TextView) memberView.findViewById(R.id.txt_bankowner);
        txt_bankowner.setText(bankowner);

        txt_change_point = (TextView) memberView.findViewById(R.id.txt_change_point);
        // Recomputes the net amount whenever the points field gains or loses focus; "199" gives
        // 199 - 9.95 = 189.05, which the int cast truncates to 189.
        txt_change_point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if(hasFocus){
                        String now_chg_point = txt_change_point.getText().toString();
                        int now_can_get_amount = (int) (Double.parseDouble(now_chg_point) - (Double.parseDouble(now_chg_point) * change_rate_cost)) ;
                        txt_can_get_amount.setText(String.valueOf(now_can_get_amount));
                    }else{
                        String now_chg_point = txt_change_point.getText().toString();
                        int now_can_get_amount = (int) (Double.parseDouble(now_chg_point) - (Double.parseDouble(now_chg_point) * change_rate_cost)) ;
                        txt_can_get_amount.setText(String.valueOf(now_can_get_amount));
                    }
                } catch (NumberFormatException e) {
                    // No amount, or not a number: nothing to get
                    txt_can_get_amount.setText("0");
                }
            }
        });


        btn_chg_to_cash = (Button) memberView.findViewById(R.id.btn_chg_to_cash);
        btn_chg_to_cash.setOnClickListener(btn_chg_to_cash_Listener);

        // Default notice, replaced wholesale by chg_to_point_msg when the arguments supply a
        // non-empty one.
        String html_str = "<div><span>[提現申请]友情提醒</span><br>" +
                "<span>(1) 业绩奖金不足1000元，无法提款。</span><br>" +
                "<span>(2) 提現时间:每周提一次，每周一打款。</span><br>" +
                "<span>(3) 第一次申请提現，请填入开户银行等资料后，按设置。</dd><br>" +
                "</div>";

        if (!chg_to_point_msg.isEmpty()) {
            html_str = chg_to_point_msg;
        }

        // Parses the HTML into styled text, so the span and line-break tags render as formatting
        // rather than literal markup.
        Spanned htmlSpan = Html.fromHtml(html_str);
        servie_explain = (TextView) memberView.findViewById(R.id.servie_explain);
        servie_explain.setText(htmlSpan);

        // The later setCancelable(false) overrides the earlier true, so neither the back button
        // nor an outside touch closes this spinner.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);//設定進度條是否可手動撤銷
        progressBar.setCanceledOnTouchOutside(false);//設置點選進度對話方塊外區域對話方塊不消失

        progressBar.setMessage("资料读取中...");
        // Shown before the loader thread starts, so the spinner covers the whole two-second wait.
        progressBar.show();

        // Created on the main thread in onCreateView, so the Runnable posted to it can safely
        // touch the views.
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        site_game_point = bonus_balance;
                        // A balance of 1000.5 gives 1000.5 - 50.025 = 950.475, which the cast
                        // truncates to 950.
                        can_get_amount = (int) (site_game_point - change_rate_cost * site_game_point);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fixed delay; the values are already computed before it, so the wait only
                    // keeps the spinner visible.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally{
                    //Dismiss Dialog here
                    progressBar.dismiss();
                }

                // View updates are posted back to the main thread because this code runs on the
                // worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txt_site_gamepoint.setText(bonus_balance_str);
                        // The points field starts at the whole-number part of the balance, e.g.
                        // 1000.5 becomes 1000.
                        txt_change_point.setText(String.valueOf((int)bonus_balance));
                        txt_can_get_amount.setText(String.valueOf(can_get_amount));
                    }
                });
            }
        }).start();

        return memberView;
    }

    /**
     * Blocking network call that requests change_all_point_return_site and returns src_game_apoint
     * from a Success reply; any other outcome returns 0. Android rejects network calls on the main
     * thread, so it must run on a worker thread.
     */
    public int get_site_game_point () {

        int src_game_apoint = 0;
        String now_url = mapi_url;
        String pra = "op=change_all_point_return_site&bonus_id=" + encodeParam(bonus_id) + "&userid=" + encodeParam(userid) + "&pwd=" + encodeParam(pwd) + "&app_version=" + encodeParam(appVersionCode) + "&";
        String body = sendGet(now_url,pra);
        // sendGet never returns null, and any reply it does return starts with a newline, which
        // the JSON parser skips as whitespace.
        if (!body.isEmpty()) {
            if (!TextUtils.isEmpty(body)) {

                try {
                    JSONObject json_read = new JSONObject(body);
                    // A reply without "res" or "msg" throws JSONException, which is caught, so the
                    // method returns 0.
                    String res = json_read.getString("res");
                    String msg = json_read.getString("msg");
                    if (res.equals("Success")) {

                        int change_point = 0;
                        if (!json_read.isNull("change_point")) {
                            change_point = json_read.getInt("change_point");
                        }
                        if (!json_read.isNull("src_game_apoint")) {
                            src_game_apoint = json_read.getInt("src_game_apoint");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.i("isEmpty:", "Y");
            }

        }

        return src_game_apoint;
    }

    /**
     * Runs inside doInBackground; it sends the current field texts and the typed password, and
     * leaves get_body empty if the reply is empty.
     */
    private void do_change_to_cash () {

        get_body = "";
        String pra = "op=change_to_cash&bonus_id=" + encodeParam(bonus_id) + "&userid=" + encodeParam(userid) + "&pwd=" + encodeParam(pwd) + "&txt_site_gamepoint=" + encodeParam(txt_site_gamepoint.getText().toString()) + "&txt_change_point=" + encodeParam(txt_change_point.getText().toString()) + "&txt_can_get_amount=" + encodeParam(txt_can_get_amount.getText().toString()) + "&txt_passwd=" + encodeParam(txt_passwd.getText().toString()) + "&app_version=" + encodeParam(appVersionCode) + "&";
        Log.i("now_url", mapi_url);
        String body = sendGet(mapi_url,pra);
        if (!body.isEmpty()) {
            get_body = body;
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null" instead of failing; UTF-8 is
     * always supported, so the exception branch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called from onPostExecute on the main thread with the same text as get_body.
     */
    private void do_ctc_finish (String tmp) {

        // The screen was left while the request ran
        if (mListener == null) {
            return;
        }
        // Empty means the request failed or the server sent nothing, so a generic
        // connection-failure message is shown.
        if (get_body.isEmpty()) {
            ((MainActivity) getActivity()).show_msg("服务器连线失败，请稍后再试!");
            return;
        }

        try {
            json_read = new JSONObject(tmp);
            String res = json_read.getString("res");
            String msg = json_read.getString("msg");
            // Only an exact "Success" notifies the host with the action
            // "do_change_to_cash_finish"; any other result just shows the server's message.
            if (res.equals("Success")) {

                ((MainActivity) getActivity()).show_msg(msg);
                mListener.OnChgToCashFInteraction("do_change_to_cash_finish", msg, res);

            } else {
                ((MainActivity) getActivity()).show_msg(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).show_msg("服务器连线失败，请稍后再试!");
        }
    }

    /**
     * Spinner for a running submission; onDetach closes it if the fragment leaves first.
     */
    private ProgressDialog dialog;
    private Button.OnClickListener btn_chg_to_cash_Listener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {

            String now_chg_point = txt_change_point.getText().toString();
            try {
                // Recomputed before sending so the submitted txt_can_get_amount matches the points
                // the user typed, even when the field still has focus.
                int now_can_get_amount = (int) (Double.parseDouble(now_chg_point) - (Double.parseDouble(now_chg_point) * change_rate_cost)) ;
                txt_can_get_amount.setText(String.valueOf(now_can_get_amount));
            } catch (NumberFormatException e) {
                // No amount, or not a number: the server refuses it
                txt_can_get_amount.setText("0");
            }

            if (!is_click_btn) {
                is_click_btn = true;
                // Indeterminate spinner shown for the duration of the request.
                dialog = ProgressDialog.show(getActivity(), "", "资料读取中...", true);
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        do_change_to_cash();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        dialog.dismiss();
                        do_ctc_finish(get_body);
                        // Cleared only after the reply is handled, which re-enables submission.
                        is_click_btn = false;
                    }
                };
                // Now execute the task
                task.execute();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time if the host cannot receive results.
        if (context instanceof OnChgToCashFListener) {
            mListener = (OnChgToCashFListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChgToCashFListener");
        }
    }

    /**
     * Only calls the superclass; the listener check happens in onAttach(Context).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A task that finishes after this point finds mListener null and drops its result.
        mListener = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sends parmas as a form-encoded request body; setDoOutput(true) makes the connection use
     * POST. Returns the reply lines, each prefixed with "\n" (lines "{" and "}" give "\n{\n}"), or
     * "" for a malformed URL or an I/O error.
     */
    public static String sendGet(String url, String parmas) {
        String result = "";
        BufferedReader bufferedReader = null;
        // 參數放在POST的內容裡, 不在URL裡
        String urlName = url;
        try {
            URL realUrl = new URL(urlName);
            // 開啟和URL
            try {
                URLConnection conn = realUrl.openConnection();
                // 設置通用的請求屬性
                conn.setRequestProperty("accept", "*/*");
                conn.setRequestProperty("connection", "Keep-Alive");
                conn.setRequestProperty("user-agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.8.1.14)");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                // Writing the body opens the connection, so the body must be written before the
                // response is read.
                conn.getOutputStream().write(parmas.getBytes("UTF-8"));
                // 建立實際的連線
                conn.connect();
                // 獲取所有響應頭位元組
                Map<String, List<String>> map = conn.getHeaderFields();
                for (String key : map.keySet()) {

                }

                // 定義 BufferedReader輸入流來讀取URL的響應
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result += "\n" + line;
                }
            } catch (IOException e) {
                Log.e("GET方式请求", "发送GET请求异常" +  e);
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // 使用finally塊來關閉輸入流
        finally {
            // Closes the reader on every path, including after an I/O error.
            if ( bufferedReader != null ) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Implemented by the host activity to learn when a withdrawal request succeeds, with the
     * server's message and result code.
     */
    public interface OnChgToCashFListener {
        void OnChgToCashFInteraction(String action, String msg, String res);
    }

}
