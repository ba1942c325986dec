/*
 * Stand-in for the app's JavaScript core (stubs/core): ConfigModule (user, price lists, module
 * configurations, settings screen, synchro status, timeline, tracking, catalog reset/change).
 */
var ConfigModule = {
    loads: {
        getUser: function (userId, cb) {
            Core.q('SELECT u.user_id, u.name, u.email, u.user, ' +
                'l.language_id AS l_id, l.language AS l_name, l.code AS l_code, ' +
                'd.language_id AS d_id, d.language AS d_name, d.code AS d_code ' +
                'FROM Users u LEFT JOIN Languages l ON l.language_id = u.language_id ' +
                'LEFT JOIN Languages d ON d.language_id = u.default_language_id WHERE u.user_id = ?', [Core.num(userId)], function (rows) {
                var u = rows[0];
                if (!u) { Core.reply(cb, {}); return; }
                Core.reply(cb, {
                    user_id: u.user_id, name: u.name, email: u.email, user: u.user,
                    language: { language_id: u.l_id, language: u.l_name, code: u.l_code || '', selected: true },
                    default_language: { language_id: u.d_id, language: u.d_name, code: u.d_code || '' }
                });
            });
        },

        /** Catalog price lists, the active one marked selected "1". */
        getPricelists: function (cb) {
            Core.getState('active_pricelist', function (active) {
                Core.q('SELECT pricelist_id, name, is_default FROM Pricelists ORDER BY pricelist_id', [], function (rows) {
                    var out = [], i, sel;
                    for (i = 0; i < rows.length; i++) {
                        sel = active ? String(rows[i].pricelist_id) === String(active) : rows[i].is_default === 1;
                        out.push({ pricelist_id: rows[i].pricelist_id, name: rows[i].name, selected: sel ? '1' : '0' });
                    }
                    Core.reply(cb, out);
                });
            });
        },

        /** Field and section settings of the asked modules: {MODULE: {fields: [...], sections: [...]}}. */
        getConfigurations: function (modules, cb) {
            var mods = Core.list(Core.arg(modules, [])), out = {}, i;
            for (i = 0; i < mods.length; i++) out[mods[i]] = { fields: [], sections: [] };
            Core.tx(function (t) {
                t.sql('SELECT * FROM FieldConfigs ORDER BY id', [], function (rows) {
                    for (var j = 0; j < rows.length; j++) {
                        var r = rows[j], m = out[r.module];
                        if (!m) continue;
                        delete r.id;
                        m.fields.push(r);
                    }
                });
                t.sql('SELECT * FROM SectionConfigs ORDER BY id', [], function (rows) {
                    for (var j = 0; j < rows.length; j++) {
                        var r = rows[j], m = out[r.module];
                        if (!m) continue;
                        delete r.id;
                        m.sections.push(r);
                    }
                });
            }, function () { Core.reply(cb, out); }, true);
        },

        /** Settings screen: catalogs of the account, languages, and what waits to be sent per module. */
        getSettings: function (cb) {
            var s = Core.session(), out = { catalogs: [], languages: [], synchro_modules: [] };
            Core.tx(function (t) {
                t.sql('SELECT catalog_id, name, image_local, image_remote, version FROM Catalogs ORDER BY catalog_id', [], function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        rows[i].selected = String(rows[i].catalog_id) === String(s.catalog);
                        rows[i].is_updated = true;
                        out.catalogs.push(rows[i]);
                    }
                });
                t.sql('SELECT l.language_id, l.language, l.code, (u.language_id = l.language_id) AS selected FROM Languages l ' +
                    'LEFT JOIN Users u ON u.user_id = ? ORDER BY l.language_id', [Core.num(s.user_id)], function (rows) {
                    for (var i = 0; i < rows.length; i++) rows[i].selected = rows[i].selected === 1;
                    out.languages = rows;
                });
                ConfigModule.loads.pending(t, function (mods) { out.synchro_modules = mods; });
            }, function () { Core.reply(cb, out); }, true);
        },

        /** Items not sent yet, per synchro module. */
        pending: function (t, fn) {
            var defs = [['CLIENTS', 'SELECT count(*) AS n FROM Clients WHERE is_updated = 1'],
                ['TASKS', 'SELECT (SELECT count(*) FROM Tasks WHERE is_updated = 1) + (SELECT count(*) FROM Responses WHERE is_updated = 1) AS n'],
                ['ORDERS', 'SELECT count(*) AS n FROM Orders WHERE is_updated = 1'],
                ['STOCK', 'SELECT 0 AS n'], ['ANALYTICS', 'SELECT count(*) AS n FROM Tracking WHERE is_updated = 1']];
            var mods = [], last = 0;
            // last_sincro goes out in milliseconds (the settings screen divides it by 1000)
            t.sql("SELECT value FROM Config WHERE param = 'last_sincro'", [], function (rows) { last = rows.length ? Core.num(rows[0].value) * 1000 : 0; });
            for (var i = 0; i < defs.length; i++) {
                (function (d) {
                    t.sql(d[1], [], function (rows) {
                        mods.push({ module: d[0], items_to_synchro: rows[0].n, last_sincro: last });
                        if (mods.length === defs.length) fn(mods);
                    });
                })(defs[i]);
            }
        },

        /** Synchronizes the asked modules ({"modules": [...]}, all when empty) and reports their state. */
        synchronize: function (request, cb) {
            var req = Core.arg(request), mods = Core.list(req.modules), all = !mods.length, result = [];
            var tables = { CLIENTS: ['Clients', 'ClientAddresses', 'ClientContacts'], TASKS: ['Tasks', 'Responses'], ORDERS: ['Orders'], ANALYTICS: ['Tracking'] };
            Core.tx(function (t) {
                for (var m in tables) {
                    if (!tables.hasOwnProperty(m) || (!all && mods.indexOf(m) < 0)) continue;
                    for (var i = 0; i < tables[m].length; i++) t.sql('UPDATE ' + tables[m][i] + ' SET is_updated = 0 WHERE is_updated = 1');
                }
                t.sql("INSERT OR REPLACE INTO Config (param, value) VALUES ('last_sincro', ?)", [String(Core.now())]);
                CoreQueue.publish(t);
                CoreQueue.screen = false;
            }, function () {
                Core.tx(function (t) {
                    ConfigModule.loads.pending(t, function (list) {
                        var out = [];
                        for (var i = 0; i < list.length; i++) if (all || mods.indexOf(list[i].module) >= 0) out.push(list[i]);
                        result = out;
                    });
                }, function () { Core.reply(cb, result); }, true);
            });
        },

        /** Catalogs of the account for the catalog selector. */
        getCatalogs: function (cb) {
            var s = Core.session();
            Core.q('SELECT catalog_id, name, image_local, image_remote, version FROM Catalogs ORDER BY catalog_id', [], function (rows) {
                for (var i = 0; i < rows.length; i++) { rows[i].selected = String(rows[i].catalog_id) === String(s.catalog); rows[i].is_updated = true; }
                Core.reply(cb, rows);
            });
        },

        /** Tasks and notes of a period (and client), newest first. */
        getTimeline: function (filter, cb) {
            var f = Core.arg(filter), from = Core.num(f.date), to = Core.num(f.date_end), client = Core.num(f.client_id);
            var where = ' WHERE 1 = 1', params = [];
            if (from) { where += ' AND date >= ?'; params.push(from); }
            if (to) { where += ' AND date <= ?'; params.push(to); }
            if (client) { where += ' AND client_id = ?'; params.push(client); }
            Core.q('SELECT * FROM (' +
                "SELECT t.task_id AS id, 'task' AS type, 1 AS type_id, t.date AS date, t.name AS name, t.client_id AS client_id, c.name AS client_name, t.status_id AS status_id " +
                'FROM Tasks t LEFT JOIN Clients c ON c.client_id = t.client_id WHERE t.is_project = 0 ' +
                "UNION ALL SELECT n.note_id, 'note', 2, n.date, n.message, n.client_id, c.name, 0 FROM Notes n LEFT JOIN Clients c ON c.client_id = n.client_id" +
                ')' + where + ' ORDER BY date DESC LIMIT 200', params, function (rows) {
                for (var i = 0; i < rows.length; i++) {
                    rows[i].client = { client_id: rows[i].client_id || 0, name: rows[i].client_name || '' };
                }
                Core.reply(cb, rows);
            });
        },

        trackMovement: function (movement, cb) {
            var m = Core.arg(movement);
            Core.q('INSERT INTO Tracking (action, client_id, portfolio_id, task_id, family_id, file_id, product_primary_id, created_at, is_updated) VALUES (?,?,?,?,?,?,?,?,1)',
                [String(m.action || ''), Core.num(m.client_id), Core.num(m.portfolio_id), Core.num(m.task_id), Core.num(m.family_id),
                    Core.num(m.file_id), Core.num(m.product_primary_id), Core.now()], function () { Core.reply(cb, '1'); });
        }
    },

    clicks: {
        /** Another catalog of the account: stored in the session, then Loading syncs it. */
        changeCatalog: function (catalogId, name, image) {
            brasaRex.setSession(JSON.stringify({ catalog: String(catalogId), catalog_name: String(name || ''), catalog_image: String(image || '') }));
            Core.setState('loaded_account', '', function () { brasaRex.checkAccountOK(); });
        },

        /** The user's language, here and on the server (accounts.sql ServerAccountConfig), which hands it back at each sync. */
        changeLanguage: function (code) {
            var s = Core.session();
            Core.tx(function (t) {
                t.sql('UPDATE Users SET language_id = (SELECT language_id FROM Languages WHERE code = ?) WHERE user_id = ? AND EXISTS (SELECT 1 FROM Languages WHERE code = ?)',
                    [String(code), Core.num(s.user_id), String(code)]);
                t.sql("INSERT OR REPLACE INTO ServerAccountConfig (user_id, param, value) SELECT ?, 'language', code FROM Languages WHERE code = ?", [Core.num(s.user_id), String(code)]);
            }, function () {
                brasaRex.changeLanguage(String(code));
            });
        },

        /** Activates a catalog price list: answers the lists with the selected one. */
        setPricelist: function (pricelistId, cb) {
            Core.setState('active_pricelist', String(Core.num(pricelistId)), function () { ConfigModule.loads.getPricelists(cb); });
        },

        /** Drops the synced data and syncs again through Loading. */
        reset: function () {
            ConfigModule.clicks.wipe(function () { brasaRex.checkAccountOK(); });
        },

        reset_without_init: function (cb) {
            ConfigModule.clicks.wipe(function () { Core.reply(cb); });
        },

        wipe: function (fn) {
            Core.q("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'CoreState' AND name NOT LIKE 'Server%' AND name NOT LIKE 'sqlite_%'", [], function (rows) {
                Core.tx(function (t) {
                    for (var i = 0; i < rows.length; i++) t.sql('DROP TABLE IF EXISTS ' + rows[i].name);
                    t.sql("DELETE FROM CoreState WHERE key <> 'app_info'");
                }, function () { fn(); });
            });
        }
    }
};
