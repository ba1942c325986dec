-- Core stand-in data set (stubs/core/data), sync part "orders": order types and statuses, orders
-- with lines (this year and last year, for the dashboard), payment dues and sales targets.
INSERT INTO OrderTypes (type_id, name) VALUES (1, 'Order'), (8, 'Offer'), (11, 'Pending order'), (13, 'Joint order'), (14, 'Reservation');
INSERT INTO OrderStatuses (status_id, name) VALUES (1, 'Open'), (2, 'Sent'), (3, 'Closed'), (8, 'Pending approval');
INSERT INTO Orders (product_order_id, id, user_id, client_id, type_id, status_id, date_at, delivery_at, address_id, send_address_id, contact_id, pricelist_id, payment_method_id, payment_terms_id, warehouse_id, comment, token) VALUES
 (1, 'P100001', 1, 1, 1, 2, CAST(strftime('%s','now','-40 days') AS INTEGER), CAST(strftime('%s','now','-30 days') AS INTEGER), 1, 1, 1, 1, 1, 2, 1, 'Spring renewal', 'or-1'),
 (2, 'P100002', 1, 2, 1, 3, CAST(strftime('%s','now','-100 days') AS INTEGER), CAST(strftime('%s','now','-90 days') AS INTEGER), 3, 3, 3, 1, 2, 3, 1, '', 'or-2'),
 (3, 'P100003', 1, 3, 8, 1, CAST(strftime('%s','now','-3 days') AS INTEGER), 0, 4, 4, 4, 2, 1, 2, 1, 'Offer for new ironer', 'or-3'),
 (4, 'P100004', 2, 4, 1, 2, CAST(strftime('%s','now','-12 days') AS INTEGER), CAST(strftime('%s','now','+5 days') AS INTEGER), 5, 5, 5, 1, 3, 1, 1, '', 'or-4'),
 (5, 'P100005', 1, 1, 1, 1, CAST(strftime('%s','now','-1 days') AS INTEGER), 0, 1, 1, 1, 1, 1, 2, 1, 'Parts', 'or-5'),
 (6, 'P100006', 1, 6, 1, 3, CAST(strftime('%s','now','-380 days') AS INTEGER), CAST(strftime('%s','now','-370 days') AS INTEGER), 7, 7, 7, 2, 1, 3, 1, '', 'or-6'),
 (7, 'P100007', 1, 2, 1, 3, CAST(strftime('%s','now','-420 days') AS INTEGER), CAST(strftime('%s','now','-410 days') AS INTEGER), 3, 3, 3, 1, 2, 3, 1, '', 'or-7'),
 (8, 'P100008', 1, 1, 14, 1, CAST(strftime('%s','now','-8 days') AS INTEGER), 0, 1, 1, 1, 1, 1, 2, 1, 'Reserved parts', 'or-8'),
 (9, 'P100009', 1, 3, 11, 1, CAST(strftime('%s','now','-5 days') AS INTEGER), CAST(strftime('%s','now','+10 days') AS INTEGER), 4, 4, 4, 1, 1, 2, 1, 'Pending delivery of the dryer', 'or-9');
INSERT INTO OrderLines (product_order_line_id, product_order_id, product_id, product_units, units_price, product_price, taxes, line_price, line_type_id, user_id, token) VALUES
 (1, 1, 1002, 2, 5100, 5100, 21, 10200, 1, 1, 'ol-1'),
 (2, 1, 1006, 2, 3900, 3900, 21, 7800, 1, 1, 'ol-2'),
 (3, 1, 1012, 10, 45, 45, 21, 450, 1, 1, 'ol-3'),
 (4, 2, 1005, 1, 9100, 9100, 21, 9100, 1, 1, 'ol-4'),
 (5, 2, 1011, 1, 8900, 8900, 21, 8900, 1, 1, 'ol-5'),
 (6, 3, 1010, 1, 5580, 5580, 21, 5580, 1, 1, 'ol-6'),
 (7, 4, 1001, 3, 4200, 4200, 21, 12600, 1, 2, 'ol-7'),
 (8, 4, 1015, 20, 18.5, 18.5, 21, 370, 1, 2, 'ol-8'),
 (9, 5, 1014, 2, 120, 120, 21, 240, 1, 1, 'ol-9'),
 (10, 6, 1004, 2, 6660, 6660, 21, 13320, 1, 1, 'ol-10'),
 (11, 7, 1003, 1, 5250, 5250, 21, 5250, 1, 1, 'ol-11'),
 (12, 8, 1013, 4, 58, 58, 21, 232, 6, 1, 'ol-12'),
 (13, 9, 1008, 1, 3600, 3600, 21, 3600, 1, 1, 'ol-13');
INSERT INTO PaymentDues (payment_due_id, client_id, product_order_id, terms, amount, amount_paid, pending, status, paymentdue_status_id, paymentdue_status_name, term_date, payment_method_name, payment_terms_name, paymentdue_mode_id, paymentdue_mode_name, token) VALUES
 (1, 1, 1, 1, 18450, 18450, 0, 'paid', 2, 'Paid', CAST(strftime('%s','now','-10 days') AS INTEGER), 'Bank transfer', '30 days', 1, 'Invoice', 'pd-1'),
 (2, 2, 2, 1, 6000, 6000, 0, 'paid', 2, 'Paid', CAST(strftime('%s','now','-70 days') AS INTEGER), 'Direct debit', '30/60/90 days', 1, 'Invoice', 'pd-2'),
 (3, 2, 2, 2, 6000, 0, 6000, 'pending', 1, 'Pending', CAST(strftime('%s','now','-10 days') AS INTEGER), 'Direct debit', '30/60/90 days', 1, 'Invoice', 'pd-3'),
 (4, 2, 2, 3, 6000, 0, 6000, 'pending', 1, 'Pending', CAST(strftime('%s','now','+20 days') AS INTEGER), 'Direct debit', '30/60/90 days', 1, 'Invoice', 'pd-4'),
 (5, 4, 4, 1, 12970, 0, 12970, 'pending', 1, 'Pending', CAST(strftime('%s','now','+18 days') AS INTEGER), 'Cash', 'Cash', 1, 'Invoice', 'pd-5');
INSERT INTO Targets (user_id, year, month, amount)
 WITH RECURSIVE m(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM m WHERE x < 12)
 SELECT u, CAST(strftime('%Y','now') AS INTEGER), x, CASE u WHEN 1 THEN 15000 ELSE 8000 END FROM m, (SELECT 1 AS u UNION SELECT 2);
