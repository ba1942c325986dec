-- Core stand-in data set (stubs/core/data): the accounts the stand-in server accepts at sign-in
-- and the app versions it offers (webservice.checkAccount and Loading's version check read this
-- file each time). Not synced into the data tables.
CREATE TABLE IF NOT EXISTS ServerCatalogs (catalog_id INTEGER PRIMARY KEY, code TEXT, name TEXT, image_local TEXT);
CREATE TABLE IF NOT EXISTS ServerAccounts (user_id INTEGER PRIMARY KEY, code TEXT, domain TEXT, user TEXT, password TEXT, catalog_id INTEGER, active INTEGER DEFAULT 1);
-- more catalogs an account may open besides its own (catalog_id above): it chooses one at sign-in
CREATE TABLE IF NOT EXISTS ServerAccountCatalogs (user_id INTEGER, catalog_id INTEGER, PRIMARY KEY (user_id, catalog_id));
INSERT OR REPLACE INTO ServerCatalogs (catalog_id, code, name, image_local) VALUES
 (1, 'GIRBAU', 'Laundry 2024', 'catalog_1.jpg'),
 (2, 'GIRBAU', 'Professional care 2024', 'catalog_2.jpg');
INSERT OR REPLACE INTO ServerAccounts (user_id, code, domain, user, password, catalog_id, active) VALUES
 (1, 'GIRBAU', 'local', 'ana', 'ana123', 1, 1),
 (2, 'GIRBAU', 'local', 'marc', 'marc123', 1, 1),
 (3, 'GIRBAU', 'local', 'old', 'old123', 1, 0),
 (4, 'GIRBAU', 'local', 'laia', 'laia123', 1, 1);
INSERT OR REPLACE INTO ServerAccountCatalogs (user_id, catalog_id) VALUES (4, 2);
-- the app version a company's server offers (Loading checks it before it syncs): url is a path on the server
CREATE TABLE IF NOT EXISTS ServerApps (code TEXT PRIMARY KEY, current_app_version INTEGER, min_app_version INTEGER, url TEXT);
INSERT OR REPLACE INTO ServerApps (code, current_app_version, min_app_version, url) VALUES ('BETA', 30700, 30000, 'apps/girbau-30700.apk');
INSERT OR REPLACE INTO ServerAccounts (user_id, code, domain, user, password, catalog_id, active) VALUES (5, 'BETA', 'local', 'joan', 'joan123', 1, 1);
-- an account's own settings, over the company's Config after each sync: marc works with projects, laia's order lines
-- are kept one per confirmation (ORDERS_MULTILINE)
CREATE TABLE IF NOT EXISTS ServerAccountConfig (user_id INTEGER, param TEXT, value TEXT, PRIMARY KEY (user_id, param));
INSERT OR REPLACE INTO ServerAccountConfig (user_id, param, value) VALUES
 (2, 'modules', 'HOME_APP,COLLECTIONS_APP,PRODUCTS,DASHBOARD_APP,DASHBOARD_APP_CALENDAR,CLIENTS,ORDERS,TASKS,FAVORITES,DOCS,PORTFOLIO,STOCK,PROJECTS_APP'),
 (2, 'entry_point_module', 'PROJECTS_APP'),
 (4, 'modules', 'HOME_APP,COLLECTIONS_APP,PRODUCTS,DASHBOARD_APP,DASHBOARD_APP_CALENDAR,DASHBOARD_APP_KPI_SALES,CLIENTS,ORDERS,TASKS,ROUTES,FAVORITES,DOCS,DOCS_PRODUCTS,PORTFOLIO,BOOKS,STOCK,ADVANCED_SEARCH,DISCOUNTS,JOINT_ORDERS,RESERVATION,POINTS,CAMPAIGN_POINTS,PRODUCTS_WIZARD,ORDERS_MULTILINE');
-- updates the server queues for a user (message-queue entities: kpis, clients, docorder, tasks); each sync that
-- sends changes publishes them and a screen of the user takes them (webservice.js CoreQueue)
CREATE TABLE IF NOT EXISTS ServerQueue (envelope_id INTEGER PRIMARY KEY, user_id INTEGER, entity TEXT, pending INTEGER DEFAULT 0);
INSERT OR IGNORE INTO ServerQueue (envelope_id, user_id, entity) VALUES (1, 1, 'kpis'), (2, 1, 'clients'), (3, 1, 'docorder'), (4, 1, 'tasks');
-- orders the server makes for a user after a sync (by phone, a coordinator's joint order): a push of type 11 (or 9
-- for a joint order) names one ({"order": token}) and the core inserts it (OrderModule.ws.insertNewOrder)
CREATE TABLE IF NOT EXISTS ServerOrders (token TEXT PRIMARY KEY, id TEXT, user_id INTEGER, client_id INTEGER, type_id INTEGER, comment TEXT);
INSERT OR IGNORE INTO ServerOrders (token, id, user_id, client_id, type_id, comment) VALUES
 ('or-20', 'P100020', 1, 2, 1, 'Ordered by phone'), ('or-21', 'P100021', 1, 5, 13, 'Joint order of the group');
