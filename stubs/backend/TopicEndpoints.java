/*
 * Stand-in for the app server's topic endpoints: a topic with its replies, likes, dislikes, marks
 * and follows, deletes, occupy and move (admins), replies and topic edits, share info, reports,
 * private messages, user pages and the board search, on seed/topic.json.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class TopicEndpoints {
    private final Map<String, Object> seed = (Map<String, Object>) Json.resource("topic.json");
    private final List<Map<String, Object>> people = (List<Map<String, Object>>) seed.get("people");
    private final List<Map<String, Object>> boards = (List<Map<String, Object>>) seed.get("boards");
    private final List<Map<String, Object>> topics = (List<Map<String, Object>>) seed.get("topics");
    private final List<Map<String, Object>> replies = (List<Map<String, Object>>) seed.get("replies");
    /** Reports, dislike reasons, private messages and shares, as they came. */
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final BackendServer server;
    private int nextId = 100;

    private TopicEndpoints(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer s) {
        TopicEndpoints e = new TopicEndpoints(s);
        s.on("topic/view", e::view);
        s.on("user/info", e::userInfo);
        s.on("search/board", e::searchBoard);
        s.on("topic/board", e::board);
        s.on("share/shareInfo", e::shareInfo);
        s.on("share/done", r -> e.record("share", r, "分享成功"));
        e.signedIn("topic/likeTopic", r -> e.like(e.topics, r.param("topic_id"), r));
        e.signedIn("topic/likeReply", r -> e.like(e.replies, r.param("reply_id"), r));
        e.signedIn("topic/dislike", e::dislike);
        e.signedIn("topic/mark", e::mark);
        e.signedIn("topic/deleteReply", e::deleteReply);
        e.signedIn("topic/deleteTopic", e::deleteTopic);
        e.signedIn("topic/occupy", e::occupy);
        e.signedIn("topic/move", e::move);
        e.signedIn("topic/reply", e::reply);
        e.signedIn("topic/post", e::postTopic);
        e.signedIn("suggestion/post", r -> e.record("report", r, "举报已提交"));
        e.signedIn("message/send", r -> e.record("message", r, "私信已发送"));
    }

    private void signedIn(String path, BackendServer.Endpoint endpoint) {
        server.on(path, r -> r.userId == null ? BackendServer.error("请先登录") : endpoint.handle(r));
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> item : list) {
            if (str(item.get(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** A list of the item (user ids, image names), created empty when absent. */
    private static List<Object> ids(Map<String, Object> item, String key) {
        return (List<Object>) item.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static void set(Map<String, Object> item, String key, String userId, boolean on) {
        ids(item, key).remove(userId);
        if (on) {
            ids(item, key).add(userId);
        }
    }

    private Map<String, Object> person(String userId) {
        Map<String, Object> user = server.user(userId);
        return user != null ? user : find(people, "user_id", userId);
    }

    private boolean isAdmin(String userId) {
        Map<String, Object> user = userId == null ? null : person(userId);
        return user != null && Boolean.TRUE.equals(user.get("is_admin"));
    }

    private boolean canChange(Map<String, Object> item, String userId) {
        return userId.equals(item.get("pub_user")) || isAdmin(userId);
    }

    private List<Map<String, Object>> repliesOf(Map<String, Object> topic) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> reply : replies) {
            if (reply.get("topic_id").equals(topic.get("uid"))) {
                list.add(reply);
            }
        }
        return list;
    }

    /** The fields a topic and a reply share, as the viewer sees them. */
    private Map<String, Object> post(Map<String, Object> item, String kind, String viewer) {
        String author = str(item.get("pub_user"));
        Map<String, Object> user = person(author);
        List<String> images = new ArrayList<>();
        for (Object name : ids(item, "images")) {
            images.add(server.fileUrl(str(name)));
        }
        return Json.obj("uid", item.get("uid"), "pub_user", author, "pub_time", item.get("pub_time"),
                "content", item.get("content"), "images", images, "ontop", item.get("ontop"),
                "refer_text", item.get("refer_text"), "nick_name", user.get("nick_name"),
                "avatar", user.get("avatar"), "gender", user.get("gender"), "level", "Lv" + user.get("level_num"),
                "level_color", isAdmin(author) ? "#E53935" : "#333333", "user_url", "user/info?user_id=" + author,
                "like_count", ids(item, "likes").size(), "is_liked", ids(item, "likes").contains(viewer),
                "dislike_count", ids(item, "dislikes").size(), "is_disliked", ids(item, "dislikes").contains(viewer),
                "bad_url", "topic/dislike?kind=" + kind, "prompt", "请写下差评的原因");
    }

    /**
     * A topic and its replies: pinned ones first, the others by time (reverse=1: newest first);
     * only_user keeps that user's replies.
     */
    private Map<String, Object> view(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null) {
            return BackendServer.error("帖子不存在");
        }
        String me = r.userId;
        Map<String, Object> answer = BackendServer.ok();
        answer.putAll(post(topic, "topic", me));
        for (String key : new String[]{"title", "is_locked", "is_reward", "reward_amount", "reward_action",
                "reward_action_url", "level_num", "occupy_id", "ad"}) {
            answer.put(key, topic.get(key));
        }
        answer.put("board_name", find(boards, "board_id", str(topic.get("board_id"))).get("name"));
        answer.put("is_admin", isAdmin(me));
        answer.put("can_edit", me != null && canChange(topic, me));
        answer.put("is_marked", ids(topic, "marks").contains(me));
        answer.put("is_notify", ids(topic, "notifies").contains(me));
        answer.put("move_url", "search/board");
        answer.put("reply_url", "topic/reply?topic_id=" + topic.get("uid"));
        List<Map<String, Object>> pinned = new ArrayList<>();
        List<Map<String, Object>> rest = new ArrayList<>();
        for (Map<String, Object> reply : repliesOf(topic)) {
            if (r.param("only_user").isEmpty() || r.param("only_user").equals(reply.get("pub_user"))) {
                (Boolean.TRUE.equals(reply.get("ontop")) ? pinned : rest).add(post(reply, "reply", me));
            }
        }
        if (r.intParam("reverse", 0) == 1) {
            Collections.reverse(rest);
        }
        pinned.addAll(rest);
        answer.put("reply_count", repliesOf(topic).size());
        answer.put("list", pinned);
        return answer;
    }

    private Map<String, Object> like(List<Map<String, Object>> list, String id, BackendServer.Request r) {
        Map<String, Object> item = find(list, "uid", id);
        if (item == null) {
            return BackendServer.error("内容不存在");
        }
        boolean on = r.intParam("value", 0) == 1;
        set(item, "likes", r.userId, on);
        return BackendServer.ok("msg", on ? "点赞成功" : "已取消点赞");
    }

    /** kind topic or reply, refer_id; value 0 cancels, else the reason (content) is needed. */
    private Map<String, Object> dislike(BackendServer.Request r) {
        Map<String, Object> item = find("reply".equals(r.param("kind")) ? replies : topics, "uid", r.param("refer_id"));
        boolean on = r.intParam("value", 1) != 0;
        if (item == null || on && r.param("content").trim().isEmpty()) {
            return BackendServer.error(item == null ? "内容不存在" : "请写下差评的原因");
        }
        set(item, "dislikes", r.userId, on);
        if (on) {
            record("dislike", r, "");
        }
        return BackendServer.ok("msg", on ? "已差评" : "已取消差评");
    }

    /** value: marked, notify: followed. */
    private Map<String, Object> mark(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null) {
            return BackendServer.error("帖子不存在");
        }
        boolean mark = r.intParam("value", 0) == 1;
        boolean notify = r.intParam("notify", 0) == 1;
        boolean markChanged = ids(topic, "marks").contains(r.userId) != mark;
        set(topic, "marks", r.userId, mark);
        set(topic, "notifies", r.userId, notify);
        return BackendServer.ok("msg", markChanged ? (mark ? "收藏成功" : "已取消收藏") : (notify ? "关注成功" : "已取消关注"));
    }

    private Map<String, Object> deleteReply(BackendServer.Request r) {
        Map<String, Object> reply = find(replies, "uid", r.param("reply_id"));
        if (reply == null || !canChange(reply, r.userId)) {
            return BackendServer.error(reply == null ? "回复不存在" : "没有删除权限");
        }
        replies.remove(reply);
        return BackendServer.ok("msg", "删除成功", "reply_count",
                repliesOf(find(topics, "uid", str(reply.get("topic_id")))).size());
    }

    private Map<String, Object> deleteTopic(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null || !canChange(topic, r.userId)) {
            return BackendServer.error(topic == null ? "帖子不存在" : "没有删除权限");
        }
        replies.removeAll(repliesOf(topic));
        topics.remove(topic);
        return BackendServer.ok("msg", "删除成功");
    }

    /** Admins: value 1 takes the topic to answer, value 0 lets it go. */
    private Map<String, Object> occupy(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null || !isAdmin(r.userId)) {
            return BackendServer.error(topic == null ? "帖子不存在" : "只有管理员可以占贴");
        }
        String holder = str(topic.get("occupy_id"));
        if (!holder.isEmpty() && !holder.equals(r.userId)) {
            return BackendServer.error("已有人在答");
        }
        boolean take = r.intParam("value", 0) == 1;
        topic.put("occupy_id", take ? r.userId : "");
        return BackendServer.ok("msg", take ? "占贴成功" : "已释放");
    }

    private Map<String, Object> move(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        Map<String, Object> board = find(boards, "board_id", r.param("board_id"));
        if (topic == null || board == null || !isAdmin(r.userId)) {
            return BackendServer.error(isAdmin(r.userId) ? "帖子或版块不存在" : "只有管理员可以移动帖子");
        }
        topic.put("board_id", board.get("board_id"));
        return BackendServer.ok("msg", "已移到" + board.get("name"));
    }

    /** A new reply (refer_id: the reply it answers), or with reply_id an edit of that reply. */
    private Map<String, Object> reply(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        String content = r.param("content").trim();
        if (topic == null || content.isEmpty()) {
            return BackendServer.error(topic == null ? "帖子不存在" : "内容不能为空");
        }
        if (!r.param("reply_id").isEmpty()) {
            Map<String, Object> reply = find(replies, "uid", r.param("reply_id"));
            if (reply == null || !canChange(topic, r.userId)) {
                return BackendServer.error("没有编辑权限");
            }
            reply.put("content", content);
            return BackendServer.ok("msg", "修改成功");
        }
        Map<String, Object> refer = find(replies, "uid", r.param("refer_id"));
        replies.add(Json.obj("uid", String.valueOf(nextId++), "topic_id", topic.get("uid"), "pub_user", r.userId,
                "pub_time", System.currentTimeMillis() / 1000, "content", content, "refer_text",
                refer == null ? null : person(str(refer.get("pub_user"))).get("nick_name") + "：" + refer.get("content")));
        return BackendServer.ok("msg", "回复成功");
    }

    /** An edit of the topic given by topic_id. */
    private Map<String, Object> postTopic(BackendServer.Request r) {
        String title = r.param("title").trim();
        String content = r.param("content").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return BackendServer.error("标题和内容不能为空");
        }
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null || !canChange(topic, r.userId)) {
            return BackendServer.error("没有编辑权限");
        }
        topic.put("title", title);
        topic.put("content", content);
        return BackendServer.ok("msg", "修改成功");
    }

    private Map<String, Object> shareInfo(BackendServer.Request r) {
        Map<String, Object> topic = find(topics, "uid", r.param("topic_id"));
        if (topic == null) {
            return BackendServer.error("帖子不存在");
        }
        return BackendServer.ok("title", topic.get("title"), "url", server.getUrl() + "topic/view?topic_id=" + topic.get("uid"));
    }

    /** Keeps a report, private message, share or dislike reason with its parameters. */
    private Map<String, Object> record(String type, BackendServer.Request r, String msg) {
        if (!type.equals("share") && !type.equals("dislike") && r.param("content").trim().isEmpty()) {
            return BackendServer.error("内容不能为空");
        }
        Map<String, Object> entry = Json.obj("type", type, "user", r.userId);
        entry.putAll(r.params);
        entry.remove("token");
        posts.add(entry);
        return BackendServer.ok("msg", msg);
    }

    private Map<String, Object> userInfo(BackendServer.Request r) {
        Map<String, Object> user = person(r.param("user_id"));
        if (user == null) {
            return BackendServer.error("用户不存在");
        }
        return BackendServer.ok("nick_name", user.get("nick_name"), "avatar", user.get("avatar"),
                "gender", user.get("gender"), "level", "Lv" + user.get("level_num"));
    }

    /** Boards whose name holds the keyword, each with the address of its page. */
    private Map<String, Object> searchBoard(BackendServer.Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> board : boards) {
            if (str(board.get("name")).contains(r.param("keyword"))) {
                rows.add(Json.obj("name", board.get("name"), "value", "topic/board?board_id=" + board.get("board_id")));
            }
        }
        return BackendServer.ok("list", rows);
    }

    private Map<String, Object> board(BackendServer.Request r) {
        Map<String, Object> board = find(boards, "board_id", r.param("board_id"));
        if (board == null) {
            return BackendServer.error("版块不存在");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> topic : topics) {
            if (board.get("board_id").equals(topic.get("board_id"))) {
                rows.add(Json.obj("title", topic.get("title")));
            }
        }
        return BackendServer.ok("name", board.get("name"), "list", rows);
    }
}
