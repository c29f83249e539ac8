/*
 * Builds a member page from values passed in the fragment's arguments Bundle: user id, nickname,
 * point balance, VIP status, and Y/N flags that hide the purchase, game-point and service-contact
 * sections. Each wired click becomes a fixed action string sent through
 * OnMemberFragmentInteractionListener to the host, which must implement it or onAttach throws.
 * Actions that need an account check is_Login first and send "LoginFirsh" instead when it is
 * false. The line spinner writes its chosen index and base URL into shared MainActivity fields and
 * can ask the host for "reload_mov". The inner ImageUtils shows the member ad banner from a local
 * file named by the URL's MD5, downloading it on a three-thread pool when no file exists yet,
 * while sendGet is a blocking GET helper that sends def_agent and def_referer as headers.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.utils.Md5Utils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MemberFragment.OnMemberFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MemberFragment extends Fragment {

    /**
     * Set in onAttach(Context) from the host and set back to null in onDetach; most callbacks test
     * it for null, so a click after detach is dropped.
     */
    private OnMemberFragmentInteractionListener mListener;
    private View memberView;
    private String appVersionCode;
    private String mDevice_serial;
    private String mDevice_imsi;
    private String mapi_url = "";
    private String mbase_url = "";
    /**
     * Only the exact string "Y" shows the ad banner; any other value hides ll_ad_banner in
     * onCreateView.
     */
    private String has_member_ad = "N";
    private String member_ad_url = "";
    private String bonus_id = "";
    private String bonus_ad_url = "";
    private String userid = "";
    private String nick = "";
    private String pwd = "";
    private String is_monthly = "N";
    private String is_lifetime = "N";
    private String monthly_end_date = "";
    private String now_free_msg = "";
    private String mservice_info = "";
    private String mapp_service_info = "";
    /**
     * Default label for the second service contact, replaced only when the Bundle's
     * "mapp_service_info_name" is non-empty.
     */
    private String mapp_service_info_name = "客服2";
    private String mservice_info_name = "客服1";
    public String service_skype_url = "";
    private String service_web = "";
    private String service_web_name = "";
    private String service_web_open = "";
    private String play_method_str = "";
    /**
     * Screen width and height in pixels, read from the default display in onCreateView.
     */
    private int s_width = 0;
    private int s_height = 0;
    /**
     * point comes from the Bundle's "point" string; game_point is never read from the Bundle here,
     * so the game-point label shows 0.
     */
    private int point = 0;
    private int game_point = 0;
    /**
     * Feature flags read from the Bundle; onCreateView hides a section only when its flag equals
     * "N" exactly, so any other value, including "Y", leaves it shown.
     */
    private String is_auto_finish_join = "Y";
    private String is_buy_point = "Y";
    private String is_buy_vip = "Y";
    private String is_buy_game_point = "N";
    private String is_change_to_cash = "Y";
    private String is_change_to_cash_record = "Y";
    private String bankowner;
    private String bankaccount;
    private String is_show_set_bankinfo = "N";
    private TextView ob_userid, llb_nick, ob_nick, ob_monthly, ob_point, ob_gpoint,t_version, t_member_free_msg, servie_explain, t_servie_info, t_app_servie_info, t_app_servie_web;
    private ImageView login_ibtn_service_skype_url, login_ibtn_service_url, login_ibtn_app_service_url, ibtn_buyvip, ad_banner, ad_contact, login_ibtn_app_service_web;
    private Button btn_logout, btn_buypoint_record, btn_buyvip_record, btn_member_data, btn_favorite_film_record, btn_upload_film_record, btn_buypoint, btn_buyvip, btn_contact_form_android, btn_buygamepoint,  btn_buygamepoint_record;
    private Button btn_favorite_mov_record, btn_del_all_buffer, btn_chg_to_cash, btn_chg_to_cash_record, btn_set_bankinfo;
    private Button btn_help_android, btn_help_sale_android, btn_bonus_data_android, btn_bonus_ad_url;
    private Button btn_show_ad, btn_reload, btn_reload_gp;
    private LinearLayout ll_rpoint, l_buygamepoint_record, l_rgpoint, ll_buygamepoint_record, ll_monthly, ll_buypoint, ll_buyvip, ll_buypoint_record, ll_buyvip_record;
    private LinearLayout lll_buypoint, lll_buyvip, lll_buypoint_record, lll_buyvip_record, lll_buygamepoint, ll_buygamepoint;
    private LinearLayout ll_del_all_buffer, lll_del_all_buffer, ll_chg_to_cash, lll_chg_to_cash, ll_chg_to_cash_record, lll_chg_to_cash_record, ll_set_bankinfo, lll_set_bankinfo;
    private LinearLayout ll_contact_form_android, l_contact_form_android;
    private LinearLayout ll_ad_banner;
    /**
     * True until the spinner's first onItemSelected call, so the selection made while the spinner
     * is being set up never sends "reload_mov".
     */
    private boolean is_created_sel = true;
    private Spinner sel_line;
    public ImageUtils IU;
    private boolean is_Login = false;
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();
    private boolean isTW = false;

    private String is_contact_form = "N";
    public String def_agent = "";
    public String def_referer = "";

    public ProgressDialog progressBar;

    public MemberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        memberView = inflater.inflate(R.layout.fragment_member, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        s_width = size.x;
        s_height = size.y;
        //取得銷售商的資訊-----START
        Bundle bundle = getArguments();
        // Every key read here without a containsKey check must be present: Bundle.getString gives
        // null for a missing key, and the later equals, isEmpty or parseInt calls on that value
        // would throw.
        mbase_url = bundle.getString("mbase_url");
        mapi_url = bundle.getString("mapi_url");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        is_Login = bundle.getBoolean("is_Login");
        isTW = bundle.getBoolean("isTW");
        free_bonus = bundle.getString("free_bonus");
        has_member_ad = bundle.getString("has_member_ad");
        member_ad_url = bundle.getString("member_ad_url");
        bonus_id = bundle.getString("bonus_id");
        userid = bundle.getString("userid");
        pwd = bundle.getString("pwd");
        nick = bundle.getString("nick");
        // The point value must be a decimal integer string, e.g. "120" becomes 120; a non-numeric
        // or empty string throws NumberFormatException from parseInt.
        point = Integer.parseInt(bundle.getString("point"));
        is_monthly = bundle.getString("is_monthly");
        is_lifetime = bundle.getString("is_lifetime");
        monthly_end_date = bundle.getString("monthly_end_date");
        now_free_msg = bundle.getString("free_msg");
        mservice_info = bundle.getString("mservice_info");
        mapp_service_info = bundle.getString("mapp_service_info");
        service_skype_url = bundle.getString("service_skype_url");
        service_web = bundle.getString("service_web");
        service_web_name = bundle.getString("service_web_name");
        service_web_open = bundle.getString("service_web_open");
        play_method_str =  bundle.getString("play_method_str");
        is_auto_finish_join =  bundle.getString("is_auto_finish_join");
        is_buy_point = bundle.getString("is_buy_point");
        is_buy_vip = bundle.getString("is_buy_vip");
        is_buy_game_point = bundle.getString("is_buy_game_point");
        is_change_to_cash = bundle.getString("is_change_to_cash");
        is_change_to_cash_record = bundle.getString("is_change_to_cash_record");
        is_show_set_bankinfo = bundle.getString("is_show_set_bankinfo");
        is_contact_form =  bundle.getString("is_contact_form");
        bankowner =  bundle.getString("bankowner");
        bankaccount =  bundle.getString("bankaccount");
        // def_agent and def_referer are the only optional keys; without them they stay "" and
        // sendGet sends empty User-Agent and Referer headers.
        if(bundle.containsKey("def_agent")){
            def_agent =  bundle.getString("def_agent");
        }
        if(bundle.containsKey("def_referer")){
            def_referer =  bundle.getString("def_referer");
        }
        bonus_ad_url =  bundle.getString("bonus_ad_url");

        // The contact labels keep their defaults when the Bundle holds an empty string, but the
        // key must still exist because isEmpty is called on the value.
        if(!bundle.getString("mservice_info_name").isEmpty()){
            mservice_info_name = bundle.getString("mservice_info_name");
        }
        if(!bundle.getString("mapp_service_info_name").isEmpty()){
            mapp_service_info_name = bundle.getString("mapp_service_info_name");
        }
        appVersionCode = bundle.getString("appVersionCode");

        ll_rpoint = (LinearLayout) memberView.findViewById(R.id.ll_rpoint);
        ll_monthly = (LinearLayout) memberView.findViewById(R.id.ll_monthly);

        ll_buypoint = (LinearLayout) memberView.findViewById(R.id.ll_buypoint);
        ll_buyvip = (LinearLayout) memberView.findViewById(R.id.ll_buyvip);
        ll_buypoint_record = (LinearLayout) memberView.findViewById(R.id.ll_buypoint_record);
        ll_buyvip_record = (LinearLayout) memberView.findViewById(R.id.ll_buyvip_record);

        lll_buypoint = (LinearLayout) memberView.findViewById(R.id.lll_buypoint);
        lll_buyvip = (LinearLayout) memberView.findViewById(R.id.lll_buyvip);
        lll_buypoint_record = (LinearLayout) memberView.findViewById(R.id.lll_buypoint_record);
        lll_buyvip_record = (LinearLayout) memberView.findViewById(R.id.lll_buyvip_record);

        //遊戲點數購買
        l_rgpoint = (LinearLayout) memberView.findViewById(R.id.l_rgpoint);

        l_buygamepoint_record = (LinearLayout) memberView.findViewById(R.id.l_buygamepoint_record);
        ll_buygamepoint_record = (LinearLayout) memberView.findViewById(R.id.ll_buygamepoint_record);
        ll_buygamepoint = (LinearLayout) memberView.findViewById(R.id.ll_buygamepoint);

        lll_buygamepoint = (LinearLayout) memberView.findViewById(R.id.lll_buygamepoint);


        t_version = (TextView)memberView.findViewById(R.id.t_version);

        //廣告
        ll_ad_banner = (LinearLayout) memberView.findViewById(R.id.ll_ad_banner);
        ad_banner = (ImageView) memberView.findViewById(R.id.ad_banner);

        // Shows the version with a "v " prefix, e.g. appVersionCode "42" displays as "v 42".
        t_version.setText("v "+appVersionCode);

        ob_userid = (TextView) memberView.findViewById(R.id.lb_userid);
        ob_userid.setText(userid);

        llb_nick = (TextView) memberView.findViewById(R.id.llb_nick);
        ob_nick = (TextView) memberView.findViewById(R.id.lb_nick);

        // An empty nickname hides both the caption and the value rather than showing a blank
        // field.
        if(nick.isEmpty() == true) {
            llb_nick.setVisibility(View.GONE);
            ob_nick.setVisibility(View.GONE);
        }else{
            ob_nick.setText(nick);
        }

        ob_monthly = (TextView) memberView.findViewById(R.id.lb_monthly);

        ob_point = (TextView) memberView.findViewById(R.id.lb_rpoint);
        // isTW only chooses the traditional or simplified form of the points suffix; the number
        // itself is the same.
        if(isTW) {
            ob_point.setText(String.valueOf(point)+" 點");
        }else {
            ob_point.setText(String.valueOf(point)+" 点");
        }

        ob_gpoint = (TextView) memberView.findViewById(R.id.lb_rgpoint);
        if(isTW) {
            ob_gpoint.setText(String.valueOf(game_point)+" 點");
        }else {
            ob_gpoint.setText(String.valueOf(game_point)+" 点");
        }


        // is_monthly "Y" with is_lifetime "Y" gives the lifetime message, "Y" alone gives the
        // message with monthly_end_date appended, and anything else gives the not-bought message,
        // reworded when is_buy_vip is "N".
        String monthly_msg = "";
        if(is_monthly.equals("Y")){
            if(is_lifetime.equals("Y")){
                monthly_msg="您是终身VIP会员";
            }else{
                monthly_msg="您是VIP会员，期限到"+monthly_end_date;
            }

        }else{
            monthly_msg="您尚未购买VIP";
            if(is_buy_vip.equals("N")){
                monthly_msg="您尚未有VIP";
            }
        }
        // The cast requires the host to be MainActivity; for TW the simplified message is passed
        // through its jChineseConvertor.s2t before display.
        if(isTW) {
            monthly_msg = ((MainActivity) getActivity()).jChineseConvertor.s2t(monthly_msg);
        }

        ob_monthly.setText(monthly_msg);

        btn_reload = (Button) memberView.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(btn_reload_Listener);

        // Both reload buttons share one listener, so either sends the same "do_reload" action.
        btn_reload_gp = (Button) memberView.findViewById(R.id.btn_reload_gp);
        btn_reload_gp.setOnClickListener(btn_reload_Listener);

        btn_show_ad = (Button) memberView.findViewById(R.id.btn_show_ad);
        btn_show_ad.setOnClickListener(btn_show_ad_Listener);

        btn_buypoint = (Button) memberView.findViewById(R.id.btn_buypoint);
        btn_buypoint.setOnClickListener(btn_buypoint_Listener);
        //遊戲點數購買
        btn_buygamepoint = (Button) memberView.findViewById(R.id.btn_buygamepoint);
        btn_buygamepoint.setOnClickListener(btn_buygamepoint_Listener);

        btn_buyvip = (Button) memberView.findViewById(R.id.btn_buyvip);
        btn_buyvip.setOnClickListener(btn_buyvip_Listener);

        btn_logout = (Button) memberView.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(btn_logout_Listener);

        btn_buypoint_record = (Button) memberView.findViewById(R.id.btn_buypoint_record);
        btn_buypoint_record.setOnClickListener(btn_buypoint_record_Listener);

        btn_buyvip_record = (Button) memberView.findViewById(R.id.btn_buyvip_record);
        btn_buyvip_record.setOnClickListener(btn_buyvip_record_Listener);

        // Looks up the same view and sets the same listener as above, so the button's behaviour is
        // unchanged by this second assignment.
        btn_buygamepoint = (Button) memberView.findViewById(R.id.btn_buygamepoint);
        btn_buygamepoint.setOnClickListener(btn_buygamepoint_Listener);
        // When game points are off, the balance row, the buy button and the record rows are all
        // hidden together.
        if(is_buy_game_point.equals("N")){
            l_rgpoint.setVisibility(View.GONE);
            btn_buygamepoint.setVisibility(View.GONE);
            ll_buygamepoint.setVisibility(View.GONE);
            lll_buygamepoint.setVisibility(View.GONE);

            l_buygamepoint_record.setVisibility(View.GONE);
            ll_buygamepoint_record.setVisibility(View.GONE);
        }

        // free_bonus "Y" hides every point and VIP section, including ll_monthly, whatever
        // is_buy_point and is_buy_vip say; otherwise each of those flags hides only its own group,
        // and ll_monthly stays visible.
        if(free_bonus.equals("Y")){
            ll_rpoint.setVisibility(View.GONE);
            ll_monthly.setVisibility(View.GONE);

            btn_buypoint.setVisibility(View.GONE);
            ll_buypoint.setVisibility(View.GONE);
            lll_buypoint.setVisibility(View.GONE);
            btn_buypoint_record.setVisibility(View.GONE);
            ll_buypoint_record.setVisibility(View.GONE);
            lll_buypoint_record.setVisibility(View.GONE);

            btn_buyvip_record.setVisibility(View.GONE);
            ll_buyvip_record.setVisibility(View.GONE);
            lll_buyvip_record.setVisibility(View.GONE);

            btn_buyvip.setVisibility(View.GONE);
            ll_buyvip.setVisibility(View.GONE);
            lll_buyvip.setVisibility(View.GONE);
        }else{
            if(is_buy_point.equals("N")){
                ll_rpoint.setVisibility(View.GONE);
                btn_buypoint.setVisibility(View.GONE);
                ll_buypoint.setVisibility(View.GONE);
                lll_buypoint.setVisibility(View.GONE);
                btn_buypoint_record.setVisibility(View.GONE);
                ll_buypoint_record.setVisibility(View.GONE);
                lll_buypoint_record.setVisibility(View.GONE);
            }
            if(is_buy_vip.equals("N")){
                btn_buyvip.setVisibility(View.GONE);
                ll_buyvip.setVisibility(View.GONE);
                lll_buyvip.setVisibility(View.GONE);
                btn_buyvip_record.setVisibility(View.GONE);
                ll_buyvip_record.setVisibility(View.GONE);
                lll_buyvip_record.setVisibility(View.GONE);
            }
        }


        btn_favorite_mov_record = (Button) memberView.findViewById(R.id.btn_favorite_mov_record);
        btn_favorite_mov_record.setOnClickListener(btn_favorite_mov_record_Listener);


        btn_member_data = (Button) memberView.findViewById(R.id.btn_member_data);
        btn_member_data.setOnClickListener(btn_member_data_Listener);

        // ad_contact is looked up by the same id as ad_banner, so both fields refer to one
        // ImageView.
        ad_contact = (ImageView) memberView.findViewById(R.id.ad_banner);
        // Banner size kept at a 1000:200 ratio after a 20 px margin, e.g. a 1080 px screen gives
        // 1060 wide and 1060*200/1000 = 212 high, with integer division dropping any fraction.
        int b_width = s_width-20;
        int b_height = (b_width*200)/1000;

        //客服一按鈕及url
        login_ibtn_service_url = (ImageView) memberView.findViewById(R.id.member_ibtn_service_info);
        t_servie_info = (TextView)memberView.findViewById(R.id.servie_info);

        // A contact icon and label are shown only when its info string is non-empty; otherwise
        // both are GONE and no click listener is set.
        if(mservice_info.isEmpty() == false){
            login_ibtn_service_url.setOnClickListener(login_ibtn_service_url_Listener);
            t_servie_info.setText(mservice_info_name);
        }else{
            login_ibtn_service_url.setVisibility(View.GONE);
            t_servie_info.setVisibility(View.GONE);
        }

        //客服二
        login_ibtn_app_service_url = (ImageView) memberView.findViewById(R.id.member_ibtn_app_service_info);
        t_app_servie_info = (TextView)memberView.findViewById(R.id.app_servie_info);

        if(mapp_service_info.isEmpty() == false){
            login_ibtn_app_service_url.setOnClickListener(login_ibtn_app_service_url_Listener);
            t_app_servie_info.setText(mapp_service_info_name);
        }else{
            login_ibtn_app_service_url.setVisibility(View.GONE);
            t_app_servie_info.setVisibility(View.GONE);
        }

        //客服官網
        login_ibtn_app_service_web = (ImageView) memberView.findViewById(R.id.member_ibtn_app_service_web);
        t_app_servie_web = (TextView)memberView.findViewById(R.id.app_servie_web);

        if(service_web.isEmpty() == false){
            login_ibtn_app_service_web.setOnClickListener(login_ibtn_app_service_web_Listener);
            t_app_servie_web.setText(service_web_name);
        }else{
            login_ibtn_app_service_web.setVisibility(View.GONE);
            t_app_servie_web.setVisibility(View.GONE);
        }


        //skype聯絡
        if(service_skype_url.isEmpty() == false) {
            // The view is looked up and made visible only when service_skype_url is non-empty, so
            // otherwise this field stays null and the layout's own visibility applies.
            login_ibtn_service_skype_url = (ImageView) memberView.findViewById(R.id.login_ibtn_service_skype_url);
            login_ibtn_service_skype_url.setVisibility(View.VISIBLE);
            login_ibtn_service_skype_url.setOnClickListener(ibtn_servie_skype_url_Listener);
        }

        //顯示廣告圖
        if(has_member_ad.equals("Y") == false){
            // When has_member_ad is "Y" but member_ad_url is empty, the banner area stays visible
            // with nothing loaded into it.
            ll_ad_banner.setVisibility(View.GONE);
        } else {
            if(member_ad_url.isEmpty() == false){

                String now_member_ad_url;
                // Any URL containing "http" anywhere is used as is; otherwise it is treated as
                // relative, e.g. "img/a.jpg" becomes mbase_url + "/img/a.jpg".
                if (member_ad_url.indexOf("http") >= 0) {
                    now_member_ad_url = member_ad_url;
                } else {
                    now_member_ad_url = mbase_url + "/" +member_ad_url;
                }
                // A new ImageUtils, with its own cache, handler and thread pool, is built each
                // time this view is created and the banner is needed.
                IU = new ImageUtils(memberView.getContext());
                // useMethod 1 draws into the ImageView, so the LinearLayout may be null. The cache
                // file name comes from the URL, not from "ad_banner".
                IU.display(1,ad_banner, null, now_member_ad_url, "ad_banner");
            }
        }

        // The spinner must be found before init_line_sel, which sets its adapter and selection and
        // reads it from the drop-down highlight.
        sel_line = (Spinner)memberView.findViewById(R.id.member_sel_line);

        init_line_sel();

        // setCancelable is called twice; the later false wins, so the back key cannot dismiss the
        // dialog and neither can a touch outside it.
        progressBar = new ProgressDialog(getContext());
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        if(isTW) {
            progressBar.setMessage("資料讀取中...");
        }else {
            progressBar.setMessage("资料读取中...");
        }

        return memberView;
    }


    /**
     * Rebuilds MainActivity.allLine with line_max + 1 entries named from R.string.line_name plus a
     * 1-based number, e.g. line_max 2 gives three entries ending in 1, 2 and 3, stores the adapter
     * on the activity, and restores the selection from rand_idx_line, which must be a valid index
     * into that list.
     */
    public void init_line_sel(){
        //加入line的選項
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,17);

        ((MainActivity) getActivity()).allLine = new ArrayList<String>();
        for(int i=1;i<=((MainActivity) getActivity()).line_max+1;i++){
            ((MainActivity) getActivity()).allLine.add(getString(R.string.line_name)+String.valueOf(i));
        }
        ((MainActivity) getActivity()).adapter_line = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item1, ((MainActivity) getActivity()).allLine) {
            // Passing null instead of convertView makes every drop-down row a fresh view, so a
            // recycled row never keeps another row's highlight; the row matching the spinner's
            // current selection gets colorSPTxt and all others white.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, null, parent);
                //highlight the selected item

                if(position == sel_line.getSelectedItemPosition()) {
                    v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                }else{
                    v.setBackgroundColor(Color.WHITE);
                }
                return v;
            }
        };

        ((MainActivity) getActivity()).adapter_line.setDropDownViewResource(R.layout.spinner_item2);
        sel_line.setAdapter(((MainActivity) getActivity()).adapter_line);
        sel_line.setSelection(((MainActivity) getActivity()).rand_idx_line);

        sel_line.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // For an ArrayAdapter the item id equals its position, so rand_idx_line and the
            // all_Line_url lookup both use the selected position; all_Line_url must hold at least
            // as many entries as the spinner, or get throws.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                ((MainActivity) getActivity()).rand_idx_line = Integer.valueOf(String.valueOf(parent.getSelectedItemId()));

                String burl = ((MainActivity) getActivity()).all_Line_url.get(Integer.valueOf(String.valueOf(parent.getSelectedItemId())));

                // An empty URL for the chosen line leaves base_url and api_url unchanged.
                if(!burl.isEmpty()){

                    // When MainActivity's is_line_create is true, the first callback only clears
                    // that flag and does not change any URL.
                    if(((MainActivity) getActivity()).is_line_create == true){
                        ((MainActivity) getActivity()).is_line_create = false;
                    }else{

                        // Picking the line already in use does nothing; a different line replaces
                        // base_url and rebuilds api_url as base_url + base_uri, and asks for a
                        // reload only after the spinner's first callback has passed.
                        if(burl.equals(((MainActivity) getActivity()).base_url) != true){

                            ((MainActivity) getActivity()).base_url = burl;
                            //修改api_url
                            ((MainActivity) getActivity()).api_url = ((MainActivity) getActivity()).base_url + ((MainActivity) getActivity()).base_uri;

                            if(is_created_sel == false) {
                                mListener.onMemberFragmentInteraction("reload_mov", "");
                            }
                        }
                    }
                }

                // Cleared after the first callback whatever URL was found, so from then on a line
                // change reloads.
                if(is_created_sel == true){
                    is_created_sel = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Each login-gated helper below follows the same pattern: when not logged in it sends
     * "LoginFirsh", otherwise it sends its own action with empty data.
     */
    private void get_favorite_mov_record(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("showFavoriteMovieList", "");
            }
        }
    }

    private void get_favorite_film_record() {
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{
            //進入「show data record」
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("showFavoriteRecordList", "");
            }
        }
    }

    private void show_modified_member_data() {
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{
            //進入「show data modify」
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("showModifiedMemberData", "");
            }
        }
    }
    private void get_upload_film_record() {
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{
            //進入「show data record」
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("showUploadRecordList", "");
            }
        }
    }

    /**
     * In the logged-in branch this and the help, bonus and contact helpers call mListener without
     * the null test used in the other branch.
     */
    private void get_buypoint_record(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{

            mListener.onMemberFragmentInteraction("buy_point_record","");
        }
    }

    private void get_buypvip_record(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else{

            mListener.onMemberFragmentInteraction("buy_vip_record","");
        }
    }

    private void get_help_android(){

        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else {
            mListener.onMemberFragmentInteraction("get_help_android", "");
        }

    }
    private void get_help_sale_android(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else {
            mListener.onMemberFragmentInteraction("get_help_sale_android", "");
        }
    }

    private void get_bonus_data_android(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else {
            mListener.onMemberFragmentInteraction("bonus_data_android", "");
        }
    }

    private void get_bonus_ad_url(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else {
            mListener.onMemberFragmentInteraction("get_bonus_ad_url", "");
        }
    }

    private void get_contact_form_android(){
        if (is_Login == false)
        {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("LoginFirsh", "");
            }
        }else {
            mListener.onMemberFragmentInteraction("get_contact_form_android", "");
        }
    }



    private View.OnClickListener ibtn_servie_skype_url_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("to_skype", "");
            }
        }

    };

    /**
     * Sends the fixed action string "115"; the host decides what it means, and the next listener
     * does the same with "116".
     */
    private View.OnClickListener login_ibtn_service_url_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("115", "");
            }
        }

    };

    private View.OnClickListener login_ibtn_app_service_url_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("116", "");
            }
        }

    };

    private View.OnClickListener login_ibtn_app_service_web_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("to_service", "");
            }
        }

    };

    /**
     * Shared by btn_reload and btn_reload_gp.
     */
    private View.OnClickListener btn_reload_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("do_reload", "");
            }
        }

    };

    /**
     * The only listener that sends a non-empty data argument: the text of R.string.msg_login_first
     * along with "show_msg".
     */
    private View.OnClickListener ibtn_buyvip_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {

                mListener.onMemberFragmentInteraction("show_msg", getString(R.string.msg_login_first));
            }
        }

    };

    private View.OnClickListener btn_show_ad_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("show_ad", "");
            }
        }

    };

    private View.OnClickListener btn_buypoint_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("buy_point", "");
            }
        }

    };
    //遊戲點數購買
    private View.OnClickListener btn_buygamepoint_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("buy_game_point", "");
            }
        }

    };

    private View.OnClickListener btn_chg_to_cash_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("btn_chg_to_cash", "");
            }
        }

    };

    private View.OnClickListener btn_set_bankinfo_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("set_bankinfo", "");
            }
        }

    };

    //遊戲點數購買紀錄
    private View.OnClickListener btn_buygamepoint_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("btn_buygamepoint_record", "");
            }
        }

    };

    //點數轉現金紀錄
    private View.OnClickListener btn_chg_to_cash_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("btn_chg_to_cash_record", "");
            }
        }

    };

    private View.OnClickListener btn_buyvip_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("buy_vip", "");
            }
        }

    };

    /**
     * These listeners do no work themselves; each delegates to a login-gated helper above.
     */
    private View.OnClickListener btn_favorite_mov_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_favorite_mov_record();
        }

    };

    private View.OnClickListener btn_del_all_buffer_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("del_all_buffer","");
            }
        }

    };

    private View.OnClickListener btn_favorite_film_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_favorite_film_record();
        }

    };

    private View.OnClickListener btn_upload_film_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_upload_film_record();
        }

    };

    private View.OnClickListener btn_member_data_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            show_modified_member_data();
        }

    };

    private View.OnClickListener btn_buypoint_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_buypoint_record();
        }

    };
    private View.OnClickListener btn_buyvip_record_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_buypvip_record();
        }

    };

    private View.OnClickListener btn_help_android_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_help_android();
        }

    };

    private View.OnClickListener btn_help_sale_android_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_help_sale_android();
        }

    };

    private View.OnClickListener btn_bonus_data_android_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_bonus_data_android();
        }

    };

    private View.OnClickListener btn_bonus_ad_url_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_bonus_ad_url();
        }

    };

    private View.OnClickListener btn_contact_form_android_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            get_contact_form_android();
        }

    };

    private View.OnClickListener btn_logout_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMemberFragmentInteraction("do_logout", "");
            }
        }

    };

    /**
     * Starts as "N" but is always overwritten in onCreateView from the Bundle's "free_bonus"
     * value, which must not be null because equals is called on it.
     */
    private String free_bonus = "N";

    /**
     * The listener is taken only from this Context overload, and a host that does not implement
     * the interface fails here at attach rather than on the first click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMemberFragmentInteractionListener) {
            mListener = (OnMemberFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMemberFragmentInteractionListener");
        }
    }

    /**
     * This Activity overload only calls super and takes no listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     */
    public interface OnMemberFragmentInteractionListener {
        /**
         * action names what the host should do, and data is "" for every action sent here except
         * "show_msg".
         */
        void onMemberFragmentInteraction(String action,String data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the null-checked callbacks become no-ops instead of reaching a host that
        // has gone.
        mListener = null;
    }

    /**
     * 向指定URL發送GET方法的請求
     *
     * @param url
     *            發送請求的URL
     * @param param
     *            請求參數，請求參數應該是 name1=value1&name2=value2 的形式。
     * @return URL 所代表遠端資源的響應結果
     */
    public String sendGet(String url, String param) {
        // Performs network I/O on the calling thread, which Android rejects on the main thread, so
        // callers must run it elsewhere; on any IOException or bad URL it logs and returns
        // whatever was read so far, possibly "".
        String result = "";
        BufferedReader in = null;
        // The parameter string is appended after "?", so an empty param still leaves a trailing
        // "?" on the URL.
        String urlNameString = url + "?" + param;
        try {
            URL realUrl = new URL(urlNameString);
            // 開啟和URL之間的連線
            URLConnection connection = realUrl.openConnection();
            // 設置通用的請求屬性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // Both headers come from the Bundle and are "" when those keys were absent.
            connection.setRequestProperty("user-agent", def_agent);
            connection.setRequestProperty("Referer", def_referer);
            // 建立實際的連線
            connection.connect();
            // 獲取所有回應頭欄位
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍歷所有的回應頭欄位
            for (String key : map.keySet()) {
            }
            // 定義 BufferedReader輸入流來讀取URL的回應
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is prefixed with a newline, so a two-line body "a" and "b" comes back
                // as "\na\nb", with a leading newline and no trailing one.
                result += "\n" + line;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("GET方式请求", "发送GET请求异常" + e);
            e.printStackTrace();
        }
        // 使用finally塊來關閉輸入流
        finally {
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

    /**
     * Per-instance image loader: display checks the disk file first and otherwise queues a
     * LoadImageTask, which downloads, saves the file and posts back to display, where the second
     * pass finds the saved file and draws it on the main thread.
     */
    class ImageUtils {

        // LruCache
        private LruCache<String, Bitmap> mCaches;

        // 記錄每個ImageView最後請求的url
        private Map<ImageView, String> mTags = new LinkedHashMap<ImageView, String>();

        // 用於回到主執行緒顯示圖片
        private Handler mHandler;

        private ExecutorService mPool;
        private Context mContext;

        // constructor
        public ImageUtils(Context context){

            mContext = context;

            // The LRU limit is a byte count: one eighth of the runtime's current free memory,
            // falling back to one sixteenth of its max memory when that is not positive.
            if (mCaches == null) {
                // 可用記憶體大小的8分之一
                int maxSize = (int) (Runtime.getRuntime().freeMemory()/8);
                if (maxSize <= 0) {
                    maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);
                }
                mCaches = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Each entry is weighed by its pixel bytes, e.g. a 1060 x 212 ARGB_8888
                        // bitmap has 4240-byte rows and weighs 4240 * 212 = 898880.
                        return value.getRowBytes() * value.getHeight();
                    }
                };
            }
            if (mHandler == null) {
                // The no-argument Handler binds to the constructing thread's Looper; ImageUtils is
                // built in onCreateView on the main thread, so posted display calls run there.
                mHandler = new Handler();
            }
            if (mPool == null) {
                // A thread idle for 30 s ends, so a loader that is done with leaves none behind
                ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                mPool = pool;
            }
        }

        /**
         * 顯示圖片
         *
         * @param useMethod
         *            1 ImageView
         *            2 LinearLayout
         * @param iv
         *            顯示圖片Viwe
         * @param url
         *            圖片路徑
         * @param img_name
         *            圖片檔名
         */
        public void display(int useMethod, ImageView iv, LinearLayout ll, String url, String img_name) {

            // A cache hit draws at once on the caller's thread and starts no download; useMethod 1
            // sets the ImageView's bitmap and any other value sets the LinearLayout background.
            Bitmap localBitmap = loadFromLocal(url, img_name);

            if (localBitmap != null) {
                if(useMethod == 1) {
                    iv.setImageBitmap(localBitmap);
                }else{
                    BitmapDrawable drawableBitmap = new BitmapDrawable(localBitmap);
                    ll.setBackground(drawableBitmap);
                }

                return;
            }

            loadFromNet(useMethod, iv, ll, url, img_name);
        }

        // 從網上獲取並顯示圖片
        private void loadFromNet(int useMethod, ImageView iv, LinearLayout ll, String url, String img_name) {
            // The latest URL for the ImageView is recorded before the task is queued, so a task
            // finishing later can compare its own URL against it.
            mTags.put(iv, url);
            mPool.execute(new LoadImageTask(useMethod, iv, ll, url, img_name));
        }

        /**
         * 從服務器獲取圖片並顯示在ImageView
         */
        private class LoadImageTask implements Runnable {

            // 1 ImageView, 2 LinearLayout
            private int useMethod;
            // 顯示圖片Viwe
            private ImageView iv;
            // 顯示圖片Viwe
            private LinearLayout ll;

            // 圖片路徑
            private String url;
            // 圖片檔名
            private String img_name;

            // constructor
            public LoadImageTask(int useMethod, ImageView iv, LinearLayout ll, String url, String img_name) {
                this.useMethod = useMethod;
                this.iv = iv;
                this.ll = ll;
                this.url = url;
                this.img_name = img_name;
            }

            /**
             * Runs on a pool thread, so it only downloads and saves; drawing is handed to the main
             * thread through mHandler.
             */
            public void run() {

                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // Both the connect and the read give up after 5000 ms, which surfaces as an
                    // exception caught below.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data that is not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    if (bitmap != null) {
                        // The stream argument is already closed here and save2Local never reads
                        // it; only the decoded bitmap is written.
                        save2Local(bitmap, url, img_name, is);
                    }
                    String recentlyUrl = mTags.get(iv);
                    // A download whose URL is no longer the latest for its view is still saved but
                    // not shown. This stops a slow earlier request from replacing a newer image. One
                    // that can't be decoded isn't saved, so it isn't shown or asked for again.
                    if (bitmap != null && url.equals(recentlyUrl)) {
                        // The posted call goes through display, which reloads the saved file, so
                        // the image shown is the recompressed JPEG rather than the downloaded
                        // bitmap.
                        mHandler.post(new Runnable() {
                            public void run() {
                                display(useMethod, iv,ll, url, img_name);
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    // Any failure, including a missing resource or a timeout, is only printed; the
                    // view keeps whatever it showed before.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // get img and save in Local
        public void save2Local(Bitmap bitmap, String url, String img_name, InputStream is)

                throws IOException {
            // An existing file for the same URL is overwritten.
            File file = getCacheFile(url,img_name);
            FileOutputStream fos = new FileOutputStream(file);
            // Re-encodes as JPEG at quality 60, so the cached copy is smaller and lossy and, being
            // JPEG, keeps no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();
        }

        /**
         * 從本地讀取圖片
         *
         * @param url
         * @param img_name
         * @return
         */
        private Bitmap loadFromLocal(String url, String img_name) {
            File file = getCacheFile(url, img_name);
            if (file.exists()) {
                // decodeFile returns null for an unreadable file, and display then downloads the
                // image again.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }
            return null;
        }

        /**
         * 獲得緩存檔
         */
        private File getCacheFile(String url, String img_name) {
            // The file name is the MD5 of the URL, so a new ad address is fetched anew.
            String name = Md5Utils.getMD5(url);
            // When external storage is mounted the file goes under Android/data/<package>/icon on
            // it; otherwise it goes in an icon folder in the app's internal cache directory, each
            // folder made on first use.
            String state = Environment.getExternalStorageState();
            // 檢查SD卡可not可用
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File dir = new File(Environment.getExternalStorageDirectory(),
                        "/Android/data/" + mContext.getPackageName() + "/icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return new File(dir, name);
            } else {
                File dir = new File(mContext.getCacheDir(), "/icon");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return new File(dir, name);
            }
        }
    }

}
