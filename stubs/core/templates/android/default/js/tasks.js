/*
 * Stand-in for the app's JavaScript core (stubs/core): TaskModule (tasks, task forms, responses,
 * routes and their schedule), FieldModule and NoteModule.
 */
var CoreTasks = {
    SELECT: 'SELECT t.*, c.name AS client_name, c.code AS client_code, c.telefon1 AS client_phone, ' +
        'a.name AS address_name, a.address AS address, a.cp AS cp, a.city AS city, a.state AS country_state, ' +
        'a.country_id AS country_id, a.country AS country_name, a.geoposition AS geoposition, ' +
        "trim(coalesce(k.name, '') || ' ' || coalesce(k.surname, '')) AS contact_name, k.phone AS contact_phone, " +
        'k.dni AS contact_dni, k.email AS contact_email, s.name AS status_name, c.active AS client_active ' +
        'FROM Tasks t LEFT JOIN Clients c ON c.client_id = t.client_id ' +
        'LEFT JOIN ClientAddresses a ON a.client_address_id = t.address_id ' +
        'LEFT JOIN ClientContacts k ON k.client_contact_id = t.contact_id ' +
        'LEFT JOIN TaskStatuses s ON s.status_id = t.status_id',

    /** Fills task_form, responses, portfolio and the flags of task rows, then fn(tasks). */
    complete: function (t, tasks, fn) {
        if (!tasks.length) { fn(tasks); return; }
        var ids = [], forms = [], i;
        for (i = 0; i < tasks.length; i++) { ids.push(tasks[i].task_id); if (tasks[i].task_form_id) forms.push(tasks[i].task_form_id); }
        var formById = {}, respByTask = {}, selectable = [];
        t.sql('SELECT * FROM TaskForms WHERE task_form_id IN ' + Core.inList(forms), forms, function (rows) {
            for (var j = 0; j < rows.length; j++) formById[rows[j].task_form_id] = CoreTasks.form(rows[j]);
        });
        // the forms a task may be reported with (the form selector of the task's data)
        t.sql("SELECT * FROM TaskForms WHERE apply_to = 'task' ORDER BY task_form_id", [], function (rows) {
            for (var j = 0; j < rows.length; j++) selectable.push(CoreTasks.form(rows[j]));
        });
        t.sql('SELECT * FROM Responses WHERE task_id IN ' + Core.inList(ids) + ' ORDER BY created_at', ids, function (rows) {
            for (var j = 0; j < rows.length; j++) {
                (respByTask[rows[j].task_id] = respByTask[rows[j].task_id] || []).push(CoreTasks.response(rows[j]));
            }
            for (var k = 0; k < tasks.length; k++) {
                var x = tasks[k];
                x.regular = x.regular === 1;
                x.is_updated = x.is_updated === 1;
                x.task_form = formById[x.task_form_id] || null;
                x.responses = respByTask[x.task_id] || [];
                x.portfolio = { portfolio_id: x.portfolio_id || 0 };
                x.task_taskforms = selectable.slice(0);
                // its own form (a route's form for a route visit) is selectable too
                if (x.task_form && Core.list(x.task_taskforms).every(function (f) { return f.task_form_id !== x.task_form_id; })) x.task_taskforms.unshift(x.task_form);
                if (!x.task_form) delete x.task_form;
            }
            fn(tasks);
        });
    },

    form: function (r) {
        var f = {}, k;
        for (k in r) if (r.hasOwnProperty(k)) f[k] = r[k];
        f.inform = r.inform === 1; f.sign = r.sign === 1; f.need_print = r.need_print === 1;
        f.is_regular = r.is_regular === 1; f.is_programmable = r.is_programmable === 1; f.is_restricted = r.is_restricted === 1;
        return f;
    },

    response: function (r) {
        r.reported = r.reported === 1;
        r.fields = [];
        return r;
    },

    field: function (r) {
        var opts = [];
        if (r.options) { try { opts = JSON.parse(r.options); } catch (e) { opts = String(r.options).split('|'); } }
        r.options = opts;
        r.required = r.required === 1; r.hidden = r.hidden === 1; r.numeric = r.numeric === 1; r.read_only = r.read_only === 1;
        r.multiple = r.multiple === 1; r.with_images = r.with_images === 1; r.checked = r.checked === 1;
        r.only_show = r.only_show === 1; r.iban = r.iban === 1;
        if (r.decisions) { try { r.decisions = JSON.parse(r.decisions); } catch (e2) { delete r.decisions; } } else delete r.decisions;
        delete r.position;
        return r;
    },

    /** WHERE clause of a TasksFilter (profile, dates, statuses, priorities, client, route, name). */
    where: function (f, projects) {
        var w = ' WHERE t.is_project = ?', p = [projects ? 1 : 0], s = Core.session();
        var profile = f.profile === undefined ? 3 : Core.num(f.profile);
        var from = Core.num(f.date), to = Core.num(f.date_end);
        if (profile === 0 && !from) {
            var d = new Date(); d.setHours(0, 0, 0, 0);
            from = Math.floor(d.getTime() / 1000); to = from + 86399;
        }
        if (from) { w += ' AND t.date >= ?'; p.push(from); }
        if (to) { w += ' AND t.date <= ?'; p.push(to); }
        if (profile === 1) w += ' AND t.status_id IN (1, 2, 5)';
        if (profile === 2) w += ' AND t.status_id IN (3, 4)';
        var st = Core.ids(f.status_id);
        if (st.length) { w += ' AND t.status_id IN ' + Core.inList(st); p = p.concat(st); }
        var pr = Core.ids(f.priority);
        if (pr.length) { w += ' AND t.priority IN ' + Core.inList(pr); p = p.concat(pr); }
        if (Core.num(f.client_id)) { w += ' AND t.client_id = ?'; p.push(Core.num(f.client_id)); }
        if (Core.num(f.route_id) > 0) { w += ' AND t.route_id = ?'; p.push(Core.num(f.route_id)); }
        if (Core.num(f.route_status_history_id)) { w += ' AND t.route_status_history_id = ?'; p.push(Core.num(f.route_status_history_id)); }
        if (f.regular === 1 || f.regular === '1') w += ' AND t.regular = 1';
        var user = Core.num(f.user_id) || (profile === 4 ? 0 : Core.num(s.user_id));
        if (user && !projects) { w += ' AND t.user_id = ?'; p.push(user); }
        if (f.name) {
            w += " AND (t.name LIKE ? OR c.name LIKE ? OR t.description LIKE ?)";
            var like = '%' + String(f.name) + '%';
            p.push(like, like, like);
        }
        var order = { 1: 't.name', 2: 'a.address', 3: 'a.city', 4: 'c.code', 5: 't.task_id', 6: 't.date' }[Core.num(f.order)] || 't.date';
        var sort = String(f.sort || '').toUpperCase() === 'DESC' ? 'DESC' : 'ASC';
        return { where: w, params: p, order: ' ORDER BY ' + order + ' ' + sort + ', t.task_id' };
    },

    get: function (taskId, fn) {
        var got = {};
        Core.tx(function (t) {
            t.sql(CoreTasks.SELECT + ' WHERE t.task_id = ?', [Core.num(taskId)], function (rows) {
                CoreTasks.complete(t, rows, function (list) { got = list[0] || {}; });
            });
        }, function () { fn(got); }, true);
    },

    /** Stores a task (new when task_id is missing) and answers the stored task. */
    save: function (json, fn) {
        var task = Core.arg(json), s = Core.session();
        if (task.portfolio_id === undefined && task.portfolio && task.portfolio.portfolio_id) task.portfolio_id = task.portfolio.portfolio_id;
        if (!Core.num(task.task_id)) {
            if (!Core.num(task.user_id)) task.user_id = Core.num(s.user_id);
            if (!task.token) task.token = Core.token('tk');
            if (!Core.num(task.date)) task.date = Core.now();
        }
        task.is_updated = 1;
        Core.save('Tasks', 'task_id', task, function (row) {
            CoreTasks.get(row ? row.task_id : 0, fn);
        });
    }
};

var TaskModule = {
    ws: {
        getTaskForms: function (cb, countCb) {
            var all = [];
            Core.tx(function (t) {
                t.sql('SELECT * FROM TaskForms ORDER BY task_form_id', [], function (forms) {
                    t.sql('SELECT * FROM Fields ORDER BY task_form_id, position, field_id', [], function (fields) {
                        var byForm = {}, i;
                        for (i = 0; i < fields.length; i++) (byForm[fields[i].task_form_id] = byForm[fields[i].task_form_id] || []).push(CoreTasks.field(fields[i]));
                        for (i = 0; i < forms.length; i++) { forms[i] = CoreTasks.form(forms[i]); forms[i].fields = byForm[forms[i].task_form_id] || []; }
                        all = forms;
                    });
                });
            }, function () {
                Core.reply(cb, all);
                Core.reply(countCb, all.length);
            }, true);
        },

        getTasks: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = CoreTasks.where(f, String(cb).indexOf('Project') >= 0), out = [], total = 0;
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n FROM Tasks t LEFT JOIN Clients c ON c.client_id = t.client_id ' +
                    'LEFT JOIN ClientAddresses a ON a.client_address_id = t.address_id' + w.where, w.params, function (rows) { total = rows[0].n; });
                t.sql(Core.page(CoreTasks.SELECT + w.where + w.order, offset, limit), w.params, function (rows) {
                    CoreTasks.complete(t, rows, function (list) { out = list; });
                });
            }, function () {
                // the count first: the lists show "(n of total)" when the page arrives
                Core.reply(countCb, total);
                Core.reply(cb, { tasks: out });
            }, true);
        },

        getTaskPro: function (taskId, cb) {
            CoreTasks.get(taskId, function (task) { Core.reply(cb, task); });
        },

        setTask: function (json, cb) {
            CoreTasks.save(json, function (task) {
                if (task.status_id !== 3 || task.responses.length) { Core.reply(cb, task); return; }
                // reported without a form (a portfolio's business visit): its status-history row, as a form's report leaves one
                Core.q('INSERT INTO Responses (task_id, client_id, task_form_id, user_id, created_at, token, task_status_id, reported, is_updated) VALUES (?,?,?,?,?,?,?,?,?)',
                    [task.task_id, Core.num(task.client_id), Core.num(task.task_form_id), Core.num(Core.session().user_id), Core.now(), Core.token('rs'), 3, 1, 1],
                    function () { CoreTasks.get(task.task_id, function (t) { Core.reply(cb, t); }); });
            });
        },

        deleteTask: function (taskId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM FieldResults WHERE task_status_history_id IN (SELECT task_status_history_id FROM Responses WHERE task_id = ?)', [Core.num(taskId)]);
                t.sql('DELETE FROM Responses WHERE task_id = ?', [Core.num(taskId)]);
                t.sql('DELETE FROM Tasks WHERE task_id = ?', [Core.num(taskId)]);
            }, function () { Core.reply(cb); });
        },

        /** Days of the month around now with pending/reported tasks and notes of the user. */
        getCalendarPoints: function (filter, cb) {
            var f = Core.arg(filter), s = Core.session(), from = Core.num(f.date), to = Core.num(f.date_end);
            if (!from) { var d = new Date(); d.setHours(0, 0, 0, 0); d.setDate(1); d.setMonth(d.getMonth() - 2); from = Math.floor(d.getTime() / 1000); }
            if (!to) to = from + 200 * 86400;
            var days = {}, out = [];
            var day = function (ts) {
                var d = new Date(ts * 1000); d.setHours(0, 0, 0, 0);
                var k = Math.floor(d.getTime() / 1000);
                return days[k] || (days[k] = { timestamp: k, task_todo: false, task_pending: false, notes: false, activity: false });
            };
            Core.tx(function (t) {
                t.sql('SELECT date, status_id FROM Tasks WHERE is_project = 0 AND user_id = ? AND date BETWEEN ? AND ?', [Core.num(s.user_id), from, to], function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        if (rows[i].status_id === 3 || rows[i].status_id === 4) day(rows[i].date).task_todo = true;
                        else day(rows[i].date).task_pending = true;
                    }
                });
                t.sql('SELECT date, type_id FROM Notes WHERE user_id = ? AND date BETWEEN ? AND ?', [Core.num(s.user_id), from, to], function (rows) {
                    for (var i = 0; i < rows.length; i++) {
                        if (rows[i].type_id === 1) day(rows[i].date).activity = true;
                        else day(rows[i].date).notes = true;
                    }
                });
            }, function () {
                for (var k in days) if (days.hasOwnProperty(k)) out.push(days[k]);
                out.sort(function (a, b) { return a.timestamp - b.timestamp; });
                Core.reply(cb, out);
            }, true);
        },

        /** Responses (filled task forms) by task, client, form, user and period, with their field results. */
        getResponsesPro: function (filter, cb, countCb) {
            var f = Core.arg(filter), w = ' WHERE 1 = 1', p = [];
            if (Core.num(f.task_id)) { w += ' AND r.task_id = ?'; p.push(Core.num(f.task_id)); }
            if (Core.num(f.client_id)) { w += ' AND r.client_id = ?'; p.push(Core.num(f.client_id)); }
            if (Core.num(f.task_form_id)) { w += ' AND r.task_form_id = ?'; p.push(Core.num(f.task_form_id)); }
            if (Core.num(f.user_id)) { w += ' AND r.user_id = ?'; p.push(Core.num(f.user_id)); }
            if (Core.num(f.date)) { w += ' AND r.created_at >= ?'; p.push(Core.num(f.date)); }
            if (Core.num(f.date_end)) { w += ' AND r.created_at <= ?'; p.push(Core.num(f.date_end)); }
            var order = String(f.created_at_order || 'DESC').toUpperCase() === 'ASC' ? 'ASC' : 'DESC';
            var out = [];
            Core.tx(function (t) {
                t.sql('SELECT r.* FROM Responses r' + w + ' ORDER BY r.created_at ' + order, p, function (rows) {
                    out = rows;
                    var ids = [], byId = {}, i;
                    for (i = 0; i < rows.length; i++) { ids.push(rows[i].task_status_history_id); byId[rows[i].task_status_history_id] = CoreTasks.response(rows[i]); }
                    t.sql('SELECT fr.*, fd.field_component_id, fd.hidden, fd.with_images, fd.object_related, fd.display, fd.multiple FROM FieldResults fr ' +
                        'LEFT JOIN Fields fd ON fd.field_id = fr.field_id WHERE fr.task_status_history_id IN ' + Core.inList(ids) + ' ORDER BY fr.field_result_id', ids, function (frs) {
                        for (var j = 0; j < frs.length; j++) {
                            var fr = frs[j], resp = byId[fr.task_status_history_id];
                            fr.hidden = fr.hidden === 1; fr.with_images = fr.with_images === 1;
                            if (fr.multiple === 1) { try { fr.result = JSON.parse(fr.result); } catch (e) { fr.result = [fr.result]; } }
                            delete fr.multiple;
                            fr.task_form_id = resp.task_form_id; fr.user_id = resp.user_id;
                            resp.fields.push(fr);
                        }
                    });
                });
            }, function () {
                Core.reply(cb, out);
                Core.reply(countCb, out.length);
            }, true);
        },

        /** Stores a response with its field results (task or client form) and answers it. */
        setResponse: function (json, cb) {
            var r = Core.arg(json), s = Core.session();
            var isClient = r.client_status_history_id !== undefined && r.task_status_history_id === undefined;
            var row = {
                task_status_history_id: Core.num(isClient ? r.client_status_history_id : r.task_status_history_id),
                task_id: Core.num(r.task_id), client_id: Core.num(r.client_id), task_form_id: Core.num(r.task_form_id),
                user_id: Core.num(r.user_id) || Core.num(s.user_id), created_at: Core.num(r.created_at) || Core.now(),
                token: r.token || Core.token('rs'), signature_file: r.signature_file || '', frontend_event_id: Core.num(r.frontend_event_id),
                campaign_id: Core.num(r.campaign_id), task_status_id: Core.num(r.task_status_id), reported: Core.num(r.reported) ? 1 : 0,
                position: r.position || '', is_client_form: isClient ? 1 : 0, is_updated: 1
            };
            Core.save('Responses', 'task_status_history_id', row, function (saved) {
                var id = saved.task_status_history_id, fields = Core.list(r.fields);
                Core.tx(function (t) {
                    t.sql('DELETE FROM FieldResults WHERE task_status_history_id = ?', [id]);
                    for (var i = 0; i < fields.length; i++) {
                        var v = fields[i].result;
                        t.sql('INSERT INTO FieldResults (task_status_history_id, field_id, name, result, token, created_at) VALUES (?,?,?,?,?,?)',
                            [id, Core.num(fields[i].field_id), String(fields[i].name || ''), typeof v === 'object' && v !== null ? JSON.stringify(v) : String(v === undefined || v === null ? '' : v),
                                fields[i].token || Core.token('fr'), Core.now()]);
                    }
                    if (isClient) t.sql('UPDATE Responses SET client_status_history_id = ? WHERE task_status_history_id = ?', [id, id]);
                    if (row.task_id && row.task_status_id) t.sql('UPDATE Tasks SET status_id = ?, is_updated = 1 WHERE task_id = ?', [row.task_status_id, row.task_id]);
                }, function () {
                    Core.q('SELECT * FROM Responses WHERE task_status_history_id = ?', [id], function (rows) {
                        var out = CoreTasks.response(rows[0] || {});
                        Core.q('SELECT *, ? AS task_form_id FROM FieldResults WHERE task_status_history_id = ?', [row.task_form_id, id], function (frs) {
                            out.fields = frs;
                            Core.reply(cb, out);
                        });
                    });
                });
            });
        },

        deleteResponse: function (id, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM FieldResults WHERE task_status_history_id = ?', [Core.num(id)]);
                t.sql('DELETE FROM Responses WHERE task_status_history_id = ?', [Core.num(id)]);
            }, function () { Core.reply(cb); });
        },

        deleteClientResponse: function (id, cb) { TaskModule.ws.deleteResponse(id, cb); },

        /** A new alternative of a project: a copy of the response with the given token. */
        refreshNotificationTSH: function (token, cb) {
            Core.q('SELECT * FROM Responses WHERE token = ?', [String(token)], function (rows) {
                if (!rows.length) { Core.reply(cb, '0'); return; }
                var r = rows[0], old = r.task_status_history_id;
                delete r.task_status_history_id;
                r.token = Core.token('rs'); r.created_at = Core.now(); r.reported = 0; r.is_updated = 1;
                Core.save('Responses', 'task_status_history_id', r, function (saved) {
                    Core.q('INSERT INTO FieldResults (task_status_history_id, field_id, name, result, token, created_at) ' +
                        'SELECT ?, field_id, name, result, token, ? FROM FieldResults WHERE task_status_history_id = ?',
                        [saved.task_status_history_id, Core.now(), old], function (x, err) { Core.reply(cb, err ? '0' : '1'); });
                });
            });
        },

        getRoutes: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = ' WHERE 1 = 1', p = [];
            if (f.name) { w += ' AND r.name LIKE ?'; p.push('%' + f.name + '%'); }
            if (Core.num(f.user_id)) { w += ' AND r.user_id = ?'; p.push(Core.num(f.user_id)); }
            if (Core.num(f.client_id)) {
                w += ' AND r.route_id IN (SELECT ra.route_id FROM RouteAddresses ra JOIN ClientAddresses a ON a.client_address_id = ra.client_address_id WHERE a.client_id = ?)';
                p.push(Core.num(f.client_id));
            }
            var types = Core.ids(f.types);
            if (types.length) { w += ' AND r.route_type_id IN ' + Core.inList(types); p = p.concat(types); }
            CoreRoutes.list('SELECT r.* FROM Routes r' + w + ' ORDER BY r.position, r.name', p, offset, limit, cb, countCb);
        },

        /** Scheduled routes (route status history) with their task counts. */
        getRoutesStatusHistory: function (filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), w = ' WHERE 1 = 1', p = [];
            if (Core.num(f.date)) { w += ' AND h.date >= ?'; p.push(Core.num(f.date)); }
            if (Core.num(f.date_end)) { w += ' AND h.date <= ?'; p.push(Core.num(f.date_end)); }
            var st = Core.ids(f.status_id);
            if (st.length) { w += ' AND h.status_id IN ' + Core.inList(st); p = p.concat(st); }
            if (Core.num(f.user_id)) { w += ' AND r.user_id = ?'; p.push(Core.num(f.user_id)); }
            if (f.name) { w += ' AND r.name LIKE ?'; p.push('%' + f.name + '%'); }
            var order = String(f.date_order || 'ASC').toUpperCase() === 'DESC' ? 'DESC' : 'ASC';
            CoreRoutes.list('SELECT r.*, h.route_status_history_id, h.date, h.status_id, h.comments AS comments FROM RouteStatusHistory h ' +
                'JOIN Routes r ON r.route_id = h.route_id' + w + ' ORDER BY h.date ' + order, p, offset, limit, cb, countCb);
        },

        /**
         * A scheduled route's new status. Starting (2) or finishing (3) a route with a start or end form
         * first hands the app that form's task (initRouteTask / endRouteTask): the status changes when
         * the app sends it again after the task is reported.
         */
        setRSH: function (json, cb) {
            var r = Core.arg(json), id = Core.num(r.route_status_history_id), status = Core.num(r.status_id);
            var form = { 2: 'r.start_task_form_id', 3: 'r.end_task_form_id' }[status] || '0', call = status === 2 ? 'brasaRex.initRouteTask' : 'brasaRex.endRouteTask';
            Core.q('SELECT r.route_id, r.name, ' + form + ' AS form_id, t.task_id, t.status_id FROM RouteStatusHistory h JOIN Routes r ON r.route_id = h.route_id ' +
                'LEFT JOIN Tasks t ON t.route_status_history_id = h.route_status_history_id AND t.task_form_id = ' + form + ' WHERE h.route_status_history_id = ?', [id], function (rows) {
                var x = rows[0];
                if (x && x.form_id && x.status_id !== 3 && x.status_id !== 4) {
                    if (x.task_id) CoreTasks.get(x.task_id, function (task) { Core.reply(call, task); });
                    else CoreTasks.save({ name: x.name + (status === 2 ? ': start' : ': end'), route_id: x.route_id, route_status_history_id: id, task_form_id: x.form_id, status_id: 1 },
                        function (task) { Core.reply(call, task); });
                    return;
                }
                Core.q('UPDATE RouteStatusHistory SET status_id = ? WHERE route_status_history_id = ?', [status, id], function () {
                    Core.reply(cb);
                });
            });
        },

        setPlanification: function (rshId, date, cb) {
            Core.tx(function (t) {
                t.sql('UPDATE RouteStatusHistory SET date = ? WHERE route_status_history_id = ?', [Core.num(date), Core.num(rshId)]);
                t.sql('UPDATE Tasks SET date = ?, is_updated = 1 WHERE route_status_history_id = ?', [Core.num(date), Core.num(rshId)]);
            }, function () { Core.reply(cb, '1'); });
        },

        /** Schedules a route on a day: one history row and a visit task per address of the route. */
        generateRSH: function (routeId, day, cb) {
            var s = Core.session();
            Core.save('RouteStatusHistory', 'route_status_history_id', { route_id: Core.num(routeId), date: Core.num(day), status_id: 1, token: Core.token('rh'), user_id: Core.num(s.user_id) }, function (h) {
                Core.q('SELECT a.*, r.task_form_id AS route_form, r.name AS route_name FROM RouteAddresses ra JOIN ClientAddresses a ON a.client_address_id = ra.client_address_id ' +
                    'JOIN Routes r ON r.route_id = ra.route_id WHERE ra.route_id = ? ORDER BY ra.position', [Core.num(routeId)], function (addrs) {
                    Core.tx(function (t) {
                        for (var i = 0; i < addrs.length; i++) {
                            t.sql('INSERT INTO Tasks (token, name, date, date_end, user_id, client_id, address_id, route_id, route_status_history_id, status_id, task_form_id, is_updated, priority, owner_id) VALUES (?,?,?,?,?,?,?,?,?,1,?,1,?,?)',
                                [Core.token('tk'), String(addrs[i].route_name) + ': ' + String(addrs[i].name), Core.num(day) + 9 * 3600 + i * 3600, Core.num(day) + 10 * 3600 + i * 3600,
                                    Core.num(s.user_id), addrs[i].client_id, addrs[i].client_address_id, Core.num(routeId), h.route_status_history_id, addrs[i].route_form || 0, 1, Core.num(s.user_id)]);
                        }
                    }, function () { Core.reply(cb, h); });
                });
            });
        },

        deleteRSH: function (rshId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM Tasks WHERE route_status_history_id = ? AND status_id = 1', [Core.num(rshId)]);
                t.sql('DELETE FROM RouteStatusHistory WHERE route_status_history_id = ?', [Core.num(rshId)]);
            }, function () { Core.reply(cb, '1'); });
        },

        createEditRoute: function (json, cb) {
            var r = Core.arg(json), s = Core.session(), forms = Core.list(r.forms);
            // the route's visits are reported with its main form (the first one sent)
            if (!Core.num(r.task_form_id) && forms.length) r.task_form_id = Core.num(forms[0].task_form_id);
            // and it holds the start and end forms sent
            for (var i = 0; i < forms.length; i++) r[{ 2: 'start_task_form_id', 3: 'end_task_form_id' }[Core.num(forms[i].route_task_form_type_id)] || 'none'] = Core.num(forms[i].task_form_id);
            if (!Core.num(r.route_id)) {
                if (!r.token) r.token = Core.token('rt');
                if (!Core.num(r.user_id)) r.user_id = Core.num(s.user_id);
                if (!Core.num(r.user_owner_id)) r.user_owner_id = r.user_id;
                // a route made in the app is a sales (visit) route unless it says otherwise
                if (!Core.num(r.route_type_id)) { r.route_type_id = 1; r.route_type = r.route_type || 'visit'; }
            }
            r.is_updated = 1;
            Core.save('Routes', 'route_id', r, function (row) {
                // the routes list shows the name of the route's user (the signed-in user's for a new route)
                Core.q("UPDATE Routes SET user_name = coalesce((SELECT name FROM Users WHERE user_id = Routes.user_id), '') WHERE route_id = ? AND coalesce(user_name, '') = ''", [row.route_id], function () {
                    CoreRoutes.list('SELECT r.* FROM Routes r WHERE r.route_id = ?', [row.route_id], 0, 1, function (routes) {
                        Core.reply(cb, routes[0] || {});
                    }, null);
                });
            });
        },

        deleteRoute: function (routeId, cb) {
            Core.tx(function (t) {
                t.sql('DELETE FROM RouteAddresses WHERE route_id = ?', [Core.num(routeId)]);
                t.sql('DELETE FROM RouteStatusHistory WHERE route_id = ?', [Core.num(routeId)]);
                t.sql('DELETE FROM Routes WHERE route_id = ?', [Core.num(routeId)]);
            }, function () { Core.reply(cb, '1'); });
        },

        /** Makes a scheduled route the active one (its status is the app's, through setRSH): answers the route or an error. */
        activateRoute: function (rshId, cb) {
            CoreRoutes.list('SELECT r.*, h.route_status_history_id, h.date, h.status_id FROM RouteStatusHistory h JOIN Routes r ON r.route_id = h.route_id WHERE h.route_status_history_id = ?',
                [Core.num(rshId)], 0, 1, function (routes) {
                    if (!routes.length) { Core.reply(cb, { error_code: 1, message: 'The route cannot be started' }); return; }
                    Core.setState('active_route', String(Core.num(rshId)), function () { Core.reply(cb, routes[0]); });
                }, null);
        },

        deactivateRoute: function (cb) {
            Core.setState('active_route', '', function () { Core.reply(cb, '{}'); });
        },

        assignRouteToAddress: function (routeId, addressId, cb) {
            Core.q('INSERT INTO RouteAddresses (route_id, client_address_id, position) SELECT ?, ?, coalesce(max(position), 0) + 1 FROM RouteAddresses WHERE route_id = ? ' +
                'AND NOT EXISTS (SELECT 1 FROM RouteAddresses WHERE route_id = ? AND client_address_id = ?)',
                [Core.num(routeId), Core.num(addressId), Core.num(routeId), Core.num(routeId), Core.num(addressId)], function () { Core.reply(cb, '1'); });
        },

        deassignRouteToAddress: function (routeId, addressId, cb) {
            Core.q('DELETE FROM RouteAddresses WHERE route_id = ? AND client_address_id = ?', [Core.num(routeId), Core.num(addressId)], function () {
                Core.reply(cb, '1');
            });
        }
    },

    sincro: {
        /** Marks a task response as ready to send (reported) and queues it. */
        createTransmissionTSH: function (json, cb) {
            var r = Core.arg(json), id = Core.num(r.task_status_history_id);
            Core.tx(function (t) {
                t.sql('UPDATE Responses SET reported = 1, is_updated = 1 WHERE task_status_history_id = ? OR token = ?', [id, String(r.token || '')]);
                if (Core.num(r.task_id)) t.sql('UPDATE Tasks SET status_id = 3, is_updated = 1 WHERE task_id = ?', [Core.num(r.task_id)]);
            }, function () { Core.reply(cb); });
        },

        createTransmissionCSH: function (json, cb) {
            var r = Core.arg(json);
            Core.q('UPDATE Responses SET reported = 1, is_updated = 1 WHERE task_status_history_id = ? OR token = ?',
                [Core.num(r.client_status_history_id), String(r.token || '')], function () { Core.reply(cb); });
        }
    }
};

var CoreRoutes = {
    /** Routes with addresses and task counts: fn-style replies to cb (list) and countCb. */
    list: function (sql, params, offset, limit, cb, countCb) {
        var routes = [], total = 0;
        Core.tx(function (t) {
            t.sql('SELECT count(*) AS n FROM (' + sql + ')', params, function (rows) { total = rows[0].n; });
            t.sql(Core.page(sql, offset, limit), params, function (rows) {
                routes = rows;
                var ids = [], byId = {}, i;
                for (i = 0; i < rows.length; i++) {
                    ids.push(rows[i].route_id);
                    (byId[rows[i].route_id] = byId[rows[i].route_id] || []).push(rows[i]);
                    rows[i].addresses = [];
                    rows[i].active = rows[i].active === 1;
                }
                t.sql('SELECT ra.route_id, a.* FROM RouteAddresses ra JOIN ClientAddresses a ON a.client_address_id = ra.client_address_id ' +
                    'WHERE ra.route_id IN ' + Core.inList(ids) + ' ORDER BY ra.position', ids, function (addrs) {
                    for (var j = 0; j < addrs.length; j++) {
                        var list = byId[addrs[j].route_id] || [];
                        for (var k = 0; k < list.length; k++) list[k].addresses.push(addrs[j]);
                    }
                });
                // the fields of each route's task form (its quick report); its start and end forms
                var formIds = [];
                for (i = 0; i < rows.length; i++) formIds.push(rows[i].task_form_id || 0, rows[i].start_task_form_id || 0, rows[i].end_task_form_id || 0);
                t.sql('SELECT * FROM TaskForms WHERE task_form_id IN ' + Core.inList(formIds), formIds, function (forms) {
                    for (var j = 0; j < routes.length; j++) {
                        for (var k = 0; k < forms.length; k++) {
                            if (forms[k].task_form_id === routes[j].task_form_id) routes[j].main_task_form = CoreTasks.form(forms[k]);
                            if (forms[k].task_form_id === routes[j].start_task_form_id) routes[j].start_task_form = CoreTasks.form(forms[k]);
                            if (forms[k].task_form_id === routes[j].end_task_form_id) routes[j].end_task_form = CoreTasks.form(forms[k]);
                        }
                    }
                });
                t.sql('SELECT * FROM Fields WHERE task_form_id IN ' + Core.inList(formIds) + ' ORDER BY position, field_id', formIds, function (fields) {
                    for (var j = 0; j < routes.length; j++) {
                        routes[j].fields = [];
                        for (var k = 0; k < fields.length; k++) {
                            if (fields[k].task_form_id === routes[j].task_form_id) routes[j].fields.push(CoreTasks.field(JSON.parse(JSON.stringify(fields[k]))));
                        }
                    }
                });
                t.sql('SELECT route_id, route_status_history_id, count(*) AS n, sum(status_id = 1) AS todo, sum(status_id = 5) AS going, ' +
                    'sum(status_id = 2) AS inprogress, sum(status_id = 3) AS reported, sum(status_id = 4) AS closed, sum(is_updated = 1) AS sincro ' +
                    'FROM Tasks WHERE route_id IN ' + Core.inList(ids) + ' GROUP BY route_id, route_status_history_id', ids, function (counts) {
                    for (var j = 0; j < routes.length; j++) {
                        var r = routes[j], c = { n: 0, todo: 0, going: 0, inprogress: 0, reported: 0, closed: 0, sincro: 0 };
                        for (var k = 0; k < counts.length; k++) {
                            if (counts[k].route_id !== r.route_id) continue;
                            if (r.route_status_history_id && counts[k].route_status_history_id !== r.route_status_history_id) continue;
                            for (var key in c) if (c.hasOwnProperty(key)) c[key] += counts[k][key] || 0;
                        }
                        r.task_count = c.n; r.task_count_todo = c.todo; r.task_count_going = c.going; r.task_count_inprogress = c.inprogress;
                        r.task_count_reported = c.reported; r.task_count_closed = c.closed; r.task_count_sincro = c.sincro;
                    }
                });
            });
        }, function () {
            if (typeof cb === 'function') { cb(routes); return; }
            Core.reply(countCb, total);
            Core.reply(cb, routes);
        }, true);
    }
};

var FieldModule = {
    ws: {
        /** Fields of a task form ({task_form_id, task_id | client_id}). */
        getFields: function (request, cb) {
            var r = Core.arg(request);
            Core.q('SELECT * FROM Fields WHERE task_form_id = ? ORDER BY position, field_id', [Core.num(r.task_form_id)], function (rows) {
                for (var i = 0; i < rows.length; i++) CoreTasks.field(rows[i]);
                Core.reply(cb, rows);
            });
        }
    }
};

var CoreNotes = {
    SELECT: "SELECT n.*, ct.name AS note_type_content_name, coalesce(u.name, '') AS user_name FROM Notes n " +
        'LEFT JOIN NoteContentTypes ct ON ct.note_type_content_id = n.note_type_content_id LEFT JOIN Users u ON u.user_id = n.author_id',
    fix: function (rows) {
        for (var i = 0; i < rows.length; i++) { rows[i].note_id = String(rows[i].note_id); rows[i].readed = rows[i].readed === 1; }
        return rows;
    },
    save: function (json, extra, fn) {
        var n = Core.arg(json), s = Core.session(), k;
        for (k in extra) if (extra.hasOwnProperty(k)) n[k] = extra[k];
        if (!Core.num(n.note_id)) {
            if (!n.token) n.token = Core.token('nt');
            if (!Core.num(n.date)) n.date = Core.now();
            n.author_id = Core.num(s.user_id);
        }
        n.readed = Core.num(n.readed);
        n.is_updated = 1;
        Core.save('Notes', 'note_id', n, function (row) {
            Core.q(CoreNotes.SELECT + ' WHERE n.note_id = ?', [row ? row.note_id : 0], function (rows) { fn(CoreNotes.fix(rows)[0] || {}); });
        });
    }
};

var NoteModule = {
    ws: {
        checkNewNotes: function (userId, cb) {
            Core.q('SELECT count(*) AS n FROM Notes WHERE readed = 0 AND user_id = ? AND author_id <> ?', [Core.num(userId), Core.num(userId)], function (rows) {
                Core.reply(cb, rows.length ? rows[0].n : 0);
            });
        },

        deleteNote: function (noteId, cb) {
            Core.q('DELETE FROM Notes WHERE note_id = ?', [Core.num(noteId)], function () { Core.reply(cb); });
        },

        getContentTypeNotes: function (cb) {
            Core.q('SELECT note_type_content_id, name FROM NoteContentTypes ORDER BY note_type_content_id', [], function (rows) { Core.reply(cb, rows); });
        },

        getNotePro: function (filter, cb) {
            var f = Core.arg(filter);
            Core.q(CoreNotes.SELECT + ' WHERE n.note_id = ?', [Core.num(f.note_id)], function (rows) { Core.reply(cb, CoreNotes.fix(rows)[0] || {}); });
        },

        getNotesByClient: function (clientId, search, offset, limit, cb, countCb) {
            var p = [Core.num(clientId)], w = ' WHERE n.client_id = ?';
            if (search) { w += ' AND n.message LIKE ?'; p.push('%' + search + '%'); }
            NoteModule.ws.list(w, p, ' ORDER BY n.date DESC', offset, limit, cb, countCb);
        },

        /** Notes of the user: type_id 1 are calendar activities, 2 personal notes. */
        getNotesByUser: function (userId, filter, offset, limit, cb, countCb) {
            var f = Core.arg(filter), p = [Core.num(userId)], w = ' WHERE n.user_id = ?', types = Core.ids(f.type_id);
            if (types.length) { w += ' AND n.type_id IN ' + Core.inList(types); p = p.concat(types); }
            if (Core.num(f.date)) { w += ' AND n.date >= ?'; p.push(Core.num(f.date)); }
            if (Core.num(f.date_end)) { w += ' AND n.date <= ?'; p.push(Core.num(f.date_end)); }
            NoteModule.ws.list(w, p, ' ORDER BY n.date ' + (String(f.sort || 'DESC').toUpperCase() === 'ASC' ? 'ASC' : 'DESC'), offset, limit, cb, countCb);
        },

        list: function (where, params, order, offset, limit, cb, countCb) {
            var out = [], total = 0;
            Core.tx(function (t) {
                t.sql('SELECT count(*) AS n FROM Notes n' + where, params, function (rows) { total = rows[0].n; });
                t.sql(Core.page(CoreNotes.SELECT + where + order, offset, limit), params, function (rows) { out = CoreNotes.fix(rows); });
            }, function () {
                Core.reply(cb, Core.assoc(out));
                Core.reply(countCb, total);
            }, true);
        },

        /** Notifications: notes addressed to the user by others, newest first. */
        getNotifications: function (userId, offset, limit, cb, countCb) {
            NoteModule.ws.list(' WHERE n.user_id = ? AND n.author_id <> ? AND n.type_id = 3 AND n.client_id = 0', [Core.num(userId), Core.num(userId)],
                ' ORDER BY n.date DESC', offset, limit, cb, countCb);
        },

        refreshNotifications: function (userId, cb) {
            Core.q('SELECT count(*) AS n FROM Notes WHERE user_id = ?', [Core.num(userId)], function (rows, err) { Core.reply(cb, !err); });
        },

        setNoteRead: function (noteId, read, cb) {
            Core.q('UPDATE Notes SET readed = ?, is_updated = 1 WHERE note_id = ?', [Core.num(read) ? 1 : 0, Core.num(noteId)], function () { Core.reply(cb, '1'); });
        },

        setNoteClient: function (json, cb) {
            CoreNotes.save(json, { type_id: 3 }, function (note) { Core.reply(cb, note); });
        },

        setNoteUser: function (json, cb) {
            var n = Core.arg(json);
            CoreNotes.save(n, { user_id: Core.num(n.user_id) || Core.num(Core.session().user_id) }, function (note) { Core.reply(cb, note); });
        }
    }
};
