/*
 * Stand-in for the app's JavaScript core (stubs/core): sign-in, sync, the category tree and raw SQL.
 * webservice.* is the "server" side of the stand-in: accounts and data come from stubs/core/data.
 * Sync hands over the data set's parts (data/<part>.sql) through getSqliteZips/getSqliteZipOne, then
 * the media packages listed in the MediaPackages table (files/packages: the catalog's product XMLs).
 */
var SYNC_PARTS = ['schema', 'catalog', 'clients', 'orders', 'tasks', 'content'];

var CoreSession = {
    synced: false,          // this page finished a sync or a dump (finishDump was sent)
    choosing: false,        // a sign-in waits for the catalog chosen in the selector
    book: false,            // this page is a book's (BookModule.getBook), no catalog screen
    loginFailed: function (text) {
        var es = Core.lang() === 'es' || Core.lang() === 'ca';
        brasaRex.checkAccountKO(text || (es ? 'Usuario o contraseña incorrectos' : 'Wrong company code, user or password'));
    }
};

/** Makes sure the tables that live outside the data set exist (core state and the server's accounts). */
function coreEnsureBase(fn) {
    Core.tx(function (t) {
        t.sql('CREATE TABLE IF NOT EXISTS CoreState (key TEXT PRIMARY KEY, value TEXT)');
    }, function () { fn(); });
}

function coreAccountKey(s) {
    return String(s.code || '') + '|' + String(s.user || '').toLowerCase() + '|' + String(s.catalog || '');
}

/**
 * The message-queue broker of the stand-in server: a sync that sends changes publishes the updates queued for
 * the user (ServerQueue); every 30 s each screen's page delivers what waits to its screen (resultUpdateFromMQ,
 * which casts to MyActivity), as a subscriber. A page with no screen leaves them: the app's background page
 * (GlobalState), where changes are sent (toServer, synchronize), and Loading's (catalog.checkTables).
 */
var CoreQueue = {
    TYPES: { docorder: 1, clients: 2, kpis: 3, tasks: 4 },   // QueueResult's type ids
    screen: true,

    publish: function (t) {
        t.sql('UPDATE ServerQueue SET pending = 1 WHERE user_id = ?', [Core.num(Core.session().user_id)]);
    },

    take: function () {
        var s = Core.session();
        if (!s.user_id || !CoreQueue.screen) return;
        Core.q('SELECT envelope_id, entity FROM ServerQueue WHERE pending = 1 AND user_id = ? ORDER BY envelope_id', [Core.num(s.user_id)], function (rows) {
            for (var i = 0; i < rows.length; i++) {
                try {
                    brasaRex.resultUpdateFromMQ(JSON.stringify({ envelope_id: rows[i].envelope_id, type: CoreQueue.TYPES[rows[i].entity] || 0 }));
                } catch (e) {
                    return;
                }
                Core.q('UPDATE ServerQueue SET pending = 0 WHERE envelope_id = ?', [rows[i].envelope_id]);
            }
        });
    }
};
setInterval(CoreQueue.take, 30000);

var webservice = {
    /** Sign-in against the accounts of the data set (data/accounts.sql). */
    checkAccount: function (code, user, password) {
        coreEnsureBase(function () {
            Core.runDataFile('accounts.sql', function () {
                Core.q('SELECT a.*, c.name AS catalog_name, c.image_local AS catalog_image FROM ServerAccounts a ' +
                    'LEFT JOIN ServerCatalogs c ON c.catalog_id = a.catalog_id ' +
                    'WHERE upper(a.code) = upper(?) AND lower(a.user) = lower(?)', [String(code), String(user)], function (rows) {
                    if (!rows.length || String(rows[0].password) !== String(password) || rows[0].active === 0) {
                        CoreSession.loginFailed(rows.length && rows[0].active === 0 ? 'Account disabled' : null);
                        return;
                    }
                    var a = rows[0];
                    var old = Core.session();
                    var catalog = String(old.catalog && String(old.code) === String(a.code) ? old.catalog : a.catalog_id);
                    var own = '(catalog_id = ? OR catalog_id IN (SELECT catalog_id FROM ServerAccountCatalogs WHERE user_id = ?))';
                    Core.q('SELECT catalog_id, name, image_local, ' + own + ' AS own FROM ServerCatalogs WHERE catalog_id = ? OR ' + own +
                        ' ORDER BY catalog_id', [a.catalog_id, a.user_id, catalog, a.catalog_id, a.user_id], function (cats) {
                        var cat = { catalog_id: a.catalog_id, name: a.catalog_name, image_local: a.catalog_image }, mine = [], i;
                        for (i = 0; i < cats.length; i++) {
                            if (String(cats[i].catalog_id) === catalog) cat = cats[i];
                            if (cats[i].own) mine.push(cats[i]);
                        }
                        var s = {
                            code: String(a.code), domain: String(a.domain || ''), user: String(a.user),
                            user_id: String(a.user_id), hash: 'h' + a.user_id + '-' + String(a.code).toLowerCase(),
                            catalog: String(cat.catalog_id), catalog_name: String(cat.name || ''),
                            catalog_image: String(cat.image_local || ''), template: 'default'
                        };
                        // at sign-in an account with several catalogs chooses one; selCatalog goes on
                        CoreSession.choosing = !CoreSession.synced && mine.length > 1;
                        if (CoreSession.choosing) {
                            delete s.catalog; delete s.catalog_name; delete s.catalog_image;
                            brasaRex.setSession(JSON.stringify(s));
                            brasaRex.selectCatalog(JSON.stringify(mine));
                            return;
                        }
                        brasaRex.setSession(JSON.stringify(s));
                        webservice.accountOK(s);
                    });
                });
            });
        });
    },

    /** A checked account: the page that holds the data goes on to the post-login bootstrap, else Loading starts. */
    accountOK: function (s) {
        if (CoreSession.synced) {
            brasaRex.responseLogin(JSON.stringify([{ user_id: s.user_id }]));
        } else {
            Core.getState('loaded_account', function (loaded) {
                // data of another account or catalog: the next Loading syncs again
                if (loaded !== coreAccountKey(s)) Core.setState('loaded_account', '');
                brasaRex.checkAccountOK();
            });
        }
    },

    checkNotes: function (cb) {
        var s = Core.session();
        Core.q('SELECT count(*) AS n FROM Notes WHERE readed = 0 AND (user_id = ? OR user_id = 0 OR user_id IS NULL)', [Core.num(s.user_id)], function (rows, err) {
            Core.reply(cb, !err && rows.length > 0 && rows[0].n > 0);
        });
    },

    getHashDevice: function (hash) {
        coreEnsureBase(function () { Core.setState('device_hash', hash); });
    },

    /** A catalog picked in the selector: at sign-in the sign-in goes on with it, in Loading it syncs. */
    selCatalog: function (catalogId, name, image) {
        brasaRex.setSession(JSON.stringify({ catalog: String(catalogId), catalog_name: String(name || ''), catalog_image: String(image || '') }));
        if (CoreSession.choosing) {
            CoreSession.choosing = false;
            webservice.accountOK(Core.session());
        } else {
            webservice.sincro.startSync();
        }
    },

    sincro: {
        setAppInfoOnStorage: function (appInfo, cb) {
            coreEnsureBase(function () {
                Core.setState('app_info', typeof appInfo === 'string' ? appInfo : JSON.stringify(appInfo), function () {
                    Core.reply(cb);
                });
            });
        },

        /** Entry after a sign-in check or a retry: a loaded account goes straight to the dump, else a full sync. */
        init_checkUpdates: function (hash) {
            var s = Core.session();
            if (!s.user_id || !s.code) { brasaRex.viewFirstLogin(); return; }
            coreEnsureBase(function () {
                Core.getState('loaded_account', function (loaded) {
                    if (loaded && loaded === coreAccountKey(s)) {
                        brasaRex.loadingMsg(Core.lang() === 'es' ? 'Cargando datos...' : 'Loading data...');
                        webservice.sincro.dump();
                    } else {
                        brasaRex.loadingMsg(Core.lang() === 'es' ? 'Sincronizando...' : 'Synchronizing...');
                        brasaRex.checkConnectionType('webservice.sincro.startSync()');
                    }
                });
            });
        },

        startSync: function () {
            Core.setState('loaded_account', '', function () {
                brasaRex.getSqliteZips(JSON.stringify(SYNC_PARTS));
            });
        },

        /** Loads one part of the data set into the database. */
        getSqliteZipOne: function (name) {
            name = String(name).replace(/[^A-Za-z0-9_\-]/g, '');
            brasaRex.loadingMsg((Core.lang() === 'es' ? 'Descargando ' : 'Downloading ') + name + '...');
            Core.runDataFile(name + '.sql', function (err) {
                if (err) {
                    var es = Core.lang() === 'es' || Core.lang() === 'ca';
                    brasaRex.jsInternalError(1, 'sync part ' + name + ' failed: ' + (err.message || err));
                    // the retry button syncs again; Loading's own timeout retries as well
                    brasaRex.popup(es ? 'Error' : 'Error', (es ? 'No se ha podido sincronizar: ' : 'The data could not be synchronized: ') + name,
                        es ? 'Reintentar' : 'Retry', null, 'webservice.sincro.startSync();', null, false, 'alert');
                    return;
                }
                brasaRex.sqliteZipDone(name);
            });
        },

        /** After the parts: stamps the sync and lists the media packages for Loading to download. */
        nextTransmissio: function () {
            var s = Core.session();
            var stamp = String(Core.now());
            Core.tx(function (t) {
                t.sql("INSERT OR REPLACE INTO Config (param, value) VALUES ('last_sincro', ?)", [stamp]);
                t.sql("UPDATE Config SET value = CAST(value AS INTEGER) + 1 WHERE param = 'catalog_version'");
                // the account's own settings (accounts.sql) over the company's
                t.sql('INSERT OR REPLACE INTO Config (param, value) SELECT param, value FROM ServerAccountConfig WHERE user_id = ?', [Core.num(s.user_id)]);
                // and the language the user chose (ConfigModule.clicks.changeLanguage)
                t.sql("UPDATE Users SET language_id = (SELECT l.language_id FROM Languages l JOIN ServerAccountConfig a ON a.value = l.code WHERE a.user_id = Users.user_id AND a.param = 'language') " +
                    "WHERE user_id IN (SELECT a.user_id FROM ServerAccountConfig a JOIN Languages l ON l.code = a.value WHERE a.param = 'language')");
            }, function () {
                var base = webservice.sincro.serverUrl();
                Core.q('SELECT * FROM MediaPackages WHERE downloaded = 0 ORDER BY position', [], function (rows) {
                    var out = [];
                    for (var i = 0; i < rows.length; i++) {
                        out.push({
                            url: /^https?:/.test(rows[i].url) ? rows[i].url : base + String(rows[i].url).replace(/^\//, ''),
                            size: rows[i].size, folder: rows[i].folder || '', namefile: rows[i].namefile || '',
                            catalog: String(s.catalog || '')
                        });
                    }
                    brasaRex.sincroMediaContentsSplitted(JSON.stringify(out));
                });
            });
        },

        /** The local server the app downloads from: settings "url" (the device stand-in's server). */
        serverUrl: function () {
            var settings = {};
            try { settings = Core.arg(String(brasaRex.GetSettings())); } catch (e) { /* none */ }
            var url = String(settings.url || '');
            if (url && url.charAt(url.length - 1) !== '/') url += '/';
            return url;
        },

        finishDownloadPackage: function (fileJson, okCb, koCb) {
            var f = Core.arg(fileJson);
            Core.q('UPDATE MediaPackages SET downloaded = 1 WHERE ? LIKE (\'%\' || url)', [String(f.namefile || '')], function (rows, err) {
                Core.reply(err ? koCb : okCb);
            });
        },

        mediaContents: function () { webservice.sincro.end(); },

        end: function () {
            var s = Core.session();
            Core.setState('loaded_account', coreAccountKey(s), function () {
                webservice.sincro.dump();
            });
        },

        dump: function () {
            CoreSession.synced = true;
            brasaRex.finishDump();
        },

        /** Additional files to download in the background: the catalog's files kept on demand, from the server's media folder. */
        checkAdditionalFiles: function (isToRestart, cb) {
            var base = webservice.sincro.serverUrl(), s = Core.session(), folders = ['pdfs', 'img', 'videos'];
            Core.q("SELECT file, file_type, size FROM Files WHERE available = 'on_demand' AND is_downloadable = 1 ORDER BY file_id", [], function (rows) {
                var out = [];
                for (var i = 0; i < rows.length; i++) {
                    var folder = folders[rows[i].file_type] || 'pdfs';
                    out.push({ url: base + 'media/' + folder + '/' + rows[i].file, size: rows[i].size, folder: folder, namefile: rows[i].file, catalog: String(s.catalog || '') });
                }
                Core.reply(cb, out);
            });
        },

        /** An app (info: getAppInfo) older than the one the company's server offers (accounts.sql) is sent to the market, else upToDate(). */
        checkAppVersion: function (s, info, upToDate) {
            Core.runDataFile('accounts.sql', function () {
                var mine = Core.num(info.bundle_version);
                Core.q('SELECT * FROM ServerApps WHERE upper(code) = upper(?)', [String(s.code)], function (rows) {
                    var app = rows[0];
                    if (app && mine < Core.num(app.current_app_version)) {
                        brasaRex.toMarket(webservice.sincro.serverUrl() + app.url, mine < Core.num(app.min_app_version) ? '1' : '0', '0');
                    } else {
                        upToDate();
                    }
                });
            });
        },

        checkAppVersionConfig: function (versionInfo) {
            webservice.sincro.checkAppVersion(Core.session(), Core.arg(versionInfo), function () {
                brasaRex.showMessage(Core.lang() === 'es' ? 'La aplicación está actualizada' : 'The application is up to date', 'short');
            });
        },

        pushRegister: function (reg) {
            Core.setState('push_registration', JSON.stringify(Core.arg(reg)));
        },

        /** Sends pending changes: the stand-in server takes them and marks them as sent. */
        toServer: function (showToast, unused) {
            var tables = ['Clients', 'ClientAddresses', 'ClientContacts', 'Orders', 'Tasks', 'Responses', 'Notes', 'Docorders', 'Portfolios', 'Tracking'];
            var sent = 0;
            Core.tx(function (t) {
                for (var i = 0; i < tables.length; i++) {
                    t.sql('UPDATE ' + tables[i] + ' SET is_updated = 0 WHERE is_updated = 1', [], function (rows, rs) { sent += rs.rowsAffected || 0; });
                }
                t.sql("INSERT OR REPLACE INTO Config (param, value) VALUES ('last_sincro', ?)", [String(Core.now())]);
                CoreQueue.publish(t);
                CoreQueue.screen = false;
            }, function () {
                if (showToast === true || showToast === 'true') {
                    brasaRex.showMessage((Core.lang() === 'es' ? 'Enviados: ' : 'Sent: ') + sent, 'short');
                }
            });
        }
    }
};

var catalog = {
    /** Loading's entry: no session leads to the login screen, else sync (or dump when loaded). */
    checkTables: function () {
        var s = Core.session();
        CoreQueue.screen = false;
        if (!s.user_id || !s.code || !s.hash) {
            brasaRex.viewFirstLogin();
            return;
        }
        // Loading checks the app's version first (cancelling the update goes on with init_checkUpdates)
        Core.getState('app_info', function (info) {
            webservice.sincro.checkAppVersion(s, Core.arg(info), function () { webservice.sincro.init_checkUpdates(s.hash); });
        });
    },

    init: function () { catalog.checkTables(); },

    setUserLogged: function (userId) {
        Core.setState('user_logged', userId);
    },

    /** The family tree: roots with nested subfamilies and their products. */
    getArbre: function (cb) {
        Core.tx(function (t) {
            var fams, prods;
            t.sql('SELECT * FROM Families ORDER BY parent_id, position, name', [], function (rows) { fams = rows; });
            t.sql('SELECT id, family_id, title, file, hidden_xml_view FROM Products WHERE searchable = 1 ORDER BY position, title', [], function (rows) {
                prods = rows;
                var byId = {}, roots = [], i, f;
                for (i = 0; i < fams.length; i++) {
                    f = fams[i];
                    f.subfamilies = [];
                    f.products = [];
                    f.searchable = f.searchable ? 1 : 0;
                    byId[f.family_id] = f;
                }
                for (i = 0; i < prods.length; i++) {
                    if (byId[prods[i].family_id]) {
                        byId[prods[i].family_id].products.push({
                            product_id: prods[i].id, name: prods[i].title, photo: prods[i].file || '',
                            hidden_xml_view: prods[i].hidden_xml_view === 1
                        });
                    }
                }
                for (i = 0; i < fams.length; i++) {
                    f = fams[i];
                    if (f.parent_id && byId[f.parent_id]) byId[f.parent_id].subfamilies.push(f);
                    else roots.push(f);
                }
                for (i = 0; i < fams.length; i++) if (!fams[i].products.length) delete fams[i].products;
                Core.reply(cb, roots);
            });
        }, null, true);
    },

    selecteds: {
        set: function (key, value) {
            Core.setState('selected_' + key, value);
        }
    }
};

var persistence = {
    /** Runs the app's own SQL and answers [{result, dades}] (or [{result:false, msg}] on error). */
    queryToJson: function (sql, cb) {
        Core.q(String(sql).replace(/;\s*$/, ''), [], function (rows, err) {
            if (err) Core.reply(cb, [{ result: 'false', msg: String(err.message || err) }]);
            else Core.reply(cb, [{ result: 'true', dades: rows }]);
        });
    }
};
