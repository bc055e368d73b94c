/*
 * Checks one start against a seeded database with one operator, the active formula Cake and a
 * material without a code: the window shows at width 480, scale one takes the pty device, the web
 * pages are written and served, and the labels show the first material and the operator.
 */
package bpr.rmac.ir;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The program starts with its window, ports, files, web server and the active formula. */
class StartTest {
	@Test
	void startsWithWindowPortsFilesServerAndActiveFormula() throws Exception {
		Harness.seed("INSERT INTO oprators VALUES (1,'Ali','B',1)",
				"INSERT INTO formulaslist VALUES (3,'Cake',1)",
				"INSERT INTO materials VALUES (7,'Sugar',NULL)", // a material without a code
				"INSERT INTO formulaskala VALUES (1,3,7,1250,20,2,1,1)");
		Harness.pty("/dev/ttyUSB0", "/tmp/scale-start");
		Harness.launch();

		assertTrue(Harness.fx(() -> main._mainform.getStage().isShowing()));
		assertEquals(480, Harness.fx(() -> main._mainform.getStage().getScene().getWidth()));
		assertEquals("/dev/ttyUSB0", main._firstport);
		assertTrue(Files.exists(Harness.DIR.resolve("www/Update.html")));
		assertTrue(Harness.get("/index.html").contains("Batch.html"));
		// The expected id is the seed's only formula row with active=1.
		assertEquals("3", mycode._readsetting("bpr.dat", "formula", ""));
		assertEquals("Sugar", Harness.fx(() -> main._lblf_material.getText()));
		assertEquals("Ali", Harness.fx(() -> main._lbl_oprator.getText()));
		assertEquals("print Last Report", Harness.fx(() -> main._lblmenu.getText()));
	}
}
