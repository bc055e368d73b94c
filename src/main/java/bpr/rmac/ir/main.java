/*
 * Runs a menu-driven weighing-station program on JavaFX, with an embedded HTTP server, a SQLite
 * database, serial ports, printers and a digital output pin. All state lives in public static
 * fields that _process_globals fills through initializeProcessGlobals, which start calls before
 * the form exists, so handlers never see null wrappers. Control flows from start to the appstart
 * event, which loads the layout, probes USB serial ports and runs ResumableSub_AppInitialize. That
 * startup prepares files, opens the database, starts the server and initializes the printer,
 * serial ports and output pin. Each resumable sub is a state machine: Common.Sleep stores the next
 * state and returns, and BA later calls resume again at that state. Label click handlers then move
 * through the menu, open other screens and pulse the output pin.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.object.ServerWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.GpioControllerWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.Shell;
import anywheresoftware.b4j.serial.Serial;

import b4j.example.cssutils;
import b4j.example.dateutils;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {

	public static main mostCurrent = new main();
	/**
	 * Dispatches events for this class; raiseEvent, Sleep and every resume call go through this
	 * object.
	 */
	public static BA ba = new FxBA("", "bpr.rmac.ir.main", null);
	static {
		// Registers this class's subs with the BA; when running under a ShellBA, the SHELL and
		// CREATE events are raised here, because start is not the entry point in that case.
		ba.loadHtSubs(main.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true,
					"bpr.rmac.ir.main", ba);
		}
	}

	public static Common __c = null;
	/**
	 * Name of the USB serial port whose DSR line read high after DTR was raised in _findusbports.
	 */
	public static String _dsrport = "";
	/**
	 * USB ports with DSR low are stored here first, and a later one goes into _secondport; with
	 * three or more such ports, each later one overwrites _secondport.
	 */
	public static String _firstport = "";
	public static String _secondport = "";
	public static String _version = "";
	public static String _selectedprinter = "";
	public static JFX _jfx = null;
	public static Form _mainform = null;
	public static PaneWrapper.ConcretePaneWrapper _pane1 = null;
	public static ServerWrapper _server = null;
	public static SQL _sql = null;
	public static String _storedtext = "";
	public static List _itemlist = null;
	public static long _lasttime = 0L;
	public static GpioControllerWrapper _gpio = null;
	public static GpioControllerWrapper.GpioPinDigitalOutputWrapper _outputpin = null;
	public static int _counter = 0;
	public static long _lastrepno = 0L;
	public static String _lcdtext = "";
	public static anywheresoftware.b4j.objects.LabelWrapper _lbllcd = null;
	/**
	 * Shown as the percentage at the end of the _f1n1 text; _process_globals starts it at 100.
	 */
	public static int _percent = 0;
	/**
	 * Decides how _showweight formats the target; AppInitialize loads it from settings and keeps
	 * it within 500..5000.
	 */
	public static int _scalelevel = 0;
	/**
	 * Zero-based position in _menuitems; the up and down labels wrap it at both ends.
	 */
	public static int _menuindex = 0;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblmenu = null;
	public static List _menuitems = null;
	public static List _printerlist = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblactiveop_shift = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblf_material = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lbldatetime = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lbltarget = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _label4 = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblnextmaterial = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _f1n1 = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblvertion = null;
	public static anywheresoftware.b4j.serial.Serial _serialport = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lbldwn = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lblstatus = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lbl_shift = null;
	public static anywheresoftware.b4j.objects.LabelWrapper _lbl_oprator = null;
	public static b4j.example.dateutils _dateutils = null;
	public static b4j.example.cssutils _cssutils = null;
	public static bpr.rmac.ir.mycode _mycode = null;
	public static bpr.rmac.ir.checkweightmdl _checkweight = null;
	public static bpr.rmac.ir.act_materialsetting _act_materialsetting = null;
	public static bpr.rmac.ir.act_setprinter _act_setprinter = null;
	public static bpr.rmac.ir.externalprinter _externalprinter = null;
	public static bpr.rmac.ir.act_bachnumber _act_bachnumber = null;
	public static bpr.rmac.ir.act_rebooting _act_rebooting = null;
	public static bpr.rmac.ir.act_selectshift _act_selectshift = null;
	public static bpr.rmac.ir.act_selformulla _act_selformulla = null;
	public static bpr.rmac.ir.act_seloperator _act_seloperator = null;
	public static bpr.rmac.ir.act_selscallevel _act_selscallevel = null;
	public static bpr.rmac.ir.act_setdate _act_setdate = null;
	public static bpr.rmac.ir.dbutils _dbutils = null;
	public static bpr.rmac.ir.printermdl _printermodule = null;
	public static bpr.rmac.ir.showmenu _showmenu = null;
	public static bpr.rmac.ir.xuiviewsutils _xuiviewsutils = null;
	/**
	 * Lets initializeProcessGlobals run its body once, even if start runs more than once.
	 */
	private static boolean processGlobalsRun = false;
	/**
	 * Cached between xorDecode calls: slots 0 and 1 are built on the first call only, and slot 2
	 * is rewritten on every call.
	 */
	private static byte[][] keyParts;

	public static Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) {
		// launch creates the Application instance and calls start on the JavaFX thread.
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		try {
			FxBA.application = this;
			// Density must be set from the screen DPI before any form or layout is created.
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// Globals must exist before the Form is built and appstart fires, because the handlers
			// use the static wrappers.
			initializeProcessGlobals();
			Form f = new Form();
			// Wraps the stage in a 480 by 320 form, then passes it to appstart with the raw
			// command-line arguments; any Throwable during startup is printed and the process
			// exits with status 1.
			f.initWithStage(ba, stage, 480, 320);
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw().toArray(new String[0]));
		} catch (Throwable e) {
			BA.printException(e, true);
			System.exit(1);
		}

	}

	public static void startAppInit() throws Exception {
		// Runs the startup state machine on the caller's thread until its first Sleep; the rest
		// continues one second later from the event loop.
		new ResumableSub_AppInitialize(null).resume(ba, null);
	}

	/**
	 * Startup sequence as a state machine. catchState names the state that handles an exception
	 * from the current step: the helper-jar copy (14, handled by 16) and the output-pin setup (20,
	 * handled by 22) are guarded, so their failures are logged and startup goes on. When
	 * catchState is 0, the exception leaves resume.
	 */
	public static class ResumableSub_AppInitialize extends BA.ResumableSub {
		public ResumableSub_AppInitialize(bpr.rmac.ir.main parent) {
			this.parent = parent;
		}

		bpr.rmac.ir.main parent;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				try {

					switch (state) {
					case -1:
						return;

					case 0:
						state = 1;
						mycode._appendlog("Start App");
						File.Delete(File.getDirApp(), "newupdate.jar");
						// The stored text is parsed as a double and truncated, so "750.9" becomes
						// 750; if the key is absent, the default "500" is used.
						_scalelevel = (int) Double.parseDouble(mycode._readsetting(
								"setting,dat",
								"SelScalLevel",
								BA.NumberToString(500)));
						break;

					case 1:
						state = 4;
						// keep the scale level within 500..5000
						if (_scalelevel < 500 || _scalelevel > 5000) {
							state = 3;
						}
						break;

					// For example, a stored 6000 or 100 fails the range test in state 1 and lands
					// here, and the scale level becomes 500.
					case 3:
						state = 4;
						_scalelevel = 500;
						break;

					case 4:
						state = 5;
						// The list wrapper exists from _process_globals but must be initialized
						// before use.
						_itemlist.Initialize();
						break;

					case 5:
						state = 8;
						// The bundled database is copied only when none exists yet, so data
						// already on the device is never replaced.
						if (!File.Exists(File.getDirApp(), "db.db")) {
							state = 7;
						}
						break;

					case 7:
						state = 8;
						File.Copy(File.getDirAssets(), "db.db",
								File.getDirApp(), "db.db");
						break;

					case 8:
						state = 9;
						// The www folder is created first because the four pages are copied into
						// it; they are copied again on every start so they match the assets, and
						// the server serves this folder as static files.
						File.MakeDir(File.getDirApp(), "www");
						File.Copy(File.getDirAssets(),
								"index.html",
								File.getDirApp(),
								"/www/index.html");
						File.Copy(File.getDirAssets(),
								"Batch.html",
								File.getDirApp(),
								"/www/Batch.html");
						File.Copy(File.getDirAssets(),
								"FileUpload.html",
								File.getDirApp(),
								"/www/FileUpload.html");
						File.Copy(File.getDirAssets(),
								"Update.html",
								File.getDirApp(),
								"/www/Update.html");
						break;

					case 9:
						state = 12;
						// Any existing helper jar is deleted before state 14 copies a fresh one
						// from the assets.
						if (File.Exists("", "/home/pi/RunAppAgain.jar")) {
							state = 11;
						}
						break;

					case 11:
						state = 12;
						File.Delete("", "/home/pi/RunAppAgain.jar");
						break;

					case 12:
						// Sets catchState before moving to state 14, so a failed copy jumps to
						// state 16, which logs it and carries on at 17.
						state = 17;
						catchState = 16;
						state = 14;
						break;

					case 14:
						state = 17;
						catchState = 16;
						File.Copy(File.getDirAssets(),
								"RunAppAgain.jar",
								"",
								"/home/pi/RunAppAgain.jar");
						break;

					case 16:
						state = 17;
						catchState = 0;
						Common.LogImpl(
								"", BA.ObjectToString(Common.LastException(ba)), 0);
						break;

					case 17:
						state = 18;
						catchState = 0;
						// The true flag lets SQLite create the file if it is missing, although
						// state 7 has normally copied it by now.
						_sql.InitializeSQLite(
								File.getDirApp(), "db.db", true);
						_server.Initialize(ba,
								"");
						_server.setPort(51044);
						_server.setStaticFilesFolder(File.Combine(
								File.getDirApp(),
								"www"));
						_server.setLogsFileFolder(File.Combine(
								File.getDirApp(),
								"logs"));
						// Each call maps a URL path to a handler class by name; the third argument
						// true makes the handler single-threaded.
						_server.AddHandler(
								"/GetBackup",
								"GetBackup",
								true);
						_server.AddHandler(
								"/FileUpload",
								"FileUpload",
								true);
						_server.AddHandler(
								"/login",
								"login",
								true);
						_server.AddHandler(
								"/AddMaterial",
								"AddMaterial",
								true);
						_server.AddHandler(
								"/AddFormulaItem",
								"AddFormulaItem",
								true);
						_server.AddHandler(
								"/Report",
								"Report",
								true);
						_server.AddHandler(
								"/SqlQuery",
								"SqlQuery",
								true);
						_server.AddHandler(
								"/SqlNonQuery",
								"SqlNonQuery",
								true);
						_server.AddHandler(
								"/ping",
								"Ping",
								true);
						_server.AddHandler(
								"/Commands",
								"Commands",
								true);
						_server.AddHandler(
								"/savebach",
								"savebach",
								true);
						_server.AddHandler(
								"/UpdateDevice",
								"UpdateDevice",
								true);
						_server.AddHandler(
								"/exitapp",
								"exitapp",
								true);
						// The server starts only after every handler is registered; printer and
						// serial setup follow it.
						_server.Start();
						printermdl._initprinter();
						checkweightmdl._initserialports();
						break;

					case 18:
						// Same guarded pattern as state 12: if the output pin on 27 (initial state
						// low) fails to initialize, the exception is logged in state 22 and
						// startup goes on.
						state = 23;
						catchState = 22;
						state = 20;
						break;

					case 20:
						state = 23;
						catchState = 22;
						_outputpin.Initialize(
								27,
								false);
						break;

					case 22:
						state = 23;
						catchState = 0;
						Common.LogImpl(
								"", BA.ObjectToString(Common.LastException(ba)), 0);
						break;

					case 23:
						state = -1;
						catchState = 0;
						// state is set to -1 and then to 24 just before returning, so the Sleep
						// wakes the sub one second later in state 24.
						mycode._loadactiveoperator();
						_gpio.Initialize();
						Common.Sleep(ba, this, 1000);
						this.state = 24;
						return;

					case 24:
						state = -1;
						Common.LogImpl(
								"", "Monitoring Pin2 state", 0);
						mycode._startapp();
						refreshShiftLabels();
						break;

					default:
						break;
					}

				} catch (Exception e) {
					// With catchState 0 the exception propagates to the caller; otherwise it is
					// stored for LastException and the loop continues at the handler state.
					if (catchState == 0)
						throw e;
					state = catchState;
					ba.setLastException(e);
				}
			}
		}
	}

	/**
	 * Handles the appstart event, which start raises once the form is built.
	 */
	public static String _appstart(Form _form1, String[] _args)
			throws Exception {
		_mainform = _form1;
		_mainform.getRootPane()
				.LoadLayout(ba, "Layout1");
		_mainform.Show();
		// Serial ports are probed before startup runs; startAppInit then runs synchronously as far
		// as its one-second Sleep, so the database and server are ready before the menu list is
		// built.
		_findusbports();
		// read selected printer
		_selectedprinter = mycode._readsetting("bpr.dat", "selectedPrinter", "");
		startAppInit();
		// The order here sets the up/down navigation order, and _lblmenu_mouseclicked matches on
		// this exact text, so both lists must use the same spelling.
		_menuitems = Common.ArrayToList(new String[] { "print Last Report", "Select Formulla",
				"Select Operator", "Select shift", "Bach Number", "Sel Scale Level", "Disable Wi-Fi", "Set Date",
				"SelectPrinter" });
		_lblmenu.setText(BA.ObjectToString(_menuitems.Get(0)));
		// This format applies to the DateTime.Date text that _showweight shows.
		DateTime.setDateFormat("yyyy/MM/dd");
		_lblvertion.setText(_version);
		return "";
	}

	public static String _astream_error() throws Exception {
		return "";
	}

	public static String _astream_newdata(byte[] _data) throws Exception {
		return "";
	}

	public static String _astream_terminated() throws Exception {
		return "";
	}

	public static String restartApp() throws Exception {
		Shell J = new Shell();
		// Starts a separate java -jar process on the helper jar that AppInitialize copied; a
		// timeout of -1 means no time limit.
		J.Initialize("", "java",
				Common.ArrayToList(new Object[] { "-jar", "/home/pi/RunAppAgain.jar" }));
		J.Run(ba, -1L);
		return "";
	}

	/**
	 * Probes serial ports. ListPorts runs on a port initialized under the "Serial1" prefix. Each
	 * name where "USB" appears after the first character (for example /dev/ttyUSB0) is opened at
	 * 19200 baud, 8 data bits, parity 0 and 1 stop bit. DTR is then raised and DSR read to tell
	 * the ports apart, and the port is closed again.
	 */
	public static String _findusbports() throws Exception {
		int i = 0;
		String port = "";
		// find USB Ports
		_serialport.Initialize("Serial1");
		List lst = _serialport.ListPorts();
		for (i = 0; i <= lst.getSize() - 1; i++) {
			Common.LogImpl("", BA.ObjectToString(lst.Get(i)), 0);
			port = BA.ObjectToString(lst.Get(i));
			if (port.indexOf("USB") > 0) {
				_serialport.Initialize("Serial");
				_serialport.Open(port);
				_serialport.SetParams(19200, 8, 0, 1);
				Common.LogImpl("", BA.ObjectToString(_serialport.getDSR()), 0);
				_serialport.setDTR(true);
				Common.LogImpl("", BA.ObjectToString(_serialport.getDSR()), 0);
				if (_serialport.getDSR()) {
					_dsrport = port;
					Common.LogImpl("", port, 0);
				} else {
					if (_firstport.length() == 0) {
						_firstport = port;
					} else {
						_secondport = port;
					}
				}
				_serialport.Close();
			}
		}
		// The three names are joined with no separator.
		_lblstatus.setText("" + _firstport + "" + _secondport + "" + _dsrport);
		return "";
	}

	public static String _js_processcompleted(boolean _success, int _exitcode, String _stdout, String _stderr)
			throws Exception {
		Common.LogImpl("", _stderr, 0);
		return "";
	}

	public static String _lbldwn_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		// Starts a 100 ms pin pulse without waiting for it.
		pulsePin(100);
		// Moves to the next item and wraps: with nine items, index 8 goes back to 0.
		if (_menuindex < _menuitems.getSize() - 1) {
			_menuindex = _menuindex + 1;
			_lblmenu.setText(BA.ObjectToString(_menuitems.Get(_menuindex)));
		} else {
			_menuindex = 0;
			_lblmenu.setText(BA.ObjectToString(_menuitems.Get(_menuindex)));
		}
		return "";
	}

	public static String _lbllcd_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		// A click count above 3 (four or more rapid clicks) closes the program.
		if (_eventdata.getClickCount() > 3) {
			Common.ExitApplication();
		}
		return "";
	}

	public static String _lblmenu_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		Shell sh = null;
		pulsePin(300);
		// switchObjectToInt returns the position of the text in its own argument list, not in
		// _menuitems, so the case numbers follow this order: "Select Formulla" is 0 and "Disable
		// Wi-Fi" is 8.
		switch (BA.switchObjectToInt(_menuitems.Get(_menuindex), "Select Formulla", "Select Operator", "Select shift",
				"print Last Report", "Sel Scale Level", "Set Date", "SelectPrinter", "Bach Number", "Disable Wi-Fi")) {
		case 0:
			act_selformulla._show();
			break;
		case 1:
			act_seloperator._show();
			break;
		case 2:
			act_selectshift._show();
			break;
		case 3:
			printermdl._printreport();
			break;
		case 4:
			act_selscallevel._show();
			break;
		case 5:
			act_setdate._show();
			break;
		case 6:
			act_setprinter._show();
			break;
		case 7:
			act_bachnumber._show();
			break;
		case 8:
			// Runs systemctl stop hostapd without a timeout, then gives a longer 1000 ms pulse.
			sh = new Shell();
			sh.InitializeDoNotHandleQuotes("", "systemctl",
					Common.ArrayToList(new String[] { "stop", "hostapd" }));
			sh.Run(ba, -1L);
			pulsePin(1000);
			break;
		default:
			break;
		}
		return "";
	}

	public static void _lblnextmaterial_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		new ResumableSub_lblNextMaterial_MouseClicked(null, _eventdata).resume(ba, null);

	}

	/**
	 * Prints the next report and a label, moves mycode to the next list entry and reloads the
	 * formula materials. It then hides both labels for 500 ms; hidden JavaFX nodes get no mouse
	 * events, so a second click during that time is ignored.
	 */
	public static class ResumableSub_lblNextMaterial_MouseClicked extends BA.ResumableSub {
		public ResumableSub_lblNextMaterial_MouseClicked(bpr.rmac.ir.main parent,
				NodeWrapper.MouseEventWrapper _eventdata) {
			this.parent = parent;
			this._eventdata = _eventdata;
		}

		bpr.rmac.ir.main parent;
		NodeWrapper.MouseEventWrapper _eventdata;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				switch (state) {
				case -1:
					return;

				case 0:
					state = -1;
					pulsePin(50);
					printermdl._printnextreport();
					externalprinter._printlabel(true);
					mycode._idkalaof_list = mycode._idkalaof_list + 1;
					mycode._getactiveformula_materials();
					_lblnextmaterial.setVisible(false);
					_label4.setVisible(false);
					Common.Sleep(ba, this, 500);
					this.state = 1;
					return;

				case 1:
					state = -1;
					_lblnextmaterial.setVisible(true);
					_label4.setVisible(true);
					break;

				default:
					break;
				}
			}
		}
	}

	public static String _lblsettingmaterial_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		pulsePin(100);
		Common.LogImpl("", "lblSettingMaterial_MouseClicked", 0);
		act_materialsetting._show();
		return "";
	}

	public static String _lblup_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata)
			throws Exception {
		pulsePin(100);
		// Moves to the previous item and wraps: at index 0 it jumps to the last index, getSize() -
		// 1.
		if (_menuindex > 0) {
			_menuindex = _menuindex - 1;
			_lblmenu.setText(BA.ObjectToString(_menuitems.Get(_menuindex)));
		} else {
			_menuindex = _menuitems.getSize() - 1;
			_lblmenu.setText(BA.ObjectToString(_menuitems.Get(_menuindex)));
		}
		return "";
	}

	/**
	 * Joins every value of every request parameter, each with a space in front, in the map's key
	 * order; for example, a=x with b=y and b=z gives " x y z". An empty parameter map returns an
	 * empty string.
	 */
	public static String _readparameters(JServlet.ServletRequestWrapper _req)
			throws Exception {
		StringBuilderWrapper sb = null;
		BA.IterableList ls = null;
		int i = 0;
		Map m = null;
		String[] arr = null;
		sb = new StringBuilderWrapper();
		sb.Initialize();
		m = _req.getParameterMap();
		ls = m.Keys();
		for (i = 0; i <= ls.getSize() - 1; i++) {
			arr = (String[]) (m.Get(BA.ObjectToString(ls.Get(i))));
			for (String v_ : arr) {
				sb.Append(" ").Append(v_);
			}
			sb.Append("");
		}
		return sb.ToString();
	}

	/**
	 * Initializes every module's globals in a fixed order; a checked exception from any of them is
	 * rethrown as a RuntimeException and stops startup.
	 */
	public static void initializeProcessGlobals() {
		if (processGlobalsRun == false) {
			processGlobalsRun = true;
			try {
				b4j.example.dateutils._process_globals();
				b4j.example.cssutils._process_globals();
				main._process_globals();
				bpr.rmac.ir.mycode._process_globals();
				bpr.rmac.ir.checkweightmdl._process_globals();
				bpr.rmac.ir.act_materialsetting._process_globals();
				bpr.rmac.ir.act_setprinter._process_globals();
				bpr.rmac.ir.externalprinter._process_globals();
				bpr.rmac.ir.act_bachnumber._process_globals();
				bpr.rmac.ir.act_rebooting._process_globals();
				bpr.rmac.ir.act_selectshift._process_globals();
				bpr.rmac.ir.act_selformulla._process_globals();
				bpr.rmac.ir.act_seloperator._process_globals();
				bpr.rmac.ir.act_selscallevel._process_globals();
				bpr.rmac.ir.act_setdate._process_globals();
				bpr.rmac.ir.dbutils._process_globals();
				bpr.rmac.ir.printermdl._process_globals();
				bpr.rmac.ir.showmenu._process_globals();
				bpr.rmac.ir.xuiviewsutils._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String xorDecode(final byte[] data, final int keyInt) throws Exception {
		// Decodes the data in place by XOR with three key parts: the package name,
		// a fixed part and the bytes of an integer derived from keyInt.
		new Runnable() {
			{
				// Uses integer division: for example, 610630 / 4 = 152657, plus 554859 gives
				// 707516; its four big-endian bytes become keyParts[2].
				int key = keyInt / 4 + 554859;
				if (keyParts == null) {
					keyParts = new byte[3][];
					keyParts[0] = BA.packageName.getBytes("UTF8");
					keyParts[1] = "".getBytes("UTF8");
				}
				keyParts[2] = new byte[] { (byte) (key >>> 24), (byte) (key >>> 16), (byte) (key >>> 8), (byte) key };

				try {
					for (int part = 0; part < 3; part++) {
						for (int i = 0; i < data.length; i++) {
							data[i] ^= keyParts[part][i % keyParts[part].length];
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void run() {
			}
		};

		return new String(data, "UTF8");
	}

	/**
	 * Gives every static field its starting value. _scalelevel starts at 1 here and AppInitialize
	 * later replaces it with the stored setting, and _printerlist holds one name.
	 */
	public static String _process_globals() throws Exception {
		_dsrport = "";
		_firstport = "";
		_secondport = "";
		_version = xorDecode(new byte[] { }, 610630);
		_selectedprinter = "";
		_jfx = new JFX();
		_mainform = new Form();
		_pane1 = new PaneWrapper.ConcretePaneWrapper();
		_server = new ServerWrapper();
		_sql = new SQL();
		_storedtext = xorDecode(new byte[] { }, 981706);
		_itemlist = new List();
		_lasttime = 0L;
		_gpio = new GpioControllerWrapper();
		_outputpin = new GpioControllerWrapper.GpioPinDigitalOutputWrapper();
		_counter = 0;
		_lcdtext = "";
		_lbllcd = new LabelWrapper();
		_percent = 100;
		_scalelevel = 1;
		_menuindex = 0;
		_lblmenu = new LabelWrapper();
		_menuitems = new List();
		_printerlist = Common.ArrayToList(new String[] { "BIXOLON_SLP-TX403" });
		_lblactiveop_shift = new LabelWrapper();
		_lblf_material = new LabelWrapper();
		_lbldatetime = new LabelWrapper();
		_lbltarget = new LabelWrapper();
		_label4 = new LabelWrapper();
		_lblnextmaterial = new LabelWrapper();
		_f1n1 = new LabelWrapper();
		_lblvertion = new LabelWrapper();
		_serialport = new Serial();
		_lbldwn = new LabelWrapper();
		_lblstatus = new LabelWrapper();
		_lbl_shift = new LabelWrapper();
		_lbl_oprator = new LabelWrapper();
		return "";
	}

	/**
	 * Copies the whole stream into an in-memory byte array, then reads one serialized object from
	 * offset 0 with big-endian byte order (false means not little-endian).
	 */
	public static Object readSerializedObject(File.InputStreamWrapper _in)
			throws Exception {
		RandomAccessFile raf = null;
		File.OutputStreamWrapper out = null;
		Object res = null;
		out = new File.OutputStreamWrapper();
		out.InitializeToBytesArray(0);
		File.Copy2(_in.getObject(), out.getObject());
		raf = new RandomAccessFile();
		raf.Initialize3(out.ToBytesArray(), false);
		res = raf.ReadObject(0L);
		raf.Close();
		return res;
	}

	/**
	 * Starts a pin pulse and returns at its first Sleep with the pin already high; callers in this
	 * class do not wait on the returned wrapper.
	 */
	public static Common.ResumableSubWrapper pulsePin(int _tmr) throws Exception {
		ResumableSub_SetBazer rsub = new ResumableSub_SetBazer(null, _tmr);
		rsub.resume(ba, null);
		return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	/**
	 * Sets the output pin high, sleeps _tmr milliseconds, then sets it low. catchState stays 5
	 * across the Sleep, so a failure in either setState is logged in state 5 and the sub still
	 * ends through state 6, returning 0.
	 */
	public static class ResumableSub_SetBazer extends BA.ResumableSub {
		public ResumableSub_SetBazer(bpr.rmac.ir.main parent, int _tmr) {
			this.parent = parent;
			this._tmr = _tmr;
		}

		bpr.rmac.ir.main parent;
		int _tmr;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				try {

					switch (state) {
					case -1:
						// Reached only if resume is called again after completion; it returns null
						// to any waiter.
						Common.ReturnFromResumableSub(this, null);
						return;

					case 0:
						state = 1;
						Common.LogImpl(
								"", "SetBazer", 0);
						break;

					case 1:
						state = 6;
						catchState = 5;
						state = 3;
						break;

					case 3:
						state = 6;
						catchState = 5;
						_outputpin.setState(true);
						Common.Sleep(ba, this, _tmr);
						this.state = 7;
						return;

					case 5:
						state = 6;
						catchState = 0;
						Common.LogImpl(
								"", BA.ObjectToString(Common.LastException(ba)), 0);
						break;

					case 6:
						state = -1;
						catchState = 0;
						Common.ReturnFromResumableSub(this, 0);
						return;

					case 7:
						state = 6;
						_outputpin.setState(false);
						break;

					default:
						break;
					}

				} catch (Exception e) {
					if (catchState == 0)
						throw e;
					state = catchState;
					ba.setLastException(e);
				}
			}
		}
	}

	/**
	 * Handles completion of the process whose event prefix is sh3.
	 */
	public static void _sh3_processcompleted(boolean _success, int _exitcode, String _stdout, String _stderr)
			throws Exception {
		new ResumableSub_sh3_ProcessCompleted(null, _success, _exitcode, _stdout, _stderr).resume(ba, null);

	}

	/**
	 * Logs the result, stdout and stderr. On success it waits 500 ms, sets the output pin low and
	 * exits the program; on failure it ends without exiting.
	 */
	public static class ResumableSub_sh3_ProcessCompleted extends BA.ResumableSub {
		public ResumableSub_sh3_ProcessCompleted(bpr.rmac.ir.main parent, boolean _success, int _exitcode,
				String _stdout, String _stderr) {
			this.parent = parent;
			this._success = _success;
			this._exitcode = _exitcode;
			this._stdout = _stdout;
			this._stderr = _stderr;
		}

		bpr.rmac.ir.main parent;
		boolean _success;
		int _exitcode;
		String _stdout;
		String _stderr;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {

			while (true) {
				switch (state) {
				case -1:
					return;

				case 0:
					state = 1;
					Common.LogImpl(
							"", BA.ObjectToString(_success), 0);
					Common.LogImpl(
							"", _stdout, 0);
					Common.LogImpl(
							"", _stderr, 0);
					break;

				case 1:
					state = 4;
					if (_success) {
						state = 3;
					}
					break;

				case 3:
					state = 4;
					Common.Sleep(ba, this, 500);
					this.state = 5;
					return;

				case 4:
					state = -1;
					break;

				case 5:
					state = 4;
					_outputpin.setState(false);
					Common.ExitApplication();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Refreshes the main screen from mycode's current material, the LCD text and the clock.
	 */
	public static String _showweight() throws Exception {
		_lbllcd.setText(_lcdtext);
		_lblactiveop_shift.setText(mycode._currentmaterial.operatorName);
		_lblf_material.setText(mycode._currentmaterial.materialName);
		_f1n1.setText("" + mycode._currentmaterial.idf + "-"
				+ "" + BA.NumberToString(mycode._idkalaof_list + 1) + " - " + BA.NumberToString(_percent) + "%");
		_lbldatetime.setText(DateTime.Date(DateTime.getNow()) + " - "
				+ DateTime.Time(DateTime.getNow()));
		// While mycode._ready is true the target shows "Wait to Zero"; otherwise the format
		// depends on _scalelevel.
		if (mycode._ready) {
			_lbltarget.setText("Wait to Zero");
		} else if (mycode._currentmaterial
				.target < _scalelevel) {
			// Below the scale level the value is shown with up to three decimals and none
			// required: with level 500, a target of 350 shows "350" and 12.5 shows "12.5".
			_lbltarget.setText(
					Common.NumberFormat2(mycode._currentmaterial
							.target, 1, 3, 0, true) + "");
		} else {
			// At or above the scale level the value is divided by 1000 and padded to exactly three
			// decimals: a target of 1250 shows "1.250".
			_lbltarget.setText(Common.NumberFormat2(
					mycode._currentmaterial.target / 1000.0,
					1, 3, 3, true) + "");
		}
		return "";
	}

	public static String validateLength(String _value) throws Exception {
		if (_value.length() > 10) {
		}
		return "";
	}

	public static String refreshShiftLabels() throws Exception {
		// The shift comes from the "shift" key in bpr.dat, and is empty when the key is absent;
		// the operator name comes from mycode's current material.
		_lbl_shift.setText(mycode._readsetting("bpr.dat", "shift", ""));
		_lbl_oprator.setText(mycode._currentmaterial.operatorName);
		return "";
	}
}
