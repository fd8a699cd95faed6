// Stand-in for the restaurant's back-office ordering server, replaced here because the real one
// can't be had. It speaks the protocol the tablet client (net.norrara.bycy.DataSyncTask) defines.
// Base data comes from the d_*.xml files in the data directory; tables, bills and order lines
// live in memory.
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrderServer {
    static final Charset GB = Charset.forName("GB2312");
    static final byte[] TERM = "\r\nTESTNET".getBytes(StandardCharsets.ISO_8859_1);

    /** Download command -> XML root (= data file name). */
    static final Map<String, String> BASE = new HashMap<>();
    static {
        String[] pairs = {"TABLETYPE", "d_base_table_type", "TABLE", "d_base_table", "MENU", "d_base_dish",
            "SERIES", "d_base_dish_series", "TYPE", "d_base_dish_type", "SUIT", "d_base_dish_suit",
            "SUITCHANGE", "d_base_dish_suit_change", "PRINTMEMO", "d_base_print_memo",
            "PRINTTYPE", "d_base_print_type", "DISHUNIT", "d_base_dish_unit", "DISHSPEC", "d_base_dish_spec",
            "OPERATOR", "d_base_operator", "WAITER", "d_base_waiter", "PRESENT", "d_base_dish_present",
            "SPECIAL", "d_base_dish_special", "FAVOURABLE", "d_base_dish_favourable",
            "DISHBARCODE", "d_base_dish_barcode", "REASON", "d_base_reason",
            "IMGUPDATE", "d_base_dish_imgupdate", "IMGUPDATEALL", "d_base_dish_imgupdate"};
        for (int i = 0; i < pairs.length; i += 2) BASE.put(pairs[i], pairs[i + 1]);
    }

    /** Columns of pos_u_orderdish sent back, in order (int_flowid and parentId are left out, see orderDoc). */
    static final String[] LINE_COLS = ("ch_billno ch_togono ch_tableno int_id ch_dishno ch_dishno_org num_num num_price "
        + "ch_printflag vch_print_memo ch_suitflag ch_specialflag int_discount vch_dis_operid dt_dis_operdate ch_dis_mode "
        + "vch_memberno ch_presentflag vch_pre_operid dt_pre_operdate ch_cancelflag vch_cancel_operid dt_cancel_operdate "
        + "vch_saleid ch_outflag vch_out_operid dt_out_operdate vch_operid dt_operdate ch_payno vch_dishname vch_reason "
        + "num_out vch_computer ch_favourable ch_dish_barcode num_price_org ch_hangflag num_tcnum vch_print_memono "
        + "ch_outflag2 ch_numchanged num_addprice num_addprice2 int_discount2 pos_bt_dish_ch_dish_unitno ch_outflag1 "
        + "pos_bt_dish_ch_dish_seriesno ch_suitdishno ch_isaddflag vch_time m_dish_memonums").split(" ");
    static final Set<String> LINE_COL_SET = new HashSet<>(Arrays.asList(LINE_COLS));

    /** An order line. parent = int_id of the parent line (0 = top level); group = int_id of its top-level line. */
    static final class Line {
        int id, parent, group;
        final Map<String, String> c = new LinkedHashMap<>();
        String s(String k) { String v = c.get(k); return v == null ? "" : v; }
        double d(String k) { return num(c.get(k), 0); }
    }

    /** An open bill; several open table entries may share one (join). */
    static final class Bill {
        String billno, priceKind = "1";
        final List<Line> lines = new ArrayList<>();
    }

    /** An open table entry, one row of d_table_fresh. key = ch_tableno, table = the physical table. */
    static final class Seat {
        String key, table, name, type, floor, memo, opened;
        int persons;
        Bill bill;
    }

    final ServerSocket server;
    final File dataDir;
    final Map<String, String> docs = new HashMap<>();            // root -> document text
    final Map<String, List<Map<String, String>>> rowCache = new HashMap<>();
    final Map<String, Seat> seats = new TreeMap<>();             // open entries by key
    final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    int nextLineId = 1, nextBill = 1;
    volatile boolean verbose;

    OrderServer(ServerSocket server, File dataDir) throws IOException {
        this.server = server;
        this.dataDir = dataDir;
        File[] files = dataDir.listFiles((d, n) -> n.startsWith("d_") && n.endsWith(".xml"));
        if (files == null) throw new IOException("no data directory: " + dataDir);
        for (File f : files) {
            docs.put(f.getName().replace(".xml", ""), Files.readString(f.toPath(), StandardCharsets.UTF_8).trim());
        }
    }

    // ---------------------------------------------------------------- lifecycle

    public static OrderServer start(int port, File dataDir) {
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            OrderServer s = new OrderServer(ss, dataDir);
            Thread t = new Thread(s::acceptLoop, "order-server-" + ss.getLocalPort());
            t.setDaemon(true);
            t.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try { server.close(); } catch (IOException ignored) { }
        synchronized (clients) {
            for (Socket c : clients) try { c.close(); } catch (IOException ignored) { }
            clients.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6000;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        OrderServer s = start(port, dir);
        s.verbose = true;
        System.out.println("listening on 127.0.0.1:" + s.port());
        while (!s.server.isClosed()) Thread.sleep(1000);
    }

    void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                clients.add(c);
                Thread t = new Thread(() -> serve(c), "order-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed() && verbose) System.out.println("accept: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- framing

    /** One connection: zlib request -> reply, until EOF. */
    void serve(Socket c) {
        try (c) {
            RequestReader r = new RequestReader(new BufferedInputStream(c.getInputStream()));
            OutputStream out = c.getOutputStream();
            while (true) {
                String text;
                try {
                    text = r.next();
                } catch (DataFormatException e) {          // not a zlib stream: answer, then hang up
                    out.write(packed(fail("数据格式错误")));
                    break;
                }
                if (text == null) break;
                out.write(reply(text.split("#%", -1)));
                out.flush();
            }
        } catch (IOException e) {
            if (verbose) System.out.println("connection: " + e);
        } finally {
            clients.remove(c);
        }
    }

    /** Reads requests: each one complete zlib stream, optionally preceded by line-end bytes. */
    static final class RequestReader {
        final InputStream in;
        byte[] buf = new byte[16384];
        int pos, len;
        RequestReader(InputStream in) { this.in = in; }

        boolean fill() throws IOException {
            pos = 0;
            len = Math.max(0, in.read(buf, 0, buf.length));
            return len > 0;
        }

        String next() throws IOException, DataFormatException {
            while (true) {                    // skip the previous request's line end
                while (pos < len && (buf[pos] == '\r' || buf[pos] == '\n')) pos++;
                if (pos < len) break;
                if (!fill()) return null;
            }
            Inflater inf = new Inflater();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            try {
                while (!inf.finished()) {
                    if (inf.needsInput()) {
                        if (pos >= len && !fill()) return null;   // EOF inside a request
                        inf.setInput(buf, pos, len - pos);
                        pos = len;
                    }
                    int n = inf.inflate(tmp);
                    out.write(tmp, 0, n);
                    if (n == 0 && inf.needsDictionary()) throw new DataFormatException("dictionary");
                }
                pos -= inf.getRemaining();    // bytes after the stream end belong to what follows
            } finally {
                inf.end();
            }
            return new String(out.toByteArray(), GB);
        }
    }

    static byte[] packed(String body) {
        Deflater d = new Deflater();
        d.setInput(body.getBytes(GB));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tmp = new byte[4096];
        while (!d.finished()) out.write(tmp, 0, d.deflate(tmp));
        d.end();
        out.writeBytes(TERM);
        return out.toByteArray();
    }

    static String ok(String payload) { return "1 " + payload; }
    static String fail(String msg) { return "0 " + msg; }
    static String field(String[] f, int i) { return i < f.length ? f[i].trim() : ""; }

    // ---------------------------------------------------------------- dispatch

    synchronized byte[] reply(String[] f) {
        String cmd = field(f, 1);
        if (cmd.equals("DISHIMG")) {
            if (verbose) System.out.println("DISHIMG " + field(f, 3));
            return dishImage(field(f, 3));
        }
        String body;
        try {
            body = handle(cmd, f);
        } catch (RuntimeException e) {
            body = fail("服务器错误:" + e);
        }
        if (verbose) System.out.println(cmd + " -> " + body.substring(0, Math.min(body.length(), 60)));
        return packed(body);
    }

    String handle(String cmd, String[] f) {
        if (BASE.containsKey(cmd)) return ok(doc(BASE.get(cmd)));
        switch (cmd) {
            case "COMPANYNAME": return ok(company());
            case "UPDATETIME": return ok("");
            case "DL": {
                String err = auth(field(f, 2), field(f, 3), false);
                return err != null ? fail(err) : ok(operator(field(f, 2)).get("vch_operator"));
            }
            case "CUSTTABLE": {
                String err = auth(field(f, 2), field(f, 3), true);
                return err != null ? fail(err) : ok(tableFresh());
            }
            case "FRESHTBL": return ok(tableFresh());
            case "KT": return openTable(field(f, 3), field(f, 4), field(f, 6), field(f, 7), false);
            case "CUSTKT": {
                String err = auth(field(f, 2), field(f, 6), true);
                return err != null ? fail(err) : openTable(field(f, 3), field(f, 4), "", field(f, 7), true);
            }
            case "FRESHDISH": case "MYDISH": {
                Seat s = seats.get(field(f, 3));
                return s == null ? fail(tableError(field(f, 3))) : ok(prefix(s) + orderDoc(s));
            }
            case "ADDDISH":
                return addDishes(field(f, 2), "", join(f, 3));
            case "CUSTDISH":
                return addDishes(field(f, 2).isEmpty() ? field(f, 3) : field(f, 2), field(f, 4), join(f, 6));
            case "DELDISH":
                return cancel(field(f, 2), field(f, 4), field(f, 5), field(f, 6), f.length > 7 ? join(f, 7) : "");
            case "CUSTDELDISH": {
                String err = auth(field(f, 2), field(f, 3), true);
                return err != null ? fail(err)
                    : cancel(field(f, 2), field(f, 5), field(f, 6), field(f, 7), f.length > 8 ? join(f, 8) : "");
            }
            case "NUMCHANGE": return numChange(field(f, 2), field(f, 3), field(f, 5), field(f, 6));
            case "CUSTNUMCHANGE": {
                String err = auth(field(f, 2), field(f, 3), true);
                return err != null ? fail(err) : numChange(field(f, 2), field(f, 4), field(f, 6), field(f, 7));
            }
            case "PRESENTDISH": return present(field(f, 2), field(f, 3), field(f, 4));
            case "CUSTPRESENTDISH": {
                String err = auth(field(f, 2), field(f, 3), true);
                return err != null ? fail(err) : present(field(f, 2), field(f, 4), field(f, 5));
            }
            case "FAVDISH": return favourable(field(f, 3), field(f, 4));
            case "CUSTFAVDISH": {
                String err = auth(field(f, 2), field(f, 3), true);
                return err != null ? fail(err) : favourable(field(f, 4), field(f, 5));
            }
            case "CALL": return call(field(f, 3), field(f, 4));
            case "JZ": case "CUSTJZ": return checkout(field(f, 3));
            case "ZT": return transfer(field(f, 3), field(f, 4));
            case "HT": return merge(field(f, 3), field(f, 4));
            case "XT": return clear(field(f, 3));
            case "CT": return split(field(f, 3), field(f, 4), field(f, 6));
            case "PT": return joinTable(field(f, 3), field(f, 4), field(f, 5), field(f, 7));
            default: return fail("未知命令:" + cmd);
        }
    }

    static String join(String[] f, int from) {
        return from < f.length ? String.join("#%", Arrays.copyOfRange(f, from, f.length)) : "";
    }

    // ---------------------------------------------------------------- base data

    String doc(String root) {
        String d = docs.get(root);
        return d != null ? d : "<?xml version=\"1.0\" encoding=\"gb2312\"?><" + root + "></" + root + ">";
    }

    String company() {
        try {
            return Files.readString(new File(dataDir, "company.txt").toPath(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    static final Pattern COL = Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>|<([A-Za-z0-9_]+)/>");

    /** Rows of a base document, read leniently: <root_row><col>v</col>...</root_row>. */
    List<Map<String, String>> rows(String root) {
        return rowCache.computeIfAbsent(root, r -> {
            List<Map<String, String>> out = new ArrayList<>();
            Matcher m = Pattern.compile("<" + r + "_row>(.*?)</" + r + "_row>", Pattern.DOTALL).matcher(doc(r));
            while (m.find()) {
                Map<String, String> row = new LinkedHashMap<>();
                Matcher c = COL.matcher(m.group(1));
                while (c.find()) {
                    if (c.group(1) != null) row.put(c.group(1).toLowerCase(Locale.ROOT), unescape(c.group(2)));
                    else row.put(c.group(3).toLowerCase(Locale.ROOT), "");
                }
                out.add(row);
            }
            return out;
        });
    }

    Map<String, String> find(String root, String col, String value) {
        for (Map<String, String> r : rows(root)) if (value.equals(r.get(col))) return r;
        return null;
    }

    Map<String, String> operator(String code) { return find("d_base_operator", "vch_operid", code); }
    Map<String, String> dish(String no) { return find("d_base_dish", "ch_dishno", no); }
    Map<String, String> baseTable(String no) { return find("d_base_table", "ch_tableno", no); }

    /** null if the credentials are good. The literal user CUST is the client's anonymous customer. */
    String auth(String code, String pass, boolean allowCust) {
        if (allowCust && code.equals("CUST")) return null;
        Map<String, String> op = operator(code);
        if (op == null) return "操作员不存在";
        return pass.equals(op.getOrDefault("vch_password", "")) ? null : "密码错误";
    }

    String tableError(String key) {
        return seats.containsKey(key) ? "桌台已开" : baseTable(key) == null ? "桌台不存在" : "桌台未开";
    }

    byte[] dishImage(String dishno) {
        Map<String, String> row = find("d_base_dish_imgupdate", "ch_dishno", dishno);
        File img = null;
        for (String ext : new String[] {".png", ".jpg"}) {
            File f = new File(dataDir, dishno + ext);
            if (f.isFile()) img = f;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (row == null || img == null || dishno.isEmpty()) {
                out.writeBytes("0 菜品图片不存在".getBytes(GB));
            } else {
                out.writeBytes(("1 " + dishno + "#%" + row.get("updatetime") + "#%").getBytes(GB));
                out.writeBytes(Files.readAllBytes(img.toPath()));
            }
        } catch (IOException e) {
            out.reset();
            out.writeBytes("0 图片读取失败".getBytes(GB));
        }
        out.writeBytes(TERM);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- tables

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    Bill newBill(String priceKind) {
        Bill b = new Bill();
        b.billno = "B" + now("yyyyMMdd") + String.format("%04d", nextBill++);
        if (!priceKind.isEmpty()) b.priceKind = priceKind;
        return b;
    }

    Seat newSeat(String key, Map<String, String> base, String suffix, int persons, String memo, Bill bill) {
        Seat s = new Seat();
        s.key = key;
        s.table = base.get("ch_tableno");
        s.name = base.getOrDefault("vch_tablename", "") + suffix;
        s.type = base.getOrDefault("ch_table_typeno", "");
        s.floor = base.getOrDefault("ch_floorno", "");
        s.persons = persons;
        s.memo = memo;
        s.opened = now("yyyy-MM-dd HH:mm");
        s.bill = bill;
        seats.put(key, s);
        return s;
    }

    static int persons(String text) { return Math.max(1, (int) num(text, 1)); }

    String priceKindOf(String tableNo) {
        Map<String, String> t = baseTable(tableNo);
        Map<String, String> type = t == null ? null : find("d_base_table_type", "ch_table_typeno", t.get("ch_table_typeno"));
        String k = type == null ? "" : type.getOrDefault("ch_pricekind", "");
        return k.isEmpty() ? "1" : k;
    }

    /** KT / CUSTKT: the table must be a known, closed table. */
    String openTable(String tableNo, String persons, String memo, String priceKind, boolean cust) {
        Map<String, String> base = baseTable(tableNo);
        if (base == null) return fail(seats.containsKey(tableNo) ? "桌台已开" : "桌台不存在");
        if (seats.containsKey(tableNo)) return fail("桌台已开");
        Seat s = newSeat(tableNo, base, "", persons(persons), memo,
            newBill(priceKind.isEmpty() ? priceKindOf(tableNo) : priceKind));
        return cust ? ok(prefix(s) + orderDoc(s)) : ok(tableFresh());
    }

    /** A free key "<table>-<n>" for another entry on the same physical table. */
    String subKey(String table) {
        for (int i = 1; ; i++) if (!seats.containsKey(table + "-" + i)) return table + "-" + i;
    }

    /** CT split: another entry on the same physical table with a bill of its own. */
    String split(String tableNo, String persons, String memo) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        String key = subKey(s.table);
        newSeat(key, baseTable(s.table), key.substring(s.table.length()), persons(persons), memo,
            newBill(s.bill.priceKind));
        return ok(tableFresh());
    }

    /**
     * PT join: another table sits at this table's bill. The client sends the joined table in the
     * third field only if pickedTableNo holds it (it is always "" in this source); then that
     * closed table is opened on the bill, otherwise a new entry "<table>-<n>" is.
     */
    String joinTable(String tableNo, String other, String persons, String memo) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        if (!other.isEmpty() && baseTable(other) != null) {
            if (seats.containsKey(other)) return fail("桌台已开");
            newSeat(other, baseTable(other), "", persons(persons), memo, s.bill);
        } else {
            String key = subKey(s.table);
            newSeat(key, baseTable(s.table), key.substring(s.table.length()), persons(persons), memo, s.bill);
        }
        return ok(tableFresh());
    }

    /** ZT: the bill moves from an open table to a closed one. */
    String transfer(String from, String to) {
        Seat s = seats.get(from);
        if (s == null) return fail(tableError(from));
        Map<String, String> base = baseTable(to);
        if (base == null) return fail(seats.containsKey(to) ? "桌台已开" : "桌台不存在");
        if (seats.containsKey(to)) return fail("桌台已开");
        seats.remove(from);
        Seat t = newSeat(to, base, "", s.persons, s.memo, s.bill);
        t.opened = s.opened;
        return ok(tableFresh());
    }

    /** HT: the picked open table's lines and guests go into the current table's bill; the picked one closes. */
    String merge(String current, String picked) {
        Seat s = seats.get(current), p = seats.get(picked);
        if (s == null) return fail(tableError(current));
        if (p == null) return fail(tableError(picked));
        if (s == p) return fail("操作的台号一样");
        if (s.bill != p.bill) {
            Bill old = p.bill;
            for (Line l : old.lines) l.c.put("ch_billno", s.bill.billno);
            s.bill.lines.addAll(old.lines);
            for (Seat o : seats.values()) if (o.bill == old) o.bill = s.bill;
        }
        s.persons += p.persons;
        seats.remove(picked);
        return ok(tableFresh());
    }

    /** XT: the table entry is cleared; a bill no other entry uses goes with it. */
    String clear(String tableNo) {
        if (seats.remove(tableNo) == null) return fail(tableError(tableNo));
        return ok(tableFresh());
    }

    String tableFresh() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><d_table_fresh>");
        for (Seat s : seats.values()) {
            sb.append("<d_table_fresh_row>");
            col(sb, "ch_tableno", s.key);
            col(sb, "tableno", s.table);
            col(sb, "vch_tablename", s.name);
            col(sb, "ch_table_typeno", s.type);
            col(sb, "ch_floorno", s.floor);
            col(sb, "ch_billno", s.bill.billno);
            col(sb, "int_person", String.valueOf(s.persons));
            col(sb, "ldec_costamount", money(total(s.bill)));
            col(sb, "vch_memo", s.memo == null ? "" : s.memo);
            col(sb, "dt_operdate", s.opened);
            sb.append("</d_table_fresh_row>");
        }
        return sb.append("</d_table_fresh>").toString();
    }

    // ---------------------------------------------------------------- order lines

    /**
     * ADDDISH / CUSTDISH. The client's rows (exportTableXml) are read as the XML document they are.
     * Each gets a new int_id and the bill number; int_parent (the client's int_flowid of the parent
     * line) is mapped to the parent's new int_id.
     */
    String addDishes(String operator, String tableNo, String xml) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            NodeList rowNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName("row");
            for (int r = 0; r < rowNodes.getLength(); r++) {
                Map<String, String> row = new LinkedHashMap<>();
                NodeList cols = ((Element) rowNodes.item(r)).getElementsByTagName("col");
                for (int i = 0; i < cols.getLength(); i++) {
                    Element c = (Element) cols.item(i);
                    row.put(c.getAttribute("name").toLowerCase(Locale.ROOT), c.getTextContent());
                }
                rows.add(row);
            }
        } catch (Exception e) {
            return fail("落单数据格式错误:" + e.getMessage());
        }
        if (rows.isEmpty()) return fail("没有要落单的菜品");
        if (tableNo.isEmpty()) tableNo = rows.get(0).getOrDefault("ch_tableno", "");
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        for (Map<String, String> r : rows) {            // check everything before storing anything
            if (dish(r.getOrDefault("ch_dishno", "")) == null) return fail("菜品不存在:" + r.getOrDefault("ch_dishno", ""));
            if (Double.isNaN(num(r.get("num_num"), Double.NaN))) return fail("数量错误:" + r.get("ch_dishno"));
        }
        Map<String, Line> byFlow = new HashMap<>();
        List<Line> added = new ArrayList<>();
        String stamp = now("yyyy-MM-dd HH:mm:ss");
        for (Map<String, String> r : rows) {
            Line l = new Line();
            l.id = nextLineId++;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (LINE_COL_SET.contains(e.getKey())) l.c.put(e.getKey(), e.getValue());
            }
            l.c.put("ch_billno", s.bill.billno);
            l.c.put("int_id", String.valueOf(l.id));
            Map<String, String> d = dish(l.s("ch_dishno"));
            defaults(l, "ch_dishno_org", l.s("ch_dishno"));
            defaults(l, "vch_dishname", d.get("vch_dishname"));
            defaults(l, "pos_bt_dish_ch_dish_unitno", d.get("ch_dish_unitno"));
            defaults(l, "pos_bt_dish_ch_dish_seriesno", d.get("ch_dish_seriesno"));
            defaults(l, "num_price", d.getOrDefault("num_price" + s.bill.priceKind, "0"));
            defaults(l, "num_price_org", l.s("num_price"));
            defaults(l, "vch_operid", operator.isEmpty() ? "CUST" : operator);
            defaults(l, "dt_operdate", stamp);
            defaults(l, "ch_dish_barcode", "默认");
            for (String k : new String[] {"int_discount", "int_discount2"}) defaults(l, k, "100");
            for (String k : new String[] {"num_tcnum", "num_addprice", "num_addprice2", "m_dish_memonums"}) defaults(l, k, "0");
            for (String k : new String[] {"ch_printflag", "ch_suitflag", "ch_specialflag", "ch_presentflag",
                "ch_cancelflag", "ch_favourable", "ch_hangflag", "ch_numchanged"}) defaults(l, k, "N");
            byFlow.put(r.getOrDefault("int_flowid", ""), l);
            added.add(l);
        }
        for (int i = 0; i < added.size(); i++) {       // int_parent names the parent's int_flowid
            Line l = added.get(i), p = byFlow.get(rows.get(i).getOrDefault("int_parent", ""));
            l.parent = p == null || p == l ? 0 : p.id;
        }
        for (Line l : added) l.group = groupOf(l, byFlow.values());
        s.bill.lines.addAll(added);
        return ok(prefix(s) + orderDoc(s));
    }

    static void defaults(Line l, String k, String v) {
        if (l.s(k).isEmpty() && v != null) l.c.put(k, v);
    }

    static int groupOf(Line l, java.util.Collection<Line> all) {
        Line cur = l;
        for (int guard = 0; cur.parent != 0 && guard < 10; guard++) {
            Line next = null;
            for (Line o : all) if (o.id == cur.parent) next = o;
            if (next == null) break;
            cur = next;
        }
        return cur.id;
    }

    /** "<persons>#%<amount>#%" that FRESHDISH, MYDISH, CUSTKT, CUSTDISH and ADDDISH replies start with. */
    String prefix(Seat s) { return s.persons + "#%" + money(total(s.bill)) + "#%"; }

    static double amount(Line l) {
        double n = l.d("num_num");
        if (n == 0 || l.s("ch_presentflag").equals("Y")) return 0;
        return l.d("num_price") * n * num(l.c.get("int_discount"), 100) * num(l.c.get("int_discount2"), 100) / 10000
            + l.d("num_addprice") * n + Math.signum(n) * l.d("num_addprice2");
    }

    static double total(Bill b) {
        double t = 0;
        for (Line l : b.lines) t += amount(l);
        return t;
    }

    /**
     * The table's lines as d_u_orderdish. int_flowid and int_parent are left out: the client
     * numbers inserted rows itself (int_flowid is skipped, the local id is auto-assigned), so a
     * parent id given here could not name the parent's new local id. Rows are sent grouped
     * instead (each top-level line followed by its set details, gifts and cancellations); the
     * client inserts them in that order with rising int_flowid and lists them by
     * ifnull(parentid, int_flowid), so child lines still show right under their parent.
     */
    String orderDoc(Seat s) {
        List<Line> lines = new ArrayList<>(s.bill.lines);
        lines.sort((a, b) -> a.group != b.group ? Integer.compare(a.group, b.group) : Integer.compare(a.id, b.id));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?><d_u_orderdish>");
        for (Line l : lines) {
            sb.append("<d_u_orderdish_row>");
            for (String k : LINE_COLS) {
                String v = k.equals("ch_tableno") ? s.key : l.s(k);
                if (!v.isEmpty()) col(sb, k, v);
            }
            sb.append("</d_u_orderdish_row>");
        }
        return sb.append("</d_u_orderdish>").toString();
    }

    Line line(Seat s, String id) {
        for (Line l : s.bill.lines) if (String.valueOf(l.id).equals(id)) return l;
        return null;
    }

    /** DELDISH: num_tcnum of the line grows and a negative line (shown red) carries the reason; details follow in proportion. */
    String cancel(String user, String tableNo, String id, String qtyText, String reason) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        Line l = line(s, id);
        if (l == null) return fail("菜品不存在");
        if (l.d("num_num") <= 0) return fail("已取消菜式不能退菜");
        double qty = num(qtyText, 0), left = l.d("num_num") - l.d("num_tcnum");
        if (qty <= 0) return fail("退菜数量错误");
        if (qty > left + 1e-9) return fail("退菜数量超出可退数量" + fmt(left));
        cancelLine(s.bill, l, qty, user, reason);
        return ok(orderDoc(s));
    }

    void cancelLine(Bill b, Line l, double qty, String user, String reason) {
        double orig = l.d("num_num");
        l.c.put("num_tcnum", fmt(l.d("num_tcnum") + qty));
        Line neg = new Line();
        neg.c.putAll(l.c);
        neg.id = nextLineId++;
        neg.group = l.group;
        neg.c.put("int_id", String.valueOf(neg.id));
        neg.c.put("num_num", fmt(-qty));
        neg.c.put("num_tcnum", "0");
        neg.c.put("ch_cancelflag", "Y");
        neg.c.put("vch_cancel_operid", user);
        neg.c.put("dt_cancel_operdate", now("yyyy-MM-dd HH:mm:ss"));
        neg.c.put("vch_reason", reason);
        b.lines.add(neg);
        for (Line c : new ArrayList<>(b.lines)) {
            if (c.parent != l.id || c.d("num_num") <= 0) continue;
            double cq = Math.min(c.d("num_num") - c.d("num_tcnum"), qty * c.d("num_num") / orig);
            if (cq > 1e-9) cancelLine(b, c, cq, user, reason);
        }
    }

    /** NUMCHANGE: confirmed quantity of a weighed dish (pos_bt_dish.num_change = Y). */
    String numChange(String user, String tableNo, String id, String qtyText) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        Line l = line(s, id);
        if (l == null) return fail("菜品不存在");
        Map<String, String> d = dish(l.s("ch_dishno"));
        if (d == null || !"Y".equals(d.get("num_change"))) return fail("非称重菜式，不能数量确认");
        if (l.d("num_num") <= 0) return fail("此数量不用确认称重");
        double qty = num(qtyText, 0);
        if (qty <= 0 || qty < l.d("num_tcnum")) return fail("数量错误");
        l.c.put("num_num", fmt(qty));
        l.c.put("ch_numchanged", "Y");
        return ok(orderDoc(s));
    }

    /** PRESENTDISH: toggles ch_presentflag. */
    String present(String user, String tableNo, String id) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        Line l = line(s, id);
        if (l == null) return fail("菜品不存在");
        if (l.d("num_num") <= 0) return fail("已取消菜式不能赠送");
        if (l.s("ch_presentflag").equals("Y")) {
            l.c.put("ch_presentflag", "N");
            l.c.remove("vch_pre_operid");
            l.c.remove("dt_pre_operdate");
        } else {
            l.c.put("ch_presentflag", "Y");
            l.c.put("vch_pre_operid", user);
            l.c.put("dt_pre_operdate", now("yyyy-MM-dd HH:mm:ss"));
        }
        return ok(orderDoc(s));
    }

    /** FAVDISH: coupon price from d_base_dish_favourable for the bill's price kind. */
    String favourable(String tableNo, String id) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        Line l = line(s, id);
        if (l == null) return fail("菜品不存在");
        if (l.s("ch_favourable").equals("Y")) return fail("菜品已使用优惠券");
        if (l.d("num_num") <= 0) return fail("已取消菜式不能使用优惠券");
        Map<String, String> fav = find("d_base_dish_favourable", "ch_dishno", l.s("ch_dishno"));
        if (fav == null) return fail("菜式没有优惠券");
        defaults(l, "num_price_org", l.s("num_price"));
        l.c.put("num_price", fav.getOrDefault("num_price" + s.bill.priceKind, "0"));
        l.c.put("ch_favourable", "Y");
        return ok(orderDoc(s));
    }

    /** CALL: clears the hang flag of one line, or of all lines with -88. */
    String call(String tableNo, String id) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        if (id.equals("-88")) {
            for (Line l : s.bill.lines) l.c.put("ch_hangflag", "N");
        } else {
            Line l = line(s, id);
            if (l == null) return fail("菜品不存在");
            l.c.put("ch_hangflag", "N");
        }
        return ok(orderDoc(s));
    }

    /** JZ: the bill as text (shown by the client as an alert). The table stays open; XT clears it. */
    String checkout(String tableNo) {
        Seat s = seats.get(tableNo);
        if (s == null) return fail(tableError(tableNo));
        StringBuilder sb = new StringBuilder();
        sb.append("结帐单 ").append(s.name).append("(").append(s.key).append(")\n");
        sb.append("单号:").append(s.bill.billno).append(" 人数:").append(s.persons).append("\n");
        List<Line> lines = new ArrayList<>(s.bill.lines);
        lines.sort((a, b) -> a.group != b.group ? Integer.compare(a.group, b.group) : Integer.compare(a.id, b.id));
        for (Line l : lines) {
            if (l.d("num_num") == 0) continue;
            sb.append(l.s("vch_dishname")).append(" ").append(fmt(l.d("num_num"))).append(" x ")
                .append(money(l.d("num_price")));
            if (l.s("ch_presentflag").equals("Y")) sb.append(" [送]");
            if (l.d("num_num") < 0) sb.append(" [退]");
            sb.append(" = ").append(money(amount(l))).append("\n");
        }
        sb.append("合计:").append(money(total(s.bill)));
        return ok(sb.toString());
    }

    // ---------------------------------------------------------------- helpers

    static void col(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    static String escape(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String unescape(String v) {
        return v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static double num(String v, double dflt) {
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String fmt(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 10000) / 10000.0);
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0 + 0.0); }
}
