/*
 * 应用所连服务器的替身（测试与启动用）：内存数据。
 * 启动时读取 stubs/server/catalogue.json（栏目、内容、直播频道、分类、热词、客户端版本），
 * 生成 files/ 下的小文件（封面、音视频、APK）；应用保存的用户、收藏、预约、评论、点赞、关注、
 * 自媒体内容、举报，旧版的用户设置、短信验证码、登录日志、微博都存在这里，下一次请求从这里读。
 */
package smc.ng.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubStore {

	public final JsonObject catalogue;
	public final File root; // FTP 根目录 = HTTP /files/ 根目录
	public final String base; // 文件地址前缀 http://127.0.0.1:<port>

	public final List<JsonObject> sections = new ArrayList<JsonObject>();
	public final List<JsonObject> contents = new ArrayList<JsonObject>();
	public final List<JsonObject> users = new ArrayList<JsonObject>();
	public final List<JsonObject> thirds = new ArrayList<JsonObject>();
	public final List<JsonObject> favorites = new ArrayList<JsonObject>();
	public final List<JsonObject> reserves = new ArrayList<JsonObject>();
	public final List<JsonObject> comments = new ArrayList<JsonObject>();
	public final List<JsonObject> follows = new ArrayList<JsonObject>();
	public final List<JsonObject> reports = new ArrayList<JsonObject>();
	/** 打赏记录（只有付款成功才有；付款替身总是未付，测试可直接放入） */
	public final List<JsonObject> gifts = new ArrayList<JsonObject>();
	/** 旧版 pms-service：用户设置（按用户 id）、发出的短信验证码（按手机号）、登录日志、观看日志、微博 */
	public final Map<Integer, JsonObject> settings = new HashMap<Integer, JsonObject>();
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final List<JsonObject> loginLogs = new ArrayList<JsonObject>();
	public final List<JsonObject> playLogs = new ArrayList<JsonObject>();
	public final List<JsonObject> weibos = new ArrayList<JsonObject>();
	/** 提现记录（catalogue 的 withdrawals 打底；提现替身从不付出，不新增记录） */
	public final List<JsonObject> withdrawals = new ArrayList<JsonObject>();

	private final AtomicInteger ids = new AtomicInteger(100000);

	public StubStore(File catalogueFile, File root, String base) throws IOException {
		this.root = root;
		this.base = base;
		Reader reader;
		if (catalogueFile != null && catalogueFile.isFile()) {
			reader = new InputStreamReader(new FileInputStream(catalogueFile), StandardCharsets.UTF_8);
		} else {
			InputStream in = StubStore.class.getResourceAsStream("/catalogue.json");
			if (in == null) {
				throw new IOException("catalogue.json not found");
			}
			reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		}
		try {
			catalogue = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		for (JsonElement e : catalogue.getAsJsonArray("sections")) {
			sections.add(e.getAsJsonObject());
		}
		for (JsonElement e : catalogue.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			u.addProperty("headimg", url(str(u, "headimg")));
			u.addProperty("createtime", System.currentTimeMillis());
			users.add(u);
		}
		for (JsonElement e : catalogue.getAsJsonArray("withdrawals")) {
			withdrawals.add(e.getAsJsonObject());
		}
		for (JsonElement e : catalogue.getAsJsonArray("contents")) {
			JsonObject c = e.getAsJsonObject();
			if (!c.has("status")) {
				c.addProperty("status", bool(c, "demand") ? 0 : 1);
			}
			c.addProperty("createTime", "2024-01-01 10:00:00");
			contents.add(c);
		}
		makeFiles();
	}

	// ---------- 工具 ----------

	public int newId() {
		return ids.incrementAndGet();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsInt();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	public static boolean bool(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() && e.getAsBoolean();
	}

	public static boolean hasInt(JsonObject o, String key, int value) {
		JsonElement e = o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				if (x.getAsInt() == value) {
					return true;
				}
			}
		}
		return false;
	}

	/** 相对路径（FTP 路径或 catalogue 中的文件名）转为本替身的文件地址，绝对地址原样返回 */
	public String url(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + "/files/" + path;
	}

	// ---------- 查询 ----------

	public JsonObject section(int id) {
		for (JsonObject s : sections) {
			if (num(s, "id") == id) {
				return s;
			}
		}
		return null;
	}

	public List<JsonObject> children(int parent) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject s : sections) {
			if (num(s, "parent") == parent && parent != 0) {
				list.add(s);
			}
		}
		return list;
	}

	public JsonObject content(int id) {
		synchronized (contents) {
			for (JsonObject c : contents) {
				if (num(c, "id") == id) {
					return c;
				}
			}
		}
		return null;
	}

	public List<JsonObject> inSection(int sectionId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (contents) {
			for (JsonObject c : contents) {
				if (hasInt(c, "sections", sectionId)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** 自媒体内容（有作者的） */
	public List<JsonObject> byAuthor(int author) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (contents) {
			for (int i = contents.size() - 1; i >= 0; i--) {
				JsonObject c = contents.get(i);
				if (num(c, "author") > 0 && (author == 0 || num(c, "author") == author)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	public JsonObject user(int id) {
		synchronized (users) {
			for (JsonObject u : users) {
				if (id > 0 && num(u, "id") == id) {
					return u;
				}
			}
		}
		return null;
	}

	public JsonObject userBy(String key, String value) {
		synchronized (users) {
			for (JsonObject u : users) {
				if (value != null && value.length() > 0 && value.equals(str(u, key))) {
					return u;
				}
			}
		}
		return null;
	}

	public JsonObject third(int thirdId) {
		synchronized (thirds) {
			for (JsonObject t : thirds) {
				if (thirdId > 0 && num(t, "thirdId") == thirdId) {
					return t;
				}
			}
		}
		return null;
	}

	/** 用户或第三方账号的昵称/头像，评论、消息中显示 */
	public String nameOf(int userId, int thirdId) {
		JsonObject u = user(userId);
		if (u != null) {
			return str(u, "name");
		}
		JsonObject t = third(thirdId);
		return t != null ? str(t, "thirdNickName") : "";
	}

	public String imgOf(int userId, int thirdId) {
		JsonObject u = user(userId);
		if (u != null) {
			return str(u, "headimg");
		}
		JsonObject t = third(thirdId);
		return t != null ? str(t, "thirdImg") : "";
	}

	public JsonObject addUser(String account, String phone, String password) {
		JsonObject u = new JsonObject();
		u.addProperty("id", newId());
		u.addProperty("account", account);
		u.addProperty("phone", phone);
		u.addProperty("password", password);
		u.addProperty("name", phone != null && phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + ids.get());
		u.addProperty("headimg", "");
		u.addProperty("sex", "保密");
		u.addProperty("description", "");
		u.addProperty("autoname", "");
		u.addProperty("createtime", System.currentTimeMillis());
		u.add("auth", new JsonArray());
		synchronized (users) {
			users.add(u);
		}
		return u;
	}

	// ---------- 启动时生成的小文件 ----------

	private void makeFiles() throws IOException {
		new File(root, "img").mkdirs();
		new File(root, "media").mkdirs();
		new File(root, "apk").mkdirs();
		new File(root, "logo").mkdirs(); // 应用上传封面：MKD /logo/<日期>（FTP 的 MKD 不建上级目录）
		new File(root, "s").mkdirs(); // 应用上传音视频：MKD /s/<日期>
		image("img/c1.jpg", "jpg", new Color(0x3366cc), 320, 180);
		image("img/c2.jpg", "jpg", new Color(0x33aa66), 320, 180);
		image("img/c3.jpg", "jpg", new Color(0xcc6633), 320, 180);
		image("img/logo.png", "png", new Color(0xcc3333), 120, 120);
		image("img/head.png", "png", new Color(0x999999), 96, 96);
		// 1 秒静音 MP3（MPEG-1 Layer III 128kbps 44.1kHz 帧，每帧 417 字节）
		byte[] mp3 = new byte[417 * 38];
		for (int i = 0; i < 38; i++) {
			mp3[i * 417] = (byte) 0xFF;
			mp3[i * 417 + 1] = (byte) 0xFB;
			mp3[i * 417 + 2] = (byte) 0x90;
			mp3[i * 417 + 3] = (byte) 0x64;
		}
		write("media/sample.mp3", mp3);
		// 只有 ftyp/free/mdat 盒的 MP4 文件头（没有可播放的轨道）
		byte[] mp4 = new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
				0, 0, 0, 8, 'f', 'r', 'e', 'e', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
		write("media/sample.mp4", mp4);
		write("media/sample_sd.mp4", mp4); // 标清版本（catalogue 的 mediaSd）
		// 直播与时移（回看）各一对高清/标清播放列表
		for (String name : new String[] {"live", "live_sd", "shift", "shift_sd"}) {
			write("media/" + name + ".m3u8", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n"
					+ base + "/files/media/" + (name.endsWith("_sd") ? "sample_sd.mp4" : "sample.mp4") + "\n").getBytes(StandardCharsets.UTF_8));
		}
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "apk/app.apk")));
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write("stub apk".getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
	}

	private void image(String name, String format, Color color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillOval(w / 3, h / 3, w / 3, h / 3);
		g.dispose();
		ImageIO.write(img, format, new File(root, name));
	}

	private void write(String name, byte[] data) throws IOException {
		Files.write(new File(root, name).toPath(), data);
	}
}
