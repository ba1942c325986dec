/*
 * Stand-in for the app's JavaScript core (stubs/core): the chart pages (analytics/*.html). There is
 * no drawing here: each page keeps a chart object ("chart", also "charter") whose series are
 * computed from the core's database by the functions the app calls, and answers its callback with
 * those series.
 */
var chart = { title: '', series: [], displayUnit: 0 };
var charter = chart;

var CoreCharts = {
    /** Sales per month as series [{name: year, data: [12 values]}] (units when displayUnit is 2, amounts when 1). */
    sales: function (target, f, displayUnit, fn) {
        var year = CoreAnalytics.year(f), w = CoreAnalytics.clientWhere(f);
        Core.tx(function (t) {
            CoreAnalytics.monthly(t, w.where + (f.family ? ' AND p.family_id = ' + Core.num(f.family) : ''), w.params, function (map) {
                var series = [];
                for (var y = year - (f.years || 1); y <= year; y++) {
                    var data = [];
                    for (var m = 1; m <= 12; m++) {
                        var c = map[y + '-' + m] || {};
                        data.push(Core.num(displayUnit) === 2 ? (c.items || 0) : Core.money(c.total || 0));
                    }
                    series.push({ name: String(y), data: data });
                }
                target.series = series;
                target.displayUnit = Core.num(displayUnit);
            });
        }, function () { if (fn) fn(target.series); }, true);
    },

    done: function (target, cb) {
        if (typeof brasaRex !== 'undefined') Core.reply(cb, target.series);
    }
};

if (typeof ClientModule === 'undefined') { var ClientModule = { ws: {} }; }
if (typeof OrderModule === 'undefined') { var OrderModule = { ws: {} }; }

/** general.html: yearly sales chart of the summary. */
OrderModule.ws.setMonthlyChart = function (params, target, cb) {
    var p = Core.arg(params);
    CoreCharts.sales(target || chart, { years: 1 }, p.display_unit, function () { CoreCharts.done(target || chart, cb); });
};

/** order.html: sales of a client (or all) per month. */
ClientModule.ws.updateChart = function (target, unused, timeValue, clientId, displayUnit) {
    CoreCharts.sales(target || chart, { client_id: clientId, years: Core.num(timeValue) > 1 ? Core.num(timeValue) - 1 : 1 }, displayUnit);
};

/** products.html: sales of the year per family for a client. */
ClientModule.ws.updateChartProduct = function (target, year, byFamily, byProduct, displayUnit, clientId) {
    target = target || chart;
    var w = CoreAnalytics.clientWhere({ client_id: clientId });
    Core.q("SELECT f.name, sum(l.line_price) AS total, sum(l.product_units) AS items FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id " +
        'JOIN ProductReferences r ON r.product_id = l.product_id JOIN Products p ON p.id = r.product_primary_id JOIN Families f ON f.family_id = p.family_id ' +
        "WHERE " + CoreAnalytics.SOLD + " AND strftime('%Y', o.date_at, 'unixepoch') = ?" + w.where + ' GROUP BY f.family_id ORDER BY total DESC',
        [String(Core.num(year) || new Date().getFullYear())].concat(w.params), function (rows) {
            var data = [];
            for (var i = 0; i < rows.length; i++) data.push({ name: rows[i].name, y: Core.num(displayUnit) === 2 ? rows[i].items : Core.money(rows[i].total) });
            target.series = [{ name: String(year), data: data }];
        });
};

/** client_quantity.html: clients and prospects per client type. */
ClientModule.ws.setClientTypeGraph = function (target, params, cb) {
    target = target || charter;
    Core.q('SELECT v.name, sum(c.is_prospect = 0) AS clients, sum(c.is_prospect = 1) AS prospects FROM ClientTypeValues v LEFT JOIN ClientTypeLinks l ON l.client_type_id = v.client_type_id ' +
        'LEFT JOIN Clients c ON c.client_id = l.client_id AND c.active = 1 GROUP BY v.client_type_id ORDER BY v.client_type_id', [], function (rows) {
            var a = [], b = [];
            for (var i = 0; i < rows.length; i++) { a.push({ name: rows[i].name, y: rows[i].clients || 0 }); b.push({ name: rows[i].name, y: rows[i].prospects || 0 }); }
            target.series = [{ name: 'clients', data: a }, { name: 'prospects', data: b }];
            CoreCharts.done(target, cb);
        });
};

/** client_quality.html: the ranking tables asked for (best clients by sales). */
ClientModule.ws.getClientsGraphs = function (tables, params, cb) {
    var target = charter;
    Core.q('SELECT c.name, sum(l.line_price) AS total FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id JOIN Clients c ON c.client_id = o.client_id ' +
        'WHERE ' + CoreAnalytics.SOLD + ' GROUP BY c.client_id ORDER BY total DESC LIMIT 10', [], function (rows) {
            var data = [];
            for (var i = 0; i < rows.length; i++) data.push({ name: rows[i].name, y: Core.money(rows[i].total) });
            target.series = [];
            var list = Core.list(Core.arg(tables, []));
            for (var j = 0; j < list.length; j++) target.series.push({ name: String(list[j]), data: data });
            CoreCharts.done(target, cb);
        });
};

/** visits.html: visited clients per month. */
ClientModule.ws.setVisitsGraph = function (target, filter, cb) {
    target = target || charter;
    var year = CoreAnalytics.year(Core.arg(filter));
    Core.q("SELECT CAST(strftime('%m', date, 'unixepoch') AS INTEGER) AS m, count(*) AS n FROM Tasks WHERE status_id IN (3, 4) AND strftime('%Y', date, 'unixepoch') = ? GROUP BY m",
        [String(year)], function (rows) {
            var data = [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0];
            for (var i = 0; i < rows.length; i++) data[rows[i].m - 1] = rows[i].n;
            target.series = [{ name: String(year), data: data }];
            CoreCharts.done(target, cb);
        });
};
