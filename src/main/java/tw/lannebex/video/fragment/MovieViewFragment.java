/*
 * Shows the detail page for one movie and plays its stream in an ExoPlayer view. onCreateView
 * copies the arguments Bundle into fields, builds the play-method and stream-line selectors, and
 * then calls get_movie_view, which loads the movie JSON from a static file through MainActivity or
 * over HTTP, fills the text and image views, and wires the previous/next and favourite buttons.
 * Playback starts in doPlayVideo, which asks the host through
 * OnMovieViewFragmentInteractionListener for a "url|seconds" reply and builds a DASH source.
 * removeVideoView tears playback down, and the fullscreen methods move the single PlayerView
 * between the page frame and a dialog. Most user choices are not handled here but sent to the
 * listener, usually as a "change_..." action followed by "change_mov" so the host reloads the
 * page; images come from the inner ImageUtils, which checks a file cache before downloading on a
 * small thread pool.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.Html;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.ui.PlayerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.utils.Md5Utils;

/**
 * The host must implement OnMovieViewFragmentInteractionListener, or onAttach throws, and it must
 * also be a MainActivity, because many methods cast getActivity() to it for show_msg, show_log,
 * sendGet/sendPost, getMovDataFile and the simplified-to-traditional converter.
 */
public class MovieViewFragment extends Fragment {
    /*
  播放影片
*/
    public static final boolean DEVELOPER_MODE = false;
    private static final String ENABLE_KEYSTR = "YOUR_ENABLE_KEY";

    //0.parameter
    public float appVersionCode = 0.4f;
    public String bonus_id= "";
    public boolean is_Login = false;
    public String userid="";
    public String is_lifetime = "N";
    public String is_monthly = "N";
    public String monthly_end_date = "";
    public String pwd="";
    public String nick="";
    /**
     * mapi_url is the POST endpoint for the favourites request; mbase_url is the prefix for the
     * static movie JSON path and for the default ad page.
     */
    public String mapi_url="",mbase_url="";



    /**
     * The movie code and name from the arguments; get_movie_view builds the JSON file path from
     * mv_SPCode and later replaces mv_SPName with the name in the server reply.
     */
    private String mv_SPCode="";
    private String mv_SPName="";
    private String mv_img ="";
    private String mclass_id = "";
    private String mDevice_serial = "";
    private String mDevice_imsi ="";
    /**
     * The c_* sizes are derived in onCreateView as s_width - 20 for the width and the matching
     * base ratio for the height. For example, s_width 1080 with base 709x434 gives c_width 1060
     * and c_height 1060*434/709 = 648 after integer division; the base_* defaults are replaced by
     * the Bundle values before this is done.
     */
    public int s_width=0,s_height=0,c_width=0,c_height=0,base_width=709,base_height=434,c_width2=0,c_height2=0,base_width2=800,base_height2=533,c_width3=0,c_height3=0,base_width3=800,base_height3=533;
    /**
     * Retry counter for get_movie_view: a failed attempt retries while now_times <= retry_times.
     * Starting at 1, the first failure moves it to 2, then 3, then 4, and at 4 the page gives up,
     * so there are three retries and four attempts in total.
     */
    public int retry_times=3,now_times=1;

    /**
     * Seconds value that doPlayVideo overwrites with the second field of the listener's "play_mov"
     * reply; the Bundle key "free_sec" replaces the 300 default only when present.
     */
    public int free_sec=300;
    public String free_movie="";
    public String free_start_time,free_end_time;
    public String now_free_msg = "";

    public boolean  is_fav=false;
    public  boolean is_use_non_tracker=true;
    public boolean is_mov_data_not_found=false;

    public String has_mv_ad="N";
    public String mv_ad_url ="";
    public boolean is_Landscape=true;
    public long AvailSpace=0;
    public String res = "000",msg="";
    public String is_Free ="N",StartDate="";
    public String classname ="";
    public JSONObject json_read= new JSONObject();
    public JSONArray json_arr= new JSONArray();
    public JSONObject now_json_arr= new JSONObject();

    public ArrayList<String> fav_data_arr = new ArrayList<String>();
    public JSONObject json_fav_read= new JSONObject();
    public JSONArray json_fav_arr= new JSONArray();
    public int total_fav_count=0,total_fav_page=0;
    public JSONObject now_json_fav_arr= new JSONObject();
    public int now_fav_times=0;
    private String m_now_sop="",m_run_sop="",m_selected="";
    private String m_now_class="",m_now_av="",m_now_tag="";
    public String free_bonus = "N";
    public String is_buy_vip="Y",is_buy_point="N",is_direct_buy_vip="N";
    private String flash_host_ip_arr_str="";
    public JSONArray test_speed_line_obj = new JSONArray();
    private String test_speed_line_str="";

    /**
     * One JSON object per stream line, each with a "name" shown on a button or spinner row; the
     * position in this array is the line index kept in rnd_ip_sn and sent to the host.
     */
    private JSONArray flash_host_ip_arr= new JSONArray();
    private JSONObject flash_host_ip_obj= new JSONObject();
    /**
     * The neighbouring movies from the reply's "last_data" and "next_data"; while they have no
     * "SPCode" the matching previous/next controls are hidden.
     */
    private JSONObject last_data= new JSONObject();
    private JSONObject next_data= new JSONObject();
    /**
     * The "movie_data" object of the view reply, the source for every detail field shown on the
     * page.
     */
    private JSONObject mv_data_ob=new JSONObject();

    //2.screen elements
    private int rnd_ip_sn=0;
    /**
     * Index into play_method_list for the current play method; it is reported to the host with
     * "change_play_method" and used as the initial spinner selection.
     */
    private int now_play_method_sn=0; //播放預設
    private String now_SPCode;
    private String now_SPName;
    private WebView mWebView = null;

    /**
     * Guard for doPlayVideo, so a second tap cannot start another player while one is running;
     * removeVideoView, stop_play, onResume and an empty stream URL clear it.
     */
    public boolean is_play_mov=false;
    private String nowUpdateTime="";
    /**
     * Playback position in milliseconds, as returned by Player.getCurrentPosition, saved while the
     * PlayerView is moved between the page frame and the fullscreen dialog so it can seek back to
     * it.
     */
    private long played_sec=0;
    private boolean is_change_screen=false;

    public TextView f_mv_SPName, t_Av, t_Tag, t_SPCode, t_classname, t_SPDuration, t_size, t_StartDate,
            t_resolution, t_quality,t_free_msg;
    private TextView t_decription,l_streamInfo,txt_pre_mov,txt_next_mov;
    private ImageView mChangeScreenIcon, mFullScreenIcon,ibtn_buypoint,ibtn_buyvip,btn_favorite,btn_pre_mov, btn_next_mov;
    public ImageView f_btn_play1,iVip, iv_mv_screenshot;
    private PlayerView now_PlayView;
    private ExoPlayer now_SimplePlayer;

    private Dialog mFullScreenDialog;
    private Context context;
    /**
     * mExoPlayerFullscreen turns true when the dialog is shown and is checked only by the dialog's
     * back handler.
     */
    private boolean mExoPlayerFullscreen = false,mExoPlayerLscreen=true;
    private WebView wv_mv_ad;
    private LinearLayout now_ll,ll_mv_ad,ll_all_mv,ll_Av,ll_streamInfo,ll_tvInfo,ll_test_speed,ll_free_msg,
            ll_mv_btn_buyvip,lll_mv_btn_buyvip,ll_sel_stream_addr,ll_sel_stream_addr2,
            ll_sel_stream_addr_msg,ll_sel_stream_addr_msg2;
    public LinearLayout btn_buffer_list_bl,ll_btn_buffer_list;
    private FrameLayout mFullScreenButton,mChangeScreenButton, now_FrameLayout;
    private LinearLayout now_LinearLayout;
    public LinearLayout f_mv_img;
    public Bitmap mIcon_val;
    public ImageUtils IU;
    private boolean isTW=false;
    public ProgressDialog progressBar;
    private ProgressBar spinnerVideoDetails;

    /**
     * -1 means no player is active; doPlayVideo sets it to 1, and removeVideoView does nothing
     * while it is -1.
     */
    private int playPosition = -1;

    private int  now_c_width=0,now_c_height=0;
    private Timer timer;
    public View view,explayerview;
    private OnMovieViewFragmentInteractionListener mListener;
    public ImageButton btn_close_page,exo_prev,f_ibtn_close;
    public Spinner sel_video_line,sel_use_play_method;
    public ScrollView sv_view;
    public LinearLayout ll_sel_video_line,sel_video_line_bl;
    public LinearLayout ll_wowza_tab,sel_use_play_method_bl;

    private String free_method ="use_clip";
    public String def_agent ="";
    public String def_referer ="";
    /**
     * Current fullscreen state used by toggleFullscreen; the dialog's back handler resets it to
     * false so the next toggle opens the dialog again.
     */
    private boolean fullscreen = false;
    private String now_torrent_url="";
    public String now_movie_pic_ip;
    private String is_show_tvInfo="N";

	private TextView tvInfo;
	private int retryCount = 0; // retry请求次数

    private Button btn_add_fav,btn_buffer_list,btn_del_this_buffer,btn_download;
    private TextView tv_sel_stream_addr_msg,tv_sel_stream_addr_msg2;
    //界面及參數設定
    private static final String TAG = "p2ptrans";
    public String umeng_page_name= "movie_view";
    public String umeng_page_name2= "play_movie";
    public String umeng_page_name3= "play_movie_p2p";
    private boolean is_play_p2p=false,is_req_torrent_url=true;

    private String def_p2p_url="";
    //p2p 參數
    private String static_movie_data="";
    private String static_streamID="",now_streamID="",streamInfoUrl="";
    private String torrentType="";
    private int serverPort = 8777;
    private OkHttpClient httpClient = new OkHttpClient.Builder().build();

    private boolean is_download,isPaused=false;
    public boolean is_all_download=false;
    public String p2p_btn_name="",use_p2p_msg="",use_wowza_msg="";
    public boolean is_use_spinner=true;
    /**
     * Chooses which selectors are built in onCreateView ("use_wowza" shows the stream-line choice,
     * "use_p2p" the buffer-list button); the listeners change it and the host reloads the page. It
     * is not read from the arguments.
     */
    public String play_method = "use_wowza";
    public String use_play_method="";
    public String play_method_name_str= "";
    public String play_method_str= "";
    public String now_channel="";
    /**
     * Parallel arrays: play_method_list[i] is the value sent to the host and
     * play_method_name_list[i] is its label. onCreateView replaces them with the comma-separated
     * play_method_str and play_method_name_str when those strings are not empty.
     */
    public  String[] play_method_list   =    new String[]{"use_p2p","use_wowza"};
    public  String[] play_method_name_list =    new String[]{"视频播放(边下边播)","视频播放(串流)" };
    /**
     * The method buttons and spinner entries are built from this index upward, so entry 0 of the
     * method lists is not offered; with the default two entries only "use_wowza" appears.
     */
    public int start_play_method_sn=1;

    public String p2p_init_path="";
    /**
     * Filled by list_p2p_file, which appends every matching .mp4 file it finds.
     */
    public ArrayList<File> file_list = new ArrayList<File>();
    public String static_prefix="";
    public String formattedDate="";
    public String is_get_favoite_mov = "Y";
    public long rfree = 100000000;
    public List<Button> btn_use_play_method_arr = new ArrayList<Button>();
    public List<Button> btn_sel_stream_arr = new ArrayList<Button>();
    public List<Button> btn_sel_stream_arr2 = new ArrayList<Button>();
    private ArrayAdapter<String> adapter_VLine=null,adapterPMethod=null;
    private List<String> allVideoLine,allPlayMethod;

    /**
     * Stream-line buttons carry their line index as the view tag. A click switches to streaming,
     * reports the new index, releases the current player, then asks the host to reload the same
     * movie with "change_mov"; releasing first keeps the old player from running while the page is
     * rebuilt.
     */
    private View.OnClickListener btn_sel_stream_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            play_method="use_wowza";
            rnd_ip_sn =         Integer.parseInt(String.valueOf(v.getTag()));
        mListener.onMovieViewFragmentInteraction("change_rnd_ip_sn",play_method,rnd_ip_sn);
        removeVideoView();
        mListener.onMovieViewChangeInteraction("change_mov", now_SPCode, now_SPName);
        }
    };
    /**
     * Same reload sequence as the line buttons, but it switches to "use_p2p" and keeps the current
     * rnd_ip_sn.
     */
    private View.OnClickListener btn_sel_p2p_stream_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            play_method="use_p2p";
        mListener.onMovieViewFragmentInteraction("change_rnd_ip_sn",play_method,rnd_ip_sn);
        removeVideoView();
        mListener.onMovieViewChangeInteraction("change_mov", now_SPCode, now_SPName);
        }
    };
    /**
     * Method buttons are tagged with their index into play_method_list. For example, tag 1 with
     * the default list selects "use_wowza", which is reported before the player is removed and the
     * movie reloaded.
     */
    private View.OnClickListener btn_use_play_method_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            now_play_method_sn =         Integer.parseInt(String.valueOf(v.getTag()));
            play_method = play_method_list[now_play_method_sn];
            mListener.onMovieViewFragmentInteraction("change_play_method", play_method, now_play_method_sn);
            removeVideoView();
            mListener.onMovieViewChangeInteraction("change_mov", now_SPCode, now_SPName);
        }
    };
    /**
     * Buying is handled entirely by the host; the login-first message is passed along in case the
     * host needs it.
     */
    private View.OnClickListener ibtn_buypoint_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMovieViewFragmentInteraction("do_buy_point", getString(R.string.msg_login_first), 0);
            }
        }
    };
    private View.OnClickListener ibtn_buyvip_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onMovieViewFragmentInteraction("do_buy_vip", getString(R.string.msg_login_first), 0);
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all input
     * comes from the arguments Bundle instead.
     */
    public  MovieViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads every argument, derives sizes and flags, builds the selectors for the current
     * play_method, and finally loads the movie data synchronously through get_movie_view before
     * the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments Bundle must be set before the view is created; names, actors and tags are
        // passed through Html.fromHtml so HTML entities show as plain text.
        Bundle bundle = getArguments();
        is_show_tvInfo = bundle.getString("is_show_tvInfo");
        use_wowza_msg = bundle.getString("use_wowza_msg");
        use_p2p_msg = bundle.getString("use_p2p_msg");
        p2p_btn_name = bundle.getString("p2p_btn_name");
        is_use_spinner = bundle.getBoolean("is_use_spinner");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        mv_SPCode = bundle.getString("mv_SPCode");
        mv_SPName = Html.fromHtml(bundle.getString("mv_SPName")).toString();
        mclass_id = bundle.getString("class_id");
        free_movie = bundle.getString("free_movie");
        free_start_time = bundle.getString("free_start_time");
        free_end_time = bundle.getString("free_end_time");
        s_width = bundle.getInt("s_width");
        s_height = bundle.getInt("s_height");
        m_now_sop = bundle.getString("m_now_sop");
        m_run_sop = bundle.getString("m_run_sop");
        m_selected = bundle.getString("m_selected");
        m_now_class = bundle.getString("m_now_class");
        m_now_av = Html.fromHtml(bundle.getString("m_now_av")).toString();
        m_now_tag = Html.fromHtml(bundle.getString("m_now_tag")).toString();
        test_speed_line_str = bundle.getString("test_speed_line_str");
        bonus_id = bundle.getString("bonus_id");
        is_Login = bundle.getBoolean("is_Login");
        userid = bundle.getString("userid");
        is_monthly = bundle.getString("is_monthly");
        is_lifetime = bundle.getString("is_lifetime");
        monthly_end_date = bundle.getString("monthly_end_date");
        // Encoded once here, as it goes into the params
        pwd = URLEncoder.encode(bundle.getString("pwd"));
        nick = bundle.getString("nick");
        is_get_favoite_mov = bundle.getString("is_get_favoite_mov");
        now_channel = bundle.getString("now_channel");
        base_width = bundle.getInt("base_width");
        base_height = bundle.getInt("base_height");
        base_width2 = bundle.getInt("base_width2");
        base_height2 = bundle.getInt("base_height2");
        base_width3 = bundle.getInt("base_width3");
        base_height3 = bundle.getInt("base_height3");
        has_mv_ad = bundle.getString("has_mv_ad");
        mv_ad_url = bundle.getString("mv_ad_url");
        is_use_non_tracker = bundle.getBoolean("is_use_non_tracker");
        free_bonus = bundle.getString("free_bonus");
        isTW = bundle.getBoolean("isTW");
        is_buy_vip = bundle.getString("is_buy_vip");
        is_buy_point = bundle.getString("is_buy_point");
        // Both strings start empty, so the built-in method lists are kept unless these fields were
        // set before the view was created.
        if (!play_method_name_str.isEmpty()) {
            play_method_name_list = play_method_name_str.split("\\,");
        }
        if (!play_method_str.isEmpty()) {
            play_method_list = play_method_str.split("\\,");
        }
        // Optional keys: when absent, the field keeps its default (300 seconds, empty agent, empty
        // referer).
        if (bundle.containsKey("free_sec")) {
            free_sec = bundle.getInt("free_sec");
        }
        if (bundle.containsKey("def_agent")) {
            def_agent = bundle.getString("def_agent");
        }
        if (bundle.containsKey("def_referer")) {
            def_referer = bundle.getString("def_referer");
        }
        def_p2p_url = bundle.getString("def_p2p_url");
        is_req_torrent_url = bundle.getBoolean("is_req_torrent_url");
        now_fav_times = 0;
        now_free_msg = bundle.getString("free_msg");
        // An empty free_msg argument gets a built-in notice about what guests, free users and VIP
        // users may watch.
        if (now_free_msg.isEmpty()) {
            now_free_msg = "友情提醒，\n遊客及免費用戶，每日免费观看影片前五分钟。\nVIP用户无限制，无广告。";
            now_free_msg = "友情提醒\n游客，每部视频前五分钟，免费。\n免费注册用户，视频任意观看，无法快进快退。\n付费VIP用户，视频任意观看，可快进快退。";
        }
        // Members whose is_monthly is "Y" get a welcome line instead, showing "lifetime" when
        // is_lifetime is "Y" and otherwise the end date of the membership.
        if (is_monthly.equals("Y")) {
            if (is_lifetime.equals("Y")) {
                now_free_msg = "欢迎你" + nick + "，您是终身VIP会员";
            } else {
                now_free_msg = "欢迎你" + nick + "。您是VIP会员，期限到" + monthly_end_date;
            }
        }
        // When isTW is set, MainActivity's jChineseConvertor.s2t converts the simplified text to
        // traditional characters before it is shown; the same conversion is used for the other
        // labels on the page.
        if (isTW) {
            now_free_msg = ((MainActivity) getActivity()).jChineseConvertor.s2t(now_free_msg);
        }
        // The later setCancelable(false) overrides the earlier true, so this dialog cannot be
        // dismissed by the user; the code closes it at the end of get_movie_view, in stop_play,
        // onResume and onStop.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setMessage("资料读取中...");
        now_movie_pic_ip = bundle.getString("now_movie_pic_ip");
        flash_host_ip_arr_str = bundle.getString("flash_host_ip_arr");
        // If the line list string cannot be parsed, the array stays empty and no line buttons or
        // spinner rows are created.
        try {
            flash_host_ip_arr = new JSONArray(flash_host_ip_arr_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A logged-in user with is_use_non_tracker set switches free_method to "use_non_tracker";
        // guests keep "use_clip".
        if (!userid.isEmpty() && is_use_non_tracker) {
            free_method = "use_non_tracker";
        }
        // When VIP is the only purchase on offer, is_direct_buy_vip becomes "Y", and the buy-VIP
        // controls are hidden further down.
        if (is_buy_point.equals("N") && is_buy_vip.equals("Y")) {
            is_direct_buy_vip = "Y";
        }
        rnd_ip_sn = bundle.getInt("rnd_ip_sn");
        now_play_method_sn = bundle.getInt("now_play_method_sn");
        // Each content width is the screen width minus 20, and each height keeps the ratio of its
        // base pair; c_height2 is also used as the video frame height in doPlayVideo.
        c_width = s_width - 20;
        c_height = c_width * base_height / base_width;
        c_width2 = s_width - 20;
        c_height2 = c_width2 * base_height2 / base_width2;
        c_width3 = s_width - 20;
        c_height3 = c_width3 * base_height3 / base_width3;
        mapi_url = bundle.getString("mapi_url");
        mbase_url = bundle.getString("mbase_url");
        // The control layout is inflated separately and kept in explayerview; it is not attached
        // to the page here.
        view = inflater.inflate(R.layout.fragment_movie_view, container, false);
        explayerview = inflater.inflate(R.layout.exo_playback_control_view, container, false);
        ll_all_mv = (LinearLayout) view.findViewById(R.id.ll_all_mv);
        ll_streamInfo = (LinearLayout) view.findViewById(R.id.ll_streamInfo);
        ll_sel_stream_addr = (LinearLayout) view.findViewById(R.id.ll_sel_stream_addr);
        ll_sel_stream_addr_msg = (LinearLayout) view.findViewById(R.id.ll_sel_stream_addr_msg);
        tv_sel_stream_addr_msg = (TextView) view.findViewById(R.id.tv_sel_stream_addr_msg);
        ll_sel_stream_addr2 = (LinearLayout) view.findViewById(R.id.ll_sel_stream_addr2);
        ll_sel_stream_addr_msg2 = (LinearLayout) view.findViewById(R.id.ll_sel_stream_addr_msg2);
        tv_sel_stream_addr_msg2 = (TextView) view.findViewById(R.id.tv_sel_stream_addr_msg2);
        ll_wowza_tab = (LinearLayout) view.findViewById(R.id.ll_wowza_tab);
        // Every selector container starts hidden; the blocks below show only the ones that match
        // is_use_spinner and play_method.
        ll_sel_stream_addr.setVisibility(View.GONE);
        ll_sel_stream_addr_msg.setVisibility(View.GONE);
        ll_sel_stream_addr2.setVisibility(View.GONE);
        ll_sel_stream_addr_msg2.setVisibility(View.GONE);
        ll_wowza_tab.setVisibility(View.GONE);
        sv_view = (ScrollView) view.findViewById(R.id.sv_view);
        btn_add_fav = (Button) view.findViewById(R.id.btn_add_fav);
        btn_add_fav.setVisibility(View.VISIBLE);
        // The dialog text depends on is_fav, which get_movie_view sets from the favourites list;
        // guests get the login message instead, and a confirmed choice goes to the host as
        // "addFavMov" or "cancelFavMov".
        btn_add_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_fav) {
                    if (!is_Login) {
                        ((MainActivity) getActivity()).show_msg(getString(R.string.msg_login_first));
                    } else {
                        getAlertDialog("", "从收藏影片移除[" + now_SPName + "]?", "好", "不好", is_fav, now_SPCode, now_SPName);
                    }
                } else if (!is_Login) {
                    ((MainActivity) getActivity()).show_msg(getString(R.string.msg_login_first));
                } else {
                    getAlertDialog("", "收藏影片加入[" + now_SPName + "]?", "好", "不好", is_fav, now_SPCode, now_SPName);
                }
            }
        });
        // play_method comes from the field, not the arguments, so this branch runs only when the
        // field already holds "use_p2p" as the view is created.
        if (play_method.equals("use_p2p")) {
            btn_buffer_list = (Button) view.findViewById(R.id.btn_buffer_list);
            if (isTW) {
                btn_buffer_list.setText(((MainActivity) getActivity()).jChineseConvertor.s2t(btn_buffer_list.getText().toString()));
            }
            btn_buffer_list.setVisibility(View.VISIBLE);
            btn_buffer_list_bl = (LinearLayout) view.findViewById(R.id.btn_buffer_list_bl);
            btn_buffer_list_bl.setVisibility(View.VISIBLE);
            btn_buffer_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMovieViewChangeInteraction("show_buffer_list", mv_SPCode, mv_SPName);
                }
            });
        } else {
            // On a first creation these buttons are still null, since btn_buffer_list is only
            // looked up in the p2p branch; the null checks keep this path from failing.
            if (btn_buffer_list != null) {
                btn_buffer_list.setVisibility(View.GONE);
            }
            if (btn_del_this_buffer != null) {
                btn_del_this_buffer.setVisibility(View.GONE);
            }
        }
        ll_tvInfo = (LinearLayout) view.findViewById(R.id.ll_tv_info);
        tvInfo = (TextView) view.findViewById(R.id.tv_info);
        ll_tvInfo.setVisibility(View.GONE);
        tvInfo.setVisibility(View.GONE);
        // use_play_method starts empty, so the method selectors are built only when it has been
        // set to "all".
        if (use_play_method.equals("all")) {
            // Button mode: one button per method from start_play_method_sn upward, tagged with its
            // index and coloured blue when it is the current play_method, otherwise light gray;
            // the buttons are kept in btn_use_play_method_arr.
            if (!is_use_spinner) {
                int max_use_count = play_method_list.length;
                for (int i = start_play_method_sn; i < max_use_count; i++) {
                    TextView now_space = new TextView(getContext());
                    now_space.setText(" ");
                    Button btn_use_play_method = new Button(getContext());
                    btn_use_play_method.setTag(i);
                    btn_use_play_method.setText(play_method_name_list[i]);
                    if (play_method.equals(play_method_list[i])) {
                        btn_use_play_method.setBackgroundColor(getResources().getColor(R.color.colorBBlue));
                    } else {
                        btn_use_play_method.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                    }
                    btn_use_play_method.setTextSize(11);
                    btn_use_play_method.setOnClickListener(btn_use_play_method_Listener);
                    btn_use_play_method_arr.add(btn_use_play_method);
                }
            } else {
                ll_sel_stream_addr.setVisibility(View.GONE);
                tv_sel_stream_addr_msg.setVisibility(View.GONE);
                sel_use_play_method = (Spinner) view.findViewById(R.id.sel_use_play_method);
                sel_use_play_method.setVisibility(View.VISIBLE);
                sel_use_play_method_bl = (LinearLayout) view.findViewById(R.id.sel_use_play_method_bl);
                sel_use_play_method_bl.setVisibility(View.VISIBLE);
                int max_use_count = play_method_list.length;
                allPlayMethod = new ArrayList<String>();
                for (int i = start_play_method_sn; i < max_use_count; i++) {
                    allPlayMethod.add(play_method_name_list[i] + "▼");
                }
                // Passing null as convertView makes every drop-down row freshly inflated, so a
                // recycled row never keeps an old highlight; the row matching the spinner's
                // selection gets the highlight colour and the others white.
                adapterPMethod = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item1, allPlayMethod) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, null, parent);
                        // 標示目前選取的項目
                        if (position == sel_use_play_method.getSelectedItemPosition()) {
                            v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                        } else {
                            v.setBackgroundColor(Color.WHITE);
                        }
                        return v;
                    }
                };
                adapterPMethod.setDropDownViewResource(R.layout.spinner_item2);
                sel_use_play_method.setAdapter(adapterPMethod);
                // The spinner may report its initial selection once the listener is attached; the
                // check inside onItemSelected ignores it because the position equals
                // now_play_method_sn.
                sel_use_play_method.setSelection(now_play_method_sn);
                sel_use_play_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                        if (now_play_method_sn != parent.getSelectedItemPosition()) {
                            now_play_method_sn = parent.getSelectedItemPosition();
                            play_method = play_method_list[now_play_method_sn];
                            mListener.onMovieViewFragmentInteraction("change_play_method", play_method, now_play_method_sn);
                            removeVideoView();
                            mListener.onMovieViewChangeInteraction("change_mov", now_SPCode, now_SPName);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } else {
            if (sel_use_play_method != null) {
                sel_use_play_method.setVisibility(View.GONE);
            }
            if (sel_use_play_method_bl != null) {
                sel_use_play_method_bl.setVisibility(View.GONE);
            }
        }
        // Button mode for stream lines, used only when there is more than one line. For example,
        // with three lines three buttons are added, each followed by a blank spacer, and the one
        // at rnd_ip_sn is blue only while play_method is "use_wowza".
        if (!is_use_spinner) {
            int max_video_line = flash_host_ip_arr.length();
            if (max_video_line > 1) {
                ll_sel_stream_addr.setVisibility(View.VISIBLE);
                ll_sel_stream_addr_msg.setVisibility(View.VISIBLE);
                tv_sel_stream_addr_msg.setVisibility(View.VISIBLE);
                // The message label uses the second method name, the streaming entry of the
                // default list, followed by use_wowza_msg from the arguments.
                tv_sel_stream_addr_msg.setText(play_method_name_list[1] + " " + use_wowza_msg);
                ll_sel_video_line = (LinearLayout) view.findViewById(R.id.ll_sel_video_line);
                ll_sel_video_line.setVisibility(View.GONE);
                ll_wowza_tab = (LinearLayout) view.findViewById(R.id.ll_wowza_tab);
                ll_wowza_tab.setVisibility(View.GONE);
                try {
                    String[] temp1 = flash_host_ip_arr.getString(0).split(":");
                    String line_part = temp1[1];
                    for (int i = 0; i < max_video_line; i++) {
                        JSONObject temp = flash_host_ip_arr.getJSONObject(i);
                        TextView now_space = new TextView(getContext());
                        now_space.setText(" ");
                        Button btn_sel_stream = new Button(getContext());
                        btn_sel_stream.setPadding(0, 0, 0, 0);
                        if (i == 0) {
                            // Each line button gets a fixed 80 px height and weight 1 so the
                            // buttons share the row width evenly.
                            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80, 1.0f);
                            buttonLayoutParams.setMargins(0, 0, 0, 0);
                            btn_sel_stream.setLayoutParams(buttonLayoutParams);
                        } else {
                            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 80, 1.0f);
                            buttonLayoutParams.setMargins(0, 0, 0, 0);
                            btn_sel_stream.setLayoutParams(buttonLayoutParams);
                        }
                        btn_sel_stream.setTag(i);
                        if (isTW) {
                            btn_sel_stream.setText(((MainActivity) getActivity()).jChineseConvertor.s2t(temp.getString("name")));
                        } else {
                            btn_sel_stream.setText(temp.getString("name"));
                        }
                        if (rnd_ip_sn == i && play_method.equals("use_wowza")) {
                            btn_sel_stream.setBackgroundColor(getResources().getColor(R.color.colorBBlue));
                        } else {
                            btn_sel_stream.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
                        }
                        btn_sel_stream.setTextSize(11);
                        btn_sel_stream.setOnClickListener(btn_sel_stream_Listener);
                        btn_sel_stream_arr.add(btn_sel_stream);
                        // Buttons are added in index order, so btn_sel_stream_arr.get(i) is the
                        // button tagged i.
                        ll_sel_stream_addr.addView(btn_sel_stream_arr.get(i));
                        ll_sel_stream_addr.addView(now_space);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ll_wowza_tab = (LinearLayout) view.findViewById(R.id.ll_wowza_tab);
            ll_wowza_tab.setVisibility(View.VISIBLE);
        }
        // Spinner mode for stream lines: one row per line name, the current line preselected
        // through rnd_ip_sn.
        if (play_method.equals("use_wowza")) {
            if (is_use_spinner) {
                ll_sel_stream_addr.setVisibility(View.GONE);
                sel_video_line = (Spinner) view.findViewById(R.id.sel_video_line);
                sel_video_line.setVisibility(View.VISIBLE);
                ll_sel_video_line = (LinearLayout) view.findViewById(R.id.ll_sel_video_line);
                ll_sel_video_line.setVisibility(View.VISIBLE);
                ll_wowza_tab = (LinearLayout) view.findViewById(R.id.ll_wowza_tab);
                ll_wowza_tab.setVisibility(View.VISIBLE);
                sel_video_line_bl = (LinearLayout) view.findViewById(R.id.sel_video_line_bl);
                sel_video_line_bl.setVisibility(View.VISIBLE);
                int max_video_line = flash_host_ip_arr.length();
                try {
                    String[] temp1 = flash_host_ip_arr.getString(0).split(":");
                    String line_part = temp1[1];
                    allVideoLine = new ArrayList<String>();
                    for (int i = 0; i < max_video_line; i++) {
                        JSONObject temp = flash_host_ip_arr.getJSONObject(i);
                        allVideoLine.add(temp.getString("name"));
                    }
                    adapter_VLine = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item1, allVideoLine) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, null, parent);
                            // 標示目前選取的線路
                            if (position == sel_video_line.getSelectedItemPosition()) {
                                v.setBackgroundColor(getResources().getColor(R.color.colorSPTxt));
                            } else {
                                v.setBackgroundColor(Color.WHITE);
                            }
                            return v;
                        }
                    };
                    adapter_VLine.setDropDownViewResource(R.layout.spinner_item2);
                    sel_video_line.setAdapter(adapter_VLine);
                    // Setting the selection before the listener is attached, together with the
                    // guard below, keeps the initial selection from triggering a reload.
                    sel_video_line.setSelection(rnd_ip_sn);
                    sel_video_line.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                            // Only a real change of line reports "change_rnd_ip_sn", removes the
                            // player and asks the host to reload the movie.
                            if (rnd_ip_sn != parent.getSelectedItemPosition()) {
                                rnd_ip_sn = parent.getSelectedItemPosition();
                                mListener.onMovieViewFragmentInteraction("change_rnd_ip_sn", play_method, rnd_ip_sn);
                                removeVideoView();
                                mListener.onMovieViewChangeInteraction("change_mov", now_SPCode, now_SPName);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (sel_video_line != null) {
                sel_video_line.setVisibility(View.GONE);
            }
            if (sel_video_line_bl != null) {
                sel_video_line_bl.setVisibility(View.GONE);
            }
        }
        // Both buy buttons only forward to the host; the VIP one is hidden below when a bonus is
        // active, VIP buying is off, or VIP is bought directly.
        ibtn_buypoint = (ImageView) view.findViewById(R.id.mv_btn_buypoint);
        ibtn_buypoint.setOnClickListener(ibtn_buypoint_Listener);
        ibtn_buyvip = (ImageView) view.findViewById(R.id.mv_btn_buyvip);
        ibtn_buyvip.setOnClickListener(ibtn_buyvip_Listener);
        ll_mv_btn_buyvip = (LinearLayout) view.findViewById(R.id.ll_mv_btn_buyvip);
        lll_mv_btn_buyvip = (LinearLayout) view.findViewById(R.id.lll_mv_btn_buyvip);
        if (free_bonus.equals("Y") || is_buy_vip.equals("N") || is_direct_buy_vip.equals("Y")) {
            ibtn_buyvip.setVisibility(View.GONE);
            ll_mv_btn_buyvip.setVisibility(View.GONE);
            lll_mv_btn_buyvip.setVisibility(View.GONE);
        }
        // get_movie_view and ImageUtils use this context, so it must be set before the movie data
        // is loaded.
        context = getContext();
        // Runs on the calling thread before the view is returned, so the page is filled from the
        // reply before it is shown.
        get_movie_view();
        return view;
    }

    public void search_movie_data (){
        String cache_path = p2p_init_path;
        list_p2p_file(cache_path);
        int cc = file_list.size();
        for (int i = 0; i < cc; i++) {
            Integer file_KB = Integer.parseInt(String.valueOf(file_list.get(i).length() / 1024)); //檔案大小
            String[] parent_folder_arr = file_list.get(i).getParent().split("\\/");
            String spcode = parent_folder_arr[parent_folder_arr.length-1];
        }
    }

    public void get_buffer_list (){
        String cache_path = p2p_init_path;
        list_p2p_file(cache_path);
        int cc = file_list.size();
        for (int i = 0; i < cc; i++) {
            Integer file_KB = Integer.parseInt(String.valueOf(file_list.get(i).length() / 1024)); //檔案大小
            String[] parent_folder_arr = file_list.get(i).getParent().split("\\/");
            String spcode = parent_folder_arr[parent_folder_arr.length-1];
        }
    }

    /**
     * Walks the directory tree depth first and appends files whose name has exactly one dot and an
     * "mp4" extension; "a.mp4" is kept, while "a.b.mp4" (three parts) and "a.MP4" (case differs)
     * are not. A missing or unreadable directory gives null from listFiles and is skipped.
     */
    public  void list_p2p_file(String directoryName){
        File directory = new File(directoryName);
        // get all the files from a directory
        File[] fList = directory.listFiles();
        if(fList!=null){
            for (File file : fList) {
                if (file.isFile()) {
                    String[] file_arr = file.getName().split("\\.");
                    if(file_arr.length == 2 && file_arr[1].equals("mp4") ){
                        file_list.add(file);
                    }
                } else if (file.isDirectory()) {
                    list_p2p_file(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Binds the listener when the fragment is attached and throws a RuntimeException if the host
     * does not implement the interface, so every later mListener call can assume a host is present
     * until onDetach clears it.
     */
    @Override
    public  void onAttach(Context context){
        super.onAttach(context);
        if (context instanceof OnMovieViewFragmentInteractionListener) {
            mListener = (OnMovieViewFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The older Activity overload only passes the call on; the listener is bound in the Context
     * overload.
     */
    @Override
    public  void onAttach(Activity activity){
        super.onAttach(activity);
    }

    /**
     * Stores the current Unix time in seconds as a string, for example 1700000000123 ms becomes
     * "1700000000"; it is appended to request URLs so each request URL differs.
     */
    public void get_rnd_time(){
        long unixSeconds = System.currentTimeMillis() / 1000L;
        formattedDate = String.valueOf(unixSeconds);
    }

    /**
     * Loads the movie JSON, tries the static file first and falls back to HTTP, then fills the
     * page; a parse failure or empty reply retries by calling itself, and after the retries the
     * host is told to show a message and close the page.
     */
    private void get_movie_view(){
        String channel_dir = "";
        // A non-empty channel adds one directory level, so channel "c1" gives
        // ".../mov_view/c1/...".
        if(!now_channel.isEmpty()){
            channel_dir = now_channel + "/";
        }
        // The membership flag is read again from MainActivity, overriding the Bundle value;
        // doPlayVideo plays only when it is "Y".
        is_monthly = ((MainActivity)getActivity()).is_monthly;

        is_mov_data_not_found = false;
        String mov_view_file_name = mv_SPCode+".json";
        String mov_kind = "view";
        // mdir spreads the first four characters of the code over directories: "ABCD123" gives
        // "A/B/C/D", and a short code "XY" gives "X/Y".
        int splen = mv_SPCode.length();
        if (splen >= 4) {splen=4;}
        String mdir= "";
        for(int i=0;i<splen;i++) {
            if(mdir.isEmpty()){
            }else{
                mdir += "/";
            }
            mdir += mv_SPCode.charAt(i);
        }

        // For example "ABCD123" with no channel gives /data/mov/mov_view/A/B/C/D/ABCD123.json
        // under mbase_url.
        String mv_path = "/data/mov/mov_view/"+channel_dir+mdir+"/"+mov_view_file_name;
        String pra = "op=view"+ "&spcode=" + mv_SPCode + "&device_imsi=" + mDevice_imsi + "&";
        // An empty result from the local static copy means it is missing, and the same path is
        // then fetched over HTTP with the current time appended.
        String body = ((MainActivity)getActivity()).getMovDataFile(mdir, mov_kind, mov_view_file_name);

        if(!body.isEmpty()){
            ((MainActivity)getActivity()).show_log("get mov view:",mv_SPCode+" from static!");
        }else{
            get_rnd_time();
            String now_url = mbase_url+mv_path+"?t"+formattedDate;
            body = ((MainActivity)getActivity()).sendGet(now_url,pra);
        }
        if (!body.isEmpty()) {
            try {
                // Favourites are fetched before parsing so fav_data_arr is current when is_fav is
                // decided just below.
                if(is_get_favoite_mov.equals("Y")){
                    get_favorite_mov_list();
                }
                json_read = new JSONObject(body);
                // Reading "res" throws JSONException when the key is missing, which sends the
                // reply into the retry path below even though the value itself is not used.
                json_read.getString("res");
                mv_data_ob = new JSONObject(json_read.getString("movie_data"));
                is_fav = false;
                if(fav_data_arr.contains(mv_data_ob.getString("SPCode"))){
                    is_fav = true;
                    btn_add_fav.setText("已收藏");

                }else{
                    btn_add_fav.setText("加入收藏");

                }
                now_SPName = Html.fromHtml(mv_data_ob.getString("SPName")).toString();
                now_SPCode = mv_data_ob.getString("SPCode");
                btn_pre_mov = view.findViewById(R.id.btn_pre_mov);
                btn_next_mov = view.findViewById(R.id.btn_next_mov);
                txt_pre_mov = view.findViewById(R.id.txt_pre_mov);
                txt_next_mov = view.findViewById(R.id.txt_next_mov);
                // last_data and next_data are replaced only when the reply has them, and a key
                // that is not an object also hides the matching button; with no "SPCode" both the
                // arrow and its text are hidden.
                if(!json_read.isNull("last_data")){
                    try {
                        last_data = json_read.getJSONObject("last_data");
                    }catch (JSONException ex){
                        btn_pre_mov.setVisibility(View.GONE);
                    }
                }
                if(!json_read.isNull("next_data")){
                    try {
                        next_data = json_read.getJSONObject("next_data");
                    }catch (JSONException ex){
                        btn_next_mov.setVisibility(View.GONE);
                    }
                }
                if( last_data.isNull("SPCode")){
                    btn_pre_mov.setVisibility(View.GONE);
                    txt_pre_mov.setVisibility(View.GONE);
                }else{
                    btn_pre_mov.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mListener.onMovieViewChangeInteraction("change_mov", last_data.getString("SPCode") , Html.fromHtml(last_data.getString("SPName")).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    txt_pre_mov.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mListener.onMovieViewChangeInteraction("change_mov", last_data.getString("SPCode") , Html.fromHtml(last_data.getString("SPName")).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                if (next_data.isNull("SPCode")) {
                    btn_next_mov.setVisibility(View.GONE);
                    txt_next_mov.setVisibility(View.GONE);
                } else {
                    btn_next_mov.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mListener.onMovieViewChangeInteraction("change_mov", next_data.getString("SPCode") , Html.fromHtml(next_data.getString("SPName")).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    txt_next_mov.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                mListener.onMovieViewChangeInteraction("change_mov", next_data.getString("SPCode") , Html.fromHtml(next_data.getString("SPName")).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                ll_free_msg = (LinearLayout)  view.findViewById(R.id.ll_free_msg);
                if(!now_free_msg.isEmpty()){
                    ll_free_msg.setVisibility(View.VISIBLE);

                }else{
                    ll_free_msg.setVisibility(View.GONE);

                }

                // A new PlayerView is created for each page load; doPlayVideo creates another one
                // before every play.
                now_PlayView = new PlayerView(context);
                f_btn_play1 = (ImageView) view.findViewById(R.id.btn_play);
                f_btn_play1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            doPlayVideo();
        }
    });
            // The page title uses the server's name, which also replaces the value from the
            // arguments.
            mv_SPName = Html.fromHtml( mv_data_ob.getString("SPName")).toString();
                    f_mv_SPName = (TextView) view.findViewById(R.id.tv_mv_SPName);
    f_mv_SPName.setText(mv_SPName);

                    // is_Free is optional in the reply and keeps its previous value, "N" at first,
                    // when absent.
                    if( mv_data_ob.has("is_Free")){
                        is_Free = mv_data_ob.getString("is_Free");
                    }
                    classname = Html.fromHtml( mv_data_ob.getString("classname")).toString();
            if(isTW)
            {
                classname = ((MainActivity) getActivity()).jChineseConvertor.s2t(classname);
            }
            t_classname = (TextView) view.findViewById(R.id.t_classname);
    t_classname.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_classname.setText(classname);
            // Tapping the class name copies its text to the clipboard and shows a confirmation;
            // the tag and actor labels do the same.
            t_classname.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            TextView tv = (TextView) v;
            final String now_msg = tv.getText().toString();
            ((MainActivity)getActivity()).show_msg(now_msg+" 已存入剪贴板");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy text", now_msg);
            clipboard.setPrimaryClip(clip);
        }
    });
            StartDate = mv_data_ob.getString("StartDate");
            t_StartDate = (TextView) view.findViewById(R.id.t_StartDate);
    t_StartDate.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_StartDate.setText(StartDate);
            String mv_Descript = Html.fromHtml(mv_data_ob.getString("Descript")).toString();
            mv_img = mv_data_ob.getString("img");
            String mv_screenshot = mv_data_ob.getString("screenshot");
            String mv_av = Html.fromHtml(mv_data_ob.getString("Actor")).toString();
            String mv_tag = Html.fromHtml(mv_data_ob.getString("Tag")).toString();
            String mv_SPDuration = mv_data_ob.getString("SPDuration");
            String mv_size = mv_data_ob.getString("size");
            String mv_quality = mv_data_ob.getString("quality");
            String mv_resolution = mv_data_ob.getString("resolution");
            String mv_SPCode = mv_data_ob.getString("SPCode");
            String mv_filepath;
            // filepath4 is preferred and filepath5 is the fallback; the chosen path later gives
            // now_torrent_url by replacing ".mp4" with ".torrent".
            if( mv_data_ob.has("filepath4")){
                mv_filepath = mv_data_ob.getString("filepath4");
            }else{
                mv_filepath = mv_data_ob.getString("filepath5");
            }
            t_SPCode = (TextView) view.findViewById(R.id.t_SPCode);
    t_SPCode.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_SPCode.setText(mv_SPCode);

            t_decription = (TextView) view.findViewById(R.id.t_decription);
    t_decription.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_decription.setText(Html.fromHtml(mv_Descript).toString());

            t_free_msg = (TextView) view.findViewById(R.id.t_free_msg);
    t_free_msg.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_free_msg.setText(now_free_msg);

            ll_Av = (LinearLayout) view.findViewById(R.id.ll_Av);

            // Actor names are split on the full-width comma and laid out in rows of TextViews,
            // with a new row started when the estimated width passes s_width.
            String[] av_arr = mv_av.split("，");
            int av_len = av_arr.length;
            int av_ll_width = 0;
            for( int i=0;i<av_len;i++){
                // The width estimate is (length + 1) * 85 per name and is reset to 0 when a row
                // starts. With s_width 1080 and three-character names (340 each), the first name
                // starts a row, the next three reach 1020, and the fifth (1360) starts a new row,
                // so later rows hold four names.
                av_ll_width += ((av_arr[i].length()+1)*85);
                // 超過螢幕寬度時換行
                if(now_ll==null || av_ll_width>s_width) {
                    av_ll_width = 0;
                    LinearLayout.LayoutParams nowLayoutParams;
                    if (now_ll==null){
                        nowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }else {
                        // The first row wraps its content; later rows have a fixed height of 75
                        // px.
                        nowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,75);
                    }
                    now_ll = new LinearLayout(getContext());

                    now_ll.setLayoutParams(nowLayoutParams);
                    now_ll.setPadding(0,0,0,0);
                    now_ll.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                    now_ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll_Av.addView(now_ll);
                }

                TextView tv_av = new TextView(context);
                if(isTW)
                {
                    tv_av.setText(((MainActivity) getActivity()).jChineseConvertor.s2t(av_arr[i]));
                }else {
                    tv_av.setText(av_arr[i]);
                }
                tv_av.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
                tv_av.setTextSize(14);
                tv_av.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            TextView tv = (TextView) v;
            final String now_msg = tv.getText().toString();
            ((MainActivity)getActivity()).show_msg(now_msg+" 已存入剪贴板");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy text", now_msg);
            clipboard.setPrimaryClip(clip);

        }
    });
                now_ll.addView(tv_av);
                // A "、" separator follows every name except the last.
                if(i+1<av_len){
                    TextView tv_av2 = new TextView(context);
                            tv_av2.setText("、");
                    tv_av2.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
                    tv_av2.setTextSize(14);
                    now_ll.addView(tv_av2);
                }
            }
            t_Tag = (TextView) view.findViewById(R.id.t_Tag);
    t_Tag.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            if(isTW)
            {
                t_Tag.setText(((MainActivity) getActivity()).jChineseConvertor.s2t(mv_tag));
            }else {
                 t_Tag.setText(mv_tag);
            }
            t_Tag.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            TextView tv = (TextView) v;
            final String now_msg = tv.getText().toString();
            ((MainActivity)getActivity()).show_msg(now_msg+" 已存入剪贴板");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy text", now_msg);
            clipboard.setPrimaryClip(clip);

        }
    });
    t_SPDuration = (TextView) view.findViewById(R.id.t_SPDuration);
    t_SPDuration.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_SPDuration.setText(mv_SPDuration);
    t_size = (TextView) view.findViewById(R.id.t_size);
    t_size.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_size.setText(mv_size);
    t_quality = (TextView) view.findViewById(R.id.t_quality);
    t_quality.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_quality.setText(mv_quality);
            //判斷哪個數值比較大，決定是否為直畫面

            if (mv_quality.contains("*")) {
                // A "W*H" value marks the video as portrait when the first number is smaller;
                // "720*1280" sets is_Landscape to false, while "1920*1080" leaves it as it was. A
                // value without "*" is ignored.
                String[] mv_quality_arr = mv_quality.split("\\*");
                if(Integer.parseInt(mv_quality_arr[0]) < Integer.parseInt(mv_quality_arr[1]))
                {
                    is_Landscape = false;
                }
            }

    t_resolution = (TextView) view.findViewById(R.id.t_resolution);
    t_resolution.setTextColor(getResources().getColor(R.color.colorWMilkYellow));
            t_resolution.setText(mv_resolution);
            // Same portrait check applied to the resolution field, so either field alone can set
            // is_Landscape to false.
            if (mv_resolution.contains("*")) {
                String[] mv_resolution_arr = mv_resolution.split("\\*");
                if(Integer.parseInt(mv_resolution_arr[0]) < Integer.parseInt(mv_resolution_arr[1]))
                {
                    is_Landscape = false;
                }
            }

            //下載圖片
            String url_str = now_movie_pic_ip+mv_img;
            f_mv_img = (LinearLayout) view.findViewById(R.id.iv_mv_img);

            // Mode 2 sets the poster as the LinearLayout background; mode 1, used below for the
            // screenshot, sets the ImageView bitmap. Each call makes its own ImageUtils with its
            // own pool.
            IU = new ImageUtils(context);
            IU.display(2,null,f_mv_img,url_str,mv_img,def_agent,def_referer);
            f_mv_img.getLayoutParams().width =c_width2;
            f_mv_img.getLayoutParams().height = c_height2;

            // A comma-separated screenshot list keeps only its first entry.
            if (mv_screenshot.contains(",")) {
                mv_screenshot = mv_screenshot.split(",")[0];
            }
            String url_str2 = now_movie_pic_ip +mv_screenshot;
            iv_mv_screenshot = (ImageView) view.findViewById(R.id.iv_mv_screenshot);

             IU = new ImageUtils(context);
            IU.display(1,iv_mv_screenshot,null,url_str2,mv_screenshot,def_agent,def_referer);
            iv_mv_screenshot.getLayoutParams().width =c_width3;
            iv_mv_screenshot.getLayoutParams().height = c_height3;

                    ll_mv_ad = (LinearLayout) view.findViewById(R.id.ll_mv_ad);
                    // The ad page defaults to mbase_url + "/images/ad/mv_ad" + bonus_id + ".htm",
                    // and a non-empty mv_ad_url argument replaces that address.
                    if(has_mv_ad.equals("Y") ){
                        String now_mv_ad_url = mbase_url+"/images/ad/mv_ad"+bonus_id+".htm";

                        if(!mv_ad_url.isEmpty()){
                            now_mv_ad_url = mv_ad_url;
                        }
                        open_mv_ad(now_mv_ad_url);

                        ll_mv_ad.setVisibility(View.VISIBLE);
                    }else{
                        ll_mv_ad.setVisibility(View.GONE);
                    }

                    if (sv_view != null) {
                        sv_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
            if (playPosition != -1) {
                ViewGroup viewGroup = (ViewGroup) now_PlayView.getParent();
                if (viewGroup != null) {
                    viewGroup.indexOfChild(now_PlayView);
                }
            }
        }
    });
                    }

                    // 由影片路徑推得 torrent 路徑
                    now_torrent_url = mv_filepath.replace(".mp4",".torrent");

                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // On a parse error the method calls itself before the 500 ms pause, and each
                    // nested call runs the whole load again on the same thread; after three
                    // retries the host gets "show_msg" and then "Close_MV" with the current line
                    // index.
                    if(now_times<=retry_times){
                        now_times += 1;
                        try {
                            get_movie_view();
                            Thread.sleep(500);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }

                    }else {
                        mListener.onMovieViewFragmentInteraction("show_msg", "影片资料格式错误,请稍后再试", 0);
                        if (mListener != null) {
                            mListener.onMovieViewFragmentInteraction("Close_MV", "", rnd_ip_sn);
                        }
                    }


                }
        }else{
            // Empty body: is_mov_data_not_found is reset to false at the top of this method, so
            // this path normally takes the retry branch, which pauses 500 ms before calling itself
            // again.
            if (is_mov_data_not_found){
                mListener.onMovieViewFragmentInteraction("show_msg", "影片资料不存在,请稍后再试", 0);
                if (mListener != null) {
                    mListener.onMovieViewFragmentInteraction("Close_MV", "", rnd_ip_sn);
                }
            }else{
                if(now_times<=retry_times) {
                    now_times += 1;
                    try {
                        Thread.sleep(500);
                        get_movie_view();

                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }else{
                    mListener.onMovieViewFragmentInteraction("show_msg", "影片资料读取失败,请稍后再试", 0);
                    if (mListener != null) {
                        mListener.onMovieViewFragmentInteraction("Close_MV", "", rnd_ip_sn);
                    }
                }
            }
        }
        // Every call, including each nested retry, ends by dismissing the progress dialog.
        progressBar.dismiss();
    }

    /**
     * Sizes the ad WebView to the screen width with a fixed 1000:400 ratio, for example s_width
     * 1080 gives 1080*400/1000 = 432 px high, enables JavaScript and DOM storage for the page, and
     * loads it with "?t=" and the current seconds appended.
     */
    public void open_mv_ad(String now_mv_ad_url){

        int src_width = 1000;
        int src_height = 400;
        int img_width = s_width;
        int img_height = img_width * src_height / src_width;
        get_rnd_time();

        wv_mv_ad = (WebView) view.findViewById(R.id.wv_mv_ad);
        wv_mv_ad.getLayoutParams().width =img_width;
        wv_mv_ad.getLayoutParams().height = img_height;
        ll_mv_ad.getLayoutParams().width =img_width;
        ll_mv_ad.getLayoutParams().height = img_height;

        wv_mv_ad.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        wv_mv_ad.getSettings().setJavaScriptEnabled(true);
        wv_mv_ad.getSettings().setDomStorageEnabled(true);
        wv_mv_ad.setWebChromeClient(new WebChromeClient());
        wv_mv_ad.getSettings().setUseWideViewPort(true);
        wv_mv_ad.getSettings().setLoadWithOverviewMode(true);
        wv_mv_ad.getSettings().setDisplayZoomControls(false);
        wv_mv_ad.getSettings().setSupportZoom(true); //支援縮放頁面
        wv_mv_ad.getSettings().setBuiltInZoomControls(true);
        wv_mv_ad.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_mv_ad.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN ) ;
        wv_mv_ad.loadUrl(now_mv_ad_url+"?t="+formattedDate);
    }

    /**
     * Rebuilds fav_data_arr from the favourite_mov_record reply; nothing is requested for guests.
     * The list is cleared before parsing, so a failed parse leaves it empty and every movie counts
     * as not favourite.
     */
    public void get_favorite_mov_list(){
        if(is_Login) {
            String pra = "";
            get_rnd_time();
            // The form body carries the user id, the password encoded in onCreateView, bonus id,
            // app version, time and channel.
            pra += "op=favorite_mov_record&txt_userid=" + userid + "&txt_pwd=" + pwd + "&bonus_id=" + bonus_id + "&app_version=" + appVersionCode + "&t=" + formattedDate + "&now_channel="+now_channel+"&";
            String body = ((MainActivity)getActivity()).sendPost(mapi_url, pra);

            fav_data_arr = new ArrayList<String>();
            if (!body.isEmpty()) {
                try {
                    json_fav_read = new JSONObject(body);
                    json_fav_read.getString("res");
                    if (!json_fav_read.isNull("data_arr")) {
                        json_fav_arr = json_fav_read.getJSONArray("data_arr");
                    } else {
                        json_fav_arr = new JSONArray();
                    }
                    total_fav_count = json_fav_arr.length();

                    for (int i = 0; i < total_fav_count; i++) {
                        now_json_fav_arr = json_fav_arr.getJSONObject(i);

                        fav_data_arr.add(now_json_fav_arr.getString("SPCode"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // now_fav_times is reset to 0 in onCreateView, so the counter goes 0, 1, 2, 3
                    // and then stops at 4: up to four retries, each after a 100 ms pause. An empty
                    // body is not retried.
                    if(now_fav_times<=retry_times){
                        now_fav_times+=1;
                        try {
                            //重試
                            ((MainActivity)getActivity()).show_log("JSONException:",String.valueOf(now_fav_times));
                            Thread.sleep(100);
                            get_favorite_mov_list();

                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts playback once: it asks the host for the stream, sizes the frame, and builds a DASH
     * player only for members; everything runs inside one try so any failure is printed and
     * playback does not start.
     */
    public void doPlayVideo() {
        try {
            if (mListener != null) {
                if (is_play_mov == false) {

                    // Each play uses a fresh PlayerView, because the previous one may still sit in
                    // the frame or the fullscreen dialog.
                    if (now_PlayView != null) {
                        played_sec = 0;
                        now_PlayView.removeAllViews();
                        now_PlayView = new PlayerView(context);
                    }
                    is_play_mov = true;
                    // The host replies "url|seconds", for example "X|300" gives stream URL "X" and
                    // free_sec 300; a reply without "|" throws on index 1 and is caught by the
                    // outer handler, which only prints it.
                    String[] stream_url_arr = mListener.onMovieViewFragmentInteraction("play_mov", mv_SPCode, rnd_ip_sn).split("\\|");
                    String stream_url = stream_url_arr[0];
                    free_sec = Integer.parseInt(stream_url_arr[1]);
                    // An earlier player is released before the new view is added, so the frame
                    // never holds two players.
                    if (playPosition != -1) {
                        removeVideoView();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // No stream URL means no playback; the guard is cleared so the play button
                    // works again.
                    if (stream_url==null || stream_url.isEmpty()) {
                        is_play_mov = false;
                        return;
                    } else {
                        is_play_p2p = false;

                        now_PlayView.setVisibility(View.VISIBLE);
                        f_btn_play1.setVisibility(View.GONE);
                        now_FrameLayout = (FrameLayout) view.findViewById(R.id.video_flayout);
                        // The frame takes the full screen width and the c_height2 derived in
                        // onCreateView.
                        now_FrameLayout.setLayoutParams(new LinearLayout.LayoutParams(s_width,c_height2));
                        now_FrameLayout.setVisibility(View.VISIBLE);
                        now_FrameLayout.addView(now_PlayView);
                        now_PlayView.requestFocus();

                        // Only members with is_monthly "Y" get a player; others see a purchase
                        // message and the play button returns.
                        if (is_monthly.equals("Y")) {
                            now_PlayView.setRotation(0);

                            now_SimplePlayer = new ExoPlayer.Builder(context).build();
                            now_PlayView.setFullscreenButtonClickListener(
                                    isFullScreen -> {
                                        toggleFullscreen();
                                    });
                            now_PlayView.setPlayer(now_SimplePlayer);
                            initFullscreenDialog();

                            // Init ExoPlayer
                            MediaItem mediaItem = MediaItem.fromUri(stream_url);
                            // The stream must be a DASH manifest, since a DashMediaSource is built
                            // for it with a default data source and the user agent string
                            // "userAgent".
                            DashMediaSource mediaSource = new DashMediaSource.Factory(
                                    new DefaultDataSourceFactory(context, "userAgent")).createMediaSource(mediaItem);
                            now_SimplePlayer.setMediaSource(mediaSource);
                            now_SimplePlayer.prepare();
                            now_SimplePlayer.play();
                            now_SimplePlayer.setPlayWhenReady(true);
                            // Marks a player as active so removeVideoView, onDetach and the
                            // fullscreen code will act on it.
                            playPosition = 1;
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("SPCode", mv_SPCode);
                        } else {
                            is_play_mov = false;
                            // Not played: the play button comes back
                            now_FrameLayout.removeView(now_PlayView);
                            f_btn_play1.setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).show_msg("請先購買VIP");
                        }
                    }
                } else {
                    ((MainActivity) getActivity()).show_log("is_play_mov:", String.valueOf(is_play_mov));
                }
            }
        }catch (Exception e){
          e.printStackTrace();
        }

    }

    /**
     * Opens or closes the dialog depending on the current state, then flips the flag, so two taps
     * return to the page frame.
     */
    private void toggleFullscreen() {
        if (fullscreen) {
            closeFullscreenDialog();
        } else {
                openFullscreenDialog();
        }
        fullscreen = !fullscreen;

    }

    /**
     * Releases the player, clears the play guard and closes a showing progress dialog.
     */
    public void stop_play(){
        removeVideoView();
        if(is_play_mov){
            is_play_mov = false;
        }
        if(progressBar!=null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }

    /**
     * Acts only while a player is active: it stops and releases the player, empties and hides the
     * frame, restores the play button and resets the state. is_play_mov is cleared before
     * closeFullscreenDialog, so that method does not seek the released player.
     */
    public void removeVideoView() {
        if (playPosition != -1) {
            isPaused = true;
            Log.i("removeVideoView", "RUN");
            if (now_SimplePlayer != null) {
                now_PlayView.getPlayer().stop();
                now_SimplePlayer.release();
            }
            if (now_FrameLayout != null) {
                now_FrameLayout.removeAllViews();
                    now_FrameLayout.setVisibility(View.GONE);
            }
            if (now_LinearLayout != null) {
                now_PlayView.setVisibility(View.GONE);
            }
            f_btn_play1.setVisibility(View.VISIBLE);
            playPosition = -1;
            is_play_mov = false;
            closeFullscreenDialog();
        }
    }

    /**
     * Only clears the download flag and logs the call.
     */
    public void removeVideoDL(){
        if (is_download) {
            Log.i("removeDownload", "RUN");
            is_download = false;
        }
    }


    /**
     * Called on each play, so each player gets a new fullscreen dialog; pressing back while
     * fullscreen first moves the view back to the page and resets the fullscreen flag, then lets
     * the dialog close.
     */
    private  void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen) {
                    closeFullscreenDialog();
                    fullscreen = false;
                }
                super.onBackPressed();
            }
        };
    }


    /**
     * Moves the PlayerView from the page frame into the full-screen dialog: it saves the position,
     * detaches the view, asks the host for landscape when the first track is wider than tall
     * (1920x1080 does, 720x1280 does not), shows the dialog and seeks back to the saved position.
     */
    private  void openFullscreenDialog() {
        ViewGroup viewGroup = (ViewGroup) now_PlayView.getParent();
        if (viewGroup != null) {
            played_sec = now_PlayView.getPlayer().getCurrentPosition();

            int index = viewGroup.indexOfChild(now_PlayView);
            if (index >= 0) {
                viewGroup.removeAllViews();
            }
            Format currentFormat = now_SimplePlayer.getCurrentTrackGroups().get(0).getFormat(0);
            Log.i("currentFormat:", String.valueOf(currentFormat.width)+":"+String.valueOf(currentFormat.height));

            if(currentFormat.width > currentFormat.height)
            {
                mListener.onMovieViewFragmentInteraction("changeScreenLandscape", "", 0);
            }
            mExoPlayerLscreen = true;
            mFullScreenDialog.addContentView(now_PlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            now_PlayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams gallery_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            now_PlayView.setLayoutParams(gallery_lp);

            mExoPlayerFullscreen = true;
            mFullScreenDialog.show();
            if (is_play_mov) {
                now_PlayView.getPlayer().seekTo(played_sec);
                now_PlayView.getPlayer().setPlayWhenReady(true);
            }
            is_change_screen = true;
            now_FrameLayout.removeAllViews();
        }
    }


    /**
     * Moves the PlayerView back from the dialog into the page frame. While playing it saves the
     * position, waits 200 ms on the calling thread and seeks back; the host is always told to go
     * portrait. It does nothing when the view has no parent.
     */
    private  void closeFullscreenDialog() {
        ViewGroup viewGroup = (ViewGroup) now_PlayView.getParent();
        if (viewGroup != null) {
            try {
                int index = viewGroup.indexOfChild(now_PlayView);
                if (index >= 0) {
                    viewGroup.removeAllViews();
                }

                if (is_play_mov) {
                    played_sec = now_PlayView.getPlayer().getCurrentPosition();
                    Thread.sleep(200);
                    now_PlayView.getPlayer().seekTo(played_sec);
                    now_PlayView.getPlayer().setPlayWhenReady(true);
                }
                    mListener.onMovieViewFragmentInteraction("changeScreenPortrait", "", 0);
                now_FrameLayout.addView(now_PlayView);
                mFullScreenDialog.dismiss();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases an active player and clears the download flag before dropping the listener, so no
     * later callback reaches a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (playPosition != -1) {
            removeVideoView();
        }
        if(is_download){
            removeVideoDL();
        }
        mListener = null;
    }

    /**
     * Returning to the page clears the play guard so the play button can start playback again, and
     * closes a leftover progress dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (is_play_mov) {
            is_play_mov = false;
        }

        if(progressBar.isShowing()){
            progressBar.dismiss();
        }


    }

    /**
     * Below API 24 playback pauses here; from API 24, where a paused activity can stay visible in
     * multi-window mode, onStop pauses it instead.
     */
    @Override
    public void onPause() {
        if (Util.SDK_INT < 24) {
            if (now_SimplePlayer!= null) {
                now_SimplePlayer.setPlayWhenReady(false);
            }
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            if (now_SimplePlayer != null) {
                now_SimplePlayer.setPlayWhenReady(false);
            }
        }

        if(progressBar.isShowing()){
            progressBar.dismiss();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMovieViewFragmentInteractionListener {
        /**
         * Returns a string so the host can answer requests; doPlayVideo relies on the
         * "url|seconds" reply to "play_mov". Actions sent here are change_rnd_ip_sn,
         * change_play_method, do_buy_point, do_buy_vip, play_mov, show_msg, Close_MV,
         * changeScreenLandscape and changeScreenPortrait.
         */
        String onMovieViewFragmentInteraction(String action, String data, int sn);

        /**
         * Movie-level actions with the target code and name: change_mov to reload or switch movie,
         * show_buffer_list, addFavMov and cancelFavMov.
         */
        void onMovieViewChangeInteraction(String action, String SPCode, String SPName);
    }

    /**
     * Opens the given address with an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    public void openTestSpeedPage(String ts_page){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ts_page));
        startActivity(intent);
    }

    /**
     * Builds a yes/no dialog whose message is converted to traditional characters when isTW is
     * set; the passed is_fav chooses between removing and adding the favourite, and the host
     * performs it.
     */
    private void getAlertDialog(String title, String message,String btn_ok_title,String btn_cencel_title,
                                final boolean is_fav,final String SPCode,final String SPName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if(isTW)
        {
            message = ((MainActivity) getActivity()).jChineseConvertor.s2t(message);
        }
        builder.setMessage(message);

        builder.setPositiveButton(btn_ok_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_fav ) {
                            mListener.onMovieViewChangeInteraction("cancelFavMov",SPCode,SPName);
                        }else {
                            mListener.onMovieViewChangeInteraction("addFavMov",SPCode,SPName);
                        }
                    }
                });

        builder.setNegativeButton(btn_cencel_title,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Releases any player and clears the download flag again, in case onDetach did not already do
     * so.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        removeVideoView();
        removeVideoDL();
    }
    /**
     * Each instance owns its own memory cache, main-thread Handler and three-thread pool. display
     * checks a file cache named by the MD5 of the image name, and on a miss downloads on the pool,
     * saves a JPEG and posts display again.
     */
    class ImageUtils {
        /**
         * Sized in bytes through sizeOf below.
         */
        private LruCache<String, Bitmap> mCaches; // value 表示bitmap
        private Handler mHandler;
        private ExecutorService mPool;
        private Context mContext;
        /**
         * Latest requested URL per ImageView; a finished download updates the screen only if its
         * URL is still the latest. Layout-background loads pass a null view, so they share one
         * null key.
         */
        private Map<ImageView, String> mTags = new LinkedHashMap<ImageView, String>(); // 脏标记

        /**
         * The fields are null when the constructor runs, so each of the three setup steps always
         * creates a new object.
         */
        public ImageUtils(Context context) {
            mContext = context;
            // 1.初始化缓存对象
            if (mCaches == null) {
                // runtime获取当前进程的内容信息
                int maxSize = (int) (Runtime.getRuntime().freeMemory() / 8);
                // lrucache 在构造的时候需要提供一个maxSize参数,表示缓存的上线
                if (maxSize <= 0) {
                    // If the free-memory estimate gives a non-positive size, one sixteenth of the
                    // VM's maximum heap is used instead.
                    maxSize = (int) (Runtime.getRuntime().maxMemory() / 16);// 获取虚拟机的最大内存值
                }
                mCaches = new LruCache<String, Bitmap>(maxSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Bytes held by the bitmap: for example 800x533 ARGB_8888 has 3200-byte
                        // rows, so 3200 * 533 = 1,705,600.
                        return value.getRowBytes() * value.getHeight(); // 返回图片实际占用的内存

                    }
                };
            }
            // 2.初始化handler对象,给主线程发消息 要在主线程中,显示图片
            if (mHandler == null) {
                // A Handler created without a Looper binds to the creating thread's Looper;
                // ImageUtils is built from get_movie_view on the UI thread, so posted work updates
                // views there.
                mHandler = new Handler();
            }

            // 3.线程池ExecutorService mPool 固定大小
            if (mPool == null) {
                // A thread idle for 30 s ends, so a loader that is done with leaves none behind
                ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                // Core and maximum are both 3 and the queue is unbounded, so at most three
                // downloads run at once and the rest wait.
                pool.allowCoreThreadTimeOut(true);
                mPool = pool;
            }
        }

        /*
         * 展示图片: 先从本地加载, 本地不存在时从网络加载
         */

        public void display(int useMethod,ImageView iv,LinearLayout ll, String url,String img_name,String def_agent,String def_referer) {
            // The local file is checked first; mode 1 sets the ImageView bitmap and any other mode
            // sets the LinearLayout background. A miss, including a file that does not decode,
            // falls through to a download.
            Bitmap bitmap2 = loadFromLocal(url,img_name); // 从本地加载
            if (bitmap2 != null) {

                if(useMethod==1){
                    iv.setImageBitmap(bitmap2);
                }else{
                    BitmapDrawable drawableBitmap = new BitmapDrawable(bitmap2);
                    ll.setBackground(drawableBitmap);
                }
                return;
            }
            loadFromNet(useMethod,iv,ll, url,img_name,def_agent,def_referer);

        }

        /**
         * Records the URL as the latest for this view, then queues a LoadImageTask on the pool.
         */
        private void loadFromNet(int useMethod, ImageView iv,LinearLayout ll, String url,String img_name,String def_agent,String def_referer) {
            // 记录imageview对应的url (脏标记)
            mTags.put(iv, url);

            {
                mPool.execute(new LoadImageTask(useMethod, iv,ll, url,img_name,def_agent,def_referer));
            }

        }

        /*
         * 将图片存储到本地
         *
         * bitmap.compress() 按照一定格式,压缩bitmap,输出流中 format 要压缩的格式 quality 压缩比例
         */
        public void save2Local(Bitmap bitmap, String url,String img_name, InputStream is)
                throws IOException {

            // Writes the bitmap as JPEG at quality 60 to the cache file; the file is named by the
            // image name, not the URL, so two URLs with the same image name share one file.
            File file = getCacheFile(url,img_name);

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.close();

        }

        /*
         * 从本地加载 file.exists 文件是否存在
         */
        private Bitmap loadFromLocal(String url,String img_name) {
            // Returns null when the cache file is missing or BitmapFactory cannot decode it.
            File file = getCacheFile(url,img_name);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath()); // 图片解析的工具类

                return bitmap;
            }
            return null;
        }

        /*
         * 获取缓存文件: 有sd卡时放在外部存储, 否则放在缓存目录, 文件名为 img_name 的 md5
         */
        private File getCacheFile(String url,String img_name) {
            // The cache file name is the MD5 of img_name; it is stored in an "icon" folder under
            // the app's external files directory when external storage is mounted, otherwise under
            // the internal cache directory.
            String name = Md5Utils.getMD5(img_name); // 文件名 : md5(img_name)
            String state = Environment.getExternalStorageState(); // 给出当前sd卡是否正常挂载 (是否存在 是否可读,可写)
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // sd卡挂载成功 可读可写
                File dir = new File(context.getExternalFilesDir(null), "icon"); // 文件夹名
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return new File(dir, name); // 返回缓存文件

            } else {
                // 无sd
                File dir = new File(mContext.getCacheDir(), "/icon");
                if (!dir.exists()) {
                    // 文件夹不存在 需要创建
                    dir.mkdirs();
                }
                return new File(dir, name); // 返回缓存文件
            }

        }

        /*
         * 加载图片的任务 1.下载图片 2.将图片存入本地 3.重新执行一次display();
         */
        private class LoadImageTask implements Runnable {
            /**
             * Carries one request's target views, URL, cache name and the User-Agent and Referer
             * headers from the page into the pool thread.
             */
            private int useMethod;
            private ImageView iv;
            private LinearLayout ll;
            private String url,def_agent,def_referer;
            private String img_name;

            public LoadImageTask(int useMethod, ImageView iv, LinearLayout ll, String url,String img_name,String def_agent,String def_referer) {
                this.useMethod = useMethod;
                this.iv = iv;
                this.ll = ll;
                this.url = url;
                this.img_name = img_name;
                this.def_agent = def_agent;
                this.def_referer = def_referer;
            }

            /**
             * Downloads with 5 s connect and read timeouts and the given headers, saves a
             * decodable image, and, if the URL is still the latest for the view, posts display to
             * the main thread. That second display call then loads the saved file, so a successful
             * download ends in one round. Errors are only printed.
             */
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("user-agent", def_agent);
                    conn.setRequestProperty("Referer", def_referer);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // 从连接中的流返回来的是一个bitmap的实例对象
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    if (bitmap != null) {

                        // 1.向本地存储
                        save2Local(bitmap, url,img_name, is);
                    }

                    // 2. 需要在主线程更新UI
                    String recentlyUrl = mTags.get(iv); // 获取最近的图片(从脏标记)
                    // 校验脏标记; 图片解不出时不再重新加载
                    if (bitmap != null && url.equals(recentlyUrl))
                        // 重新执行一次
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                display(useMethod, iv,ll ,url,img_name,def_agent,def_referer); // 校验成功后直接走从本地加载
                            }
                        });
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

        }
    }
    /**
     * Downloads the image at urls[0] on a background thread and sets it on the given ImageView on
     * the UI thread; a failed download yields null, which clears the image.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mCover1 = null;
            try {

                    InputStream in = new java.net.URL(urldisplay).openStream();
                    mCover1 = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mCover1;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
