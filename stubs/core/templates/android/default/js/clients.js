/*
 * Stand-in for the app's JavaScript core (stubs/core): ClientModule (clients, addresses, contacts,
 * their lookup lists, saving, defaults, and the client/visit indicators of the dashboard).
 */
var CoreClients = {
    SELECT: 'SELECT c.*, p.name AS pricelist_name, r.name AS route_name, pl.symbol_left, pl.symbol_right FROM Clients c ' +
        'LEFT JOIN Pricelists p ON p.pricelist_id = c.default_pricelist_id LEFT JOIN Routes r ON r.route_id = c.route_id ' +
        'LEFT JOIN Pricelists pl ON pl.is_default = 1',
    ADDRESS: 'SELECT a.*, c.name AS client_name, z.name AS zone_name FROM ClientAddresses a LEFT JOIN Clients c ON c.client_id = a.client_id ' +
        'LEFT JOIN Zones z ON z.zone_id = a.zone_id',
    CONTACT: 'SELECT k.*, c.name AS client_name, k.role_id AS client_contact_role_id FROM ClientContacts k LEFT JOIN Clients c ON c.client_id = k.client_id',

    flags: function (o, keys) {
        for (var i = 0; i < keys.length; i++) if (o.hasOwnProperty(keys[i])) o[keys[i]] = o[keys[i]] === 1 || o[keys[i]] === true;
        return o;
    },
    address: function (a) {
        return CoreClients.flags(a, ['is_default', 'is_billing_address', 'is_send_address', 'is_checked', 'active']);
    },
    contact: function (k) {
        return CoreClients.flags(k, ['is_default', 'is_billing_contact', 'is_admin_contact', 'is_technical_contact', 'is_sales_contact', 'active']);
    },
    client: function (c) {
        c.active = c.active === 1;
        c.special_prices = c.special_prices === 1;
        c.payment_change = c.payment_change === 1;
        c.score = c.score === null ? '' : c.score;
        return c;
    },

    /** WHERE of a ClientsFilter for clients (c), addresses (a joined to c) or contacts (k joined to c). */
    where: function (f, kind) {
        var w = ' WHERE 1 = 1', p = [], i;
        if (f.search) {
            var like = '%' + String(f.search) + '%';
            var cols = ['c.name', 'c.alias', 'c.code', 'c.cif', 'c.email'];
            if (kind === 'address') cols = cols.concat(['a.name', 'a.address', 'a.city']);
            if (kind === 'contact') cols = cols.concat(['k.name', 'k.surname', 'k.email']);
            w += ' AND (' + cols.join(' LIKE ? OR ') + ' LIKE ?)';
            for (i = 0; i < cols.length; i++) p.push(like);
        }
        if (Core.num(f.client_id)) { w += ' AND c.client_id = ?'; p.push(Core.num(f.client_id)); }
        if (Core.num(f.show_only_active)) w += ' AND c.active = 1';
        if (f.show_indirect !== undefined && !Core.num(f.show_indirect)) w += ' AND c.is_distributor = 0';
        var types = Core.ids(f.type_id);
        if (types.length) {
            w += ' AND c.client_id IN (SELECT client_id FROM ClientTypeLinks WHERE client_type_id IN ' + Core.inList(types) + ')';
            p = p.concat(types);
        }
        var groups = Core.list(f.client_types);
        for (i = 0; i < groups.length; i++) {
            var vals = Core.ids(groups[i].values);
            if (!vals.length) continue;
            w += ' AND c.client_id IN (SELECT client_id FROM ClientTypeLinks WHERE client_type_id IN ' + Core.inList(vals) + ')';
            p = p.concat(vals);
        }
        var routes = Core.ids(f.route_id);
        if (routes.length) {
            if (kind === 'address') {
                w += ' AND a.client_address_id IN (SELECT client_address_id FROM RouteAddresses WHERE route_id IN ' + Core.inList(routes) + ')';
                p = p.concat(routes);
            } else {
                w += ' AND (c.route_id IN ' + Core.inList(routes) + ' OR c.client_id IN (SELECT a2.client_id FROM RouteAddresses ra JOIN ClientAddresses a2 ' +
                    'ON a2.client_address_id = ra.client_address_id WHERE ra.route_id IN ' + Core.inList(routes) + '))';
                p = p.concat(routes, routes);
            }
        }
        return { where: w, params: p };
    },

    order: function (f, kind) {
        var o = String(f.order || '').toLowerCase();
        if (o === 'code' || o === 'codi') return ' ORDER BY c.code, c.name';
        if (o === 'score') return ' ORDER BY c.score DESC, c.name';
        if (o === 'city') return kind === 'address' ? ' ORDER BY a.city, a.name' : ' ORDER BY c.name';
        return kind === 'address' ? ' ORDER BY c.name, a.name' : kind === 'contact' ? ' ORDER BY k.name, k.surname' : ' ORDER BY c.name';
    },

    /** Clients with their default address and contact (t: transaction), fn(list). */
    withMain: function (t, clients, fn) {
        if (!clients.length) { fn(clients); return; }
        var ids = [], byId = {}, i;
        for (i = 0; i < clients.length; i++) { ids.push(clients[i].client_id); byId[clients[i].client_id] = CoreClients.client(clients[i]); }
        t.sql(CoreClients.ADDRESS + ' WHERE a.client_id IN ' + Core.inList(ids) + ' ORDER BY a.is_default DESC, a.client_address_id', ids, function (rows) {
            for (var j = 0; j < rows.length; j++) if (!byId[rows[j].client_id].address) byId[rows[j].client_id].address = CoreClients.address(rows[j]);
        });
        t.sql(CoreClients.CONTACT + ' WHERE k.client_id IN ' + Core.inList(ids) + ' ORDER BY k.is_default DESC, k.client_contact_id', ids, function (rows) {
            for (var j = 0; j < rows.length; j++) if (!byId[rows[j].client_id].contact) byId[rows[j].client_id].contact = CoreClients.contact(rows[j]);
            fn(clients);
        });
    },

    /** Full client: addresses, contacts, types, groups, payterms, payment methods, forms, campaigns. */
    detail: function (clientId, fn) {
        var c = null, id = Core.num(clientId);
        Core.tx(function (t) {
            t.sql(CoreClients.SELECT + ' WHERE c.client_id = ?', [id], function (rows) {
                if (!rows.length) return;
                c = CoreClients.client(rows[0]);
                c.addresses = []; c.contacts = []; c.list_types = []; c.groups = []; c.payterms = [];
                c.payment_methods = []; c.campaigns = []; c.decoded_bank_data = []; c.warehouses = []; c.forms = []; c.task_taskforms = [];
                c.delivery_schedule = [];
                t.sql(CoreClients.ADDRESS + ' WHERE a.client_id = ? ORDER BY a.is_default DESC, a.client_address_id', [id], function (r) {
                    for (var i = 0; i < r.length; i++) c.addresses.push(CoreClients.address(r[i]));
                    if (r.length) c.address = c.addresses[0];
                });
                t.sql(CoreClients.CONTACT + ' WHERE k.client_id = ? ORDER BY k.is_default DESC, k.client_contact_id', [id], function (r) {
                    for (var i = 0; i < r.length; i++) c.contacts.push(CoreClients.contact(r[i]));
                    if (r.length) c.contact = c.contacts[0];
                });
                t.sql('SELECT g.*, v.client_type_id, v.name AS value_name, v.level, (l.client_id IS NOT NULL) AS sel FROM ClientTypeGroups g ' +
                    'JOIN ClientTypeValues v ON v.client_type_group_id = g.client_type_group_id ' +
                    'LEFT JOIN ClientTypeLinks l ON l.client_type_id = v.client_type_id AND l.client_id = ? ORDER BY g.client_type_group_id, v.client_type_id', [id], function (r) {
                    c.list_types = CoreClients.types(r);
                });
                t.sql('SELECT g.user_group_id, g.name, (cg.client_id IS NOT NULL) AS selected FROM UserGroups g LEFT JOIN ClientGroups cg ' +
                    'ON cg.user_group_id = g.user_group_id AND cg.client_id = ? ORDER BY g.user_group_id', [id], function (r) {
                    for (var i = 0; i < r.length; i++) r[i].selected = r[i].selected === 1;
                    c.groups = r;
                });
                t.sql('SELECT * FROM Payterms ORDER BY payment_terms_id', [], function (r) { c.payterms = r; });
                t.sql('SELECT payment_method_id, name FROM PaymentMethods ORDER BY payment_method_id', [], function (r) { c.payment_methods = r; });
                t.sql('SELECT campaign_id, token, name, start_at, end_at, points, (end_at >= ? AND start_at <= ?) AS is_current FROM Campaigns', [Core.now(), Core.now()], function (r) {
                    for (var i = 0; i < r.length; i++) { r[i].is_current = r[i].is_current === 1; r[i].selected = false; }
                    c.campaigns = r;
                });
                t.sql('SELECT warehouse_id, serie_id, name, is_default AS selected FROM Warehouses ORDER BY warehouse_id', [], function (r) {
                    for (var i = 0; i < r.length; i++) r[i].selected = r[i].selected === 1;
                    c.warehouses = r;
                });
                t.sql("SELECT * FROM TaskForms WHERE apply_to = 'client' ORDER BY task_form_id", [], function (r) {
                    for (var i = 0; i < r.length; i++) c.forms.push(CoreTasks.form(r[i]));
                });
                t.sql("SELECT * FROM TaskForms WHERE apply_to = 'task' ORDER BY task_form_id", [], function (r) {
                    for (var i = 0; i < r.length; i++) c.task_taskforms.push(CoreTasks.form(r[i]));
                });
                t.sql('SELECT route_id FROM Routes WHERE is_delivery = 1 AND route_id = ?', [c.route_id], function (r) {
                    if (r.length) c.delivery_schedule.push({ delivery_conditions_id: 1, day: 2, route_id: r[0].route_id, interval_hours: [9, 10, 11, 12] });
                });
            });
        }, function () { fn(c); }, true);
    },

    /** Groups rows of (group, value, sel) into ClientType objects with their values. */
    types: function (rows) {
        var out = [], byId = {};
        for (var i = 0; i < rows.length; i++) {
            var r = rows[i], g = byId[r.client_type_group_id];
            if (!g) {
                g = byId[r.client_type_group_id] = {
                    client_type_group_id: r.client_type_group_id, name: r.name, token: r.token, filter_type: r.filter_type,
                    required: r.required === 1, hidden: false, values: []
                };
                out.push(g);
            }
            if (r.client_type_id) g.values.push({ client_type_id: r.client_type_id, name: r.value_name, level: r.level, hidden: false, selected: r.sel === 1 });
        }
        return out;
    },

    /** Links of a saved client: its type values ("types") and user groups ("groups"). */
    links: function (t, id, c) {
        if (c.types !== undefined) {
            t.sql('DELETE FROM ClientTypeLinks WHERE client_id = ?', [id]);
            var types = Core.list(c.types);
            for (var i = 0; i < types.length; i++) {
                var v = Core.num(typeof types[i] === 'object' ? types[i].client_type_id : types[i]);
                if (v) t.sql('INSERT INTO ClientTypeLinks (client_id, client_type_id) VALUES (?, ?)', [id, v]);
            }
            // value 2 of the client kind (type group 1) is a prospect
            t.sql('UPDATE Clients SET is_prospect = (SELECT count(*) FROM ClientTypeLinks WHERE client_id = ? AND client_type_id = 2) WHERE client_id = ?', [id, id]);
        }
        if (c.groups !== undefined) {
            t.sql('DELETE FROM ClientGroups WHERE client_id = ?', [id]);
            var groups = Core.list(c.groups);
            for (var j = 0; j < groups.length; j++) {
                var g = Core.num(typeof groups[j] === 'object' ? groups[j].user_group_id : groups[j]);
                if (g) t.sql('INSERT INTO ClientGroups (client_id, user_group_id) VALUES (?, ?)', [id, g]);
            }
        }
    },

    listReply: function (sql, countSql, params, offset, limit, kind, cb, countCb) {
        var out = [], total = 0;
        Core.tx(function (t) {
            t.sql(countSql, params, function (rows) { total = rows[0].n; });
            t.sql(Core.page(sql, offset, limit), params, function (rows) {
                if (kind === 'client') CoreClients.withMain(t, rows, function (list) { out = list; });
                else {
                    for (var i = 0; i < rows.length; i++) out.push(kind === 'address' ? CoreClients.address(rows[i]) : CoreClients.contact(rows[i]));
                }
            });
        }, function () {
            // the count first: the list callback shows the rows with the total it already holds
            Core.reply(countCb, total);
            Core.reply(cb, Core.assoc(out));
        }, true);
    },

    simple: function (sql, cb) {
        Core.q(sql, [], function (rows) { Core.reply(cb, rows); });
    }
};

var ClientModule = {
    ws: {
        getClients: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreClients.where(f, 'client');
            CoreClients.listReply(CoreClients.SELECT + w.where + CoreClients.order(f, 'client'),
                'SELECT count(*) AS n FROM Clients c' + w.where, w.params, offset, limit, 'client', cb, countCb);
        },

        getClientsAddress: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreClients.where(f, 'address');
            var from = ' FROM ClientAddresses a JOIN Clients c ON c.client_id = a.client_id LEFT JOIN Zones z ON z.zone_id = a.zone_id';
            CoreClients.listReply('SELECT a.*, c.name AS client_name, z.name AS zone_name' + from + w.where + CoreClients.order(f, 'address'),
                'SELECT count(*) AS n' + from + w.where, w.params, offset, limit, 'address', cb, countCb);
        },

        getClientsContact: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreClients.where(f, 'contact');
            var from = ' FROM ClientContacts k JOIN Clients c ON c.client_id = k.client_id';
            CoreClients.listReply('SELECT k.*, c.name AS client_name, k.role_id AS client_contact_role_id' + from + w.where + CoreClients.order(f, 'contact'),
                'SELECT count(*) AS n' + from + w.where, w.params, offset, limit, 'contact', cb, countCb);
        },

        /** Distributors (indirect clients) by name: Distributor rows. */
        getClientsLite: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), p = ['%' + String(f.search || '') + '%'], out = [], total = 0;
            var from = ' FROM Clients c LEFT JOIN ClientContacts k ON k.client_id = c.client_id AND k.is_default = 1 WHERE c.is_distributor = 1 AND c.name LIKE ?';
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n' + from, p, function (rows) { total = rows[0].n; });
                t.sql(Core.page("SELECT c.client_id, c.name, trim(coalesce(k.name, '') || ' ' || coalesce(k.surname, '')) AS contact_name, " +
                    'coalesce(k.phone, c.telefon1) AS phone, c.photo' + from + ' ORDER BY c.name', offset, limit), p, function (rows) { out = rows; });
            }, function () { Core.reply(cb, out); Core.reply(countCb, total); }, true);
        },

        getClient: function (clientId, cb) {
            CoreClients.detail(clientId, function (c) { Core.reply(cb, c || ''); });
        },

        /** Saves a client (new when client_id is missing) with its types and groups. */
        setClient: function (json, cb) {
            var c = Core.arg(json), s = Core.session();
            if (typeof c === 'string') c = Core.arg(c.replace(/\\"/g, '"'));
            var isNew = !Core.num(c.client_id);
            if (isNew) {
                if (!c.token) c.token = Core.token('cl');
                if (!Core.num(c.owner_id)) c.owner_id = Core.num(s.user_id);
                c.created_at = Core.now();
                if (c.active === undefined) c.active = 1;
            }
            c.is_updated = 1;
            Core.save('Clients', 'client_id', c, function (row) {
                Core.tx(function (t) { CoreClients.links(t, row.client_id, c); }, function () {
                    CoreClients.detail(row.client_id, function (d) { Core.reply(cb, d || {}); });
                });
            });
        },

        setAddress: function (json, cb) {
            var a = Core.arg(json);
            if (!Core.num(a.client_address_id) && !a.token) a.token = Core.token('ad');
            if (a.country && typeof a.country === 'object') { a.country_id = a.country.country_id; a.country = a.country.name; }
            if (a.route_id !== undefined) { a.routes = a.route_id; delete a.route_id; }
            a.is_updated = 1;
            Core.save('ClientAddresses', 'client_address_id', a, function (row) {
                Core.tx(function (t) {
                    if (a.is_default === 1 || a.is_default === true) t.sql('UPDATE ClientAddresses SET is_default = 0 WHERE client_id = ? AND client_address_id <> ?', [row.client_id, row.client_address_id]);
                    if (a.routes !== undefined) {
                        var routes = Core.ids(a.routes);
                        t.sql('DELETE FROM RouteAddresses WHERE client_address_id = ?', [row.client_address_id]);
                        for (var i = 0; i < routes.length; i++) t.sql('INSERT INTO RouteAddresses (route_id, client_address_id) VALUES (?, ?)', [routes[i], row.client_address_id]);
                    }
                }, function () {
                    Core.q(CoreClients.ADDRESS + ' WHERE a.client_address_id = ?', [row.client_address_id], function (rows) {
                        Core.reply(cb, rows.length ? CoreClients.address(rows[0]) : {});
                    });
                });
            });
        },

        /** Stores geocoded positions of addresses. */
        setAddresses: function (json, cb) {
            var list = Core.list(Core.arg(json, []));
            Core.tx(function (t) {
                for (var i = 0; i < list.length; i++) {
                    var a = list[i], geo = a.geoposition || (a.latitude !== undefined ? a.latitude + ',' + a.longitude : '');
                    t.sql('UPDATE ClientAddresses SET geoposition = ? WHERE client_address_id = ?', [String(geo), Core.num(a.client_address_id || a.address_id)]);
                }
            }, function () { Core.reply(cb); });
        },

        setContact: function (json, cb) {
            var k = Core.arg(json);
            if (!Core.num(k.client_contact_id) && !k.token) k.token = Core.token('ct');
            k.is_updated = 1;
            Core.save('ClientContacts', 'client_contact_id', k, function (row) {
                Core.tx(function (t) {
                    if (k.is_default === 1 || k.is_default === true) t.sql('UPDATE ClientContacts SET is_default = 0 WHERE client_id = ? AND client_contact_id <> ?', [row.client_id, row.client_contact_id]);
                }, function () {
                    Core.q(CoreClients.CONTACT + ' WHERE k.client_contact_id = ?', [row.client_contact_id], function (rows) {
                        Core.reply(cb, rows.length ? CoreClients.contact(rows[0]) : {});
                    });
                });
            });
        },

        setDefaultAddr: function (addressId, clientId, cb) {
            Core.q('UPDATE ClientAddresses SET is_default = (client_address_id = ?), is_updated = 1 WHERE client_id = ?', [Core.num(addressId), Core.num(clientId)], function () { Core.reply(cb); });
        },

        setDefaultContact: function (contactId, clientId, cb) {
            Core.q('UPDATE ClientContacts SET is_default = (client_contact_id = ?), is_updated = 1 WHERE client_id = ?', [Core.num(contactId), Core.num(clientId)], function () { Core.reply(cb); });
        },

        deleteClient: function (clientId, cb) {
            var id = Core.num(clientId);
            Core.tx(function (t) {
                t.sql('DELETE FROM ClientAddresses WHERE client_id = ?', [id]);
                t.sql('DELETE FROM ClientContacts WHERE client_id = ?', [id]);
                t.sql('DELETE FROM ClientTypeLinks WHERE client_id = ?', [id]);
                t.sql('DELETE FROM ClientGroups WHERE client_id = ?', [id]);
                t.sql('DELETE FROM Clients WHERE client_id = ?', [id]);
            }, function () { Core.reply(cb); });
        },

        deleteClientAddress: function (addressId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM RouteAddresses WHERE client_address_id = ?', [Core.num(addressId)]);
                t.sql('DELETE FROM ClientAddresses WHERE client_address_id = ?', [Core.num(addressId)]);
            }, function () { Core.reply(cb); });
        },

        deleteClientContact: function (contactId, cb) {
            Core.q('DELETE FROM ClientContacts WHERE client_contact_id = ?', [Core.num(contactId)], function () { Core.reply(cb); });
        },

        getClientContactRoles: function (cb) {
            CoreClients.simple('SELECT role_id AS client_contact_role_id, role AS name, role_id, role FROM ContactRoles ORDER BY role_id', cb);
        },
        getClientTitle: function (cb) {
            CoreClients.simple('SELECT client_contact_title_id, title FROM ContactTitles ORDER BY client_contact_title_id', cb);
        },
        getClientGroups: function (cb) {
            CoreClients.simple('SELECT user_group_id, name FROM UserGroups ORDER BY user_group_id', cb);
        },
        getClientLanguages: function (cb) {
            CoreClients.simple('SELECT language_id, language, code FROM Languages ORDER BY language_id', cb);
        },
        getCountries: function (cb) {
            CoreClients.simple('SELECT country_id, name, code FROM Countries ORDER BY name', cb);
        },
        getDepartments: function (cb) {
            CoreClients.simple('SELECT department_id AS client_contact_department_id, name FROM Departments ORDER BY department_id', cb);
        },
        getPaymentMethods: function (cb) {
            CoreClients.simple('SELECT payment_method_id, name FROM PaymentMethods ORDER BY payment_method_id', cb);
        },
        getZones: function (cb) {
            CoreClients.simple("SELECT zone_id, name, CAST(zone_id AS TEXT) AS id, token FROM Zones ORDER BY name", cb);
        },
        getPricelists: function (cb) {
            CoreClients.simple("SELECT pricelist_id, name, CASE is_default WHEN 1 THEN '1' ELSE '0' END AS selected FROM Pricelists ORDER BY pricelist_id", cb);
        },

        /** Client segmentation: type groups with their values. */
        getClientFilters: function (cb) {
            Core.q('SELECT g.*, v.client_type_id, v.name AS value_name, v.level, 0 AS sel FROM ClientTypeGroups g ' +
                'LEFT JOIN ClientTypeValues v ON v.client_type_group_id = g.client_type_group_id ORDER BY g.client_type_group_id, v.client_type_id', [], function (rows) {
                Core.reply(cb, CoreClients.types(rows));
            });
        },

        /** Delivery routes of an address must exist (and be delivery routes) for "1". */
        routeChecker: function (json, cb) {
            var r = Core.arg(json), routes = Core.ids(r.route_id);
            if (!routes.length) { Core.reply(cb, '1'); return; }
            Core.q('SELECT count(*) AS n FROM Routes WHERE route_id IN ' + Core.inList(routes), routes, function (rows) {
                Core.reply(cb, rows.length && rows[0].n === routes.length ? '1' : '0');
            });
        },

        /** Years that have orders, newest first. */
        getAnalyticsDate: function (cb) {
            // oldest first: the charts show the last one by default
            Core.q("SELECT DISTINCT strftime('%Y', date_at, 'unixepoch') AS y FROM Orders WHERE date_at > 0 ORDER BY y", [], function (rows) {
                var out = [];
                for (var i = 0; i < rows.length; i++) out.push(String(rows[i].y));
                if (!out.length) out.push(String(new Date().getFullYear()));
                Core.reply(cb, out);
            });
        },

        /** Applies a points campaign to an order: OrderUpdate shape with campaigns and totals. */
        setClientPointsCampaign: function (campaignId, clientId, orderId, cb) {
            Core.q('UPDATE Orders SET campaign_id = ?, is_updated = 1 WHERE product_order_id = ?', [Core.num(campaignId), Core.num(orderId)], function () {
                CoreOrders.update(orderId, function (upd) {
                    Core.q('SELECT campaign_id, token, name, start_at, end_at, points FROM Campaigns ORDER BY campaign_id', [], function (rows) {
                        for (var i = 0; i < rows.length; i++) rows[i].selected = rows[i].campaign_id === Core.num(campaignId) ? 1 : 0;
                        upd.campaigns = rows;
                        Core.reply(cb, upd);
                    });
                });
            });
        },

        /** The working client: kept in the core state, answered with its detail. */
        activateClient: function (clientId, cb) {
            Core.setState('active_client', String(Core.num(clientId)), function () {
                CoreClients.detail(clientId, function (c) { Core.reply(cb, c || {}); });
            });
        },

        deactivateClient: function (cb) {
            Core.setState('active_client', '', function () { Core.reply(cb, '{}'); });
        },

        /** Asks the server for a client's special prices: accepted (code 0); they arrive by push. */
        requestLivePriceList: function (clientId, cb) {
            CoreClients.detail(clientId, function (c) { Core.reply(cb, c ? { code: 0, client_data: c } : { error_code: 1, client_data: {} }); });
        },

        /** Stores the special price list received for a client (its default price list). */
        insertLivePriceList: function (clientJson, cb) {
            var c = Core.arg(clientJson), id = Core.num(c.client_id);
            Core.q('UPDATE Clients SET default_pricelist_id = coalesce(nullif(?, 0), default_pricelist_id) WHERE client_id = ?', [Core.num(c.default_pricelist_id), id], function () {
                CoreClients.detail(id, function (d) { Core.reply(cb, d ? { code: 0, client_data: d } : { error_code: 1, client_data: {} }); });
            });
        },

        getClientsIndicators: function (params, cb) { CoreAnalytics.clientsIndicators(Core.arg(params), cb); },
        getVisitsIndicators: function (params, cb) { CoreAnalytics.visitsIndicators(Core.arg(params), cb); }
    }
};
