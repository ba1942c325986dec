-- Core stand-in data set (stubs/core/data): the accounts the stand-in server accepts at sign-in
-- (webservice.checkAccount reads this file each time). Not synced into the data tables.
CREATE TABLE IF NOT EXISTS ServerCatalogs (catalog_id INTEGER PRIMARY KEY, code TEXT, name TEXT, image_local TEXT);
CREATE TABLE IF NOT EXISTS ServerAccounts (user_id INTEGER PRIMARY KEY, code TEXT, domain TEXT, user TEXT, password TEXT, catalog_id INTEGER, active INTEGER DEFAULT 1);
INSERT OR REPLACE INTO ServerCatalogs (catalog_id, code, name, image_local) VALUES
 (1, 'GIRBAU', 'Laundry 2024', 'catalog_1.jpg');
INSERT OR REPLACE INTO ServerAccounts (user_id, code, domain, user, password, catalog_id, active) VALUES
 (1, 'GIRBAU', 'local', 'ana', 'ana123', 1, 1),
 (2, 'GIRBAU', 'local', 'marc', 'marc123', 1, 1),
 (3, 'GIRBAU', 'local', 'old', 'old123', 1, 0);
