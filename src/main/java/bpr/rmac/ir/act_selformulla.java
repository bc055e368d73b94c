/*
 * Runs a small window for choosing the active formula from the formulaslist table and for
 * adjusting the shared percent value in _main. _show builds the form, fills the list from the
 * database and preselects the row whose idf equals _mycode._formulaid. The list event and the two
 * arrow labels move _selectedindex, while the save label runs a resumable routine that clears
 * Active on every row, waits, then sets Active on the selected name, closes the form and calls
 * _mycode._startapp. The percent buttons all share the same pattern of changing _main._percent and
 * redrawing _txtdarsad.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class act_selformulla {

    public static act_selformulla mostCurrent = new act_selformulla();
    public static BA ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_selformulla", null);

    static {
        // Registers this class's subs with ba; only when ba is a ShellBA are the SHELL and CREATE
        // events raised here.
        ba.loadHtSubs(act_selformulla.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.act_selformulla", ba);
        }
    }

    public static Class<?> getObject() {
        return act_selformulla.class;
    }

    /**
     * Keeps the user's choice in _selectedindex so the arrow labels step from the row last picked
     * rather than from the row preselected by _show.
     */
    public static String _listview1_selectedindexchanged(int Item) throws Exception {
        _main.pulsePin(50);
        _selectedindex = Item;
        Common.LogImpl("89043970", BA.NumberToString(Item), 0);
        return "";
    }

    /**
     * Each of the six percent buttons changes the shared _main._percent with no bound applied and
     * redraws the label with a percent sign, so from 100 a press here shows 101%.
     */
    public static String _add1_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent + 1;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    public static String _add10_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent + 10;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    public static String _add5_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent + 5;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    /**
     * Only makes the panel visible; _show is what hides it when the form opens.
     */
    public static String _btnback_click() throws Exception {
        _main.pulsePin(50);
        _seldarsadpan.setVisible(true);
        return "";
    }

    /**
     * Closes the form without writing anything to the database, unlike the save label.
     */
    public static String _btnselect_click() throws Exception {
        _main.pulsePin(50);
        _mainform.Close();
        return "";
    }

    public static String _deg1_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent - 1;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    public static String _deg10_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent - 10;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    public static String _deg5_click() throws Exception {
        _main.pulsePin(50);
        _main._percent = _main._percent - 5;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        return "";
    }

    /**
     * Steps the selection back by one and wraps from the first row to the last, so with 4 items
     * index 0 becomes 3; on an empty list the index becomes -1.
     */
    public static String _lbldwnf_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper Event) throws Exception {
        if (_selectedindex > 0) {
            _selectedindex = _selectedindex - 1;
        }
        else {
            _selectedindex = _listview1.getItems().getSize() - 1;
        }
        _listview1.setSelectedIndex(_selectedindex);
        _listview1.ScrollTo(_selectedindex);
        return "";
    }

    /**
     * Starts the resumable routine with no parent; it runs at once up to its first sleep and then
     * returns control to the caller.
     */
    public static void _lblsavedarsad_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper Event) throws Exception {
        new ResumableSub_lblSaveDarsad_MouseClicked(null, Event).resume(ba, null);
    }

    /**
     * Steps the selection forward by one and wraps from the last row to the first, so with 4 items
     * index 3 becomes 0.
     */
    public static String _lblupf_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper Event) throws Exception {
        if (_selectedindex < _listview1.getItems().getSize() - 1) {
            _selectedindex = _selectedindex + 1;
        }
        else {
            _selectedindex = 0;
        }
        _listview1.setSelectedIndex(_selectedindex);
        _listview1.ScrollTo(_selectedindex);
        return "";
    }

    public static String _mainform_mouseclicked(anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper Event) throws Exception {
        Common.LogImpl("88912897", "MainForm_MouseClicked", 0);
        return "";
    }

    public static String _process_globals() throws Exception {
        _fx = new JFX();
        _mainform = new anywheresoftware.b4j.objects.Form();
        _listview1 = new anywheresoftware.b4j.objects.ListViewWrapper();
        _seldarsadpan = new anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper();
        _txtdarsad = new anywheresoftware.b4j.objects.LabelWrapper();
        _lblupf = new anywheresoftware.b4j.objects.LabelWrapper();
        _lbldwnf = new anywheresoftware.b4j.objects.LabelWrapper();
        _rowindex = 0;
        _selectedindex = 0;
        return "";
    }

    /**
     * Sets _main._percent to 100 on every opening, so changes made here last only until the next
     * call.
     */
    public static String _show() throws Exception {
        _rowindex = 0;
        _mainform.Initialize(ba, "FRM1", 480, 320);
        _mainform.getRootPane().LoadLayout(ba, "L_SelFormul");
        _mainform.Show();
        Common.LogImpl("88388613", "List Oprator...", 0);
        _main._percent = 100;
        _txtdarsad.setText(BA.NumberToString(_main._percent) + "%");
        _seldarsadpan.setVisible(false);
        try {
            // Rows are added in the order the query returns them, and _rowindex counts them so a
            // matching idf maps to its list position, e.g. a match on the third row gives index 2.
            anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs1 = _main._sql.ExecQuery("SELECT * FROM formulaslist");
            while (_rs1.NextRow()) {
                Common.LogImpl("88388621", _rs1.GetString("fname"), 0);
                _listview1.getItems().Add(_rs1.GetString("fname"));
                // preselect the row of the currently active formula
                if (_mycode._formulaid == Double.parseDouble(_rs1.GetString("idf"))) {
                    _selectedindex = _rowindex;
                }
                _rowindex = _rowindex + 1;
            }
            _listview1.setSelectedIndex(_selectedindex);
            _listview1.ScrollTo(_selectedindex);
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("88388631", "GetActiveOprator error" + Common.LastException(ba).getMessage(), 0);
        }
        return "";
    }

    /**
     * Runs the save as a state machine so it can pause on Sleep and continue later; state holds
     * the next step and catchState holds the step an exception jumps to.
     */
    public static class ResumableSub_lblSaveDarsad_MouseClicked extends BA.ResumableSub {
        public ResumableSub_lblSaveDarsad_MouseClicked(bpr.rmac.ir.act_selformulla parent, anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper _event) {
            this.parent = parent;
            this._eventdata = _event;
        }
        bpr.rmac.ir.act_selformulla parent;
        anywheresoftware.b4j.objects.NodeWrapper.MouseEventWrapper _eventdata;

        @Override
        public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        break;
                    // Sets catchState to 5 before the database work, so any failure in states 3 or
                    // 7 is logged as an error instead of being thrown.
                    case 1:
                        state = 6;
                        catchState = 5;
                        state = 3;
                        break;
                    case 3:
                        state = 6;
                        catchState = 5;
                        _main.pulsePin(50);
                        // Clears Active on every row first, so after state 7 only rows whose fname
                        // equals the selected name are active, all of them if the name appears
                        // more than once.
                        _main._sql.ExecNonQuery("Update formulaslist set Active=0 ");
                        // resumes at state 7 after the sleep
                        Common.Sleep(ba, this, 500);
                        state = 7;
                        return;
                    // Error handler: logs and moves on to state 6, which ends the routine without
                    // closing the form or starting the app.
                    case 5:
                        state = 6;
                        catchState = 0;
                        Common.LogImpl("88847371", "Error...", 0);
                        break;
                    case 6:
                        state = -1;
                        catchState = 0;
                        break;
                    case 7:
                        state = 6;
                        // Reads the name through getSelectedIndex at this point, after the sleep,
                        // so the written row follows whatever is selected when the routine
                        // resumes.
                        _mycode._appendlog("Change Active formula :" + BA.ObjectToString(_listview1.getItems().Get(_listview1.getSelectedIndex())));
                        // Marks as active the row whose fname is the selected name. The form is
                        // closed before startApp runs.
                        _main._sql.ExecNonQuery2("Update formulaslist set Active=1 where fname = ?", Common.ArrayToList(new Object[] {BA.ObjectToString(_listview1.getItems().Get(_listview1.getSelectedIndex()))}));
                        Common.LogImpl("88847367", BA.ObjectToString(_listview1.getItems().Get(_listview1.getSelectedIndex())), 0);
                        _mainform.Close();
                        _mycode._startapp();
                        break;
                }
            }
        } catch (Exception e) {
            // outside the try block the exception propagates, inside it jumps to the catch state
            if (catchState == 0) {
                throw e;
            }
            state = catchState;
            ba.setLastException(e);
        }
    }
}
    }
    public static Common _common = null;
    public static JFX _fx = null;
    public static anywheresoftware.b4j.objects.Form _mainform = null;
    public static anywheresoftware.b4j.objects.ListViewWrapper _listview1 = null;
    public static anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper _seldarsadpan = null;
    public static anywheresoftware.b4j.objects.LabelWrapper _txtdarsad = null;
    public static anywheresoftware.b4j.objects.LabelWrapper _lblupf = null;
    public static anywheresoftware.b4j.objects.LabelWrapper _lbldwnf = null;
    /**
     * Row counter used only while _show fills the list.
     */
    public static int _rowindex = 0;
    /**
     * Position shared by _show, the list event and both arrow labels; saving reads the list's own
     * selection instead.
     */
    public static int _selectedindex = 0;
    public static dateutils _dateutils = null;
    public static cssutils _cssutils = null;
    public static bpr.rmac.ir.main _main = null;
    public static bpr.rmac.ir.mycode _mycode = null;
    public static bpr.rmac.ir.checkweightmdl _checkweightmdl = null;
    public static bpr.rmac.ir.act_materialsetting _act_materialsetting = null;
    public static bpr.rmac.ir.act_setprinter _act_setprinter = null;
    public static bpr.rmac.ir.externalprinter _externalprinter = null;
    public static bpr.rmac.ir.act_bachnumber _act_bachnumber = null;
    public static bpr.rmac.ir.act_rebooting _act_rebooting = null;
    public static bpr.rmac.ir.act_selectshift _act_selectshift = null;
    public static bpr.rmac.ir.act_seloperator _act_seloperator = null;
    public static bpr.rmac.ir.act_selscallevel _act_selscallevel = null;
    public static bpr.rmac.ir.act_setdate _act_setdate = null;
    public static bpr.rmac.ir.dbutils _dbutils = null;
    public static bpr.rmac.ir.printermdl _printermdl = null;
    public static bpr.rmac.ir.showmenu _showmenu = null;
    public static bpr.rmac.ir.xuiviewsutils _xuiviewsutils = null;
}
