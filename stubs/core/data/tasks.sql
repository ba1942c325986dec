-- Core stand-in data set (stubs/core/data), sync part "tasks": task statuses, task forms with
-- fields, tasks (visits, calls, projects), responses with field results, notes and notifications.
INSERT INTO TaskStatuses (status_id, name) VALUES (1, 'To do'), (2, 'In progress'), (3, 'Reported'), (4, 'Closed'), (5, 'Going');
INSERT INTO TaskForms (task_form_id, name, token, id, task_form_type_id, apply_to, inform, sign, report_name) VALUES
 (1, 'Visit report', 'tf-1', 'TF1', 1, 'task', 1, 1, 'visit'),
 (2, 'Installation check', 'tf-2', 'TF2', 1, 'task', 1, 0, 'install'),
 (3, 'Customer survey', 'tf-3', 'TF3', 2, 'client', 1, 0, 'survey'),
 (4, 'Route visit', 'tf-4', 'TF4', 1, 'route', 1, 0, 'visit'),
 (5, 'Route start', 'tf-5', 'TF5', 1, 'route', 1, 0, 'route'),
 (6, 'Route end', 'tf-6', 'TF6', 1, 'route', 1, 0, 'route');
-- form 4 is what a route's visits are reported with (its main form); 5 and 6 are reported when a
-- route starts and when it ends (route 2's, clients.sql)
UPDATE TaskForms SET route_task_form_type_id = 1 WHERE task_form_id = 4;
UPDATE TaskForms SET route_task_form_type_id = 2 WHERE task_form_id = 5;
UPDATE TaskForms SET route_task_form_type_id = 3 WHERE task_form_id = 6;
INSERT INTO Fields (field_id, task_form_id, field_component_id, name, position, required, numeric, default_value, options, display) VALUES
 (1, 1, 2, 'Contact person', 1, 1, 0, '', '', ''),
 (2, 1, 3, 'Visit result', 2, 1, 0, '', '["Interested","Order placed","No interest"]', 'spinner'),
 (3, 1, 5, 'Notes', 3, 0, 0, '', '', ''),
 (4, 1, 9, 'Signature', 4, 0, 0, '', '', ''),
 (5, 2, 4, 'Machine levelled', 1, 1, 0, '', '', 'checkbox'),
 (6, 2, 2, 'Serial number', 2, 1, 0, '', '', ''),
 (7, 2, 2, 'Hours of use', 3, 0, 1, '0', '', ''),
 (8, 3, 17, 'Satisfaction', 1, 1, 1, '', '["1","2","3","4","5"]', ''),
 (9, 3, 5, 'Comments', 2, 0, 0, '', '', ''),
 (11, 5, 2, 'Odometer at start (km)', 1, 1, 1, '', '', ''),
 (12, 6, 2, 'Odometer at end (km)', 1, 1, 1, '', '', '');
-- a route visit (form 4) links the client's orders that it concerns
INSERT INTO Fields (field_id, task_form_id, field_component_id, name, position, multiple, object_related) VALUES (13, 4, 3, 'Related orders', 2, 1, 'orders');
-- the quick report of route 1 (its task form 4): one decision field
INSERT INTO Fields (field_id, task_form_id, field_component_id, name, position, required, decisions) VALUES
 (10, 4, 12, 'Visit outcome', 1, 1, '[{"type":"STATUS_TO_IN_PROGRESS","value":"Visiting"},{"type":"STATUS_TO_REPORTED","value":"Visited"},{"type":"NEW_ORDER","value":"Order"}]');
INSERT INTO Tasks (task_id, id, token, name, description, date, date_end, user_id, owner_id, client_id, address_id, contact_id, route_id, route_status_history_id, status_id, task_form_id, priority) VALUES
 (1, 'T1', 'tk-1', 'Visit Hotel Miramar', 'Present the new soft-mount washers', CAST(strftime('%s','now','start of day','+10 hours') AS INTEGER), CAST(strftime('%s','now','start of day','+11 hours') AS INTEGER), 1, 1, 1, 1, 1, 1, 2, 1, 4, 1),
 (2, 'T2', 'tk-2', 'Visit Clínica Sant Pau', 'Yearly review', CAST(strftime('%s','now','start of day','+12 hours') AS INTEGER), CAST(strftime('%s','now','start of day','+13 hours') AS INTEGER), 1, 1, 2, 3, 3, 1, 2, 1, 4, 2),
 (3, 'T3', 'tk-3', 'Installation check Costa Brava', 'Check the HS-6013 installation', CAST(strftime('%s','now','start of day','+1 days','+9 hours') AS INTEGER), CAST(strftime('%s','now','start of day','+1 days','+11 hours') AS INTEGER), 1, 1, 3, 4, 4, 0, 0, 1, 2, 2),
 (4, 'T4', 'tk-4', 'Call Hotel Pirineu', 'Follow up the offer', CAST(strftime('%s','now','start of day','-2 days','+16 hours') AS INTEGER), 0, 1, 1, 5, 6, 6, 0, 0, 3, 1, 3),
 (5, 'T5', 'tk-5', 'Visit Distribuciones Lava', 'Stock review', CAST(strftime('%s','now','start of day','-7 days','+10 hours') AS INTEGER), CAST(strftime('%s','now','start of day','-7 days','+11 hours') AS INTEGER), 1, 1, 6, 7, 7, 1, 1, 4, 1, 2),
 (6, 'T6', 'tk-6', 'Visit Lavandería Express', 'Present dryers', CAST(strftime('%s','now','start of day','+2 days','+10 hours') AS INTEGER), 0, 2, 2, 4, 5, 5, 0, 0, 1, 1, 2),
 (7, 'T7', 'tk-7', 'Demo at Camping Mar Blau', 'Ironer demo', CAST(strftime('%s','now','start of day','-30 days','+10 hours') AS INTEGER), 0, 1, 1, 8, 9, 8, 0, 0, 3, 1, 3),
 (9, 'T9', 'tk-9', 'Service visit Costa Brava', 'Level the new washer', CAST(strftime('%s','now','start of day','-1 days','+15 hours') AS INTEGER), 0, 1, 1, 3, 4, 4, 0, 0, 2, 2, 1);
INSERT INTO Tasks (task_id, id, token, name, description, date, user_id, owner_id, client_id, status_id, task_form_id, priority, is_project) VALUES
 (8, 'PR1', 'tk-8', 'New laundry Hotel Miramar', 'Full laundry equipment for the new wing', CAST(strftime('%s','now','-20 days') AS INTEGER), 1, 1, 1, 2, 2, 2, 1),
 (10, 'PR2', 'tk-10', 'Laundry renewal Lava', 'Replace the two old washers', CAST(strftime('%s','now','-40 days') AS INTEGER), 2, 2, 6, 3, 2, 2, 1);
INSERT INTO Responses (task_status_history_id, task_id, client_id, task_form_id, user_id, created_at, token, task_status_id, reported, position) VALUES
 (1, 4, 5, 1, 1, CAST(strftime('%s','now','start of day','-2 days','+17 hours') AS INTEGER), 'rs-1', 3, 1, '42.70, 0.79'),
 (2, 5, 6, 1, 1, CAST(strftime('%s','now','start of day','-7 days','+11 hours') AS INTEGER), 'rs-2', 4, 1, '41.35, 2.07'),
 (3, 7, 8, 1, 1, CAST(strftime('%s','now','start of day','-30 days','+11 hours') AS INTEGER), 'rs-3', 3, 1, ''),
 (4, 0, 1, 3, 1, CAST(strftime('%s','now','-15 days') AS INTEGER), 'rs-4', 0, 1, ''),
 (5, 10, 6, 2, 2, CAST(strftime('%s','now','-35 days') AS INTEGER), 'rs-5', 3, 1, '');
UPDATE Responses SET is_client_form = 1, client_status_history_id = task_status_history_id WHERE task_form_id = 3;
INSERT INTO FieldResults (task_status_history_id, field_id, name, result, token, created_at) VALUES
 (1, 1, 'Contact person', 'Arnau Puig', 'fr-1', CAST(strftime('%s','now','-2 days') AS INTEGER)),
 (1, 2, 'Visit result', 'Interested', 'fr-2', CAST(strftime('%s','now','-2 days') AS INTEGER)),
 (1, 3, 'Notes', 'Wants an offer for two dryers', 'fr-3', CAST(strftime('%s','now','-2 days') AS INTEGER)),
 (2, 1, 'Contact person', 'Sergio López', 'fr-4', CAST(strftime('%s','now','-7 days') AS INTEGER)),
 (2, 2, 'Visit result', 'Order placed', 'fr-5', CAST(strftime('%s','now','-7 days') AS INTEGER)),
 (3, 1, 'Contact person', 'Núria Ferrer', 'fr-6', CAST(strftime('%s','now','-30 days') AS INTEGER)),
 (3, 2, 'Visit result', 'No interest', 'fr-7', CAST(strftime('%s','now','-30 days') AS INTEGER)),
 (4, 8, 'Satisfaction', '4', 'fr-8', CAST(strftime('%s','now','-15 days') AS INTEGER)),
 (4, 9, 'Comments', 'Quick technical service', 'fr-9', CAST(strftime('%s','now','-15 days') AS INTEGER)),
 (5, 5, 'Machine levelled', 'Machine levelled', 'fr-10', CAST(strftime('%s','now','-35 days') AS INTEGER)),
 (5, 6, 'Serial number', 'LV-2210', 'fr-11', CAST(strftime('%s','now','-35 days') AS INTEGER));
INSERT INTO NoteContentTypes (note_type_content_id, name) VALUES (1, 'Commercial'), (2, 'Technical'), (3, 'Incident');
INSERT INTO Notes (note_id, type_id, name, message, date, readed, note_type_content_id, client_id, user_id, author_id, token) VALUES
 (1, 3, 'Delivery', 'Deliveries only in the morning', CAST(strftime('%s','now','-60 days') AS INTEGER), 1, 1, 1, 1, 1, 'nt-1'),
 (2, 3, 'Boiler', 'Old boiler, check gas pressure before installing dryers', CAST(strftime('%s','now','-25 days') AS INTEGER), 1, 2, 3, 1, 1, 'nt-2'),
 (3, 1, 'Trade fair', 'Laundry trade fair preparation', CAST(strftime('%s','now','start of day','+3 days','+9 hours') AS INTEGER), 0, 1, 0, 1, 1, 'nt-3'),
 (4, 2, 'Reminder', 'Send price list 2 to distributors', CAST(strftime('%s','now','start of day','+1 days','+8 hours') AS INTEGER), 0, 1, 0, 1, 1, 'nt-4'),
 (5, 3, 'New price list', 'The distributor price list is updated', CAST(strftime('%s','now','-1 days') AS INTEGER), 0, 1, 0, 1, 2, 'nt-5'),
 (6, 3, 'Stock', 'HS-6013 400 V out of stock until next month', CAST(strftime('%s','now','-3 hours') AS INTEGER), 0, 2, 0, 1, 2, 'nt-6');
-- the order of Distribuciones Lava that marc made for his project PR2, closed (status 3): he may reopen it
UPDATE Orders SET task_id = 10, user_id = 2 WHERE product_order_id = 6;
