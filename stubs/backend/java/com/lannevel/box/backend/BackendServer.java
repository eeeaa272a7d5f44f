/*
 * Stand-in for the app's backend (a game's server, not rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers each path the app calls from the JSON file of that path under
 * stubs/backend/data (on the class path as backend/), and computes the answers that depend on
 * the request in handlers registered below. start() points the app at it through the
 * appbox.server setting. It records every request so that tests can see what the app sent, and
 * keeps the accounts that logged in (user/login, user/info, user/logout, user/withdraw,
 * behaviors/gold_coin_exchange); a login also sets a session cookie, which names the account of
 * the requests that carry no yid (rewards, lucky draw, questionnaires). It serves the update
 * check (app_update) and the files it offers (download/). content/video/share_url links a video
 * to the sample clip it serves. The quiz (game/get_question, game/submit_answer) asks the
 * questions of data/game/questions.json in turn and judges an answer by its id; the config's
 * end text (behaviors/config) is given once they are all answered.
 */
package com.lannevel.box.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class BackendServer {

    /** A request as the server saw it: path, query and form parameters, and the raw body. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final String body;
        /** A cookie the handler sets on its answer (Set-Cookie), or null. */
        public String cookie;

        Call(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Function<Call, String>> handlers = new ConcurrentHashMap<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port and points the app at it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.registerAccounts();
        backend.registerVideos();
        backend.registerRewards();
        backend.registerUpdates();
        backend.registerQuiz();
        backend.server.start();
        System.setProperty("appbox.server", backend.url());
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("appbox.server");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers the path (without the leading slash) with what the handler computes. */
    public void on(String path, Function<Call, String> handler) {
        handlers.put(path, handler);
    }

    /** A user of the stand-in: logged in with a WeChat code, with the balances the app shows. */
    public static class Account {
        public final String yid;
        public final String userId;
        public String nickName;
        public long goldCoins;
        public double cash;
        public double exchangeRate = 10000;
        public int taskBadge;
        public int mineBadge;
        public boolean tabHighlight;

        Account(String yid, String userId, String nickName) {
            this.yid = yid;
            this.userId = userId;
            this.nickName = nickName;
        }

        String toJson() {
            JsonObject user = new JsonObject();
            user.addProperty("yid", yid);
            user.addProperty("user_id", userId);
            user.addProperty("nick_name", nickName);
            user.addProperty("avatar", "");
            user.addProperty("gender", "");
            user.addProperty("gold_coins", goldCoins);
            user.addProperty("cash", cash);
            user.addProperty("exchange_rate", exchangeRate);
            user.addProperty("cash_threshold", 0.3);
            user.addProperty("share_url", "http://api.example/share?user_id=" + userId);
            user.addProperty("task_badge", taskBadge);
            user.addProperty("mine_badge", mineBadge);
            user.addProperty("tab_highlight", tabHighlight ? 1 : 0);
            return user.toString();
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger nextUser = new AtomicInteger(10001);

    /** The account that logged in with this yid, or null. */
    public Account account(String yid) {
        return accounts.get(yid);
    }

    /** The accounts in the order they logged in. */
    public List<Account> accounts() {
        List<Account> list = new ArrayList<>(accounts.values());
        list.sort((a, b) -> a.userId.compareTo(b.userId));
        return list;
    }

    /**
     * Login with a WeChat code makes an account, user info and logout follow the yid, a
     * withdrawal takes cash from the balance and a coin exchange turns whole thousands of coins
     * into cash at the account's exchange rate.
     */
    private void registerAccounts() {
        on("user/login", call -> {
            String code = call.params.get("code");
            if (code == null || code.isEmpty()) {
                return answer(0, "缺少登录凭证", null);
            }
            int number = nextUser.getAndIncrement();
            Account account = new Account("y" + Integer.toHexString(code.hashCode()) + number, String.valueOf(number), "微信用户" + number);
            accounts.put(account.yid, account);
            call.cookie = "yid=" + account.yid + "; Path=/";
            return answer(1, "登录成功", account.toJson());
        });
        on("user/info", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            return account == null ? answer(-1, "未登录", null) : answer(1, "", account.toJson());
        });
        on("user/logout", call -> {
            accounts.remove(String.valueOf(call.params.get("yid")));
            return answer(1, "", null);
        });
        on("user/withdraw", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            double amount = parse(call.params.get("amount"));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            synchronized (account) {
                if (amount <= 0 || amount > account.cash) {
                    return answer(0, "余额不足", null);
                }
                account.cash = Math.round((account.cash - amount) * 100) / 100.0;
            }
            return answer(1, "提现成功，" + amount + "元已转入微信零钱", null);
        });
        on("behaviors/gold_coin_exchange", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            long amount = (long) parse(call.params.get("amount"));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            synchronized (account) {
                if (amount < 1000 || amount % 1000 != 0 || amount > account.goldCoins) {
                    return answer(0, "金币不足", null);
                }
                account.goldCoins -= amount;
                account.cash = Math.round((account.cash + amount / account.exchangeRate) * 100) / 100.0;
            }
            return answer(1, "兑换成功", null);
        });
    }

    private final Random random = new Random();

    /**
     * Rewards go to the account of the session: a watched reward video (tasks/ad_reward) adds
     * 100 coins, a small red packet (tasks/small_extract) 0.3 yuan, a finished task questionnaire
     * (behaviors/answer_summit, refused while a question has no answer) 50 coins, and the lucky
     * draw (reward/lucky_draw) draws one of the eight prizes of reward/lucky_draw_info.
     */
    private void registerRewards() {
        on("tasks/ad_reward", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            synchronized (account) {
                account.goldCoins += 100;
            }
            return answer(1, "", reward(100, "gold", "看视频奖励已到账", "+100金币", null));
        });
        on("tasks/small_extract", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            synchronized (account) {
                account.cash = Math.round((account.cash + 0.3) * 100) / 100.0;
            }
            JsonObject adReward = new JsonObject();
            adReward.addProperty("ad_type", "small_extract");
            adReward.addProperty("task_order_num", String.valueOf(call.params.get("index")));
            return answer(1, "", reward(0.3, "cash", "红包已到账", "+0.30元", adReward));
        });
        on("behaviors/answer_summit", call -> {
            JsonArray answers;
            try {
                answers = JsonParser.parseString(String.valueOf(call.params.get("answer_list"))).getAsJsonArray();
            } catch (RuntimeException e) {
                return answer(0, "问卷格式错误", null);
            }
            for (JsonElement question : answers) {
                JsonElement chosen = question.getAsJsonObject().get("answer_list");
                if (chosen == null || !chosen.isJsonArray() || chosen.getAsJsonArray().size() == 0) {
                    return answer(0, "请完成问卷后再次提交", null);
                }
            }
            if (!"task".equals(call.params.get("source"))) {
                return answer(1, "提交成功", null);
            }
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            synchronized (account) {
                account.goldCoins += 50;
            }
            return answer(1, "", "{\"reward\":\"50\",\"reward_type\":\"gold\"}");
        });
        on("reward/lucky_draw", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            JsonArray prizes;
            try {
                prizes = JsonParser.parseString(new String(file("reward/lucky_draw_info"), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("info");
            } catch (IOException e) {
                return answer(0, "抽奖失败", null);
            }
            int index = random.nextInt(prizes.size());
            JsonObject prize = prizes.get(index).getAsJsonObject();
            String type = prize.get("type").getAsString();
            double amount = prize.get("amount").getAsDouble();
            synchronized (account) {
                if ("gold".equals(type)) {
                    account.goldCoins += (long) amount;
                } else {
                    account.cash = Math.round((account.cash + amount) * 100) / 100.0;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("rotary_index", index + 1);
            data.addProperty("next_level", (int) parse(call.params.get("level")) + 1);
            data.addProperty("tx_type", type);
            data.addProperty("reward", "gold".equals(type) ? String.valueOf((long) amount) : String.valueOf(amount));
            return answer(1, "", data.toString());
        });
    }

    /** Question reached by each account (by yid; "" for a user not logged in). */
    private final Map<String, Integer> quizLevels = new ConcurrentHashMap<>();

    /**
     * The quiz asks the questions of data/game/questions.json in turn, from the level the account
     * has reached (-404 when all are answered). An answer is right when its id is the question's
     * own: that adds 50 coins and moves the account to the next question; a wrong answer keeps
     * the question (to be tried again after a revive). Answering needs a login.
     */
    private void registerQuiz() {
        // The config's end text ("no more questions today") holds once the account has answered them all.
        on("behaviors/config", call -> {
            try {
                JsonObject config = JsonParser.parseString(new String(file("behaviors/config"), StandardCharsets.UTF_8)).getAsJsonObject();
                int level = quizLevels.getOrDefault(String.valueOf(call.params.getOrDefault("yid", "")), 0);
                if (level < questions().size()) {
                    config.getAsJsonObject("data").addProperty("end_text", "");
                }
                return config.toString();
            } catch (IOException e) {
                return answer(0, "", null);
            }
        });
        on("game/get_question", call -> {
            JsonArray questions = questions();
            int level = quizLevels.getOrDefault(String.valueOf(call.params.getOrDefault("yid", "")), 0);
            if (level >= questions.size()) {
                return answer(-404, "", null);
            }
            JsonObject data = new JsonObject();
            JsonObject question = questions.get(level).getAsJsonObject();
            data.addProperty("question_id", question.get("id").getAsInt());
            data.addProperty("music_id", "m" + question.get("id").getAsInt());
            data.addProperty("game_level", level + 1);
            data.addProperty("total_game_count", level);
            data.addProperty("if_hard", false);
            data.addProperty("can_luck", 0);
            data.addProperty("next_luck_level", questions.size());
            data.addProperty("next_extract", questions.size() - level);
            data.add("subject_info", subject(question));
            if (level + 1 < questions.size()) {
                data.add("next_subject_info", subject(questions.get(level + 1).getAsJsonObject()));
            }
            return answer(1, "", data.toString());
        });
        on("game/submit_answer", call -> {
            String yid = String.valueOf(call.params.get("yid"));
            Account account = accounts.get(yid);
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            JsonArray questions = questions();
            int level = quizLevels.getOrDefault(yid, 0);
            if (level >= questions.size()
                    || !String.valueOf(questions.get(level).getAsJsonObject().get("id").getAsInt()).equals(call.params.get("question_id"))) {
                return answer(0, "题目已过期", null);
            }
            JsonObject question = questions.get(level).getAsJsonObject();
            JsonObject dialog = new JsonObject();
            JsonObject buttons = new JsonObject();
            dialog.addProperty("dialogType", 1);
            JsonObject data = new JsonObject();
            data.addProperty("music_id", "m" + question.get("id").getAsInt());
            if (String.valueOf(question.get("id").getAsInt()).equals(call.params.get("answer_id"))) {
                synchronized (account) {
                    account.goldCoins += 50;
                }
                quizLevels.put(yid, level + 1);
                data.addProperty("is_right", 1);
                data.addProperty("reward", 50);
                data.addProperty("reward_type", "gold");
                data.addProperty("next_extract", questions.size() - level - 1);
                dialog.addProperty("reward_type", "gold");
                dialog.addProperty("strTitleInfo", "答对了：" + question.get("name").getAsString());
                dialog.addProperty("strMessageInfo", "+50金币");
                buttons.addProperty("descs", "领取");
            } else {
                data.addProperty("is_right", 0);
                dialog.addProperty("strMessageInfo", "答错了，看视频复活");
                buttons.addProperty("descs", "下一题");
            }
            dialog.add("pBtnsInfo", buttons);
            data.add("dialog_info", dialog);
            return answer(1, "", data.toString());
        });
    }

    private static JsonArray questions() {
        try {
            return JsonParser.parseString(new String(file("game/questions"), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("questions");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A question as the app reads it (QuestionEntity.SubjectInfo): the right answer and the wrong ones. */
    private JsonObject subject(JsonObject question) {
        JsonObject subject = new JsonObject();
        subject.addProperty("_id", question.get("id").getAsInt());
        subject.addProperty("subject_name", question.get("name").getAsString());
        subject.addProperty("question", question.get("question").getAsString());
        subject.addProperty("content_type", "");
        subject.addProperty("play_url", url() + "/" + question.get("play_url").getAsString());
        subject.addProperty("cover_url", "");
        subject.addProperty("score", 50);
        JsonArray wrong = new JsonArray();
        for (JsonElement element : question.getAsJsonArray("wrong")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("answer_id", element.getAsJsonObject().get("id").getAsInt());
            answer.addProperty("answer_name", element.getAsJsonObject().get("name").getAsString());
            answer.addProperty("wrong_mask", 0);
            wrong.add(answer);
        }
        subject.add("error_answer", wrong);
        return subject;
    }

    /** A reward as the app reads it (AnswerEntity): amount, type, text and dialog lines. */
    private static String reward(double amount, String type, String desc, String title, JsonObject adReward) {
        JsonObject dialog = new JsonObject();
        dialog.addProperty("reward_type", type);
        dialog.addProperty("strTitleInfo", title);
        JsonObject buttons = new JsonObject();
        buttons.addProperty("strBtnType", "go_ad_reward");
        dialog.add("pBtnsInfo", buttons);
        JsonObject data = new JsonObject();
        data.addProperty("reward", amount);
        data.addProperty("reward_type", type);
        data.addProperty("desc", desc);
        data.add("dialog_info", dialog);
        if (adReward != null) {
            data.add("ad_reward_info", adReward);
        }
        return data.toString();
    }

    /**
     * The update check answers from the release table of data/app_update.json by channel: a
     * channel without a release gets mode "none"; a release is offered as a download from this
     * server (download/<fileName>).
     */
    private void registerUpdates() {
        on("app_update", call -> {
            JsonObject release;
            try {
                JsonObject releases = JsonParser.parseString(new String(file("app_update"), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("releases");
                release = releases.getAsJsonObject(String.valueOf(call.params.get("channel")));
            } catch (IOException e) {
                return null;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("mode", release == null ? "none" : release.get("mode").getAsString());
            answer.addProperty("desc", release == null ? "" : release.get("desc").getAsString());
            answer.addProperty("fileName", release == null ? "" : release.get("fileName").getAsString());
            answer.addProperty("url", release == null ? "" : url() + "/download/" + release.get("fileName").getAsString());
            return answer.toString();
        });
    }

    private static String answer(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The download link of a video: the sample clip of data/videos, served by this server. */
    private void registerVideos() {
        on("content/video/share_url", call -> {
            String videoId = call.params.get("video_id");
            if (videoId == null || videoId.isEmpty()) {
                return "{\"code\":1,\"msg\":\"视频不存在\"}";
            }
            JsonObject data = new JsonObject();
            data.addProperty("share_url", url() + "/videos/sample.mp4?video_id=" + videoId);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return answer.toString();
        });
    }

    public List<Call> calls(String path) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                result.add(call);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null && !params.containsKey("yid")) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("yid=")) {
                    params.put("yid", cookie.substring(4));
                }
            }
        }
        Call call = new Call(path, params, body);
        calls.add(call);
        byte[] answer;
        Function<Call, String> handler = handlers.get(path);
        if (handler != null) {
            String text = handler.apply(call);
            answer = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            if (call.cookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", call.cookie);
            }
        } else {
            answer = file(path);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static byte[] file(String path) throws IOException {
        ClassLoader loader = BackendServer.class.getClassLoader();
        InputStream in = loader.getResourceAsStream("backend/" + path + ".json");
        if (in == null) {
            in = loader.getResourceAsStream("backend/" + path);
        }
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return readAll(stream);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
