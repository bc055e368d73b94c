/*
 * Inserts rows, given as maps, into a named table using one parameterized INSERT statement per
 * map.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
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
public static String  _insertrecords(SQL _sql,String _table,List _listofmaps) throws Exception{
int _i = 0;
int _j = 0;
Map _m = null;
StringBuilderWrapper _cols = null;
StringBuilderWrapper _marks = null;
List _args = null;
for (_i = 0; _i < _listofmaps.getSize(); _i++) {
_m = AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(_listofmaps.Get(_i)));
_cols = new StringBuilderWrapper();
_cols.Initialize();
_marks = new StringBuilderWrapper();
_marks.Initialize();
_args = new List();
_args.Initialize();
// Builds the column list and an equal number of placeholders in the map's key order, binding the
// values in the same order. For example, {name: Sugar, code: S-7} gives ("name", "code") VALUES
// (?, ?) with Sugar and S-7 bound.
for (_j = 0; _j < _m.getSize(); _j++) {
if (_j > 0) {
_cols.Append(", ");
_marks.Append(", ");
}
// Each name is wrapped in double quotes with its inner quotes doubled, so a key a"b becomes "a""b"
// and is read as one identifier.
_cols.Append("\""+BA.ObjectToString(_m.GetKeyAt(_j)).replace("\"", "\"\"")+"\"");
_marks.Append("?");
_args.Add(_m.GetValueAt(_j));
}
// One statement runs per map; an empty list runs none.
_sql.ExecNonQuery2("INSERT INTO \""+_table.replace("\"", "\"\"")+"\" ("+_cols.ToString()+") VALUES ("+_marks.ToString()+")",_args);
}
return "";
}
}
