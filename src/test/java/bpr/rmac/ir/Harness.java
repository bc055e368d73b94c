package bpr.rmac.ir;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Test helper: starts the program in this JVM as the java launcher does (one program a test class,
 * each class in its own JVM), in the app folder target/testapp, and talks to it.
 */
public final class Harness {
	public static final Path DIR = Path.of(System.getProperty("user.dir"));
	private static final java.util.List<Process> ptys = new ArrayList<>();

	/** Removes what an earlier run left in the app folder, then writes db.db with the given rows. */
	public static void seed(String... sql) throws Exception {
		for (String f : new String[] { "db.db", "newdb.db", "bpr.dat", "setting,dat", "logs.txt", "commands.log",
				"label.png" })
			Files.deleteIfExists(DIR.resolve(f));
		database(DIR.resolve("db.db"), sql);
	}

	/** Writes the program's empty database to p, then runs the given statements on it. */
	public static void database(Path p, String... sql) throws Exception {
		try (InputStream in = Harness.class.getResourceAsStream("/Files/db.db")) {
			Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
		}
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + p); Statement st = c.createStatement()) {
			for (String s : sql)
				st.executeUpdate(s);
		}
	}

	/** A socat pty pair: the program opens `device`, the test writes to / reads from `peer`. */
	public static void pty(String device, String peer) throws Exception {
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + peer)
				.inheritIO().start();
		ptys.add(p);
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		waitUntil(() -> Files.exists(Path.of(device)) && Files.exists(Path.of(peer)), 5000);
	}

	/** Starts the program and waits until its weighing cycle has begun. */
	public static void launch() throws Exception {
		Thread t = new Thread(() -> Application.launch(main.class), "launcher");
		t.setDaemon(true);
		t.start();
		waitUntil(() -> {
			try {
				return get("/ping").equals("pong");
			} catch (Exception e) {
				return false;
			}
		}, 20000);
		Thread.sleep(2500);
	}

	/** Runs c on the program's main thread and waits for its result. */
	public static <T> T fx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		return task.get();
	}

	/** Taps the view with fx:id `id` of a form: a button fires, another view gets `count` clicks. */
	public static void click(anywheresoftware.b4j.objects.Form form, String id, int count) throws Exception {
		fx(() -> {
			Node n = form.getStage().getScene().lookup("#" + id);
			if (n instanceof ButtonBase)
				((ButtonBase) n).fire();
			else
				n.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, count, false,
						false, false, false, true, false, false, true, false, false, null));
			return null;
		});
	}

	public static void click(anywheresoftware.b4j.objects.Form form, String id) throws Exception {
		click(form, id, 1);
	}

	/** Counts the program's calls of System.exit instead of ending this JVM; allowExit() undoes it. */
	public static final java.util.concurrent.atomic.AtomicInteger exits = new java.util.concurrent.atomic.AtomicInteger();

	@SuppressWarnings("removal")
	public static void catchExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				exits.incrementAndGet();
				throw new SecurityException("exit " + status);
			}
		});
	}

	@SuppressWarnings("removal")
	public static void allowExit() {
		System.setSecurityManager(null);
	}

	public static void waitUntil(BooleanSupplier cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** A value of the program's database. */
	public static String query(String sql) throws Exception {
		return fx(() -> {
			anywheresoftware.b4j.objects.SQL.ResultSetWrapper rs = main._sql.ExecQuery(sql);
			return rs.NextRow() ? rs.GetString2(0) : null;
		});
	}

	public static String file(String name) throws Exception {
		Path p = DIR.resolve(name);
		return Files.exists(p) ? Files.readString(p) : "";
	}

	public static String get(String path) throws Exception {
		return http(path, null, null);
	}

	/** Posts a map serialized as the web clients do. */
	public static String post(String path, java.util.HashMap<String, Object> map) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(b)) {
			o.writeObject(map);
		}
		return http(path, b.toByteArray(), "application/octet-stream");
	}

	public static String http(String path, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:51044" + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body);
			}
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
