-- Core stand-in data set (stubs/core/data), sync part "catalog": configuration, users, languages,
-- price lists, warehouses, module field settings, the family tree, products with references,
-- prices, stock, attributes, relations, promotions and documents.
INSERT INTO Config (param, value) VALUES
 ('modules', 'HOME_APP,COLLECTIONS_APP,PRODUCTS,DASHBOARD_APP,DASHBOARD_APP_CALENDAR,DASHBOARD_APP_KPI_SALES,CLIENTS,ORDERS,TASKS,ROUTES,FAVORITES,DOCS,DOCS_PRODUCTS,PORTFOLIO,BOOKS,STOCK,ADVANCED_SEARCH,DISCOUNTS,JOINT_ORDERS,RESERVATION,POINTS,CAMPAIGN_POINTS,PRODUCTS_WIZARD'),
 ('entry_point_module', 'HOME_APP'),
 ('screen_orientation', '1'),
 ('show_second_login', '0'),
 ('location_configuration', '{"priority":0,"minTime":60000,"minDistance":100}'),
 ('catalog_show_bar_logo', 'true'),
 ('catalog_centered_bar_logo', 'false'),
 ('catalog_products_views', 'grid,list,coverflow,sheet'),
 ('catalog_products_default', 'grid'),
 ('catalog_products_primary_page_size', '25'),
 ('catalog_products_reference_page_size', '25'),
 ('catalog_show_family_products_number', 'true'),
 ('catalog_categories_default_view', '0'),
 ('catalog_reset_pin', '1234'),
 ('order_by_product', 'standard,name,reference,price'),
 ('backend_version', '15000'),
 ('sqlite_version', '3'),
 ('catalog_version', '1'),
 ('xmls_zip_diff', 'false'),
 ('stock_display_hidden', 'false'),
 ('dashboard_app_default_section', 'calendar'),
 ('orders_default_type', '1'),
 ('orders_read_product', 'barcode_camera'),
 ('orders_joint_coordinator_user_ids', '1'),
 ('tasks_default_duration', '3600'),
 ('clients_page_size', '25'),
 ('clients_live_price_lists', 'true'),
 ('risk_view', 'autorizado,disponible'),
 ('routes_default_view', 'list'),
 ('portfolio_main_families', '["1","2"]'),
 ('outbox_default_expiration_days', '30'),
 ('books_single_chapter_show_subchapters', 'true'),
 ('current_app_version', '1'),
 ('min_app_version', '1'),
 ('app_url', '');
INSERT INTO Catalogs (catalog_id, name, image_local, image_remote, version) VALUES
 (1, 'Laundry 2024', 'catalog_1.jpg', '', 1),
 (2, 'Professional care 2024', 'catalog_2.jpg', '', 1);
INSERT INTO Languages (language_id, language, code) VALUES
 (1, 'English', 'en'), (2, 'Español', 'es'), (3, 'Català', 'ca');
INSERT INTO Users (user_id, user, name, email, language_id, default_language_id, is_coordinator) VALUES
 (1, 'ana', 'Ana Puig', 'ana@example.com', 1, 1, 1),
 (2, 'marc', 'Marc Soler', 'marc@example.com', 2, 1, 0);
INSERT INTO Pricelists (pricelist_id, name, is_default, symbol_left, symbol_right) VALUES
 (1, 'General', 1, '', ' €'), (2, 'Distributors', 0, '', ' €');
INSERT INTO Warehouses (warehouse_id, serie_id, name, is_default) VALUES
 (1, 1, 'Central warehouse', 1), (2, 2, 'North depot', 0);
INSERT INTO FieldConfigs (module, code, label, is_required, is_hidden_list) VALUES
 ('CLIENTS', 'client_name', 'Name', 1, 0),
 ('CLIENTS', 'cif', 'Tax id', 0, 1),
 ('CLIENTS', 'client_email', 'E-mail', 0, 0),
 ('ORDERS', 'comment', 'Comments', 0, 0),
 ('TASKS', 'description', 'Description', 0, 0),
 ('CLIENTS', 'dashboard_timeline', 'Timeline', 0, 0),
 ('DOCS', 'docorder_without_prices', 'Without prices', 0, 0);
INSERT INTO SectionConfigs (module, code, label, is_hidden) VALUES
 ('CLIENTS', 'sales', 'Sales', 0), ('ORDERS', 'payment_dues', 'Payment dues', 0), ('ORDERS', 'promotions', 'Promotions', 0),
 ('DASHBOARD_APP_KPI_SALES', 'dashboard_app_orders_pending', '', 0), ('DASHBOARD_APP_KPI_SALES', 'dashboard_app_comm_data_clients', '', 0),
 ('DASHBOARD_APP_KPI_SALES', 'dashboard_app_comm_data_tasks', '', 0);
INSERT INTO Families (family_id, parent_id, name, position, display, token, description) VALUES
 (1, 0, 'Washers', 1, 'grid', 'fam-1', 'Washer extractors'),
 (2, 0, 'Dryers', 2, 'grid', 'fam-2', 'Tumble dryers'),
 (3, 0, 'Ironers', 3, 'list', 'fam-3', 'Flatwork ironers'),
 (4, 1, 'Hard-mount washers', 1, 'grid', 'fam-4', ''),
 (5, 1, 'Soft-mount washers', 2, 'grid', 'fam-5', ''),
 (6, 2, 'Gas dryers', 1, 'grid', 'fam-6', ''),
 (7, 2, 'Electric dryers', 2, 'grid', 'fam-7', ''),
 (8, 0, 'Spare parts', 4, 'list', 'fam-8', 'Parts and accessories');
INSERT INTO Products (id, family_id, title, alias, miniinfo, info, type_id, multireference, position, file, is_new, is_offer, is_highlighted, token) VALUES
 (101, 4, 'HS-6008 washer', 'HS-6008', 'Hard-mount washer 8 kg', 'Hard-mount washer extractor, 8 kg load.', 1, 0, 1, 'p101.jpg', 0, 0, 1, 'pp-101'),
 (102, 4, 'HS-6013 washer', 'HS-6013', 'Hard-mount washer 13 kg', 'Hard-mount washer extractor, 13 kg load.', 1, 1, 2, 'p102.jpg', 1, 0, 0, 'pp-102'),
 (103, 5, 'HS-6017 washer', 'HS-6017', 'Soft-mount washer 17 kg', 'Soft-mount washer, high spin.', 1, 0, 1, 'p103.jpg', 0, 1, 0, 'pp-103'),
 (104, 5, 'HS-6024 washer', 'HS-6024', 'Soft-mount washer 24 kg', 'Soft-mount washer, high spin, 24 kg.', 1, 0, 2, 'p104.jpg', 1, 0, 0, 'pp-104'),
 (105, 6, 'ED-260 gas dryer', 'ED-260G', 'Gas dryer 11 kg', 'Gas heated tumble dryer.', 1, 0, 1, 'p105.jpg', 0, 0, 0, 'pp-105'),
 (106, 6, 'ED-340 gas dryer', 'ED-340G', 'Gas dryer 16 kg', 'Gas heated tumble dryer, large drum.', 1, 0, 2, 'p106.jpg', 0, 0, 0, 'pp-106'),
 (107, 7, 'ED-260 electric dryer', 'ED-260E', 'Electric dryer 11 kg', 'Electric tumble dryer.', 1, 1, 1, 'p107.jpg', 0, 0, 0, 'pp-107'),
 (108, 3, 'PC-80 ironer', 'PC-80', 'Flatwork ironer 80 cm', 'Compact flatwork ironer.', 1, 0, 1, 'p108.jpg', 0, 0, 0, 'pp-108'),
 (109, 3, 'PC-120 ironer', 'PC-120', 'Flatwork ironer 120 cm', 'Flatwork ironer, 120 cm roll.', 1, 0, 2, 'p109.jpg', 1, 0, 0, 'pp-109'),
 (110, 8, 'Door gasket', 'GSK', 'Door gasket for washers', 'Replacement door gasket.', 2, 1, 1, 'p110.jpg', 0, 0, 0, 'pp-110'),
 (111, 8, 'Detergent pump', 'PMP', 'Liquid detergent pump', 'Peristaltic dosing pump.', 2, 0, 2, 'p111.jpg', 0, 1, 0, 'pp-111'),
 (112, 8, 'Lint filter', 'LNT', 'Lint filter for dryers', 'Dryer lint filter.', 2, 0, 3, 'p112.jpg', 0, 0, 0, 'pp-112');
INSERT INTO ProductReferences (product_id, product_primary_id, reference, name, descr, units_name, min_quantity, ean, position, token) VALUES
 (1001, 101, 'HS6008-230', 'HS-6008 230 V', '230 V single phase', 'ud', 1, '8400000010013', 1, 'pr-1001'),
 (1002, 102, 'HS6013-230', 'HS-6013 230 V', '230 V single phase', 'ud', 1, '8400000010020', 1, 'pr-1002'),
 (1003, 102, 'HS6013-400', 'HS-6013 400 V', '400 V three phase', 'ud', 1, '8400000010037', 2, 'pr-1003'),
 (1004, 103, 'HS6017-400', 'HS-6017 400 V', '400 V three phase', 'ud', 1, '8400000010044', 1, 'pr-1004'),
 (1005, 104, 'HS6024-400', 'HS-6024 400 V', '400 V three phase', 'ud', 1, '8400000010051', 1, 'pr-1005'),
 (1006, 105, 'ED260G', 'ED-260 gas', 'Natural gas', 'ud', 1, '8400000010068', 1, 'pr-1006'),
 (1007, 106, 'ED340G', 'ED-340 gas', 'Natural gas', 'ud', 1, '8400000010075', 1, 'pr-1007'),
 (1008, 107, 'ED260E-230', 'ED-260 electric 230 V', '230 V', 'ud', 1, '8400000010082', 1, 'pr-1008'),
 (1009, 107, 'ED260E-400', 'ED-260 electric 400 V', '400 V', 'ud', 1, '8400000010099', 2, 'pr-1009'),
 (1010, 108, 'PC80', 'PC-80', 'Electric heating', 'ud', 1, '8400000010105', 1, 'pr-1010'),
 (1011, 109, 'PC120', 'PC-120', 'Electric heating', 'ud', 1, '8400000010112', 1, 'pr-1011'),
 (1012, 110, 'GSK-S', 'Door gasket S', 'For 8-13 kg', 'ud', 2, '8400000010129', 1, 'pr-1012'),
 (1013, 110, 'GSK-L', 'Door gasket L', 'For 17-24 kg', 'ud', 2, '8400000010136', 2, 'pr-1013'),
 (1014, 111, 'PMP-1', 'Detergent pump', '24 V', 'ud', 1, '8400000010143', 1, 'pr-1014'),
 (1015, 112, 'LNT-1', 'Lint filter', 'Universal', 'box', 1, '8400000010150', 1, 'pr-1015');
INSERT INTO Prices (product_id, pricelist_id, price, preu_original) VALUES
 (1001, 1, 4200, 4200), (1002, 1, 5100, 5100), (1003, 1, 5250, 5250), (1004, 1, 7400, 7900),
 (1005, 1, 9100, 9100), (1006, 1, 3900, 3900), (1007, 1, 4800, 4800), (1008, 1, 3600, 3600),
 (1009, 1, 3700, 3700), (1010, 1, 6200, 6200), (1011, 1, 8900, 8900), (1012, 1, 45, 45),
 (1013, 1, 58, 58), (1014, 1, 120, 150), (1015, 1, 18.5, 18.5),
 (1001, 2, 3780, 4200), (1002, 2, 4590, 5100), (1003, 2, 4725, 5250), (1004, 2, 6660, 7900),
 (1005, 2, 8190, 9100), (1006, 2, 3510, 3900), (1007, 2, 4320, 4800), (1008, 2, 3240, 3600),
 (1009, 2, 3330, 3700), (1010, 2, 5580, 6200), (1011, 2, 8010, 8900), (1012, 2, 40.5, 45),
 (1013, 2, 52.2, 58), (1014, 2, 108, 150), (1015, 2, 16.65, 18.5);
INSERT INTO Stock (product_id, warehouse_id, quantity) VALUES
 (1001, 1, 12), (1002, 1, 4), (1003, 1, 0), (1004, 1, 6), (1005, 1, 2), (1006, 1, 9), (1007, 1, 3),
 (1008, 1, 7), (1009, 1, 1), (1010, 1, 2), (1011, 1, 0), (1012, 1, 150), (1013, 1, 80), (1014, 1, 35),
 (1015, 1, 400), (1001, 2, 3), (1004, 2, 2), (1012, 2, 40), (1015, 2, 90);
INSERT INTO Attributes (attribute_id, name, datatype, filter_type, position, is_global) VALUES
 (1, 'Capacity', 'text', 1, 1, 1), (2, 'Power supply', 'text', 1, 2, 1), (3, 'Heating', 'text', 1, 3, 0);
INSERT INTO AttributeValues (attribute_value_id, attribute_id, value, position, token) VALUES
 (11, 1, 'Up to 11 kg', 1, 'av-11'), (12, 1, '12-17 kg', 2, 'av-12'), (13, 1, 'More than 17 kg', 3, 'av-13'),
 (21, 2, '230 V', 1, 'av-21'), (22, 2, '400 V', 2, 'av-22'),
 (31, 3, 'Gas', 1, 'av-31'), (32, 3, 'Electric', 2, 'av-32');
INSERT INTO ProductAttributes (product_primary_id, attribute_value_id) VALUES
 (101, 11), (101, 21), (102, 12), (102, 21), (102, 22), (103, 12), (103, 22), (104, 13), (104, 22),
 (105, 11), (105, 31), (106, 12), (106, 31), (107, 11), (107, 32), (107, 21), (107, 22),
 (108, 32), (109, 32), (109, 22);
INSERT INTO Related (product_primary_id, related_id, relation_type, relation_name) VALUES
 (101, 110, 1, 'Spare parts'), (102, 110, 1, 'Spare parts'), (103, 110, 1, 'Spare parts'),
 (104, 111, 1, 'Spare parts'), (101, 105, 2, 'Matching dryer'), (102, 106, 2, 'Matching dryer'),
 (105, 112, 1, 'Spare parts'), (107, 112, 1, 'Spare parts');
INSERT INTO Promotions (promotionlist_id, name, description, code, type, activation_at, expiration_at, product_id, benefit_type, promotion_min_quantity, promotion_quantity, discount) VALUES
 (1, 'Spring washers', '5% off soft-mount washers', 'SPRING5', 'discount', CAST(strftime('%s','now','-30 days') AS INTEGER), CAST(strftime('%s','now','+60 days') AS INTEGER), 1004, 'percent', 1, 0, 5),
 (2, 'Gaskets 10+2', 'Two free gaskets every ten', 'GSK10', 'gift', CAST(strftime('%s','now','-10 days') AS INTEGER), CAST(strftime('%s','now','+30 days') AS INTEGER), 1012, 'units', 10, 2, 0),
 (3, 'Gaskets 5%', '5% off twenty gaskets', 'GSK5', 'discount', CAST(strftime('%s','now','-10 days') AS INTEGER), CAST(strftime('%s','now','+30 days') AS INTEGER), 1012, 'percent', 20, 0, 5);
INSERT INTO Files (file_id, file, file_name, name, extension, file_type, tags, description, family_id, product_primary_id, position, size, updated_at) VALUES
 (1, 'hs6008.pdf', 'hs6008.pdf', 'HS-6008 data sheet', 'pdf', 0, 'datasheet', 'Technical data sheet', 4, 101, 1, 245000, CAST(strftime('%s','now','-90 days') AS INTEGER)),
 (2, 'hs6013.pdf', 'hs6013.pdf', 'HS-6013 data sheet', 'pdf', 0, 'datasheet', 'Technical data sheet', 4, 102, 1, 251000, CAST(strftime('%s','now','-90 days') AS INTEGER)),
 (3, 'dryers.jpg', 'dryers.jpg', 'Dryer range', 'jpg', 1, 'photo', 'Range photo', 2, 0, 1, 120000, CAST(strftime('%s','now','-60 days') AS INTEGER)),
 (4, 'install.mp4', 'install.mp4', 'Installation video', 'mp4', 2, 'video', 'How to install a washer', 1, 0, 2, 5400000, CAST(strftime('%s','now','-30 days') AS INTEGER));
-- kept on the server and downloaded on demand (background downloads): stubs/core/files/media/pdfs/
INSERT INTO Files (file_id, file, file_name, name, extension, file_type, tags, description, family_id, product_primary_id, position, size, updated_at, available) VALUES
 (5, 'ed260_manual.pdf', 'ed260_manual.pdf', 'ED-260 user manual', 'pdf', 0, 'manual', 'User manual', 6, 105, 2, 601, CAST(strftime('%s','now','-7 days') AS INTEGER), 'on_demand');
-- spare parts that can be paid with points
UPDATE ProductReferences SET points = 40 WHERE product_id IN (1014, 1015);
INSERT INTO MediaPackages (url, size, folder, namefile, position) VALUES ('packages/catalog_1_xmls.zip', 3427, '', 'catalog_1_xmls.zip', 1);
