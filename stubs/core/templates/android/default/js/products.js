/*
 * Stand-in for the app's JavaScript core (stubs/core): ProductListModule (product primaries and
 * references with prices, stock, order units and favorites; attribute filters; bundle steps) and
 * FavoriteModule (favorite lists).
 */
var CoreProducts = {
    /** Price list for a request: the client's, else the order's, else the active one, else the default. */
    pricelist: function (t, clientId, orderId, active, fn) {
        t.sql('SELECT coalesce((SELECT nullif(default_pricelist_id, 0) FROM Clients WHERE client_id = ?), ' +
            '(SELECT nullif(pricelist_id, 0) FROM Orders WHERE product_order_id = ?), ?, (SELECT pricelist_id FROM Pricelists WHERE is_default = 1)) AS id',
            [Core.num(clientId), Core.num(orderId), active ? Core.num(active) : null], function (rows) { fn(rows[0].id || 1); });
    },

    /** Family ids with all their descendants. */
    familyTree: function (t, ids, fn) {
        if (!ids.length) { fn([]); return; }
        t.sql('WITH RECURSIVE tree(id) AS (SELECT family_id FROM Families WHERE family_id IN ' + Core.inList(ids) +
            ' UNION SELECT f.family_id FROM Families f JOIN tree ON f.parent_id = tree.id) SELECT id FROM tree', ids, function (rows) {
            var out = [];
            for (var i = 0; i < rows.length; i++) out.push(rows[i].id);
            fn(out);
        });
    },

    /** References of the given primaries, priced and with stock, order units and promotions. */
    references: function (t, ctx, primaryIds, fn) {
        var sql = 'SELECT r.*, p.family_id, f.name AS family_name, p.file AS pp_file, p.is_new, p.is_offer, p.is_highlighted, ' +
            'pz.price AS price_value, coalesce(pz.preu_original, pz.price) AS preu_original, pl.symbol_left, pl.symbol_right, ' +
            '(SELECT coalesce(sum(quantity), 0) FROM Stock s WHERE s.product_id = r.product_id' + (ctx.warehouse ? ' AND s.warehouse_id = ' + ctx.warehouse : '') + ') AS stock_quantity, ' +
            // units in the order: of the points lines (type 3) when browsing points products, else of the others
            '(SELECT coalesce(sum(product_units), 0) FROM OrderLines l WHERE l.product_id = r.product_id AND l.product_order_id = ? AND l.gift = 0 AND (l.line_type_id = 3) = ' + (ctx.points ? 1 : 0) + ') AS order_items, ' +
            '(SELECT count(*) FROM FavoriteItems fi WHERE fi.product_id = r.product_id AND fi.favorite_id = ?) AS fav ' +
            'FROM ProductReferences r JOIN Products p ON p.id = r.product_primary_id LEFT JOIN Families f ON f.family_id = p.family_id ' +
            'LEFT JOIN Prices pz ON pz.product_id = r.product_id AND pz.pricelist_id = ? LEFT JOIN Pricelists pl ON pl.pricelist_id = ? ' +
            'WHERE r.product_primary_id IN ' + Core.inList(primaryIds) + ' ORDER BY r.position, r.product_id';
        var refs = [];
        t.sql(sql, [ctx.orderId, ctx.favorite, ctx.pricelist, ctx.pricelist].concat(primaryIds), function (rows) {
            refs = rows;
            var ids = [], i;
            for (i = 0; i < rows.length; i++) ids.push(rows[i].product_id);
            var now = Core.now(), stocks = {}, lines = {}, promos = {};
            t.sql('SELECT s.*, w.name FROM Stock s LEFT JOIN Warehouses w ON w.warehouse_id = s.warehouse_id WHERE s.product_id IN ' + Core.inList(ids), ids, function (r) {
                for (var j = 0; j < r.length; j++) { r[j].selected = String(r[j].warehouse_id) === String(ctx.warehouse || 1); (stocks[r[j].product_id] = stocks[r[j].product_id] || []).push(r[j]); }
            });
            t.sql(CoreOrders.LINE + ' WHERE l.product_order_id = ? AND l.product_id IN ' + Core.inList(ids), [ctx.orderId].concat(ids), function (r) {
                for (var j = 0; j < r.length; j++) (lines[r[j].product_id] = lines[r[j].product_id] || []).push(CoreOrders.line(r[j]));
            });
            t.sql('SELECT * FROM Promotions WHERE activation_at <= ? AND expiration_at >= ? AND product_id IN ' + Core.inList(ids), [now, now].concat(ids), function (r) {
                for (var j = 0; j < r.length; j++) (promos[r[j].product_id] = promos[r[j].product_id] || []).push({
                    promotionlist_id: r[j].promotionlist_id, name: r[j].name, description: r[j].description, code: r[j].code, type: r[j].type,
                    activation_at: r[j].activation_at, expiration_at: r[j].expiration_at, cumplido: false, selected: 0, accumulative: r[j].accumulative === 1, hidden: false
                });
                for (var k = 0; k < refs.length; k++) {
                    var x = refs[k], p = promos[x.product_id] || [];
                    x.photo = x.photo || x.pp_file || '';
                    x.files = x.photo ? [x.photo] : [];
                    x.price = x.price_value === null ? '' : String(Core.money(x.price_value));
                    x.unit_price = Core.money(x.price_value);
                    x.preu_original = x.preu_original === null ? '' : String(Core.money(x.preu_original));
                    x.priceId = ctx.pricelist;
                    x.purchasable = x.price_value !== null && x.sellable === 1;
                    x.is_sellable = x.sellable === 1; x.is_reservable = x.reservable === 1;
                    x.is_new = x.is_new === 1; x.is_offer = x.is_offer === 1 || p.length > 0; x.is_highlighted = x.is_highlighted === 1;
                    x.fav = x.fav > 0;
                    x.no_priced = x.price_value === null;
                    x.stock_enabled = true; x.units_init_orange = 5; x.units_init_red = 1;
                    x.stocks = stocks[x.product_id] || [];
                    x.order_lines = lines[x.product_id] || [];
                    x.units = x.order_items;
                    x.promotions = p;
                    x.catalog_symbol_left = x.symbol_left; x.catalog_symbol_right = x.symbol_right;
                    x.product_units_list = [];
                    x.additional_prices = [];
                    delete x.price_value; delete x.pp_file; delete x.sellable; delete x.reservable;
                }
                fn(refs);
            });
        });
    },

    /** Product primaries (rows of Products) completed with their references. */
    primaries: function (t, ctx, rows, fn) {
        var ids = [], byId = {}, i;
        for (i = 0; i < rows.length; i++) {
            var p = rows[i];
            ids.push(p.id);
            byId[p.id] = p;
            p.product_primary_id = p.id;
            p.id = String(p.id);
            p.name = p.title;
            p.photo = p.file || '';
            p.files = p.file ? [p.file] : [];
            p.multireference = p.multireference === 1;
            p.searchable = p.searchable === 1;
            p.hidden_xml_view = p.hidden_xml_view === 1;
            p.is_new = p.is_new === 1; p.is_offer = p.is_offer === 1; p.is_highlighted = p.is_highlighted === 1;
            p.grouped_reference = 0;
            p.references = [];
            p.related = [];
        }
        if (!ids.length) { fn(rows); return; }
        CoreProducts.references(t, ctx, ids, function (refs) {
            for (var j = 0; j < refs.length; j++) {
                var pp = byId[refs[j].product_primary_id];
                pp.references.push(refs[j]);
            }
            for (var k = 0; k < rows.length; k++) {
                var x = rows[k], min = null, items = 0, totals = 0, stock = 0, fav = false;
                for (var m = 0; m < x.references.length; m++) {
                    var r = x.references[m];
                    if (r.price !== '' && (min === null || Number(r.price) < min)) min = Number(r.price);
                    items += r.order_items; totals += r.order_items * (Number(r.price) || 0); stock += r.stock_quantity;
                    fav = fav || r.fav;
                    x.symbol_left = r.symbol_left; x.symbol_right = r.symbol_right;
                }
                x.price = min === null ? '' : String(min);
                x.product_items = items; x.order_items = items; x.product_totals = Core.money(totals);
                x.stock_quantity = stock; x.stock_enabled = true; x.fav = fav;
                if (x.references.length === 1) x.product_id = x.references[0].product_id;
            }
            fn(rows);
        });
    },

    /** Request context: price list, order, favorite list, warehouse (read inside transaction t). */
    context: function (t, f, orderId, fn) {
        var ctx = { orderId: Core.num(orderId), favorite: Core.num(f.favoritelist_id), warehouse: Core.num(f.warehouse_id), points: Core.num(f.points) ? 1 : 0 };
        t.sql("SELECT key, value FROM CoreState WHERE key IN ('active_favorite', 'active_pricelist', 'active_order')", [], function (rows) {
            var st = {};
            for (var i = 0; i < rows.length; i++) st[rows[i].key] = rows[i].value;
            if (!ctx.favorite) ctx.favorite = Core.num(st.active_favorite);
            CoreProducts.pricelist(t, f.client_id, ctx.orderId, st.active_pricelist, function (pl) { ctx.pricelist = pl; fn(ctx); });
        });
    },

    /** WHERE over Products p for a products filter and attribute filters. */
    where: function (f, attrs, families) {
        var w = ' WHERE p.searchable = 1', params = [], i;
        if (families.length) { w += ' AND p.family_id IN ' + Core.inList(families); params = params.concat(families); }
        if (f.search) {
            var words = Core.num(f.exact_phrase) ? [String(f.search)] : String(f.search).split(/\s+/);
            for (i = 0; i < words.length; i++) {
                if (!words[i]) continue;
                var like = '%' + words[i] + '%';
                w += ' AND (p.title LIKE ? OR p.alias LIKE ? OR p.miniinfo LIKE ? OR p.id IN (SELECT product_primary_id FROM ProductReferences WHERE reference LIKE ? OR name LIKE ? OR ean LIKE ?))';
                params.push(like, like, like, like, like, like);
            }
        }
        if (Core.num(f.product_id)) { w += ' AND p.id = (SELECT product_primary_id FROM ProductReferences WHERE product_id = ?)'; params.push(Core.num(f.product_id)); }
        if (Core.num(f.is_new)) w += ' AND p.is_new = 1';
        if (Core.num(f.has_stock)) w += ' AND p.id IN (SELECT r.product_primary_id FROM ProductReferences r JOIN Stock s ON s.product_id = r.product_id WHERE s.quantity > 0)';
        if (Core.num(f.is_reservable)) w += ' AND p.id IN (SELECT product_primary_id FROM ProductReferences WHERE reservable = 1)';
        if (Core.num(f.points)) w += ' AND p.id IN (SELECT product_primary_id FROM ProductReferences WHERE points > 0)';
        if (Core.num(f.favoritelist_id)) {
            w += ' AND p.id IN (SELECT r.product_primary_id FROM FavoriteItems fi JOIN ProductReferences r ON r.product_id = fi.product_id WHERE fi.favorite_id = ?)';
            params.push(Core.num(f.favoritelist_id));
        }
        var list = Core.list(attrs);
        for (i = 0; i < list.length; i++) {
            var vals = Core.ids(list[i].values);
            if (!vals.length) continue;
            w += ' AND p.id IN (SELECT product_primary_id FROM ProductAttributes WHERE attribute_value_id IN ' + Core.inList(vals) + ')';
            params = params.concat(vals);
        }
        return { where: w, params: params };
    },

    order: function (f) {
        return { name: ' ORDER BY p.title', reference: ' ORDER BY p.alias, p.title',
            price: ' ORDER BY (SELECT min(price) FROM Prices z JOIN ProductReferences r ON r.product_id = z.product_id WHERE r.product_primary_id = p.id)' }[String(f.listorder)] ||
            ' ORDER BY p.family_id, p.position, p.title';
    }
};

var ProductListModule = {
    loads: {
        /** Products of families / a search: primaries (isReference 0) or their references (1), paged. */
        getProductsPrimaryPro: function (filter, attrFilters, offset, limit, isReference, orderId, cb, countCb) {
            var f = Core.arg(filter), attrs = Core.arg(attrFilters, []), out = [], total = 0;
            if (typeof f === 'string') f = { search: f };
            Core.tx(function (t) {
                CoreProducts.familyTree(t, Core.ids(f.family_id), function (families) {
                    var w = CoreProducts.where(f, attrs, families);
                    CoreProducts.context(t, f, orderId, function (ctx) {
                        if (Core.num(isReference)) {
                            var from = ' FROM ProductReferences rr JOIN Products p ON p.id = rr.product_primary_id' + w.where, params = w.params;
                            // a client's prices that differ from the original price of its price list
                            if (Core.num(f.only_different_client_prices)) {
                                from += ' AND rr.product_id IN (SELECT product_id FROM Prices WHERE pricelist_id = ? AND price <> coalesce(preu_original, price))';
                                params = params.concat([ctx.pricelist]);
                            }
                            t.sql('SELECT count(*) AS n' + from, params, function (rows) { total = rows[0].n; });
                            t.sql(Core.page('SELECT rr.product_id, rr.product_primary_id' + from + CoreProducts.order(f) + ', rr.position', offset, limit), params, function (rows) {
                                var pp = [], order = {}, i;
                                for (i = 0; i < rows.length; i++) { if (pp.indexOf(rows[i].product_primary_id) < 0) pp.push(rows[i].product_primary_id); order[rows[i].product_id] = i; }
                                CoreProducts.references(t, ctx, pp, function (refs) {
                                    for (var j = 0; j < refs.length; j++) if (order.hasOwnProperty(refs[j].product_id)) out.push(refs[j]);
                                    out.sort(function (a, b) { return order[a.product_id] - order[b.product_id]; });
                                });
                            });
                        } else {
                            t.sql('SELECT count(*) AS n FROM Products p' + w.where, w.params, function (rows) { total = rows[0].n; });
                            t.sql(Core.page('SELECT p.*, f.name AS family_name FROM Products p LEFT JOIN Families f ON f.family_id = p.family_id' + w.where + CoreProducts.order(f), offset, limit),
                                w.params, function (rows) { CoreProducts.primaries(t, ctx, rows, function (list) { out = list; }); });
                        }
                    });
                });
            }, function () {
                Core.reply(cb, out);
                Core.reply(countCb, total);
            }, true);
        },

        /** One product primary (as a one-element list) for a client/order. */
        getProductPrimary: function (params, productPrimaryId, orderId, cb) {
            var f = Core.arg(params), out = [];
            if (typeof f === 'string') f = {};
            Core.tx(function (t) {
                CoreProducts.context(t, f, orderId, function (ctx) {
                    t.sql('SELECT p.*, f.name AS family_name FROM Products p LEFT JOIN Families f ON f.family_id = p.family_id WHERE p.id = ?', [Core.num(productPrimaryId)], function (rows) {
                        CoreProducts.primaries(t, ctx, rows, function (list) {
                            out = list;
                            if (!list.length) return;
                            t.sql('SELECT p.*, r.relation_type, r.relation_name FROM Related r JOIN Products p ON p.id = r.related_id WHERE r.product_primary_id = ? ORDER BY r.relation_type, p.position',
                                [Core.num(productPrimaryId)], function (rel) {
                                    CoreProducts.primaries(t, ctx, rel, function (relList) {
                                        for (var i = 0; i < relList.length; i++) relList[i].main_product_primary_id = Core.num(productPrimaryId);
                                        out[0].related = relList;
                                    });
                                });
                        });
                    });
                });
            }, function () { Core.reply(cb, out); }, true);
        },

        /** Attribute filters of families (with descendants): [[AttributeFilter, ...]]. */
        filters_family: function (families, cb, listView) {
            var arg = Core.arg(families, []), ids = Core.ids(arg instanceof Array ? arg : (arg.family_id || arg.families || []));
            var out = [];
            Core.tx(function (t) {
                CoreProducts.familyTree(t, ids, function (fams) {
                    var w = fams.length ? ' WHERE p.family_id IN ' + Core.inList(fams) : '';
                    t.sql('SELECT a.*, v.attribute_value_id, v.value, v.description, v.file, v.token, count(DISTINCT p.id) AS products FROM Attributes a ' +
                        'JOIN AttributeValues v ON v.attribute_id = a.attribute_id JOIN ProductAttributes pa ON pa.attribute_value_id = v.attribute_value_id ' +
                        'JOIN Products p ON p.id = pa.product_primary_id' + w + ' GROUP BY v.attribute_value_id ORDER BY a.position, v.position', fams, function (rows) {
                        var byId = {};
                        for (var i = 0; i < rows.length; i++) {
                            var r = rows[i], a = byId[r.attribute_id];
                            if (!a) {
                                a = byId[r.attribute_id] = { attribute_id: r.attribute_id, name: r.name, datatype: r.datatype, filter_type: r.filter_type,
                                    position: r.position, is_global: r.is_global === 1, min: 0, max: 0, values: [] };
                                out.push(a);
                            }
                            a.values.push({ attribute_value_id: r.attribute_value_id, value: r.value, description: r.description, file: r.file, token: r.token, selected: false });
                        }
                    });
                });
            }, function () {
                Core.reply(cb, [out]);
                // only a catalog screen (CatalogActivity) shows the attributes panel; a book's page asks for filters too
                if (!CoreSession.book) brasaRex.hasAttributs(out.length > 0);
            }, true);
        },

        /**
         * Bundle assistant: step n offers the n-th top family of the catalog, one grouped type per family of it
         * that holds products; step 0 with resultSaveBundle adds what was picked in all steps to the order.
         */
        getProductsByStep: function (step, selected, filters, orderId, orderLineId, cb) {
            if (Core.num(step) === 0 && String(cb).indexOf('SaveBundle') >= 0) {
                var sel = Core.list(Core.arg(selected, [])), items = {}, id, i;
                for (id in CoreBundle.picked) for (var pid in CoreBundle.picked[id]) items[pid] = CoreBundle.picked[id][pid];
                for (i = 0; i < sel.length; i++) if (Core.num(sel[i].order_items) > 0) items[Core.num(sel[i].product_id)] = Core.num(sel[i].order_items);
                Core.tx(function (t) {
                    for (var p in items) CoreOrders.setUnits(t, orderId, { product_id: Core.num(p), units: items[p] }, false);
                }, function () {
                    CoreBundle.picked = {};
                    CoreOrders.get(orderId, function (o) { Core.reply(cb, o || {}); });
                });
                return;
            }
            CoreBundle.types(Core.arg(filters), orderId, Core.num(step), 0, function (types) { Core.reply(cb, types); });
        },

        getProductsByStepSingle: function (step, typeId, selected, filters, orderId, orderLineId, cb) {
            CoreBundle.types(Core.arg(filters), orderId, Core.num(step), Core.num(typeId), function (types) { Core.reply(cb, types[0] || {}); });
        },

        /** A product picked (units > 0) or dropped in a grouped type: answers how many products of the type are picked. */
        addProductToOrderWizard: function (data, step, cb) {
            var d = Core.arg(data), type = Core.num(d.product_grouped_type_id), picked = CoreBundle.picked[type] = CoreBundle.picked[type] || {};
            if (Core.num(d.order_items) > 0) picked[Core.num(d.product_id)] = Core.num(d.order_items);
            else delete picked[Core.num(d.product_id)];
            Core.reply(cb, { product_grouped_type_id: type, selected_items: Object.keys(picked).length });
        }
    }
};

var CoreBundle = {
    /** Products picked in this assistant: {grouped type id: {product id: units}}. */
    picked: {},

    types: function (filters, orderId, step, onlyType, fn) {
        var out = [];
        Core.tx(function (t) {
            CoreProducts.context(t, {}, orderId, function (ctx) {
                t.sql('SELECT family_id FROM Families WHERE parent_id = 0 ORDER BY position LIMIT 1 OFFSET ?', [Math.max(0, step - 1)], function (top) {
                    CoreProducts.familyTree(t, top.length ? [top[0].family_id] : [], function (ids) {
                        if (!ids.length) return;
                        var w = ' WHERE f.family_id IN ' + Core.inList(ids) + (onlyType ? ' AND f.family_id = ?' : '');
                        t.sql('SELECT DISTINCT f.family_id, f.name, f.token, f.position FROM Families f JOIN Products p ON p.family_id = f.family_id' + w + ' ORDER BY f.parent_id, f.position',
                            onlyType ? ids.concat([onlyType]) : ids, function (fams) {
                                for (var i = 0; i < fams.length; i++) {
                                    (function (fam, pos) {
                                        var picked = CoreBundle.picked[fam.family_id] || {};
                                        var type = { product_grouped_type_id: fam.family_id, token: fam.token, family_name: fam.name, name: fam.name, search: '',
                                            multiple_items: false, only_selected: false, apply_to_all: false, show_filter_collections: false, show_filter_attributes: false,
                                            show_search: true, is_required: false, step: step, position: pos + 1, selected_items: Object.keys(picked).length,
                                            attributes_filter: [], families_filter: [], products: [] };
                                        out.push(type);
                                        var only = Core.num(filters.only_selected) ? Object.keys(picked) : null;
                                        t.sql('SELECT p.*, f.name AS family_name FROM Products p LEFT JOIN Families f ON f.family_id = p.family_id WHERE p.family_id = ?' +
                                            (filters.search ? ' AND p.title LIKE ?' : '') + ' ORDER BY p.position', filters.search ? [fam.family_id, '%' + filters.search + '%'] : [fam.family_id], function (rows) {
                                            CoreProducts.primaries(t, ctx, rows, function (list) {
                                                type.products = [];
                                                for (var k = 0; k < list.length; k++) {
                                                    var refs = list[k].references || [], on = false;
                                                    for (var r = 0; r < refs.length; r++) if (picked[refs[r].product_id]) { on = true; refs[r].order_items = picked[refs[r].product_id]; refs[r].selected = true; }
                                                    list[k].selected = on;
                                                    if (!only || on) type.products.push(list[k]);
                                                }
                                                type.count = type.products.length;
                                            });
                                        });
                                    })(fams[i], i);
                                }
                            });
                    });
                });
            });
        }, function () { fn(out); }, true);
    }
};

var FavoriteModule = {
    ws: {
        /** Favorite lists of the user (and client/group), with their item counts; second answer is the active list. */
        getFavorites: function (params, cb) {
            var p = Core.arg(params), s = Core.session();
            Core.getState('active_favorite', function (active) {
                Core.q('SELECT f.favorite_id, f.name, f.comments, f.token, f.status_id, CAST(f.favorite_id AS TEXT) AS id, ' +
                    '(SELECT count(*) FROM FavoriteItems i WHERE i.favorite_id = f.favorite_id) AS items FROM Favorites f ' +
                    'WHERE f.user_id = ? AND (f.client_id = 0 OR f.client_id = ?) ORDER BY f.is_default DESC, f.name', [Core.num(s.user_id), Core.num(p.client_id)], function (rows) {
                    var ok = false;
                    for (var i = 0; i < rows.length; i++) if (String(rows[i].favorite_id) === String(active)) ok = true;
                    Core.reply(cb, rows, ok ? String(active) : 'null');
                });
            });
        },

        setDefaultFavorite: function (favoriteId, cb) {
            var id = favoriteId === null || favoriteId === undefined || favoriteId === 'null' ? '' : String(Core.num(favoriteId));
            Core.setState('active_favorite', id, function () { Core.reply(cb); });
        },

        setFavorite: function (json, cb) {
            var f = Core.arg(json), s = Core.session();
            if (!Core.num(f.favorite_id)) {
                if (!f.token) f.token = Core.token('fv');
                f.user_id = Core.num(s.user_id);
                if (f.status_id === undefined || !Core.num(f.status_id)) f.status_id = 1;
            }
            Core.save('Favorites', 'favorite_id', f, function (row) {
                Core.q('SELECT f.favorite_id, f.name, f.comments, f.token, f.status_id, CAST(f.favorite_id AS TEXT) AS id, ' +
                    '(SELECT count(*) FROM FavoriteItems i WHERE i.favorite_id = f.favorite_id) AS items FROM Favorites f WHERE f.favorite_id = ?', [row.favorite_id], function (rows) {
                    Core.reply(cb, rows[0] || {});
                });
            });
        },

        /**
         * Adds (remove 0) or removes (1) a product to a favorite list: list 0 is the active one, else the
         * user's default; product 0 means all references of the primary. Answers {count, delete}.
         */
        setFavoriteProduct: function (favoriteId, productPrimaryId, productId, remove, cb) {
            var s = Core.session(), del = Core.num(remove), count = 0;
            Core.getState('active_favorite', function (active) {
                var id = Core.num(favoriteId) || Core.num(active);
                Core.tx(function (t) {
                    t.sql('SELECT favorite_id FROM Favorites WHERE favorite_id = ? OR (? = 0 AND user_id = ? AND is_default = 1)',
                        [id, id, Core.num(s.user_id)], function (rows) {
                            if (!rows.length) return;
                            var list = rows[0].favorite_id, refs = Core.num(productId) ? [Core.num(productId)] : [];
                            t.sql('SELECT product_id FROM ProductReferences WHERE product_primary_id = ?', [Core.num(productPrimaryId)], function (r) {
                                if (!refs.length) for (var i = 0; i < r.length; i++) refs.push(r[i].product_id);
                                for (var j = 0; j < refs.length; j++) {
                                    t.sql('DELETE FROM FavoriteItems WHERE favorite_id = ? AND product_id = ?', [list, refs[j]]);
                                    if (!del) t.sql('INSERT INTO FavoriteItems (favorite_id, product_id) VALUES (?, ?)', [list, refs[j]]);
                                }
                                t.sql('SELECT count(*) AS n FROM FavoriteItems WHERE favorite_id = ?', [list], function (n) { count = n[0].n; });
                            });
                        });
                }, function () {
                    Core.reply(cb, { count: count, delete: del ? '1' : '0' });
                });
            });
        },

        deleteFavorite: function (favoriteId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM FavoriteItems WHERE favorite_id = ?', [Core.num(favoriteId)]);
                t.sql('DELETE FROM Favorites WHERE favorite_id = ?', [Core.num(favoriteId)]);
            }, function () {
                Core.getState('active_favorite', function (active) {
                    if (String(active) === String(Core.num(favoriteId))) Core.setState('active_favorite', '');
                    Core.reply(cb);
                });
            });
        }
    }
};
