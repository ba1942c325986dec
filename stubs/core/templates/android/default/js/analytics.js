/*
 * Stand-in for the app's JavaScript core (stubs/core): the dashboard figures (sales by month, by
 * family, per client, commercial summary, yearly balance, client and visit indicators, purchase
 * history, outbox top ten), computed from the orders, targets, tasks, clients and outboxes.
 * Sales are the lines of sent/closed orders (status 2, 3, 8).
 */
var CoreAnalytics = {
    MONTHS: ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August', 'September', 'October', 'November', 'December'],
    SOLD: 'o.status_id IN (2, 3, 8)',

    year: function (f) { return Core.num(f && f.year) || new Date().getFullYear(); },

    pct: function (a, b) { return b ? Math.round(1000 * (a - b) / b) / 10 : 0; },

    /** Sales per year and month, or per day of the given month: fn(map["y-m"] (or ["y-d"]) = {total, items, orders}). */
    monthly: function (t, where, params, fn, month) {
        var byDay = Core.num(month) > 0;
        t.sql("SELECT CAST(strftime('%Y', o.date_at, 'unixepoch') AS INTEGER) AS y, CAST(strftime('" + (byDay ? '%d' : '%m') + "', o.date_at, 'unixepoch') AS INTEGER) AS m, " +
            'sum(l.line_price) AS total, sum(l.product_units) AS items, count(DISTINCT o.product_order_id) AS orders FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id ' +
            'LEFT JOIN ProductReferences r ON r.product_id = l.product_id LEFT JOIN Products p ON p.id = r.product_primary_id WHERE ' + CoreAnalytics.SOLD + where +
            (byDay ? " AND CAST(strftime('%m', o.date_at, 'unixepoch') AS INTEGER) = " + Core.num(month) : '') + ' GROUP BY y, m',
            params, function (rows) {
                var map = {};
                for (var i = 0; i < rows.length; i++) map[rows[i].y + '-' + rows[i].m] = rows[i];
                fn(map);
            });
    },

    /** Rows of the months of the year, or of the days of the given month (targets and visits are monthly). */
    rows: function (map, targets, visits, year, month) {
        var out = [], acc = 0, accLy = 0, accT = 0, days = new Date(year, Core.num(month), 0).getDate();
        for (var m = 1; m <= (month ? days : 12); m++) {
            var c = map[year + '-' + m] || {}, l = map[(year - 1) + '-' + m] || {}, tg = targets[m] || 0;
            var total = Core.money(c.total || 0), ly = Core.money(l.total || 0);
            acc += total; accLy += ly; accT += tg;
            out.push({
                name: month ? String(m) : CoreAnalytics.MONTHS[m - 1], year: year, month: month || m, day: month ? m : 0, trimestre: Math.ceil(m / 3), cuatrimestre: Math.ceil(m / 4), rowType: 0, type_id: 0,
                facturacion: total, facturacion_items: c.items || 0, sumas: total, sumas_items: c.items || 0, restas: 0, restas_items: 0,
                abonos: 0, abonos_items: 0, total: total, total_items: c.items || 0, ventas: total,
                objetivos: tg, objetivos_items: 0, ly: ly, items_ly: l.items || 0, year_ly: year - 1, facturacion_ly: ly, total_ly: ly,
                dif_target: Core.money(total - tg), dif_ly: Core.money(total - ly), dif_per_target: CoreAnalytics.pct(total, tg), dif_per_ly: CoreAnalytics.pct(total, ly),
                accumulated: Core.money(acc), accumulated_ly: Core.money(accLy), visitas: visits[m] || 0, visitas_ly: 0,
                symbol_left: '', symbol_right: ' €'
            });
        }
        return out;
    },

    /** Sums rows into one (differences and percentages computed again on the sums). */
    sum: function (rows, row) {
        var keys = ['facturacion', 'facturacion_items', 'sumas', 'sumas_items', 'total', 'total_items', 'ventas', 'objetivos', 'ly', 'items_ly', 'facturacion_ly', 'total_ly', 'visitas'];
        for (var k = 0; k < keys.length; k++) {
            row[keys[k]] = 0;
            for (var i = 0; i < rows.length; i++) row[keys[k]] += rows[i][keys[k]] || 0;
            if (keys[k].indexOf('items') < 0 && keys[k] !== 'visitas') row[keys[k]] = Core.money(row[keys[k]]);
        }
        var last = rows[rows.length - 1] || {};
        row.year = last.year; row.year_ly = last.year_ly; row.accumulated = last.accumulated; row.accumulated_ly = last.accumulated_ly;
        row.dif_target = Core.money(row.total - row.objetivos); row.dif_ly = Core.money(row.total - row.ly);
        row.dif_per_target = CoreAnalytics.pct(row.total, row.objetivos); row.dif_per_ly = CoreAnalytics.pct(row.total, row.ly);
        row.restas = 0; row.abonos = 0; row.type_id = 0; row.symbol_left = ''; row.symbol_right = ' €';
        return row;
    },

    /** The rows of the period type asked for (filter_type 1 quarters, 2 four-month periods, else as given) and a last row with the totals. */
    periods: function (rows, f) {
        var type = Core.num(f.filter_type), size = type === 1 ? 3 : type === 2 ? 4 : 0, out = rows;
        if (size) {
            out = [];
            for (var i = 0; i < rows.length; i += size) {
                var part = rows.slice(i, i + size);
                out.push(CoreAnalytics.sum(part, { name: '', month: part[0].month, day: 0, trimestre: part[0].trimestre, cuatrimestre: part[0].cuatrimestre, rowType: 0 }));
            }
        }
        out.push(CoreAnalytics.sum(out, { name: 'Total', month: 0, day: 0, rowType: 0 }));
        return out;
    },

    /** Month of the monthly (daily rows) view, 0 for the others. */
    month: function (f) {
        return Core.num(f.filter_type) === 3 ? (Core.num(f.month) || new Date().getMonth() + 1) : 0;
    },

    /** Filters offered by the sales screens: zones and client relation. */
    filters: function (t, fn) {
        t.sql('SELECT zone_id, name FROM Zones ORDER BY name', [], function (rows) {
            var zones = [];
            for (var i = 0; i < rows.length; i++) zones.push({ name: rows[i].name, value: String(rows[i].zone_id), selected: false });
            fn([{ name: 'zones_filter', items: zones }]);
        });
    },

    common: function (t, out) {
        CoreAnalytics.filters(t, function (f) { out.filters = f; });
        t.sql('SELECT g.*, v.client_type_id, v.name AS value_name, v.level, 0 AS sel FROM ClientTypeGroups g LEFT JOIN ClientTypeValues v ON v.client_type_group_id = g.client_type_group_id ' +
            'ORDER BY g.client_type_group_id, v.client_type_id', [], function (rows) { out.client_types = CoreClients.types(rows); });
        t.sql('SELECT user_id, name FROM Users ORDER BY name', [], function (rows) {
            for (var i = 0; i < rows.length; i++) rows[i].selected = String(rows[i].user_id) === String(Core.session().user_id);
            out.users = rows;
        });
    },

    clientWhere: function (f) {
        var w = '', p = [];
        if (Core.num(f.client_id)) { w += ' AND o.client_id = ?'; p.push(Core.num(f.client_id)); }
        var users = Core.ids(f.users || f.user_id);
        if (users.length) { w += ' AND o.user_id IN ' + Core.inList(users); p = p.concat(users); }
        var types = Core.ids(f.client_types_filter);
        // a client of one of the chosen values of each client type group chosen
        if (types.length) {
            w += ' AND o.client_id IN (SELECT l2.client_id FROM ClientTypeLinks l2 JOIN ClientTypeValues v2 ON v2.client_type_id = l2.client_type_id WHERE l2.client_type_id IN ' + Core.inList(types) +
                ' GROUP BY l2.client_id HAVING count(DISTINCT v2.client_type_group_id) = (SELECT count(DISTINCT client_type_group_id) FROM ClientTypeValues WHERE client_type_id IN ' + Core.inList(types) + '))';
            p = p.concat(types, types);
        }
        var zones = Core.ids(f.zones_filter);
        if (zones.length) { w += ' AND o.client_id IN (SELECT client_id FROM Clients WHERE zone_id IN ' + Core.inList(zones) + ')'; p = p.concat(zones); }
        return { where: w, params: p };
    },

    /** The request's client type and zone filters (clientWhere's) and its relation filter (1 direct, 2 indirect clients) on the clients c. */
    clientsOf: function (f) {
        var w = CoreAnalytics.clientWhere({ client_types_filter: f.client_types_filter, zones_filter: f.zones_filter }), relation = Core.ids(f.client_relation_filter)[0];
        if (relation) { w.where += ' AND o.is_distributor = ?'; w.params.push(relation === 2 ? 1 : 0); }
        return { where: ' AND c.client_id IN (SELECT o.client_id FROM Clients o WHERE 1 = 1' + w.where + ')', params: w.params };
    },

    targets: function (t, year, fn) {
        var s = Core.session();
        t.sql('SELECT month, sum(amount) AS a FROM Targets WHERE year = ? AND (user_id = ? OR ? = 0) GROUP BY month', [year, Core.num(s.user_id), Core.num(s.user_id)], function (rows) {
            var tg = {};
            for (var i = 0; i < rows.length; i++) tg[rows[i].month] = rows[i].a;
            fn(tg);
        });
    },

    visits: function (t, year, fn) {
        t.sql("SELECT CAST(strftime('%m', date, 'unixepoch') AS INTEGER) AS m, count(*) AS n FROM Tasks WHERE status_id IN (3, 4) AND strftime('%Y', date, 'unixepoch') = ? GROUP BY m",
            [String(year)], function (rows) {
                var v = {};
                for (var i = 0; i < rows.length; i++) v[rows[i].m] = rows[i].n;
                fn(v);
            });
    },

    monthlySales: function (f, cb) {
        var year = CoreAnalytics.year(f), out = { data: [], filters: [], client_types: [], users: [] }, w = CoreAnalytics.clientWhere(f);
        Core.tx(function (t) {
            CoreAnalytics.common(t, out);
            CoreAnalytics.targets(t, year, function (tg) {
                CoreAnalytics.visits(t, year, function (v) {
                    var month = CoreAnalytics.month(f);
                    CoreAnalytics.monthly(t, w.where, w.params, function (map) { out.data = CoreAnalytics.periods(CoreAnalytics.rows(map, month ? {} : tg, month ? {} : v, year, month), f); }, month);
                });
            });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Sales by family and month. */
    combinedSales: function (f, cb) {
        var year = CoreAnalytics.year(f), out = { data: [], filters: [], client_types: [], users: [] }, w = CoreAnalytics.clientWhere(f);
        Core.tx(function (t) {
            CoreAnalytics.common(t, out);
            t.sql('SELECT family_id, name FROM Families WHERE parent_id = 0 ORDER BY position', [], function (fams) {
                for (var i = 0; i < fams.length; i++) {
                    (function (fam) {
                        var parent = { name: fam.name, data: [] };
                        out.data.push(parent);
                        CoreProducts.familyTree(t, [fam.family_id], function (tree) {
                            var month = CoreAnalytics.month(f);
                            CoreAnalytics.monthly(t, w.where + ' AND p.family_id IN ' + Core.inList(tree), w.params.concat(tree), function (map) {
                                parent.data = CoreAnalytics.periods(CoreAnalytics.rows(map, {}, {}, year, month), f);
                            }, month);
                        });
                    })(fams[i]);
                }
            });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Sales of a month (f.year, f.month): one billing row (type 3) per sold order, with its client. */
    salesList: function (f, cb) {
        var year = CoreAnalytics.year(f), w = CoreAnalytics.clientWhere(f), out = [];
        Core.q("SELECT c.name, sum(l.line_price) AS total, sum(l.product_units) AS items FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id " +
            "JOIN Clients c ON c.client_id = o.client_id WHERE " + CoreAnalytics.SOLD + " AND CAST(strftime('%Y', o.date_at, 'unixepoch') AS INTEGER) = ? " +
            "AND CAST(strftime('%m', o.date_at, 'unixepoch') AS INTEGER) = ?" + w.where + ' GROUP BY o.product_order_id ORDER BY o.date_at',
            [year, Core.num(f.month)].concat(w.params), function (rows) {
                for (var i = 0; i < rows.length; i++) {
                    var r = rows[i];
                    out.push({ name: r.name, total: Core.money(r.total), facturacion: Core.money(r.total), total_items: r.items, facturacion_items: r.items,
                        year: year, month: Core.num(f.month), type_id: 3, rowType: 0, symbol_left: '', symbol_right: ' €' });
                }
                Core.reply(cb, out);
            });
    },

    /** Summary tiles: sales of the current month against its target and last year's, the year to date, pending orders and payments, clients, visits. */
    commercialData: function (f, cb) {
        var year = CoreAnalytics.year(f), out = { sales: {}, clients: {}, tasks: {} }, cm = new Date().getMonth() + 1, more = {};
        Core.tx(function (t) {
            CoreAnalytics.targets(t, year, function (tg) {
                CoreAnalytics.monthly(t, '', [], function (map) {
                    var c = map[year + '-' + cm] || {}, l = map[(year - 1) + '-' + cm] || {}, total = c.total || 0, ly = l.total || 0, target = tg[cm] || 0;
                    var acc = 0, accLy = 0, accT = 0, accItems = 0;
                    for (var m = 1; m <= cm; m++) {
                        acc += (map[year + '-' + m] || {}).total || 0; accItems += (map[year + '-' + m] || {}).items || 0;
                        accLy += (map[(year - 1) + '-' + m] || {}).total || 0; accT += tg[m] || 0;
                    }
                    out.sales = {
                        displayUnit: 0, total: Core.money(total), total_items: c.items || 0, facturacion: Core.money(total), facturacion_items: c.items || 0, facturacion_ly: Core.money(ly),
                        suma_resta: Core.money(total), abonos: 0, abonos_items: 0, objetivo: Core.money(target), objetivo_items: 0, objetivo_ly: Core.money(ly), objetivo2: Core.money(target),
                        total_accumulated: Core.money(acc), total_accumulated_items: accItems, accumulated_ly: Core.money(accLy), acc_target: Core.money(accT), acc_target_items: 0, acc_target_ly: Core.money(accLy),
                        cobertura: { displayUnit: 0, objetivo: CoreAnalytics.pct(total, target) + 100, objetivo_ly: CoreAnalytics.pct(total, ly) + 100, objetivo_items: 0, objetivo_items_ly: 0 },
                        dif: { displayUnit: 0, objetivo: Core.money(total - target), objetivo_ly: Core.money(total - ly), objetivo_items: 0, objetivo_items_ly: 0 },
                        actual_cobertura: { displayUnit: 0, objetivo: CoreAnalytics.pct(acc, accT) + 100, objetivo_ly: CoreAnalytics.pct(acc, accLy) + 100, objetivo_items: 0, objetivo_items_ly: 0 },
                        actual_dif: { displayUnit: 0, objetivo: Core.money(acc - accT), objetivo_ly: Core.money(acc - accLy), objetivo_items: 0, objetivo_items_ly: 0 },
                        symbol_left: '', symbol_right: ' €', symbolItems: ' ud'
                    };
                });
            });
            // pending orders (order type 11, the list of the dashboard's pending section) and payment dues still to collect
            t.sql('SELECT sum(l.line_price) AS p, sum(l.product_units) AS i FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id WHERE o.type_id = 11', [], function (rows) {
                more.pendiente = Core.money(rows[0].p || 0); more.pendiente_items = rows[0].i || 0;
            });
            t.sql('SELECT sum(pending) AS p FROM PaymentDues', [], function (rows) { more.cobros = Core.money(rows[0].p || 0); });
            t.sql('SELECT sum(is_prospect = 0 AND is_distributor = 0) AS c, sum(is_prospect = 1) AS p, sum(is_distributor = 1) AS d FROM Clients WHERE active = 1', [], function (rows) {
                out.clients = { num_customers: rows[0].c || 0, num_prospectus: rows[0].p || 0, num_indirects: rows[0].d || 0 };
            });
            CoreAnalytics.taskSummary(t, year, function (s) { out.tasks = s; more.visitas = s.visits_month; });
        }, function () {
            for (var k in more) out.sales[k] = more[k];
            Core.reply(cb, out);
        }, true);
    },

    /** Visits (reported or closed tasks) of the year and month, top client and last visit; of one client when clientId is given. */
    taskSummary: function (t, year, fn, clientId) {
        var s = { visits_year: '0', visits_month: 0, visited_customers_percent: 0, top: { client_name: '', visits: 0 }, last_visit: { date: 0, client_name: '' } };
        var month = ('0' + (new Date().getMonth() + 1)).slice(-2), of = clientId ? ' AND t.client_id = ' + Core.num(clientId) : '';
        t.sql("SELECT count(*) AS y, sum(strftime('%m', t.date, 'unixepoch') = ?) AS m, count(DISTINCT t.client_id) AS clients, (SELECT count(*) FROM Clients WHERE active = 1) AS total " +
            "FROM Tasks t WHERE t.status_id IN (3, 4) AND strftime('%Y', t.date, 'unixepoch') = ?" + of, [month, String(year)], function (rows) {
                var r = rows[0];
                s.visits_year = String(r.y || 0); s.visits_month = r.m || 0; s.visited_customers_percent = r.total ? Math.round(1000 * r.clients / r.total) / 10 : 0;
            });
        t.sql('SELECT c.name, count(*) AS n FROM Tasks t JOIN Clients c ON c.client_id = t.client_id WHERE t.status_id IN (3, 4)' + of + ' GROUP BY c.client_id ORDER BY n DESC LIMIT 1', [], function (rows) {
            if (rows.length) s.top = { client_name: rows[0].name, visits: rows[0].n };
        });
        t.sql('SELECT t.date, c.name FROM Tasks t JOIN Clients c ON c.client_id = t.client_id WHERE t.status_id IN (3, 4)' + of + ' ORDER BY t.date DESC LIMIT 1', [], function (rows) {
            if (rows.length) s.last_visit = { date: rows[0].date, client_name: rows[0].name };
            fn(s);
        });
    },

    /** Years of sales by month (for a client when given), with visit and outbox summaries. */
    yearlyBalance: function (f, cb) {
        var out = { years_data_list: [], tasks: {}, docorders: {} }, w = CoreAnalytics.clientWhere(f), year = new Date().getFullYear();
        Core.tx(function (t) {
            CoreAnalytics.monthly(t, w.where, w.params, function (map) {
                // one row a year, this year first: its orders, billing, average order and the billing up to this month
                for (var y = year; y >= year - 1; y--) {
                    var total = 0, items = 0, orders = 0, acc = 0;
                    for (var m = 1; m <= 12; m++) {
                        var c = map[y + '-' + m] || {};
                        total += c.total || 0; items += c.items || 0; orders += c.orders || 0;
                        if (m <= new Date().getMonth() + 1) acc += c.total || 0;
                    }
                    out.years_data_list.push({ year: y, month: 0, total_invoicing: Core.money(total), total_invoicing_items: items, order_invoicing: Core.money(total),
                        order_invoicing_items: items, accumulated: Core.money(acc), accumulated_items: 0, average: Core.money(orders ? total / orders : 0), average_items: orders ? items / orders : 0,
                        payments: 0, payments_items: 0, total_orders: orders, total_payments: 0, visits: 0, symbol_left: '', symbol_right: ' €' });
                }
            });
            CoreAnalytics.taskSummary(t, year, function (s) { out.tasks = s; }, Core.num(f.client_id));
            t.sql("SELECT count(*) AS n, sum(num_opened) AS o, max(orderdate) AS d, max(opened_at) AS r FROM Docorders WHERE status = 2 AND strftime('%Y', orderdate, 'unixepoch') = ?" +
                (Core.num(f.client_id) ? ' AND client_id = ' + Core.num(f.client_id) : ''), [String(year)], function (rows) {
                    var r = rows[0];
                    out.docorders = { docorders_total_ytd: r.n || 0, num_opened_ytd: r.o || 0, last_dispatch: { date: r.d || 0, days_from: r.d ? Math.floor((Core.now() - r.d) / 86400) : 0, docorder_id: 0 },
                        last_read: { date: r.r || 0, days_from: r.r ? Math.floor((Core.now() - r.r) / 86400) : 0, docorder_id: 0 } };
                });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Purchase history of a client by year: families ("family" != products) or products of a family. */
    history: function (f, cb) {
        // family: 1 families, 0 products (of the families in family_id when given); types: order types
        var byFamily = Core.num(f.family) === 1 && !Core.ids(f.family_id).length, out = [], types = Core.ids(f.types);
        Core.tx(function (t) {
            CoreProducts.familyTree(t, Core.ids(f.family_id), function (tree) {
                var w = ' AND o.client_id = ?', p = [Core.num(f.client_id)];
                if (tree.length) { w += ' AND p.family_id IN ' + Core.inList(tree); p = p.concat(tree); }
                if (types.length) { w += ' AND o.type_id IN ' + Core.inList(types); p = p.concat(types); }
                var key = byFamily ? 'fa.family_id' : 'r.product_id';
                t.sql('SELECT ' + key + " AS k, fa.family_id, fa.name AS family_name, r.product_id, r.product_primary_id, r.name, r.reference, r.alias, p.file AS photo, CAST(strftime('%Y', o.date_at, 'unixepoch') AS INTEGER) AS year, " +
                    'sum(l.product_units) AS items, sum(l.line_price) AS total, max(o.date_at) AS last FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id ' +
                    'JOIN ProductReferences r ON r.product_id = l.product_id JOIN Products p ON p.id = r.product_primary_id JOIN Families fa ON fa.family_id = p.family_id ' +
                    'WHERE ' + CoreAnalytics.SOLD + w + ' GROUP BY k, year ORDER BY k, year DESC', p, function (rows) {
                        var byKey = {};
                        for (var i = 0; i < rows.length; i++) {
                            var r = rows[i], e = byKey[r.k];
                            if (!e) {
                                e = byKey[r.k] = byFamily ? { family_id: r.family_id, name: r.family_name, years: [] } :
                                    { product_id: r.product_id, product_primary_id: r.product_primary_id, name: r.name, reference: r.reference, alias: r.alias, photo: r.photo || '',
                                        family_id: r.family_id, family_name: r.family_name, years: [], history_date: 0 };
                                out.push(e);
                            }
                            e.years.push({ year: r.year, items: r.items, total: Core.money(r.total), symbol_left: '', symbol_right: ' €' });
                            if (!byFamily && r.last > e.history_date) e.history_date = r.last;
                        }
                    });
            });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Most sent (dispatch) and most opened (readed) products (type 1) or files (type 2). */
    topTen: function (f, cb) {
        var files = Core.num(f.type) === 2, lim = Core.num(f.limit) || 10, out = { families: [], data: { dispatch: [], readed: [] } };
        var w = ' WHERE d.status = 2 AND l.tipo = ' + (files ? 1 : 2), p = [];
        if (Core.num(f.client_id)) { w += ' AND d.client_id = ?'; p.push(Core.num(f.client_id)); }
        if (Core.num(f.docorder_id)) { w += ' AND d.docorder_id = ?'; p.push(Core.num(f.docorder_id)); }
        var name = files ? '(SELECT name FROM Files WHERE file_id = l.element_id)' : '(SELECT title FROM Products WHERE id = l.element_id)';
        Core.tx(function (t) {
            t.sql('SELECT ' + name + ' AS name, count(*) AS value, max(d.orderdate) AS date FROM DocorderLines l JOIN Docorders d ON d.docorder_id = l.docorder_id' + w +
                ' GROUP BY l.element_id ORDER BY value DESC LIMIT ' + lim, p, function (rows) { out.data.dispatch = rows; });
            t.sql('SELECT ' + name + ' AS name, sum(l.num_clicks) AS value, max(d.opened_at) AS date FROM DocorderLines l JOIN Docorders d ON d.docorder_id = l.docorder_id' + w +
                ' AND l.num_clicks > 0 GROUP BY l.element_id ORDER BY value DESC LIMIT ' + lim, p, function (rows) { out.data.readed = rows; });
            t.sql('SELECT family_id, name, token FROM Families WHERE parent_id = 0 ORDER BY position', [], function (rows) { out.families = rows; });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Clients by type and month (quantity) and the best clients by sales (rankings). */
    clientsIndicators: function (f, cb) {
        var out = { quantity: [], rankings: [], client_types: [] }, w = CoreAnalytics.clientsOf(f);
        Core.tx(function (t) {
            t.sql('SELECT v.name AS title, sum(c.is_prospect = 0) AS num_clients, sum(c.is_prospect = 1) AS num_prospectus, count(c.client_id) AS total FROM ClientTypeValues v ' +
                'LEFT JOIN ClientTypeLinks l ON l.client_type_id = v.client_type_id LEFT JOIN Clients c ON c.client_id = l.client_id AND c.active = 1' + w.where + ' GROUP BY v.client_type_id ORDER BY v.client_type_id', w.params, function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        rows[i].rowType = 0; rows[i].num_clients = rows[i].num_clients || 0; rows[i].num_prospectus = rows[i].num_prospectus || 0;
                    }
                    // the total counts each client once, though a client has a type in each group
                    t.sql('SELECT sum(is_prospect = 0) AS num_clients, sum(is_prospect = 1) AS num_prospectus, count(*) AS total FROM Clients c ' +
                        'WHERE active = 1 AND client_id IN (SELECT client_id FROM ClientTypeLinks)' + w.where, w.params, function (tot) {
                            tot[0].title = 'Total'; tot[0].rowType = 1;
                            rows.push(tot[0]);
                        });
                    out.quantity = rows;
                });
            t.sql('SELECT c.name AS title, sum(l.line_price) AS total FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id JOIN Clients c ON c.client_id = o.client_id ' +
                'WHERE ' + CoreAnalytics.SOLD + w.where + ' GROUP BY c.client_id ORDER BY total DESC LIMIT 10', w.params, function (rows) {
                    for (var i = 0; i < rows.length; i++) { rows[i].total = Core.money(rows[i].total); rows[i].num_clients = 1; rows[i].num_prospectus = 0; rows[i].rowType = 0; }
                    out.rankings = [{ id: 1, name: 'Sales', data: rows }];
                });
            t.sql('SELECT g.*, v.client_type_id, v.name AS value_name, v.level, 0 AS sel FROM ClientTypeGroups g LEFT JOIN ClientTypeValues v ON v.client_type_group_id = g.client_type_group_id ' +
                'ORDER BY g.client_type_group_id, v.client_type_id', [], function (rows) { out.client_types = CoreClients.types(rows); });
        }, function () { Core.reply(cb, out); }, true);
    },

    /** Visited and unvisited clients and prospects per period of the year (filter_type as the sales'), or per day of the month. */
    visitsIndicators: function (f, cb) {
        var year = CoreAnalytics.year(f), out = { data: [], filters: [], client_types: [] }, w = CoreAnalytics.clientsOf(f);
        var type = Core.num(f.filter_type), month = CoreAnalytics.month(f), mm = "CAST(strftime('%m', t.date, 'unixepoch') AS INTEGER)";
        var key = month ? "CAST(strftime('%d', t.date, 'unixepoch') AS INTEGER)" : type === 1 ? '(' + mm + ' + 2) / 3' : type === 2 ? '(' + mm + ' + 3) / 4' : mm;
        var n = month ? new Date(year, month, 0).getDate() : type === 1 ? 4 : type === 2 ? 3 : 12, size = type === 1 ? 3 : type === 2 ? 4 : 1;
        var of = " AND strftime('%Y', t.date, 'unixepoch') = ?" + (month ? ' AND ' + mm + ' = ?' : '') + w.where, p = [String(year)].concat(month ? [month] : [], w.params);
        Core.tx(function (t) {
            CoreAnalytics.filters(t, function (x) { out.filters = x; });
            t.sql('SELECT sum(is_prospect = 0) AS c, sum(is_prospect = 1) AS p FROM Clients c WHERE active = 1' + w.where, w.params, function (tot) {
                t.sql('SELECT ' + key + ' AS m, count(DISTINCT CASE WHEN c.is_prospect = 0 THEN c.client_id END) AS vc, ' +
                    'count(DISTINCT CASE WHEN c.is_prospect = 1 THEN c.client_id END) AS vp, sum(c.is_prospect = 0) AS nc, sum(c.is_prospect = 1) AS np FROM Tasks t ' +
                    'JOIN Clients c ON c.client_id = t.client_id WHERE t.status_id IN (3, 4)' + of + ' GROUP BY m', p, function (rows) {
                        var byM = {};
                        for (var i = 0; i < rows.length; i++) byM[rows[i].m] = rows[i];
                        for (var k = 1; k <= n; k++) {
                            var r = byM[k] || { vc: 0, vp: 0, nc: 0, np: 0 }, m = month || (k - 1) * size + 1;
                            out.data.push({ month: m, day: month ? k : 0, trimestre: Math.ceil(m / 3), cuatrimestre: Math.ceil(m / 4), rowType: 0,
                                client: { n_visited: r.vc, n_unvisited: Math.max((tot[0].c || 0) - r.vc, 0), n_visits: r.nc || 0 },
                                prospectus: { n_visited: r.vp, n_unvisited: Math.max((tot[0].p || 0) - r.vp, 0), n_visits: r.np || 0 } });
                        }
                        // the total row (the list's last one): clients visited at least once in the year (the month)
                        t.sql('SELECT count(DISTINCT CASE WHEN c.is_prospect = 0 THEN c.client_id END) AS vc, count(DISTINCT CASE WHEN c.is_prospect = 1 THEN c.client_id END) AS vp, ' +
                            'sum(c.is_prospect = 0) AS nc, sum(c.is_prospect = 1) AS np FROM Tasks t JOIN Clients c ON c.client_id = t.client_id WHERE t.status_id IN (3, 4)' + of,
                            p, function (y) {
                                var r = y[0];
                                out.data.push({ month: 0, day: 0, rowType: 1,
                                    client: { n_visited: r.vc || 0, n_unvisited: Math.max((tot[0].c || 0) - (r.vc || 0), 0), n_visits: r.nc || 0 },
                                    prospectus: { n_visited: r.vp || 0, n_unvisited: Math.max((tot[0].p || 0) - (r.vp || 0), 0), n_visits: r.np || 0 } });
                            });
                    });
            });
            t.sql('SELECT g.*, v.client_type_id, v.name AS value_name, v.level, 0 AS sel FROM ClientTypeGroups g LEFT JOIN ClientTypeValues v ON v.client_type_group_id = g.client_type_group_id ' +
                'ORDER BY g.client_type_group_id, v.client_type_id', [], function (rows) { out.client_types = CoreClients.types(rows); });
        }, function () { Core.reply(cb, out); }, true);
    }
};
