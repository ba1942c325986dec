/*
 * Stand-in for the app's JavaScript core (stubs/core): ProductViewModule (docorders: the outboxes of
 * products and documents sent to clients), PortFolioModule (portfolios, their families, related
 * products, search, stats) and BookModule (books with chapters and products).
 */
var CoreDocs = {
    SELECT: "SELECT d.*, d.comments AS message, coalesce(c.name, d.client_name, '') AS client_name, " +
        '(SELECT count(*) FROM DocorderLines l WHERE l.docorder_id = d.docorder_id) AS num_files, ' +
        'p.name AS portfolio_name FROM Docorders d LEFT JOIN Clients c ON c.client_id = d.client_id LEFT JOIN Portfolios p ON p.portfolio_id = d.portfolio_id',
    ITEM: "SELECT l.*, CASE l.tipo WHEN 2 THEN 'product_primary' WHEN 7 THEN 'product' WHEN 1 THEN 'file' WHEN 5 THEN 'family' WHEN 6 THEN 'portfolio' WHEN 3 THEN 'favorite' ELSE 'catalog' END AS type, " +
        'CASE l.tipo WHEN 2 THEN p.title WHEN 7 THEN r.name WHEN 1 THEN f.name WHEN 5 THEN fa.name WHEN 6 THEN po.name WHEN 3 THEN fv.name ELSE ca.name END AS name, ' +
        "CASE l.tipo WHEN 2 THEN p.miniinfo WHEN 7 THEN r.reference WHEN 1 THEN f.description ELSE '' END AS description, " +
        "CASE l.tipo WHEN 2 THEN p.file WHEN 7 THEN r.photo WHEN 1 THEN f.file ELSE '' END AS photo, CASE l.tipo WHEN 1 THEN f.file ELSE '' END AS file, " +
        'CASE l.tipo WHEN 1 THEN l.element_id ELSE 0 END AS fileId FROM DocorderLines l ' +
        'LEFT JOIN Products p ON l.tipo = 2 AND p.id = l.element_id LEFT JOIN ProductReferences r ON l.tipo = 7 AND r.product_id = l.element_id ' +
        'LEFT JOIN Files f ON l.tipo = 1 AND f.file_id = l.element_id LEFT JOIN Families fa ON l.tipo = 5 AND fa.family_id = l.element_id ' +
        'LEFT JOIN Portfolios po ON l.tipo = 6 AND po.portfolio_id = l.element_id LEFT JOIN Favorites fv ON l.tipo = 3 AND fv.favorite_id = l.element_id ' +
        'LEFT JOIN Catalogs ca ON l.tipo = 4 AND ca.catalog_id = l.element_id',
    /** Item type ids of the app (OutboxItem.TYPE_ID_OUTBOX_ITEM_*). */
    TYPES: { product_primary: 2, product: 7, file: 1, favorite: 3, catalog: 4, family: 5, portfolio: 6 },

    /** Outboxes with recipients and portfolio (t: transaction), fn(list). */
    complete: function (t, rows, fn) {
        if (!rows.length) { fn(rows); return; }
        var ids = [], byId = {}, i;
        for (i = 0; i < rows.length; i++) {
            var d = rows[i];
            ids.push(d.docorder_id); byId[d.docorder_id] = d;
            d.user_cc = d.user_cc === 1; d.without_prices = d.without_prices === 1; d.recipients = [];
            d.portfolio = { portfolio_id: d.portfolio_id || 0, name: d.portfolio_name || '', active: true, visited_contents: '' };
            delete d.portfolio_name;
        }
        t.sql('SELECT * FROM DocorderRecipients WHERE docorder_id IN ' + Core.inList(ids) + ' ORDER BY id', ids, function (recs) {
            for (var j = 0; j < recs.length; j++) {
                var r = recs[j];
                if (r.user_cc) { byId[r.docorder_id].user_cc = true; continue; }
                byId[r.docorder_id].recipients.push({ client_contact_id: r.contact_id, name: r.name, email: r.email, num_opened: r.num_opened, opened_at: r.opened_at, last_opened_at: r.opened_at });
            }
            fn(rows);
        });
    },

    get: function (id, fn) {
        var out = {};
        Core.tx(function (t) {
            t.sql(CoreDocs.SELECT + ' WHERE d.docorder_id = ?', [Core.num(id)], function (rows) { CoreDocs.complete(t, rows, function (l) { out = l[0] || {}; }); });
        }, function () { fn(out); }, true);
    },

    /** Recipients come as [{contact_id1, name1, email1}, {contact_id2, ...}]. */
    recipients: function (t, id, list) {
        t.sql('DELETE FROM DocorderRecipients WHERE docorder_id = ? AND user_cc = 0', [id]);
        for (var i = 0; i < list.length; i++) {
            var r = list[i], c = 0, n = '', e = '';
            for (var k in r) {
                if (!r.hasOwnProperty(k)) continue;
                if (/^contact_id/.test(k) || k === 'client_contact_id') c = Core.num(r[k]);
                else if (/^name/.test(k)) n = String(r[k] || '');
                else if (/^email/.test(k)) e = String(r[k] || '');
            }
            if (e || c) t.sql('INSERT INTO DocorderRecipients (docorder_id, email, name, contact_id) VALUES (?,?,?,?)', [id, e, n, c]);
        }
    },

    /** Lines come as [{product_primary_id: x} | {file_id: x} | {family_id: x} ...]. */
    lines: function (t, id, list) {
        for (var i = 0; i < list.length; i++) {
            var l = list[i], tipo = 0, el = 0;
            for (var k in CoreDocs.TYPES) if (CoreDocs.TYPES.hasOwnProperty(k) && l.hasOwnProperty(k + '_id')) { tipo = CoreDocs.TYPES[k]; el = Core.num(l[k + '_id']); break; }
            if (!tipo && l.element_id) { tipo = Core.num(l.tipo) || 2; el = Core.num(l.element_id); }
            if (tipo && el) t.sql('INSERT INTO DocorderLines (docorder_id, element_id, tipo) SELECT ?, ?, ? WHERE NOT EXISTS ' +
                '(SELECT 1 FROM DocorderLines WHERE docorder_id = ? AND element_id = ? AND tipo = ?)', [id, el, tipo, id, el, tipo]);
        }
    },

    /** Saves an outbox from the app's JSON (docorder_id 0 or missing makes a new one). fn(outbox). */
    save: function (json, fn) {
        var d = Core.arg(json), s = Core.session(), row = {};
        var keys = ['docorder_id', 'client_id', 'client_name', 'contact_id', 'subject', 'comments', 'inner_notes', 'status', 'expiration_date', 'without_prices', 'task_status_history_id', 'portfolio_id'];
        for (var i = 0; i < keys.length; i++) if (d.hasOwnProperty(keys[i])) row[keys[i]] = typeof d[keys[i]] === 'boolean' ? (d[keys[i]] ? 1 : 0) : d[keys[i]];
        if (!Core.num(row.docorder_id)) {
            delete row.docorder_id;
            row.user_id = Core.num(s.user_id); row.token = Core.token('do'); row.status = row.status || 1;
            if (!Core.num(row.expiration_date)) row.expiration_date = Core.now() + 30 * 86400;
        }
        row.is_updated = 1;
        Core.save('Docorders', 'docorder_id', row, function (saved) {
            Core.tx(function (t) {
                if (d.recipients !== undefined) CoreDocs.recipients(t, saved.docorder_id, Core.list(d.recipients));
                if (d.user_cc !== undefined) {
                    t.sql('DELETE FROM DocorderRecipients WHERE docorder_id = ? AND user_cc = 1', [saved.docorder_id]);
                    if (d.user_cc === true || d.user_cc === 1) t.sql('INSERT INTO DocorderRecipients (docorder_id, email, user_cc) VALUES (?, ?, 1)', [saved.docorder_id, '']);
                }
                if (d.lines !== undefined) CoreDocs.lines(t, saved.docorder_id, Core.list(d.lines));
            }, function () { CoreDocs.get(saved.docorder_id, fn); });
        });
    },

    count: function (id, countCb) {
        Core.q('SELECT count(*) AS n FROM DocorderLines WHERE docorder_id = ?', [Core.num(id)], function (rows) { Core.reply(countCb, rows[0].n); });
    }
};

var ProductViewModule = {
    clicks: {
        docorder: {
            CreateNewDocorder: function (clientId, cb) {
                CoreDocs.save({ client_id: Core.num(clientId) }, function (d) { Core.reply(cb, d); });
            },

            getDocOrder: function (id, cb) {
                CoreDocs.get(id, function (d) { Core.reply(cb, d); });
            },

            setDocOrder: function (json, cb) {
                CoreDocs.save(json, function (d) { Core.reply(cb, d); });
            },

            deleteDocOrder: function (id, cb) {
                Core.tx(function (t) {
                    t.sql('DELETE FROM DocorderLines WHERE docorder_id = ?', [Core.num(id)]);
                    t.sql('DELETE FROM DocorderRecipients WHERE docorder_id = ?', [Core.num(id)]);
                    t.sql('DELETE FROM Docorders WHERE docorder_id = ?', [Core.num(id)]);
                }, function () { Core.reply(cb, '1'); });
            },

            /** The active outbox that items are added to: only open (unsent) outboxes. */
            activateDocOrder: function (id, cb) {
                CoreDocs.get(id, function (d) {
                    if (!d.docorder_id || d.status === 2) { Core.reply(cb, { error_code: 1, message: d.docorder_id ? 'The outbox was already sent' : 'Outbox not found' }); return; }
                    Core.setState('active_docorder', String(d.docorder_id), function () { Core.reply(cb, d); });
                });
            },

            deactivateDocOrder: function (cb) {
                Core.setState('active_docorder', '', function () { Core.reply(cb, '{}'); });
            },

            /** Adds items ([{product_primary_id}|{file_id}|...]) to an outbox; 0 opens a new active one. */
            addDocLines: function (id, items, cb, countCb) {
                var list = Core.list(Core.arg(items, []));
                var add = function (docId) {
                    Core.tx(function (t) { CoreDocs.lines(t, docId, list); }, function (err) {
                        Core.reply(cb, err ? 'false' : 'true');
                        CoreDocs.count(docId, countCb);
                    });
                };
                if (Core.num(id)) { add(Core.num(id)); return; }
                Core.getState('active_client', function (client) {
                    CoreDocs.save({ client_id: Core.num(client) }, function (d) {
                        Core.setState('active_docorder', String(d.docorder_id), function () {
                            try { brasaRex.setActiveDocOrder(Core.str(d)); } catch (e) { Core.log('setActiveDocOrder: ' + e); }
                            add(d.docorder_id);
                        });
                    });
                });
            },

            /** Outboxes of the user by search, client, status and dates. */
            getDocOrders: function (filter, offset, limit, cb, countCb) {
                var f = Core.arg(filter), w = ' WHERE 1 = 1', p = [], out = [], total = 0;
                if (Core.num(f.user_id)) { w += ' AND d.user_id = ?'; p.push(Core.num(f.user_id)); }
                if (Core.num(f.client_id)) { w += ' AND d.client_id = ?'; p.push(Core.num(f.client_id)); }
                var st = Core.ids(Core.arg(f.status, []));
                if (st.length) { w += ' AND d.status IN ' + Core.inList(st); p = p.concat(st); }
                var groups = Core.list(f.client_types);
                for (var g = 0; g < groups.length; g++) {
                    var vals = Core.ids(groups[g].values);
                    if (vals.length) { w += ' AND d.client_id IN (SELECT client_id FROM ClientTypeLinks WHERE client_type_id IN ' + Core.inList(vals) + ')'; p = p.concat(vals); }
                }
                if (Core.num(f.order_date)) { w += ' AND d.orderdate >= ?'; p.push(Core.num(f.order_date)); }
                if (Core.num(f.order_date_end)) { w += ' AND d.orderdate <= ?'; p.push(Core.num(f.order_date_end)); }
                if (Core.num(f.expiration_date)) { w += ' AND d.expiration_date >= ?'; p.push(Core.num(f.expiration_date)); }
                if (Core.num(f.expiration_date_end)) { w += ' AND d.expiration_date <= ?'; p.push(Core.num(f.expiration_date_end)); }
                if (f.is_read !== undefined) w += Core.num(f.is_read) ? ' AND d.num_opened > 0' : ' AND d.num_opened = 0';
                if (f.search) { w += ' AND (d.subject LIKE ? OR c.name LIKE ? OR d.comments LIKE ?)'; p.push('%' + f.search + '%', '%' + f.search + '%', '%' + f.search + '%'); }
                var sort = String(f.sort || 'DESC').toUpperCase() === 'ASC' ? 'ASC' : 'DESC';
                Core.tx(function (t) {
                    t.sql('SELECT count(*) AS n FROM Docorders d LEFT JOIN Clients c ON c.client_id = d.client_id' + w, p, function (rows) { total = rows[0].n; });
                    t.sql(Core.page(CoreDocs.SELECT + w + ' ORDER BY coalesce(nullif(d.orderdate, 0), 9999999999) ' + sort + ', d.docorder_id ' + sort, offset, limit), p, function (rows) {
                        CoreDocs.complete(t, rows, function (l) { out = l; });
                    });
                }, function () { Core.reply(countCb, total); Core.reply(cb, out); }, true);
            },

            getDocLines: function (id, offset, limit, cb, countCb) {
                var out = [], total = 0;
                Core.tx(function (t) {
                    t.sql('SELECT count(*) AS n FROM DocorderLines WHERE docorder_id = ?', [Core.num(id)], function (rows) { total = rows[0].n; });
                    t.sql(Core.page(CoreDocs.ITEM + ' WHERE l.docorder_id = ? ORDER BY l.docline_id', offset, limit), [Core.num(id)], function (rows) { out = rows; });
                }, function () { Core.reply(cb, out); Core.reply(countCb, total); }, true);
            },

            /** Items sent to a client in earlier outboxes. */
            getDocLinesHist: function (filter, offset, limit, cb, countCb) {
                var f = Core.arg(filter), out = [], total = 0, w = ' WHERE l.docorder_id IN (SELECT docorder_id FROM Docorders WHERE client_id = ? AND status = 2)';
                Core.tx(function (t) {
                    t.sql('SELECT count(*) AS n FROM DocorderLines l' + w, [Core.num(f.client_id)], function (rows) { total = rows[0].n; });
                    t.sql(Core.page(CoreDocs.ITEM + w + ' ORDER BY l.docline_id DESC', offset, limit), [Core.num(f.client_id)], function (rows) { out = rows; });
                }, function () { Core.reply(cb, out); Core.reply(countCb, total); }, true);
            },

            delDocLine: function (id, itemId, cb, countCb) {
                Core.q('DELETE FROM DocorderLines WHERE docorder_id = ? AND (docline_id = ? OR element_id = ?)', [Core.num(id), Core.num(itemId), Core.num(itemId)], function () {
                    Core.reply(cb, '1');
                    CoreDocs.count(id, countCb);
                });
            },

            delDocLines: function (id, cb, countCb) {
                Core.q('DELETE FROM DocorderLines WHERE docorder_id = ?', [Core.num(id)], function () {
                    Core.reply(cb, '1');
                    CoreDocs.count(id, countCb);
                });
            },

            /** Creates and sends an outbox in one step (share popup): {} or {error_code}. */
            sendDocOrder: function (json, cb) {
                var d = Core.arg(json);
                if (!Core.list(d.recipients).length) { Core.reply(cb, { error_code: 1 }); return; }
                d.docorder_id = 0;
                CoreDocs.save(d, function (saved) {
                    Core.q('UPDATE Docorders SET status = 2, orderdate = ? WHERE docorder_id = ?', [Core.now(), saved.docorder_id], function (r, err) {
                        Core.reply(cb, err ? { error_code: 1 } : { docorder_id: saved.docorder_id });
                    });
                });
            },

            getDocorderPortfolioStats: function (id, portfolioId, cb) {
                CorePortfolios.stats(Core.num(portfolioId), Core.num(id), function (s) { Core.reply(cb, s); });
            }
        },

        docsend: {
            /** Sends an outbox: it needs recipients and items; status 2 and the send date. */
            submit: function (id, unused, cb) {
                Core.q('SELECT (SELECT count(*) FROM DocorderRecipients WHERE docorder_id = ? AND user_cc = 0) AS r, (SELECT count(*) FROM DocorderLines WHERE docorder_id = ?) AS l',
                    [Core.num(id), Core.num(id)], function (rows) {
                        if (!rows.length || !rows[0].r || !rows[0].l) { Core.reply(cb, '0'); return; }
                        Core.q('UPDATE Docorders SET status = 2, orderdate = ?, is_updated = 1 WHERE docorder_id = ?', [Core.now(), Core.num(id)], function () { Core.reply(cb, '1'); });
                    });
            }
        }
    }
};

var CorePortfolios = {
    SELECT: "SELECT p.*, l.language AS l_name, l.code AS l_code FROM Portfolios p LEFT JOIN Languages l ON l.language_id = p.language_id",

    /** Portfolios with language, clients, families and counts (t: transaction), fn(list). */
    complete: function (t, rows, fn) {
        if (!rows.length) { fn(rows); return; }
        var ids = [], byId = {}, i;
        for (i = 0; i < rows.length; i++) {
            var p = rows[i];
            ids.push(p.portfolio_id); byId[p.portfolio_id] = p;
            p.language = { language_id: p.language_id, language: p.l_name || '', code: p.l_code || '' };
            p.active = p.active === 1; p.is_public = p.is_public === 1; p.custom = p.custom === 1;
            p.clients = []; p.families = []; p.entity_count = []; p.additional_sections = [];
            delete p.l_name; delete p.l_code;
        }
        t.sql('SELECT pc.portfolio_id, c.client_id, c.name, c.code, c.email, c.photo FROM PortfolioClients pc JOIN Clients c ON c.client_id = pc.client_id ' +
            'WHERE pc.portfolio_id IN ' + Core.inList(ids), ids, function (r) {
            for (var j = 0; j < r.length; j++) byId[r[j].portfolio_id].clients.push({ client_id: r[j].client_id, name: r[j].name, code: r[j].code, email: r[j].email, photo: r[j].photo });
        });
        t.sql('SELECT pf.*, f.name, f.token, f.file, f.searchable, (SELECT count(*) FROM PortfolioProducts pp WHERE pp.portfolio_id = pf.portfolio_id AND pp.family_id = pf.family_id) AS total ' +
            'FROM PortfolioFamilies pf JOIN Families f ON f.family_id = pf.family_id WHERE pf.portfolio_id IN ' + Core.inList(ids) + ' ORDER BY pf.sort, f.position', ids, function (r) {
            for (var j = 0; j < r.length; j++) {
                var fam = { family_id: r[j].family_id, name: r[j].name, token: r[j].token, file: r[j].file, searchable: r[j].searchable === 1, type: r[j].type,
                    show_all: r[j].is_show_all === 1, hidden: r[j].is_hidden === 1, sort: r[j].sort, total: r[j].total };
                byId[r[j].portfolio_id].families.push(fam);
                byId[r[j].portfolio_id].entity_count.push(fam);
            }
            fn(rows);
        });
    },

    get: function (id, fn) {
        var out = {};
        Core.tx(function (t) {
            t.sql(CorePortfolios.SELECT + ' WHERE p.portfolio_id = ?', [Core.num(id)], function (rows) {
                CorePortfolios.complete(t, rows, function (l) { out = l[0] || {}; if (out.portfolio_id) CorePortfolios.products(t, out); });
            });
        }, function () { fn(out); }, true);
    },

    /** The products of each family of a portfolio (t: transaction). */
    products: function (t, portfolio) {
        CoreProducts.context(t, {}, 0, function (ctx) {
            t.sql('SELECT p.*, ff.name AS family_name, pp.family_id AS portfolio_family FROM PortfolioProducts pp JOIN Products p ON p.id = pp.product_primary_id ' +
                'LEFT JOIN Families ff ON ff.family_id = p.family_id WHERE pp.portfolio_id = ? ORDER BY p.position', [portfolio.portfolio_id], function (rows) {
                CoreProducts.primaries(t, ctx, rows, function (list) {
                    for (var i = 0; i < portfolio.families.length; i++) {
                        var fam = portfolio.families[i];
                        fam.products = [];
                        for (var j = 0; j < list.length; j++) if (list[j].portfolio_family === fam.family_id) fam.products.push(list[j]);
                    }
                });
            });
        });
    },

    /** Families of a portfolio step with their products (type: 1 main, 3 corporate, 2 additional). */
    familiesStep: function (portfolioId, familyIds, type, cb) {
        var out = [];
        Core.tx(function (t) {
            CoreProducts.context(t, {}, 0, function (ctx) {
                var where = familyIds.length ? 'f.family_id IN ' + Core.inList(familyIds) :
                    (type === 3 ? 'f.family_id IN (SELECT family_id FROM Families WHERE parent_id = 0 AND sellable = 0)' : 'f.parent_id = 0');
                t.sql('SELECT f.* FROM Families f WHERE ' + where + ' ORDER BY f.position', familyIds, function (fams) {
                    for (var i = 0; i < fams.length; i++) {
                        (function (f) {
                            var fam = { family_id: f.family_id, name: f.name, token: f.token, file: f.file, searchable: f.searchable === 1, type: type, show_all: false, hidden: false, sort: 0 };
                            out.push(fam);
                            CoreProducts.familyTree(t, [f.family_id], function (tree) {
                                t.sql('SELECT p.*, ff.name AS family_name, (pp.product_primary_id IS NOT NULL) AS sel FROM Products p LEFT JOIN Families ff ON ff.family_id = p.family_id ' +
                                    'LEFT JOIN PortfolioProducts pp ON pp.product_primary_id = p.id AND pp.portfolio_id = ? WHERE p.family_id IN ' + Core.inList(tree) + ' ORDER BY p.position',
                                    [Core.num(portfolioId)].concat(tree), function (rows) {
                                        CoreProducts.primaries(t, ctx, rows, function (list) {
                                            for (var j = 0; j < list.length; j++) { list[j].selected = list[j].sel === 1 || !Core.num(portfolioId); list[j].portfolio_family_id = f.family_id; }
                                            fam.products = list;
                                            fam.total = list.length;
                                        });
                                    });
                            });
                        })(fams[i]);
                    }
                });
            });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Related products (by relation type) of the given products. */
    related: function (productIds, typeIds, fn) {
        var out = [];
        Core.tx(function (t) {
            CoreProducts.context(t, {}, 0, function (ctx) {
                var w = ' WHERE r.product_primary_id IN ' + Core.inList(productIds), p = productIds.slice();
                if (typeIds.length) { w += ' AND r.relation_type IN ' + Core.inList(typeIds); p = p.concat(typeIds); }
                t.sql('SELECT DISTINCT p.*, r.relation_type, r.relation_name, r.product_primary_id AS main_product_primary_id, f.name AS family_name FROM Related r ' +
                    'JOIN Products p ON p.id = r.related_id LEFT JOIN Families f ON f.family_id = p.family_id' + w + ' ORDER BY r.relation_type, p.position', p, function (rows) {
                    CoreProducts.primaries(t, ctx, rows, function (list) { out = list; });
                });
            });
        }, function () { fn(out); }, true);
    },

    stats: function (portfolioId, docorderId, fn) {
        var w = ' WHERE portfolio_id = ?', p = [portfolioId];
        Core.q('SELECT count(*) AS entries, count(DISTINCT coalesce(nullif(product_primary_id, 0), -file_id)) AS entities, min(created_at) AS first, max(created_at) AS last FROM Tracking' + w, p, function (rows) {
            Core.q('SELECT count(*) AS n FROM PortfolioProducts WHERE portfolio_id = ?', [portfolioId], function (tot) {
                var r = rows[0] || {}, n = tot[0] ? tot[0].n : 0, now = Core.now();
                fn({
                    total_entries: r.entries || 0, accessed_entities: r.entities || 0,
                    accessed_entities_percentual: n ? Math.round(1000 * (r.entities || 0) / n) / 10 : 0,
                    first_entry_date: r.first || 0, first_entry_days_from: r.first ? Math.floor((now - r.first) / 86400) : 0,
                    last_entry_date: r.last || 0, last_entry_days_from: r.last ? Math.floor((now - r.last) / 86400) : 0
                });
            });
        });
    }
};

var PortFolioModule = {
    ws: {
        getPortfolios: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), s = Core.session(), w = ' WHERE (p.owner_id = ? OR p.is_public = 1)', p = [Core.num(s.user_id)], out = [], total = 0;
            if (f.search) { w += ' AND (p.name LIKE ? OR p.description LIKE ?)'; p.push('%' + f.search + '%', '%' + f.search + '%'); }
            if (Core.num(f.client_id)) { w += ' AND (p.custom = 0 OR p.portfolio_id IN (SELECT portfolio_id FROM PortfolioClients WHERE client_id = ?))'; p.push(Core.num(f.client_id)); }
            if (Core.num(f.active)) w += ' AND p.active = 1';
            if (Core.num(f['private'])) { w += ' AND p.owner_id = ?'; p.push(Core.num(s.user_id)); }
            var order = { description: 'p.description', date: 'p.created_at', language: 'l.language', date_update: 'p.updated_at' }[String(f.order)] || 'p.name';
            var sort = String(f.sort || 'ASC').toUpperCase() === 'DESC' ? 'DESC' : 'ASC';
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n FROM Portfolios p' + w, p, function (rows) { total = rows[0].n; });
                t.sql(Core.page(CorePortfolios.SELECT + w + ' ORDER BY ' + order + ' ' + sort, offset, limit), p, function (rows) {
                    CorePortfolios.complete(t, rows, function (l) { out = l; });
                });
            }, function () { Core.reply(cb, out); Core.reply(countCb, total); }, true);
        },

        getPortfolio: function (id, cb) { CorePortfolios.get(id, function (p) { Core.reply(cb, p); }); },

        /** Saves a portfolio with its clients, families and selected products. */
        setPortfolio: function (json, cb) {
            var d = Core.arg(json), s = Core.session();
            var row = { name: d.name, description: d.description, language_id: Core.num(d.language_id) || 1, active: Core.num(d.active), is_public: Core.num(d.is_public),
                custom: Core.num(d.custom), updated_at: Core.now(), is_updated: 1 };
            if (Core.num(d.portfolio_id)) row.portfolio_id = Core.num(d.portfolio_id);
            else { row.token = d.token || Core.token('pf'); row.owner_id = Core.num(d.owner_id) || Core.num(s.user_id); row.created_at = Core.now(); }
            Core.q('SELECT portfolio_id FROM Portfolios WHERE token = ?', [String(d.token || '')], function (ex) {
                if (ex.length && !row.portfolio_id) { row.portfolio_id = ex[0].portfolio_id; delete row.created_at; }
                Core.save('Portfolios', 'portfolio_id', row, function (saved) {
                    var id = saved.portfolio_id, fams = Core.list(d.families).concat(Core.list(d.additional_families));
                    Core.tx(function (t) {
                        t.sql('DELETE FROM PortfolioClients WHERE portfolio_id = ?', [id]);
                        if (Core.num(d.client_id)) t.sql('INSERT INTO PortfolioClients (portfolio_id, client_id) VALUES (?, ?)', [id, Core.num(d.client_id)]);
                        if (fams.length) {
                            t.sql('DELETE FROM PortfolioFamilies WHERE portfolio_id = ?', [id]);
                            t.sql('DELETE FROM PortfolioProducts WHERE portfolio_id = ?', [id]);
                        }
                        for (var i = 0; i < fams.length; i++) {
                            var f = fams[i];
                            t.sql('INSERT INTO PortfolioFamilies (portfolio_id, family_id, type, sort, is_show_all) VALUES (?,?,?,?,?)', [id, Core.num(f.family_id), Core.num(f.type), i, Core.num(f.show_all)]);
                            var prods = Core.list(f.products);
                            for (var j = 0; j < prods.length; j++) {
                                t.sql('INSERT INTO PortfolioProducts (portfolio_id, family_id, product_primary_id, type) VALUES (?,?,?,?)', [id, Core.num(f.family_id), Core.num(prods[j].product_primary_id), Core.num(prods[j].relation_type) || 1]);
                                var rel = Core.list(prods[j].related);
                                for (var k = 0; k < rel.length; k++) t.sql('INSERT INTO PortfolioProducts (portfolio_id, family_id, product_primary_id, type) VALUES (?,?,?,?)',
                                    [id, Core.num(f.family_id), Core.num(rel[k].product_primary_id), Core.num(rel[k].relation_type) || 2]);
                            }
                        }
                    }, function () { CorePortfolios.get(id, function (p) { Core.reply(cb, p); }); });
                });
            });
        },

        inactivatePortfolio: function (id, cb) {
            Core.q('UPDATE Portfolios SET active = 1 - active, updated_at = ?, is_updated = 1 WHERE portfolio_id = ?', [Core.now(), Core.num(id)], function () {
                CorePortfolios.get(id, function (p) { Core.reply(cb, p); });
            });
        },

        duplicatePortfolio: function (id, cb) {
            Core.q('SELECT * FROM Portfolios WHERE portfolio_id = ?', [Core.num(id)], function (rows) {
                if (!rows.length) { Core.reply(cb, {}); return; }
                var p = rows[0], s = Core.session();
                delete p.portfolio_id;
                p.name = p.name + ' (2)'; p.token = Core.token('pf'); p.created_at = Core.now(); p.updated_at = Core.now(); p.owner_id = Core.num(s.user_id); p.is_updated = 1;
                Core.save('Portfolios', 'portfolio_id', p, function (saved) {
                    Core.tx(function (t) {
                        t.sql('INSERT INTO PortfolioFamilies (portfolio_id, family_id, type, sort, is_hidden, is_show_all) SELECT ?, family_id, type, sort, is_hidden, is_show_all FROM PortfolioFamilies WHERE portfolio_id = ?', [saved.portfolio_id, Core.num(id)]);
                        t.sql('INSERT INTO PortfolioProducts (portfolio_id, family_id, product_primary_id, type) SELECT ?, family_id, product_primary_id, type FROM PortfolioProducts WHERE portfolio_id = ?', [saved.portfolio_id, Core.num(id)]);
                        t.sql('INSERT INTO PortfolioClients (portfolio_id, client_id) SELECT ?, client_id FROM PortfolioClients WHERE portfolio_id = ?', [saved.portfolio_id, Core.num(id)]);
                    }, function () { CorePortfolios.get(saved.portfolio_id, function (x) { Core.reply(cb, x); }); });
                });
            });
        },

        /** Activates a portfolio for a visit: the business visit task must exist; answers the portfolio. */
        setActivePortfolio: function (portfolioId, taskId, cb) {
            Core.q('SELECT active FROM Portfolios WHERE portfolio_id = ?', [Core.num(portfolioId)], function (rows) {
                if (!rows.length) { Core.reply(cb, { error_code: 1, message: 'Portfolio not found' }); return; }
                if (rows[0].active !== 1) { Core.reply(cb, { error_code: 2, message: 'The portfolio is not active' }); return; }
                Core.tx(function (t) {
                    t.sql('INSERT OR REPLACE INTO CoreState (key, value) VALUES (?, ?)', ['active_portfolio', String(Core.num(portfolioId))]);
                    if (Core.num(taskId)) t.sql('UPDATE Tasks SET portfolio_id = ?, is_updated = 1 WHERE task_id = ?', [Core.num(portfolioId), Core.num(taskId)]);
                }, function () {
                    CorePortfolios.get(portfolioId, function (p) {
                        if (Core.num(taskId)) CoreTasks.get(taskId, function (task) { p.businessVisitTask = task; p.mode = 1; Core.reply(cb, p); });
                        else { p.mode = 0; Core.reply(cb, p); }
                    });
                });
            });
        },

        deactivatePortfolio: function (portfolioId, cb) {
            Core.setState('active_portfolio', '', function () { Core.reply(cb, '{}'); });
        },

        getFamiliesStep: function (portfolioId, families, cb) {
            CorePortfolios.familiesStep(portfolioId, Core.ids(Core.arg(families, [])), String(cb).indexOf('Additional') >= 0 ? 2 : 1, cb);
        },

        getCorporatedProductsStep: function (portfolioId, cb) {
            CorePortfolios.familiesStep(portfolioId, [], 3, cb);
        },

        /** Additional sections are not part of the data set: an empty list. */
        getAdditionalSectionsStep: function (portfolioId, cb) {
            Core.reply(cb, []);
        },

        /** The products asked for (with their families, by index), each with its related products. */
        getRelatedProductsStep: function (portfolioId, products, parents, families, types, cb) {
            var mains = Core.ids(Core.arg(products, [])), fams = Core.ids(Core.arg(families, []));
            CorePortfolios.related(mains.concat(Core.ids(Core.arg(parents, []))), Core.ids(Core.arg(types, [])), function (list) {
                var out = [];
                for (var i = 0; i < mains.length; i++) {
                    var main = { id: String(mains[i]), product_primary_id: mains[i], portfolio_family_id: fams[i] || 0, related: [] };
                    for (var j = 0; j < list.length; j++) if (list[j].main_product_primary_id === mains[i]) main.related.push(list[j]);
                    out.push(main);
                }
                Core.reply(cb, { products: out, filters: [] });
            });
        },

        /** Related products of one product grouped by relation type. */
        getRelatedProductsPP: function (portfolioId, productPrimaryId, cb) {
            CorePortfolios.related([Core.num(productPrimaryId)], [], function (list) {
                var out = [], byType = {};
                for (var i = 0; i < list.length; i++) {
                    var t = byType[list[i].relation_type];
                    if (!t) { t = byType[list[i].relation_type] = { relation_type_id: list[i].relation_type, name: list[i].relation_name, products: [] }; out.push(t); }
                    t.products.push(list[i]);
                }
                Core.reply(cb, out);
            });
        },

        getUserLanguages: function (cb) {
            Core.q('SELECT language_id, language, code FROM Languages ORDER BY language_id', [], function (rows) { Core.reply(cb, rows); });
        },

        /** Orders of a task (project), made from it or from one of its responses: a list of orders. */
        getOrdersByTaskId: function (taskId, cb) {
            Core.q(CoreOrders.SELECT + ' WHERE o.task_id = ? OR o.task_status_history_id IN (SELECT task_status_history_id FROM Responses WHERE task_id = ?) ' +
                'ORDER BY o.date_at DESC', [Core.num(taskId), Core.num(taskId)], function (rows) {
                for (var i = 0; i < rows.length; i++) CoreOrders.order(rows[i]);
                Core.reply(cb, rows);
            });
        },

        /** Most visited products and files of a portfolio (and client). */
        getStats: function (params, cb) {
            var p = Core.arg(params), out = { top_products: [], top_files: [] };
            Core.tx(function (t) {
                CoreProducts.context(t, {}, 0, function (ctx) {
                    t.sql('SELECT p.*, count(*) AS num_views FROM Tracking tr JOIN Products p ON p.id = tr.product_primary_id WHERE (? = 0 OR tr.portfolio_id = ?) AND (? = 0 OR tr.client_id = ?) ' +
                        'GROUP BY p.id ORDER BY num_views DESC LIMIT 10', [Core.num(p.portfolio_id), Core.num(p.portfolio_id), Core.num(p.client_id), Core.num(p.client_id)], function (rows) {
                        CoreProducts.primaries(t, ctx, rows, function (l) { out.top_products = l; });
                    });
                    t.sql('SELECT f.*, count(*) AS num_views FROM Tracking tr JOIN Files f ON f.file_id = tr.file_id WHERE (? = 0 OR tr.portfolio_id = ?) AND (? = 0 OR tr.client_id = ?) ' +
                        'GROUP BY f.file_id ORDER BY num_views DESC LIMIT 10', [Core.num(p.portfolio_id), Core.num(p.portfolio_id), Core.num(p.client_id), Core.num(p.client_id)], function (rows) {
                        out.top_files = CorePortfolios.files(rows);
                    });
                });
            }, function () { Core.reply(cb, out); }, true);
        },

        /** Search over products (type 1) or media files (type 2). */
        getFullSearch: function (filter, cb) {
            var f = Core.arg(filter), text = String(f.text || f.search || ''), out = { products: [], files: [] };
            Core.tx(function (t) {
                if (Core.num(f.type) === 2) {
                    var ft = Core.num(f.file_type, -1);
                    // file types of the filter: 0 all, 1 images, 2 videos, 3 documents (file_type 0 or 3)
                    t.sql("SELECT * FROM Files WHERE (name LIKE ? OR tags LIKE ? OR description LIKE ?)" + (ft === 3 ? ' AND file_type IN (0, 3)' : ft > 0 ? ' AND file_type = ' + ft : '') +
                        (Core.num(f.product_primary_id) ? ' AND product_primary_id = ' + Core.num(f.product_primary_id) : '') + ' ORDER BY name',
                        ['%' + text + '%', '%' + text + '%', '%' + text + '%'], function (rows) { out.files = CorePortfolios.files(rows); });
                } else {
                    CoreProducts.context(t, {}, 0, function (ctx) {
                        var w = CoreProducts.where({ search: text }, [], []);
                        if (Core.num(f.portfolio_id)) { w.where += ' AND p.id IN (SELECT product_primary_id FROM PortfolioProducts WHERE portfolio_id = ?)'; w.params.push(Core.num(f.portfolio_id)); }
                        t.sql('SELECT p.*, ff.name AS family_name FROM Products p LEFT JOIN Families ff ON ff.family_id = p.family_id' + w.where + ' ORDER BY p.title LIMIT 100', w.params, function (rows) {
                            CoreProducts.primaries(t, ctx, rows, function (l) { out.products = l; });
                        });
                    });
                }
            }, function () { Core.reply(cb, out); }, true);
        }
    }
};

CorePortfolios.files = function (rows) {
    for (var i = 0; i < rows.length; i++) {
        var f = rows[i];
        f.share = f.share === 1; f.is_downloadable = f.is_downloadable === 1;
        f.tags = f.tags ? String(f.tags).split(',') : [];
        f.size = Math.round(Core.num(f.size) / 10485.76) / 100; // the app shows documents' size in MB
        f.thumb = f.thumb || f.file;
        f.path = f.path || f.file;
    }
    return rows;
};

var BookModule = {
    getBooks: function (filter, cb) {
        Core.q('SELECT book_id, name, file FROM Books ORDER BY position, name', [], function (rows) {
            for (var i = 0; i < rows.length; i++) rows[i].chapters = [];
            Core.reply(cb, rows);
        });
    },

    /** A book with its chapter tree; chapter products filtered by the products filter state. */
    getBook: function (filterState, bookId, clientId, orderId, cb) {
        var f = Core.arg(filterState), book = {};
        if (typeof f === 'string') f = {};
        CoreSession.book = true;
        Core.tx(function (t) {
            CoreProducts.context(t, { client_id: clientId }, orderId, function (ctx) {
                t.sql('SELECT book_id, name, file FROM Books WHERE book_id = ?', [Core.num(bookId)], function (rows) {
                    if (!rows.length) return;
                    book = rows[0];
                    book.chapters = [];
                    t.sql('SELECT * FROM BookChapters WHERE book_id = ? ORDER BY parent_book_chapter_id, position', [book.book_id], function (chs) {
                        var byId = {}, i;
                        for (i = 0; i < chs.length; i++) { chs[i].productos = []; chs[i].child = []; byId[chs[i].book_chapter_id] = chs[i]; }
                        for (i = 0; i < chs.length; i++) {
                            if (chs[i].parent_book_chapter_id && byId[chs[i].parent_book_chapter_id]) byId[chs[i].parent_book_chapter_id].child.push(chs[i]);
                            else book.chapters.push(chs[i]);
                        }
                        var attrs = Core.list(f.filters_input), ids = [];
                        for (i = 0; i < chs.length; i++) ids.push(chs[i].book_chapter_id);
                        var w = CoreProducts.where({ search: f.search }, attrs, []);
                        t.sql('SELECT bcp.book_chapter_id, r.product_primary_id, r.product_id FROM BookChapterProducts bcp JOIN ProductReferences r ON r.product_id = bcp.product_id ' +
                            'JOIN Products p ON p.id = r.product_primary_id' + w.where + ' AND bcp.book_chapter_id IN ' + Core.inList(ids) + ' ORDER BY bcp.position', w.params.concat(ids), function (links) {
                            var pps = [];
                            for (var j = 0; j < links.length; j++) if (pps.indexOf(links[j].product_primary_id) < 0) pps.push(links[j].product_primary_id);
                            CoreProducts.references(t, ctx, pps, function (refs) {
                                var byRef = {};
                                for (var k = 0; k < refs.length; k++) byRef[refs[k].product_id] = refs[k];
                                for (var m = 0; m < links.length; m++) if (byRef[links[m].product_id]) byId[links[m].book_chapter_id].productos.push(byRef[links[m].product_id]);
                            });
                            // a chapter's media (images, videos) and documents: the files of its products and of their families
                            var chapterOf = {};
                            for (var n = 0; n < links.length; n++) (chapterOf[links[n].product_primary_id] = chapterOf[links[n].product_primary_id] || []).push(links[n].book_chapter_id);
                            t.sql('SELECT f.*, p.id AS pp FROM Files f JOIN Products p ON f.product_primary_id = p.id OR f.family_id = p.family_id ' +
                                'OR f.family_id = (SELECT parent_id FROM Families WHERE family_id = p.family_id) WHERE p.id IN ' + Core.inList(pps) + ' ORDER BY f.position, f.file_id', pps, function (files) {
                                for (var q = 0; q < files.length; q++) {
                                    var chapterIds = chapterOf[files[q].pp] || [];
                                    for (var c = 0; c < chapterIds.length; c++) {
                                        var ch = byId[chapterIds[c]], list = files[q].file_type === 1 || files[q].file_type === 2 ? 'media' : 'documents';
                                        ch[list] = ch[list] || [];
                                        var seen = false;
                                        for (var e = 0; e < ch[list].length; e++) if (ch[list][e].file_id === files[q].file_id) seen = true;
                                        if (!seen) ch[list].push(CorePortfolios.files([JSON.parse(JSON.stringify(files[q]))])[0]);
                                    }
                                }
                            });
                        });
                    });
                });
            });
        }, function () { Core.reply(cb, book); }, true);
    }
};
