// Stand-in (local replacement) for the app's remote web service: its in-memory state, seeded from
// stubs/server/seed.json, the search-query matching and the parsing of the multipart request bodies.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    static final String BOUNDARY = "---------------------------14737809831466499882746641449";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static class Org { int id; String name, address, city, state, country, postcode; }
    static class User {
        int id, org; boolean suspended;
        String login, password, email, idp = "BASIC", title, first, last, job, division, phone, mobile, fax;
        String full() { return first + " " + last; }
    }
    static class Group { String id, name; List<Integer> members = new ArrayList<>(); }
    static class Project {
        int id, owner; boolean mdm, hidden, mobile = true, enabled = true;
        String code, name, description, address, city, country, status = "CONNECTED";
        List<Integer> members = new ArrayList<>(), guests = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Distribution> distribution = new ArrayList<>();
    }
    /** Who an auto-distribution mail type reaches in a project: users and groups, as To, Cc or Bcc. */
    static class Distribution { int type; String dist = "TO"; List<Integer> users = new ArrayList<>(); List<String> groups = new ArrayList<>(); }
    static class Field { String id, search, name, type = "STRING", hint, unit, ref; boolean mandatory, multi; int maxLength; List<List<String>> options; }
    static class MailType {
        int id; String name, prefix; Integer responseDays; boolean auto, transmittal;
        List<Integer> replyTypes = new ArrayList<>(); List<Field> fields = new ArrayList<>(), restricted = new ArrayList<>();
    }
    static class Rcpt { int user; String dist = "TO"; boolean read; }
    static class Att { int id; String name, text, base64; transient byte[] bytes; }
    static class Mail {
        int id, project, type, from, thread, inReplyTo, status = 1, reason; boolean confidential, draft;
        String no = "", subject = "", body = "", sent, responseDate;
        List<Rcpt> to = new ArrayList<>(); List<List<String>> attributes = new ArrayList<>();
        Map<String, String> custom = new LinkedHashMap<>(), restricted = new LinkedHashMap<>();
        List<Att> files = new ArrayList<>(); List<Integer> docs = new ArrayList<>(), mails = new ArrayList<>();
        Rcpt rcpt(int user) { return to.stream().filter(r -> r.user == user).findFirst().orElse(null); }
    }
    static class Event { String event, time, revision; int user, version; }
    static class Doc {
        int id, project, uploader, version = 1; boolean current = true, locked;
        Map<String, String> fields = new LinkedHashMap<>(); List<Integer> access = new ArrayList<>();
        Att file; List<Event> events = new ArrayList<>();
    }
    static class Series { int project, type, from, count; List<Integer> to; String subject, start; }

    Map<String, String> versions;
    List<Org> orgs; List<User> users; List<Project> projects; List<MailType> mailTypes;
    Map<String, List<List<String>>> lists; List<Field> mailFields, mailSearchFields, registerFields;
    List<Mail> mails; List<Doc> docs; List<Series> series;
    private int nextId;

    static Store load(Path file) throws Exception {
        Store s = new Gson().fromJson(Files.readString(file), Store.class);
        for (Series r : s.series) {
            for (int k = 1; k <= r.count; k++) {
                Mail m = new Mail();
                m.id = s.next(); m.thread = m.id;
                m.project = r.project; m.type = r.type; m.from = r.from; m.subject = r.subject + " " + k; m.body = m.subject + ".";
                m.sent = ISO.format(Instant.parse(r.start).plusSeconds(86400L * (k - 1)));
                m.no = s.number(s.project(r.project), s.type(String.valueOf(r.type)));
                for (int u : r.to) { Rcpt c = new Rcpt(); c.user = u; c.read = true; m.to.add(c); }
                s.mails.add(m);
            }
        }
        s.lists.put("types", new ArrayList<>());
        for (MailType t : s.mailTypes) s.lists.get("types").add(List.of(String.valueOf(t.id), t.name));
        for (Mail m : s.mails) m.files.forEach(Store::bytes);
        for (Doc d : s.docs) if (d.file != null) bytes(d.file);
        return s;
    }

    private static void bytes(Att a) {
        a.bytes = a.base64 != null ? Base64.getDecoder().decode(a.base64) : a.text.getBytes(StandardCharsets.UTF_8);
    }

    int next() {
        if (nextId == 0) {
            for (Mail m : mails) { nextId = Math.max(nextId, m.id); for (Att a : m.files) nextId = Math.max(nextId, a.id); }
            for (Doc d : docs) nextId = Math.max(nextId, d.id);
        }
        return ++nextId;
    }

    String number(Project p, MailType t) {
        int seq = mails.stream().filter(x -> x.project == p.id && x.type == t.id && x.no.matches(".*-\\d+"))
                .mapToInt(x -> Integer.parseInt(x.no.replaceAll(".*-", ""))).max().orElse(0) + 1;
        return String.format("%s-%s-%06d", p.code, t.prefix, seq);
    }

    User user(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    Org org(int id) { return orgs.stream().filter(o -> o.id == id).findFirst().orElse(null); }
    Project project(int id) { return projects.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    MailType type(String id) { return mailTypes.stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst().orElse(null); }
    Doc doc(int id) { return docs.stream().filter(d -> d.id == id).findFirst().orElse(null); }
    Mail mail(int id) { return mails.stream().filter(m -> m.id == id).findFirst().orElse(null); }
    List<List<String>> options(Field f) { return f.options != null ? f.options : lists.get(f.ref); }
    Field registerField(String id) { return registerFields.stream().filter(f -> f.id.equalsIgnoreCase(id)).findFirst().orElse(null); }

    /** An option's id for a value given either as id or as text; other values stay as given. */
    static String optionId(List<List<String>> opts, String v) {
        if (opts != null) for (List<String> o : opts) if (o.get(0).equals(v) || o.get(1).equalsIgnoreCase(v)) return o.get(0);
        return v;
    }

    static String optionText(List<List<String>> opts, String v) {
        if (opts != null) for (List<String> o : opts) if (o.get(0).equals(v)) return o.get(1);
        return v;
    }

    static String now() { return ISO.format(Instant.now()); }
    static String today() { return LocalDate.now(ZoneOffset.UTC) + "T00:00:00.000Z"; }

    /** A date in the service's ISO form; a date-only value becomes yyyy-MM-dd. */
    static String date(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        try { return ISO.format(Instant.parse(s)); } catch (Exception e) { /* try the date-only forms */ }
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd"}) {
            try { return LocalDate.parse(s, DateTimeFormatter.ofPattern(f)).toString(); } catch (Exception e) { /* next */ }
        }
        return s;
    }

    static String fullDate(String s) {
        String d = date(s);
        return d != null && d.length() == 10 ? d + "T00:00:00.000Z" : d;
    }

    // ---- search queries: terms are AND-ed, OR joins terms, (groups), field:value, "phrase",
    // [from TO to] ranges, * and ? wildcards, backslash escapes; case-insensitive.
    private static final String WORDS = "[\\s\\-_/.,;:()]+";

    static boolean matches(String q, Function<String, List<String>> values) {
        return q == null || q.isBlank() || new Query(q, values).expr();
    }

    private static class Query {
        final String s; final Function<String, List<String>> values; int i;
        Query(String s, Function<String, List<String>> values) { this.s = s; this.values = values; }

        boolean expr() {
            boolean any = false, all = true;
            while (true) {
                while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
                if (i >= s.length() || s.charAt(i) == ')') return any || all;
                if (s.charAt(i) == '(') {
                    i++;
                    boolean b = expr();
                    i++;
                    all &= b;
                    continue;
                }
                String t = term();
                if (t.equals("OR")) { any |= all; all = true; }
                else if (!t.equals("AND")) all &= test(t);
            }
        }

        String term() {
            StringBuilder b = new StringBuilder();
            char close = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (close == 0 && (Character.isWhitespace(c) || c == '(' || c == ')')) break;
                i++;
                b.append(c);
                if (c == '\\' && i < s.length()) b.append(s.charAt(i++));
                else if (close != 0) { if (c == close) close = 0; }
                else if (c == '"') close = '"';
                else if (c == '[') close = ']';
            }
            return b.toString();
        }

        boolean test(String t) {
            t = t.replaceFirst("^[+]+", "");
            if (t.isEmpty()) return true;
            int c = -1;
            for (int k = 0; k < t.length() && c < 0; k++) {
                char ch = t.charAt(k);
                if (ch == '\\' || ch == '"' || ch == '[') break;
                if (ch == ':') c = k;
            }
            List<String> vs = values.apply(c < 0 ? "" : t.substring(0, c).toLowerCase());
            String v = t.substring(c + 1);
            if (v.startsWith("[") && v.endsWith("]")) {
                String[] r = v.substring(1, v.length() - 1).split(" TO ");
                String lo = r[0].trim().equals("*") || r[0].isBlank() ? "" : date(r[0]);
                String hi = r.length < 2 || r[1].trim().equals("*") || r[1].isBlank() ? "\uffff" : date(r[1]);
                return vs.stream().anyMatch(x -> x.compareTo(lo) >= 0 && x.substring(0, Math.min(x.length(), hi.length())).compareTo(hi) <= 0);
            }
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                String p = v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1").toLowerCase();
                return vs.stream().anyMatch(x -> x.toLowerCase().contains(p));
            }
            // the whole term, and its words: an escaped separator splits it, as the analyser does
            StringBuilder r = new StringBuilder(), word = new StringBuilder();
            List<Pattern> words = new ArrayList<>();
            for (int k = 0; k < v.length(); k++) {
                char ch = v.charAt(k);
                String part;
                if (ch == '\\' && k + 1 < v.length()) {
                    String escaped = String.valueOf(v.charAt(++k));
                    part = Pattern.quote(escaped);
                    if (escaped.matches(WORDS)) {
                        if (word.length() > 0) words.add(pattern(word.toString()));
                        word.setLength(0);
                        r.append(part);
                        continue;
                    }
                } else if (ch == '*') part = ".*";
                else if (ch == '?') part = ".";
                else part = Pattern.quote(String.valueOf(ch));
                r.append(part);
                word.append(part);
            }
            if (word.length() > 0) words.add(pattern(word.toString()));
            Pattern p = pattern(r.toString());
            for (String x : vs) {
                if (p.matcher(x).matches()) return true;
                List<String> xw = Arrays.asList(x.split(WORDS)); // each word of the term matches a word of the value
                if (!words.isEmpty() && words.stream().allMatch(tw -> xw.stream().anyMatch(w -> tw.matcher(w).matches()))) return true;
            }
            return false;
        }

        static Pattern pattern(String regex) { return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL); }
    }

    // ---- request bodies: the XML part, then files after "X-Filename:" lines, each as
    // Base64 chunks up to the next delimiter line.
    static class Body { Map<String, List<String>> xml = new LinkedHashMap<>(); List<Att> files = new ArrayList<>(); }

    private static final Pattern ELEMENT = Pattern.compile("<([\\w:.-]+)\\s*>((?:[^<]++|<!\\[CDATA\\[.*?]]>)*+)</\\1\\s*>", Pattern.DOTALL);

    /** The text elements of the XML part (by name, in order), and the files after "X-Filename:" lines. */
    static Body parseBody(String s) {
        Body b = new Body();
        Matcher root = Pattern.compile("<([\\w:.-]+)[^>?]*>").matcher(s);
        if (!root.find()) throw new IllegalArgumentException("The request has no XML part");
        int end = s.indexOf("</" + root.group(1) + ">", root.end());
        if (end < 0) throw new IllegalArgumentException("The XML part is not complete");
        Matcher m = ELEMENT.matcher(s.substring(root.end(), end));
        while (m.find()) {
            String v = m.group(2).replaceAll("(?s)<!\\[CDATA\\[(.*?)]]>", "$1").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").trim();
            b.xml.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(v);
        }
        m = Pattern.compile("X-Filename:(.*)\n").matcher(s);
        m.region(end, s.length());
        while (m.find()) {
            Att f = new Att();
            String name = m.group(1).trim();
            f.name = name.startsWith("image ") ? name.substring(6) : name;
            int stop = s.indexOf("--" + BOUNDARY, m.end());
            String data = s.substring(m.end(), stop < 0 ? s.length() : stop).replaceAll("\\s", "");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int k = 0; k + 4 <= data.length(); k += 4) out.writeBytes(Base64.getDecoder().decode(data.substring(k, k + 4)));
            f.bytes = out.toByteArray();
            b.files.add(f);
        }
        return b;
    }

    static List<String> all(Map<String, List<String>> xml, String tag) { return new ArrayList<>(xml.getOrDefault(tag, List.of())); }

    static String one(Map<String, List<String>> xml, String tag) {
        List<String> r = all(xml, tag);
        return r.isEmpty() || r.get(0).isEmpty() ? null : r.get(0);
    }

    static List<String> split(String v) { return v == null || v.isEmpty() ? List.of() : Arrays.asList(v.split("\\|")); }
}
