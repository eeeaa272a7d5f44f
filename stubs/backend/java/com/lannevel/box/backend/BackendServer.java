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
 * to the sample clip it serves. The lottery (registerLottery) keeps a round of the lucky guess
 * (picks, draw, claim) and the scratch cards of data/lottery/scratch_cards.json. The quiz
 * (game/get_question, game/submit_answer) asks the questions of data/game/questions.json in turn
 * and judges an answer by its id; the config's end text (behaviors/config) is given once they
 * are all answered. The short-video feeds (registerFeeds) serve the videos of
 * data/content/video/list.json: the recommended feed page by page in turn, the followed feed by
 * its page and count, with each account's likes and follows.
 */
package com.lannevel.box.backend;

import com.google.gson.Gson;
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
        backend.registerTasks();
        backend.registerPersonal();
        backend.registerLottery();
        backend.registerQuiz();
        backend.registerFeeds();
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
        public int inviteRule = 1;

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
            user.addProperty("invite_rule", inviteRule);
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
    /** Right answers in a row per account (continuous_win), for the win-streak count of home.answer. */
    private final Map<String, Integer> winStreaks = new ConcurrentHashMap<>();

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
            data.addProperty("can_luck_level", questions.size());
            data.addProperty("continuous_win", String.valueOf(winStreaks.getOrDefault(String.valueOf(call.params.getOrDefault("yid", "")), 0)));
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
                winStreaks.merge(yid, 1, Integer::sum);
                data.addProperty("is_right", 1);
                data.addProperty("reward", 50);
                data.addProperty("reward_type", "gold");
                data.addProperty("next_extract", questions.size() - level - 1);
                dialog.addProperty("reward_type", "gold");
                dialog.addProperty("strTitleInfo", "答对了：" + question.get("name").getAsString());
                dialog.addProperty("strMessageInfo", "+50金币");
                buttons.addProperty("descs", "领取");
                // What the double (or forced) reward video's tasks/ad_reward names.
                JsonObject adReward = new JsonObject();
                adReward.addProperty("ad_type", "answer_double");
                adReward.addProperty("task_order_num", "");
                adReward.addProperty("task_level", String.valueOf(level + 1));
                adReward.addProperty("question_id", String.valueOf(question.get("id").getAsInt()));
                data.add("ad_reward_info", adReward);
            } else {
                data.addProperty("is_right", 0);
                winStreaks.put(yid, 0);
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

    /** Each account's withdrawals, the latest first, as user/withdraw/list answers them. */
    private final Map<String, List<JsonObject>> withdrawRecords = new ConcurrentHashMap<>();

    /**
     * The personal page: behaviors/extract_cash_denomination answers the denominations, notice
     * and reward rows of data/behaviors/extract_cash_denomination.json for a logged-in account,
     * a once-only denomination (once: 1) that the account has withdrawn marked status "-2"; a
     * granted withdrawal (user/withdraw) is recorded, paid at once when it came through the
     * exchange (status 2), else pending review (status 0); user/withdraw/list lists the records.
     */
    private void registerPersonal() {
        on("behaviors/extract_cash_denomination", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            JsonObject data;
            try {
                data = JsonParser.parseString(new String(file("behaviors/extract_cash_denomination"), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                return answer(0, "提现档位读取失败", null);
            }
            for (JsonElement element : data.getAsJsonArray("extract_cashs")) {
                JsonObject item = element.getAsJsonObject();
                boolean withdrawn = false;
                for (JsonObject record : withdrawRecords.getOrDefault(account.yid, new ArrayList<>())) {
                    withdrawn |= parse(record.get("withdraw_num").getAsString()) == item.get("denomination").getAsDouble();
                }
                item.addProperty("status", item.has("once") && withdrawn ? "-2" : "1");
            }
            return answer(1, "", data.toString());
        });
        Function<Call, String> withdraw = handlers.get("user/withdraw");
        on("user/withdraw", call -> {
            String answer = withdraw.apply(call);
            if (JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt() == 1) {
                boolean exchange = "exchange".equals(call.params.get("source"));
                JsonObject record = new JsonObject();
                record.addProperty("title", exchange ? "零钱兑换" : "微信提现");
                record.addProperty("desc", exchange ? "" : "审核中，预计1-3个工作日到账");
                record.addProperty("withdraw_num", call.params.get("amount"));
                record.addProperty("withdraw_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date()));
                record.addProperty("status", exchange ? 2 : 0);
                withdrawRecords.computeIfAbsent(call.params.get("yid"), yid -> new CopyOnWriteArrayList<>()).add(0, record);
            }
            return answer;
        });
        on("user/withdraw/list", call -> {
            Account account = accounts.get(String.valueOf(call.params.get("yid")));
            if (account == null) {
                return answer(-1, "未登录", null);
            }
            JsonArray records = new JsonArray();
            withdrawRecords.getOrDefault(account.yid, new ArrayList<>()).forEach(records::add);
            return answer(1, "", records.toString());
        });
    }

    /**
     * The running round of the lucky guess. A first group starts the round, drawn DRAW_SECONDS
     * later; tests may move drawAt and fix the luckyNumbers that the draw shows.
     */
    public static class Guess {
        public static final int DRAW_SECONDS = 3600;
        public static final int MAX_GROUPS = 5;
        public final List<List<Integer>> groups = new ArrayList<>();
        /** When the round is drawn, in milliseconds; 0 while no group is in. */
        public long drawAt;
        /** The numbers of the draw; null draws five at random. */
        public List<Integer> luckyNumbers;
        /** 0: no group, 1: waiting for the draw, 2: drawn, reward not yet claimed. */
        public int status;
        /** Groups that may be picked without a video: the first one, then one per watched video. */
        public int freePicks = 1;
    }

    public final Guess guess = new Guess();
    private final Map<String, Long> scratchedUntil = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> cardFaces = new ConcurrentHashMap<>();
    private final Map<String, double[]> scratchRewards = new ConcurrentHashMap<>();

    /**
     * The lottery: the home (lottery/first_page_info) shows the guess round and the cards; a
     * group of five different numbers of 1 to 35 is taken by lottery/guess_number_submit (the
     * first free, each further one after a watched video, lottery/close_video with lottery_type
     * lucky_guess); guess_number_page shows the round and draws it when its time has come;
     * init_receive_reward pays the best group (3 hits 1000 coins, 4 hits 1 yuan, 5 hits 100
     * yuan) and ends the round. A scratch card (scratch_card_page) shows nine random elements;
     * scratch_card_submit pays the card's reward when three are its win element, plus the side
     * prize, and puts the card away for refresh_seconds; close_video with lottery_type
     * scratch_in_card pays that reward once more and answers the doubled total.
     */
    private void registerLottery() {
        on("lottery/first_page_info", call -> {
            JsonObject config = lotteryConfig();
            JsonObject data = new JsonObject();
            long now = System.currentTimeMillis();
            synchronized (guess) {
                drawIfDue();
                data.addProperty("lucky_guess_status", guess.status);
                data.addProperty("lucky_guess_countdown", guess.status == 1 ? Math.max(0, (guess.drawAt - now) / 1000) : 0);
            }
            long refresh = 0;
            JsonArray cards = new JsonArray();
            for (JsonElement element : config.getAsJsonArray("cards")) {
                JsonObject card = element.getAsJsonObject().deepCopy();
                long until = scratchedUntil.getOrDefault(card.get("card_num").getAsString(), 0L);
                card.addProperty("_id", card.get("card_num").getAsString());
                card.addProperty("next_scratch_card_time", until / 1000);
                if (until > now) {
                    refresh = refresh == 0 ? until - now : Math.min(refresh, until - now);
                }
                cards.add(card);
            }
            data.addProperty("scratch_card_countdown", refresh / 1000);
            data.addProperty("scratch_card_desc", config.get("scratch_card_desc").getAsString());
            data.addProperty("scratch_card_is_video", config.get("scratch_card_is_video").getAsBoolean());
            data.add("scratch_card_info", cards);
            return answer(1, "", data.toString());
        });
        on("lottery/guess_number_submit", call -> {
            List<Integer> numbers = new ArrayList<>();
            for (String number : String.valueOf(call.params.get("numbers")).split(",")) {
                int value = (int) parse(number);
                if (value < 1 || value > 35 || numbers.contains(value)) {
                    return answer(0, "请选择5个不同的号码", null);
                }
                numbers.add(value);
            }
            if (numbers.size() != 5) {
                return answer(0, "请选择5个不同的号码", null);
            }
            synchronized (guess) {
                drawIfDue();
                if (guess.status == 2) {
                    return answer(0, "本轮已开奖，请先领奖", null);
                }
                if (guess.groups.size() >= Guess.MAX_GROUPS) {
                    return answer(0, "每轮最多选" + Guess.MAX_GROUPS + "组号码", null);
                }
                if (guess.freePicks <= 0) {
                    return answer(0, "观看完视频后即可进行选号", null);
                }
                numbers.sort(null);
                guess.groups.add(numbers);
                guess.freePicks--;
                if (guess.status == 0) {
                    guess.status = 1;
                    guess.drawAt = System.currentTimeMillis() + Guess.DRAW_SECONDS * 1000L;
                }
            }
            return answer(1, "选号成功", null);
        });
        on("lottery/guess_number_page", call -> {
            JsonObject data = new JsonObject();
            synchronized (guess) {
                drawIfDue();
                data.add("lucky_number", new Gson().toJsonTree(guess.status == 2 ? guess.luckyNumbers : new ArrayList<>()));
                data.add("guess_numbers", new Gson().toJsonTree(guess.groups));
                data.addProperty("lucky_guess_status", guess.status);
                data.addProperty("delay_time", 0);
                data.addProperty("lucky_guess_countdown", guess.status == 1 ? Math.max(0, (guess.drawAt - System.currentTimeMillis()) / 1000) : 0);
                boolean more = guess.status != 2 && guess.groups.size() < Guess.MAX_GROUPS;
                data.addProperty("lucky_guess_is_video", more && guess.status == 1 && guess.freePicks <= 0);
                data.addProperty("is_next_betting", more);
            }
            return answer(1, "", data.toString());
        });
        on("lottery/init_receive_reward", call -> {
            int best = 0;
            JsonObject data = new JsonObject();
            synchronized (guess) {
                drawIfDue();
                if (guess.status != 2) {
                    return answer(0, "尚未开奖", null);
                }
                for (List<Integer> group : guess.groups) {
                    int hits = 0;
                    for (Integer number : group) {
                        hits += guess.luckyNumbers.contains(number) ? 1 : 0;
                    }
                    best = Math.max(best, hits);
                }
                data.add("lucky_number", new Gson().toJsonTree(guess.luckyNumbers));
                guess.groups.clear();
                guess.status = 0;
                guess.drawAt = 0;
                guess.luckyNumbers = null;
                guess.freePicks = 1;
            }
            int cash = best == 5 ? 100 : best == 4 ? 1 : 0;
            int gold = best == 3 ? 1000 : 0;
            pay(call, gold, cash);
            data.addProperty("is_win", best >= 3 ? 1 : 0);
            data.addProperty("bonus_cash", cash);
            data.addProperty("bonus_gold", gold);
            return answer(1, "", data.toString());
        });
        on("lottery/scratch_card_page", call -> {
            JsonObject card = card(call.params.get("card_num"));
            if (card == null || scratchedUntil.getOrDefault(card.get("card_num").getAsString(), 0L) > System.currentTimeMillis()) {
                return answer(0, "卡片已刮完，请等待刷新", null);
            }
            JsonArray pool = lotteryConfig().getAsJsonArray("elements");
            JsonArray elements = new JsonArray();
            for (int i = 0; i < 9; i++) {
                elements.add(pool.get(random.nextInt(pool.size())));
            }
            JsonObject face = new JsonObject();
            face.add("win_element_name", card.get("win_element_name"));
            face.add("reward_type", card.get("slave_type"));
            face.add("slave_prize", card.get("slave_prize"));
            face.add("master_element", elements);
            cardFaces.put(card.get("card_num").getAsString(), face);
            return answer(1, "", face.toString());
        });
        on("lottery/scratch_card_submit", call -> {
            JsonObject card = card(call.params.get("card_num"));
            JsonObject face = card == null ? null : cardFaces.remove(card.get("card_num").getAsString());
            if (face == null) {
                return answer(0, "请先刮开卡片", null);
            }
            int wins = 0;
            for (JsonElement element : face.getAsJsonArray("master_element")) {
                wins += element.equals(face.get("win_element_name")) ? 1 : 0;
            }
            double[] reward = new double[2];
            reward["gold".equals(card.get("slave_type").getAsString()) ? 0 : 1] += card.get("slave_prize").getAsDouble();
            if (wins >= 3) {
                reward["gold".equals(card.get("reward_type").getAsString()) ? 0 : 1] += card.get("reward").getAsDouble();
            }
            reward[1] = Math.round(reward[1] * 100) / 100.0;
            String cardNum = card.get("card_num").getAsString();
            scratchedUntil.put(cardNum, System.currentTimeMillis() + lotteryConfig().get("refresh_seconds").getAsLong() * 1000);
            scratchRewards.put(cardNum, reward);
            pay(call, (long) reward[0], reward[1]);
            return answer(1, "", "{\"bonus_gold\":" + (long) reward[0] + ",\"bonus_cash\":" + reward[1] + "}");
        });
        on("lottery/close_video", call -> {
            if ("lucky_guess".equals(call.params.get("lottery_type"))) {
                synchronized (guess) {
                    drawIfDue();
                    if (guess.status == 2 || guess.groups.size() >= Guess.MAX_GROUPS) {
                        return answer(0, "本轮不能再选号", null);
                    }
                    guess.freePicks = 1;
                }
                return answer(1, "", null);
            }
            double[] reward = scratchRewards.remove(String.valueOf(call.params.get("card_num")));
            if (reward == null) {
                return answer(0, "没有可翻倍的奖励", null);
            }
            pay(call, (long) reward[0], reward[1]);
            return answer(1, "", "{\"bonus_gold\":" + 2 * (long) reward[0] + ",\"bonus_cash\":" + Math.round(reward[1] * 200) / 100.0 + "}");
        });
    }

    /** Draws the round once its time has come. Callers hold the guess. */
    private void drawIfDue() {
        if (guess.status == 1 && System.currentTimeMillis() >= guess.drawAt) {
            if (guess.luckyNumbers == null) {
                List<Integer> numbers = new ArrayList<>();
                while (numbers.size() < 5) {
                    int number = 1 + random.nextInt(35);
                    if (!numbers.contains(number)) {
                        numbers.add(number);
                    }
                }
                numbers.sort(null);
                guess.luckyNumbers = numbers;
            }
            guess.status = 2;
        }
    }

    /** Credits the account of the session, if one is logged in. */
    private void pay(Call call, long gold, double cash) {
        Account account = accounts.get(String.valueOf(call.params.get("yid")));
        if (account != null) {
            synchronized (account) {
                account.goldCoins += gold;
                account.cash = Math.round((account.cash + cash) * 100) / 100.0;
            }
        }
    }

    private static JsonObject lotteryConfig() {
        try {
            return JsonParser.parseString(new String(file("lottery/scratch_cards"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject card(String cardNum) {
        for (JsonElement card : lotteryConfig().getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("card_num").getAsString().equals(cardNum)) {
                return card.getAsJsonObject();
            }
        }
        return null;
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

    /** What an account has done on the task page: level tasks claimed, daily tasks claimed, slots signed. */
    private static class TaskProgress {
        final java.util.Set<String> claimedLevelTasks = ConcurrentHashMap.newKeySet();
        final java.util.Set<Integer> claimedDailyTasks = ConcurrentHashMap.newKeySet();
        final java.util.Set<Integer> signedSlots = ConcurrentHashMap.newKeySet();
    }

    private final Map<String, TaskProgress> taskProgress = new ConcurrentHashMap<>();

    /**
     * The task page from data/tasks/task_list.json as the session's account sees it: a claimed
     * level task leaves the list, a claimed daily task and a signed slot show status -1. Claiming
     * (save_cg_task, save_daily_task) needs a finished task of the list that is not claimed yet;
     * signing in (task_sign_in) needs an open slot (status 1). A level task pays cash, a daily
     * task and a sign-in coins. User info carries the red points: finished level tasks not
     * claimed, finished daily tasks not claimed and open slots.
     */
    private void registerTasks() {
        on("tasks/task_list", call -> {
            JsonObject page = taskPage(taskProgress(call.params.get("yid")));
            return page == null ? null : answer(1, "", page.toString());
        });
        on("tasks/save_cg_task", call -> {
            TaskProgress progress = taskProgress(call.params.get("yid"));
            JsonObject page = taskPage(null);
            if (progress == null || page == null) {
                return answer(-1, "未登录", null);
            }
            String key = call.params.get("task_type") + ":" + call.params.get("task_level");
            for (JsonElement element : page.getAsJsonArray("cg_task_list")) {
                JsonObject task = element.getAsJsonObject();
                if (!key.equals(task.get("type").getAsString() + ":" + task.get("level").getAsInt())
                        || !("win".equals(task.get("type").getAsString()) || "guafen".equals(task.get("type").getAsString()))) {
                    continue;
                }
                if (task.get("now_level").getAsInt() < task.get("need_level").getAsInt()) {
                    return answer(0, "任务还没有完成", null);
                }
                if (!progress.claimedLevelTasks.add(key)) {
                    return answer(0, "这个任务奖励已经领取了", null);
                }
                double amount = task.get("reward").getAsDouble();
                Account account = accounts.get(call.params.get("yid"));
                synchronized (account) {
                    account.cash = Math.round((account.cash + amount) * 100) / 100.0;
                }
                JsonObject adReward = new JsonObject();
                adReward.addProperty("ad_type", "cg_task");
                adReward.addProperty("task_level", call.params.get("task_level"));
                return answer(1, "", reward(amount, "cash", "闯关奖励已到账", task.get("title").getAsString(), adReward));
            }
            return answer(0, "任务不存在", null);
        });
        on("tasks/save_daily_task", call -> {
            TaskProgress progress = taskProgress(call.params.get("yid"));
            JsonObject task = taskByOrder(taskPage(null), "daily_task_list", call.params.get("task_order_num"));
            if (progress == null) {
                return answer(-1, "未登录", null);
            }
            if (task == null) {
                return answer(0, "任务不存在", null);
            }
            if (task.get("fishing_num").getAsInt() < task.get("total_num").getAsInt()) {
                return answer(0, "需要先完成任务哦～", null);
            }
            if (!progress.claimedDailyTasks.add(task.get("task_order_num").getAsInt())) {
                return answer(0, "这个任务奖励已经领取了～", null);
            }
            return answer(1, "", creditCoins(call.params.get("yid"), task, "日常任务奖励已到账"));
        });
        on("tasks/task_sign_in", call -> {
            TaskProgress progress = taskProgress(call.params.get("yid"));
            JsonObject slot = taskByOrder(taskPage(progress), "sign_in_list", call.params.get("task_order_num"));
            if (progress == null) {
                return answer(-1, "未登录", null);
            }
            if (slot == null) {
                return answer(0, "签到不存在", null);
            }
            int status = slot.get("status").getAsInt();
            if (status != 1 || !progress.signedSlots.add(slot.get("task_order_num").getAsInt())) {
                return answer(0, status == -1 ? "该时段奖励已领取" : status == -2 ? "该时段奖励已过期" : "未到领奖时间，请稍后", null);
            }
            return answer(1, "", creditCoins(call.params.get("yid"), slot, "签到奖励已到账"));
        });
        for (String path : new String[]{"user/login", "user/info"}) {
            Function<Call, String> user = handlers.get(path);
            on(path, call -> withRedPoints(user.apply(call)));
        }
    }

    /** The progress of the session's account, or null when no account is logged in with it. */
    private TaskProgress taskProgress(String yid) {
        return yid == null || !accounts.containsKey(yid) ? null : taskProgress.computeIfAbsent(yid, key -> new TaskProgress());
    }

    /** The task page of data/tasks/task_list.json as an account sees it (the file as is for null). */
    private JsonObject taskPage(TaskProgress progress) {
        JsonObject page;
        try {
            page = JsonParser.parseString(new String(file("tasks/task_list"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (progress == null) {
            return page;
        }
        JsonArray levelTasks = new JsonArray();
        for (JsonElement task : page.getAsJsonArray("cg_task_list")) {
            JsonObject object = task.getAsJsonObject();
            if (!progress.claimedLevelTasks.contains(object.get("type").getAsString() + ":" + object.get("level").getAsInt())) {
                levelTasks.add(task);
            }
        }
        page.add("cg_task_list", levelTasks);
        for (JsonElement task : page.getAsJsonArray("daily_task_list")) {
            if (progress.claimedDailyTasks.contains(task.getAsJsonObject().get("task_order_num").getAsInt())) {
                task.getAsJsonObject().addProperty("status", -1);
            }
        }
        for (JsonElement slot : page.getAsJsonArray("sign_in_list")) {
            if (progress.signedSlots.contains(slot.getAsJsonObject().get("task_order_num").getAsInt())) {
                slot.getAsJsonObject().addProperty("status", -1);
            }
        }
        return page;
    }

    private static JsonObject taskByOrder(JsonObject page, String list, String orderNumber) {
        if (page != null) {
            for (JsonElement task : page.getAsJsonArray(list)) {
                if (String.valueOf(task.getAsJsonObject().get("task_order_num").getAsInt()).equals(orderNumber)) {
                    return task.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String creditCoins(String yid, JsonObject task, String desc) {
        long amount = task.get("reward").getAsLong();
        Account account = accounts.get(yid);
        synchronized (account) {
            account.goldCoins += amount;
        }
        JsonObject adReward = new JsonObject();
        adReward.addProperty("ad_type", "daily_task");
        adReward.addProperty("task_order_num", String.valueOf(task.get("task_order_num").getAsInt()));
        return reward(amount, "gold", desc, "+" + amount + "金币", adReward);
    }

    /** Adds the account's red points (cg_red_point, daily_red_point) to a user answer. */
    private String withRedPoints(String answer) {
        try {
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            JsonObject user = json.getAsJsonObject("data");
            JsonObject page = user == null ? null : taskPage(taskProgress(user.get("yid").getAsString()));
            if (page == null) {
                return answer;
            }
            int levelPoints = 0;
            for (JsonElement element : page.getAsJsonArray("cg_task_list")) {
                JsonObject task = element.getAsJsonObject();
                String type = task.get("type").getAsString();
                if (("win".equals(type) || "guafen".equals(type)) && task.get("now_level").getAsInt() >= task.get("need_level").getAsInt()) {
                    levelPoints++;
                }
            }
            int dailyPoints = 0;
            for (JsonElement element : page.getAsJsonArray("daily_task_list")) {
                JsonObject task = element.getAsJsonObject();
                if (task.get("status").getAsInt() != -1 && task.get("fishing_num").getAsInt() >= task.get("total_num").getAsInt()) {
                    dailyPoints++;
                }
            }
            for (JsonElement slot : page.getAsJsonArray("sign_in_list")) {
                if (slot.getAsJsonObject().get("status").getAsInt() == 1) {
                    dailyPoints++;
                }
            }
            user.addProperty("cg_red_point", levelPoints);
            user.addProperty("daily_red_point", dailyPoints);
            return json.toString();
        } catch (RuntimeException e) {
            return answer;
        }
    }

    /** Likes (video ids) and follows (author ids) per account, and where each viewer's recommended feed goes on. */
    private final Map<String, java.util.Set<String>> likes = new ConcurrentHashMap<>();
    private final Map<String, java.util.Set<String>> follows = new ConcurrentHashMap<>();
    private final Map<String, Integer> feedPositions = new ConcurrentHashMap<>();

    /**
     * The recommended feed (content/video/list) hands each viewer the next page of the videos in
     * turn; the followed feed (content/video/follow/list) the given page of the followed authors'
     * videos; a like (content/video/like) and a follow (content/user/follow) set or clear the
     * account's state by their action (1 or 0). Success is code 0.
     */
    private void registerFeeds() {
        on("content/video/list", call -> {
            String yid = String.valueOf(call.params.getOrDefault("yid", ""));
            JsonArray videos = feedVideos(yid);
            int size = feedPageSize();
            int from = feedPositions.merge(yid, size, Integer::sum) - size;
            JsonArray page = new JsonArray();
            for (int i = 0; i < size; i++) {
                page.add(videos.get((from + i) % videos.size()));
            }
            return answer(0, "", page.toString());
        });
        on("content/video/follow/list", call -> {
            String yid = String.valueOf(call.params.get("yid"));
            if (accounts.get(yid) == null) {
                return answer(-1, "未登录", null);
            }
            int count = (int) parse(call.params.get("count"));
            int page = (int) parse(call.params.get("page"));
            JsonArray followed = new JsonArray();
            for (JsonElement video : feedVideos(yid)) {
                if (video.getAsJsonObject().get("is_follow").getAsBoolean()) {
                    followed.add(video);
                }
            }
            JsonArray answer = new JsonArray();
            for (int i = Math.max(page - 1, 0) * count; i < Math.min(Math.max(page, 0) * count, followed.size()); i++) {
                answer.add(followed.get(i));
            }
            return answer(0, "", answer.toString());
        });
        on("content/video/like", call -> toggle(call, likes, "video_id"));
        on("content/user/follow", call -> toggle(call, follows, "follow_id"));
    }

    private String toggle(Call call, Map<String, java.util.Set<String>> state, String idParam) {
        String yid = String.valueOf(call.params.get("yid"));
        String id = call.params.get(idParam);
        if (accounts.get(yid) == null) {
            return answer(-1, "未登录", null);
        }
        if (id == null || id.isEmpty()) {
            return answer(1, "参数错误", null);
        }
        java.util.Set<String> ids = state.computeIfAbsent(yid, key -> ConcurrentHashMap.newKeySet());
        if ("1".equals(call.params.get("action"))) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        return answer(0, "", null);
    }

    private int feedPageSize() {
        return feedData().get("page_size").getAsInt();
    }

    private static JsonObject feedData() {
        try {
            return JsonParser.parseString(new String(file("content/video/list"), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The videos as this viewer sees them: liked, followed, and the likes of all accounts counted. */
    private JsonArray feedVideos(String yid) {
        JsonArray videos = feedData().getAsJsonArray("videos");
        for (JsonElement element : videos) {
            JsonObject video = element.getAsJsonObject();
            String id = video.get("_id").getAsString();
            int liked = 0;
            for (java.util.Set<String> ids : likes.values()) {
                liked += ids.contains(id) ? 1 : 0;
            }
            video.addProperty("like_count", video.get("like_count").getAsInt() + liked);
            video.addProperty("is_like", likes.getOrDefault(yid, java.util.Collections.emptySet()).contains(id));
            video.addProperty("is_follow", follows.getOrDefault(yid, java.util.Collections.emptySet()).contains(video.get("author_id").getAsString()));
            video.addProperty("play_url", url() + "/" + video.get("play_url").getAsString());
        }
        return videos;
    }
}
