/**
 * Stand-in for the Burgeon ERP REST interface (default system and the Tommy ERP).
 * Seed: erp.json = {keys: {appkey: appSecret}, tables: {TABLE: [row]}, same: {TABLE: TABLE it writes to},
 * refs: {TABLE: {COLUMN: "OTHER_TABLE.COLUMN"}}, cardno: {TABLE: format of a created row's CARDNO, given its ID}}.
 * A row keeps a referenced column under its path ("C_STORE_ID;NAME"). A created row must name existing rows where
 * refs says so, and keeps a value given as "COLUMN__NAME" under COLUMN.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.util.DigestUtils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BurgeonStandIn extends StandInSystem {
    private static final Pattern QUOTED = Pattern.compile("'((?:[^']|'')*)'");
    private static final Pattern COMPARE = Pattern.compile("(>=|<=|<>|>|<|=)?\\s*(.*)", Pattern.DOTALL);
    private final JSONObject keys;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final JSONObject same;
    private final JSONObject refs;
    private final JSONObject cardno;
    private int lastId;

    public BurgeonStandIn(File data) throws Exception {
        JSONObject erp = (JSONObject) seed(data, "erp.json");
        erp = erp == null ? new JSONObject() : erp;
        keys = erp.containsKey("keys") ? erp.getJSONObject("keys") : new JSONObject();
        JSONObject seeded = erp.containsKey("tables") ? erp.getJSONObject("tables") : new JSONObject();
        same = erp.containsKey("same") ? erp.getJSONObject("same") : new JSONObject();
        refs = erp.containsKey("refs") ? erp.getJSONObject("refs") : new JSONObject();
        cardno = erp.containsKey("cardno") ? erp.getJSONObject("cardno") : new JSONObject();
        for (String table : seeded.keySet()) {
            for (JSONObject row : seeded.getJSONArray(table).toJavaList(JSONObject.class)) {
                table(table).add(row);
                lastId = Math.max(lastId, row.getIntValue("ID"));
            }
        }
    }

    /** The sign keys (appkey to appSecret), live. */
    public JSONObject keys() {
        return keys;
    }

    /** The rows of a table, live. */
    public synchronized List<JSONObject> table(String name) {
        String real = same.containsKey(name) ? same.getString(name) : name;
        return tables.computeIfAbsent(real, t -> new ArrayList<>());
    }

    @Override
    protected synchronized String answer(Request request) {
        if (!"POST".equals(request.method) || request.params.get("transactions") == null) {
            return null;
        }
        String appkey = request.params.get("sip_appkey");
        String secret = keys.getString(appkey);
        boolean signed = secret != null && md5(appkey + request.params.get("sip_timestamp") + md5(secret))
                .equalsIgnoreCase(request.params.get("sip_sign"));
        JSONArray replies = new JSONArray();
        for (Object item : JSON.parseArray(request.params.get("transactions"))) {
            JSONObject transaction = (JSONObject) item;
            JSONObject reply = signed ? run(transaction.getString("command"), transaction.getJSONObject("params"))
                    : failure("sip_sign error");
            reply.put("id", transaction.get("id"));
            replies.add(reply);
        }
        return replies.toJSONString();
    }

    private JSONObject run(String command, JSONObject params) {
        if ("Query".equals(command)) {
            return query(params);
        }
        if ("ObjectCreate".equals(command)) {
            return create(params);
        }
        if ("ProcessOrder".equals(command)) {
            JSONObject master = params.getJSONObject("masterobj");
            JSONObject reply = create(master);
            JSONArray refobjs = params.getJSONObject("detailobjs").getJSONArray("refobjs");
            for (int i = 0; reply.getIntValue("code") == 0 && i < refobjs.size(); i++) {
                JSONObject refobj = refobjs.getJSONObject(i);
                for (Object line : refobj.getJSONArray("addList")) {
                    JSONObject row = (JSONObject) line;
                    row.put(master.getString("table") + "_ID", reply.get("objectid"));
                    row.put("ID", ++lastId);
                    table(refobj.getString("table")).add(row);
                }
            }
            return reply;
        }
        boolean submit = "ObjectSubmit".equals(command);
        if (submit || "ObjectModify".equals(command)) {
            JSONObject row = find(params.getString("table"), "ID", params.get(submit ? "id" : "ID"));
            if (row == null) {
                return failure("no " + params.getString("table") + " row " + params.get(submit ? "id" : "ID"));
            }
            if (submit) {
                row.put("STATUS", 2);
            } else {
                row.putAll(params);
                row.remove("table");
            }
            return success(row.getIntValue("ID"));
        }
        return failure("unknown command " + command);
    }

    private JSONObject query(JSONObject params) {
        List<JSONArray> rows = new ArrayList<>();
        for (JSONObject row : table(params.getString("table"))) {
            if (matches(row, params.getJSONObject("params"))) {
                JSONArray cells = new JSONArray();
                for (Object column : params.getJSONArray("columns")) {
                    cells.add(row.get(column));
                }
                rows.add(cells);
            }
        }
        int start = Math.min(params.getIntValue("start"), rows.size());
        int end = params.containsKey("range") ? Math.min(rows.size(), start + params.getIntValue("range")) : rows.size();
        JSONObject reply = success(0);
        reply.remove("objectid");
        reply.put("count", rows.size());
        reply.put("rows", rows.subList(start, end));
        return reply;
    }

    private JSONObject create(JSONObject params) {
        String table = params.getString("table");
        JSONObject row = new JSONObject(true);
        row.putAll(params);
        row.remove("table");
        row.remove("id");
        for (String column : params.keySet()) {
            if (column.endsWith("__NAME")) {
                row.put(column.substring(0, column.length() - "__NAME".length()), row.remove(column));
            }
        }
        JSONObject tableRefs = refs.getJSONObject(table);
        for (Map.Entry<String, Object> ref : tableRefs == null ? new JSONObject().entrySet() : tableRefs.entrySet()) {
            String[] target = ref.getValue().toString().split("\\.");
            if (find(target[0], target[1], row.get(ref.getKey())) == null) {
                return failure(ref.getKey() + " " + row.get(ref.getKey()) + " not found in " + target[0]);
            }
        }
        row.put("ID", ++lastId);
        if (cardno.containsKey(table)) {
            row.put("CARDNO", String.format(cardno.getString(table), lastId));
        }
        table(table).add(row);
        return success(lastId);
    }

    private JSONObject find(String table, String column, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && row.get(column) != null && compare(row.get(column), value.toString()) == 0) {
                return row;
            }
        }
        return null;
    }

    /** {column, condition} or {expr1, expr2, combine}; a condition is a value, "&gt;=v"-style or "IN ('a','b')". */
    private static boolean matches(JSONObject row, JSONObject params) {
        if (params == null) {
            return true;
        }
        if (params.containsKey("combine")) {
            boolean one = matches(row, params.getJSONObject("expr1"));
            boolean two = matches(row, params.getJSONObject("expr2"));
            return "or".equalsIgnoreCase(params.getString("combine")) ? one || two : one && two;
        }
        Object cell = row.get(params.getString("column"));
        String condition = String.valueOf(params.get("condition")).trim();
        if (cell == null) {
            return false;
        }
        if (condition.toUpperCase().startsWith("IN")) {
            Matcher quoted = QUOTED.matcher(condition);
            while (quoted.find()) {
                if (quoted.group(1).replace("''", "'").equals(cell.toString())) {
                    return true;
                }
            }
            return false;
        }
        Matcher compare = COMPARE.matcher(condition);
        compare.matches();
        String operator = compare.group(1) == null ? "=" : compare.group(1);
        int order = compare(cell, compare.group(2));
        switch (operator) {
            case ">=": return order >= 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            case "<": return order < 0;
            case "<>": return order != 0;
            default: return order == 0;
        }
    }

    private static int compare(Object cell, String value) {
        try {
            return new BigDecimal(cell.toString()).compareTo(new BigDecimal(value));
        } catch (NumberFormatException e) {
            return cell.toString().compareTo(value);
        }
    }

    private static JSONObject success(int objectid) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 0);
        reply.put("message", "ok");
        reply.put("objectid", objectid);
        return reply;
    }

    private static JSONObject failure(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", -1);
        reply.put("message", message);
        return reply;
    }

    private static String md5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
