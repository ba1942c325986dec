-- Core stand-in data set (stubs/core/data), sync part "content": outboxes (docorders) with
-- recipients and items, favorite lists, portfolios and books with chapters (the media package of
-- the product XMLs, files/packages, is listed in catalog.sql).
INSERT INTO Docorders (docorder_id, client_id, contact_id, user_id, subject, comments, status, orderdate, expiration_date, num_opened, opened_at, token, portfolio_id) VALUES
 (1, 1, 1, 1, 'Soft-mount washers', 'As agreed, the data sheets.', 2, CAST(strftime('%s','now','-20 days') AS INTEGER), CAST(strftime('%s','now','+10 days') AS INTEGER), 3, CAST(strftime('%s','now','-18 days') AS INTEGER), 'do-1', 1),
 (2, 3, 4, 1, 'Ironers', '', 1, 0, CAST(strftime('%s','now','+30 days') AS INTEGER), 0, 0, 'do-2', 0);
INSERT INTO DocorderRecipients (docorder_id, email, name, contact_id, num_opened, opened_at) VALUES
 (1, 'laura.vidal@miramar.example', 'Laura Vidal', 1, 3, CAST(strftime('%s','now','-18 days') AS INTEGER)),
 (2, 'pere@costabrava.example', 'Pere Serra', 4, 0, 0);
INSERT INTO DocorderLines (docorder_id, element_id, tipo, num_clicks) VALUES (1, 103, 2, 2), (1, 104, 2, 1), (1, 1, 1, 1), (1, 1, 6, 3), (2, 108, 2, 0), (2, 109, 2, 0);
INSERT INTO Favorites (favorite_id, name, comments, token, status_id, client_id, user_id, is_default) VALUES
 (1, 'Hotel essentials', 'Washers and dryers for hotels', 'fv-1', 1, 0, 1, 1),
 (2, 'Spare parts', '', 'fv-2', 1, 0, 1, 0);
INSERT INTO FavoriteItems (favorite_id, product_id) VALUES (1, 1001), (1, 1004), (1, 1006), (2, 1012), (2, 1014), (2, 1015);
INSERT INTO Portfolios (portfolio_id, token, name, description, language_id, owner_id, active, is_public, custom, updated_at, created_at) VALUES
 (1, 'pf-1', 'Hotels 2024', 'Washers and dryers for hotels', 1, 1, 1, 1, 0, CAST(strftime('%s','now','-10 days') AS INTEGER), CAST(strftime('%s','now','-60 days') AS INTEGER)),
 (2, 'pf-2', 'Hotel Miramar proposal', 'Custom proposal', 2, 1, 1, 0, 1, CAST(strftime('%s','now','-5 days') AS INTEGER), CAST(strftime('%s','now','-5 days') AS INTEGER));
INSERT INTO PortfolioClients (portfolio_id, client_id) VALUES (2, 1);
INSERT INTO PortfolioFamilies (portfolio_id, family_id, type, sort) VALUES (1, 1, 1, 0), (1, 2, 1, 1), (2, 5, 1, 0), (2, 8, 2, 1);
INSERT INTO PortfolioProducts (portfolio_id, family_id, product_primary_id, type) VALUES
 (1, 1, 101, 1), (1, 1, 102, 1), (1, 1, 103, 1), (1, 2, 105, 1), (1, 2, 107, 1), (2, 5, 103, 1), (2, 5, 104, 1), (2, 8, 110, 2);
INSERT INTO Books (book_id, name, file, position) VALUES (1, 'Laundry solutions 2024', 'book_1.jpg', 1), (2, 'Spare parts guide', 'book_2.jpg', 2);
INSERT INTO BookChapters (book_chapter_id, book_id, parent_book_chapter_id, name, position, token) VALUES
 (1, 1, 0, 'Washing', 1, 'bc-1'), (2, 1, 1, 'Hard-mount', 1, 'bc-2'), (3, 1, 1, 'Soft-mount', 2, 'bc-3'), (4, 1, 0, 'Drying', 2, 'bc-4'),
 (5, 2, 0, 'Gaskets and filters', 1, 'bc-5'), (6, 1, 4, 'Gas dryers', 1, 'bc-6'), (7, 1, 4, 'Electric dryers', 2, 'bc-7'),
 (8, 2, 5, 'Gaskets', 1, 'bc-8'), (9, 2, 5, 'Filters', 2, 'bc-9');
INSERT INTO BookChapterProducts (book_chapter_id, product_id, position) VALUES
 (2, 1001, 1), (2, 1002, 2), (2, 1003, 3), (3, 1004, 1), (3, 1005, 2), (6, 1006, 1), (6, 1007, 2), (7, 1008, 1), (8, 1012, 1), (8, 1013, 2), (9, 1015, 1);
INSERT INTO Tracking (action, client_id, portfolio_id, task_id, family_id, file_id, product_primary_id, created_at) VALUES
 ('portfolio_product_view', 1, 1, 0, 1, 0, 103, CAST(strftime('%s','now','-9 days') AS INTEGER)),
 ('portfolio_product_view', 1, 1, 0, 1, 0, 104, CAST(strftime('%s','now','-9 days') AS INTEGER)),
 ('portfolio_file_view', 1, 1, 0, 4, 1, 0, CAST(strftime('%s','now','-8 days') AS INTEGER));
