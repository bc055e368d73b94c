/*
 * Returns every row of the report table as comma-separated text. _handle runs the query and writes
 * the result of _rowstotext. That method is static, so sqlquery formats its own results with it.
 * Errors become a plain "Error : " message.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

public class report extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.report", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", report.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
try {
_resp.Write(_rowstotext(main._sql.ExecQuery("SELECT * FROM report")));
 } 
       catch (Exception e5) {
			ba.setLastException(e5);
_resp.Write("Error : "+Common.LastException(ba).getMessage());
 };
return "";
}
// The rows as text: a line of column names, then a line a row, values separated by commas (also /SqlQuery)
public static String  _rowstotext(SQL.ResultSetWrapper _rs) throws Exception{
StringBuilderWrapper _sb = new StringBuilderWrapper();
int _i = 0;
String _v = "";
_sb.Initialize();
// The header line is the column names joined by commas.
for (_i = 0; _i < _rs.getColumnCount(); _i++) {
if (_i > 0) _sb.Append(",");
_sb.Append(_rs.GetColumnName(_i));
}
_sb.Append("\n");
// Columns id and name with rows (1, Sugar) and (2, NULL) give "id,name\n1,Sugar\n2,\n"; a result
// with no rows gives only the header line.
while (_rs.NextRow()) {
for (_i = 0; _i < _rs.getColumnCount(); _i++) {
if (_i > 0) _sb.Append(",");
_v = _rs.GetString2(_i);
_sb.Append(_v == null ? "" : _v);
}
_sb.Append("\n");
}
// The result set is closed here, so callers pass it in and do not close it themselves.
_rs.Close();
return _sb.ToString();
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
