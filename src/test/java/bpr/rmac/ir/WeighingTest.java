package bpr.rmac.ir;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.*;

/** Scales on serial ports, the weighing cycle, receipt printer and labels. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WeighingTest {
	static final ByteArrayOutputStream receipt = new ByteArrayOutputStream();
	static FileOutputStream scale1, scale2;

	interface Cond { boolean get() throws Exception; }

	@BeforeAll
	static void start() throws Exception {
		Harness.seed("INSERT INTO oprators VALUES (1,'Ali','B',1)", "INSERT INTO formulaslist VALUES (3,'Cake',1)",
				"INSERT INTO materials VALUES (7,'Sugar','S-7')", "INSERT INTO materials VALUES (8,'Salt','S-8')",
				"INSERT INTO formulaskala VALUES (1,3,7,1250,20,2,1,1)", "INSERT INTO formulaskala VALUES (2,3,8,400,10,2,1,2)");
		for (String p : new String[] { "/dev/ttyUSB0", "/dev/ttyUSB1", "/tmp/scale1", "/tmp/scale2", "/tmp/printer-dev", "/tmp/printer" })
			Files.deleteIfExists(Path.of(p));
		Harness.pty("/dev/ttyUSB0", "/tmp/scale1");
		Harness.pty("/dev/ttyUSB1", "/tmp/scale2");
		Harness.pty("/tmp/printer-dev", "/tmp/printer");
		Harness.launch();
		Harness.fx(() -> { main._dsrport = "/tmp/printer-dev"; return printermdl._initprinter(); });
		Thread t = new Thread(() -> {
			try (FileInputStream in = new FileInputStream("/tmp/printer")) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;)
					synchronized (receipt) { receipt.write(b, 0, n); }
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		// main._findusbports takes the USB ports in the order listed: the first is scale 1, the next scale 2
		assertEquals(java.util.Set.of("/dev/ttyUSB0", "/dev/ttyUSB1"), java.util.Set.of(main._firstport, main._secondport));
		boolean usb0First = main._firstport.equals("/dev/ttyUSB0");
		scale1 = new FileOutputStream(usb0First ? "/tmp/scale1" : "/tmp/scale2");
		scale2 = new FileOutputStream(usb0First ? "/tmp/scale2" : "/tmp/scale1");
	}

	static String printed() {
		synchronized (receipt) { return receipt.toString(StandardCharsets.ISO_8859_1); }
	}

	static void waitFor(Cond c) throws Exception {
		Harness.waitUntil(() -> { try { return c.get(); } catch (Exception e) { return false; } }, 15000);
	}

	static void send(FileOutputStream s, String frame) throws Exception {
		s.write(frame.getBytes(StandardCharsets.ISO_8859_1));
		s.flush();
	}

	/** Sends the frame as a scale does, every 150 ms, until c holds. */
	static void hold(FileOutputStream s, String frame, Cond c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.get()) {
			assertTrue(System.currentTimeMillis() < end, "timed out sending " + frame.trim());
			send(s, frame);
			Thread.sleep(150);
		}
	}

	static boolean ready() throws Exception { return Harness.fx(() -> mycode._ready); }

	static String lcd() throws Exception { return Harness.fx(() -> main._lbllcd.getText()); }

	static String rows() throws Exception {
		return Harness.query("SELECT ifnull(group_concat(row||':'||materialName||':'||CAST(weight AS INT), ','),'') FROM report");
	}

	static void sql(String s) throws Exception { Harness.fx(() -> { main._sql.ExecNonQuery(s); return null; }); }

	static long lps() throws Exception {
		return Harness.file("commands.log").lines().filter(l -> l.startsWith("lp -d BIXOLON_SLP-TX403 ")).count();
	}

	static final String ZERO = ">>0000.000\r\n";

	@Test
	@Order(1)
	void weighingCycleFinishesEachMaterialThenPrintsTheSummary() throws Exception {
		hold(scale1, ZERO, () -> !ready());
		hold(scale1, ">>0001.250\r\n", () -> !rows().isEmpty());
		assertEquals("1.250 Kg", lcd());
		assertEquals("1:Sugar:1250", rows()); // first batch on an empty table: number 1
		assertEquals(1L, main._lastrepno);
		waitFor(() -> printed().contains("Name:S-7   Weight2:1.250\nSugar\n"));
		assertTrue(printed().contains("Cake - Scale:100%\n"), "batch header");
		waitFor(() -> Harness.file("commands.log").contains("lp -d BIXOLON_SLP-TX403 " + Harness.DIR.resolve("label.png")));
		assertTrue(Files.size(Harness.DIR.resolve("label.png")) > 0);
		for (String expect : new String[] { "1:Sugar:1250,1:Salt:400", "1:Sugar:1250,1:Salt:400,1:Salt:400" }) {
			waitFor(() -> ready()); // Salt twice (repeat 2), "+" frames in grams
			hold(scale1, ZERO, () -> !ready());
			hold(scale1, "+0000400\r\n", () -> expect.equals(rows()));
		}
		assertTrue(printed().contains("Name:S-8   Weight1:400.000\nSalt\n"));
		waitFor(() -> ready());
		hold(scale1, ZERO, () -> printed().contains("Number:2   Totally(gr):2050.000\n"));
		waitFor(() -> "Sugar".equals(Harness.fx(() -> mycode._currentmaterial.materialName)));
	}

	@Test
	@Order(2)
	void nextMaterialSkipsTheCurrentOne() throws Exception {
		Harness.fx(() -> { mycode._startapp(); return null; });
		long lps = lps();
		Harness.click(main._mainform, "lblNextMaterial");
		waitFor(() -> printed().contains("Name:S-7  Weight2(kg):000.000\n\u001b@Sugar\n"));
		assertEquals("Sugar:1250", Harness.query("SELECT materialName||':'||CAST(target AS INT) FROM report WHERE row="
				+ main._lastrepno + " ORDER BY rowid DESC"));
		assertEquals(" *Weight: 01.250 Kg", Harness.fx(() -> externalprinter._lblweight.getText()));
		waitFor(() -> lps() == lps + 1);
		waitFor(() -> "Salt".equals(Harness.fx(() -> main._lblf_material.getText())));
		// a printer that takes no line: the skipped material is saved all the same
		Harness.fx(() -> { mycode._startapp(); return null; });
		int n = Integer.parseInt(Harness.query("SELECT count(*) FROM report"));
		java.io.OutputStream out = printermdl._escprinter._out;
		printermdl._escprinter._out = new java.io.OutputStream() {
			@Override
			public void write(int b) throws java.io.IOException { throw new java.io.IOException("printer unplugged"); }
		};
		try {
			Harness.click(main._mainform, "lblNextMaterial");
		} finally {
			printermdl._escprinter._out = out;
		}
		assertEquals(n + 1, Integer.parseInt(Harness.query("SELECT count(*) FROM report")));
		waitFor(() -> "Salt".equals(Harness.fx(() -> main._lblf_material.getText())));
	}

	@Test
	void noFrameForASecondShowsNoSignal() throws Exception {
		send(scale1, ">>0000.050\r\n");
		waitFor(() -> lcd().equals("0.050 Kg"));
		long t0 = System.currentTimeMillis();
		waitFor(() -> lcd().equals("No Signal"));
		assertTrue(System.currentTimeMillis() - t0 >= 800);
	}

	@Test
	void secondScaleCountsOnlyUpToTheScaleLevel() throws Exception {
		assertEquals(500, main._scalelevel);
		send(scale2, ">>0000.300\r\n");
		waitFor(() -> lcd().equals("0.300 Kg"));
		send(scale2, ">>0000.510\r\n");
		Thread.sleep(400);
		assertEquals("0.300 Kg", lcd());
		assertEquals(300.0, checkweightmdl._lastweight);
		send(scale2, ">>0000.500\r\n");
		waitFor(() -> lcd().equals("0.500 Kg"));
	}

	@Test
	void menuPrintsTheRowsOfTheLatestReport() throws Exception {
		long row = 1000 + Long.parseLong(Harness.query("SELECT ifnull(max(row),0) FROM report"));
		sql("INSERT INTO report (row,materialName,materialcode,weight) VALUES (" + row + ",'Old','O-1',70),(" + (row + 1)
				+ ",'Flour','F-1',2500.4),(" + (row + 1) + ",'Yeast','Y-1',30.3)");
		try {
			int from = printed().length();
			assertEquals("print Last Report", Harness.fx(() -> main._lblmenu.getText()));
			Harness.click(main._mainform, "lblMenu");
			waitFor(() -> printed().substring(from).contains(" - \n"));
			String out = printed().substring(from);
			assertTrue(out.startsWith("\u001b@\u001ba\u0001"), "ESC @, ESC a 1");
			assertTrue(out.contains("Name:F-1   Weight2(gr):2500.4\nFlour\n"));
			assertTrue(out.contains("Name:Y-1   Weight1(gr):30.3\nYeast\n"));
			assertTrue(out.contains("Number:2   Totally(gr):2530.700\n"));
			assertFalse(out.contains("Old"));
		} finally {
			sql("DELETE FROM report WHERE row>=" + row);
		}
	}

	@Test
	void framesAreReadInGramsAndABadFrameKeepsTheLastWeight() throws Exception {
		byte[][] frames = { ">>0001.245\r\n".getBytes(), "wn0002.500\r\n".getBytes(), "+0000750\r\n".getBytes(),
				{ (byte) 0xBB, 0x00, 0x33, 0x20 }, { (byte) 0xE0, 0x00, 0x04, 0x50, 0x0D, 0x0A }, "+12\r\n".getBytes(),
				">>00x1.250\r\n".getBytes() };
		String shown = Harness.fx(() -> {
			double w = checkweightmdl._weight1, last = checkweightmdl._lastweight, rep = mycode._reportweight;
			StringBuilder s = new StringBuilder();
			for (byte[] f : frames) {
				checkweightmdl._astream1_newdata(f);
				s.append(main._lbllcd.getText()).append(checkweightmdl._lastweight == mycode._reportweight ? "|" : "!");
			}
			checkweightmdl._weight1 = w;
			checkweightmdl._lastweight = last;
			mycode._reportweight = rep;
			return s.toString();
		});
		assertEquals("1.245 Kg|2.500 Kg|0.750 Kg|3.320 Kg|-0.450 Kg|-0.450 Kg|-0.450 Kg|", shown);
	}

	@Test
	void zeroAndStableCountPastTimeStopAndResetOutsideTheBand() throws Exception {
		String r = Harness.fx(() -> {
			mycode._material_ keep = mycode._currentmaterial;
			int count = mycode._stablecount;
			double last = checkweightmdl._lastweight;
			String lcd = main._lcdtext;
			mycode._material_ m = new mycode._material_();
			m.Initialize();
			m.target = 1000;
			m.telorance = 10;
			m.slepTim = 2;
			mycode._currentmaterial = m;
			StringBuilder s = new StringBuilder();
			mycode._stablecount = 0;
			for (double w : new double[] { 990, 1010, 1011, 1000, 1000, 1000 }) {
				checkweightmdl._lastweight = w;
				s.append(mycode._isweightstable() ? 'T' : 'f');
			}
			mycode._stablecount = 0;
			for (double w : new double[] { 0, 0, 5, 0, 0, 0 }) {
				checkweightmdl._lastweight = w;
				s.append(mycode._isweightzero() ? 'T' : 'f');
			}
			m.target = 10; // target <= tolerance
			checkweightmdl._lastweight = 10;
			s.append(mycode._isweightstable() ? 'T' : 'f').append(main._lcdtext);
			mycode._currentmaterial = keep;
			mycode._stablecount = count;
			checkweightmdl._lastweight = last;
			main._lcdtext = lcd;
			return s.toString();
		});
		assertEquals("fffffTfffffTfLow Weight", r);
	}
}
