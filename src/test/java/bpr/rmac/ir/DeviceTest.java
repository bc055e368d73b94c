/*
 * Drives the running application through its JavaFX screens with Harness, checking the database,
 * the settings and the label texts after each action. start seeds operators, formulas and
 * materials, turns on exit catching and launches the app; stop undoes the exit catching. Most
 * tests reach their screen from the main menu through open, which steps the menu until the wanted
 * item shows. Tests read the current operator, shift, level or formula before acting rather than
 * relying on seed values, because other tests change them.
 */
package bpr.rmac.ir;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.LabelWrapper;

/** The device's menu, its screens and the main screen's labels. */
class DeviceTest {
	@BeforeAll
	static void start() throws Exception {
		// Seed: operator Ali (shift A) is active and Reza (shift B) is not; formula Bread is
		// active and Cake is not.
		Harness.seed("INSERT INTO oprators VALUES (1,'Ali','A',1)", "INSERT INTO oprators VALUES (2,'Reza','B',0)",
				"INSERT INTO formulaslist VALUES (1,'Bread',1)", "INSERT INTO formulaslist VALUES (2,'Cake',0)",
				"INSERT INTO materials VALUES (7,'Sugar','S-7')", "INSERT INTO materials VALUES (8,'Flour','F-8')",
				"INSERT INTO materials VALUES (9,'Salt','N-9')",
				"INSERT INTO formulaskala VALUES (1,1,7,1000,20,2,1,1)",
				"INSERT INTO formulaskala VALUES (2,1,8,2000,20,2,1,1)",
				"INSERT INTO formulaskala VALUES (3,2,9,3000,30,2,1,1)",
				"INSERT INTO formulaskala VALUES (4,2,7,4000,30,2,1,1)");
		// Set before launch, so exit requests during the run are counted in Harness.exits, which
		// the LCD test reads, and the tests go on.
		Harness.catchExit();
		Harness.launch();
	}

	@AfterAll
	static void stop() {
		Harness.allowExit();
	}

	private static String text(LabelWrapper l) throws Exception {
		// Node state is read through Harness.fx rather than directly on the test thread.
		return Harness.fx(() -> l.getText());
	}

	private static boolean showing(Form f) throws Exception {
		return Harness.fx(() -> f.getStage().isShowing());
	}

	/** Steps main's menu down to `item` and runs it. */
	private static void open(String item) throws Exception {
		// Nine down-steps cover the whole nine-item menu, so any item is reached from any start; a
		// name not in the menu fails the assertion below.
		for (int i = 0; i < 9 && !item.equals(text(main._lblmenu)); i++)
			Harness.click(main._mainform, "lblDwn");
		assertEquals(item, text(main._lblmenu));
		Harness.click(main._mainform, "lblMenu");
	}

	@Test
	void menuStepsThroughNineItemsWrappingAndRunsTheOneShown() throws Exception {
		String[] items = { "print Last Report", "Select Formulla", "Select Operator", "Select shift", "Bach Number",
				"Sel Scale Level", "Disable Wi-Fi", "Set Date", "SelectPrinter" };
		// Steps to "print Last Report" first, so the walk below starts at item 0.
		for (int i = 0; i < 9 && !items[0].equals(text(main._lblmenu)); i++)
			Harness.click(main._mainform, "lblDwn");
		// Nine steps go round once: i = 9 gives items[0] again, which shows that Down wraps from
		// the last item to the first.
		for (int i = 1; i <= 9; i++) {
			Harness.click(main._mainform, "lblDwn");
			assertEquals(items[i % 9], text(main._lblmenu));
		}
		// Up from the first item shows the last, so Up wraps too.
		Harness.click(main._mainform, "lblUp");
		assertEquals("SelectPrinter", text(main._lblmenu));
		open("Select shift");
		assertTrue(showing(act_selectshift._form));
		Harness.click(act_selectshift._form, "lblBack");
		assertFalse(showing(act_selectshift._form));
	}

	@Test
	void selectFormullaMakesChosenActiveAndRestartsAtItsPercent() throws Exception {
		open("Select Formulla");
		Form f = act_selformulla._mainform;
		Harness.click(f, "lblUpF"); // the other of the two formulas
		String name = Harness.fx(() -> (String) act_selformulla._listview1.getSelectedItem());
		Harness.click(f, "btnBack");
		assertTrue(Harness.fx(() -> act_selformulla._seldarsadpan.getObject().isVisible()));
		// The percent starts at 100 and ends at 100+10+5+1-1-5-10+10+5 = 115, which is checked
		// after every step and again as the "115%" label.
		int p = 100;
		Object[][] steps = { { "add10", 10 }, { "add5", 5 }, { "add1", 1 }, { "deg1", -1 }, { "deg5", -5 },
				{ "deg10", -10 }, { "add10", 10 }, { "add5", 5 } };
		for (Object[] s : steps) {
			Harness.click(f, (String) s[0]);
			assertEquals(p += (Integer) s[1], main._percent, (String) s[0]);
		}
		assertEquals("115%", text(act_selformulla._txtdarsad));
		Harness.click(f, "lblSaveDarsad");
		String idf = Harness.query("SELECT idf FROM formulaslist WHERE fname='" + name + "'");
		// Polls for up to 3000 ms until the current material belongs to the chosen formula.
		Harness.waitUntil(() -> idf.equals(mycode._currentmaterial.idf), 3000);
		assertEquals("1", Harness.query("SELECT count(*) FROM formulaslist WHERE active=1"));
		assertEquals("1", Harness.query("SELECT active FROM formulaslist WHERE idf=" + idf));
		assertEquals(idf, mycode._readsetting("bpr.dat", "formula", ""));
		// The cycle restarts at the formula's first material.
		assertEquals(0, mycode._idkalaof_list);
		// The first row by id, with its target scaled by 115%: a target of 1000 gives 1150.
		double target = Double.parseDouble(Harness.query("SELECT target FROM formulaskala WHERE idf=" + idf + " ORDER BY id"));
		assertEquals(target * 115 / 100, mycode._currentmaterial.target, 1e-6);
		assertFalse(showing(f));
	}

	@Test
	void selectOperatorMakesSelectedActiveAndRefreshesLabels() throws Exception {
		open("Select Operator");
		// Picks the operator not shown now: index 1 for Reza or 0 for Ali, the list order the test
		// expects.
		int other = "Ali".equals(text(main._lbl_oprator)) ? 1 : 0;
		String name = other == 1 ? "Reza" : "Ali";
		Harness.fx(() -> { act_seloperator._listview1.setSelectedIndex(other); return null; });
		Harness.click(act_seloperator._form, "btnBack");
		// group_concat would join two names if more than one operator were active, so the equality
		// also shows that exactly one is active.
		assertEquals(name, Harness.query("SELECT group_concat(opratorname) FROM oprators WHERE Active=1"));
		assertEquals(name, text(main._lbl_oprator));
		assertEquals(Harness.query("SELECT shift FROM oprators WHERE Active=1"), text(main._lbl_shift));
		assertFalse(showing(act_seloperator._form));
	}

	@Test
	void selectShiftSetsActiveOperatorsShift() throws Exception {
		open("Select shift");
		String cur = Harness.query("SELECT shift FROM oprators WHERE Active=1");
		// Picks a shift different from the current one; indexes 0 and 2 are A and C in
		// act_selectshift's list.
		String s = "A".equals(cur) ? "C" : "A";
		Harness.fx(() -> { act_selectshift._listview1.setSelectedIndex("A".equals(s) ? 0 : 2); return null; });
		Harness.click(act_selectshift._form, "lblSelect");
		assertEquals(s, Harness.query("SELECT shift FROM oprators WHERE Active=1"));
		assertEquals(s, text(main._lbl_shift));
		assertFalse(showing(act_selectshift._form));
	}

	@Test
	void scaleLevelStepsBy500AndIsSaved() throws Exception {
		open("Sel Scale Level");
		int before = main._scalelevel;
		// Steps in the direction that stays inside the range.
		Harness.click(act_selscallevel._form, before < 5000 ? "add1" : "deg1");
		int now = before < 5000 ? before + 500 : before - 500;
		assertEquals(now, main._scalelevel);
		assertEquals(now + " gr", text(act_selscallevel._txtselscallevel));
		Harness.click(act_selscallevel._form, "lblSave");
		assertEquals(String.valueOf(now), mycode._readsetting("setting,dat", "SelScalLevel", ""));
		assertFalse(showing(act_selscallevel._form));
	}

	@Test
	void scaleLevelStaysWithin500And5000() throws Exception {
		open("Sel Scale Level");
		// Eleven steps of 500 cover 5500, more than the 4500 between the bounds, so from any start
		// the level must reach 5000 and then 500.
		for (int i = 0; i < 11; i++)
			Harness.click(act_selscallevel._form, "add1");
		assertEquals(5000, main._scalelevel);
		for (int i = 0; i < 11; i++)
			Harness.click(act_selscallevel._form, "deg1");
		assertEquals(500, main._scalelevel);
		assertEquals("500 gr", text(act_selscallevel._txtselscallevel));
		// Saving also closes the screen.
		Harness.click(act_selscallevel._form, "lblSave");
	}

	@Test
	void setDateRunsDateThenHwclockAndRestart() throws Exception {
		open("Set Date");
		Form f = act_setdate._mainform;
		Harness.click(f, "lblYearPlus");
		Harness.click(f, "lblMinDec");
		// The expected command text, taken from the fields after one year up and one minute down.
		String d = String.format("%d-%02d-%02d %02d:%02d", act_setdate._year, act_setdate._month, act_setdate._day,
				act_setdate._hour, act_setdate._minute);
		Harness.click(f, "btnSelect");
		// Polls commands.log for up to 5000 ms; the catch keeps polling while the file cannot be
		// read.
		Harness.waitUntil(() -> {
			try {
				return Harness.file("commands.log").contains("java -jar /home/pi/RunAppAgain.jar");
			} catch (Exception e) {
				return false;
			}
		}, 5000);
		String log = Harness.file("commands.log");
		int date = log.indexOf("date -s " + d + "\n");
		assertTrue(date >= 0, log);
		// Searching from the date command's position checks that hwclock and the restart come
		// after it.
		assertTrue(log.indexOf("hwclock -w\n", date) > date, log);
		assertTrue(log.indexOf("java -jar /home/pi/RunAppAgain.jar\n", date) > date, log);
		Harness.click(f, "lblBack");
	}

	@Test
	void selectPrinterStoresTheChosenOne() throws Exception {
		open("SelectPrinter");
		// The printer preselected on opening is the one stored when Back is pressed, both in the
		// setting and in main._selectedprinter.
		assertEquals("BIXOLON_SLP-TX403", Harness.fx(() -> (String) act_setprinter._listview1.getSelectedItem()));
		Harness.click(act_setprinter._mainform, "lblBack");
		assertEquals("BIXOLON_SLP-TX403", mycode._readsetting("bpr.dat", "selectedPrinter", ""));
		assertEquals("BIXOLON_SLP-TX403", main._selectedprinter);
		assertFalse(showing(act_setprinter._mainform));
	}

	@Test
	void bachNumberIsSteppedAndSaved() throws Exception {
		open("Bach Number");
		long n = Long.parseLong(text(act_bachnumber._lblbachnumber));
		Harness.click(act_bachnumber._form, "lblPlus");
		Harness.click(act_bachnumber._form, "lblPlus");
		Harness.click(act_bachnumber._form, "lblMinus");
		// From n, the steps +1, +1 and -1 leave n+1: 4 becomes 5, 6, then 5.
		assertEquals(String.valueOf(n + 1), text(act_bachnumber._lblbachnumber));
		Harness.click(act_bachnumber._form, "lblSave");
		assertEquals(String.valueOf(n + 1), mycode._readsetting("bpr.dat", "bachnumber", ""));
		assertFalse(showing(act_bachnumber._form));
	}

	@Test
	void disableWifiStopsHostapd() throws Exception {
		open("Disable Wi-Fi");
		// The test only waits, for up to 5000 ms, for the stop command to reach commands.log.
		Harness.waitUntil(() -> {
			try {
				return Harness.file("commands.log").contains("systemctl stop hostapd\n");
			} catch (Exception e) {
				return false;
			}
		}, 5000);
	}

	@Test
	void lcdClickedFourTimesExitsThreeTimesDoesNot() throws Exception {
		int before = Harness.exits.get();
		// Three clicks leave the exit count unchanged; four raise it.
		Harness.click(main._mainform, "lblLcd", 3);
		assertEquals(before, Harness.exits.get());
		Harness.click(main._mainform, "lblLcd", 4);
		assertTrue(Harness.exits.get() > before);
	}

	@Test
	void materialSettingTogglesEnableAndRestartsCycle() throws Exception {
		for (int round = 0; round < 2; round++) {
			Harness.click(main._mainform, "lblSettingMaterial");
			Form f = act_materialsetting._form;
			assertTrue(showing(f));
			// The ids are read from the list rather than fixed, because another test may have
			// switched the active formula; Toggle acts on the first row, which is selected when
			// the screen opens.
			String id = (String) act_materialsetting._ids.Get(0), next = (String) act_materialsetting._ids.Get(1);
			Harness.click(f, "lblToggle");
			// Round 0 disables the first material and round 1 enables it again, restoring its
			// state.
			String want = round == 0 ? "0" : "1";
			assertEquals(want, Harness.query("SELECT enable FROM formulaskala WHERE id=" + id));
			assertTrue(Harness.fx(() -> act_materialsetting._listview1.getItems().Get(0).toString())
					.endsWith(round == 0 ? "Disabled" : "Enabled"));
			Harness.click(f, "lblBack");
			assertFalse(showing(f));
			String shown = round == 0 ? next : id; // a disabled material is skipped
			// Waits up to 3000 ms for the restarted cycle to reach the expected material.
			Harness.waitUntil(() -> shown.equals(mycode._currentmaterial.id), 3000);
		}
	}
}
