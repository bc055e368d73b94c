// Stand-in for the absent runtime library: an SQLite database over sqlite-jdbc.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQL extends AbsObjectWrapper<Connection> {

    /** Opens (creating when missing) dir/file; the callers always pass create = true. */
    public void InitializeSQLite(String dir, String file, boolean create) throws Exception {
        setObject(DriverManager.getConnection("jdbc:sqlite:" + new java.io.File(dir, file).getAbsolutePath()));
    }

    public ResultSetWrapper ExecQuery(String query) throws SQLException {
        Statement st = getObject().createStatement();
        return AbsObjectWrapper.ConvertToWrapper(new ResultSetWrapper(), st.executeQuery(query));
    }

    /** Like ExecQuery; the ? placeholders take the values of params in order. */
    public ResultSetWrapper ExecQuery2(String query, List params) throws SQLException {
        PreparedStatement st = prepare(query, params);
        return AbsObjectWrapper.ConvertToWrapper(new ResultSetWrapper(), st.executeQuery());
    }

    public void ExecNonQuery(String statement) throws SQLException {
        try (Statement st = getObject().createStatement()) { st.execute(statement); }
    }

    /** The ? placeholders take the values of params in order. */
    public void ExecNonQuery2(String statement, List params) throws SQLException {
        try (PreparedStatement st = prepare(statement, params)) { st.execute(); }
    }

    public void Close() throws SQLException {
        if (getObject() != null) getObject().close();
        setObject(null);
    }

    private PreparedStatement prepare(String sql, List params) throws SQLException {
        PreparedStatement st = getObject().prepareStatement(sql);
        if (params != null && params.getObject() != null) {
            int i = 1;
            for (Object p : params.getObject()) st.setObject(i++, p);
        }
        return st;
    }

    public static class ResultSetWrapper extends AbsObjectWrapper<ResultSet> {
        public boolean NextRow() throws SQLException { return getObject().next(); }

        /** null for SQL NULL. */
        public String GetString(String column) throws SQLException { return getObject().getString(column); }

        /** index is 0-based. */
        public String GetString2(int index) throws SQLException { return getObject().getString(index + 1); }

        public int GetInt(String column) throws SQLException { return getObject().getInt(column); }

        /** index is 0-based. */
        public int GetInt2(int index) throws SQLException { return getObject().getInt(index + 1); }

        public int getColumnCount() throws SQLException { return getObject().getMetaData().getColumnCount(); }

        /** index is 0-based. */
        public String GetColumnName(int index) throws SQLException {
            return getObject().getMetaData().getColumnName(index + 1);
        }

        /** Closes the rows and their statement. */
        public void Close() throws SQLException {
            ResultSet rs = getObject();
            if (rs == null) return;
            Statement st = rs.getStatement();
            rs.close();
            if (st != null) st.close();
        }
    }
}
