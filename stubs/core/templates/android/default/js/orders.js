/*
 * Stand-in for the app's JavaScript core (stubs/core): OrderModule (orders, lines, payment dues,
 * reservations, warehouses) and OrderCartModule (the active order: lines, discounts, promotions,
 * submit). Totals are computed from the order lines.
 */
var CoreOrders = {
    SELECT: "SELECT o.*, coalesce(c.name, '') AS client_name, coalesce(ot.name, '') AS type_name, coalesce(os.name, '') AS status_name, " +
        "coalesce(p.symbol_left, '') AS symbol_left, coalesce(p.symbol_right, ' €') AS symbol_right, " +
        '(SELECT coalesce(sum(line_price), 0) FROM OrderLines l WHERE l.product_order_id = o.product_order_id) AS price_total, ' +
        '(SELECT count(*) FROM OrderLines l WHERE l.product_order_id = o.product_order_id) AS total_lines, ' +
        '(SELECT coalesce(sum(product_units), 0) FROM OrderLines l WHERE l.product_order_id = o.product_order_id) AS total_items, coalesce(c.points, 0) AS client_points ' +
        'FROM Orders o LEFT JOIN Clients c ON c.client_id = o.client_id LEFT JOIN OrderTypes ot ON ot.type_id = o.type_id ' +
        'LEFT JOIN OrderStatuses os ON os.status_id = o.status_id ' +
        'LEFT JOIN Pricelists p ON p.pricelist_id = (CASE WHEN o.pricelist_id > 0 THEN o.pricelist_id ELSE (SELECT pricelist_id FROM Pricelists WHERE is_default = 1) END)',
    LINE: "SELECT l.*, l.product_units AS order_items, pr.product_primary_id, coalesce(pr.name, '') AS name, coalesce(pr.reference, '') AS reference, " +
        "coalesce(pr.alias, '') AS alias, coalesce(pr.descr, '') AS descr, pr.units_name AS units_name, pr.units_name AS product_units_name, pr.ean, " +
        'p.family_id, f.name AS family_name, p.file AS photo, CAST(l.units_price AS TEXT) AS price, l.units_price AS unit_price, ' +
        "o.product_order_id AS product_order_id, coalesce(u.name, '') AS owner_name, pl.symbol_left, pl.symbol_right, " +
        '(SELECT coalesce(sum(quantity), 0) FROM Stock s WHERE s.product_id = l.product_id) AS stock_quantity, pr.token AS product_token, ' +
        'pr.reservable AS is_reservable, pr.sellable AS is_sellable, pr.min_quantity, pr.points, pr.points AS unit_points ' +
        'FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id LEFT JOIN ProductReferences pr ON pr.product_id = l.product_id ' +
        'LEFT JOIN Products p ON p.id = pr.product_primary_id LEFT JOIN Families f ON f.family_id = p.family_id ' +
        'LEFT JOIN Users u ON u.user_id = l.user_id ' +
        'LEFT JOIN Pricelists pl ON pl.pricelist_id = (CASE WHEN o.pricelist_id > 0 THEN o.pricelist_id ELSE (SELECT pricelist_id FROM Pricelists WHERE is_default = 1) END)',

    line: function (l) {
        l.gift = l.gift === 1; l.to_review = l.to_review === 1; l.status_reservable = l.line_type_id === 6;
        l.is_reservable = l.is_reservable === 1; l.is_sellable = l.is_sellable !== 0;
        l.discount = l.unitary_discount;
        l.taxes = Math.round(l.taxes || 0);
        return l;
    },

    order: function (o) {
        o.is_updated = o.is_updated === 1;
        o.notify_to_company = o.notify_to_company === 1; o.notify_to_user = o.notify_to_user === 1; o.notify_to_provider = o.notify_to_provider === 1;
        o.price_total = Core.money(o.price_total);
        o.items = o.total_items || 0;
        try { o.recipients = JSON.parse(o.recipients || '[]'); } catch (e) { o.recipients = []; }
        return o;
    },

    /** Totals of an order; points lines (type 3) spend the points of their references from the client's points. */
    totals: function (o, payterms) {
        var spent = 0, lines = o.lines || [];
        for (var i = 0; i < lines.length; i++) if (lines[i].line_type_id === 3) spent += lines[i].product_units * (lines[i].points || 0);
        return {
            total_pedido: Core.money(o.price_total), total_lines: o.total_lines || 0, total_items: o.total_items || 0,
            spent_points: spent, available_points: (o.client_points || 0) - spent, delivery_at: o.delivery_at || 0, payterms: payterms || []
        };
    },

    /** One order with lines, totals and payterms (t may be an open transaction). fn(order). */
    get: function (orderId, fn, withFamilies) {
        var o = null;
        Core.tx(function (t) {
            t.sql(CoreOrders.SELECT + ' WHERE o.product_order_id = ?', [Core.num(orderId)], function (rows) {
                if (!rows.length) return;
                o = CoreOrders.order(rows[0]);
                t.sql(CoreOrders.LINE + ' WHERE l.product_order_id = ? ORDER BY l.product_order_line_id', [o.product_order_id], function (lines) {
                    o.lines = [];
                    for (var i = 0; i < lines.length; i++) o.lines.push(CoreOrders.line(lines[i]));
                    if (withFamilies) {
                        o.families = CoreOrders.families(o.lines);
                        o.total_families = 0;
                        for (var k = 0; k < o.families.length; k++) o.total_families = Core.money(o.total_families + o.families[k].subtotal);
                    }
                });
                // the promotion applied to a line, selected (the order's promotions section lists them)
                t.sql('SELECT promotionlist_id, name, description, code, type, activation_at, expiration_at, 1 AS cumplido, 1 AS selected FROM Promotions ' +
                    'WHERE promotionlist_id IN (SELECT promotion_id FROM OrderLines WHERE product_order_id = ?)', [o.product_order_id], function (p) {
                    for (var i = 0; i < o.lines.length; i++) {
                        o.lines[i].promotions = [];
                        for (var j = 0; j < p.length; j++) if (p[j].promotionlist_id === o.lines[i].promotion_id) o.lines[i].promotions.push(p[j]);
                    }
                });
                t.sql('SELECT * FROM Payterms ORDER BY payment_terms_id', [], function (p) {
                    o.payterms = p;
                    o.totals = CoreOrders.totals(o, p);
                    o.spent_points = o.totals.spent_points;
                    o.available_points = o.totals.available_points;
                });
                t.sql('SELECT * FROM PaymentDues WHERE product_order_id = ? ORDER BY terms', [o.product_order_id], function (d) { o.paymentdues = d; });
            });
        }, function () { fn(o); }, true);
    },

    families: function (lines) {
        var out = [], byId = {};
        for (var i = 0; i < lines.length; i++) {
            var l = lines[i], f = byId[l.family_id];
            if (!f) {
                f = byId[l.family_id] = { family_id: l.family_id || 0, family_name: l.family_name || '', family_searchable: true, family_hidden: false, family_sellable: true, total: 0, subtotal: 0, tax: 0, lines: [] };
                out.push(f);
            }
            f.lines.push(l);
            f.subtotal = Core.money(f.subtotal + l.line_price);
            f.tax = Core.money(f.tax + l.line_price * (l.taxes || 0) / 100);
            f.total = Core.money(f.subtotal + f.tax);
        }
        return out;
    },

    /** The order update answer: all lines and totals of the order, and the removed lines with 0 units. */
    update: function (orderId, fn, errorCode, removed) {
        CoreOrders.get(orderId, function (o) {
            o = o || { lines: [], totals: CoreOrders.totals({}), payterms: [] };
            fn({ lines: o.lines.concat(removed || []), totals: o.totals, error_code: errorCode || 0, code: errorCode || 0, product_order_id: o.product_order_id || 0 });
            // changed lines may earn other promotions: the order offers them again
            if (o.product_order_id && !errorCode) brasaRex.reapplyPromotion();
        });
    },

    /** Price of a reference for an order (its price list, else the default one). */
    price: function (t, orderId, productId, fn) {
        t.sql('SELECT coalesce((SELECT price FROM Prices WHERE product_id = ? AND pricelist_id = (SELECT pricelist_id FROM Orders WHERE product_order_id = ?)), ' +
            '(SELECT price FROM Prices WHERE product_id = ? AND pricelist_id = (SELECT pricelist_id FROM Pricelists WHERE is_default = 1)), 0) AS price, ' +
            '(SELECT taxes FROM ProductReferences WHERE product_id = ?) AS taxes', [productId, Core.num(orderId), productId, productId], function (rows) {
            fn(rows[0].price || 0, rows[0].taxes === null ? 21 : rows[0].taxes);
        });
    },

    /** Adds units of a reference to an order (or sets them when set is true); 0 units removes the line (kept in removed). */
    setUnits: function (t, orderId, line, set, removed) {
        var pid = Core.num(line.product_id), units = Core.num(line.units !== undefined ? line.units : line.order_items), s = Core.session();
        // with ORDERS_MULTILINE the app names the line (product_order_line_id, 0 for a new one): each confirmation is a line of its own
        var type = Core.num(line.line_type_id) || 1, lineId = Core.num(line.product_order_line_id), byLine = line.product_order_line_id !== undefined;
        CoreOrders.price(t, orderId, pid, function (price, taxes) {
            if (type === 3) price = 0; // paid with points
            t.sql('SELECT * FROM OrderLines WHERE ' + (byLine ? 'product_order_line_id = ?' : 'product_order_id = ? AND product_id = ? AND line_type_id = ?'),
                byLine ? [lineId] : [Core.num(orderId), pid, type], function (rows) {
                    if (rows.length) {
                        var l = rows[0], n = set ? units : l.product_units + units;
                        if (n <= 0) {
                            t.sql('DELETE FROM OrderLines WHERE product_order_line_id = ?', [l.product_order_line_id]);
                            if (removed) removed.push({ product_order_line_id: l.product_order_line_id, product_id: l.product_id, line_type_id: l.line_type_id, order_items: 0, product_units: 0 });
                        } else t.sql('UPDATE OrderLines SET product_units = ?, line_price = ? * units_price * (1 - unitary_discount / 100.0) WHERE product_order_line_id = ?',
                            [n, n, l.product_order_line_id]);
                    } else if (units > 0 && pid) {
                        t.sql('INSERT INTO OrderLines (product_order_id, product_id, product_units, units_price, product_price, taxes, line_price, line_type_id, user_id, comments, promotion_id, warehouse_id, date_from, token) ' +
                            'VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)', [Core.num(orderId), pid, units, price, price, taxes, Core.money(units * price), type, Core.num(s.user_id),
                                String(line.comments || ''), Core.num(line.promotion_id), Core.num(line.warehouse_id), Core.now(), Core.token('ol')]);
                    }
                    t.sql('UPDATE Orders SET is_updated = 1 WHERE product_order_id = ?', [Core.num(orderId)]);
                });
        });
    },

    /** Saves an order from its JSON (new when product_order_id is missing). fn(order). */
    save: function (json, fn) {
        var o = Core.arg(json), s = Core.session();
        if (typeof o === 'string') o = Core.arg(o.replace(/\\'/g, "'"));
        var isNew = !Core.num(o.product_order_id);
        if (o.recipients !== undefined && typeof o.recipients !== 'string') o.recipients = JSON.stringify(o.recipients);
        if (isNew) {
            if (!Core.num(o.user_id)) o.user_id = Core.num(s.user_id);
            if (!Core.num(o.date_at)) o.date_at = Core.now();
            if (!Core.num(o.status_id)) o.status_id = 1;
            if (!Core.num(o.type_id)) o.type_id = 1;
            if (!o.token) o.token = Core.token('or');
        }
        o.is_updated = 1;
        var finish = function (row) { CoreOrders.get(row.product_order_id, fn); };
        if (!isNew) { Core.save('Orders', 'product_order_id', o, finish); return; }
        // a new order takes the client's price list, payment method and default address
        Core.q('SELECT c.default_pricelist_id, c.payment_method_id, c.payment_terms_id, (SELECT client_address_id FROM ClientAddresses a WHERE a.client_id = c.client_id ' +
            'ORDER BY a.is_default DESC LIMIT 1) AS address_id, (SELECT warehouse_id FROM Warehouses WHERE is_default = 1) AS warehouse_id FROM Clients c WHERE c.client_id = ?',
            [Core.num(o.client_id)], function (rows) {
                var c = rows[0] || {};
                if (!Core.num(o.pricelist_id)) o.pricelist_id = c.default_pricelist_id || 0;
                if (!Core.num(o.payment_method_id)) o.payment_method_id = c.payment_method_id || 0;
                if (!Core.num(o.payment_terms_id)) o.payment_terms_id = c.payment_terms_id || 0;
                if (!Core.num(o.address_id)) o.address_id = c.address_id || 0;
                if (!Core.num(o.send_address_id)) o.send_address_id = c.address_id || 0;
                if (!Core.num(o.warehouse_id)) o.warehouse_id = c.warehouse_id || 0;
                Core.save('Orders', 'product_order_id', o, function (row) {
                    Core.q('UPDATE Orders SET id = ? WHERE product_order_id = ?', ['P' + (100000 + row.product_order_id), row.product_order_id], function () { finish(row); });
                });
            });
    },

    /** WHERE of an OrdersFilter. */
    where: function (f) {
        var w = ' WHERE 1 = 1', p = [];
        if (Core.num(f.client_id)) { w += ' AND o.client_id = ?'; p.push(Core.num(f.client_id)); }
        if (Core.num(f.campaign_id)) { w += ' AND o.campaign_id = ?'; p.push(Core.num(f.campaign_id)); }
        var st = Core.ids(f.status), ty = Core.ids(f.types);
        if (st.length) { w += ' AND o.status_id IN ' + Core.inList(st); p = p.concat(st); }
        if (ty.length) { w += ' AND o.type_id IN ' + Core.inList(ty); p = p.concat(ty); }
        if (Core.num(f.date)) { w += ' AND o.date_at >= ?'; p.push(Core.num(f.date)); }
        if (Core.num(f.date_end)) { w += ' AND o.date_at <= ?'; p.push(Core.num(f.date_end)); }
        if (f.search) {
            w += ' AND (c.name LIKE ? OR o.id LIKE ? OR o.code LIKE ? OR o.comment LIKE ?)';
            var like = '%' + f.search + '%';
            p.push(like, like, like, like);
        }
        return { where: w, params: p };
    }
};

var OrderModule = {
    ws: {
        /** Orders page with totals by status, by type and per day/week/month. */
        getOrdersWithPagination: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreOrders.where(f), out = { orders: [], totals: {}, orders_total_by_type: {}, symbol_left: '', symbol_right: ' €' }, total = 0;
            var order = { importe: ' ORDER BY price_total DESC', tipo: ' ORDER BY o.type_id, o.date_at DESC' }[String(f.order)] || ' ORDER BY o.date_at DESC, o.product_order_id DESC';
            var from = ' FROM Orders o LEFT JOIN Clients c ON c.client_id = o.client_id';
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n' + from + w.where, w.params, function (rows) { total = rows[0].n; });
                t.sql(Core.page(CoreOrders.SELECT + w.where + order, offset, limit), w.params, function (rows) {
                    for (var i = 0; i < rows.length; i++) out.orders.push(CoreOrders.order(rows[i]));
                });
                var sum = '(SELECT coalesce(sum(line_price), 0) FROM OrderLines l WHERE l.product_order_id = o.product_order_id)';
                var day = Math.floor(new Date().setHours(0, 0, 0, 0) / 1000);
                t.sql('SELECT coalesce(sum(CASE WHEN o.status_id = 1 THEN ' + sum + ' END), 0) AS t1, coalesce(sum(CASE WHEN o.status_id = 2 THEN ' + sum + ' END), 0) AS t2, ' +
                    'coalesce(sum(CASE WHEN o.date_at >= ? THEN ' + sum + ' END), 0) AS td, coalesce(sum(CASE WHEN o.date_at >= ? THEN ' + sum + ' END), 0) AS tw, ' +
                    'coalesce(sum(CASE WHEN o.date_at >= ? THEN ' + sum + ' END), 0) AS tm, coalesce(sum(' + sum + '), 0) AS tl, ' +
                    'sum(o.status_id = 2 AND o.date_at >= ?) AS sent, sum(o.status_id = 3 AND o.date_at >= ?) AS archived' + from + w.where,
                    [day, day - 6 * 86400, day - 29 * 86400, day, day].concat(w.params), function (rows) {
                        var r = rows[0];
                        out.totals = {
                            '1': Core.money(r.t1), '2': Core.money(r.t2), totals_day: Core.money(r.td), totals_week: Core.money(r.tw), totals_month: Core.money(r.tm),
                            total_line: Core.money(r.tl), total_orders_sent_day: r.sent || 0, total_orders_archived_day: r.archived || 0,
                            orders_sent_day: r.sent || 0, orders_archived_day: r.archived || 0
                        };
                    });
                t.sql('SELECT o.type_id, ot.name AS type_name, count(*) AS orders, coalesce(sum(' + sum + '), 0) AS total' + from +
                    ' LEFT JOIN OrderTypes ot ON ot.type_id = o.type_id' + w.where + ' GROUP BY o.type_id', w.params, function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        out.orders_total_by_type[String(rows[i].type_id)] = { type_name: rows[i].type_name || '', orders: rows[i].orders, total: Core.money(rows[i].total), symbol_left: '', symbol_right: ' €' };
                    }
                });
            }, function () {
                // the list reads the count when its rows arrive: the count goes first
                Core.reply(countCb, total);
                Core.reply(cb, out);
            }, true);
        },

        /** Ordered references (or product primaries) with their units in the filtered orders. */
        getProductOrdersWithPagination: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreOrders.where(f), primary = Core.num(f.product_primary) === 1, total = 0, products = [];
            var from = ' FROM OrderLines l JOIN Orders o ON o.product_order_id = l.product_order_id LEFT JOIN Clients c ON c.client_id = o.client_id ' +
                'JOIN ProductReferences pr ON pr.product_id = l.product_id JOIN Products p ON p.id = pr.product_primary_id';
            var group = primary ? ' GROUP BY p.id' : ' GROUP BY pr.product_id';
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n FROM (SELECT 1' + from + w.where + group + ')', w.params, function (rows) { total = rows[0].n; });
                t.sql(Core.page('SELECT pr.*, p.id AS pp_id, p.title, p.file AS pp_file, p.family_id, sum(l.product_units) AS order_items, sum(l.line_price) AS product_totals, ' +
                    'count(DISTINCT o.product_order_id) AS orders_count' + from + w.where + group + ' ORDER BY order_items DESC', offset, limit), w.params, function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        var r = rows[i];
                        r.product_items = r.order_items; r.price = String(Core.money(r.product_totals / (r.order_items || 1)));
                        r.symbol_left = ''; r.symbol_right = ' €';
                        if (primary) {
                            products.push({ id: String(r.pp_id), product_primary_id: r.pp_id, title: r.title, name: r.title, photo: r.pp_file || '', family_id: r.family_id,
                                product_items: r.order_items, product_totals: Core.money(r.product_totals), references: [] });
                        } else products.push(r);
                    }
                });
            }, function () {
                Core.reply(countCb, total);
                Core.reply(cb, { products: products });
            }, true);
        },

        getOrder: function (orderId, cb) {
            CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
        },

        getOrderFamilies: function (orderId, cb) {
            CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); }, true);
        },

        setOrder: function (json, cb) {
            CoreOrders.save(json, function (o) { Core.reply(cb, o || {}); });
        },

        deleteOrder: function (orderId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM OrderLines WHERE product_order_id = ?', [Core.num(orderId)]);
                t.sql('DELETE FROM Orders WHERE product_order_id = ?', [Core.num(orderId)]);
            }, function () {
                Core.getState('active_order', function (active) {
                    if (String(active) === String(Core.num(orderId))) Core.setState('active_order', '');
                    Core.reply(cb);
                });
            });
        },

        /** Copies an order with its lines as a new open order: {code: 1} when copied, {code: 2} when it fails. */
        order2OrderPro: function (orderId, unused, cb) {
            Core.q('SELECT * FROM Orders WHERE product_order_id = ?', [Core.num(orderId)], function (rows) {
                if (!rows.length) { Core.reply(cb, { code: 2 }); return; }
                var o = rows[0];
                delete o.product_order_id;
                o.status_id = 1; o.date_at = Core.now(); o.token = Core.token('or'); o.parent_id = Core.num(orderId); o.signature = ''; o.is_updated = 1;
                Core.save('Orders', 'product_order_id', o, function (row) {
                    Core.tx(function (t) {
                        t.sql('UPDATE Orders SET id = ? WHERE product_order_id = ?', ['P' + (100000 + row.product_order_id), row.product_order_id]);
                        t.sql('INSERT INTO OrderLines (product_order_id, product_id, product_units, units_price, product_price, unitary_discount, total_discount, discount_type_id, taxes, ' +
                            'line_price, line_type_id, comments, user_id, warehouse_id, date_from, token) SELECT ?, product_id, product_units, units_price, product_price, unitary_discount, ' +
                            'total_discount, discount_type_id, taxes, line_price, line_type_id, comments, user_id, warehouse_id, ?, token || ? FROM OrderLines WHERE product_order_id = ?',
                            [row.product_order_id, Core.now(), '-c' + row.product_order_id, Core.num(orderId)]);
                    }, function (err) { Core.reply(cb, { code: err ? 2 : 1 }); });
                });
            });
        },

        /** An offer (type 8, or 9 accepted) becomes an order (type 1). */
        offerToOrder: function (orderId, cb) {
            Core.q('UPDATE Orders SET type_id = 1, status_id = 1, is_updated = 1 WHERE product_order_id = ?', [Core.num(orderId)], function () {
                CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
            });
        },

        /** Sent orders go back to open; others answer an error. */
        reopenOrder: function (orderId, token, cb) {
            Core.q('SELECT status_id FROM Orders WHERE product_order_id = ?', [Core.num(orderId)], function (rows) {
                if (!rows.length) { Core.reply(cb, { error_code: 1, message: 'Order not found' }); return; }
                if (rows[0].status_id === 1) { Core.reply(cb, { error_code: 2, message: 'The order is already open' }); return; }
                Core.q('UPDATE Orders SET status_id = 1, is_updated = 1 WHERE product_order_id = ?', [Core.num(orderId)], function () {
                    CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
                });
            });
        },

        /** Re-prices the lines of an order with its price list. */
        setPricelistByOrder: function (orderId, cb) {
            Core.q('UPDATE OrderLines SET units_price = coalesce((SELECT price FROM Prices pz WHERE pz.product_id = OrderLines.product_id AND pz.pricelist_id = ' +
                '(SELECT pricelist_id FROM Orders WHERE product_order_id = ?)), units_price), line_price = product_units * coalesce((SELECT price FROM Prices pz ' +
                'WHERE pz.product_id = OrderLines.product_id AND pz.pricelist_id = (SELECT pricelist_id FROM Orders WHERE product_order_id = ?)), units_price) ' +
                '* (1 - unitary_discount / 100.0) WHERE product_order_id = ?', [Core.num(orderId), Core.num(orderId), Core.num(orderId)], function () {
                CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
            });
        },

        setOrderLine: function (json, cb) {
            var l = Core.arg(json);
            Core.save('OrderLines', 'product_order_line_id', l, function (row) { Core.reply(cb, row || {}); });
        },

        setCommentMulti: function (lines, comment, cb) {
            var ids = Core.ids(Core.arg(lines, []));
            Core.q('UPDATE OrderLines SET comments = ? WHERE product_order_line_id IN ' + Core.inList(ids), [String(comment)].concat(ids), function () { Core.reply(cb, '1'); });
        },

        setOrderStatusId: function (statusId, typeId, orderId, cb) {
            Core.q('UPDATE Orders SET status_id = ?, type_id = ?, is_updated = 1 WHERE product_order_id = ?', [Core.num(statusId), Core.num(typeId), Core.num(orderId)], function (r, err) {
                Core.reply(cb, err ? 'false' : 'true');
            });
        },

        setSignatureOrder: function (orderId, signature, cb) {
            Core.q('UPDATE Orders SET signature = ?, is_updated = 1 WHERE product_order_id = ?', [String(signature), Core.num(orderId)], function () {
                CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
            });
        },

        getPaymentDues: function (filter, cb, countCb) {
            var f = Core.arg(filter);
            Core.q("SELECT d.*, c.name AS client_name FROM PaymentDues d LEFT JOIN Clients c ON c.client_id = d.client_id WHERE (? = 0 OR d.client_id = ?) ORDER BY d.term_date",
                [Core.num(f.client_id), Core.num(f.client_id)], function (rows) {
                    Core.reply(cb, rows);
                    Core.reply(countCb, rows.length);
                });
        },

        /**
         * Splits the order total in payment dues: one due per term, a term every 30 days, the first after the
         * grace periods of 30 days from the order date; prompt payment (1) is one due on the order date.
         */
        createPaymentdue: function (orderId, paytermId, clientId, terms, grace, prompt, cb) {
            var id = Core.num(orderId);
            Core.q("SELECT o.date_at, (SELECT coalesce(sum(line_price), 0) FROM OrderLines l WHERE l.product_order_id = o.product_order_id) AS total, " +
                "coalesce((SELECT name FROM Payterms WHERE payment_terms_id = ?), '') AS payterm, coalesce((SELECT name FROM PaymentMethods m WHERE m.payment_method_id = o.payment_method_id), '') AS method " +
                'FROM Orders o WHERE o.product_order_id = ?', [Core.num(paytermId), id], function (rows) {
                    var o = rows[0] || { date_at: Core.now(), total: 0, payterm: '', method: '' }, promptly = Core.num(prompt) === 1;
                    var n = promptly ? 1 : Math.max(1, Core.num(terms, 1)), first = promptly ? 0 : Math.max(0, Core.num(grace));
                    var each = Core.money(o.total / n), start = Core.num(o.date_at) || Core.now();
                    Core.tx(function (t) {
                        t.sql('DELETE FROM PaymentDues WHERE product_order_id = ?', [id]);
                        t.sql('UPDATE Orders SET payment_terms_id = ?, is_updated = 1 WHERE product_order_id = ?', [Core.num(paytermId), id]);
                        for (var i = 0; i < n; i++) {
                            // the last due takes the rounding rest
                            var amount = i === n - 1 ? Core.money(o.total - each * (n - 1)) : each;
                            t.sql('INSERT INTO PaymentDues (client_id, product_order_id, terms, amount, pending, paymentdue_status_id, paymentdue_status_name, term_date, ' +
                                "payment_method_name, payment_terms_name, token) VALUES (?,?,?,?,?,1,'Pending',?,?,?,?)",
                                [Core.num(clientId), id, i + 1, amount, amount, start + (first + i) * 30 * 86400, o.method, o.payterm, Core.token('pd')]);
                        }
                    }, function () {
                        Core.q('SELECT d.*, c.name AS client_name FROM PaymentDues d LEFT JOIN Clients c ON c.client_id = d.client_id WHERE d.product_order_id = ? ORDER BY d.terms',
                            [id], function (dues) { Core.reply(cb, dues); });
                    });
                });
        },

        /** Reserved lines of a client (line type 6) as an order. */
        getReservation: function (clientId, cb) {
            Core.q(CoreOrders.LINE + ' WHERE o.client_id = ? AND l.line_type_id = 6 ORDER BY l.product_order_line_id', [Core.num(clientId)], function (lines) {
                for (var i = 0; i < lines.length; i++) CoreOrders.line(lines[i]);
                Core.reply(cb, { product_order_id: 0, client_id: Core.num(clientId), lines: lines });
            });
        },

        getWarehouses: function (unused, cb) {
            Core.getState('active_warehouse', function (active) {
                Core.q('SELECT warehouse_id, serie_id, name, is_default FROM Warehouses ORDER BY warehouse_id', [], function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        rows[i].selected = active ? String(rows[i].warehouse_id) === String(active) : rows[i].is_default === 1;
                        delete rows[i].is_default;
                    }
                    Core.reply(cb, rows);
                });
            });
        },

        /** Activates a warehouse (0 deactivates): answers the warehouses with the selected one. */
        setWarehouse: function (warehouseId, cb) {
            Core.setState('active_warehouse', Core.num(warehouseId) ? String(Core.num(warehouseId)) : '', function () {
                if (!Core.num(warehouseId)) { Core.reply(cb, '{}'); return; }
                OrderModule.ws.getWarehouses([], cb);
            });
        },

        /** An order announced by a push (token): {code: 1, order} when the data set has it. */
        /** A push's auxiliar payload names an order the server made ({"order": token}; a joint order for type 9): it is inserted from the server's (accounts.sql ServerOrders). */
        insertNewOrder: function (payload, typeId, cb) {
            var token = String(Core.arg(payload).order || '');
            Core.tx(function (t) {
                t.sql('INSERT INTO Orders (id, user_id, client_id, type_id, status_id, date_at, comment, token, is_updated) SELECT id, user_id, client_id, type_id, 1, ?, comment, token, 0 ' +
                    'FROM ServerOrders WHERE token = ? AND (type_id = 13) = (? = 9) AND NOT EXISTS (SELECT 1 FROM Orders WHERE token = ?)', [Core.now(), token, Core.num(typeId), token]);
            }, function () {
                Core.q('SELECT product_order_id FROM Orders WHERE token = ? AND (type_id = 13) = (? = 9)', [token, Core.num(typeId)], function (rows) {
                    if (!rows.length) { Core.reply(cb, { code: 0 }); return; }
                    CoreOrders.get(rows[0].product_order_id, function (o) { Core.reply(cb, { code: 1, order: o }); });
                });
            });
        },

        getMonthlySales: function (filter, cb) { CoreAnalytics.monthlySales(Core.arg(filter), cb); },
        combinedSales: function (filter, cb) { CoreAnalytics.combinedSales(Core.arg(filter), cb); },
        getComercialDataPro: function (filter, cb) { CoreAnalytics.commercialData(Core.arg(filter), cb); },
        getSalesList: function (filter, cb) { CoreAnalytics.salesList(Core.arg(filter), cb); },
        getYearlyBalancePro: function (filter, cb) { CoreAnalytics.yearlyBalance(Core.arg(filter), cb); },
        getHistYears: function (params, cb) { CoreAnalytics.history(Core.arg(params), cb); },
        getTopTenEntitys: function (params, cb) { CoreAnalytics.topTen(Core.arg(params), cb); }
    },

    sincro: {
        /** Cancels a reserved line: answers the deleted line. */
        reservationDelete: function (lineId, cb) {
            Core.q(CoreOrders.LINE + ' WHERE l.product_order_line_id = ?', [Core.num(lineId)], function (rows) {
                Core.q('DELETE FROM OrderLines WHERE product_order_line_id = ?', [Core.num(lineId)], function () {
                    Core.reply(cb, rows.length ? CoreOrders.line(rows[0]) : {});
                });
            });
        }
    }
};

var OrderCartModule = {
    /** Applies the chosen promotion gifts to an order: gift lines at price 0. */
    ApplyPromo2Order: function (invalid, orderId, gifts, cb) {
        var list = Core.list(Core.arg(gifts, []));
        Core.tx(function (t) {
            t.sql('DELETE FROM OrderLines WHERE product_order_id = ? AND gift = 1', [Core.num(orderId)]);
            for (var i = 0; i < list.length; i++) {
                var g = list[i];
                t.sql('INSERT INTO OrderLines (product_order_id, product_id, product_units, units_price, product_price, line_price, line_type_id, gift, promotion_id, token) ' +
                    'VALUES (?,?,?,0,0,0,1,1,?,?)', [Core.num(orderId), Core.num(g.product_id), Core.num(g.quantity), Core.num(g.promotion_id), Core.token('gf')]);
            }
        }, function (err) { Core.reply(cb, { code: err ? -1 : 0 }); });
    },

    /** Checks the order against the active promotions: discounts applied, gifts to choose ({code: 1, gifts}) or none ({code: 0}). */
    setPromotion: function (orderId, cb) {
        var now = Core.now(), gifts = [];
        Core.tx(function (t) {
            CoreProducts.context(t, {}, orderId, function (ctx) {
                t.sql('SELECT p.*, r.product_primary_id, coalesce(sum(l.product_units), 0) AS units FROM Promotions p JOIN ProductReferences r ON r.product_id = p.product_id ' +
                    'LEFT JOIN OrderLines l ON l.product_id = p.product_id AND l.product_order_id = ? AND l.gift = 0 ' +
                    'WHERE p.activation_at <= ? AND p.expiration_at >= ? GROUP BY p.promotionlist_id', [Core.num(orderId), now, now], function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        (function (p) {
                            if (!p.units || p.units < p.promotion_min_quantity) return;
                            if (p.benefit_type === 'percent') {
                                t.sql('UPDATE OrderLines SET unitary_discount = ?, line_price = product_units * units_price * (1 - ? / 100.0), promotion_id = ? ' +
                                    'WHERE product_order_id = ? AND product_id = ? AND gift = 0', [p.discount, p.discount, p.promotionlist_id, Core.num(orderId), p.product_id]);
                                return;
                            }
                            var gift = { name: p.name, benefit_type: p.benefit_type, max_quantity: Math.floor(p.units / p.promotion_min_quantity) * p.promotion_quantity, products: [] };
                            gifts.push(gift);
                            CoreProducts.references(t, ctx, [p.product_primary_id], function (refs) {
                                for (var j = 0; j < refs.length; j++) {
                                    if (refs[j].product_id !== p.product_id) continue;
                                    refs[j].order_items = 0; refs[j].units = 0; refs[j].promotion_id = p.promotionlist_id;
                                    refs[j].promotion_min_quantity = p.promotion_min_quantity; refs[j].promotion_quantity = p.promotion_quantity; refs[j].benefit_type = p.benefit_type;
                                    gift.products.push(refs[j]);
                                }
                            });
                        })(rows[i]);
                    }
                });
            });
        }, function () { Core.reply(cb, { code: gifts.length ? 1 : 0, gifts: gifts }); });
    },

    clicks: {
        /** Opens (activates) an order for the cart, or closes it with null. */
        open: function (orderId) {
            var id = orderId === null || orderId === undefined || orderId === 'null' ? '' : String(Core.num(orderId));
            Core.setState('active_order', id);
        },

        add: {
            /** The units chosen for the selected lines of an order (0 deletes a line). */
            add_line_array: function (orderId, lines, cb) {
                var list = Core.list(Core.arg(lines, [])), removed = [];
                Core.tx(function (t) {
                    for (var i = 0; i < list.length; i++) CoreOrders.setUnits(t, orderId, list[i], true, removed);
                }, function () { CoreOrders.update(orderId, function (u) { Core.reply(cb, u); }, 0, removed); });
            },

            del_line: function (lineId, cb) {
                Core.q('SELECT product_order_id, product_id, line_type_id FROM OrderLines WHERE product_order_line_id = ?', [Core.num(lineId)], function (rows) {
                    var orderId = rows.length ? rows[0].product_order_id : 0;
                    var removed = rows.length ? [{ product_order_line_id: Core.num(lineId), product_id: rows[0].product_id, line_type_id: rows[0].line_type_id, order_items: 0, product_units: 0 }] : [];
                    Core.q('DELETE FROM OrderLines WHERE product_order_line_id = ?', [Core.num(lineId)], function () {
                        CoreOrders.update(orderId, function (u) { Core.reply(cb, u); }, 0, removed);
                    });
                });
            },

            /** Units of one product in the active order (MyActivity.updateProductUnits): the order update. */
            add_line: function (productId, units, lineJson, cb) {
                var line = Core.arg(lineJson);
                // the app leaves no_priced out of the lines it adds in points mode: they are points lines
                if (line.no_priced === undefined) line.line_type_id = 3;
                line.product_id = Core.num(productId);
                line.units = Core.num(units);
                CoreOrderCart.active(function (orderId) {
                    if (!orderId) { CoreOrders.update(0, function (u) { Core.reply(cb, u); }, 1); return; }
                    var removed = [];
                    Core.tx(function (t) { CoreOrders.setUnits(t, orderId, line, true, removed); }, function () {
                        CoreOrders.update(orderId, function (u) { Core.reply(cb, u); }, 0, removed);
                    });
                });
            },

            /** One unit more of the reference read by code (reference or EAN): error 1 when unknown, 2 without an open order. */
            add_line_by_code: function (code, cb) {
                Core.q('SELECT product_id FROM ProductReferences WHERE reference = ? OR ean = ? OR CAST(product_id AS TEXT) = ?', [String(code), String(code), String(code)], function (rows) {
                    CoreOrderCart.active(function (orderId) {
                        if (!rows.length || !orderId) { CoreOrders.update(orderId, function (u) { Core.reply(cb, u); }, rows.length ? 2 : 1); return; }
                        Core.tx(function (t) { CoreOrders.setUnits(t, orderId, { product_id: rows[0].product_id, units: 1 }, false); }, function () {
                            CoreOrders.update(orderId, function (u) { Core.reply(cb, u); });
                        });
                    });
                });
            },

            set_discount: function (lineId, discount, discountType, cb) {
                CoreOrderCart.discount([Core.num(lineId)], Core.num(discount), Core.num(discountType), cb);
            },

            rollback_discount: function (lineId, cb) {
                CoreOrderCart.discount([Core.num(lineId)], 0, 0, cb);
            },

            set_discount_array: function (lines, discount, discount2, discountTypeId, cb) {
                var ids = Core.ids(Core.arg(lines, [])), d = Core.num(discount);
                CoreOrderCart.discount(ids, d, Core.num(discountTypeId), cb);
            },

            rollback_discount_array: function (lines, cb) {
                CoreOrderCart.discount(Core.ids(Core.arg(lines, [])), 0, 0, cb);
            }
        },

        send: {
            /** Submits an open order: status sent ("1") if it has lines, else "0". */
            submit: function (orderId, cb) {
                Core.q('SELECT count(*) AS n FROM OrderLines WHERE product_order_id = ?', [Core.num(orderId)], function (rows) {
                    if (!rows.length || !rows[0].n) { Core.reply(cb, '0'); return; }
                    Core.q('UPDATE Orders SET status_id = 2, is_updated = 1 WHERE product_order_id = ?', [Core.num(orderId)], function () {
                        Core.getState('active_order', function (active) {
                            if (String(active) === String(Core.num(orderId))) Core.setState('active_order', '');
                            Core.reply(cb, '1');
                        });
                    });
                });
            }
        }
    }
};

var CoreOrderCart = {
    /** The order opened for the cart (OrderCartModule.clicks.open), 0 when none. */
    active: function (fn) {
        Core.getState('active_order', function (id) { fn(Core.num(id)); });
    },

    /** Sets a percentage (type 1 or 0) or amount (type 2) discount on lines, then answers the order update with those lines. */
    discount: function (ids, d, type, cb) {
        if (!ids.length) { CoreOrders.update(0, function (u) { Core.reply(cb, u); }); return; }
        Core.q('SELECT product_order_id FROM OrderLines WHERE product_order_line_id = ?', [ids[0]], function (rows) {
            var orderId = rows.length ? rows[0].product_order_id : 0;
            var sql = type === 2 ?
                'UPDATE OrderLines SET unitary_discount = 0, total_discount = ?, discount_type_id = ?, line_price = max(product_units * units_price - ?, 0) WHERE product_order_line_id IN ' :
                'UPDATE OrderLines SET unitary_discount = ?, total_discount = product_units * units_price * ? / 100.0, discount_type_id = ?, line_price = product_units * units_price * (1 - ? / 100.0) WHERE product_order_line_id IN ';
            var params = type === 2 ? [d, type, d] : [d, d, type, d];
            Core.q(sql + Core.inList(ids), params.concat(ids), function () {
                CoreOrders.update(orderId, function (u) {
                    u.lines = u.lines.filter(function (l) { return ids.indexOf(l.product_order_line_id) >= 0; });
                    Core.reply(cb, u);
                });
            });
        });
    }
};
