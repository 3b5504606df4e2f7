/*
 * STAND-IN for the reader's content and licence server, which cannot be had here.
 * Written from what the client sends and reads (see the README); it is not the real server.
 * It answers every request from the data file beside it (data.txt): category pages, subjects,
 * categories, names, records with their markup turned into position lists, searches and custom
 * categories. Its licence side always refuses: no key is activated and no title is granted.
 * Error reports (j2meError.mobi) are written to its log (standard output).
 *
 * Start: java stubs/ContentServer.java [port] [data file]   (port 8099, stubs/data.txt)
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ContentServer {

	/** A title, page, category, subject, name or custom entry: kind as written in the data. */
	record Node(String id, String parent, String kind, String name) {}

	/** A record: plain text and the positions of its markup runs. */
	record Record(String id, String parent, String title, String text, Map<String, List<Integer>> marks, List<String> links) {}

	private final Map<String, Node> nodes = new LinkedHashMap<>();
	private final Map<String, Record> records = new LinkedHashMap<>();
	private final Map<String, String> pages = new HashMap<>();

	/** Thrown for an id that the data does not hold: answered with 404. */
	static final class NotFound extends Exception {
		NotFound(String what) {
			super(what);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.txt");
		ContentServer content = new ContentServer();
		content.load(Files.readAllLines(data, StandardCharsets.UTF_8));
		// A plain socket server: the JDK's HttpServer refuses (400) a request line holding '{' or '}',
		// which the client leaves unescaped in its error reports.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("stand-in server on http://localhost:" + port + "/mobi with " + content.records.size() + " records");
		while (true) {
			Socket client = server.accept();
			new Thread(() -> content.handle(client)).start();
		}
	}

	void load(List<String> lines) {
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "node" -> nodes.put(f[1], new Node(f[1], f[2], f[3], f[4]));
			case "record" -> records.put(f[1], parseRecord(f[1], f[2], f[3], f[4].replace("\\n", "\n")));
			case "page" -> pages.put(f[1], f[2].replace("\\n", "\n"));
			default -> throw new IllegalArgumentException("unknown data line: " + line);
			}
		}
	}

	/** Strips [b] [i] [fn] [a=id] markup and notes where each run starts and ends in the plain text. */
	static Record parseRecord(String id, String parent, String title, String marked) {
		Map<String, String> tags = Map.of("b", "BOLD", "i", "ITALIC", "fn", "FN", "a", "a");
		Map<String, List<Integer>> marks = new LinkedHashMap<>();
		List<String> links = new ArrayList<>();
		StringBuilder plain = new StringBuilder();
		int i = 0;
		while (i < marked.length()) {
			int close = marked.indexOf(']', i);
			if (marked.charAt(i) == '[' && close > i) {
				String tag = marked.substring(i + 1, close);
				boolean end = tag.startsWith("/");
				String name = (end ? tag.substring(1) : tag).split("=")[0];
				if (tags.containsKey(name)) {
					marks.computeIfAbsent((end ? "end" : "start") + tags.get(name), k -> new ArrayList<>()).add(plain.length());
					if (!end && name.equals("a")) {
						links.add(tag.substring(2));
					}
					i = close + 1;
					continue;
				}
			}
			plain.append(marked.charAt(i++));
		}
		return new Record(id, parent, title, plain.toString(), marks, links);
	}

	/** Answers one GET and closes the connection. */
	private void handle(Socket client) {
		try (client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			String[] request = in.readLine().split(" ");
			while (!in.readLine().isEmpty()) {
				// the headers are not read
			}
			String target = request[1];
			int mark = target.indexOf('?');
			String path = mark < 0 ? target : target.substring(0, mark);
			Map<String, String> q = query(mark < 0 ? null : target.substring(mark + 1));
			String branch = path.substring(path.lastIndexOf('/') + 1);
			String status = "200 OK";
			String body;
			try {
				body = answer(branch, path, q);
			} catch (NotFound e) {
				status = "404 Not Found";
				body = "<error>" + esc(e.getMessage()) + "</error>";
			}
			System.out.println(status.substring(0, 3) + " " + target);
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + bytes.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
		} catch (IOException | RuntimeException e) {
			System.out.println("bad request: " + e);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String value = pair.substring(eq + 1);
					try {
						// the client escapes with %XX only: a '+' is a plus
						value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
					} catch (IllegalArgumentException e) {
						// a lone '%' is kept as it came
					}
					q.put(pair.substring(0, eq), value);
				}
			}
		}
		return q;
	}

	String answer(String branch, String path, Map<String, String> q) throws NotFound {
		if (path.contains("/j2me/help/")) {
			return response(el("data", pages.get("help")));
		}
		if (path.contains("/j2me/about/")) {
			return response(el("data", pages.get("about")));
		}
		switch (branch) {
		case "drmJ2me.mobi":
			String key = q.getOrDefault("drmKey", "");
			return error(key.isEmpty() ? "No license key was given." : "The license key " + key + " is not valid.");
		case "titlesKey.mobi":
			return error("The key " + q.getOrDefault("key", "") + " grants no title.");
		case "titlesDrm.mobi":
			StringBuilder invalid = new StringBuilder();
			for (String drm : drmIds(q)) {
				invalid.append(el("invalid", drm));
			}
			return response(invalid.toString());
		case "titlesDrmFormatted.mobi":
			StringBuilder details = new StringBuilder("No license on this device is valid.");
			for (String drm : drmIds(q)) {
				details.append("\nLicense ").append(drm).append(": not valid.");
			}
			return response(el("data", details.toString()));
		case "j2meError.mobi":
			System.out.println("ERROR REPORT message=" + q.get("message") + " class=" + q.get("class")
					+ " build=" + q.get("build") + " platform=" + q.get("platform"));
			return response("");
		case "mainPage1.mobi":
		case "mainPage2.mobi":
		case "mainPage3.mobi":
			return mainPage(q, branch.substring(8, 9));
		case "subjectsMain.mobi":
			return subjects(node(q.get("itemId")));
		case "categories.mobi":
			Node subject = node(q.get("subjectId"));
			List<Node> categories = children(subject.id());
			return response(list("categories", categories) + el("next", nextFor(categories)) + el("subjectId", subject.id()));
		case "names.mobi":
			return names(q);
		case "record.mobi":
			return record(q);
		case "customCategory.mobi":
			return response(list("list", children(node(q.get("customCategoryId")).id())) + el("type", "browse.mobi"));
		case "searchData.mobi":
		case "searchTitles.mobi":
			return search(q, branch.equals("searchTitles.mobi"));
		default:
			throw new NotFound("no page " + branch);
		}
	}

	private String mainPage(Map<String, String> q, String number) throws NotFound {
		String title = q.get("drm") != null ? q.get("drm") : q.get("titleId");
		Node page = findPage(title, number);
		if (page == null) {
			throw new NotFound("title " + title + " has no page " + number);
		}
		StringBuilder b = new StringBuilder();
		for (Node n : children(page.id())) {
			b.append(el("page", n.name())).append(el("ids", n.id()));
		}
		// the client keeps one list of custom categories for all of a title's pages
		for (Node n : children(title)) {
			if (n.kind().equals("custom")) {
				b.append(el("customCategoryId", n.id())).append(el("customCategoryName", n.name()));
			}
		}
		if (findPage(title, Integer.toString(Integer.parseInt(number) + 1)) != null) {
			b.append(el("nextList", "true"));
		}
		return response(b.toString());
	}

	private Node findPage(String title, String number) {
		for (Node n : nodes.values()) {
			if (n.kind().equals("page") && n.parent().equals(title) && n.name().equals(number)) {
				return n;
			}
		}
		return null;
	}

	private String subjects(Node category) {
		List<Node> subjects = children(category.id());
		if (!subjects.isEmpty()) {
			return response(list("subjects", subjects) + el("next", nextFor(subjects)));
		}
		List<Record> held = recordsOf(category.id());
		if (held.size() == 1) {
			return response(recordElements(held.get(0)));
		}
		StringBuilder b = new StringBuilder();
		for (Record r : held) {
			b.append(el("names", r.title())).append(el("ids", r.id()));
		}
		return response(b + el("next", "record.mobi"));
	}

	/** The page a choice from these nodes opens, read from what the first of them holds. */
	private String nextFor(List<Node> list) {
		List<Node> below = list.isEmpty() ? List.of() : children(list.get(0).id());
		if (below.isEmpty()) {
			return "record.mobi";
		}
		return below.get(0).kind().equals("category") ? "categories.mobi" : "names.mobi";
	}

	private String names(Map<String, String> q) throws NotFound {
		List<Node> path = walk(q, "subjectId", "categoryId", "subCategoryId");
		Node last = path.get(path.size() - 1);
		List<Node> below = children(last.id());
		if (below.isEmpty()) {
			return response(recordElements(first(last)));
		}
		boolean subs = below.get(0).kind().equals("sub");
		StringBuilder b = new StringBuilder(list(subs ? "subs" : "names", below));
		b.append(el("next", subs ? "names.mobi" : "record.mobi"));
		for (Node n : path) {
			b.append(el(n.kind().equals("sub") ? "subCategoryId" : n.kind() + "Id", n.id()));
		}
		return response(b.toString());
	}

	private String record(Map<String, String> q) throws NotFound {
		if (q.get("recordId") != null) {
			Record r = records.get(q.get("recordId"));
			if (r == null) {
				throw new NotFound("no record " + q.get("recordId"));
			}
			return response(recordElements(r));
		}
		if (q.get("subjectId") == null) {
			return error("No record was chosen.");
		}
		List<Node> path = walk(q, "subjectId", "categoryId", "subCategoryId", "nameId");
		return response(recordElements(first(path.get(path.size() - 1))));
	}

	/**
	 * Follows the chosen ids from the subject down; an id that is not a child of the node reached so
	 * far (left over from an earlier choice) is passed over.
	 */
	private List<Node> walk(Map<String, String> q, String... keys) throws NotFound {
		List<Node> path = new ArrayList<>();
		path.add(node(q.get(keys[0])));
		for (int i = 1; i < keys.length; i++) {
			Node n = nodes.get(q.get(keys[i]));
			if (n != null && n.parent().equals(path.get(path.size() - 1).id())) {
				path.add(n);
			}
		}
		return path;
	}

	private String search(Map<String, String> q, boolean titles) throws NotFound {
		List<Record> found = new ArrayList<>();
		if (q.get("customRecordId") != null) {
			found = recordsOf(node(q.get("customRecordId")).id());
		} else {
			String word = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
			for (Record r : records.values()) {
				if ((titles ? r.title() : r.text()).toLowerCase(Locale.ROOT).contains(word)) {
					found.add(r);
				}
			}
		}
		StringBuilder b = new StringBuilder();
		for (Record r : found) {
			b.append(el("ids", r.id())).append(el("names", r.title()));
		}
		return response(b.toString());
	}

	private String recordElements(Record r) {
		StringBuilder b = new StringBuilder(el("data", r.text()) + el("pageTitle", r.title()) + el("recordId", r.id()));
		List<Record> list = recordsOf(r.parent());
		int at = list.indexOf(r);
		if (at + 1 < list.size()) {
			b.append(el("nextRecordId", list.get(at + 1).id()));
		}
		for (Map.Entry<String, List<Integer>> mark : r.marks().entrySet()) {
			b.append(el(mark.getKey(), join(mark.getValue())));
		}
		if (!r.links().isEmpty()) {
			b.append(el("linkUps", join(r.links())));
		}
		return b.toString();
	}

	private Record first(Node holder) throws NotFound {
		List<Record> held = recordsOf(holder.id());
		if (held.isEmpty()) {
			throw new NotFound("no record under " + holder.id());
		}
		return held.get(0);
	}

	private Node node(String id) throws NotFound {
		Node n = id == null ? null : nodes.get(id);
		if (n == null) {
			throw new NotFound("no entry " + id);
		}
		return n;
	}

	private List<Node> children(String parent) {
		List<Node> list = new ArrayList<>();
		for (Node n : nodes.values()) {
			if (n.parent().equals(parent)) {
				list.add(n);
			}
		}
		return list;
	}

	private List<Record> recordsOf(String parent) {
		List<Record> list = new ArrayList<>();
		for (Record r : records.values()) {
			if (r.parent().equals(parent)) {
				list.add(r);
			}
		}
		return list;
	}

	private static List<String> drmIds(Map<String, String> q) {
		List<String> ids = new ArrayList<>();
		for (String id : q.getOrDefault("drms", "").split(",")) {
			if (!id.isBlank()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static String list(String element, List<Node> list) {
		StringBuilder b = new StringBuilder();
		for (Node n : list) {
			b.append(el(element, n.name())).append(el("ids", n.id()));
		}
		return b.toString();
	}

	private static String join(List<?> values) {
		StringBuilder b = new StringBuilder();
		for (Object v : values) {
			b.append(b.length() == 0 ? "" : ",").append(v);
		}
		return b.toString();
	}

	private static String error(String message) {
		return response(el("errorMessage", message));
	}

	private static String response(String children) {
		return "<response>" + children + "</response>";
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
