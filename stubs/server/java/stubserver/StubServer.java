// Stand-in (local replacement) for the app's remote web service and its sign-in service. HTTPS on
// 127.0.0.1 (certificate stubs/server/keystore.p12), XML API under /api/, sign-in under /as/, date
// header on /. Every reply is computed from the in-memory state (Store, seeded from seed.json) and
// the request. Start alone: stubs/server/run.sh [port]; in-process: StubServer.start(port).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
    private static final String XML = "application/xml; charset=utf-8", JSON = "application/json";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] MAIL_TASKS = {"unreadto", "unreadcc", "responserequired-OUTSTANDING", "responserequired-OVERDUE"};
    private static final Map<String, String> DOC_ALIASES = Map.of("typeid", "DocumentTypeId", "sortdiscipline", "Discipline",
            "sortattribute", "Attribute1", "sortsecondaryattribute", "Attribute2", "sortcontractnumber", "ContractNumber",
            "sortpackagenumber", "PackageNumber", "registered", "DateCreated", "uploaddate", "DateModified", "contractorrev", "ContractorRev");

    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store st;
    private final Map<String, Object[]> codes = new HashMap<>(), tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    record Resp(int code, String type, byte[] body, String location) { }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Req { HttpExchange ex; String method, path; byte[] body; Map<String, String> q = new HashMap<>(); Store.User user; }

    /** Starts the server on 127.0.0.1:port with fresh state from the seed file. */
    public static StubServer start(int port) throws Exception { return new StubServer(port); }

    private StubServer(int port) throws Exception {
        Path dir = Path.of(System.getProperty("stubserver.dir", "stubs/server"));
        st = Store.load(dir.resolve("seed.json"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets the minimum app version the server asks for, as its administrator would. */
    public void setMinimumVersion(String normal, String enterprise) {
        st.versions.put("normal", normal);
        st.versions.put("enterprise", enterprise);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Stub web service on https://127.0.0.1:" + port + "/api/");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            r = route(request(ex));
        } catch (Fail f) {
            r = error(f.code, f.getMessage());
        } catch (Exception e) {
            r = error(e instanceof IllegalArgumentException ? 400 : 500, String.valueOf(e.getMessage()));
        }
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        if (r.location() != null) ex.getResponseHeaders().set("Location", r.location());
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.code(), head || r.body().length == 0 ? -1 : r.body().length);
        if (!head) ex.getResponseBody().write(r.body());
        ex.close();
    }

    private Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String form = type != null && type.startsWith("application/x-www-form-urlencoded") ? new String(r.body, UTF_8) : null;
        for (String src : new String[]{ex.getRequestURI().getRawQuery(), form}) {
            if (src == null) continue;
            for (String kv : src.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) r.q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }
        return r;
    }

    private static Matcher match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private Resp route(Req r) throws Exception {
        String p = r.path;
        Matcher m;
        if (p.equals("/")) return new Resp(200, "text/plain", "Stub web service\n".getBytes(UTF_8), null);
        if (p.equals("/as/authorization.oauth2")) return authorize(r);
        if (p.equals("/as/token.oauth2")) return token(r);
        if (!p.startsWith("/api/")) throw new Fail(404, "Not found: " + p);
        p = p.substring(5);
        if (p.equals("mobile/versions")) {
            return xml(200, new X().o("MobileVersions").e("MinimumNormalVersionAndroid", st.versions.get("normal"))
                    .e("MinimumEnterpriseVersionAndroid", st.versions.get("enterprise")).c("MobileVersions"));
        }
        if ((m = match(p, "idp/(.+)")) != null) return idp(m.group(1));
        auth(r);
        boolean post = !r.method.equals("GET") && !r.method.equals("HEAD");
        if (p.equals("user")) return xml(200, userDetails(r.user));
        if ((m = match(p, "users/(\\d+)")) != null) return xml(200, userDetails(found(st.user(Integer.parseInt(m.group(1))), "User " + m.group(1))));
        if (p.equals("projects")) return projects(r);
        if (p.equals("tasks/counts")) return taskCounts(r, project(r, r.q.get("project_id")));
        if (p.equals("directory")) return directory(r, null);
        if ((m = match(p, "projects/(\\d+)/(.+)")) == null) throw new Fail(404, "Not found: /api/" + p);
        Store.Project pr = project(r, m.group(1));
        String s = m.group(2);
        if (s.equals("register/schema")) return registerSchema();
        if (s.equals("mail/schema/create")) return mailSchema(pr, true, false);
        if (s.equals("mail/schema/search")) return mailSchema(pr, false, true);
        if (s.equals("mail/schema")) return mailSchema(pr, true, true);
        if ((m = match(s, "mail/types/(\\d+)/(formfields|restrictedfields)")) != null) {
            return formFields(pr, found(st.type(m.group(1)), "Mail type " + m.group(1)), m.group(2).startsWith("r"));
        }
        if (s.equals("mail")) return post ? send(r, pr, null, false) : mailList(r, pr);
        if ((m = match(s, "mail/(\\d+)/thread")) != null) return thread(r, pr, m.group(1));
        if ((m = match(s, "mail/(\\d+)(/.*)?")) != null) {
            Store.Mail ml = mail(r, pr, m.group(1));
            String t = m.group(2) == null ? "" : m.group(2);
            if (t.isEmpty()) return xml(200, mailDetail(ml, r.user));
            if (t.equals("/read") || t.equals("/unread")) return markRead(r, ml, t.equals("/read"));
            if (t.equals("/reply/schema") || t.equals("/forward/schema")) return replySchema(pr, ml, t.startsWith("/f"));
            if (t.equals("/reply") || t.equals("/forward")) {
                if (!post) throw new Fail(405, "Use POST");
                return send(r, pr, ml, t.equals("/forward"));
            }
            if ((m = match(t, "/attachments/(\\d+)/content")) != null) return mailAttachment(ml, Integer.parseInt(m.group(1)));
        }
        if (s.equals("tasks")) return tasks(r, pr);
        if (s.equals("directory")) return directory(r, pr);
        if ((m = match(s, "groups/([^/]+)")) != null) return group(pr, m.group(1));
        if (s.equals("register")) return post ? upload(r, pr, null) : docList(r, pr);
        if ((m = match(s, "register/(\\d+)/(metadata|events|content|supersede)")) != null) {
            Store.Doc d = st.doc(Integer.parseInt(m.group(1)));
            if (d == null || d.project != pr.id) throw new Fail(404, "Document " + m.group(1) + " not found");
            switch (m.group(2)) {
                case "metadata": return xml(200, docDetail(d));
                case "events": return events(d);
                case "content": return docFile(r, d);
                default:
                    if (!post) throw new Fail(405, "Use POST");
                    return upload(r, pr, d);
            }
        }
        throw new Fail(404, "Not found: /api/" + p);
    }

    // ---- sign-in and authentication

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private Store.User byLogin(String login) {
        return st.users.stream().filter(u -> u.login.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login)).findFirst().orElse(null);
    }

    private Resp idp(String email) {
        if (email.equals("default")) return json(200, "{\"idp\":\"BASIC\"}");
        Store.User u = st.users.stream().filter(x -> x.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
        return u == null ? json(404, "{\"error\":\"unknown user\"}") : json(200, "{\"idp\":\"" + u.idp + "\"}");
    }

    /** Identity provider page: a form; valid credentials redirect to redirect_uri with a one-time code. */
    private Resp authorize(Req r) {
        // The authorization request's response_type and client_id are never read, so a request
        // that lacks them or sends other values still gets the sign-in form and, after a valid
        // sign-in, a code. An OAuth 2.0 authorization server instead answers such a request with
        // an error.
        String login = r.q.get("username");
        String msg = "";
        if (login != null) {
            Store.User u = byLogin(login);
            if (u != null && !u.suspended && u.password.equals(r.q.get("password"))) {
                String code = newToken(), state = r.q.get("state");
                // A code records only the user id and its expiry, not the client or the redirect
                // URI it was issued for, so token() cannot tie it back to them. In OAuth 2.0 a
                // code is bound to the client it was issued to.
                codes.put(code, new Object[]{u.id, System.currentTimeMillis() + 300_000L});
                // The redirect_uri is used exactly as sent and is checked against no registered
                // list. An OAuth 2.0 authorization server does not redirect to a URI it cannot
                // validate for the client.
                return new Resp(302, null, new byte[0], r.q.getOrDefault("redirect_uri", "soldenor://callback") + "?code=" + code
                        + (state == null ? "" : "&state=" + URLEncoder.encode(state, UTF_8)));
            }
            msg = "<p>Wrong user name or password.</p>";
        }
        String q = r.ex.getRequestURI().getRawQuery();
        String page = "<html><body><h1>Sign in</h1>" + msg + "<form method=\"post\" action=\"/as/authorization.oauth2"
                + (q == null ? "" : "?" + X.esc(q)) + "\"><input name=\"username\" value=\"" + X.esc(r.q.get("login_hint"))
                + "\"><input name=\"password\" type=\"password\"><button type=\"submit\">Sign in</button></form></body></html>";
        return new Resp(login == null ? 200 : 401, "text/html; charset=utf-8", page.getBytes(UTF_8), null);
    }

    private Resp token(Req r) {
        // A code is accepted from any caller: client_id, client authentication and redirect_uri
        // are not looked at. An OAuth 2.0 token endpoint checks that the code was issued to the
        // requesting client and, when a redirect_uri was sent with the authorization request, that
        // the same value is sent again. Any grant_type other than authorization_code,
        // refresh_token included, gets invalid_grant here, where OAuth 2.0 uses
        // unsupported_grant_type for a grant type the server does not support.
        Object[] c = "authorization_code".equals(r.q.get("grant_type")) ? codes.remove(r.q.getOrDefault("code", "")) : null;
        if (c == null || (long) c[1] < System.currentTimeMillis()) return json(400, "{\"error\":\"invalid_grant\"}");
        String t = newToken();
        tokens.put(t, new Object[]{c[0], System.currentTimeMillis() + 3_600_000L});
        // The reply carries no refresh_token and no Cache-Control header, because handle() sets
        // only Content-Type and Location. OAuth 2.0 requires Cache-Control: no-store on token
        // responses.
        return json(200, "{\"access_token\":\"" + t + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    /**
     * Every 401 thrown here goes out without a WWW-Authenticate header, because handle() adds only
     * Content-Type and Location. HTTP requires that header on each 401 response.
     */
    private void auth(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        Store.User u;
        // The scheme names are matched case-sensitively, so "bearer" or "basic" in lower case
        // falls through to "Authentication required". HTTP treats authentication scheme names as
        // case-insensitive.
        if (h != null && h.startsWith("Bearer ")) {
            Object[] t = tokens.get(h.substring(7).trim());
            if (t == null || (long) t[1] < System.currentTimeMillis()) throw new Fail(401, "Your session has expired. Please sign in again");
            u = st.user((int) t[0]);
        } else if (h != null && h.startsWith("Basic ")) {
            String[] c = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8).split(":", 2);
            u = byLogin(c[0]);
            if (u == null || c.length < 2 || !u.password.equals(c[1])) throw new Fail(401, "Invalid user name or password");
        } else {
            throw new Fail(401, "Authentication required");
        }
        if (u.suspended) throw new Fail(403, "Your account is suspended");
        if (r.ex.getRequestHeaders().getFirst("x-application-key") == null) throw new Fail(403, "Missing application key");
        r.user = u;
    }

    // ---- lookups

    private static <T> T found(T t, String what) {
        if (t == null) throw new Fail(404, what + " not found");
        return t;
    }

    private static boolean member(Store.Project p, Store.User u) { return p.members.contains(u.id) || p.guests.contains(u.id); }

    private Store.Project project(Req r, String id) {
        Store.Project p = id == null || !id.matches("\\d+") ? null : st.project(Integer.parseInt(id));
        if (p == null || !member(p, r.user)) throw new Fail(404, "Project " + id + " not found");
        return p;
    }

    private static boolean visible(Store.Mail m, Store.User u) { return m.from == u.id || (!m.draft && m.rcpt(u.id) != null); }

    private Store.Mail mail(Req r, Store.Project p, String id) {
        Store.Mail m = st.mail(Integer.parseInt(id));
        if (m == null || m.project != p.id || !visible(m, r.user)) throw new Fail(404, "Mail " + id + " not found");
        return m;
    }

    private Store.MailType type(Store.Mail m) { return st.type(String.valueOf(m.type)); }

    private boolean replied(Store.Mail m, int user) { return st.mails.stream().anyMatch(x -> x.inReplyTo == m.id && x.from == user && !x.draft); }

    private static String first(List<String> l) { return l.isEmpty() || l.get(0) == null ? "" : l.get(0); }

    private static int number(String s, int def) {
        try { return Math.max(1, Integer.parseInt(s.trim())); } catch (Exception e) { return def; }
    }

    /** {from, to, page, pages, size} of the page the query asks for (page_number, page_size). */
    private static int[] page(Req r, int total) {
        int size = number(r.q.get("page_size"), 25), page = number(r.q.get("page_number"), 1), from = Math.min(total, (page - 1) * size);
        return new int[]{from, Math.min(total, from + size), page, (total + size - 1) / size, size};
    }

    // ---- XML

    static class X {
        final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        X o(String tag, Object... attrs) { return tag(tag, attrs).a(">"); }
        X empty(String tag, Object... attrs) { return tag(tag, attrs).a("/>"); }
        X c(String tag) { return a("</" + tag + ">"); }
        X e(String tag, Object text) { return o(tag).t(text).c(tag); }
        X spec(String name, Object text) { return o("Specification", "name", name).t(text).c("Specification"); }
        X t(Object text) { return a(esc(text)); }
        private X a(String s) { b.append(s); return this; }
        private X tag(String tag, Object[] attrs) {
            b.append('<').append(tag);
            for (int k = 0; k < attrs.length; k += 2) b.append(' ').append(attrs[k]).append("=\"").append(esc(attrs[k + 1])).append('"');
            return this;
        }
        static String esc(Object o) {
            return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    private static Resp xml(int code, X x) { return new Resp(code, XML, x.b.toString().getBytes(UTF_8), null); }
    private static Resp json(int code, String s) { return new Resp(code, JSON, s.getBytes(UTF_8), null); }
    private static Resp error(int code, String msg) { return xml(code, new X().o("Error").e("ErrorDescription", msg).c("Error")); }

    private static Resp file(String name, byte[] bytes) {
        String type = URLConnection.guessContentTypeFromName(name);
        return new Resp(200, type == null ? "application/octet-stream" : type, bytes, null);
    }

    // ---- users, projects, directory

    private X userDetails(Store.User u) {
        Store.Org o = st.org(u.org);
        X x = new X().o("UserDetails").e("UserId", u.id).e("UserTitle", u.title).e("UserFirstName", u.first).e("UserLastName", u.last)
                .e("JobTitle", u.job).e("Division", u.division).e("OrganizationId", o.id).e("OrganizationName", o.name);
        for (String k : new String[]{"Organization", "User"}) {
            x.e(k + "PostalAddressLine", o.address).e(k + "PostalCity", o.city).e(k + "PostalState", o.state)
                    .e(k + "PostalCountry", o.country).e(k + "PostalPostCode", o.postcode);
        }
        return x.e("Phone", u.phone).e("Mobile", u.mobile).e("Fax", u.fax).c("UserDetails");
    }

    private Resp projects(Req r) {
        List<Store.Project> ps = st.projects.stream().filter(p -> member(p, r.user)).collect(Collectors.toList());
        X x = new X().o("ProjectResults", "TotalResults", ps.size());
        for (Store.Project p : ps) {
            Store.Org o = st.org(p.owner);
            x.o("Project", "MdmRequired", p.mdm, "Hidden", p.hidden, "MobileAccess", p.mobile, "ConnectionStatus", p.status, "Enabled", p.enabled)
                    .e("ProjectId", p.id).e("ProjectShortName", p.name).e("ProjectDescription", p.description)
                    .e("ProjectAddressLine", p.address).e("ProjectCity", p.city).e("ProjectCountry", p.country)
                    .e("PostalAddressLine", o.address).e("PostalCity", o.city).e("PostalCountry", o.country)
                    .e("PostalPostcode", o.postcode).e("PostalState", o.state).e("ProjectOwnerOrganizationId", p.owner).c("Project");
        }
        return xml(200, x.c("ProjectResults"));
    }

    private static boolean has(Req r, String key, String value) {
        String f = r.q.get(key);
        return f == null || f.isBlank() || (value != null && value.toLowerCase().contains(f.trim().toLowerCase()));
    }

    /** Project directory (members, guests, groups) or, for p == null, the global one; filters are substrings. */
    private Resp directory(Req r, Store.Project p) {
        List<Store.User> us = st.users.stream().filter(u -> (p == null || member(p, u)) && has(r, "org_name", st.org(u.org).name)
                && has(r, "given_name", u.first) && has(r, "family_name", u.last) && has(r, "division", u.division)
                && has(r, "job_title", u.job)).collect(Collectors.toList());
        List<Store.Group> gs = p == null || Stream.of("org_name", "family_name", "division", "job_title").anyMatch(k -> !has(r, k, ""))
                ? List.of() : p.groups.stream().filter(g -> has(r, "given_name", g.name)).collect(Collectors.toList());
        X x = new X().o("DirectorySearch", "TotalResults", us.size() + gs.size()).o("SearchResults");
        for (Store.User u : us) {
            Store.Org o = st.org(u.org);
            x.o("Directory").e("SearchResultType", p != null && p.guests.contains(u.id) ? "GUEST_TYPE" : "USER_TYPE").e("UserId", u.id)
                    .e("UserName", u.full()).e("JobTitle", u.job).e("DivisionName", u.division).e("OrganizationId", o.id)
                    .e("OrganizationName", o.name).e("ProjectAddress", o.address + ", " + o.city).e("ProjectPhone", u.phone)
                    .e("ProjectFax", u.fax).c("Directory");
        }
        for (Store.Group g : gs) x.o("Directory").e("SearchResultType", "GROUP_TYPE").e("GroupId", g.id).e("GroupName", g.name).c("Directory");
        return xml(200, x.c("SearchResults").c("DirectorySearch"));
    }

    private Resp group(Store.Project p, String id) {
        Store.Group g = found(p.groups.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null), "Group " + id);
        X x = new X().o("Group").o("Members");
        for (int uid : g.members) {
            Store.User u = st.user(uid);
            x.o("User").e("UserId", u.id).e("UserFirstName", u.first + " ").e("UserLastName", u.last)
                    .e("OrganizationName", st.org(u.org).name).c("User");
        }
        return xml(200, x.c("Members").c("Group"));
    }

    // ---- schemas

    private void field(X x, Store.Field f, boolean search) {
        String el = f.multi ? "MultiValueSchemaField" : "SingleValueSchemaField";
        x.o(el);
        if (search) x.empty("SearchResultField", "Sortable", "true");
        else x.empty("EntityField", "Mandatory", f.mandatory);
        x.e("DataType", f.type).e("FieldName", f.name).e("Identifier", search ? f.search : f.id);
        if (search) x.e("SearchableField", "true");
        if (f.multi) {
            x.o("SchemaValues");
            // register lists the app shows and sends as plain labels (it pairs ids and labels only for the other single selects)
            boolean labels = st.registerFields.contains(f) && (f.type.equals("MULTI_SELECT") || f.id.matches("Discipline|Category|Vdrcode|SelectList\\d+"));
            for (List<String> v : st.options(f)) (labels ? x.o("SchemaValue") : x.o("SchemaValue").e("Id", v.get(0))).e("Value", v.get(1)).c("SchemaValue");
            x.c("SchemaValues");
        }
        x.c(el);
    }

    /** Single-value or multi-value fields only: the app's parsers carry a multi field's values over to later fields. */
    private void fields(X x, List<Store.Field> fs, boolean search, boolean single) {
        fs.stream().filter(f -> f.multi != single && (!search || f.search != null)).forEach(f -> field(x, f, search));
    }

    private Resp registerSchema() {
        X x = new X().o("RegisterSchema").o("EntityCreationSchemaFields");
        fields(x, st.registerFields, false, true);
        fields(x, st.registerFields, false, false);
        x.c("EntityCreationSchemaFields").o("SearchSchemaFields");
        fields(x, st.registerFields, true, true);
        fields(x, st.registerFields, true, false);
        return xml(200, x.c("SearchSchemaFields").c("RegisterSchema"));
    }

    private void typeField(X x, Store.Project p, List<Store.MailType> types, boolean rules) {
        x.o("MultiValueSchemaField").empty("EntityField", "Mandatory", "true").e("DataType", "SINGLE_SELECT")
                .e("FieldName", "Mail Type").e("Identifier", "MailTypeId").o("SchemaValues");
        for (Store.MailType t : types) {
            x.o("SchemaValue").e("Id", t.id).e("Value", t.name);
            if (t.responseDays != null) x.e("DefaultResponseDueDate", t.responseDays);
            String href = "/api/projects/" + p.id + "/mail/types/" + t.id;
            if (!t.fields.isEmpty()) x.empty("Link", "rel", "mailFormFieldsSchema", "href", href + "/formfields");
            if (!t.restricted.isEmpty()) x.empty("Link", "rel", "restrictedFieldsSchema", "href", href + "/restrictedfields");
            x.c("SchemaValue");
        }
        x.c("SchemaValues");
        if (rules) {
            x.o("MandatoryRules").o("Rule").o("Attributes").e("Identifier", "ResponseDate").c("Attributes");
            types.stream().filter(t -> t.responseDays != null).forEach(t -> x.e("Id", t.id));
            x.c("Rule").c("MandatoryRules");
        }
        x.c("MultiValueSchemaField");
    }

    private static void mailTypes(X x, List<Store.MailType> types) {
        x.o("MailTypes");
        for (Store.MailType t : types) x.o("MailType", "Id", t.id, "Name", t.name).empty("MailAutoDistribution", "Enabled", t.auto).c("MailType");
        x.c("MailTypes");
    }

    /** Creation schema (ComposeMailSchema), search schema, or both (the combined MailSchema). */
    private Resp mailSchema(Store.Project p, boolean create, boolean search) {
        String root = create && search ? "MailSchema" : create ? "ComposeMailSchema" : "MailSearchSchema";
        X x = new X().o(root);
        if (create) {
            x.o("EntityCreationSchemaFields");
            if (!search) fields(x, st.mailFields, false, true);
            typeField(x, p, st.mailTypes, !search);
            if (!search) fields(x, st.mailFields, false, false);
            x.c("EntityCreationSchemaFields");
            if (!search) mailTypes(x, st.mailTypes);
        }
        if (search) {
            x.o("SearchSchemaFields");
            fields(x, st.mailSearchFields, true, true);
            fields(x, st.mailSearchFields, true, false);
            x.c("SearchSchemaFields");
        }
        return xml(200, x.c(root));
    }

    /** Mail types allowed for a reply to (the source type's reply types) or a forward of (all) a mail. */
    private Resp replySchema(Store.Project p, Store.Mail m, boolean forward) {
        List<Store.MailType> types = forward ? st.mailTypes
                : type(m).replyTypes.stream().map(id -> st.type(String.valueOf(id))).collect(Collectors.toList());
        X x = new X().o("ComposeMailSchema").o("EntityCreationSchemaFields");
        typeField(x, p, types, false);
        x.c("EntityCreationSchemaFields");
        mailTypes(x, types);
        return xml(200, x.c("ComposeMailSchema"));
    }

    private List<List<String>> projectUsers(Store.Project p) {
        return st.users.stream().filter(u -> member(p, u)).map(u -> List.of(String.valueOf(u.id), u.full() + " - " + st.org(u.org).name))
                .collect(Collectors.toList());
    }

    private Resp formFields(Store.Project p, Store.MailType t, boolean restricted) {
        String c = restricted ? "RestrictedFields" : "MailFormFields", el = restricted ? "RestrictedField" : "MailFormField";
        X x = new X().o(c);
        for (Store.Field f : restricted ? t.restricted : t.fields) {
            x.o(el, "mandatory", f.mandatory, "type", f.type, "identifier", f.id).e("Label", f.name);
            if (f.hint != null) x.e("HintText", f.hint);
            boolean user = f.type.equals("USER");
            List<List<String>> opts = user ? projectUsers(p) : st.options(f);
            if (f.unit != null || f.maxLength > 0 || opts != null) {
                x.o("Specifications");
                if (f.unit != null) x.spec("unitName", f.unit);
                if (f.maxLength > 0) x.spec("maxLength", f.maxLength);
                if (opts != null) {
                    x.o("Specification", "name", "options");
                    for (List<String> o : opts) {
                        if (user) x.o("Option", "id", o.get(0)).t(o.get(1)).c("Option");
                        else x.e("Option", o.get(1));
                    }
                    x.c("Specification");
                }
                x.c("Specifications");
            }
            x.c(el);
        }
        return xml(200, x.c(c));
    }

    // ---- mail

    private static String name(Store.User u) { return (u.title == null ? "" : u.title + " ") + u.full(); }

    private String status(Store.Mail m) { return Store.optionText(st.lists.get("statuses"), String.valueOf(m.status)); }

    private long size(Store.Mail m) {
        long n = m.files.stream().mapToLong(a -> a.bytes.length).sum();
        for (int id : m.docs) n += st.doc(id).file == null ? 0 : st.doc(id).file.bytes.length;
        return n;
    }

    private void person(X x, String tag, int id) {
        Store.User u = st.user(id);
        Store.Org o = st.org(u.org);
        x.o(tag).e("UserId", u.id).e("Name", name(u)).e("OrganizationId", o.id).e("OrganizationName", o.name).c(tag);
    }

    /** Recipients the viewer may see (BCC only to the sender and that recipient), the viewer first. */
    private List<Store.Rcpt> recipients(Store.Mail m, Store.User viewer) {
        List<Store.Rcpt> rs = new ArrayList<>(m.to);
        rs.removeIf(c -> c.dist.equals("BCC") && viewer.id != m.from && viewer.id != c.user);
        rs.sort(Comparator.comparing(c -> c.user != viewer.id));
        return rs;
    }

    private void toUsers(X x, Store.Mail m, Store.User viewer) {
        x.o("ToUsers");
        for (Store.Rcpt c : recipients(m, viewer)) {
            Store.User u = st.user(c.user);
            Store.Org o = st.org(u.org);
            x.o("Recipient").e("UserId", u.id).e("OrganizationId", o.id).e("OrganizationName", o.name).e("Name", name(u))
                    .e("DistributionType", c.dist).e("Status", c.read ? "Read" : "Unread").c("Recipient");
        }
        x.c("ToUsers");
    }

    private List<String> mailValues(Store.Mail m, String f, Store.User viewer) {
        Store.User from = st.user(m.from);
        List<Store.User> to = recipients(m, viewer).stream().map(c -> st.user(c.user)).collect(Collectors.toList());
        int a = List.of("attribute", "secondaryattribute", "thirdattribute", "fourthattribute").indexOf(f);
        if (a >= 0) return a < m.attributes.size() ? m.attributes.get(a) : List.of();
        switch (f) {
            case "": return List.of(m.subject, m.body, m.no, type(m).name, from.full(), st.org(from.org).name);
            case "id": return List.of(String.valueOf(m.id));
            case "docno": return List.of(m.no);
            case "subject": return List.of(m.subject);
            case "corrdata": return List.of(m.body);
            case "corrtypeid": return List.of(String.valueOf(m.type));
            case "tostatusid": return List.of(String.valueOf(m.status));
            case "reasonforissueid": return List.of(String.valueOf(m.reason));
            case "sentdate": return List.of(m.sent);
            case "responsedate": return m.responseDate == null ? List.of() : List.of(m.responseDate);
            case "fromuserfullname": return List.of(from.full());
            case "fromtradingname": return List.of(st.org(from.org).name);
            case "touserfullname": return to.stream().map(Store.User::full).collect(Collectors.toList());
            case "totradingname": return to.stream().map(u -> st.org(u.org).name).collect(Collectors.toList());
            default:
                List<String> v = new ArrayList<>();
                Store.MailType t = type(m);
                t.fields.forEach(x -> { if (x.id.equalsIgnoreCase(f) && m.custom.containsKey(x.id)) v.add(shown(x, m.custom.get(x.id))); });
                if (viewer.org == from.org) t.restricted.forEach(x -> { if (x.id.equalsIgnoreCase(f) && m.restricted.containsKey(x.id)) v.add(shown(x, m.restricted.get(x.id))); });
                return v;
        }
    }

    /** A mail field's value as the service shows it: a USER field's user id as that user's full name. */
    private String shown(Store.Field f, String value) {
        Store.User u = f.type.equals("USER") && value.matches("\\d+") ? st.user(Integer.parseInt(value)) : null;
        return u == null ? value : u.full();
    }

    /** Mailbox inbox / sentbox / draftbox (or 0 / 1 / 3), filtered by search_query, sorted, paged. */
    private Resp mailList(Req r, Store.Project p) {
        String box = r.q.getOrDefault("mail_box", "inbox"), sort = r.q.getOrDefault("sort_field", "sentdate");
        int uid = r.user.id;
        Comparator<Store.Mail> cmp = Comparator.comparing(m -> first(mailValues(m, sort.toLowerCase(), r.user)), String.CASE_INSENSITIVE_ORDER);
        if (!"ASC".equalsIgnoreCase(r.q.get("sort_direction"))) cmp = cmp.reversed();
        List<Store.Mail> ms = st.mails.stream().filter(m -> {
            if (m.project != p.id) return false;
            switch (box) {
                case "inbox": case "0": if (m.draft || m.rcpt(uid) == null) return false; break;
                case "sentbox": case "1": if (m.draft || m.from != uid) return false; break;
                case "draftbox": case "3": if (!m.draft || m.from != uid) return false; break;
                default: throw new Fail(400, "Unknown mail box " + box);
            }
            return Store.matches(r.q.get("search_query"), f -> mailValues(m, f, r.user));
        }).sorted(cmp).collect(Collectors.toList());
        int[] pg = page(r, ms.size());
        X x = new X().o("MailSearch", "TotalResults", ms.size(), "TotalPages", pg[3], "CurrentPage", pg[2], "PageSize", pg[4]).o("SearchResults");
        for (Store.Mail m : ms.subList(pg[0], pg[1])) {
            x.o("Mail", "MailId", m.id).e("MailNo", m.no).e("Subject", m.subject).e("CorrespondenceType", type(m).name)
                    .e("SentDate", m.sent).e("Status", status(m)).e("AttachmentFileSize", size(m)).e("ConfidentialFlag", m.confidential ? 1 : 0);
            person(x, "FromUserDetails", m.from);
            toUsers(x, m, r.user);
            x.c("Mail");
        }
        return xml(200, x.c("SearchResults").c("MailSearch"));
    }

    private void fieldValues(X x, String c, String el, List<Store.Field> fields, Map<String, String> values) {
        List<Store.Field> fs = fields.stream().filter(f -> values.containsKey(f.id)).collect(Collectors.toList());
        if (fs.isEmpty()) return;
        x.o(c);
        for (Store.Field f : fs) {
            x.o(el).e("DataType", f.type).e("Identifier", f.id).e("Label", f.name).e("Value", shown(f, values.get(f.id)));
            if (f.unit != null) x.o("Specifications").spec("unitName", f.unit).c("Specifications");
            x.c(el);
        }
        x.c(c);
    }

    private X mailDetail(Store.Mail m, Store.User viewer) {
        Store.MailType t = type(m);
        X x = new X().o("Mail", "MailId", m.id).e("MailNo", m.no).e("ThreadId", m.thread).e("CorrespondenceType", t.name)
                .e("Subject", m.subject).e("SentDate", m.sent).e("Status", status(m)).e("ConfidentialFlag", m.confidential ? 1 : 0)
                .e("MailData", m.body);
        if (m.responseDate != null) {
            String msg = replied(m, viewer.id) ? "Responded, was required by"
                    : m.responseDate.compareTo(Store.today()) < 0 ? "Response overdue since" : "Response required by";
            x.o("ResponseRequired").e("ResponseRequiredDate", m.responseDate).e("ResponseRequiredMessage", msg).c("ResponseRequired");
        }
        person(x, "FromUserDetails", m.from);
        toUsers(x, m, viewer);
        for (int k = 0; k < m.attributes.size(); k++) {
            if (m.attributes.get(k).isEmpty()) continue;
            x.o("Attribute" + (k + 1)).o("AttributeTypeNames");
            for (String v : m.attributes.get(k)) x.e("AttributeTypeName", v);
            x.c("AttributeTypeNames").c("Attribute" + (k + 1));
        }
        if (!m.files.isEmpty() || !m.docs.isEmpty() || !m.mails.isEmpty()) {
            x.o("Attachments");
            for (Store.Att a : m.files) x.o("LocalFileAttachment", "AttachmentId", a.id).e("FileSize", a.bytes.length).e("FileName", a.name).c("LocalFileAttachment");
            for (int id : m.docs) {
                Store.Doc d = st.doc(id);
                x.o("RegisteredDocumentAttachment", "AttachmentId", d.id).e("DocumentId", d.id).e("RegisteredAs", d.id)
                        .e("DocumentNo", docText(d, "DocumentNumber")).e("Title", docText(d, "Title")).e("Revision", docText(d, "Revision"))
                        .e("RevisionDate", docText(d, "RevisionDate")).e("Status", docText(d, "DocumentStatusId"))
                        .e("Confidential", !d.access.isEmpty()).e("FileName", d.file == null ? "" : d.file.name)
                        .e("FileSize", d.file == null ? 0 : d.file.bytes.length).c("RegisteredDocumentAttachment");
            }
            for (int id : m.mails) {
                Store.Mail a = st.mail(id);
                Store.User u = st.user(a.from);
                x.o("MailAttachment").e("MailId", a.id).e("FromName", name(u)).e("FromOrg", st.org(u.org).name).e("MailNo", a.no)
                        .e("SentDate", a.sent).e("Subject", a.subject).c("MailAttachment");
            }
            x.c("Attachments");
        }
        fieldValues(x, "MailFormFields", "MailFormField", t.fields, m.custom);
        if (st.user(m.from).org == viewer.org) fieldValues(x, "RestrictedFields", "RestrictedField", t.restricted, m.restricted);
        return x.c("Mail");
    }

    /** The thread with this id, or else the thread of the mail with this id; only mails the user may see. */
    private Resp thread(Req r, Store.Project p, String id) {
        int asked = Integer.parseInt(id);
        int t = st.mails.stream().anyMatch(m -> m.project == p.id && m.thread == asked && visible(m, r.user)) ? asked : mail(r, p, id).thread;
        X x = new X().o("Thread", "ThreadId", t);
        st.mails.stream().filter(m -> m.project == p.id && m.thread == t && visible(m, r.user)).sorted(Comparator.comparing(m -> m.sent))
                .forEach(m -> x.empty("Mail", "MailId", m.id));
        return xml(200, x.c("Thread"));
    }

    private Resp markRead(Req r, Store.Mail m, boolean read) {
        Store.Rcpt c = m.rcpt(r.user.id);
        if (c != null) c.read = read;
        return xml(200, new X().o("Mail", "MailId", m.id).e("Read", c == null || c.read).c("Mail"));
    }

    private Resp mailAttachment(Store.Mail m, int id) {
        for (Store.Att a : m.files) if (a.id == id) return file(a.name, a.bytes);
        if (m.docs.contains(id) && st.doc(id).file != null) return file(st.doc(id).file.name, st.doc(id).file.bytes);
        throw new Fail(404, "Attachment " + id + " not found");
    }

    /** New mail (src == null), reply to src, or forward of src; body in the mail form of MyRequestBody. */
    private Resp send(Req r, Store.Project p, Store.Mail src, boolean forward) {
        Store.Body b = Store.parseBody(new String(r.body, UTF_8));
        Store.Mail m = new Store.Mail();
        Store.MailType t = found(st.type(Store.one(b.xml, "MailTypeId")), "Mail type " + Store.one(b.xml, "MailTypeId"));
        m.type = t.id;
        m.subject = Store.one(b.xml, "Subject");
        if (m.subject == null) throw new Fail(400, "Subject is required");
        m.body = Objects.requireNonNullElse(Store.one(b.xml, "MailData"), "");
        m.responseDate = Store.fullDate(Store.one(b.xml, "ResponseDate"));
        if (t.responseDays != null && m.responseDate == null) throw new Fail(400, "A response date is required for " + t.name);
        m.confidential = List.of("true", "1", "yes").contains(String.valueOf(Store.one(b.xml, "Confidential")).toLowerCase());
        m.reason = Integer.parseInt(Store.optionId(st.lists.get("reasons"), Objects.requireNonNullElse(Store.one(b.xml, "ReasonForIssueId"), "0")));
        for (int k = 1; k <= 4; k++) {
            List<List<String>> opts = st.lists.get("attribute" + k);
            m.attributes.add(Store.all(b.xml, "Attribute" + k).stream().filter(v -> !v.isEmpty())
                    .map(v -> Store.optionText(opts, Store.optionId(opts, v))).collect(Collectors.toList()));
        }
        for (String dist : new String[]{"To", "Cc", "Bcc"}) {
            List<String> ids = Store.all(b.xml, dist + "UserId"), groups = Store.all(b.xml, dist + "GroupId");
            for (Store.Distribution d : t.auto ? p.distribution : List.<Store.Distribution>of()) { // the type's list joins in
                if (d.type != t.id || !d.dist.equalsIgnoreCase(dist)) continue;
                d.users.forEach(u -> ids.add(String.valueOf(u)));
                groups.addAll(d.groups);
            }
            for (String g : groups) { // a group goes to its members
                Store.Group group = p.groups.stream().filter(x -> x.id.equals(g)).findFirst().orElseThrow(() -> new Fail(400, "Group " + g + " is not in this project"));
                group.members.forEach(u -> ids.add(String.valueOf(u)));
            }
            for (String v : ids) {
                for (String id : v.split("[,;\\s]+")) {
                    if (id.isEmpty()) continue;
                    Store.User u = st.user(Integer.parseInt(id));
                    if (u == null || !member(p, u)) throw new Fail(400, "User " + id + " is not in this project");
                    if (m.rcpt(u.id) != null) continue;
                    Store.Rcpt c = new Store.Rcpt();
                    c.user = u.id;
                    c.dist = dist.toUpperCase();
                    m.to.add(c);
                }
            }
        }
        if (m.to.stream().noneMatch(c -> c.dist.equals("TO"))) throw new Fail(400, "At least one To recipient is required");
        for (boolean restricted : new boolean[]{false, true}) {
            for (Store.Field f : restricted ? t.restricted : t.fields) {
                String v = Store.one(b.xml, f.id);
                if (v == null && f.mandatory) throw new Fail(400, f.name + " is required");
                if (v != null) (restricted ? m.restricted : m.custom).put(f.id, v);
            }
        }
        for (String id : Store.all(b.xml, "RegisteredDocumentId")) {
            Store.Doc d = st.doc(Integer.parseInt(id));
            if (d == null || d.project != p.id) throw new Fail(400, "Document " + id + " not found");
            if (!m.docs.contains(d.id)) m.docs.add(d.id);
        }
        m.id = st.next();
        m.thread = src == null || forward ? m.id : src.thread;
        m.inReplyTo = src == null || forward ? 0 : src.id;
        List<Store.Att> files = new ArrayList<>(b.files);
        if (forward) {
            files.addAll(src.files);
            src.docs.forEach(id -> { if (!m.docs.contains(id)) m.docs.add(id); });
            m.mails.add(src.id);
        }
        for (Store.Att a : files) {
            Store.Att c = new Store.Att();
            c.id = st.next();
            c.name = a.name;
            c.bytes = a.bytes;
            m.files.add(c);
        }
        m.project = p.id;
        m.from = r.user.id;
        m.no = st.number(p, t);
        m.sent = Store.now();
        st.mails.add(m);
        return xml(201, new X().o("Mail", "MailId", m.id).e("MailNo", m.no).c("Mail"));
    }

    // ---- tasks

    private List<Store.Mail> taskMails(Store.Project p, Store.User u, String type) {
        boolean transmittal = type.contains("transmittal");
        String kind = type.replace("transmittal", ""), today = Store.today();
        if (!List.of(MAIL_TASKS).contains(kind)) throw new Fail(400, "Unknown task type " + type);
        return st.mails.stream().filter(m -> {
            Store.Rcpt c = m.rcpt(u.id);
            if (m.project != p.id || m.draft || c == null || (transmittal && !type(m).transmittal)) return false;
            if (kind.startsWith("unread")) return !c.read && c.dist.equalsIgnoreCase(kind.substring(6));
            return c.dist.equals("TO") && m.responseDate != null && m.status == 1 && !replied(m, u.id)
                    && (m.responseDate.compareTo(today) < 0) == kind.endsWith("OVERDUE");
        }).sorted(Comparator.comparing((Store.Mail m) -> m.sent).reversed()).collect(Collectors.toList());
    }

    private Resp tasks(Req r, Store.Project p) {
        List<Store.Mail> ms = taskMails(p, r.user, r.q.getOrDefault("task_type", ""));
        int[] pg = page(r, ms.size());
        X x = new X().o("TaskSearch", "TotalResults", ms.size(), "TotalPages", pg[3], "CurrentPage", pg[2]);
        for (Store.Mail m : ms.subList(pg[0], pg[1])) x.o("Task").e("MailId", m.id).c("Task");
        return xml(200, x.c("TaskSearch"));
    }

    private Resp taskCounts(Req r, Store.Project p) {
        X x = new X().o("Tasks");
        for (String feature : new String[]{"Mail", "Register"}) {
            List<String> types = Stream.of(MAIL_TASKS).map(t -> feature.equals("Mail") ? t
                    : t.replace("unread", "unreadtransmittal").replace("responserequired", "responserequiredtransmittal")).collect(Collectors.toList());
            List<Integer> counts = types.stream().map(t -> taskMails(p, r.user, t).size()).collect(Collectors.toList());
            x.o("Feature", "Count", counts.stream().mapToInt(Integer::intValue).sum(), "Name", feature);
            for (int k = 0; k < types.size(); k++) x.empty("Type", "Count", counts.get(k), "Name", types.get(k));
            x.c("Feature");
        }
        return xml(200, x.c("Tasks"));
    }

    // ---- documents

    private List<String> display(Store.Doc d, String key) {
        Store.Field f = st.registerField(key);
        return Store.split(d.fields.get(key)).stream().map(v -> Store.optionText(f == null ? null : st.options(f), v)).collect(Collectors.toList());
    }

    private String docText(Store.Doc d, String key) { return String.join(", ", display(d, key)); }

    private static boolean canSee(Store.Doc d, Store.User u) { return d.access.isEmpty() || d.access.contains(u.id) || d.uploader == u.id; }

    private List<String> docValues(Store.Doc d, String f, boolean content) {
        List<String> v = new ArrayList<>();
        String text = d.file == null ? "" : new String(d.file.bytes, UTF_8);
        switch (f) {
            case "id": v.add(String.valueOf(d.id)); return v;
            case "lock": if (!d.locked) v.add("zzzzzzzzzz"); return v;
            case "content": if (d.file != null) v.addAll(List.of(d.file.name, text)); return v;
            case "":
                d.fields.keySet().forEach(k -> v.addAll(display(d, k)));
                if (d.file != null) v.add(d.file.name);
                if (content) v.add(text);
                return v;
            default:
        }
        String key = DOC_ALIASES.getOrDefault(f, f);
        for (Store.Field fl : st.registerFields) if (f.equals(fl.search)) key = fl.id;
        for (String k : d.fields.keySet()) {
            if (k.equalsIgnoreCase(key)) {
                v.addAll(Store.split(d.fields.get(k)));
                v.addAll(display(d, k));
            }
        }
        return v;
    }

    /** Current versions the user may see, filtered by search_query (content_search: file text too), sorted, paged. */
    private Resp docList(Req r, Store.Project p) {
        boolean content = "true".equalsIgnoreCase(r.q.get("content_search"));
        String sort = r.q.getOrDefault("sort_field", "docno").toLowerCase();
        Comparator<Store.Doc> cmp = Comparator.comparing(d -> first(docValues(d, sort, false)), String.CASE_INSENSITIVE_ORDER);
        if ("DESC".equalsIgnoreCase(r.q.get("sort_direction"))) cmp = cmp.reversed();
        List<Store.Doc> ds = st.docs.stream().filter(d -> d.project == p.id && d.current && canSee(d, r.user)
                && Store.matches(r.q.get("search_query"), f -> docValues(d, f, content))).sorted(cmp).collect(Collectors.toList());
        int[] pg = page(r, ds.size());
        X x = new X().o("RegisterSearch", "TotalResults", ds.size(), "TotalPages", pg[3], "CurrentPage", pg[2], "PageSize", pg[4]).o("SearchResults");
        for (Store.Doc d : ds.subList(pg[0], pg[1])) {
            x.o("Document", "DocumentId", d.id).e("DocumentNumber", docText(d, "DocumentNumber")).e("Title", docText(d, "Title"))
                    .e("Revision", docText(d, "Revision")).e("RevisionDate", docText(d, "RevisionDate"))
                    .e("DocumentStatus", docText(d, "DocumentStatusId")).e("DocumentType", docText(d, "DocumentTypeId"))
                    .e("Discipline", docText(d, "Discipline")).e("Author", docText(d, "Author")).e("Confidential", !d.access.isEmpty())
                    .e("ReviewStatus", docText(d, "ReviewStatus")).e("Filename", d.file == null ? "" : d.file.name)
                    .e("FileSize", d.file == null ? 0 : d.file.bytes.length).e("VersionNumber", d.version).c("Document");
        }
        return xml(200, x.c("SearchResults").c("RegisterSearch"));
    }

    private X docDetail(Store.Doc d) {
        X x = new X().o("RegisterDocument", "DocumentId", d.id);
        for (String k : d.fields.keySet()) {
            List<String> vs = display(d, k);
            if (k.matches("Attribute\\d")) {
                x.o(k).o("AttributeTypeNames");
                vs.forEach(v -> x.e("AttributeTypeName", v));
                x.c("AttributeTypeNames").c(k);
                continue;
            }
            String el = k.equals("ContractorRev") ? "ContractorRevision" : k.equals("VendorRev") ? "VendorRevision"
                    : k.endsWith("TypeId") || k.endsWith("StatusId") ? k.substring(0, k.length() - 2) : k;
            vs.forEach(v -> x.e(el, v));
        }
        String name = d.file == null ? "" : d.file.name;
        return x.e("Confidential", !d.access.isEmpty()).e("Filename", name).e("FileSize", d.file == null ? 0 : d.file.bytes.length)
                .e("FileType", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "").e("VersionNumber", d.version).c("RegisterDocument");
    }

    private void event(Store.Doc d, String what, Store.User u) {
        Store.Event e = new Store.Event();
        e.event = what;
        e.time = Store.now();
        e.user = u.id;
        e.revision = d.fields.get("Revision");
        e.version = d.version;
        d.events.add(e);
    }

    /** Event log of the document number (all its versions), oldest first. */
    private Resp events(Store.Doc d) {
        X x = new X().o("EventLog");
        st.docs.stream().filter(o -> o.project == d.project && Objects.equals(o.fields.get("DocumentNumber"), d.fields.get("DocumentNumber")))
                .flatMap(o -> o.events.stream()).sorted(Comparator.comparing(e -> e.time)).forEach(e -> {
                    Store.User u = st.user(e.user);
                    x.o("CDEventLog", "Type", "Document").e("Event", e.event).e("EventTime", e.time).e("User", u.full())
                            .e("Organization", st.org(u.org).name).e("Revision", e.revision).e("VersionNumber", e.version).c("CDEventLog");
                });
        return xml(200, x.c("EventLog"));
    }

    private Resp docFile(Req r, Store.Doc d) {
        if (d.file == null) throw new Fail(404, "Document " + d.id + " has no file");
        event(d, "Downloaded", r.user);
        return file(d.file.name, d.file.bytes);
    }

    /** Upload (old == null: version 1 of a new number) or supersede of old (new version, same number). */
    private Resp upload(Req r, Store.Project p, Store.Doc old) {
        Store.Body b = Store.parseBody(new String(r.body, UTF_8));
        Store.Doc d = new Store.Doc();
        if (old != null) {
            if (!old.current) throw new Fail(409, "Only the current version of a document can be superseded");
            if (old.locked) throw new Fail(409, "Document " + old.fields.get("DocumentNumber") + " is locked");
            d.fields.putAll(old.fields);
            d.file = old.file;
            d.version = old.version + 1;
        }
        for (Store.Field f : st.registerFields) {
            List<String> vs = Store.all(b.xml, f.id);
            vs.removeIf(String::isEmpty);
            if (f.id.equals("HasFile") || (f.id.equals("DocumentNumber") && old != null)) continue;
            if (f.id.equals("AccessList")) {
                vs.forEach(v -> d.access.add(Integer.parseInt(v)));
                continue;
            }
            if (vs.isEmpty()) {
                if (f.mandatory && old == null) throw new Fail(400, f.name + " is required");
                continue;
            }
            d.fields.put(f.id, vs.stream().map(v -> f.type.equals("DATE") ? Store.fullDate(v) : Store.optionId(f.options, v)).collect(Collectors.joining("|")));
        }
        String no = d.fields.get("DocumentNumber");
        if (old == null && st.docs.stream().anyMatch(o -> o.project == p.id && no.equalsIgnoreCase(o.fields.get("DocumentNumber")))) {
            throw new Fail(409, "Document number " + no + " already exists");
        }
        if (!b.files.isEmpty()) d.file = b.files.get(0);
        else if (old == null && "true".equalsIgnoreCase(Store.one(b.xml, "HasFile"))) throw new Fail(400, "The document file is missing");
        d.id = st.next();
        d.project = p.id;
        d.uploader = r.user.id;
        d.fields.putIfAbsent("DateCreated", Store.now());
        d.fields.put("DateModified", Store.now());
        event(d, old == null ? "Uploaded" : "Superseded", r.user);
        if (old != null) old.current = false;
        st.docs.add(d);
        return xml(201, docDetail(d));
    }
}
