/*
 * Loads one page of a movie list on a background thread and shows it in a grid or single-column
 * RecyclerView. onCreateView copies every setting from the arguments bundle and checks that the
 * current mode has its query value. If it does, it starts `runnable` and attaches the adapter to
 * the shared ITEMS list. get_movie_list builds the request, either posting form data to mapi_url
 * or reading a page file under mbase_url, and parses the reply into loaded_items. `handler` then
 * copies those items into ITEMS on the main thread and reports paging to the host. The fields
 * now_times and retry_times form one retry budget shared by get_movie_list and sendGet, which both
 * retry by re-entering get_movie_list.
 */
package tw.lannebex.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.lannebex.video.R;
import tw.lannebex.video.activity.MainActivity;
import tw.lannebex.video.adapter.MovieRecyclerViewAdapter;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnMovieListFragmentInteractionListener}
 * interface.
 */
public class MovieFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Set only in onAttach when the host implements the interface, otherwise it stays null, so
     * every callback site checks for null first.
     */
    private OnMovieListFragmentInteractionListener mListener;
    public View view;
    /**
     * The adapter holds this exact list, so it changes only in handleMessage on the main thread,
     * by a clear followed by addAll.
     */
    public final List<DummyItem> ITEMS = new ArrayList<DummyItem>();
    /**
     * Filled by the background thread and copied into ITEMS by the handler, so the list never sees
     * a half-built page.
     */
    private final List<DummyItem> loaded_items = new ArrayList<DummyItem>();
    public final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();
    /**
     * Replaced from the bundle in onCreateView; it must end up at least 1, because c_width divides
     * by it.
     */
    private int mColumnCount = 2;
    private String is_first = "N";
    public String bonus_id = "";
    public boolean is_Login = false;
    public boolean isTW=false;
    public String userid = "";
    public String pwd = "";
    public String nick = "";
    private String mDevice_serial;
    private String mDevice_imsi;
    public String mapi_url = "";
    public String mbase_url = "";
    public JSONObject json_read = new JSONObject();
    public JSONArray json_arr = new JSONArray();
    public JSONObject now_json_arr = new JSONObject();
    /**
     * The runnable resets this budget to 3 with now_times at 1. Each failure checks now_times <=
     * retry_times and then increments, so counts 1, 2 and 3 retry while 4 stops: at most three
     * retries, and four attempts, per load.
     */
    public int retry_times = 10;
    public int now_times=1;
    public int s_width = 0;
    public int s_height = 0;
    public int c_width = 0;
    public int c_height = 0;
    /**
     * These defaults are overwritten from the bundle; base_width and base_height set the cell
     * aspect ratio, and base_width must not be 0.
     */
    public int base_width = 190;
    public int base_height = 273;
    public int base_width2 = 800;
    public int base_height2 = 533;
    public int base_width3 = 800;
    public int base_height3 = 533;
    public String m_now_sop = "";
    public String now_class = "";
    private String now_selected = "";
    private String now_av = "";
    private String now_tag = "";
    public String pre_class = "最新上架";
    public String now_class_id = "";
    public String now_tag_id = "";
    public String now_av_id = "";
    /**
     * The requested page number, 1-based; now_page_count, total_count and total_page are then
     * overwritten from the server reply.
     */
    public int now_page = 1;
    public int now_page_count = 50;
    public int total_count = 0;
    public int total_page = 0;
    public boolean m_change_pList = true;
    public boolean m_change_cList = true;
    public boolean is_clear = false;
    public boolean is_same_class = true;
    public boolean sIsScrolling = false;
    public String m_selected = "";
    /**
     * Filled from class_arr_json; get_movie_list searches it for the entry whose "name" equals
     * now_class to find the class id.
     */
    private JSONArray class_arr = new JSONArray();
    private JSONArray tag_arr = new JSONArray();
    private String class_arr_json = "";
    private String tag_arr_json = "";
    private String preUpdateTime = "";
    public String now_movie_pic_ip = "";
    public int max_count = 51;
    public RecyclerView recyclerView = null;
    public MovieRecyclerViewAdapter MAdapter = null;
    public boolean is_fav = false;
    public String now_channel = "";
    public String def_agent = "";
    public String def_referer = "";
    public String p2p_init_path = "";
    public ArrayList<File> file_list = new ArrayList<File>();
    public String umeng_page_name = "movie_list";
    public String umeng_page_pra = "";
    /**
     * Current time in whole seconds, appended to page-file URLs so each request URL differs.
     */
    public String formattedDate = "";
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MovieFragment() {

    }

    /**
     * 视图树监听器
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // The handler adds this listener before each refresh, so after the next layout pass the
        // host gets "get_first" once. The listener then removes itself so later layouts do not
        // repeat the call.
        @Override
        public void onGlobalLayout() {

            if (mListener != null) {
                mListener.onFMovieListFragmentInteraction("get_first");
            }
            //移除
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The RuntimeException thrown for a host without the interface is caught right here.
        // Attaching therefore goes on, with only a log line through MainActivity and mListener
        // left null.
        try {
            if (context instanceof OnMovieListFragmentInteractionListener) {
                mListener = (OnMovieListFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnMovieListFragmentInteractionListener");
            }
        }catch(Exception e){
            ((MainActivity)getActivity()).show_log("onAttach Exception:", e.getMessage());
        }
    }

    /**
     * This older overload only delegates, so the Context overload above is the one that sets the
     * listener.
     */
    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives formattedDate a value before any load runs.
        get_rnd_time();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments bundle must be set, and the string values read here and later tested with
        // isEmpty must be non-null, such as now_tag, now_class, m_selected, now_channel, both
        // array JSONs and pwd.
        Bundle bundle = getArguments();
        bonus_id = bundle.getString("bonus_id");
        is_Login = bundle.getBoolean("is_Login");
        isTW=bundle.getBoolean("isTW");
        userid = bundle.getString("userid");
        // Encoded once here, as it goes into the params
        pwd = URLEncoder.encode(bundle.getString("pwd"));
        nick = bundle.getString("nick");
        mDevice_serial = bundle.getString("mDevice_serial");
        mDevice_imsi = bundle.getString("mDevice_imsi");
        mColumnCount = bundle.getInt("mColumnCount");
        base_width = bundle.getInt("base_width");
        base_height = bundle.getInt("base_height");
        base_width2 = bundle.getInt("base_width2");
        base_height2 = bundle.getInt("base_height2");
        base_width3 = bundle.getInt("base_width3");
        base_height3 = bundle.getInt("base_height3");
        now_page = bundle.getInt("m_now_page");
        now_class = bundle.getString("m_now_class");
        now_tag = bundle.getString("m_now_tag");
        now_av= bundle.getString("m_now_av");
        m_selected = bundle.getString("m_selected");
        m_now_sop=bundle.getString("m_now_sop");
        now_channel = bundle.getString("now_channel");
        if(pre_class!=now_class){
            pre_class=now_class ;
            is_same_class = false;
        }
        s_width = bundle.getInt("s_width");
        s_height = bundle.getInt("s_height");
        // Both branches give the same result, the screen width minus 20 split evenly. For example
        // s_width 1080 and 2 columns give (1080-20)/2 = 530.
        if(mColumnCount<=1){
            c_width=(s_width-20) / mColumnCount;
        }else{
            c_width=(s_width-20) / mColumnCount;
        }
        // Keeps the base aspect ratio, multiplying before dividing so integer division loses less.
        // With 530, 273 and 190 that is 144690/190 = 761.
        c_height=c_width * base_height/base_width;
        // When the key is absent, the header value stays "" and is still sent as an empty header.
        if(bundle.containsKey("def_agent")){
            def_agent=bundle.getString("def_agent");
        }
        if(bundle.containsKey("def_referer")){
            def_referer=bundle.getString("def_referer");
        }

        m_change_pList=bundle.getBoolean("m_change_pList");
        m_change_cList=bundle.getBoolean("m_change_cList");
        mapi_url=bundle.getString("mapi_url");
        mbase_url=bundle.getString("mbase_url");
        now_movie_pic_ip=bundle.getString("now_movie_pic_ip");
        class_arr_json=bundle.getString("class_arr_json");
        tag_arr_json=bundle.getString("tag_arr_json");
        try {
            // Drops any text before the first "{" and after the last "}" before parsing. A
            // non-empty value must contain both braces, because only JSONException is caught here.
            if (!class_arr_json.isEmpty()) {
                class_arr_json = class_arr_json.substring(class_arr_json.indexOf("{"),class_arr_json.lastIndexOf("}")+1);
                JSONObject dss_json = new JSONObject(class_arr_json);
                // On a parse failure class_arr keeps its earlier empty array, and class lookups
                // then fall back to the default page file.
                class_arr= dss_json.getJSONArray("arr");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!tag_arr_json.isEmpty()) {
                tag_arr_json = tag_arr_json.substring(tag_arr_json.indexOf("{"),tag_arr_json.lastIndexOf("}")+1);
                JSONObject dss_json = new JSONObject(tag_arr_json);
                tag_arr= dss_json.getJSONArray("arr");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each mode needs its own query value: a tag for Tag_List, search text for Searched, and a
        // class for every other mode. Favorite needs none and only marks the items as favorites.
        boolean is_pra_empty=false;
        is_fav=false;
        if("Tag_List".equals(m_now_sop)){
            if(now_tag.isEmpty()){
                is_pra_empty=true;
            }
        }else if("Searched".equals(m_now_sop)){
            if(m_selected.isEmpty()){
                is_pra_empty=true;
            }
        }else if("Favorite".equals(m_now_sop)){
            is_fav=true;
        }else{
            if(now_class.isEmpty()){
                is_pra_empty=true;
            }
        }
        //View
        if(mColumnCount==1){
            view = inflater.inflate(R.layout.fragment_movie_one_list, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_movie_list, container, false);
        }
        // With no query value nothing loads and no adapter is set. The progress dialog is
        // dismissed only if a listener is present.
        if(is_pra_empty){
            ((MainActivity)getActivity()).show_log("now_pra ",m_now_sop+" pra is empty!");
            if (mListener != null) {
                ((MainActivity)getActivity()).progressBar.dismiss();
            }
        }else{
            int now_item_size = ITEMS.size();
            if(now_item_size>0){
                is_clear=true;
            }
            // The thread starts before the adapter is attached, but handler posts to the main
            // thread. Its message cannot run until onCreateView returns, so MAdapter is set by
            // then, provided the root view is a RecyclerView.
            new Thread(runnable).start();
            if(is_pra_empty){
                ((MainActivity)getActivity()).show_log("now_pra ",m_now_sop+" pra is empty!");
            }else{
                // Set the adapter
                if (view instanceof RecyclerView) {
                    Context context = view.getContext();
                    recyclerView = (RecyclerView) view;
                    ((SimpleItemAnimator)recyclerView.getItemAnimator())
                            .setSupportsChangeAnimations(false);
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    if (mColumnCount <= 1) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    } else {
                        recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
                    }
                    // ITEMS is passed by reference, so the handler's clear and addAll are what the
                    // list displays.
                    MAdapter=new MovieRecyclerViewAdapter(ITEMS, mListener, (MainActivity)getActivity(), isTW,mColumnCount,def_agent,def_referer);
                    recyclerView.setAdapter(MAdapter);
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        /**
                         * 这三个状态是定义在RecyclerView的 滚动状态
                         * RecyclerView.SCROLL_STATE_DRAGGING 用户正在拖动
                         * RecyclerView.SCROLL_STATE_SETTLING 动画 正在结束
                         * 在拖动后、动画仍在结束时 判定为真实滚动
                         * */
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Dragging and settling both count as scrolling, and the flag drops
                            // back to false only at SCROLL_STATE_IDLE; sIsScrolling is public for
                            // other code to read.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                //滚动中
                                sIsScrolling = true;
                            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                //滚动结束
                                if (sIsScrolling) {
                                    sIsScrolling = false;
                                }
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }
                    });
                }
            }
        }
        return view;
    }
    /**
     * 連接資料伺服器
     */
    public void conn_host(){
        // Posts an empty body to mapi_url and throws away the reply.
        String pra="";
        sendGet(mapi_url,pra);
    }

    public void get_rnd_time() {
        // Milliseconds are cut to whole seconds by integer division, for example 123456789 ms
        // becomes "123456".
        long unixSeconds = System.currentTimeMillis() / 1000L;
        formattedDate = String.valueOf(unixSeconds);
    }

    /**
     * Runs on the worker thread. Searched and Favorite post form parameters to mapi_url through
     * sendGet. Every other mode builds a page-file path and asks MainActivity for it, first
     * through getMovDataFile and then through its own sendGet.
     */
    public void get_movie_list() {
        MainActivity main = (MainActivity) getActivity();
        if (main == null) {
            // The screen was left: there is no list to load for
            return;
        }
        String pra="";
        String url_pra="";
        String mov_kind="";
        String url_path="data/mov/mov_list/";
        String mov_list_file_name="";
        String channel_dir="";
        // A channel adds one directory level, so channel "x" makes the path
        // data/mov/mov_list/x/class.
        if(!now_channel.isEmpty()) {
            channel_dir = now_channel + "/";
        }
        if(m_now_sop.equals("Searched")){
            // The converted text is written back into m_selected, so a repeat load converts it
            // again.
            m_selected = main.jChineseConvertor.t2s(m_selected);
            try {
                pra="op=list&class="+ URLEncoder.encode(now_class, "UTF-8");
                pra+="&sop=Searched&searched="+URLEncoder.encode(m_selected, "UTF-8")+"&now_channel="+now_channel+"&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if(m_now_sop.equals("Favorite")){
            pra="op=list&sop=Favorite&now_channel="+now_channel+"&";
        }else{
            try {
                if("Tag_List".equals(m_now_sop)){
                    pra="op=list&sop=Tag_List&tag="+now_tag+"&now_channel="+now_channel+"&";
                    mov_kind="tag";
                    url_path=url_path+channel_dir+mov_kind;
                    mov_list_file_name="tm_t"+now_tag+"_p";
                }else if("AV_List".equals(m_now_sop)){
                    // AV_List sends the Tag_List operation with now_av as the tag, but reads its
                    // page files from the "av" folder with the "tm_a" prefix.
                    pra="op=list&sop=Tag_List&tag="+now_av+"&now_channel="+now_channel+"&";
                    mov_kind="av";
                    url_path=url_path+channel_dir+mov_kind;
                    mov_list_file_name="tm_a"+now_av+"_p";
                }else{
                    // For the default class the file is tm_cNew_p<page>.json. Otherwise the loop
                    // keeps the id of the last entry whose name matches. For example a match with
                    // id 7 on page 2 gives tm_c7_p2.json, and no match falls back to tm_cNew_p.
                    mov_kind="class";
                    now_class_id="";
                    pra="op=list&class="+ URLEncoder.encode(now_class, "UTF-8");
                    pra+="&now_channel="+now_channel+"&";
                    url_path=url_path+channel_dir+mov_kind;
                    mov_list_file_name="tm_c";
                    if(now_class.equals("最新上架")){
                        mov_list_file_name+="New_p";
                    }else{
                        int arr_len = class_arr.length();
                        for(int i=0;i<arr_len;i++){
                            JSONObject now_class_arr = new JSONObject();
                            now_class_arr = class_arr.getJSONObject(i);
                            String now_title = now_class_arr.getString("name");
                            if (now_title.equals(now_class)) {
                                now_class_id = now_class_arr.getString("id");
                            }
                        }
                        if(now_class_id.isEmpty()){
                            mov_list_file_name+="New_p";
                        }else{
                            mov_list_file_name+=now_class_id+"_p";
                        }
                    }
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if(now_times<=retry_times) {
                    now_times++;
                    try {
                        Thread.sleep(100);
                        get_movie_list();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        String result="";
        if(m_now_sop.equals("Searched")){
            pra+="now_page="+now_page+"&bonus_id="+bonus_id+"&";
            Log.i("murl:",mapi_url+"?"+pra);
            result=sendGet(mapi_url,pra);
        }else if(m_now_sop.equals("Favorite")){
            // Only these parameters carry userid and pwd; pwd was URL-encoded in onCreateView.
            pra+="now_page="+now_page+"&bonus_id="+bonus_id+"&userid="+userid+"&pwd="+pwd+"&";
            // Both the log line and umeng_page_pra replace the password value with ***.
            Log.i("murl:",mapi_url+"?"+pra.replace("&pwd="+pwd+"&","&pwd=***&"));
            umeng_page_pra=pra.replace("&pwd="+pwd+"&","&pwd=***&");
            result=sendGet(mapi_url,pra);
        }else{
            // Completes the file name with the page number and ".json", for example tm_tA_p3.json
            // for tag A on page 3.
            mov_list_file_name+=now_page+".json";
            url_pra = url_path +"/"+mov_list_file_name;
            umeng_page_pra = url_pra;
            get_rnd_time();
            String now_url = mbase_url + "/" + url_pra + "?t" + formattedDate;
            result = main.getMovDataFile("",mov_kind,mov_list_file_name);
            // The network is used only when the MainActivity lookup returns an empty string.
            if (result.isEmpty()) {
                result = main.sendGet(now_url, "");
            }
        }

        // Slashes and ampersands become underscores, so data/mov/x becomes data_mov_x.
        umeng_page_pra=umeng_page_pra.replace("/","_").replace("&","_");

        String res="";
        String msg="";
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An empty result leaves loaded_items as it was, so the handler shows the previous page
        // from this fragment, or nothing.
        if(!result.isEmpty()) {
            //判斷是否有回傳資料

            try {

                json_read = new JSONObject(result);
                res = json_read.getString("res");
                if(!json_read.isNull("msg")) {
                    msg = json_read.getString("msg");
                }
                // Only res "100" is read as success; any other code passes the server's msg to
                // MainActivity.show_msg.
                if (res.equals("100")) {

                    now_page_count = json_read.getInt("now_page_count");
                    total_count = json_read.getInt("total_count");
                    total_page = json_read.getInt("total_page");
                    json_arr = json_read.getJSONArray("arr");

                    int arr_len = json_arr.length();
                    //classname          類別
                    //SPCode             代碼
                    //SPName             片名
                    //cover              封面圖檔位置
                    // Made here and shown on the main thread, which the list reads ITEMS on
                    int now_item_size = loaded_items.size();
                    // Cleared before refilling so that a repeated load replaces the page instead
                    // of adding to it.
                    if(now_item_size>0){
                        loaded_items.clear();
                    }
                    // createDummyItem returns null for an entry that is missing a field, and
                    // addItem skips it, so loaded_items can be shorter than arr.
                    for(int i=0;i<arr_len;i++){
                        addItem(createDummyItem(i));
                    }
                }else{
                    main.show_msg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that does not parse reloads the whole list after 100 ms while the shared
                // budget lasts.
                if(now_times<=retry_times) {
                    now_times++;
                    try {
                        Thread.sleep(100);
                        get_movie_list();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created during field setup, which happens on the main thread, so its messages run on the
     * main looper. The "value" string in the message is never read.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String result = bundle.getString("value");
            //監聽視圖樹
            view.getViewTreeObserver()
                    .addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            try {
                // Copies the worker's result into the adapter's list, then refreshes every row.
                ITEMS.clear();
                ITEMS.addAll(loaded_items);
                MAdapter.notifyDataSetChanged();
                Thread.sleep(500);
                if (mListener != null) {
                    // total_page is 0 before any reply and is set only from the server, so false
                    // goes out only when the server reports a negative page count.
                    if (total_page >= 0) {
                        mListener.onGetMovieDataInteraction(m_change_pList,now_page, now_page_count, total_count, total_page);
                    } else {
                        mListener.onGetMovieDataInteraction(false,now_page, now_page_count, total_count, total_page);
                    }
                }
            } catch (Exception e) {
                Log.e("Mov Changed","ERROR"+e);
                e.printStackTrace();
            }
        }
    };
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // Resets the shared retry budget for each fresh load.
            retry_times = 3;
            now_times = 1;
            get_movie_list();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value","请求结果");
            msg.setData(data);
            // The message is sent whether or not loading succeeded, so the handler runs exactly
            // once per load.
            handler.sendMessage(msg);

        }
    };

    /**
     * Returns a fragment with no arguments; onCreateView needs a bundle set first.
     */
    public MovieFragment newInstance(){
        MovieFragment fragment = new MovieFragment();
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    private void addItem(DummyItem item) {
        if (item != null) {
            loaded_items.add(item);
        }
    }

    private DummyItem createDummyItem(int position) {
        try {
            now_json_arr = json_arr.getJSONObject(position);
            // Gives each item a position number that runs on across pages. For example page 3, 50
            // per page and position 4 give (3-1)*50+4 = 104.
            int view_id=(now_page-1)*now_page_count+position;

            // Html.fromHtml turns markup and entities in the class name and title into plain text,
            // and the cover path is prefixed with now_movie_pic_ip. Any missing key returns null
            // instead.
            return new DummyItem(String.valueOf(view_id), now_channel, now_json_arr.getString("ClassID"), Html.fromHtml(now_json_arr.getString("classname")).toString(),now_json_arr.getString("SPCode"), Html.fromHtml(now_json_arr.getString("SPName")).toString(), now_movie_pic_ip + now_json_arr.getString("cover"), now_json_arr.getString("StartDate"), now_json_arr.getString("is_Free"), is_fav,c_width,c_height);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMovieListFragmentInteractionListener {
        /**
         * Called with "get_first" from the layout listener after each refresh.
         */
        void onFMovieListFragmentInteraction(String id);
        void onMovieListFragmentInteraction(String id,DummyItem item);
        /**
         * Called from the handler with the paging values parsed from the reply.
         */
        void onGetMovieDataInteraction(boolean m_change_pList,int now_page,int now_page_count,int total_count,int total_page);
    }

    /**
     * A dummy item representing a piece of content.
     */
    public class DummyItem {
        public final String id;
        public final boolean is_fav;
        public final String now_channel;
        public final String classname;
        public final String SPCode;
        public final String SPName;
        public final String cover;
        public final String StartDate;
        public final String is_Free;
        public final String ClassID;
        public final int c_width;
        public final int c_height;
        public DummyItem(String id,String now_channel,String ClassID,String classname,String SPCode, String SPName,String cover,String StartDate,String is_Free,boolean is_fav,int c_width,int c_height){
            this.id = id;
            this.now_channel=now_channel;
            this.classname = classname;
            this.SPCode = SPCode;
            this.ClassID = ClassID;
            this.SPName = SPName;
            this.cover = cover;
            this.StartDate = StartDate;
            this.is_Free = is_Free;
            this.is_fav=is_fav;
            this.c_width=c_width;
            this.c_height=c_height;
        }
        @Override
        public String toString() {
            return SPName;
        }
    }
    /**
     * setDoOutput(true) turns the URLConnection request into a POST, with the UTF-8 body written
     * before connect. Each response line is prefixed with a newline, so lines "a" and "b" give
     * "\na\nb", which JSONObject still parses.
     */
    public String sendGet(String url, String parmas) {
        String result = "";
        BufferedReader in = null;
        // The params go in a POST body, not in the URL
        String urlName=url;
        try{
            // 设置URL
            URL realUrl = new URL(urlName);
            // 打开请求连接
            try{
            URLConnection connection = realUrl.openConnection();
            // 设置請求的頭
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", def_agent);
            connection.setRequestProperty("Referer", def_referer);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.getOutputStream().write(parmas.getBytes("UTF-8"));
            // 建立實際的連接
            connection.connect();
            // 获取所有响应頭字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应頭字段
            for (String key : map.keySet()) {
            }
            // 定義 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += "\n" + line;
            }
            }catch(IOException e){
                // A failed connection or read starts a nested get_movie_list under the shared
                // budget. The nested call parses its own reply, while this call still returns
                // whatever it read, often "".
                if (now_times <= retry_times) {
                        try {
                            Log.i("SG IOExcep:",String.valueOf(now_times));
                            now_times++;
                            Thread.sleep(500);
                            get_movie_list();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                Log.e("MovieFragment", "get movie list fail!" + e);
            }
        } catch (MalformedURLException e) {
            // A malformed URL, for example an empty mapi_url, goes down the same nested-reload
            // path.
            if (now_times <= retry_times) {
                    try {
                        Log.i("SG MalformedExcep:",String.valueOf(now_times));
                        now_times++;
                        Thread.sleep(500);
                        get_movie_list();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            Log.e("MovieFragment", "get movie list fail!" + e);
        } finally {
            try {
                // The reader is null when the failure came before the input stream opened, so it
                // is closed only if it was created.
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }

}
