/*
 * Stand-in for the app's question-set service: the sets of seed/question.json, and for each
 * question its formula archive <uid>.zip of placeholder images named <name>.latex, built here from
 * the question's "formulas" (a name the text uses but the list leaves out is missing).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public class QuestionEndpoints {
    private final Map<String, Map<String, Object>> sets = new HashMap<>();
    private final BackendServer server;

    @SuppressWarnings("unchecked")
    private QuestionEndpoints(BackendServer s) {
        server = s;
        Map<String, Object> seed = (Map<String, Object>) Json.resource("question.json");
        for (Object set : (List<?>) seed.get("sets")) {
            for (Object item : (List<?>) ((Map<String, Object>) set).get("list")) {
                Map<String, Object> question = (Map<String, Object>) item;
                s.putFile(question.get("uid") + ".zip", archive((List<String>) question.remove("formulas")));
            }
            sets.put(String.valueOf(((Map<String, Object>) set).get("set_id")), (Map<String, Object>) set);
        }
    }

    static void register(BackendServer s) {
        QuestionEndpoints endpoints = new QuestionEndpoints(s);
        s.on("question/set", endpoints::set);
    }

    /** A set: its fields and its questions under "list", each with the address of its archive. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> set(BackendServer.Request request) {
        Map<String, Object> set = sets.get(request.param("set_id"));
        if (set == null) {
            return BackendServer.error("题集不存在");
        }
        Map<String, Object> answer = BackendServer.ok();
        answer.putAll(Json.copy(set));
        for (Object question : (List<?>) answer.get("list")) {
            ((Map<String, Object>) question).put("latex_url", server.fileUrl(((Map<?, ?>) question).get("uid") + ".zip"));
        }
        return answer;
    }

    /** A zip of one 32x16 placeholder image per formula name, named name.latex. */
    public static byte[] archive(List<String> names) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name + ".latex"));
                zip.write(HomeEndpoints.png(0x37474F));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
