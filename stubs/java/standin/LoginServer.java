/*
 * Plain stand-in for the counselor sign-in service that DratavoLoginAPI calls
 * (https://v2-app.loginhost.example, /api/consultants/...). It is not the real service: accounts
 * live in memory while the JVM runs, a forgotten password sends no mail, and product registration
 * (/api/consultants/products/enter) is a licence check that this stand-in always refuses.
 *   POST /api/consultants                  sign-up (email, password, os, language, app_id)
 *   POST /api/consultants/login            login (email, password): the account with a new token
 *   GET  /api/consultants/me               the account of the token in X-DRATAVO-CONSULTANT-TOKEN
 *   PUT  /api/consultants/update           name, phone, address, note, os, language, consultant ids
 *   POST /api/consultants/password         forgotten password of an email
 *   POST /api/consultants/password_change  password, new_password
 * Refusals are HTTP 400 with {"result_code": c}: 1010 missing fields, 12001 email in use, 4001 wrong
 * email or password, 4015 wrong current password, 4010 missing or unknown token, and 2 for every
 * product registration.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer implements HttpHandler {
    public static final String TOKEN_HEADER = "X-DRATAVO-CONSULTANT-TOKEN";

    /** A counselor account: its fields as the service answers them, and its password. */
    public static class Account {
        public final Map<String, Object> fields = new LinkedHashMap<>();
        public String password;

        public int id() {
            return (Integer) fields.get("id");
        }
    }

    private static final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private static final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private static int lastId;

    /** The account a token was issued to, or null. */
    public static Account account(String token) {
        return token == null ? null : byToken.get(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath(), method = exchange.getRequestMethod();
        Map<String, String> p = StandIns.params(exchange);
        Account account = account(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
        if (method.equals("POST") && path.equals("/api/consultants")) {
            signUp(exchange, p);
        } else if (method.equals("POST") && path.equals("/api/consultants/login")) {
            Account login = byEmail.get(String.valueOf(p.get("email")).toLowerCase());
            if (login == null || !login.password.equals(p.get("password"))) {
                StandIns.refuse(exchange, 400, 4001);
            } else {
                answer(exchange, login, true);
            }
        } else if (method.equals("POST") && path.equals("/api/consultants/password")) {
            if (byEmail.containsKey(String.valueOf(p.get("email")).toLowerCase())) {
                StandIns.reply(exchange, 200, "{\"result_code\":0}");
            } else {
                StandIns.refuse(exchange, 400, 4001);
            }
        } else if (!path.startsWith("/api/consultants/")) {
            StandIns.refuse(exchange, 404, 404);
        } else if (account == null) {
            StandIns.refuse(exchange, 400, 4010);
        } else if (method.equals("GET") && path.equals("/api/consultants/me")) {
            answer(exchange, account, false);
        } else if (method.equals("PUT") && path.equals("/api/consultants/update")) {
            for (String key : new String[] {"name", "phone", "address", "note", "os", "language"}) {
                if (p.containsKey(key)) {
                    account.fields.put(key, p.get(key));
                }
            }
            for (String key : new String[] {"company", "branch", "shop", "position"}) {
                if (p.containsKey("consultant_" + key + "_id")) {
                    Map<String, Object> ref = new LinkedHashMap<>();
                    ref.put("id", Integer.valueOf(p.get("consultant_" + key + "_id")));
                    account.fields.put("consultant_" + key, ref);
                }
            }
            answer(exchange, account, false);
        } else if (method.equals("POST") && path.equals("/api/consultants/password_change")) {
            if (!account.password.equals(p.get("password")) || p.get("new_password") == null) {
                StandIns.refuse(exchange, 400, 4015);
            } else {
                account.password = p.get("new_password");
                StandIns.reply(exchange, 200, "{\"result_code\":0}");
            }
        } else if (path.equals("/api/consultants/products/enter")) {
            // a licence check: refused whatever is sent
            StandIns.refuse(exchange, 400, 2);
        } else {
            StandIns.refuse(exchange, 404, 404);
        }
    }

    private static void signUp(HttpExchange exchange, Map<String, String> p) throws IOException {
        String email = p.get("email"), password = p.get("password");
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            StandIns.refuse(exchange, 400, 1010);
            return;
        }
        Account account = new Account();
        synchronized (LoginServer.class) {
            if (byEmail.containsKey(email.toLowerCase())) {
                StandIns.refuse(exchange, 400, 12001);
                return;
            }
            account.fields.put("id", ++lastId);
            byEmail.put(email.toLowerCase(), account);
        }
        account.password = password;
        account.fields.put("email", email);
        account.fields.put("os", p.get("os"));
        account.fields.put("language", p.get("language"));
        account.fields.put("products", new ArrayList<>());
        answer(exchange, account, true);
    }

    // The account with its token; a sign-up or login issues a new token.
    private static void answer(HttpExchange exchange, Account account, boolean newToken) throws IOException {
        if (newToken || account.fields.get("token") == null) {
            String token = UUID.randomUUID().toString();
            account.fields.put("token", token);
            byToken.put(token, account);
        }
        StandIns.reply(exchange, 200, StandIns.json(account.fields));
    }
}
