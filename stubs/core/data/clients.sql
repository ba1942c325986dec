-- Core stand-in data set (stubs/core/data), sync part "clients": lookup lists, client types and
-- groups (group 1 is the client kind: 1 client, 2 prospect), clients with addresses and contacts, routes and zones.
INSERT INTO Countries (country_id, name, code) VALUES (1, 'Spain', 'ES'), (2, 'France', 'FR'), (3, 'Portugal', 'PT');
INSERT INTO Zones (zone_id, name, token) VALUES (1, 'Barcelona', 'zn-1'), (2, 'Girona', 'zn-2'), (3, 'Madrid', 'zn-3');
INSERT INTO Departments (department_id, name) VALUES (1, 'Purchasing'), (2, 'Maintenance'), (3, 'Management');
INSERT INTO ContactTitles (client_contact_title_id, title) VALUES (1, 'Mr.'), (2, 'Ms.'), (3, 'Dr.');
INSERT INTO ContactRoles (role_id, role) VALUES (1, 'Buyer'), (2, 'Technician'), (3, 'Owner');
INSERT INTO PaymentMethods (payment_method_id, name) VALUES (1, 'Bank transfer'), (2, 'Direct debit'), (3, 'Cash');
INSERT INTO Payterms (payment_terms_id, name, max_term, maximum_grace, terms_grace_days, maximum_amount, minimum_amount) VALUES
 (1, 'Cash', 1, 0, 0, 0, 0), (2, '30 days', 1, 5, 30, 0, 0), (3, '30/60/90 days', 3, 5, 30, 0, 500), (4, 'Card', 1, 0, 0, 300, 0);
INSERT INTO UserGroups (user_group_id, name) VALUES (1, 'Key accounts'), (2, 'Hotels'), (3, 'Laundries');
INSERT INTO ClientTypeGroups (client_type_group_id, name, token, filter_type, required) VALUES
 (1, 'Type', 'ctg-1', 1, 1), (2, 'Sector', 'ctg-2', 1, 1), (3, 'Size', 'ctg-3', 1, 0);
INSERT INTO ClientTypeValues (client_type_id, client_type_group_id, name, level, token) VALUES
 (1, 1, 'Client', 1, 'ct-1'), (2, 1, 'Prospect', 1, 'ct-2'),
 (11, 2, 'Hotel', 1, 'ct-11'), (12, 2, 'Hospital', 1, 'ct-12'), (13, 2, 'Industrial laundry', 1, 'ct-13'), (14, 2, 'Self-service', 1, 'ct-14'),
 (21, 3, 'Small', 1, 'ct-21'), (22, 3, 'Medium', 1, 'ct-22'), (23, 3, 'Large', 1, 'ct-23');
INSERT INTO Clients (client_id, owner_id, name, alias, token, code, email, cif, language, language_id, telefon1, web, razon, active, score, default_pricelist_id, payment_method_id, payment_terms_id, route_id, zone_id, current_risk, total_credit, available_credit, orders_min_import, is_prospect, is_distributor, created_at) VALUES
 (1, 1, 'Hotel Miramar', 'Miramar', 'cl-1', 'C0001', 'compras@miramar.example', 'B11111111', 'es', 2, '+34 931 000 001', 'miramar.example', 'Miramar Hoteles SL', 1, 4, 1, 1, 2, 1, 1, 1200, 20000, 18800, 300, 0, 0, CAST(strftime('%s','now','-400 days') AS INTEGER)),
 (2, 1, 'Clínica Sant Pau', 'Sant Pau', 'cl-2', 'C0002', 'manteniment@santpau.example', 'B22222222', 'ca', 3, '+34 932 000 002', '', 'Clínica Sant Pau SA', 1, 5, 1, 2, 3, 1, 1, 0, 30000, 30000, 0, 0, 0, CAST(strftime('%s','now','-380 days') AS INTEGER)),
 (3, 1, 'Bugaderia Costa Brava', 'Costa Brava', 'cl-3', 'C0003', 'info@costabrava.example', 'B33333333', 'ca', 3, '+34 972 000 003', '', 'Bugaderia Costa Brava SL', 1, 3, 2, 1, 2, 2, 2, 5400, 15000, 9600, 0, 0, 0, CAST(strftime('%s','now','-300 days') AS INTEGER)),
 (4, 2, 'Lavandería Express Madrid', 'Express', 'cl-4', 'C0004', 'pedidos@express.example', 'B44444444', 'es', 2, '+34 910 000 004', '', 'Lavandería Express SL', 1, 2, 1, 3, 1, 0, 3, 0, 5000, 5000, 0, 0, 0, CAST(strftime('%s','now','-200 days') AS INTEGER)),
 (5, 1, 'Hotel Pirineu', 'Pirineu', 'cl-5', 'C0005', 'hotel@pirineu.example', 'B55555555', 'ca', 3, '+34 973 000 005', '', 'Pirineu Turisme SL', 1, 0, 1, 1, 2, 2, 2, 0, 10000, 10000, 0, 1, 0, CAST(strftime('%s','now','-20 days') AS INTEGER)),
 (6, 1, 'Distribuciones Lava SL', 'Lava', 'cl-6', 'C0006', 'comercial@lava.example', 'B66666666', 'es', 2, '+34 934 000 006', 'lava.example', 'Distribuciones Lava SL', 1, 4, 2, 1, 3, 0, 1, 8000, 50000, 42000, 1000, 0, 1, CAST(strftime('%s','now','-500 days') AS INTEGER)),
 (7, 2, 'Residencia Los Olivos', 'Los Olivos', 'cl-7', 'C0007', 'admin@olivos.example', 'B77777777', 'es', 2, '+34 915 000 007', '', 'Residencia Los Olivos SL', 0, 1, 1, 2, 1, 0, 3, 0, 0, 0, 0, 0, 0, CAST(strftime('%s','now','-700 days') AS INTEGER)),
 (8, 1, 'Camping Mar Blau', 'Mar Blau', 'cl-8', 'C0008', 'reserves@marblau.example', 'B88888888', 'ca', 3, '+34 977 000 008', '', 'Mar Blau SL', 1, 0, 1, 3, 1, 0, 1, 0, 3000, 3000, 0, 1, 0, CAST(strftime('%s','now','-5 days') AS INTEGER));
-- the server keeps a special (live) price list for this client
UPDATE Clients SET special_prices = 1 WHERE client_id = 4;
INSERT INTO ClientAddresses (client_address_id, client_id, name, token, address, num, cp, city, state, country, country_id, phone, email, geoposition, is_default, is_billing_address, is_send_address, zone_id, visit_hour_start, visit_hour_end) VALUES
 (1, 1, 'Main building', 'ad-1', 'Passeig Marítim', '12', '08003', 'Barcelona', 'Barcelona', 'Spain', 1, '+34 931 000 001', 'compras@miramar.example', '41.3780, 2.1920', 1, 1, 1, 1, '09:00', '13:00'),
 (2, 1, 'Laundry annex', 'ad-2', 'Carrer del Mar', '3', '08003', 'Barcelona', 'Barcelona', 'Spain', 1, '+34 931 000 011', '', '41.3790, 2.1900', 0, 0, 1, 1, '10:00', '12:00'),
 (3, 2, 'Hospital', 'ad-3', 'Carrer de Sant Antoni Maria Claret', '167', '08025', 'Barcelona', 'Barcelona', 'Spain', 1, '+34 932 000 002', '', '41.4130, 2.1740', 1, 1, 1, 1, '08:00', '14:00'),
 (4, 3, 'Workshop', 'ad-4', 'Avinguda de la Costa Brava', '45', '17250', 'Platja d''Aro', 'Girona', 'Spain', 1, '+34 972 000 003', '', '41.8170, 3.0660', 1, 1, 1, 2, '09:00', '18:00'),
 (5, 4, 'Shop', 'ad-5', 'Calle de Alcalá', '210', '28028', 'Madrid', 'Madrid', 'Spain', 1, '+34 910 000 004', '', '40.4300, -3.6700', 1, 1, 1, 3, '10:00', '20:00'),
 (6, 5, 'Hotel', 'ad-6', 'Carretera de Vielha', '2', '25530', 'Vielha', 'Lleida', 'Spain', 1, '+34 973 000 005', '', '42.7020, 0.7960', 1, 1, 1, 2, '', ''),
 (7, 6, 'Warehouse', 'ad-7', 'Polígon Industrial Sud', '8', '08940', 'Cornellà', 'Barcelona', 'Spain', 1, '+34 934 000 006', '', '41.3520, 2.0740', 1, 1, 1, 1, '08:00', '16:00'),
 (8, 7, 'Residence', 'ad-8', 'Calle de los Olivos', '1', '28200', 'San Lorenzo', 'Madrid', 'Spain', 1, '+34 915 000 007', '', '40.5900, -4.1470', 1, 1, 1, 3, '', ''),
 (9, 8, 'Reception', 'ad-9', 'Platja Llarga', '1', '43007', 'Tarragona', 'Tarragona', 'Spain', 1, '+34 977 000 008', '', '41.1300, 1.3000', 1, 1, 1, 1, '', '');
INSERT INTO ClientContacts (client_contact_id, client_id, name, surname, email, phone, mobile, cargo, title, client_contact_title_id, role, role_id, language, language_id, is_default, is_sales_contact, client_contact_department_id, department_name, token) VALUES
 (1, 1, 'Laura', 'Vidal', 'laura.vidal@miramar.example', '+34 931 000 101', '+34 600 000 101', 'Head of housekeeping', 'Ms.', 2, 'Buyer', 1, 'es', 2, 1, 1, 1, 'Purchasing', 'ct-1'),
 (2, 1, 'Jordi', 'Mas', 'jordi.mas@miramar.example', '+34 931 000 102', '', 'Maintenance', 'Mr.', 1, 'Technician', 2, 'ca', 3, 0, 0, 2, 'Maintenance', 'ct-2'),
 (3, 2, 'Marta', 'Roca', 'marta.roca@santpau.example', '+34 932 000 201', '+34 600 000 201', 'Facilities manager', 'Ms.', 2, 'Buyer', 1, 'ca', 3, 1, 1, 1, 'Purchasing', 'ct-3'),
 (4, 3, 'Pere', 'Serra', 'pere@costabrava.example', '+34 972 000 301', '+34 600 000 301', 'Owner', 'Mr.', 1, 'Owner', 3, 'ca', 3, 1, 1, 3, 'Management', 'ct-4'),
 (5, 4, 'Lucía', 'García', 'lucia@express.example', '+34 910 000 401', '', 'Manager', 'Ms.', 2, 'Owner', 3, 'es', 2, 1, 1, 3, 'Management', 'ct-5'),
 (6, 5, 'Arnau', 'Puig', 'arnau@pirineu.example', '+34 973 000 501', '', 'Director', 'Mr.', 1, 'Owner', 3, 'ca', 3, 1, 0, 3, 'Management', 'ct-6'),
 (7, 6, 'Sergio', 'López', 'sergio@lava.example', '+34 934 000 601', '+34 600 000 601', 'Sales', 'Mr.', 1, 'Buyer', 1, 'es', 2, 1, 1, 1, 'Purchasing', 'ct-7'),
 (8, 8, 'Núria', 'Ferrer', 'nuria@marblau.example', '+34 977 000 801', '', 'Manager', 'Ms.', 2, 'Owner', 3, 'ca', 3, 1, 0, 3, 'Management', 'ct-8');
INSERT INTO ClientTypeLinks (client_id, client_type_id) VALUES
 (1, 1), (2, 1), (3, 1), (4, 1), (5, 2), (6, 1), (7, 1), (8, 2),
 (1, 11), (1, 23), (2, 12), (2, 23), (3, 13), (3, 22), (4, 14), (4, 21), (5, 11), (5, 21), (6, 13), (6, 23), (7, 12), (7, 22), (8, 11), (8, 21);
INSERT INTO ClientGroups (client_id, user_group_id) VALUES (1, 1), (1, 2), (2, 1), (3, 3), (5, 2), (6, 1), (6, 3), (8, 2);
INSERT INTO Routes (route_id, id, name, token, route_type_id, route_type, user_id, user_owner_id, user_name, active, day_default, position, task_form_id, is_delivery) VALUES
 (1, 'R1', 'Barcelona city', 'rt-1', 1, 'visit', 1, 1, 'Ana Puig', 1, '2', 1, 4, 1),
 (2, 'R2', 'Costa Brava and Pyrenees', 'rt-2', 1, 'visit', 1, 1, 'Ana Puig', 1, '4', 2, 1, 0);
UPDATE Routes SET start_task_form_id = 5, end_task_form_id = 6 WHERE route_id = 2;
INSERT INTO RouteAddresses (route_id, client_address_id, position) VALUES (1, 1, 1), (1, 3, 2), (1, 7, 3), (2, 4, 1), (2, 6, 2);
INSERT INTO RouteStatusHistory (route_status_history_id, route_id, date, status_id, token, user_id) VALUES
 (1, 1, CAST(strftime('%s','now','start of day','-7 days') AS INTEGER), 3, 'rh-1', 1),
 (2, 1, CAST(strftime('%s','now','start of day') AS INTEGER), 1, 'rh-2', 1),
 (3, 2, CAST(strftime('%s','now','start of day','+3 days') AS INTEGER), 1, 'rh-3', 1);
INSERT INTO Campaigns (campaign_id, token, name, start_at, end_at, points) VALUES
 (1, 'cp-1', 'Loyalty 2024', CAST(strftime('%s','now','-90 days') AS INTEGER), CAST(strftime('%s','now','+275 days') AS INTEGER), 1);
-- clients that choose the payment terms of their orders, with their points
UPDATE Clients SET payment_change = 1, points = 500 WHERE client_id = 1;
UPDATE Clients SET payment_change = 1 WHERE client_id = 2;
