/*
 * Reads movies.json once when constructed, sorts the movies newest first by comparing their
 * StartDate strings, and serves on the loopback address right away from an accept thread that
 * gives each connection a thread of its own; stop() closes the socket, which ends that loop. For
 * each request, serve() reads the request line and headers, appends the raw target to access_log,
 * and merges the query and form parameters, with form values replacing query values of the same
 * name. handle() then routes by path and returns a {status, type, body} triple, which serve()
 * writes with its Content-Length. handle() is synchronized on the server object, so the in-memory
 * members, favourites, reset codes, orders and cash requests change one request at a time, and a
 * caller that holds the server's monitor stalls every request until it lets go. The newest-first
 * order is what list pages, the previous and next movie in a view, and the favourite check all
 * read.
 */
package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here. It listens on this machine only and serves
 * what the app asks of it: the API at /api.php (?op=..., in the query or a posted form), the static
 * movie-data files under /data/mov/, placeholder images under /img/, plain HTML pages at
 * /?op=..._android and ad pages under /images/ad/, and a DASH manifest per movie under /stream/. Members, favourites, codes and records
 * are kept in memory; the movies and the settings come from movies.json beside this file. Its billing
 * always answers unpaid: only a test's own call (set_vip) makes a member VIP.
 */
public class VideoServer {
    public static final int PORT = 18080;
    public static final int PAGE_SIZE = 6;
    private final ServerSocket server;
    private final JSONObject data;
    private final JSONArray movies = new JSONArray();
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, Set<String>> favorites = new HashMap<>();
    final Map<String, String> reset_codes = new HashMap<>();
    // Per member: the pay orders (all unpaid) and the cash requests
    final Map<String, List<String[]>> orders = new HashMap<>();
    final Map<String, List<String[]>> cash_requests = new HashMap<>();
    // The request targets (path and query) as they came, as a server's access log keeps them
    public final List<String> access_log = Collections.synchronizedList(new ArrayList<>());

    public VideoServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/movies.json").toPath()), StandardCharsets.UTF_8));
        // The newest first
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("movies");
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        list.sort((a, b) -> b.optString("StartDate").compareTo(a.optString("StartDate")));
        for (JSONObject m : list) {
            movies.put(m);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "stand-in server").start();
    }

    public static void main(String[] args) throws Exception {
        new VideoServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    public void stop() throws IOException {
        server.close();
    }

    // ----- what a test may call -----

    public void set_vip(String userid, boolean vip) throws JSONException {
        members.get(userid).put("is_monthly", vip ? "Y" : "N").put("monthly_end_date", vip ? "2099-12-31" : "");
    }

    public String reset_code(String userid) {
        return reset_codes.get(userid);
    }

    public JSONObject member(String userid) {
        return members.get(userid);
    }

    // ----- requests -----

    // A plain HTTP/1.1 server, one request a connection: it takes raw UTF-8 in a query too, which
    // the JDK's own server refuses.
    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] line = in.readLine().split(" ");
            String host = "";
            int length = 0;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toLowerCase().startsWith("host:")) {
                    host = "http://" + h.substring(5).trim();
                } else if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            access_log.add(line[1]);
            int q = line[1].indexOf('?');
            String path = q < 0 ? line[1] : line[1].substring(0, q);
            Map<String, String> params = query(q < 0 ? null : line[1].substring(q + 1));
            // A form body adds its params to the query's; its length is in UTF-8 bytes
            StringBuilder form = new StringBuilder();
            for (int n = 0; n < length; ) {
                char c = (char) in.read();
                form.append(c);
                n += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate(c) ? 2 : 3;
            }
            params.putAll(query(form.toString()));
            Object[] answer = handle(path, params, host);
            byte[] body = answer[2] instanceof byte[] ? (byte[]) answer[2] : answer[2].toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "; charset=utf-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            System.err.println("stand-in server: " + e);
        }
    }

    // {status, type, body}; one request at a time, as the kept state is shared
    private synchronized Object[] handle(String path, Map<String, String> q, String host) throws IOException {
        try {
            if (path.equals("/api.php")) {
                return ok("application/json", api(q, host));
            } else if (path.startsWith("/data/mov/mov_list/")) {
                return json_or_404(list_file(path.substring("/data/mov/mov_list/".length())));
            } else if (path.startsWith("/data/mov/mov_view/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                return json_or_404(view(name.replace(".json", "")));
            } else if (path.startsWith("/img/")) {
                return ok("image/png", image(path));
            } else if (path.startsWith("/stream/")) {
                return ok("application/dash+xml", manifest(path.split("/")[2]));
            } else if (path.startsWith("/images/ad/") && path.endsWith(".htm")) {
                // The movie view's and the buy page's ads: plain ad pages, as show_ad_android.
                return ok("text/html", page("show_ad_android", q));
            } else if (path.equals("/") && q.containsKey("op")) {
                return ok("text/html", page(q.get("op"), q));
            }
            return new Object[]{"404 Not Found", "text/plain", "not found"};
        } catch (JSONException e) {
            return new Object[]{"500 Internal Server Error", "text/plain", e.toString()};
        }
    }

    private static Object[] ok(String type, Object body) {
        return new Object[]{"200 OK", type, body};
    }

    private static Object[] json_or_404(JSONObject json) {
        return json == null ? new Object[]{"404 Not Found", "text/plain", "not found"} : ok("application/json", json);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JSONObject answer(String res, String msg) throws JSONException {
        return new JSONObject().put("res", res).put("msg", msg);
    }

    // ----- the API -----

    private JSONObject api(Map<String, String> q, String host) throws JSONException {
        String op = q.getOrDefault("op", "");
        switch (op) {
            case "app_setting":
                return answer("100", "").put("data", settings(host));
            case "login_user":
                return login(q.getOrDefault("login_userid", ""), q.getOrDefault("login_passwd", ""));
            case "join_user":
                return join(q);
            case "isForPasswd":
                return forget_pwd(q);
            case "isResetPasswd":
                return reset_pwd(q);
            case "modified_data":
                return modified_data(q);
            case "list":
                return list(q);
            case "favorite_mov_record":
                return favorite_record(q);
            case "add_favorite_mov":
            case "cancel_favorite_mov":
                return favorite(op, q);
            case "pay":
                return pay(q) == null ? answer("Fail", "请先登录会员")
                        : answer("000", "订单未付款").put("now_kind_name", q.getOrDefault("kind", "")).put("amount", q.getOrDefault("amount", ""));
            case "modified_bank_data":
                return bank_data(q);
            case "change_to_cash":
                return change_to_cash(q);
            default:
                return answer("Fail", "unknown op " + op);
        }
    }

    private JSONObject settings(String host) throws JSONException {
        JSONObject s = new JSONObject(data.getJSONObject("settings").toString());
        s.put("class_arr_json", new JSONObject().put("arr", data.getJSONArray("classes")).toString());
        s.put("tag_arr_json", new JSONObject().put("arr", data.getJSONArray("tags")).toString());
        // Pictures and streams come from the host that the app asked.
        s.put("now_movie_pic_ip", host);
        // Two stream hosts: the one asked and the other name of this machine.
        String other = host.contains("127.0.0.1") ? host.replace("127.0.0.1", "localhost") : host.replace("localhost", "127.0.0.1");
        s.put("flash_host_ip_arr", new JSONArray().put(new JSONObject().put("name", "串流1").put("ip", host))
                .put(new JSONObject().put("name", "串流2").put("ip", other)).toString());
        return s;
    }

    // The member whose id and password match, or null.
    private JSONObject member(Map<String, String> q, String id_key, String pwd_key) {
        JSONObject m = members.get(q.getOrDefault(id_key, ""));
        return m != null && m.optString("pwd").equals(q.get(pwd_key)) ? m : null;
    }

    private JSONObject login(String userid, String pwd) throws JSONException {
        if (userid.isEmpty() || pwd.isEmpty()) {
            return answer("Fail", "请输入帐号和密码");
        }
        JSONObject m = members.get(userid);
        if (m == null) {
            return answer("Fail", "帐号不存在");
        }
        if (!m.getString("pwd").equals(pwd)) {
            return answer("Fail", "密码错误");
        }
        return answer("Success", "登录成功").put("arr", new JSONObject(m.toString()));
    }

    private JSONObject join(Map<String, String> q) throws JSONException {
        String userid = q.getOrDefault("reg_userid", "");
        String pwd = q.getOrDefault("reg_passwd", "");
        if (userid.isEmpty() || pwd.isEmpty()) {
            return answer("Fail", "请输入帐号和密码");
        }
        if (members.containsKey(userid)) {
            return answer("Fail", "帐号已被使用");
        }
        JSONObject m = new JSONObject().put("userid", userid).put("pwd", pwd)
                .put("nickname", q.getOrDefault("reg_nick", "")).put("email", q.getOrDefault("reg_email", ""))
                .put("phone", q.getOrDefault("reg_phone", "")).put("apoint", 0).put("bpoint", 0)
                .put("buyvip_point", 200).put("free_movie", 0).put("free_live", 0)
                .put("is_monthly", "N").put("is_lifetime", "N").put("monthly_end_date", "")
                .put("bankname", "").put("bankowner", "").put("bankaccount", "").put("bankstate", "")
                .put("banklocation", "").put("bankcode", "").put("bankcity", "").put("bonus_code", "")
                .put("bonus_balance", "0");
        members.put(userid, m);
        return login(userid, pwd).put("msg", "注册成功");
    }

    // By e-mail (m_now_method_idx 1): the member of the id (and of the e-mail, where it is asked);
    // by phone (0): the member of the phone.
    private JSONObject by_method(Map<String, String> q, boolean check_email) {
        for (JSONObject m : members.values()) {
            if ("0".equals(q.get("m_now_method_idx")) ? m.optString("phone").equals(q.get("txt_phone")) && !m.optString("phone").isEmpty()
                    : m.optString("userid").equals(q.get("txt_userid"))
                    && (!check_email || m.optString("email").equalsIgnoreCase(q.getOrDefault("txt_email", "")))) {
                return m;
            }
        }
        return null;
    }

    private JSONObject forget_pwd(Map<String, String> q) throws JSONException {
        JSONObject m = by_method(q, true);
        // Every answer carries the base data's date.
        String basedata_dt = data.getJSONObject("settings").optString("lastest_basedata_dt");
        if (m == null) {
            return answer("Fail", "帐号或资料不符").put("api_lastest_basedata_dt", basedata_dt);
        }
        // No mail is sent: the code is kept for a test to read.
        String code = String.format("%06d", new Random().nextInt(1000000));
        reset_codes.put(m.getString("userid"), code);
        return answer("Success", "验证码已寄至电子邮箱").put("api_lastest_basedata_dt", basedata_dt);
    }

    private JSONObject reset_pwd(Map<String, String> q) throws JSONException {
        JSONObject m = by_method(q, false);
        String userid = m == null ? "" : m.optString("userid");
        String code = reset_codes.get(userid);
        if (code == null || !code.equals(q.get("txt_key"))) {
            return answer("Fail", "验证码错误");
        }
        String pwd = q.getOrDefault("txt_new_pwd", "");
        if (pwd.isEmpty() || !pwd.equals(q.get("txt_re_new_pwd"))) {
            return answer("Fail", "两次输入的新密码不一致");
        }
        members.get(userid).put("pwd", pwd);
        reset_codes.remove(userid);
        return answer("Success", "密码已重设");
    }

    private JSONObject modified_data(Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "mod_userid", "mod_passwd");
        if (m == null) {
            return answer("Fail", "密码错误");
        }
        m.put("nickname", q.getOrDefault("mod_nick", "")).put("email", q.getOrDefault("mod_email", ""));
        if (!q.getOrDefault("mod_new_passwd", "").isEmpty()) {
            m.put("pwd", q.get("mod_new_passwd"));
        }
        return answer("Success", "会员资料已修改");
    }

    private JSONObject bank_data(Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "userid", "txt_passwd");
        if (m == null) {
            return answer("Fail", "密码错误");
        }
        for (String key : new String[]{"bankowner", "bankaccount", "bankcode", "bankname", "bankstate", "bankcity", "banklocation"}) {
            m.put(key, q.getOrDefault("txt_" + key, ""));
        }
        return answer("Success", "银行资料已设定");
    }

    private JSONObject change_to_cash(Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "userid", "txt_passwd");
        if (m == null) {
            return answer("Fail", "密码错误");
        }
        double balance = Double.parseDouble(m.getString("bonus_balance"));
        double amount;
        try {
            amount = Double.parseDouble(q.getOrDefault("txt_change_point", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return answer("Fail", "请输入兑换点数");
        }
        if (amount > balance) {
            return answer("Fail", "超过可兑换余额");
        }
        m.put("bonus_balance", String.valueOf((int) (balance - amount)));
        cash_requests.computeIfAbsent(m.getString("userid"), k -> new ArrayList<>())
                .add(new String[]{String.valueOf((int) amount), m.optString("bankname"), m.optString("bankaccount"), "审核中"});
        return answer("Success", "兑换申请已送出");
    }

    // The billing: every order is kept as unpaid, and no order makes a member paid.
    private JSONObject pay(Map<String, String> q) {
        JSONObject m = member(q, "userid", "pwd");
        if (m != null) {
            orders.computeIfAbsent(m.optString("userid"), k -> new ArrayList<>())
                    .add(new String[]{q.getOrDefault("kind", ""), q.getOrDefault("amount", ""), "未付款"});
        }
        return m;
    }

    // ----- movies -----

    private static JSONObject item(JSONObject m, String classname) throws JSONException {
        return new JSONObject().put("ClassID", m.getString("ClassID")).put("classname", classname)
                .put("SPCode", m.getString("SPCode")).put("SPName", m.getString("SPName"))
                .put("cover", "/img/cover/" + m.getString("SPCode") + ".png")
                .put("StartDate", m.getString("StartDate")).put("is_Free", m.optString("is_Free", "N"));
    }

    // The name of the entry of "classes" or "tags" that has the id, or null.
    private String name_of(String list, String id) throws JSONException {
        JSONArray entries = data.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("id").equals(id)) {
                return entries.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    private String class_name(String id) throws JSONException {
        String name = name_of("classes", id);
        return name == null ? "" : name;
    }

    // One page of the movies that pass the filter, as the list files give it.
    private JSONObject page_of(Predicate<JSONObject> filter, int page) throws JSONException {
        JSONArray arr = new JSONArray();
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < movies.length(); i++) {
            if (filter.test(movies.getJSONObject(i))) {
                found.add(movies.getJSONObject(i));
            }
        }
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < found.size() && i < page * PAGE_SIZE; i++) {
            arr.put(item(found.get(i), class_name(found.get(i).getString("ClassID"))));
        }
        int total_page = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        String msg = found.isEmpty() ? "没有找到影片" : "";
        return answer(found.isEmpty() ? "0" : "100", msg).put("now_page_count", PAGE_SIZE)
                .put("total_count", found.size()).put("total_page", total_page).put("arr", arr);
    }

    private static boolean has_tag(JSONObject m, String name) {
        for (String t : m.optString("Tag").split("，")) {
            if (t.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // class/tm_cNew_pN.json, class/tm_c<id>_pN.json, tag/tm_t<tag>_pN.json
    private JSONObject list_file(String path) throws JSONException {
        java.util.regex.Matcher f = java.util.regex.Pattern.compile("(class|tag)/tm_([ct])(\\w+?)_p(\\d+)\\.json").matcher(path);
        if (!f.matches()) {
            return null;
        }
        String key = f.group(3);
        int page = Integer.parseInt(f.group(4));
        if (f.group(2).equals("t")) {
            String name = name_of("tags", key);
            return name == null ? null : page_of(m -> has_tag(m, name), page);
        }
        return page_of(m -> key.equals("New") || m.optString("ClassID").equals(key), page);
    }

    private JSONObject list(Map<String, String> q) throws JSONException {
        int page = Integer.parseInt(q.getOrDefault("now_page", "1"));
        String sop = q.getOrDefault("sop", "");
        if (sop.equals("Searched")) {
            String word = q.getOrDefault("searched", "").toLowerCase();
            return page_of(m -> !word.isEmpty() && (m.optString("SPName").toLowerCase().contains(word)
                    || m.optString("SPCode").toLowerCase().contains(word) || m.optString("Actor").contains(word)), page);
        }
        if (sop.equals("Favorite")) {
            JSONObject m = member(q, "userid", "pwd");
            if (m == null) {
                return answer("Fail", "请先登录会员");
            }
            Set<String> fav = favorites.getOrDefault(m.getString("userid"), new LinkedHashSet<>());
            return page_of(mv -> fav.contains(mv.optString("SPCode")), page);
        }
        return answer("Fail", "unknown list");
    }

    private JSONObject favorite_record(Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "txt_userid", "txt_pwd");
        if (m == null) {
            return answer("Fail", "请先登录会员");
        }
        JSONArray arr = new JSONArray();
        for (String code : favorites.getOrDefault(m.getString("userid"), new LinkedHashSet<>())) {
            arr.put(new JSONObject().put("SPCode", code));
        }
        return answer("100", "").put("data_arr", arr);
    }

    private JSONObject favorite(String op, Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "userid", "pwd");
        if (m == null) {
            return answer("Fail", "请先登录会员");
        }
        String code = q.getOrDefault("spcode", "");
        if (index_of(code) < 0) {
            return answer("Fail", "影片不存在");
        }
        Set<String> fav = favorites.computeIfAbsent(m.getString("userid"), k -> new LinkedHashSet<>());
        if (op.equals("add_favorite_mov")) {
            fav.add(code);
            return answer("Success", "已加入收藏");
        }
        fav.remove(code);
        return answer("Success", "已从收藏移除");
    }

    // The movie's place in the newest list, or -1.
    private int index_of(String code) throws JSONException {
        for (int i = 0; i < movies.length(); i++) {
            if (movies.getJSONObject(i).getString("SPCode").equals(code)) {
                return i;
            }
        }
        return -1;
    }

    // The view file: the movie's details, and the one before and after it in the newest list.
    private JSONObject view(String code) throws JSONException {
        int i = index_of(code);
        if (i < 0) {
            return null;
        }
        JSONObject m = movies.getJSONObject(i);
        JSONObject mv = new JSONObject(m.toString()).put("classname", class_name(m.getString("ClassID")))
                .put("img", "/img/mv/" + code + ".png").put("screenshot", "/img/shot/" + code + ".png")
                .put("filepath5", "/stream/" + code + "/" + code + ".mp4");
        JSONObject json = answer("100", "").put("movie_data", mv.toString());
        if (i > 0) {
            json.put("last_data", brief(movies.getJSONObject(i - 1)));
        }
        if (i + 1 < movies.length()) {
            json.put("next_data", brief(movies.getJSONObject(i + 1)));
        }
        return json;
    }

    private static JSONObject brief(JSONObject m) throws JSONException {
        return new JSONObject().put("SPCode", m.getString("SPCode")).put("SPName", m.getString("SPName"));
    }

    // A plain placeholder: one solid colour, from the path.
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String manifest(String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT10S\""
                + " minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                + " <Period>\n  <AdaptationSet mimeType=\"video/mp4\">\n"
                + "   <Representation id=\"" + code + "\" bandwidth=\"800000\" codecs=\"avc1.42c01e\" width=\"640\" height=\"360\">\n"
                + "    <BaseURL>" + code + ".mp4</BaseURL>\n"
                + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    }

    // ----- pages -----

    private String page(String op, Map<String, String> q) throws JSONException {
        JSONObject m = member(q, "userid", "pwd");
        switch (op) {
            case "pay_android":
                return html("订单", pay(q) == null ? "<p>请先登录会员</p>" : "<p>" + q.get("kind") + " " + q.get("amount") + "元：订单未付款</p>");
            case "buy_point_record_android":
            case "buy_vip_record_android":
                return html("购买记录", m == null ? "<p>请先登录会员</p>" : table(orders.get(m.getString("userid")), "方式", "金额", "状态"));
            case "change_to_cash_record_android":
                return html("兑换记录", m == null ? "<p>请先登录会员</p>" : table(cash_requests.get(m.getString("userid")), "点数", "银行", "账号", "状态"));
            case "bonus_data_android":
                return html("红利明细", m == null ? "<p>请先登录会员</p>" : "<p>红利余额：" + m.getString("bonus_balance") + "</p>");
            default:
                return html(op, "<p>" + op + "</p>");
        }
    }

    private static String table(List<String[]> rows, String... head) {
        if (rows == null || rows.isEmpty()) {
            return "<p>没有记录</p>";
        }
        StringBuilder sb = new StringBuilder("<table><tr><th>" + String.join("</th><th>", head) + "</th></tr>");
        for (String[] row : rows) {
            sb.append("<tr><td>").append(String.join("</td><td>", row)).append("</td></tr>");
        }
        return sb.append("</table>").toString();
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
