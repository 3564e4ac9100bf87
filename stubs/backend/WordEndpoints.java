/* Stand-in for the app server's word endpoints: the word banks, their word files and word search. */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class WordEndpoints {
    private final List<Map<String, Object>> banks = (List<Map<String, Object>>) Json.resource("words.json");
    private final BackendServer server;

    private WordEndpoints(BackendServer server) {
        this.server = server;
    }

    /** Each bank's words are served as its file, a word and its meaning a line, tab between. */
    static void register(BackendServer s) {
        WordEndpoints e = new WordEndpoints(s);
        for (Map<String, Object> bank : e.banks) {
            if (bank.get("file") != null) {
                s.putFile((String) bank.get("file"), String.join("\n", (List<String>) bank.get("words")).getBytes(StandardCharsets.UTF_8));
            }
        }
        s.on("dict/wordBanks", e::wordBanks);
        s.on("dict/searchWord", e::searchWord);
    }

    private Map<String, Object> wordBanks(BackendServer.Request request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bank : banks) {
            Object file = bank.get("file");
            rows.add(Json.obj("uid", bank.get("uid"), "name", bank.get("name"), "summary", bank.get("summary"),
                    "cover", "files/green.png", "url", file == null ? "" : server.fileUrl((String) file)));
        }
        return BackendServer.ok("list", rows);
    }

    /** The words of every bank that start with the "word" parameter. */
    private Map<String, Object> searchWord(BackendServer.Request request) {
        String query = request.param("word").trim().toLowerCase();
        if (query.isEmpty()) {
            return BackendServer.error("请输入要搜索的单词");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bank : banks) {
            for (String line : (List<String>) bank.get("words")) {
                String[] parts = line.split("\t");
                if (parts[0].startsWith(query)) {
                    rows.add(Json.obj("word", parts[0], "mean", parts[1]));
                }
            }
        }
        return BackendServer.ok("list", rows);
    }
}
