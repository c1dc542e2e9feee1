/*
 * Small working replacement of the CRM server's European paths that DratavoCRMAPI calls
 * (https://v2-app.vendor.example): the counselor's profile and the counselor's customers, kept in
 * memory while the JVM runs. Every request needs the token that the login stand-in (LoginServer)
 * issued, in X-DRATAVO-CONSULTANT-TOKEN; the counselor's id is the login account's id.
 *   GET    /api/consultants/me         the counselor of the token
 *   PUT    /api/consultants/update     name, surname, phone, gender, birthdate, address, city,
 *                                      country, memo, company/branch/store/rank ids
 *   GET    /api/crm/customers          the counselor's customers: {"data": [...]}, the page given
 *                                      by page and per when they are sent
 *   POST   /api/crm/customers          registers a customer: the customer with its new "id"
 *   GET    /api/crm/customers/{id}     one customer
 *   PUT    /api/crm/customers/{id}     changes the fields sent
 *   DELETE /api/crm/customers/{id}     removes the customer
 * Refusals: HTTP 400 {"result_code": 4010} for a missing or unknown token, 404 for a customer of
 * another counselor or none.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class CrmServer implements HttpHandler {
    private static final String[] COUNSELOR_TEXTS = {"name", "surname", "phone", "birthdate", "address", "city", "country", "memo"};
    // form field -> answer field of the counselor's numbers
    private static final String[][] COUNSELOR_NUMBERS = {{"gender", "gender"}, {"company_id", "Company_id"},
            {"branch_id", "Branch_id"}, {"store_id", "Store_id"}, {"rank_id", "Rank_id"}};
    private static final String[] CUSTOMER_TEXTS = {"name", "surname", "phone", "email", "birth", "register_date", "address", "city", "state", "notes"};
    private static final String[] CUSTOMER_NUMBERS = {"gender", "age", "skin_color_group_id", "ethnicity_id", "license_version_id"};

    private static final Map<Integer, Map<String, Object>> counselors = new ConcurrentHashMap<>();
    private static final Map<Integer, Map<String, Object>> customers = new ConcurrentSkipListMap<>();
    private static int lastCustomerId;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
        Map<String, String> p = StandIns.params(exchange);
        LoginServer.Account account = LoginServer.account(exchange.getRequestHeaders().getFirst(LoginServer.TOKEN_HEADER));
        if (account == null) {
            StandIns.refuse(exchange, 400, 4010);
            return;
        }
        int counselorId = account.id();
        if (path.equals("/api/consultants/me") && method.equals("GET")) {
            StandIns.reply(exchange, 200, StandIns.json(counselor(account)));
        } else if (path.equals("/api/consultants/update") && method.equals("PUT")) {
            Map<String, Object> counselor = counselor(account);
            copy(p, counselor, COUNSELOR_TEXTS);
            for (String[] number : COUNSELOR_NUMBERS) {
                if (p.containsKey(number[0])) {
                    counselor.put(number[1], Integer.valueOf(p.get(number[0])));
                }
            }
            StandIns.reply(exchange, 200, StandIns.json(counselor));
        } else if (path.equals("/api/crm/customers") && method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> customer : customers.values()) {
                if (customer.get("counselor_id").equals(counselorId)) {
                    list.add(customer);
                }
            }
            int total = list.size(), per = p.containsKey("per") ? Integer.parseInt(p.get("per")) : total;
            int from = p.containsKey("page") ? Math.min((Integer.parseInt(p.get("page")) - 1) * per, total) : 0;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("data", list.subList(from, Math.min(from + per, total)));
            answer.put("total_size", total);
            StandIns.reply(exchange, 200, StandIns.json(answer));
        } else if (path.equals("/api/crm/customers") && method.equals("POST")) {
            Map<String, Object> customer = new LinkedHashMap<>();
            synchronized (CrmServer.class) {
                customer.put("id", ++lastCustomerId);
            }
            customer.put("counselor_id", counselorId);
            p.put("notes", p.get("note"));
            update(customer, p);
            customers.put((Integer) customer.get("id"), customer);
            StandIns.reply(exchange, 200, StandIns.json(customer));
        } else if (path.startsWith("/api/crm/customers/")) {
            Map<String, Object> customer = null;
            try {
                customer = customers.get(Integer.valueOf(path.substring("/api/crm/customers/".length())));
            } catch (NumberFormatException e) {
                // no such customer
            }
            if (customer == null || !customer.get("counselor_id").equals(counselorId)) {
                StandIns.refuse(exchange, 404, 404);
            } else if (method.equals("GET")) {
                StandIns.reply(exchange, 200, StandIns.json(customer));
            } else if (method.equals("PUT")) {
                update(customer, p);
                StandIns.reply(exchange, 200, StandIns.json(customer));
            } else if (method.equals("DELETE")) {
                customers.remove(customer.get("id"));
                StandIns.reply(exchange, 200, "{}");
            } else {
                StandIns.refuse(exchange, 404, 404);
            }
        } else {
            StandIns.refuse(exchange, 404, 404);
        }
    }

    // The counselor of a login account, made at its first use.
    private static Map<String, Object> counselor(LoginServer.Account account) {
        return counselors.computeIfAbsent(account.id(), id -> {
            Map<String, Object> counselor = new LinkedHashMap<>();
            counselor.put("id", id);
            counselor.put("loginserver_id", id);
            counselor.put("email", account.fields.get("email"));
            counselor.put("gender", 0);
            return counselor;
        });
    }

    private static void update(Map<String, Object> customer, Map<String, String> p) {
        copy(p, customer, CUSTOMER_TEXTS);
        for (String key : CUSTOMER_NUMBERS) {
            if (p.containsKey(key)) {
                customer.put(key, Integer.valueOf(p.get(key)));
            }
        }
    }

    private static void copy(Map<String, String> from, Map<String, Object> to, String[] keys) {
        for (String key : keys) {
            if (from.get(key) != null) {
                to.put(key, from.get(key));
            }
        }
    }
}
