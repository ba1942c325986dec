/*
 * Gives scripts running in Rhino a WebSQL openDatabase object backed by one SQLite file per name,
 * whose transaction callbacks run later on the main handler inside a single SQLite transaction
 * that rolls back when a statement error is not answered with false.
 */
package host.webview;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

/**
 * Part of the WebView stand-in: WebSQL's openDatabase(name, version, displayName, size), as a
 * WebView of 2019 offered it to a page, over android.database.sqlite. Each database is one
 * SQLite file in the app's databases folder, shared by every WebView of the app. transaction()
 * runs later on the main looper: its statements run in order in one SQLite transaction, each
 * statement's callbacks may queue more, and an error that its callback doesn't answer with
 * false rolls the whole transaction back.
 */
final class WebSql {

    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    private final Handler main;
    private final Scriptable scope;
    private final SQLiteDatabase db;
    private final String version;

    WebSql(Context context, Handler main, Scriptable scope, Object[] args) {
        this.main = main;
        this.scope = scope;
        String name = args.length > 0 ? org.mozilla.javascript.Context.toString(args[0]) : "default";
        // Only the name and version arguments are read. displayName, size and the creation
        // callback are ignored, and a version that differs from the stored one is just echoed
        // back, whereas WebSQL throws INVALID_STATE_ERR on such a mismatch.
        this.version = args.length > 1 ? org.mozilla.javascript.Context.toString(args[1]) : "";
        File file = context.getDatabasePath("websql_" + name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".db");
        synchronized (OPEN) {
            SQLiteDatabase open = OPEN.get(file.getAbsolutePath());
            if (open == null || !open.isOpen()) {
                file.getParentFile().mkdirs();
                open = SQLiteDatabase.openOrCreateDatabase(file, null);
                OPEN.put(file.getAbsolutePath(), open);
            }
            db = open;
        }
    }

    Scriptable jsObject() {
        org.mozilla.javascript.Context cx = RhinoWebView.enter();
        try {
            Scriptable object = cx.newObject(scope);
            ScriptableObject.putProperty(object, "version", version);
            ScriptableObject.putProperty(object, "transaction", RhinoWebView.function(this::transaction));
            // readTransaction is the same read-write transaction in this stub, so writes inside it
            // succeed, unlike WebSQL, where a write statement in a read transaction fails.
            ScriptableObject.putProperty(object, "readTransaction", RhinoWebView.function(this::transaction));
            return object;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private Object transaction(Object[] args) {
        Function body = function(args, 0), onError = function(args, 1), onSuccess = function(args, 2);
        main.post(() -> run(body, onError, onSuccess));
        return Undefined.instance;
    }

    private static final class Statement {
        final String sql;
        final Object[] params;
        final Function onResult, onError;

        Statement(String sql, Object[] params, Function onResult, Function onError) {
            this.sql = sql;
            this.params = params;
            this.onResult = onResult;
            this.onError = onError;
        }
    }

    private void run(Function body, Function onError, Function onSuccess) {
        Queue<Statement> queue = new ArrayDeque<>();
        org.mozilla.javascript.Context cx = RhinoWebView.enter();
        try {
            Scriptable tx = cx.newObject(scope);
            ScriptableObject.putProperty(tx, "executeSql", RhinoWebView.function((args) -> {
                Object[] params = new Object[0];
                if (args.length > 1 && args[1] instanceof Scriptable && !(args[1] instanceof Function)) {
                    params = cx.getElements((Scriptable) args[1]);
                }
                queue.add(new Statement(org.mozilla.javascript.Context.toString(args[0]), params,
                        function(args, 2), function(args, 3)));
                return Undefined.instance;
            }));
            Scriptable failure = null;
            db.beginTransaction();
            try {
                if (body != null) {
                    body.call(cx, scope, scope, new Object[]{tx});
                }
                Statement statement;
                while (failure == null && (statement = queue.poll()) != null) {
                    Scriptable result;
                    try {
                        result = execute(cx, statement);
                    } catch (SQLException e) {
                        Scriptable error = error(cx, e.getMessage());
                        Object answer = statement.onError == null ? Boolean.TRUE
                                : statement.onError.call(cx, scope, scope, new Object[]{tx, error});
                        if (!Boolean.FALSE.equals(answer)) {
                            failure = error;
                        }
                        continue;
                    }
                    if (statement.onResult != null) {
                        statement.onResult.call(cx, scope, scope, new Object[]{tx, result});
                    }
                }
                if (failure == null) {
                    db.setTransactionSuccessful();
                }
            } catch (org.mozilla.javascript.RhinoException e) {
                failure = error(cx, e.details());
            } finally {
                db.endTransaction();
            }
            if (failure != null && onError != null) {
                onError.call(cx, scope, scope, new Object[]{failure});
            } else if (failure == null && onSuccess != null) {
                onSuccess.call(cx, scope, scope, new Object[0]);
            }
        } catch (org.mozilla.javascript.RhinoException e) {
            System.out.println("[webview console ERROR] Uncaught " + e.details());
            RhinoWebView.onerror(scope, e);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    private Scriptable execute(org.mozilla.javascript.Context cx, Statement statement) {
        String sql = statement.sql.trim();
        String verb = sql.split("\\s+", 2)[0].toUpperCase(Locale.ROOT);
        Scriptable result = cx.newObject(scope);
        Scriptable rows = cx.newArray(scope, 0);
        int rowsAffected = 0;
        if (verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH") || verb.equals("EXPLAIN") || verb.equals("VALUES")) {
            try (Cursor cursor = db.rawQueryWithFactory((database, driver, editTable, query) -> {
                bind(query, statement.params);
                return new SQLiteCursor(driver, editTable, query);
            }, sql, null, null)) {
                int index = 0;
                while (cursor.moveToNext()) {
                    Scriptable row = cx.newObject(scope);
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        ScriptableObject.putProperty(row, cursor.getColumnName(i), value(cursor, i));
                    }
                    rows.put(index++, rows, row);
                }
            }
        } else {
            try (SQLiteStatement compiled = db.compileStatement(sql)) {
                bind(compiled, statement.params);
                if (verb.equals("INSERT") || verb.equals("REPLACE")) {
                    long id = compiled.executeInsert();
                    rowsAffected = (int) changes();
                    if (rowsAffected > 0) {
                        ScriptableObject.putProperty(result, "insertId", (double) id);
                    }
                } else if (verb.equals("UPDATE") || verb.equals("DELETE")) {
                    rowsAffected = compiled.executeUpdateDelete();
                } else {
                    compiled.execute();
                }
            }
        }
        Scriptable list = cx.newObject(scope);
        ScriptableObject.putProperty(list, "length", (double) ((Number) ScriptableObject.getProperty(rows, "length")).intValue());
        ScriptableObject.putProperty(list, "item", RhinoWebView.function((args) -> {
            int i = args.length > 0 ? (int) org.mozilla.javascript.Context.toNumber(args[0]) : 0;
            Object row = rows.get(i, rows);
            return row == Scriptable.NOT_FOUND ? null : row;
        }));
        ScriptableObject.putProperty(result, "rows", list);
        ScriptableObject.putProperty(result, "rowsAffected", (double) rowsAffected);
        return result;
    }

    private long changes() {
        try (SQLiteStatement statement = db.compileStatement("SELECT changes()")) {
            return statement.simpleQueryForLong();
        }
    }

    private static void bind(SQLiteProgram program, Object[] params) {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            int index = i + 1;
            if (value == null || value instanceof Undefined) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < 9e15) {
                    program.bindLong(index, (long) d);
                } else {
                    program.bindDouble(index, d);
                }
            } else {
                program.bindString(index, org.mozilla.javascript.Context.toString(value));
            }
        }
    }

    private static Object value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return (double) cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            default:
                return cursor.getString(i);
        }
    }

    private Scriptable error(org.mozilla.javascript.Context cx, String message) {
        Scriptable error = cx.newObject(scope);
        // Every failure gets code 5 in this stub, whereas WebSQL sets distinct codes, such as 6
        // for a constraint violation.
        ScriptableObject.putProperty(error, "code", 5.0);
        ScriptableObject.putProperty(error, "message", message);
        return error;
    }

    private static Function function(Object[] args, int index) {
        return args.length > index && args[index] instanceof Function ? (Function) args[index] : null;
    }
}
