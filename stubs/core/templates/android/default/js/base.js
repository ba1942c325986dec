/*
 * Stand-in for the app's JavaScript core (stubs/core): shared helpers.
 * Not the original core: a plain replacement written from the native callers. It keeps its data in
 * the page's WebSQL database (openDatabase), loads the data set of stubs/core/data on sync, and
 * answers each call by calling the brasaRex (JavaScriptComm) callback it was handed.
 * ES5 only (runs in Mozilla Rhino inside the WebView stand-in).
 */
var Core = (function () {
    var DATA_URL = 'file:///android_asset/app/project/data/';
    var db = openDatabase('brasarex_core', '1.0', 'brasaRex core', 50 * 1024 * 1024);

    // JavaScriptComm callbacks whose Java signature is not (String)
    var NO_ARG = ',checkAccountOK,notifyMediaContentOk,notifyMediaContentKo,resultSetAppInfoOnJs,resetCatalogResult,' +
        'resetCatalogFromLoadingResult,resultCreateTransmission,resultDeleteFavoriteList,resultDeleteOrder,' +
        'resultDeleteProjectOrder,resultDeleteResponse,resultDeleteTask,resultSaveTasks,resultSetActiveFavoriteList,' +
        'resultSetAddresses,resultSetDefault,resultSetSignature,resultUpdateRouteStatusHistory,deleteItemFromClient,' +
        'deleteAddressFromClientDetail,deleteContactFromClientDetail,deleteNoteFromClientDetail,finishDump,' +
        'viewFirstLogin,resultAddProductsToOrder,setCatalogVersionNewResult,';
    var BOOL_ARG = ',resultResponseCheckNotes,resultRefreshNotifications,resultGCMNotificationNewNotes,synchroTasksResponse,';
    var TWO_ARG = ',resultGetFavorites,resultInitFavorites,';
    var NUM_ARG = ',taskReported,';

    function str(v) {
        if (v === null || v === undefined) return '';
        if (typeof v === 'string') return v;
        if (typeof v === 'number' || typeof v === 'boolean') return String(v);
        // null values are left out: the app's parsers keep their defaults for missing keys
        return JSON.stringify(v, function (k, x) { return x === null ? undefined : x; });
    }

    function log(msg) {
        try { console.log('[core] ' + msg); } catch (e) { /* no console */ }
    }

    /** Calls the callback named in a call: 'brasaRex.name', 'brasaRex.name()' or a JS expression. */
    function reply(cb, value, value2) {
        if (cb === null || cb === undefined) return;
        cb = String(cb);
        if (!cb.replace(/\s/g, '')) return;
        var m = /^\s*(?:brasaRex\.)?(\w+)\s*(\(\s*\))?\s*;?\s*$/.exec(cb);
        try {
            if (!m || (cb.indexOf('brasaRex.') < 0 && typeof brasaRex[m[1]] === 'undefined')) {
                var f = eval(cb.replace(/\(\s*\)\s*;?\s*$/, ''));
                if (typeof f === 'function') f(value);
                return;
            }
            var name = m[1];
            if (m[2] || NO_ARG.indexOf(',' + name + ',') >= 0) brasaRex[name]();
            else if (BOOL_ARG.indexOf(',' + name + ',') >= 0) brasaRex[name](value === true || value === 1 || value === '1' || value === 'true');
            else if (TWO_ARG.indexOf(',' + name + ',') >= 0) brasaRex[name](str(value), str(value2));
            else if (NUM_ARG.indexOf(',' + name + ',') >= 0) brasaRex[name](num(value));
            else brasaRex[name](str(value));
        } catch (e) {
            log('callback ' + cb + ' failed: ' + e);
        }
    }

    function rowsOf(rs) {
        var out = [], i;
        for (i = 0; i < rs.rows.length; i++) {
            var r = rs.rows.item(i), o = {}, k;
            for (k in r) if (r.hasOwnProperty(k)) o[k] = r[k];
            out.push(o);
        }
        return out;
    }

    /**
     * Runs statements in one transaction: steps is a function(t) where t.sql(sql, params, fn(rows, rs))
     * queues a statement; done(err) is called once the transaction ends.
     */
    function tx(steps, done, readOnly) {
        var failed = null;
        var t = {
            sql: function (sql, params, fn) {
                this.raw.executeSql(sql, params || [], function (x, rs) {
                    if (fn) {
                        try { fn(rowsOf(rs), rs); } catch (e) { failed = failed || e; log('step failed: ' + e + ' in ' + sql); }
                    }
                }, function (x, err) {
                    failed = failed || err;
                    log('SQL error: ' + (err && err.message) + ' in ' + sql);
                    return false;
                });
            }
        };
        var run = function (raw) {
            t.raw = raw;
            try { steps(t); } catch (e) { failed = failed || e; log('tx failed: ' + e); }
        };
        var fin = function (err) { if (done) done(err || failed); };
        if (readOnly && db.readTransaction) db.readTransaction(run, fin, function () { fin(null); });
        else db.transaction(run, fin, function () { fin(null); });
    }

    /** One query: fn(rows) on success, fn(rows=[], err) on error. */
    function q(sql, params, fn) {
        var out = [], e2 = null;
        tx(function (t) {
            t.sql(sql, params, function (rows) { out = rows; });
        }, function (err) { e2 = err; if (fn) fn(out, err); });
    }

    function num(v, d) {
        var n = Number(v);
        return isNaN(n) || v === null || v === '' || v === undefined ? (d === undefined ? 0 : d) : n;
    }

    /** Parses an argument that may be a JSON text, an object or empty. */
    function arg(v, d) {
        if (v === null || v === undefined) return d === undefined ? {} : d;
        if (typeof v === 'object') return v;
        var s = String(v);
        if (!s.replace(/\s/g, '') || s === 'null' || s === 'undefined') return d === undefined ? {} : d;
        try { return JSON.parse(s); } catch (e) {
            try { return JSON.parse(s.replace(/\\'/g, "'")); } catch (e2) { return s; }
        }
    }

    function list(v) {
        if (v === null || v === undefined || v === '') return [];
        if (v instanceof Array) return v;
        if (typeof v === 'object') {
            var out = [], k;
            for (k in v) if (v.hasOwnProperty(k)) out.push(v[k]);
            return out;
        }
        return String(v).split(',');
    }

    function now() { return Math.floor(new Date().getTime() / 1000); }

    function token(prefix) {
        return (prefix || 't') + now().toString(36) + Math.floor(Math.random() * 1e9).toString(36);
    }

    var columnsCache = {};

    /** Column names of a table (cached per page). */
    function columns(table, fn) {
        if (columnsCache[table]) { fn(columnsCache[table]); return; }
        q("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = ?", [table], function (rows) {
            var cols = [], body = rows.length ? String(rows[0].sql) : '', parts, i, name;
            body = body.substring(body.indexOf('(') + 1, body.lastIndexOf(')'));
            parts = body.split(',');
            for (i = 0; i < parts.length; i++) {
                name = parts[i].replace(/^\s+/, '').split(/\s+/)[0];
                if (name && !/^(PRIMARY|UNIQUE|FOREIGN|CHECK|CONSTRAINT)$/i.test(name)) cols.push(name);
            }
            if (cols.length) columnsCache[table] = cols;
            fn(cols);
        });
    }

    /**
     * Inserts or updates one row from an object whose keys are the table's columns (other keys are
     * ignored). A row whose idCol is missing or 0 is inserted with a new id. fn(row) gets the stored row.
     */
    function save(table, idCol, obj, fn) {
        columns(table, function (cols) {
            var id = num(obj[idCol]), sets = [], vals = [], names = [], marks = [], i, c, v;
            for (i = 0; i < cols.length; i++) {
                c = cols[i];
                if (c === idCol || !obj.hasOwnProperty(c)) continue;
                v = obj[c];
                if (typeof v === 'boolean') v = v ? 1 : 0;
                else if (v !== null && typeof v === 'object') v = JSON.stringify(v);
                names.push(c); marks.push('?'); sets.push(c + ' = ?'); vals.push(v);
            }
            var newId = id;
            tx(function (t) {
                var insert = function () {
                    t.sql('INSERT INTO ' + table + ' (' + names.join(',') + ') VALUES (' + marks.join(',') + ')', vals,
                        function (rows, rs) { newId = rs.insertId; });
                };
                if (id) {
                    t.sql('SELECT ' + idCol + ' FROM ' + table + ' WHERE ' + idCol + ' = ?', [id], function (rows) {
                        if (rows.length) {
                            if (sets.length) t.sql('UPDATE ' + table + ' SET ' + sets.join(',') + ' WHERE ' + idCol + ' = ?', vals.concat([id]));
                        } else {
                            names.push(idCol); marks.push('?'); vals.push(id);
                            insert();
                        }
                    });
                } else {
                    if (!names.length) { names.push(cols[0] === idCol ? cols[1] : cols[0]); marks.push('NULL'); }
                    insert();
                }
            }, function () {
                q('SELECT * FROM ' + table + ' WHERE ' + idCol + ' = ?', [newId], function (rows) {
                    if (fn) fn(rows[0] || null);
                });
            });
        });
    }

    /** Core state kept in the database (shared by every activity's core and kept across starts). */
    function getState(key, fn) {
        q('SELECT value FROM CoreState WHERE key = ?', [key], function (rows) {
            fn(rows.length ? rows[0].value : null);
        });
    }

    function setState(key, value, fn) {
        q('INSERT OR REPLACE INTO CoreState (key, value) VALUES (?, ?)', [key, value === null || value === undefined ? null : String(value)], function () {
            if (fn) fn();
        });
    }

    function session() {
        try { return arg(String(brasaRex.getSession())); } catch (e) { return {}; }
    }

    function lang() {
        try { return String(brasaRex.getLang()); } catch (e) { return 'en'; }
    }

    /** Reads a file of the data set (stubs/core/data) through the WebView's file access. */
    function readData(name) {
        var x = new XMLHttpRequest();
        x.open('GET', DATA_URL + name, false);
        x.send(null);
        if (x.status !== 0 && x.status !== 200) throw new Error('cannot read ' + name + ': ' + x.status);
        return String(x.responseText);
    }

    /** Splits SQL text into statements: one statement ends with ';' at the end of a line. */
    function statements(text) {
        var lines = text.split(/\r?\n/), out = [], cur = [], i, line;
        for (i = 0; i < lines.length; i++) {
            line = lines[i];
            if (!cur.length && (/^\s*--/.test(line) || !line.replace(/\s/g, ''))) continue;
            cur.push(line);
            if (/;\s*$/.test(line)) {
                out.push(cur.join('\n').replace(/;\s*$/, ''));
                cur = [];
            }
        }
        if (cur.length && cur.join('').replace(/\s/g, '')) out.push(cur.join('\n'));
        return out;
    }

    /** Runs one SQL file of the data set in one transaction; fn(err). */
    function runDataFile(name, fn) {
        var text;
        try { text = readData(name); } catch (e) { log(String(e)); fn(e); return; }
        var stmts = statements(text);
        columnsCache = {};
        tx(function (t) {
            for (var i = 0; i < stmts.length; i++) t.sql(stmts[i], []);
        }, function (err) { fn(err); });
    }

    /** Page-size limits: a missing or non-positive limit means no limit. */
    function page(sql, offset, limit) {
        var l = num(limit, -1), o = num(offset, 0);
        if (l <= 0) l = -1;
        return sql + ' LIMIT ' + Math.floor(l) + ' OFFSET ' + Math.floor(Math.max(o, 0));
    }

    /** Turns a list into an object keyed "0", "1", ... (the associative form some parsers read). */
    function assoc(arr) {
        var o = {};
        for (var i = 0; i < arr.length; i++) o[String(i)] = arr[i];
        return o;
    }

    function later(fn) { setTimeout(fn, 0); }

    function inList(values) {
        var marks = [];
        for (var i = 0; i < values.length; i++) marks.push('?');
        return '(' + (marks.length ? marks.join(',') : 'NULL') + ')';
    }

    /** Numeric ids of a list of ids or of objects ({id}, {product_order_line_id}, {family_id}...). */
    function ids(values) {
        var out = [], v = list(values), i, n, k, o;
        for (i = 0; i < v.length; i++) {
            o = v[i];
            if (o && typeof o === 'object') {
                n = num(o.id || o.product_order_line_id || o.family_id || o.product_id || o.line, 0);
                if (!n) for (k in o) if (o.hasOwnProperty(k) && num(o[k], 0)) { n = num(o[k]); break; }
            } else n = num(o, 0);
            if (n) out.push(n);
        }
        return out;
    }

    function money(n) { return Math.round(num(n) * 100) / 100; }

    return {
        db: db, str: str, log: log, reply: reply, tx: tx, q: q, num: num, arg: arg, list: list, now: now,
        token: token, columns: columns, save: save, getState: getState, setState: setState, session: session,
        lang: lang, readData: readData, statements: statements, runDataFile: runDataFile, page: page,
        assoc: assoc, later: later, inList: inList, ids: ids, money: money
    };
})();

/** An error that escapes a call into the core is reported to the app (error popup and crash report), as the core does. */
window.onerror = function (message, source, line) {
    brasaRex.jsInternalError(2, String(message) + ' (' + source + ':' + line + ')');
};
