/*
 * Starts the program once for all tests, against a database holding one operator, two formulas
 * (Cake active, Bread not), one coded material and two report lines of batch 5, then drives each
 * web handler on port 51044 through real HTTP requests. Object posts go through Harness.post as
 * serialized HashMaps built by map, file uploads as hand-built multipart bodies, and form posts as
 * urlencoded bytes. Tests that change shared files or settings remove or restore them before
 * finishing, and an uploaded database carries the seed rows too, so later tests still find them.
 */
package bpr.rmac.ir;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web interface on port 51044, each handler through a real HTTP request. */
class WebTest {
	/**
	 * Rows the tests rely on: formula 3 is active and 4 is not, material 7 has a code, and report
	 * row 5 holds two lines that /Report must list in insertion order.
	 */
	static final String[] SEED = { "INSERT INTO oprators VALUES (1,'Ali','B',1)",
			"INSERT INTO formulaslist VALUES (3,'Cake',1)", "INSERT INTO formulaslist VALUES (4,'Bread',0)",
			"INSERT INTO materials VALUES (7,'Sugar','S-7')", "INSERT INTO formulaskala VALUES (1,3,7,1250,20,2,1,1)",
			"INSERT INTO report VALUES (5,'Sugar','S-7',1.25,1.25,'Ali','2024/01/02','10:00:00',3,'B')",
			"INSERT INTO report VALUES (5,'Salt','T-8',0.5,0.5,'Ali','2024/01/02','10:01:00',3,'B')" };
	/**
	 * KEY is what the device accepts while bpr.dat has no apikey setting; BAD_KEY is the exact
	 * answer to any other key.
	 */
	static final String KEY = "YOUR_API_KEY", BAD_KEY = "Error : Api key is invalid.";
	/**
	 * Backup name built from today's date in yyyyMMdd form, so it matches the program's name only
	 * while the test runs on the same day the backup is made.
	 */
	static final String BK = "BK" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + ".bak";

	@BeforeAll
	static void start() throws Exception {
		Harness.seed(SEED);
		// A backup left by an earlier run would break the check that a refused upload writes no
		// backup.
		Files.deleteIfExists(Harness.DIR.resolve(BK));
		// Written after seed, which deletes bpr.dat, and before launch, so the program starts with
		// this printer name, which the clearjobs check expects in the cancel command.
		Files.writeString(Harness.DIR.resolve("bpr.dat"), "selectedPrinter=BIXOLON_SLP-TX403\n");
		// Installed before launch so the exit menu's System.exit is counted and throws instead of
		// ending the test JVM.
		Harness.catchExit();
		Harness.launch();
	}

	@AfterAll
	static void end() {
		Harness.allowExit();
	}

	/**
	 * Pairs arguments as key, value: map("a", 1) gives {a=1}; an odd count throws
	 * ArrayIndexOutOfBoundsException and a non-String key a ClassCastException.
	 */
	static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** An SQLite file: the empty database with the seed and the given rows. */
	static byte[] db(String... extra) throws Exception {
		Path p = Files.createTempFile("up", ".db");
		// Seed rows come first, so an applied upload still holds everything the other tests
		// expect.
		Harness.database(p, java.util.stream.Stream.concat(Arrays.stream(SEED), Arrays.stream(extra)).toArray(String[]::new));
		return Files.readAllBytes(p);
	}

	/** Posts one file as FileUpload.html's form does. */
	static String upload(String filename, byte[] data) throws Exception {
		String b = "XyZbOuNdArY";
		byte[] head = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[head.length + data.length + tail.length];
		System.arraycopy(head, 0, body, 0, head.length);
		System.arraycopy(data, 0, body, head.length, data.length);
		System.arraycopy(tail, 0, body, head.length + data.length, tail.length);
		return Harness.http("/FileUpload", body, "multipart/form-data; boundary=" + b);
	}

	@Test
	void staticPagesServedFromWww() throws Exception {
		for (String page : new String[] { "index.html", "Batch.html", "FileUpload.html", "Update.html" })
			try (InputStream in = WebTest.class.getResourceAsStream("/Files/" + page)) {
				// Each served page must equal its packaged copy under /Files, decoded as UTF-8.
				assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), Harness.get("/" + page), page);
			}
	}

	@Test
	void getBackupDownloadsTheDatabase() throws Exception {
		// A raw connection instead of Harness.get, because the test needs the binary body and the
		// response headers.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:51044/GetBackup").openConnection();
		Path saved = Files.createTempFile("dl", ".bak");
		try (InputStream in = c.getInputStream()) {
			Files.write(saved, in.readAllBytes());
		}
		assertEquals("attachment; filename=\"" + BK + "\"", c.getHeaderField("Content-Disposition"));
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + saved);
				ResultSet rs = db.createStatement().executeQuery("SELECT materialName FROM materials WHERE row1=7")) {
			assertTrue(rs.next());
			assertEquals("Sugar", rs.getString(1));
		}
	}

	@Test
	void uploadBacksUpAndStagesBakRefusesOtherTypes() throws Exception {
		Path staged = Harness.DIR.resolve("newdb.db"), backup = Harness.DIR.resolve(BK);
		byte[] data = db("INSERT INTO materials VALUES (88,'Upload','U-88')");
		try {
			// A name without .bak is refused before anything is written: neither the staged file
			// nor the dated backup appears.
			assertTrue(upload("x.txt", data).contains("Error BackUp file Format"));
			assertFalse(Files.exists(staged));
			assertFalse(Files.exists(backup));

			assertTrue(upload("mine.bak", data).contains("Upload Complete"));
			assertArrayEquals(data, Files.readAllBytes(staged));
			// Files.mismatch returns -1 only when both files are equal, so the backup is a copy of
			// the current db.db.
			assertEquals(-1, Files.mismatch(backup, Harness.DIR.resolve("db.db")));
		} finally {
			Files.deleteIfExists(staged);
			Files.deleteIfExists(backup);
		}
	}

	@Test
	void updateDeviceAppliesTheStagedDatabase() throws Exception {
		Path staged = Harness.DIR.resolve("newdb.db");
		Files.deleteIfExists(staged);
		// Without a staged newdb.db the update answers with an error.
		assertTrue(Harness.http("/UpdateDevice", new byte[0], "application/x-www-form-urlencoded").startsWith("Error : "));

		assertTrue(upload("new.bak", db("INSERT INTO materials VALUES (77,'OnlyNew','N-77')")).contains("Upload Complete"));
		assertEquals("Update Complete", Harness.http("/UpdateDevice", new byte[0], "application/x-www-form-urlencoded"));
		// Row 77 exists only in the uploaded database, so finding it shows the program now reads
		// the applied file; the staged file is consumed.
		assertEquals("OnlyNew", Harness.query("SELECT materialName FROM materials WHERE row1=77"));
		assertFalse(Files.exists(staged));
		Files.deleteIfExists(Harness.DIR.resolve(BK));
	}

	@Test
	void loginChecksTheApiKey() throws Exception {
		assertEquals("ok", Harness.post("/login", map("apikey", KEY)));
		assertEquals(BAD_KEY, Harness.post("/login", map("apikey", "nope")));
	}

	@Test
	void addMaterialAndFormulaItemInsertRecords() throws Exception {
		assertEquals("added successfully.",
				Harness.post("/AddMaterial", map("row1", 21, "materialName", "Flour", "code", "F-21")));
		assertEquals("Flour|F-21", Harness.query("SELECT materialName||'|'||code FROM materials WHERE row1=21"));
		assertEquals("added successfully.", Harness.post("/AddFormulaItem", map("id", 31, "idf", 4, "idkala", 21,
				"target", 900, "telorance", 10, "TimeStop", 3, "enable", 1, "repeat", 2)));
		// target comes back as 900.0 although 900 was posted, so the column holds a real.
		assertEquals("4|21|900.0|2", Harness.query("SELECT idf||'|'||idkala||'|'||target||'|'||\"repeat\" FROM formulaskala WHERE id=31"));
		assertTrue(Harness.post("/AddMaterial", map()).startsWith("Error : ")); // an empty post inserts nothing
	}

	@Test
	void reportListsColumnsThenRows() throws Exception {
		// A header line of column names, then one comma-joined line per report row, each ending in
		// a newline.
		assertEquals("row,materialName,materialcode,weight,target,operaor,shiftdate,time1,formulaid,shift\n"
				+ "5,Sugar,S-7,1.25,1.25,Ali,2024/01/02,10:00:00,3,B\n"
				+ "5,Salt,T-8,0.5,0.5,Ali,2024/01/02,10:01:00,3,B\n", Harness.get("/Report"));
	}

	@Test
	void sqlQueryAndNonQueryRunThePostedQuery() throws Exception {
		// The code is changed and then set back to S-7, so other tests still see the seed value.
		assertEquals("done", Harness.post("/SqlNonQuery", map("query", "UPDATE materials SET code='Q-7' WHERE row1=7")));
		assertEquals("row1,code\n7,Q-7\n", Harness.post("/SqlQuery", map("query", "SELECT row1, code FROM materials WHERE row1=7")));
		assertEquals("done", Harness.post("/SqlNonQuery", map("query", "UPDATE materials SET code='S-7' WHERE row1=7")));
		// errors answer "Error : <message>"
		assertTrue(Harness.post("/SqlQuery", map("query", "SELECT * FROM nosuch")).startsWith("Error : "));
		assertTrue(Harness.post("/SqlNonQuery", map("query", "DELETE FROM nosuch")).startsWith("Error : "));
	}

	@Test
	void pingAnswersPong() throws Exception {
		assertEquals("pong", Harness.get("/ping"));
	}

	@Test
	void commandsWithTheApiKey() throws Exception {
		assertEquals("", Harness.post("/Commands", map("apikey", KEY, "query", "setshift", "shift", "C")));
		assertEquals("C", Harness.fx(() -> main._lbl_shift.getText()));
		assertEquals(BAD_KEY, Harness.post("/Commands", map("apikey", "nope", "query", "setshift", "shift", "A")));
		assertEquals("C", Harness.post("/Commands", map("apikey", KEY, "query", "getshift")));
		// Written on the FX thread through the program's own setting writer; the finally block
		// removes it so KEY works again afterwards.
		Harness.fx(() -> mycode._writesetting("bpr.dat", "apikey", "own-key")); // the device's own key replaces the default
		try {
			assertEquals(BAD_KEY, Harness.post("/Commands", map("apikey", KEY, "query", "getshift")));
			assertEquals("C", Harness.post("/Commands", map("apikey", "own-key", "query", "getshift")));
		} finally {
			Harness.fx(() -> mycode._removesetting("bpr.dat", "apikey"));
		}

		// setformula takes effect later, so the test polls getformula for up to 3 s instead of
		// asserting at once; formula 3 is restored to match the seed.
		Harness.post("/Commands", map("apikey", KEY, "query", "setformula", "formula", "4"));
		Harness.waitUntil(() -> "4".equals(post(map("apikey", KEY, "query", "getformula"))), 3000);
		assertEquals("Bread", Harness.query("SELECT fname FROM formulaslist WHERE active=1"));
		Harness.post("/Commands", map("apikey", KEY, "query", "setformula", "formula", "3"));
		Harness.waitUntil(() -> "3".equals(post(map("apikey", KEY, "query", "getformula"))), 3000);

		String w = Harness.post("/Commands", map("apikey", KEY, "query", "weight"));
		assertFalse(w.isEmpty());
		assertEquals(Harness.fx(() -> main._lcdtext), w);

		Harness.post("/Commands", map("apikey", KEY, "query", "clearjobs"));
		// the date with a Persian digit, as the web client may send it
		assertEquals("2024-01-02 10:20:30",
				Harness.post("/Commands", map("apikey", KEY, "query", "setdate", "date", "2024/01/0\u06f2 10:20:30")));
		// Waiting for hwclock -w, which must follow date -s, means the setdate commands have
		// reached commands.log.
		Harness.waitUntil(() -> read("commands.log").contains("hwclock -w"), 5000);
		String log = read("commands.log");
		assertTrue(log.contains("cancel -a BIXOLON_SLP-TX403\n"), log);
		assertTrue(log.contains("date -s 2024-01-02 10:20:30\n"), log);
		assertTrue(log.indexOf("date -s 2024-01-02 10:20:30\n") < log.indexOf("hwclock -w"), log);
	}

	@Test
	void saveBachStoresTheBatchNumber() throws Exception {
		String r = Harness.http("/savebach", "bachnumber=42".getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded");
		assertTrue(r.contains("Bach Number Saved : 42"), r);
		assertEquals("42", mycode._readsetting("bpr.dat", "bachnumber", ""));
	}

	@Test
	void exitAppShowsTheExitMenuWhoseExitLabelExits() throws Exception {
		String r = Harness.get("/exitapp");
		assertTrue(r.contains("Close App") && r.contains("Please Continue On Device"), r);
		assertTrue(Harness.fx(() -> showmenu._form.getStage().isShowing()));
		// Counting from the value before the click shows that this click reached System.exit,
		// whatever earlier calls counted.
		int before = Harness.exits.get();
		try {
			Harness.click(showmenu._form, "lblExit");
		} catch (Exception expected) {
			// the caught System.exit may surface from the click
		}
		assertTrue(Harness.exits.get() > before);
		Harness.click(showmenu._form, "lblBack");
		assertFalse(Harness.fx(() -> showmenu._form.getStage().isShowing()));
	}

	/**
	 * Exceptions become an empty answer so the helper fits a waitUntil condition, which cannot
	 * throw; an empty answer just means poll again.
	 */
	static String post(Map<String, Object> m) {
		try {
			return Harness.post("/Commands", new HashMap<>(m));
		} catch (Exception e) {
			return "";
		}
	}

	static String read(String f) {
		try {
			return Harness.file(f);
		} catch (Exception e) {
			return "";
		}
	}
}
