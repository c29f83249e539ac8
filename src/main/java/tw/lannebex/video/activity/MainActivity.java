/*
 * Starts the app by choosing one server line at random from a string resource. It then fetches the
 * app settings from that line and swaps fragments among three areas: the movie list with its
 * filter bar, the movie view, and the member pages. Fragments report back through the listener
 * callbacks, which route their actions to shared handlers such as common_action and
 * onMemberFragmentInteraction. The shared state is settings, member, is_Login and the m_now_*
 * fields, and make_bundle packs it into the arguments of each fragment it opens. Requests run on
 * the calling thread and give "" on failure, so each parse of a reply is guarded.
 */
package tw.lannebex.video.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jcc.JChineseConvertor;
import tw.lannebex.video.R;
import tw.lannebex.video.fragment.BankInfoFragment;
import tw.lannebex.video.fragment.BuyPointFragment;
import tw.lannebex.video.fragment.BuyPointRecordFragment;
import tw.lannebex.video.fragment.BuyVIPRecordFragment;
import tw.lannebex.video.fragment.ChgToCashFragment;
import tw.lannebex.video.fragment.ForgetPwdFragment;
import tw.lannebex.video.fragment.JoinUsFragment;
import tw.lannebex.video.fragment.LoginFragment;
import tw.lannebex.video.fragment.MemberFragment;
import tw.lannebex.video.fragment.ModifiedMDataFragment;
import tw.lannebex.video.fragment.MovieFragment;
import tw.lannebex.video.fragment.MovieViewFragment;

/**
 * The app's start and the host of every fragment: it reads the server lines, asks the server for the
 * app's settings, shows the movie lists, the movie view and the member pages, and carries out what
 * the fragments ask of it.
 */
public class MainActivity extends AppCompatActivity implements
        LoginFragment.OnLoginFragmentInteractionListener,
        JoinUsFragment.OnJoinUsFragmentInteractionListener,
        ForgetPwdFragment.OnForgetPwdFragmentInteractionListener,
        MemberFragment.OnMemberFragmentInteractionListener,
        ModifiedMDataFragment.OnModifiedMDataFragmentInteractionListener,
        BankInfoFragment.OnBankInfoFListener,
        ChgToCashFragment.OnChgToCashFListener,
        BuyPointFragment.OnBuyPointFragmentInteractionListener,
        BuyPointRecordFragment.OnBuyVIPRecordFragmentInteractionListener,
        BuyVIPRecordFragment.OnBuyVIPRecordFragmentInteractionListener,
        MovieFragment.OnMovieListFragmentInteractionListener,
        MovieViewFragment.OnMovieViewFragmentInteractionListener {

    /**
     * Heads the class spinner and is the starting m_now_class; show_movie_list passes it on like
     * any class name from the server.
     */
    public static final String NEW_CLASS = "最新上架";
    /**
     * Used by s2t and show_msg to convert text when isTW is true.
     */
    public JChineseConvertor jChineseConvertor;
    // lines
    public List<String> allLine;
    public ArrayAdapter<String> adapter_line;
    /**
     * Fixed-size list read from R.array.all_Line_array; the array needs at least one entry,
     * because Random.nextInt below needs a positive bound.
     */
    public List<String> all_Line_url;
    /**
     * Last valid index into all_Line_url, so a three-entry array gives 2.
     */
    public int line_max = 0;
    /**
     * Index of the line picked in onCreate, from 0 to line_max.
     */
    public int rand_idx_line = 0;
    public boolean is_line_create = true;
    /**
     * The chosen line; getMovDataFile and open_web build URLs on it, and api_url is this value
     * followed by base_uri.
     */
    public String base_url = "";
    public String base_uri = "/api.php";
    public String api_url = "";
    /**
     * Not cancelable, so the user waits until the list reports data through
     * onFMovieListFragmentInteraction or onGetMovieDataInteraction.
     */
    public ProgressDialog progressBar;
    // the app's settings, as the server gives them
    public JSONObject settings = new JSONObject();
    /**
     * True only when the default locale equals zh_TW exactly; it decides whether spinner items and
     * toasts are converted by s2t.
     */
    public boolean isTW = false;
    // the member, as the login answer gives it
    public boolean is_Login = false;
    /**
     * Replaced by the "arr" object of a successful login and emptied on logout; its userid and pwd
     * are sent again by fav_mov and reload_member.
     */
    public JSONObject member = new JSONObject();
    /**
     * Copied from the login answer, "N" when absent or logged out; make_bundle passes it on as is.
     */
    public String is_monthly = "N";
    // the movie list now shown
    public String m_now_sop = "";
    public String m_now_class = NEW_CLASS;
    public String m_now_tag = "";
    public String m_selected = "";
    /**
     * One-based page number; the page spinner's position is this minus one.
     */
    public int m_now_page = 1;
    /**
     * Empty here; it is appended to the settings query and, when not empty, becomes a path segment
     * in getMovDataFile.
     */
    public String now_channel = "";
    /**
     * Index into the stream host array, set by the view's change_rnd_ip_sn action and handed to
     * later fragments in make_bundle.
     */
    public int rnd_ip_sn = 0;
    public int now_play_method_sn = 0;
    private Spinner sel_movie_class, sel_movie_tag, sel_movie_page;
    /**
     * Start empty, so if settings fail the class and tag spinners hold only their heading entries.
     */
    private JSONArray class_arr = new JSONArray();
    private JSONArray tag_arr = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments make some of their requests on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);
        jChineseConvertor = JChineseConvertor.getInstance();
        // isTW and jChineseConvertor must be set before load_settings, since set_spinner reads
        // both.
        isTW = Locale.TAIWAN.equals(Locale.getDefault());
        all_Line_url = Arrays.asList(getResources().getStringArray(R.array.all_Line_array));
        line_max = all_Line_url.size() - 1;
        // nextInt(line_max + 1) returns 0 to line_max; with three lines it is nextInt(3), so each
        // line is equally likely.
        rand_idx_line = new Random().nextInt(line_max + 1);
        base_url = all_Line_url.get(rand_idx_line);
        // For a line L this gives L/api.php; it must be set before load_settings sends its first
        // request.
        api_url = base_url + base_uri;
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(false);
        progressBar.setMessage(getString(R.string.data_loading));

        sel_movie_class = (Spinner) findViewById(R.id.sel_movie_class);
        sel_movie_tag = (Spinner) findViewById(R.id.sel_movie_tag);
        sel_movie_page = (Spinner) findViewById(R.id.sel_movie_page);
        // Removes the movie view and shows the list area again.
        findViewById(R.id.movie_home).setOnClickListener(v -> close_movie_view());
        findViewById(R.id.member_home).setOnClickListener(v -> show_member_home());
        // Goes through the member handler, which asks for login first when no one is logged in.
        findViewById(R.id.menu_love_mov).setOnClickListener(v -> onMemberFragmentInteraction("showFavoriteMovieList", ""));
        ((EditText) findViewById(R.id.sel_movie)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Search and Done keys run the search; returning true consumes the key so
                // the keyboard action goes no further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // A search keeps the current class, clears the tag, and starts at page 1.
                    show_movie_list("Searched", m_now_class, "", v.getText().toString().trim(), 1);
                    return true;
                }
                return false;
            }
        });
        // The settings request runs synchronously on this thread, which the thread policy set
        // above allows.
        load_settings();
    }

    /**
     * Asks the current line for the app's settings and shows the first page of the newest movies.
     */
    public void load_settings() {
        // Runs on the calling thread; a failed request returns "", which the parse below rejects.
        String body = sendGet(api_url, "op=app_setting&now_channel=" + now_channel + "&");
        try {
            // The "class_arr_json" and "tag_arr_json" settings are strings that hold JSON objects,
            // each with an "arr" array.
            settings = new JSONObject(body.trim()).getJSONObject("data");
            class_arr = new JSONObject(settings.getString("class_arr_json")).getJSONArray("arr");
            tag_arr = new JSONObject(settings.getString("tag_arr_json")).getJSONArray("arr");
        } catch (JSONException e) {
            // On failure, settings, class_arr and tag_arr keep whatever they already held; on the
            // first call that is empty, so only the headings are shown.
            show_log("load_settings", "no settings from " + api_url + ": " + e);
        }
        List<String> classes = new ArrayList<>();
        // Spinner position 0 is the newest-movies entry, so server class i sits at position i + 1.
        classes.add(NEW_CLASS);
        for (int i = 0; i < class_arr.length(); i++) {
            classes.add(class_arr.optJSONObject(i).optString("name"));
        }
        List<String> tags = new ArrayList<>();
        // The tag heading takes position 0, so tag position p maps to tag_arr entry p - 1.
        tags.add(getString(R.string.l_Tag));
        for (int i = 0; i < tag_arr.length(); i++) {
            tags.add(tag_arr.optJSONObject(i).optString("name"));
        }
        // The callback reads from classes, not from the converted display list, so the class name
        // sent is always the text the server gave.
        set_spinner(sel_movie_class, classes, 0, (position) -> show_movie_list("", classes.get(position), "", "", 1));
        set_spinner(sel_movie_tag, tags, 0, (position) -> {
            // Picking the heading does nothing; for example, position 3 sends the id of tag_arr
            // entry 2.
            if (position > 0) {
                show_movie_list("Tag_List", m_now_class, tag_arr.optJSONObject(position - 1).optString("id"), "", 1);
            }
        });
        // Matches the class spinner's selection 0, so both start on the newest movies.
        show_movie_list("", NEW_CLASS, "", "", 1);
    }

    interface OnPick {
        void pick(int position);
    }

    // Fills a spinner; only a user's pick reaches on_pick.
    private void set_spinner(Spinner spinner, List<String> items, int selected, OnPick on_pick) {
        // Only the displayed text is converted; s2t keeps order, so positions still index the
        // caller's own list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item1, isTW ? s2t(items) : items);
        adapter.setDropDownViewResource(R.layout.spinner_item2);
        // Held in a one-element array so the anonymous listener can change it.
        final boolean[] is_first = {true};
        // Detaching the old listener first keeps it from firing for the new adapter and selection.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(adapter);
        // The spinner still reports this selection once through onItemSelected, and is_first
        // swallows that report.
        spinner.setSelection(selected, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call reports the selection made here.
                if (is_first[0]) {
                    is_first[0] = false;
                    // A first report at a different position is a real pick and is passed through.
                    if (position == selected) {
                        return;
                    }
                }
                on_pick.pick(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds a new list in the same order, so each index still matches the source list.
     */
    private List<String> s2t(List<String> items) {
        List<String> out = new ArrayList<>();
        for (String s : items) {
            out.add(jChineseConvertor.s2t(s));
        }
        return out;
    }

    /**
     * Shows a page of movies: sop "" (a class), "Tag_List", "Searched" or "Favorite".
     */
    public void show_movie_list(String sop, String now_class, String tag, String selected, int page) {
        // The favourites list needs a member; the "LoginFirsh" action shows a message and opens
        // the login page.
        if ("Favorite".equals(sop) && !is_Login) {
            onMemberFragmentInteraction("LoginFirsh", "");
            return;
        }
        // True when any of sop, class, tag or search text differs from the last call, or when page
        // is 1. Picking page 3 of the same list gives false, so the page spinner is not rebuilt.
        boolean change_pList = !(sop.equals(m_now_sop) && now_class.equals(m_now_class) && tag.equals(m_now_tag)
                && selected.equals(m_selected)) || page == 1;
        // Stored before the fragment is made, because the page spinner callback and fav_mov read
        // these fields to reload the same list.
        m_now_sop = sop;
        m_now_class = now_class;
        m_now_tag = tag;
        m_selected = selected;
        m_now_page = page;
        Bundle bundle = make_bundle();
        bundle.putString("m_now_sop", sop);
        bundle.putString("m_now_class", now_class);
        bundle.putString("m_now_tag", tag);
        bundle.putString("m_now_av", "");
        bundle.putString("m_selected", selected);
        bundle.putInt("m_now_page", page);
        // The list fragment hands this flag back through onGetMovieDataInteraction to decide
        // whether the page spinner is rebuilt.
        bundle.putBoolean("m_change_pList", change_pList);
        bundle.putBoolean("m_change_cList", false);
        // Dismissed when the list reports data.
        progressBar.show();
        show_fragment(R.id.movie_list_content, new MovieFragment(), bundle);
    }

    // The settings that the pages read as text: each is there, empty, when the server gave none.
    private static final String[] SETTING_KEYS = ("bonus_id def_agent def_referer mservice_info mservice_info_name"
            + " mapp_service_info mapp_service_info_name service_web service_web_name service_web_open service_skype_url"
            + " mservice_url has_member_ad member_ad_url is_auto_finish_join lastest_basedata_dt is_buy_point is_buy_vip"
            + " is_buy_game_point is_change_to_cash is_change_to_cash_record is_contact_form is_show_set_bankinfo"
            + " bonus_ad_url free_bonus free_msg free_movie free_start_time free_end_time play_method_str pay_kind_str"
            + " pay_location_str def_pay_rate buy_point_msg bp_active_msg bp_ad_url has_bp_ad interface_base_url"
            + " pay_result pay_status_msg bank_name_arr bank_location_str chg_to_point_msg has_mv_ad mv_ad_url"
            + " is_show_tvInfo def_p2p_url p2p_btn_name test_speed_line_str use_p2p_msg use_wowza_msg class_arr_json"
            + " tag_arr_json now_movie_pic_ip flash_host_ip_arr").split(" ");

    /**
     * The arguments every fragment reads: the settings, the member, the device and the lines.
     */
    public Bundle make_bundle() {
        // Every setting key starts as "" and put_all overwrites the ones the server sent, so pages
        // can read any key as text without a null check.
        Bundle bundle = new Bundle();
        for (String key : SETTING_KEYS) {
            bundle.putString(key, "");
        }
        put_all(bundle, settings);
        // Member values go in after settings, so a key present in both takes the member's value;
        // the explicit puts below override both.
        put_all(bundle, member);
        // Read on each call, so a bundle made after rotation carries the new width and height.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        bundle.putInt("s_width", dm.widthPixels);
        bundle.putInt("s_height", dm.heightPixels);
        bundle.putInt("mColumnCount", 2);
        bundle.putInt("base_width", 190);
        bundle.putInt("base_height", 273);
        bundle.putInt("base_width2", 800);
        bundle.putInt("base_height2", 533);
        bundle.putInt("base_width3", 800);
        bundle.putInt("base_height3", 533);
        bundle.putBoolean("isTW", isTW);
        bundle.putBoolean("is_Login", is_Login);
        bundle.putString("appVersionCode", "1.0");
        bundle.putString("mDevice_serial", android.os.Build.SERIAL);
        bundle.putString("mDevice_imsi", "");
        bundle.putString("mapi_url", api_url);
        bundle.putString("mbase_url", base_url);
        bundle.putString("base_url", base_url);
        bundle.putString("now_channel", now_channel);
        bundle.putString("userid", member.optString("userid"));
        bundle.putString("pwd", member.optString("pwd"));
        bundle.putString("nick", member.optString("nickname"));
        bundle.putString("email", member.optString("email"));
        bundle.putString("phone", member.optString("phone"));
        // Adds the two point balances, each 0 when missing; for example, apoint 30 and bpoint 5
        // give "35".
        bundle.putString("point", String.valueOf(member.optInt("apoint") + member.optInt("bpoint")));
        bundle.putString("is_monthly", is_monthly);
        // "N" when the login answer has no is_lifetime.
        bundle.putString("is_lifetime", member.optString("is_lifetime", "N"));
        bundle.putString("monthly_end_date", member.optString("monthly_end_date"));
        bundle.putInt("rnd_ip_sn", rnd_ip_sn);
        bundle.putInt("now_play_method_sn", now_play_method_sn);
        return bundle;
    }

    // Copies a JSON object's values into a bundle by their types.
    private void put_all(Bundle bundle, JSONObject json) {
        // Each key keeps its JSON type only for Boolean and Integer; org.json numbers kept as Long
        // or Double, nested arrays and objects, and JSONObject.NULL all become text through
        // String.valueOf. For example, a host array becomes its JSON text.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
    }

    private void show_fragment(int container, Fragment fragment, Bundle bundle) {
        // Arguments must be set before the commit; the fragment reads them once it is attached.
        fragment.setArguments(bundle);
        // replace drops whatever fragment held the container, and commitAllowingStateLoss lets
        // this run even after the activity state is saved.
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
        // Hides the other two areas so only the new fragment's area shows.
        show_content(container);
    }

    // Shows one of the three areas: the movie list (with its bar), the movie view or the member pages.
    private void show_content(int container) {
        // Exactly one of the three areas is visible after each call; the list area includes the
        // filter bar.
        findViewById(R.id.ll_main_view).setVisibility(container == R.id.movie_list_content ? View.VISIBLE : View.GONE);
        findViewById(R.id.movie_view_content).setVisibility(container == R.id.movie_view_content ? View.VISIBLE : View.GONE);
        findViewById(R.id.member_content).setVisibility(container == R.id.member_content ? View.VISIBLE : View.GONE);
    }

    private void show_member_home() {
        if (is_Login) {
            show_fragment(R.id.member_content, new MemberFragment(), make_bundle());
        } else {
            show_fragment(R.id.member_content, new LoginFragment(), make_bundle());
        }
    }

    // ----- what the fragments call -----

    public String sendGet(String url, String params) {
        // params are added after a "?" unless they are empty.
        return send(url, params, false);
    }

    // For requests that carry a password: the params go in the body of a POST, not in the URL.
    public String sendPost(String url, String params) {
        return send(url, params, true);
    }

    private String send(String url, String params, boolean post) {
        // Each line read gets a "\n" appended, so a body always ends with a newline and callers
        // trim it before parsing.
        StringBuilder result = new StringBuilder();
        try {
            // A caller with a whole URL passes no params.
            HttpURLConnection connection = (HttpURLConnection) new URL(post || params.isEmpty() ? url : url + "?" + params).openConnection();
            // Connect times out after 5 seconds and read after 10 seconds; both waits fall on the
            // calling thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Before settings load these headers are empty strings, since optString gives "" for a
            // missing key.
            connection.setRequestProperty("user-agent", settings.optString("def_agent"));
            connection.setRequestProperty("Referer", settings.optString("def_referer"));
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body must be written before getInputStream, which sends the request and
                // waits for the answer.
                connection.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line).append("\n");
            }
            in.close();
        } catch (Exception e) {
            Log.e("sendGet", url + " failed: " + e);
            // Any failure, whether a bad URL, a timeout or an HTTP error status, yields "", and
            // callers treat that as an unparseable answer.
            return "";
        }
        return result.toString();
    }

    public void show_log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" rather than throwing.
        Log.i(tag, String.valueOf(msg));
    }

    public void show_msg(final String msg) {
        // Posted to the UI thread, so it can be called from any thread.
        runOnUiThread(() -> Toast.makeText(this, isTW ? jChineseConvertor.s2t(msg) : msg, Toast.LENGTH_LONG).show());
    }

    public void JoinUsDailog(String title, String msg, String button) {
        // The button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
    }

    /**
     * The kept copy of a static movie-data file of the current line: kind "view" is under
     * /data/mov/mov_view/, any other kind under /data/mov/mov_list/[channel/]kind/. It is fetched and
     * kept on first use; "" when it can't be had.
     */
    public String getMovDataFile(String dir, String kind, String name) {
        // With an empty channel, kind "list", dir "a" and name "b.json", the path is
        // /data/mov/mov_list/list/a/b.json; with kind "view" and dir "x", it is
        // /data/mov/mov_view/x/b.json.
        String channel_dir = now_channel.isEmpty() ? "" : now_channel + "/";
        String path = "view".equals(kind) ? "/data/mov/mov_view/" + channel_dir + dir + "/" + name
                : "/data/mov/mov_list/" + channel_dir + kind + "/" + (dir.isEmpty() ? "" : dir + "/") + name;
        // The leading slash of path is joined under mov_data_dir, not the filesystem root.
        File file = new File(mov_data_dir(), path);
        try {
            // A kept copy is returned with no age check; only the del_all_buffer and DelBaseData
            // actions remove it.
            if (file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            // The query is "t" followed by the current Unix seconds, so the URL changes each
            // second.
            String body = sendGet(base_url + path, "t" + System.currentTimeMillis() / 1000L);
            // Only an answer that starts with "{" is kept, so the "" from a failed request or a
            // non-JSON page is never written.
            if (!body.trim().startsWith("{")) {
                return "";
            }
            // Creates the nested folders of the path before writing the file.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            return body;
        } catch (Exception e) {
            show_log("getMovDataFile", path + ": " + e);
            return "";
        }
    }

    private File mov_data_dir() {
        // Under the app's internal files directory, cleared by delete_all on request.
        return new File(getFilesDir(), "mov_data");
    }

    // ----- the fragments' actions -----

    @Override
    public void onFMovieListFragmentInteraction(String id) {
        // The list reports "get_first" when its first data is in; other ids are ignored.
        if ("get_first".equals(id) && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    @Override
    public void onMovieListFragmentInteraction(String id, MovieFragment.DummyItem item) {
        // "mov_view" opens the movie view; any other id is handed to the change handler with the
        // item's code and name.
        if ("mov_view".equals(id)) {
            show_movie_view(item.SPCode, item.SPName, item.ClassID);
        } else {
            onMovieViewChangeInteraction(id, item.SPCode, item.SPName);
        }
    }

    @Override
    public void onGetMovieDataInteraction(boolean m_change_pList, int now_page, int now_page_count, int total_count, int total_page) {
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
        if (m_change_pList) {
            List<String> pages = new ArrayList<>();
            // Always lists at least one page, so a total_page of 0 gives a single entry "1".
            for (int i = 1; i <= Math.max(total_page, 1); i++) {
                pages.add(String.valueOf(i));
            }
            // Selects now_page - 1; a user pick at position p reloads the same list at page p + 1.
            set_spinner(sel_movie_page, pages, now_page - 1,
                    (position) -> show_movie_list(m_now_sop, m_now_class, m_now_tag, m_selected, position + 1));
        }
    }

    public void show_movie_view(String SPCode, String SPName, String class_id) {
        Bundle bundle = make_bundle();
        bundle.putString("mv_SPCode", SPCode);
        bundle.putString("mv_SPName", SPName);
        bundle.putString("class_id", class_id);
        bundle.putString("m_now_sop", m_now_sop);
        // The view gets the list state twice, as m_now_sop and m_run_sop, both holding the current
        // sop.
        bundle.putString("m_run_sop", m_now_sop);
        bundle.putString("m_now_class", m_now_class);
        bundle.putString("m_now_tag", m_now_tag);
        bundle.putString("m_now_av", "");
        bundle.putString("m_selected", m_selected);
        // "Y" when a member is logged in, "N" otherwise.
        bundle.putString("is_get_favoite_mov", is_Login ? "Y" : "N");
        show_fragment(R.id.movie_view_content, new MovieViewFragment(), bundle);
    }

    @Override
    public String onMovieViewFragmentInteraction(String action, String data, int sn) {
        // Only "play_mov" returns text; every other action returns "".
        switch (action) {
            case "play_mov":
                return play_mov(data, sn);
            case "Close_MV":
                close_movie_view();
                break;
            case "show_msg":
                show_msg(data);
                break;
            case "change_rnd_ip_sn":
                // Kept for make_bundle, so fragments opened later start on the chosen host and
                // play method.
                rnd_ip_sn = sn;
                break;
            case "change_play_method":
                now_play_method_sn = sn;
                break;
            case "changeScreenLandscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "changeScreenPortrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "do_buy_point":
            case "do_buy_vip":
                // Without a login, data is shown as a message and the login page opens; with one,
                // the action maps to the member handler's buy_point or buy_vip page.
                if (!is_Login) {
                    show_msg(data);
                    onMemberFragmentInteraction("LoginFirsh", "");
                } else {
                    onMemberFragmentInteraction("do_buy_point".equals(action) ? "buy_point" : "buy_vip", "");
                }
                break;
            default:
                show_log("onMovieViewFragmentInteraction", action);
        }
        return "";
    }

    /**
     * "<stream url>|<free seconds>": the movie's DASH manifest on the chosen stream host.
     */
    public String play_mov(String SPCode, int ip_sn) {
        try {
            // The host list is read from its JSON text; optString also turns a stored array into
            // that text, and a missing setting gives "[]".
            JSONArray hosts = new JSONArray(settings.optString("flash_host_ip_arr", "[]"));
            // An index past the end uses the last host, so with three hosts ip_sn 5 picks index 2.
            // An empty list or a negative index throws and returns "|0".
            String host = hosts.getJSONObject(Math.min(ip_sn, hosts.length() - 1)).getString("ip");
            // For host H, code A1 and a free_sec of 60, this returns
            // "H/stream/A1/manifest.mpd|60".
            return host + "/stream/" + SPCode + "/manifest.mpd|" + settings.optInt("free_sec", 0);
        } catch (JSONException e) {
            show_log("play_mov", e.toString());
            return "|0";
        }
    }

    private void close_movie_view() {
        // findFragmentById gives null when no view is open, and then only the areas are switched.
        Fragment view = getSupportFragmentManager().findFragmentById(R.id.movie_view_content);
        if (view != null) {
            getSupportFragmentManager().beginTransaction().remove(view).commitAllowingStateLoss();
        }
        show_content(R.id.movie_list_content);
    }

    @Override
    public void onMovieViewChangeInteraction(String action, String SPCode, String SPName) {
        switch (action) {
            case "change_mov":
                show_movie_view(SPCode, SPName, "");
                break;
            case "addFavMov":
            case "cancelFavMov":
                // Both actions go to fav_mov, with the op named after the action.
                fav_mov("addFavMov".equals(action) ? "add_favorite_mov" : "cancel_favorite_mov", SPCode);
                break;
            default:
                show_log("onMovieViewChangeInteraction", action);
        }
    }

    // Adds or removes a favourite movie of the member, then shows the favourites again where they are shown.
    private void fav_mov(String op, String SPCode) {
        // A favourite needs a logged-in member's userid and pwd.
        if (!is_Login) {
            show_msg(getString(R.string.msg_login_first));
            return;
        }
        // Sent as a POST so the password stays out of the URL; userid and pwd are URL-encoded,
        // SPCode is sent as given.
        String body = sendPost(api_url, "op=" + op + "&spcode=" + SPCode + "&userid=" + encode(member.optString("userid"))
                + "&pwd=" + encode(member.optString("pwd")) + "&");
        try {
            // Shows the server's message, or a fixed message when the reply can't be parsed,
            // including the "" from a failed request.
            show_msg(new JSONObject(body.trim()).getString("msg"));
        } catch (JSONException e) {
            show_msg("服务器连线失败，请稍后再试!");
        }
        Fragment view = getSupportFragmentManager().findFragmentById(R.id.movie_view_content);
        // If the view is showing, it is reopened with its own name and class so it reflects the
        // new favourite state. Otherwise an open favourites list is reloaded at the same page.
        if (view != null && findViewById(R.id.movie_view_content).getVisibility() == View.VISIBLE) {
            show_movie_view(SPCode, view.getArguments().getString("mv_SPName"), view.getArguments().getString("class_id"));
        } else if ("Favorite".equals(m_now_sop)) {
            show_movie_list(m_now_sop, m_now_class, m_now_tag, m_selected, m_now_page);
        }
    }

    private static String encode(String value) {
        try {
            // Returns the value unchanged if encoding fails.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    @Override
    public void onLoginFragmentInteraction(String action, String msg, JSONObject json) {
        switch (action) {
            case "login_result":
                login_result(json);
                break;
            case "forget_pwd":
                show_fragment(R.id.member_content, new ForgetPwdFragment(), make_bundle());
                break;
            // Opens the join page; other unknown actions go to common_action.
            case "113":
                show_fragment(R.id.member_content, new JoinUsFragment(), make_bundle());
                break;
            default:
                common_action(action, msg);
        }
    }

    // Keeps the member of a "Success" answer and shows the member centre; otherwise shows the answer's message.
    private void login_result(JSONObject json) {
        // Needs both res "Success" and an "arr" object. An empty object from a failed ask_login
        // falls to the else branch and shows an empty message.
        if ("Success".equals(json.optString("res")) && json.optJSONObject("arr") != null) {
            member = json.optJSONObject("arr");
            is_Login = true;
            // Read from the new member, "N" when absent.
            is_monthly = member.optString("is_monthly", "N");
            show_member_home();
        } else {
            show_msg(json.optString("msg"));
        }
    }

    // The actions that several pages send.
    private void common_action(String action, String msg) {
        switch (action) {
            // Two action names share each of the first two cases, so pages can use either the code
            // or the name.
            case "115":
            case "CallService":
                open_web(settings.optString("mservice_info"));
                break;
            case "116":
            case "CallAdService":
                open_web(settings.optString("mapp_service_info"));
                break;
            case "to_service":
                open_web(settings.optString("service_web"));
                break;
            case "to_skype":
                LoginFragment.skype(settings.optString("service_skype_url"), this);
                break;
            case "show_ad":
                // A relative target, so open_web gives base_url followed by
                // "/?op=show_ad_android".
                open_web("?op=show_ad_android");
                break;
            case "del_all_buffer":
                // Empties the cache, external files and movie data folders but keeps the folders
                // themselves; a null external dir is skipped.
                delete_all(getCacheDir());
                delete_all(getExternalFilesDir(null));
                delete_all(mov_data_dir());
                show_msg("缓存已清除");
                break;
            case "reload_mov":
                // Reloading settings also rebuilds the spinners and shows page 1 of the newest
                // movies.
                load_settings();
                break;
            case "LoginFirsh":
                show_msg(getString(R.string.msg_login_first));
                show_fragment(R.id.member_content, new LoginFragment(), make_bundle());
                break;
            case "show_msg":
                show_msg(msg);
                break;
            default:
                show_log("action", action);
        }
    }

    private void delete_all(File dir) {
        // listFiles returns null for a plain file, so recursion ends there and the caller deletes
        // it; each folder is emptied before it is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                delete_all(f);
                f.delete();
            }
        }
    }

    private void open_web(String url) {
        // Any URL not starting with "http" is taken as relative to the line; "help.php" becomes
        // base_url + "/help.php", and an empty setting opens base_url + "/".
        if (!url.startsWith("http")) {
            url = base_url + "/" + url;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.URL, url);
        startActivity(intent);
    }

    @Override
    public void onJoinUsFragmentInteraction(String res, String msg, String userid, String pwd, String nick, String email, String phone,
                                            int point, String is_monthly, String monthly_end_date, int free_movie, int free_live, int buyvip_point) {
        // On success the new member logs in with the userid and pwd the join page gave.
        if ("Success".equals(res)) {
            // The new member logs in as the login page would.
            login_result(ask_login(userid, pwd));
        } else if (res.matches("115|116|to_service|to_skype")) {
            common_action(res, msg);
        } else {
            show_msg(msg);
        }
    }

    @Override
    public void onForgetPwdFragmentInteraction(String action, String get_message, String get_msg1, String get_msg2, String get_msg3,
                                               int get_code, String get_chk, String get_msg4, int get_count1, int get_count2, int get_count3,
                                               String get_str1, String get_str2) {
        switch (action) {
            case "Send_ValidCode_Success":
            case "Send_ValidCode_Fail":
            case "Reset_Pwd_Fail":
            case "UpdateAPP":
                show_msg(get_message);
                break;
            case "Reset_Pwd_Success":
                show_msg(get_message);
                show_fragment(R.id.member_content, new LoginFragment(), make_bundle());
                break;
            case "rtrurn_Login":
                show_fragment(R.id.member_content, new LoginFragment(), make_bundle());
                break;
            case "DelBaseData":
                // Clears only the kept movie data files, so they are fetched again on next use.
                delete_all(mov_data_dir());
                break;
            default:
                common_action(action, get_message);
        }
    }

    @Override
    public void onMemberFragmentInteraction(String action, String data) {
        switch (action) {
            case "do_logout":
                // Logout clears the member and login flag, so show_member_home then opens the
                // login page.
                is_Login = false;
                member = new JSONObject();
                is_monthly = "N";
                show_member_home();
                break;
            case "do_reload":
                reload_member();
                break;
            case "showFavoriteMovieList":
                // The favourites list keeps the current class and starts at page 1.
                show_movie_list("Favorite", m_now_class, "", "", 1);
                break;
            case "showModifiedMemberData":
                show_fragment(R.id.member_content, new ModifiedMDataFragment(), make_bundle());
                break;
            case "buy_point":
            case "buy_vip":
                Bundle bundle = make_bundle();
                // Overrides the is_buy_point setting of the same name in this bundle, so the one
                // BuyPointFragment tells the point page from the VIP page.
                bundle.putString("is_buy_point", "buy_point".equals(action) ? "Y" : "N");
                show_fragment(R.id.member_content, new BuyPointFragment(), bundle);
                break;
            case "buy_point_record":
                show_record(new BuyPointRecordFragment(), "buy_point_record");
                break;
            case "buy_vip_record":
                show_record(new BuyVIPRecordFragment(), "buy_vip_record");
                break;
            case "set_bankinfo":
                show_fragment(R.id.member_content, new BankInfoFragment(), make_bundle());
                break;
            case "btn_chg_to_cash":
                show_fragment(R.id.member_content, new ChgToCashFragment(), make_bundle());
                break;
            case "btn_chg_to_cash_record":
            case "get_help_android":
            case "get_help_sale_android":
                // Strips a leading "btn_" or "get_": "btn_chg_to_cash_record" becomes
                // "chg_to_cash_record" and "get_help_android" becomes "help_android".
                show_record(new BuyVIPRecordFragment(), action.replaceFirst("^(btn_|get_)", ""));
                break;
            case "bonus_data_android":
            case "get_contact_form_android":
            case "get_bonus_ad_url":
                // These ops are passed unchanged, so "get_bonus_ad_url" keeps its prefix.
                show_record(new BuyVIPRecordFragment(), action);
                break;
            default:
                common_action(action, data);
        }
    }

    private void show_record(Fragment fragment, String record_op) {
        Bundle bundle = make_bundle();
        // The record page reads record_op to choose what it lists.
        bundle.putString("record_op", record_op);
        show_fragment(R.id.member_content, fragment, bundle);
    }

    // Asks the server for the member again, with the kept id and password, and shows the member centre.
    private void reload_member() {
        // If the reply is not a success, login_result shows its message and the old member is
        // kept.
        login_result(ask_login(member.optString("userid"), member.optString("pwd")));
    }

    private JSONObject ask_login(String userid, String pwd) {
        // A reply that can't be parsed becomes an empty object, which login_result treats as a
        // failure.
        String body = sendPost(api_url, "op=login_user&login_userid=" + encode(userid) + "&login_passwd=" + encode(pwd) + "&");
        try {
            return new JSONObject(body.trim());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void onModifiedMDataFragmentInteraction(String err, String msg, String userid, String nick, String email, String phone) {
        if ("do_modified_data_finish".equals(err)) {
            // The new password, where one was given, is still in the page's field.
            String new_pwd = ((TextView) findViewById(R.id.txt_new_passwd)).getText().toString();
            try {
                // Only nickname, email and pwd are updated in the kept member; phone and userid
                // stay as they were.
                member.put("nickname", nick).put("email", email).put("pwd", new_pwd.isEmpty() ? member.optString("pwd") : new_pwd);
            } catch (JSONException e) {
                show_log("member", e.toString());
            }
            show_member_home();
        } else {
            common_action(err, msg);
        }
    }

    @Override
    public void OnBankInfoFInteraction(String action, String msg, String arry_str) {
        if ("do_modified_bank_data_finish".equals(action)) {
            // The limit of -1 keeps trailing empty fields: "A|B||" gives four fields. That sets
            // bankname to bankstate (the last two empty) and leaves the other three keys as they
            // were; fields past the seventh are ignored.
            String[] f = arry_str.split("\\|", -1);
            String[] keys = {"bankname", "bankowner", "bankaccount", "bankstate", "banklocation", "bankcode", "bankcity"};
            for (int i = 0; i < keys.length && i < f.length; i++) {
                try {
                    member.put(keys[i], f[i]);
                } catch (JSONException e) {
                    show_log("bank", e.toString());
                }
            }
            show_member_home();
        }
    }

    @Override
    public void OnChgToCashFInteraction(String action, String msg, String res) {
        if ("do_change_to_cash_finish".equals(action)) {
            // Asks the server for the member again so the shown points reflect the exchange.
            reload_member();
        }
    }

    @Override
    public void onBuyPointFragmentInteraction(String action, String value_id) {
        // Closing the buy page returns to the member centre; other actions go to common_action.
        if ("Close_Page".equals(action)) {
            show_member_home();
        } else {
            common_action(action, value_id);
        }
    }

    @Override
    public void onBuyVIPRecordFragmentInteraction(String action, String msg) {
        common_action(action, msg);
    }

    // ----- the menu: the pages that no button opens -----

    private static final int[] MENU_TITLES = {R.string.title_setting_bank_info, R.string.title_chg_to_cash,
            R.string.title_chg_to_cash_record, R.string.title_help_android, R.string.title_help_sale_android,
            R.string.title_bonus_data_android, R.string.title_contact_form_android, R.string.title_bonus_ad_url};
    /**
     * Runs in parallel with MENU_TITLES: entry i of each belongs to the same menu item.
     */
    private static final String[] MENU_ACTIONS = {"set_bankinfo", "btn_chg_to_cash", "btn_chg_to_cash_record", "get_help_android",
            "get_help_sale_android", "bonus_data_android", "get_contact_form_android", "get_bonus_ad_url"};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            // Item ids start at 1 and follow the order of the array.
            menu.add(Menu.NONE, i + 1, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps an id back to its array index; ids outside the range go to the default handling.
        int i = item.getItemId() - 1;
        if (i < 0 || i >= MENU_ACTIONS.length) {
            return super.onOptionsItemSelected(item);
        }
        // Without a login every item opens the login page instead.
        onMemberFragmentInteraction(is_Login ? MENU_ACTIONS[i] : "LoginFirsh", "");
        return true;
    }
}
