package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

public class dbutils {
public static dbutils mostCurrent = new dbutils();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.dbutils", null);
		ba.loadHtSubs(dbutils.class);
}
public static Common __c = null;
public static String  _process_globals() throws Exception{
return "";
}
// Inserts one row a map: its keys are the columns, its values are bound as parameters.
// An element may be a java.util.Map or a Map wrapper.
public static String  _insertrecords(SQL _sql,String _table,List _listofmaps) throws Exception{
for (int _i = 0; _i < _listofmaps.getSize(); _i++) {
Object _o = _listofmaps.Get(_i);
java.util.Map<?,?> _m = (_o instanceof Map) ? ((Map) _o).getObject() : (java.util.Map<?,?>) _o;
if (_m == null || _m.isEmpty()) continue;
StringBuilder _cols = new StringBuilder();
StringBuilder _marks = new StringBuilder();
java.util.ArrayList<Object> _args = new java.util.ArrayList<Object>();
for (java.util.Map.Entry<?,?> _e : _m.entrySet()) {
if (_cols.length() > 0) { _cols.append(", "); _marks.append(", "); }
_cols.append('"').append(String.valueOf(_e.getKey()).replace("\"", "\"\"")).append('"');
_marks.append('?');
_args.add(_e.getValue());
}
_sql.ExecNonQuery2("INSERT INTO \""+_table.replace("\"", "\"\"")+"\" ("+_cols+") VALUES ("+_marks+")",Common.ArrayToList(_args.toArray()));
}
return "";
}
}
