-- Seed data of the stand-in sales backend: one small shop. Loaded once, when --data DIR has no
-- database yet; dates are relative to that day (SQLite 'now', local time).
--
-- Accounts (password form stored = sha256Hex(plain + lower(userName)), see CryptoHelper.sha256Hex):
--   sale01 / sale01pass  staff 31, pre-sale (IN), route R-N01, group 1        staffType 3, roleType 1
--   sale02 / sale02pass  staff 32, van sale (SO), route R-S01, group 2        staffType 3, roleType 1
--   sup01  / sup01pass   staff 20, supervisor of groups 1 and 2, owner of 31/32 staffType 2, roleType 2
--   asm01  / asm01pass   staff 10, area manager, owner of 20                   staffType 6, roleType 6

INSERT INTO SRV_ACCOUNT (USER_NAME, PASSWORD_HASH, STAFF_ID, ROLE_TYPE, STATUS) VALUES
 ('sale01', '1f2350477b6b2a4c5416a8cb3678c872af700635940fc2e420cd3c87a0392ec4', 31, 1, 1),
 ('sale02', 'f3d309fedb1e57f7dd41be4a922f0e65340590038c7bf29fe15cdf06ad6caae0', 32, 1, 1),
 ('sup01',  '01160f3c3eb22d532f4c461f85f03b95db94356612ae46a7ef13d53fe23777ca', 20, 2, 1),
 ('asm01',  '25fe804e2ea50ded671ff8b67b9ee96bf016c7dedaab76e077dd1f83985bf19f', 10, 6, 1);

INSERT INTO SHOP VALUES (1, 'SHP01', 'Jalrolix Distributor Hanoi', NULL, 1, '12 Hang Bac, Hoan Kiem, Ha Noi',
  '024 3825 0001', 21.0289, 105.8527, 1, 2);
INSERT INTO AREA VALUES (1, 'HN', 'Ha Noi', NULL, 1, 'Ha Noi', NULL, NULL, 1, 2),
 (2, 'HN-HK', 'Hoan Kiem', 1, 2, 'Ha Noi', 'Hoan Kiem', NULL, 1, 2),
 (3, 'HN-BD', 'Ba Dinh', 1, 2, 'Ha Noi', 'Ba Dinh', NULL, 1, 2),
 (4, 'HN-HK-HB', 'Hang Bac', 2, 3, 'Ha Noi', 'Hoan Kiem', 'Hang Bac', 1, 2),
 (5, 'HN-BD-KM', 'Kim Ma', 3, 3, 'Ha Noi', 'Ba Dinh', 'Kim Ma', 1, 2);
INSERT INTO CHANNEL_TYPE VALUES (1, 'NVBH', 'Sales staff', 3, 2, 1, 1, 2), (2, 'GSNPP', 'Sales supervisor', 2, 2, 1, 1, 2),
 (3, 'ASM', 'Area sales manager', 6, 2, 1, 1, 2), (11, 'GROCERY', 'Grocery', NULL, 3, 1, 1, 2),
 (12, 'MART', 'Mini mart', NULL, 3, 1, 1, 2), (13, 'CAFE', 'Cafe', NULL, 3, 1, 1, 2);
INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, STAFF_TYPE, STAFF_TYPE_ID, STAFF_OWNER_ID, SHOP_ID, MOBILEPHONE,
  EMAIL, ADDRESS, LAT, LNG, STATUS, CREATE_DATE) VALUES
 (10, 'ASM01', 'Tran Van An', 6, 3, NULL, 1, '0901000010', 'asm01@shop.example', 'Ha Noi', 21.0301, 105.8490, 1, '2020-01-01 00:00:00'),
 (20, 'SUP01', 'Le Thi Binh', 2, 2, 10, 1, '0901000020', 'sup01@shop.example', 'Ha Noi', 21.0295, 105.8510, 1, '2020-01-01 00:00:00'),
 (31, 'SALE01', 'Nguyen Van Cuong', 3, 1, 20, 1, '0901000031', 'sale01@shop.example', 'Ha Noi', 21.0360, 105.8480, 1, '2020-01-01 00:00:00'),
 (32, 'SALE02', 'Pham Thi Dung', 3, 1, 20, 1, '0901000032', 'sale02@shop.example', 'Ha Noi', 21.0200, 105.8560, 1, '2020-01-01 00:00:00');
INSERT INTO STAFF_GROUP VALUES (1, 'GRP-N', 'Group North', 1, 1, 2), (2, 'GRP-S', 'Group South', 1, 1, 2);
INSERT INTO STAFF_GROUP_DETAIL VALUES (1, 1, 31, 1, 1, 2), (2, 2, 32, 1, 1, 2), (3, 1, 20, 1, 1, 2), (4, 2, 20, 1, 1, 2);
INSERT INTO ROUTING VALUES (1, 'R-N01', 'North route 1', 1, 1, 1, '2020-01-01 00:00:00', 2),
 (2, 'R-S01', 'South route 1', 1, 2, 1, '2020-01-01 00:00:00', 2);
INSERT INTO VISIT_PLAN VALUES
 (1, 1, 31, 1, date('now','localtime','start of month','-1 month') || ' 00:00:00', NULL, 1, '2020-01-01 00:00:00', 2),
 (2, 2, 32, 1, date('now','localtime','start of month','-1 month') || ' 00:00:00', NULL, 1, '2020-01-01 00:00:00', 2);

INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, SHOP_ID, CHANNEL_TYPE_ID,
  CONTACT_NAME, PHONE, MOBIPHONE, HOUSENUMBER, STREET, AREA_ID, ADDRESS, LAT, LNG, STATUS, CREATE_USER, CREATE_USER_ID,
  CREATE_DATE) VALUES
 (101, 'KH101', '101', 'Tap hoa Minh Anh', 'tap hoa minh anh', 1, 11, 'Minh Anh', '0241000101', '0911000101', '5', 'Hang Bac', 4, '5 Hang Bac, Hoan Kiem, Ha Noi', 21.0342, 105.8531, 1, 'SALE01', 31, '2023-01-10 08:00:00'),
 (102, 'KH102', '102', 'Mini mart Hoa Binh', 'mini mart hoa binh', 1, 12, 'Hoa', '0241000102', '0911000102', '18', 'Hang Bac', 4, '18 Hang Bac, Hoan Kiem, Ha Noi', 21.0348, 105.8522, 1, 'SALE01', 31, '2023-01-10 08:00:00'),
 (103, 'KH103', '103', 'Cafe Pho Co', 'cafe pho co', 1, 13, 'Lan', '0241000103', '0911000103', '2', 'Hang Buom', 4, '2 Hang Buom, Hoan Kiem, Ha Noi', 21.0361, 105.8518, 1, 'SALE01', 31, '2023-02-01 08:00:00'),
 (104, 'KH104', '104', 'Tap hoa Thanh Tam', 'tap hoa thanh tam', 1, 11, 'Tam', '0241000104', '0911000104', '40', 'Hang Ma', 4, '40 Hang Ma, Hoan Kiem, Ha Noi', 21.0369, 105.8495, 1, 'SALE01', 31, '2023-02-01 08:00:00'),
 (105, 'KH105', '105', 'Mini mart Phuong Nam', 'mini mart phuong nam', 1, 12, 'Nam', '0241000105', '0911000105', '7', 'Hang Luoc', 4, '7 Hang Luoc, Hoan Kiem, Ha Noi', 21.0376, 105.8487, 1, 'SALE01', 31, '2023-03-05 08:00:00'),
 (106, 'KH106', '106', 'Tap hoa Bao Ngoc', 'tap hoa bao ngoc', 1, 11, 'Ngoc', '0241000106', '0911000106', '21', 'Hang Duong', 4, '21 Hang Duong, Hoan Kiem, Ha Noi', 21.0382, 105.8505, 1, 'SALE01', 31, '2023-03-05 08:00:00'),
 (107, 'KH107', '107', 'Cafe Long Bien', 'cafe long bien', 1, 13, 'Long', '0241000107', '0911000107', '3', 'Hang Dau', 4, '3 Hang Dau, Hoan Kiem, Ha Noi', 21.0390, 105.8521, 1, 'SALE01', 31, '2023-04-01 08:00:00'),
 (108, 'KH108', '108', 'Tap hoa Duc Thinh', 'tap hoa duc thinh', 1, 11, 'Thinh', '0241000108', '0911000108', '66', 'Hang Chieu', 4, '66 Hang Chieu, Hoan Kiem, Ha Noi', NULL, NULL, 1, 'SALE01', 31, '2023-04-01 08:00:00'),
 (109, 'KH109', '109', 'Tap hoa Kim Ma', 'tap hoa kim ma', 1, 11, 'Kim', '0241000109', '0911000109', '10', 'Kim Ma', 5, '10 Kim Ma, Ba Dinh, Ha Noi', 21.0312, 105.8254, 1, 'SALE02', 32, '2023-01-12 08:00:00'),
 (110, 'KH110', '110', 'Mini mart Lieu Giai', 'mini mart lieu giai', 1, 12, 'Giai', '0241000110', '0911000110', '25', 'Lieu Giai', 5, '25 Lieu Giai, Ba Dinh, Ha Noi', 21.0330, 105.8190, 1, 'SALE02', 32, '2023-01-12 08:00:00'),
 (111, 'KH111', '111', 'Cafe Van Phuc', 'cafe van phuc', 1, 13, 'Phuc', '0241000111', '0911000111', '8', 'Van Phuc', 5, '8 Van Phuc, Ba Dinh, Ha Noi', 21.0341, 105.8221, 1, 'SALE02', 32, '2023-02-12 08:00:00'),
 (112, 'KH112', '112', 'Tap hoa Doi Can', 'tap hoa doi can', 1, 11, 'Can', '0241000112', '0911000112', '90', 'Doi Can', 5, '90 Doi Can, Ba Dinh, Ha Noi', 21.0355, 105.8240, 1, 'SALE02', 32, '2023-02-12 08:00:00'),
 (113, 'KH113', '113', 'Mini mart Giang Vo', 'mini mart giang vo', 1, 12, 'Vo', '0241000113', '0911000113', '33', 'Giang Vo', 5, '33 Giang Vo, Ba Dinh, Ha Noi', 21.0268, 105.8230, 1, 'SALE02', 32, '2023-03-12 08:00:00'),
 (114, 'KH114', '114', 'Tap hoa Ngoc Khanh', 'tap hoa ngoc khanh', 1, 11, 'Khanh', '0241000114', '0911000114', '12', 'Ngoc Khanh', 5, '12 Ngoc Khanh, Ba Dinh, Ha Noi', 21.0285, 105.8175, 1, 'SALE02', 32, '2023-03-12 08:00:00'),
 (115, 'KH115', '115', 'Cafe Thu Le', 'cafe thu le', 1, 13, 'Le', '0241000115', '0911000115', '1', 'Thu Le', 5, '1 Thu Le, Ba Dinh, Ha Noi', 21.0362, 105.8150, 1, 'SALE02', 32, '2023-04-12 08:00:00'),
 (116, 'KH116', '116', 'Tap hoa Cong Vi', 'tap hoa cong vi', 1, 11, 'Vi', '0241000116', '0911000116', '45', 'Cong Vi', 5, '45 Cong Vi, Ba Dinh, Ha Noi', 21.0375, 105.8135, 1, 'SALE02', 32, '2023-04-12 08:00:00'),
 (117, 'KH117', '117', 'Tap hoa Moi Mo', 'tap hoa moi mo', 1, 11, 'Mo', '0241000117', '0911000117', '9', 'Hang Bo', 4, '9 Hang Bo, Hoan Kiem, Ha Noi', 21.0352, 105.8479, 2, 'SALE01', 31, datetime('now','localtime','start of day','-1 day','+15 hours')),
 (118, 'KH118', '118', 'Cafe Sang', 'cafe sang', 1, 13, 'Sang', '0241000118', '0911000118', '14', 'Hang Bo', 4, '14 Hang Bo, Hoan Kiem, Ha Noi', 21.0356, 105.8483, 2, 'SALE01', 31, datetime('now','localtime','start of day','+11 hours')),
 (119, 'KH119', '119', 'Tap hoa Nha Tho', 'tap hoa nha tho', 1, 11, 'Tho', '0241000119', '0911000119', '30', 'Nha Tho', 4, '30 Nha Tho, Hoan Kiem, Ha Noi', 21.0288, 105.8490, 3, 'SALE01', 31, '2023-05-02 15:00:00');
UPDATE CUSTOMER SET APPLY_DEBIT_LIMITED = 1, MAX_DEBIT_AMOUNT = 20000000, MAX_DEBIT_DATE = 30 WHERE CUSTOMER_ID BETWEEN 109 AND 116;

-- each customer is visited on two weekdays; every day of the week has at least two customers per route.
-- The days turn with today's weekday (d), so that today's route holds the same customers on any day.
INSERT INTO ROUTING_CUSTOMER (ROUTING_ID, CUSTOMER_ID, SHOP_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY,
  SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3, WEEK4, SEQ, START_DATE, STATUS)
 SELECT CASE WHEN c.CUSTOMER_ID < 109 THEN 1 ELSE 2 END, c.CUSTOMER_ID, 1,
  (k = 0 OR (k + 3) % 7 = 0), (k = 1 OR (k + 3) % 7 = 1), (k = 2 OR (k + 3) % 7 = 2),
  (k = 3 OR (k + 3) % 7 = 3), (k = 4 OR (k + 3) % 7 = 4), (k = 5 OR (k + 3) % 7 = 5),
  (k = 6 OR (k + 3) % 7 = 6), 1, 1, 1, 1, j + 1, '2023-01-01 00:00:00', 1
 FROM (SELECT CUSTOMER_ID, j, (j % 7 + 7 - d) % 7 AS k
  FROM (SELECT CUSTOMER_ID, (CUSTOMER_ID - 101) % 8 AS j,
   (13 - (CAST(strftime('%w', 'now', 'localtime') AS INTEGER) + 6) % 7) % 7 AS d
   FROM CUSTOMER WHERE CUSTOMER_ID <= 116)) c;
INSERT INTO STAFF_CUSTOMER (STAFF_ID, CUSTOMER_ID, SHOP_ID, ROUTING_ID, STATUS)
 SELECT CASE WHEN CUSTOMER_ID < 109 OR CUSTOMER_ID > 116 THEN 31 ELSE 32 END, CUSTOMER_ID, 1,
  CASE WHEN CUSTOMER_ID < 109 OR CUSTOMER_ID > 116 THEN 1 ELSE 2 END, 1 FROM CUSTOMER;

-- ===== settings =====
INSERT INTO AP_PARAM (AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME, TYPE, VALUE, STATUS) VALUES
 (1, 'CAI', 'Piece', 'UOM', NULL, 1), (2, 'CHAI', 'Bottle', 'UOM', NULL, 1), (3, 'GOI', 'Pack', 'UOM', NULL, 1),
 (4, 'THUNG', 'Carton', 'UOM', NULL, 1), (5, 'HOP', 'Box', 'UOM', NULL, 1), (6, 'Z', 'Equipment', 'EQUIPMENT_CAT', NULL, 1);
INSERT INTO CONFIG (CONFIG_ID, KEY, VALUE, DESCRIPTION, SHOP_ID, STATUS) VALUES
 (1, 'CF_IS_ORDER_ALLOWED', '1', 'Staff may take orders', 1, 1), (2, 'CF_IS_ROUTING', '1', 'Visits follow routes', 1, 1),
 (3, 'CF_IS_CUSTOMER_WAITING', '1', 'New customers wait for approval', 1, 1),
 (4, 'CF_IS_CUSTOMER_ADDING_ALLOWED', '1', 'Staff may add customers', 1, 1),
 (5, 'CF_IS_PRICE_EDITING_ALLOWED', '0', 'Staff may edit prices', 1, 1), (6, 'CF_NUM_DAYS_APPROVE', '3', 'Days to approve an order', 1, 1),
 (7, 'CF_IS_FEEDBACK_ALLOWED', '1', 'Problems may be reported', 1, 1), (8, 'CF_IS_STOCK_TOTAL_ALLOWED', '1', 'Stock is tracked', 1, 1),
 (9, 'CF_IS_DISPLAY_ALLOWED', '1', 'Display programmes', 1, 1), (10, 'CF_IS_CHECK_INVENTORY_ALLOWED', '1', 'Customer stock check', 1, 1),
 (11, 'CF_USE_PROMOTION_TYPE', '2', 'Promotion handling type', 1, 1),
 (12, 'CF_ANCHOR_DATE_TO_CAL_AMOUNT', '1', '1 = order date, 2 = approval date', 1, 1),
 (13, 'CF_IS_VAT_ALLOWED', '0', 'VAT on orders', 1, 1), (14, 'CF_CURRENCY', 'VND', 'Currency', 1, 1),
 (15, 'CF_CURRENCY_UNIT', '1', 'Amounts are shown divided by this', 1, 1),
 (16, 'CF_AMOUNT_CAL_BY_OBJECT', '2', '1 = by staff, 2 = by routing', 1, 1),
 (17, 'CF_CONFIG_MAPTYPE', '2', '1 = vendor map SDK, other = tile map of the map service', 1, 1),
 (18, 'CF_NUM_FLOAT', '0', 'Decimal places', 1, 1), (19, 'CF_HOW_TO_SHOW_PRICE', '1', 'Price display', 1, 1),
 (20, 'CF_ALLOW_EDIT_PROMOTION', '0', 'Promotions are editable', 1, 1),
 (21, 'CF_ALLOW_SEND_POSITION_WHEN_NOTACTVIE', '1', 'Send positions while idle', 1, 1),
 (22, 'CF_IS_AUTO_LOGOUT', '0', 'Log out when idle', 1, 1), (23, 'CF_TIME_OUT_IDLE', '30', 'Idle minutes', 1, 1),
 (24, 'CF_IS_RETURN_ALLOWED', '1', 'Orders may be returned', 1, 1),
 (25, 'CF_STAFF_PRODUCT', '1', 'Products per staff (CONFIG_STAFF)', 1, 1),
 (26, 'CF_USE_SIM_VIETTEL', '0', 'Carrier SIM check', 1, 1), (27, 'CF_RADIUS_OF_POSITION', '300', 'Visit radius (m)', 1, 1),
 (28, 'CF_CHECK_BEYOND_ROUTING', '0', 'Check visits outside the route', 1, 1),
 (29, 'CF_CHECK_REMAIN_ALL_PRODUCT', '0', 'Stock check of all products', 1, 1),
 (30, 'CF_STORE_MUTUAL_PROMOTION_PERCENT', '0', 'Mutual promotion percent', 1, 1),
 (31, 'CF_STORE_MUTUAL_PROMOTION_PERCENT_AUTO', '0', 'Mutual promotion percent (auto)', 1, 1),
 (32, 'CF_MIN_VISITED_TIME', '2', 'Minimum visit minutes', 1, 1), (33, 'CF_RADIUS_VISIT_CAPTURE', '300', 'Photo radius (m)', 1, 1),
 (34, 'CF_NOT_NEED_APPROVE_SALE_ORDER', '0', 'Orders need no approval', 1, 1),
 (35, 'CF_NV_EDIT_CUS_ADDRESS_PERMISSION', '1', 'Staff may edit customer addresses', 1, 1);
INSERT INTO CONFIG_STAFF VALUES (1, 25, 31, 1, 1, 2), (2, 25, 32, 1, 1, 2);
INSERT INTO NOTE_TYPE (NOTE_TYPE_ID, SHOP_ID, NOTE_TYPE_CODE, NOTE_TYPE_NAME, NAME_TEXT, STATUS, TYPE, CREATE_DATE) VALUES
 (1, 1, 'FB_STOCK', 'Out of stock', 'out of stock', 1, 'FEEDBACK_TYPE', '2023-01-01 00:00:00'),
 (2, 1, 'FB_PRICE', 'Price complaint', 'price complaint', 1, 'FEEDBACK_TYPE', '2023-01-01 00:00:00'),
 (3, 1, 'FB_DISPLAY', 'Display / POSM', 'display posm', 1, 'FEEDBACK_TYPE', '2023-01-01 00:00:00'),
 (4, 1, 'FB_OTHER', 'Other', 'other', 1, 'FEEDBACK_TYPE', '2023-01-01 00:00:00');
INSERT INTO ALBUM_TYPE VALUES (1, 'STORE_FRONT', 'Store front', 1, 0, 1, 1, 2), (2, 'DISPLAY', 'Display shelf', 1, 0, 2, 1, 2),
 (3, 'POSM', 'Promotion material', 1, 0, 3, 1, 2), (4, 'CLOSE_DOOR', 'Shop closed', 1, 1, 4, 1, 2);

-- ===== products, prices, stock =====
INSERT INTO PRODUCT_INFO VALUES (1, 'BEV', 'Beverages', 1, 1, 1, 2), (2, 'SNK', 'Snacks', 1, 1, 1, 2),
 (3, 'DAI', 'Dairy', 1, 1, 1, 2), (4, 'Z', 'Equipment', 1, 1, 1, 2);
INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, PRODUCT_NAME_TEXT, SHOP_ID, CAT_ID, CATEGORY_CODE, STATUS,
  UOM1, UOM2, CONVFACT, BRAND, NET_WEIGHT, GROSS_WEIGHT, PACKING, CREATE_DATE) VALUES
 (1, 'BEV001', 'Green tea 500ml', 'green tea 500ml', 1, 1, 'BEV', 1, 'CHAI', 'THUNG', 24, 'Jal', 0.5, 0.55, '24 x 500ml', '2022-01-01 00:00:00'),
 (2, 'BEV002', 'Orange juice 330ml', 'orange juice 330ml', 1, 1, 'BEV', 1, 'CHAI', 'THUNG', 24, 'Jal', 0.33, 0.36, '24 x 330ml', '2022-01-01 00:00:00'),
 (3, 'BEV003', 'Mineral water 1.5l', 'mineral water 1.5l', 1, 1, 'BEV', 1, 'CHAI', 'THUNG', 12, 'Rolix', 1.5, 1.6, '12 x 1.5l', '2022-01-01 00:00:00'),
 (4, 'SNK001', 'Potato chips 50g', 'potato chips 50g', 1, 2, 'SNK', 1, 'GOI', 'THUNG', 40, 'Crisp', 0.05, 0.06, '40 x 50g', '2022-01-01 00:00:00'),
 (5, 'SNK002', 'Chocolate cookies 120g', 'chocolate cookies 120g', 1, 2, 'SNK', 1, 'HOP', 'THUNG', 20, 'Crisp', 0.12, 0.14, '20 x 120g', '2022-01-01 00:00:00'),
 (6, 'DAI001', 'Fresh milk 180ml', 'fresh milk 180ml', 1, 3, 'DAI', 1, 'HOP', 'THUNG', 48, 'Moo', 0.18, 0.2, '48 x 180ml', '2022-01-01 00:00:00'),
 (7, 'DAI002', 'Yoghurt 100g', 'yoghurt 100g', 1, 3, 'DAI', 1, 'HOP', 'THUNG', 48, 'Moo', 0.1, 0.12, '48 x 100g', '2022-01-01 00:00:00'),
 (8, 'SNK003', 'Peanut candy 200g', 'peanut candy 200g', 1, 2, 'SNK', 1, 'GOI', 'THUNG', 30, 'Crisp', 0.2, 0.22, '30 x 200g', '2022-01-01 00:00:00'),
 (9, 'EQ001', 'Display fridge', 'display fridge', 1, 4, 'Z', 1, 'CAI', 'CAI', 1, 'Cool', 60, 65, '1', '2022-01-01 00:00:00');
-- unit prices; the package price is 3 % below 'CONVFACT x unit'
INSERT INTO PRICE (PRODUCT_ID, SHOP_ID, CUSTOMER_TYPE_ID, PRICE, PRICE_PACKAGE, PRICE_NOT_VAT, PACKAGE_PRICE_NOT_VAT, VAT,
  FROM_DATE, TO_DATE, STATUS)
 SELECT p.PRODUCT_ID, 1, NULL, v.u, round(v.u * p.CONVFACT * 0.97), round(v.u / 1.1), round(v.u * p.CONVFACT * 0.97 / 1.1), 10,
  date('now','localtime','start of year','-1 year') || ' 00:00:00', NULL, 1
 FROM PRODUCT p JOIN (SELECT 1 id, 10000 u UNION ALL SELECT 2, 12000 UNION ALL SELECT 3, 9000 UNION ALL SELECT 4, 8000
  UNION ALL SELECT 5, 25000 UNION ALL SELECT 6, 7000 UNION ALL SELECT 7, 6000 UNION ALL SELECT 8, 15000) v ON v.id = p.PRODUCT_ID;
-- mini marts (customer type 12) get a lower price on the two beverages
INSERT INTO PRICE (PRODUCT_ID, SHOP_ID, CUSTOMER_TYPE_ID, PRICE, PRICE_PACKAGE, PRICE_NOT_VAT, PACKAGE_PRICE_NOT_VAT, VAT,
  FROM_DATE, TO_DATE, STATUS) VALUES
 (1, 1, 12, 9500, 221000, 8636, 200909, 10, date('now','localtime','start of year','-1 year') || ' 00:00:00', NULL, 1),
 (2, 1, 12, 11500, 268000, 10455, 243636, 10, date('now','localtime','start of year','-1 year') || ' 00:00:00', NULL, 1);
INSERT INTO PRODUCT_INTRODUCTION (PRODUCT_ID, CONTENT) VALUES
 (1, '<p><b>Green tea 500ml</b>: brewed green tea, lightly sweetened. Serve chilled.</p>'),
 (4, '<p><b>Potato chips 50g</b>: salted chips, best seller in groceries.</p>'),
 (6, '<p><b>Fresh milk 180ml</b>: keep refrigerated, 7-day shelf life.</p>');
INSERT INTO CONFIG_STAFF_DETAIL (CONFIG_STAFF_ID, OBJECT_ID, SHOP_ID)
 SELECT 1, PRODUCT_ID, 1 FROM PRODUCT WHERE PRODUCT_ID <= 8
 UNION ALL SELECT 2, PRODUCT_ID, 1 FROM PRODUCT WHERE PRODUCT_ID <= 6;
INSERT INTO WAREHOUSE VALUES (1, 'WH01', 'Main warehouse', 1, 1, 1, 2);
INSERT INTO STOCK_TOTAL (OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, SHOP_ID, STAFF_ID, QUANTITY, AVAILABLE_QUANTITY, CREATE_DATE)
 SELECT 1, 1, PRODUCT_ID, 1, NULL, 2400 + PRODUCT_ID * 120, 2300 + PRODUCT_ID * 120, '2023-01-01 00:00:00'
 FROM PRODUCT WHERE PRODUCT_ID <= 8
 UNION ALL SELECT 32, 2, PRODUCT_ID, 1, 32, 240 - PRODUCT_ID * 12, 240 - PRODUCT_ID * 12, '2023-01-01 00:00:00'
 FROM PRODUCT WHERE PRODUCT_ID <= 6;
INSERT INTO STOCK_LOCK VALUES (1, 1, 32, 2, 1, 1, datetime('now','localtime','start of day','-3 days','+17 hours'), 1,
 'SALE02', 'SUP01', datetime('now','localtime','start of day','-3 days','+16 hours'),
 datetime('now','localtime','start of day','-3 days','+17 hours'), 2);
INSERT INTO SALE_GROUP VALUES (1, 'SG01', 'Hanoi sale group', 1, 1, 2);
INSERT INTO SALE_GROUP_MAP VALUES (1, 1, 1, 1, '2023-01-01 00:00:00', NULL, 1, 2), (2, 1, 2, 1, '2023-01-01 00:00:00', NULL, 1, 2);
INSERT INTO SALE_GROUP_STOCK VALUES (1, 1, 1, 1, '2023-01-01 00:00:00', 1, 2);
INSERT INTO FOCUS_PROGRAME VALUES (1, 'FOCUS01', 'Focus snacks', date('now','localtime','start of month') || ' 00:00:00',
 date('now','localtime','start of month','+1 month','-1 day') || ' 23:59:59', 1, 2);
INSERT INTO FOCUS_SHOP_MAP VALUES (1, 1, 1, 3, 1, 2);
INSERT INTO FOCUS_PROGRAME_DETAIL VALUES (1, 1, 4, 2), (2, 1, 5, 2);
-- monthly plans of the current month, per routing (OBJECT_TYPE 1) and per staff (OBJECT_TYPE 2)
INSERT INTO SALE_PLAN (OBJECT_ID, OBJECT_TYPE, PRODUCT_ID, SHOP_ID, TYPE, MONTH, YEAR, QUANTITY, AMOUNT)
 SELECT o.id, o.t, pr.PRODUCT_ID, 1, 2, CAST(strftime('%m','now','localtime') AS INTEGER),
  CAST(strftime('%Y','now','localtime') AS INTEGER), 150 + pr.PRODUCT_ID * 10, (150 + pr.PRODUCT_ID * 10) * pr.PRICE
 FROM (SELECT 1 id, 1 t UNION ALL SELECT 2, 1 UNION ALL SELECT 31, 2 UNION ALL SELECT 32, 2) o
 JOIN PRICE pr ON pr.CUSTOMER_TYPE_ID IS NULL AND pr.PRODUCT_ID <= CASE WHEN o.id IN (1, 31) THEN 8 ELSE 6 END;

-- ===== promotions and customer attributes =====
INSERT INTO PROMOTION_PROGRAM VALUES
 (1, 'KM-BEV10', '10% off beverages', 1, 'ZV01', 'Buy from 1 carton of any beverage, get 10% off the line.',
  date('now','localtime','start of month','-10 days') || ' 00:00:00', date('now','localtime','start of month','+2 months') || ' 00:00:00', 1, 2),
 (2, 'KM-SNK-FREE', 'Buy 10 get 1 chips', 1, 'ZV07', 'Every 10 packs of chips give 1 pack free (Group South).',
  date('now','localtime','-20 days') || ' 00:00:00', date('now','localtime','+40 days') || ' 00:00:00', 1, 2),
 (3, 'KM-MART5', 'Mini mart 5% dairy', 1, 'ZV02', '5% off dairy for mini marts.',
  date('now','localtime','-5 days') || ' 00:00:00', NULL, 1, 2),
 (4, 'KM-OLD', 'Last year cookies', 1, 'ZV01', 'Finished programme.', '2023-01-01 00:00:00', '2023-03-31 00:00:00', 1, 2);
INSERT INTO PROMOTION_PROGRAM_DETAIL (PROMOTION_PROGRAM_ID, PRODUCT_ID, SHOP_ID, SALE_QTY, SALE_AMOUNT, DISCOUNT_PERCENT,
  DISCOUNT_AMOUNT, FREE_PRODUCT_ID, FREE_QTY) VALUES
 (1, 1, 1, 24, NULL, 10, NULL, NULL, NULL), (1, 2, 1, 24, NULL, 10, NULL, NULL, NULL), (1, 3, 1, 12, NULL, 10, NULL, NULL, NULL),
 (2, 4, 1, 10, NULL, NULL, NULL, 4, 1), (3, 6, 1, 1, NULL, 5, NULL, NULL, NULL), (3, 7, 1, 1, NULL, 5, NULL, NULL, NULL),
 (4, 5, 1, 10, NULL, 5, NULL, NULL, NULL);
INSERT INTO PROMOTION_GROUP_MAP (PROMOTION_PROGRAM_ID, GROUP_ID, GROUP_TYPE, SHOP_ID, STATUS) VALUES
 (1, 1, 1, 1, 1), (2, 2, 3, 1, 1), (3, 1, 1, 1, 1), (4, 1, 1, 1, 1);
INSERT INTO PROMOTION_CUST_ATTR VALUES (1, 3, 2, NULL, NULL, NULL, 1, 2);
INSERT INTO PROMOTION_CUST_ATTR_DETAIL VALUES (1, 1, 12, 1, 2);
INSERT INTO ATTRIBUTE VALUES (1, 'AREA_M2', 'Shop area (m2)', 'CUSTOMER', 2, 0, 1, 1, 2),
 (2, 'OPEN_DATE', 'Opening date', 'CUSTOMER', 3, 0, 2, 1, 2), (3, 'SHOP_KIND', 'Shop kind', 'CUSTOMER', 4, 1, 3, 1, 2),
 (4, 'NOTE', 'Note', 'CUSTOMER', 1, 0, 4, 1, 2);
INSERT INTO ATTRIBUTE_DETAIL VALUES (1, 3, 'KIOSK', 'Kiosk', 1, 2), (2, 3, 'STORE', 'Street store', 1, 2), (3, 3, 'MARKET', 'Market stall', 1, 2);
INSERT INTO ATTRIBUTE_VALUE (ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, TABLE_NAME, TABLE_ID, VALUE, STATUS, SHOP_ID, CREATE_USER_ID,
  CREATE_USER, CREATE_DATE) VALUES
 (1, 1, 'CUSTOMER', 101, '25', 1, 1, 31, 'SALE01', '2023-01-10 08:00:00'),
 (2, 3, 'CUSTOMER', 101, NULL, 1, 1, 31, 'SALE01', '2023-01-10 08:00:00'),
 (3, 1, 'CUSTOMER', 102, '60', 1, 1, 31, 'SALE01', '2023-01-10 08:00:00');
INSERT INTO ATTRIBUTE_VALUE_DETAIL (ATTRIBUTE_VALUE_DETAIL_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_DETAIL_ID, TABLE_NAME, STATUS,
  SHOP_ID, CREATE_USER_ID, CREATE_USER, CREATE_DATE) VALUES (1, 2, 2, 'CUSTOMER', 1, 1, 31, 'SALE01', '2023-01-10 08:00:00');
INSERT INTO CUSTOMER_ATTR_HISTORY (CUSTOMER_ATTR_HISTORY_ID, CUSTOMER_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, FROM_DATE, SHOP_ID,
  CREATE_DATE, CREATE_USER) VALUES (1, 101, 1, '25', '2023-01-10 08:00:00', 1, '2023-01-10 08:00:00', 'SALE01');

-- ===== orders of the last days (reports are computed from these) =====
INSERT INTO SALE_ORDER (SALE_ORDER_ID, SHOP_ID, ORDER_TYPE, ORDER_NUMBER, ORDER_DATE, CUSTOMER_ID, STAFF_ID, STAFF_OWNER_ID,
  ROUTING_ID, SALE_GROUP_ID, STAFF_GROUP_ID, WAREHOUSE_ID, TYPE, ORDER_SOURCE, IS_VISIT_PLAN, APPROVED, APPROVE_DATE,
  DELIVERY_DATE, DESCRIPTION, CREATE_USER, CREATE_DATE) VALUES
 (1001, 1, 'IN', 'IN-31-0001', datetime('now','localtime','start of day','+9 hours','+10 minutes'), 101, 31, 20, 1, 1, 1, 1, 1, 2, 1, 0, NULL, date('now','localtime','+1 day') || ' 00:00:00', NULL, 'SALE01', datetime('now','localtime','start of day','+9 hours','+10 minutes')),
 (1002, 1, 'IN', 'IN-31-0002', datetime('now','localtime','start of day','+10 hours','+5 minutes'), 102, 31, 20, 1, 1, 1, 1, 1, 2, 1, 1, datetime('now','localtime','start of day','+11 hours'), date('now','localtime','+1 day') || ' 00:00:00', NULL, 'SALE01', datetime('now','localtime','start of day','+10 hours','+5 minutes')),
 (1003, 1, 'IN', 'IN-31-0003', datetime('now','localtime','start of day','-1 day','+9 hours','+30 minutes'), 104, 31, 20, 1, 1, 1, 1, 1, 2, 1, 1, datetime('now','localtime','start of day','-1 day','+15 hours'), date('now','localtime') || ' 00:00:00', NULL, 'SALE01', datetime('now','localtime','start of day','-1 day','+9 hours','+30 minutes')),
 (1004, 1, 'IN', 'IN-31-0004', datetime('now','localtime','start of day','-2 days','+14 hours'), 105, 31, 20, 1, 1, 1, 1, 1, 2, 1, 2, datetime('now','localtime','start of day','-1 day','+8 hours'), date('now','localtime','-1 day') || ' 00:00:00', 'Customer over credit limit', 'SALE01', datetime('now','localtime','start of day','-2 days','+14 hours')),
 (1005, 1, 'IN', 'IN-31-0005', datetime('now','localtime','start of day','-5 days','+10 hours'), 106, 31, 20, 1, 1, 1, 1, 1, 2, 1, 1, datetime('now','localtime','start of day','-5 days','+16 hours'), date('now','localtime','-4 days') || ' 00:00:00', NULL, 'SALE01', datetime('now','localtime','start of day','-5 days','+10 hours')),
 (1006, 1, 'SO', 'SO-32-0001', datetime('now','localtime','start of day','+9 hours','+40 minutes'), 109, 32, 20, 2, 1, 2, NULL, 1, 2, 1, 1, datetime('now','localtime','start of day','+9 hours','+40 minutes'), date('now','localtime') || ' 00:00:00', NULL, 'SALE02', datetime('now','localtime','start of day','+9 hours','+40 minutes')),
 (1007, 1, 'SO', 'SO-32-0002', datetime('now','localtime','start of day','-1 day','+10 hours'), 111, 32, 20, 2, 1, 2, NULL, 1, 2, 1, 1, datetime('now','localtime','start of day','-1 day','+10 hours'), date('now','localtime','-1 day') || ' 00:00:00', NULL, 'SALE02', datetime('now','localtime','start of day','-1 day','+10 hours')),
 (1008, 1, 'SO', 'SO-32-0003', datetime('now','localtime','start of day','-3 days','+11 hours'), 113, 32, 20, 2, 1, 2, NULL, 1, 2, 1, 1, datetime('now','localtime','start of day','-3 days','+11 hours'), date('now','localtime','-3 days') || ' 00:00:00', NULL, 'SALE02', datetime('now','localtime','start of day','-3 days','+11 hours'));
INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, QUANTITY, QUANTITY_PACKAGE, IS_FREE_ITEM,
  DISCOUNT, PROGRAM_CODE, PROGRAME_TYPE_CODE, PROGRAM_TYPE) VALUES
 (10011, 1001, 1, 12, 2, 0, 0, NULL, NULL, NULL), (10012, 1001, 4, 20, 0, 0, 0, NULL, NULL, NULL),
 (10021, 1002, 2, 0, 3, 0, 0, NULL, NULL, NULL), (10022, 1002, 6, 24, 1, 0, 0, NULL, NULL, NULL), (10023, 1002, 5, 10, 0, 0, 0, NULL, NULL, NULL),
 (10031, 1003, 1, 0, 4, 0, 0, NULL, NULL, NULL), (10032, 1003, 8, 15, 0, 0, 0, NULL, NULL, NULL),
 (10041, 1004, 3, 0, 10, 0, 0, NULL, NULL, NULL),
 (10051, 1005, 2, 0, 2, 0, 0, NULL, NULL, NULL), (10052, 1005, 7, 48, 0, 0, 0, NULL, NULL, NULL),
 (10061, 1006, 4, 20, 0, 0, 0, NULL, NULL, NULL), (10062, 1006, 4, 2, 0, 1, 0, 'KM-SNK-FREE', 'ZV07', 2), (10063, 1006, 6, 0, 1, 0, 0, NULL, NULL, NULL),
 (10071, 1007, 1, 24, 0, 0, 0, NULL, NULL, NULL), (10072, 1007, 3, 12, 0, 0, 0, NULL, NULL, NULL),
 (10081, 1008, 5, 20, 0, 0, 0, NULL, NULL, NULL), (10082, 1008, 2, 0, 1, 0, 0, NULL, NULL, NULL);
-- line prices and amounts from the price list; free items cost nothing
UPDATE SALE_ORDER_DETAIL SET
 (SHOP_ID, STAFF_ID, ROUTING_ID, ORDER_DATE, CONVFACT, PRICE_ID, PRICE, PRICE_PACKAGE, PRICE_NOT_VAT, VAT, TOTAL_WEIGHT,
  CREATE_USER, CREATE_DATE) = (SELECT so.SHOP_ID, so.STAFF_ID, so.ROUTING_ID, so.ORDER_DATE, p.CONVFACT, pr.PRICE_ID,
  pr.PRICE, pr.PRICE_PACKAGE, pr.PRICE_NOT_VAT, pr.VAT,
  (SALE_ORDER_DETAIL.QUANTITY + SALE_ORDER_DETAIL.QUANTITY_PACKAGE * p.CONVFACT) * p.GROSS_WEIGHT, so.CREATE_USER, so.CREATE_DATE
  FROM SALE_ORDER so, PRODUCT p, PRICE pr WHERE so.SALE_ORDER_ID = SALE_ORDER_DETAIL.SALE_ORDER_ID
  AND p.PRODUCT_ID = SALE_ORDER_DETAIL.PRODUCT_ID AND pr.PRODUCT_ID = p.PRODUCT_ID AND pr.CUSTOMER_TYPE_ID IS NULL);
UPDATE SALE_ORDER_DETAIL SET AMOUNT = CASE WHEN IS_FREE_ITEM = 1 THEN 0 ELSE QUANTITY * PRICE + QUANTITY_PACKAGE * PRICE_PACKAGE END;
UPDATE SALE_ORDER SET
 AMOUNT = (SELECT sum(AMOUNT) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = SALE_ORDER.SALE_ORDER_ID),
 SKU = (SELECT count(DISTINCT PRODUCT_ID) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = SALE_ORDER.SALE_ORDER_ID AND IS_FREE_ITEM = 0),
 TOTAL_WEIGHT = (SELECT sum(TOTAL_WEIGHT) FROM SALE_ORDER_DETAIL d WHERE d.SALE_ORDER_ID = SALE_ORDER.SALE_ORDER_ID),
 DISCOUNT = 0;
UPDATE SALE_ORDER SET TOTAL = AMOUNT - DISCOUNT;
INSERT INTO PO_CUSTOMER (PO_CUSTOMER_ID, SALE_ORDER_ID, SHOP_ID, WAREHOUSE_ID, ROUTING_ID, STAFF_OWNER_ID, STAFF_ID,
  CUSTOMER_ID, ORDER_DATE, ORDER_NUMBER, APPROVED, TYPE, ORDER_TYPE, ORDER_SOURCE, APPROVE_DATE, AMOUNT, DISCOUNT, TOTAL,
  TOTAL_WEIGHT, IS_VISIT_PLAN, DELIVERY_DATE, SALE_GROUP_ID, STAFF_GROUP_ID, SKU, CREATE_USER, CREATE_DATE)
 SELECT SALE_ORDER_ID, SALE_ORDER_ID, SHOP_ID, WAREHOUSE_ID, ROUTING_ID, STAFF_OWNER_ID, STAFF_ID, CUSTOMER_ID, ORDER_DATE,
  ORDER_NUMBER, APPROVED, TYPE, ORDER_TYPE, ORDER_SOURCE, APPROVE_DATE, AMOUNT, DISCOUNT, TOTAL, TOTAL_WEIGHT, IS_VISIT_PLAN,
  DELIVERY_DATE, SALE_GROUP_ID, STAFF_GROUP_ID, SKU, CREATE_USER, CREATE_DATE FROM SALE_ORDER WHERE ORDER_TYPE = 'IN';
INSERT INTO PO_CUSTOMER_DETAIL (PO_CUSTOMER_DETAIL_ID, PO_CUSTOMER_ID, SHOP_ID, STAFF_ID, ROUTING_ID, ORDER_DATE, PRODUCT_ID,
  IS_FREE_ITEM, QUANTITY, QUANTITY_PACKAGE, TOTAL_WEIGHT, PRICE_ID, PRICE, PRICE_PACKAGE, PRICE_NOT_VAT, VAT, AMOUNT, DISCOUNT,
  CONVFACT, CREATE_USER, CREATE_DATE)
 SELECT d.SALE_ORDER_DETAIL_ID, d.SALE_ORDER_ID, d.SHOP_ID, d.STAFF_ID, d.ROUTING_ID, d.ORDER_DATE, d.PRODUCT_ID, d.IS_FREE_ITEM,
  d.QUANTITY, d.QUANTITY_PACKAGE, d.TOTAL_WEIGHT, d.PRICE_ID, d.PRICE, d.PRICE_PACKAGE, d.PRICE_NOT_VAT, d.VAT, d.AMOUNT,
  d.DISCOUNT, d.CONVFACT, d.CREATE_USER, d.CREATE_DATE FROM SALE_ORDER_DETAIL d JOIN PO_CUSTOMER p ON p.SALE_ORDER_ID = d.SALE_ORDER_ID;
UPDATE CUSTOMER SET LAST_ORDER = (SELECT max(ORDER_DATE) FROM SALE_ORDER s WHERE s.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID),
 LAST_APPROVE_ORDER = (SELECT max(ORDER_DATE) FROM SALE_ORDER s WHERE s.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND s.APPROVED = 1);
UPDATE STAFF_CUSTOMER SET LAST_ORDER = (SELECT LAST_ORDER FROM CUSTOMER c WHERE c.CUSTOMER_ID = STAFF_CUSTOMER.CUSTOMER_ID),
 LAST_APPROVE_ORDER = (SELECT LAST_APPROVE_ORDER FROM CUSTOMER c WHERE c.CUSTOMER_ID = STAFF_CUSTOMER.CUSTOMER_ID);
-- van-sale debts: one voucher per SO order, 1008 paid
INSERT INTO DEBIT (DEBIT_ID, OBJECT_ID, OBJECT_TYPE, SALE_GROUP_ID, SHOP_ID, TOTAL_REMAIN_DEBT, TOTAL_REMAIN_DEBT_CUS,
  TOTAL_REMAIN_DEBT_SALE_GROUP, DEBT_LIMIT, DEBT_LIMIT_TIME, CREATE_DATE, CREATE_USER)
 SELECT CUSTOMER_ID, CUSTOMER_ID, 1, 1, 1, 0, 0, 0, MAX_DEBIT_AMOUNT, MAX_DEBIT_DATE, '2023-01-01 00:00:00', 'SUP01'
 FROM CUSTOMER WHERE CUSTOMER_ID BETWEEN 109 AND 116;
INSERT INTO DEBIT_VOUCHER (DEBIT_VOUCHER_ID, DEBIT_ID, VOUCHER_NUMBER, OBJECT_ID, OBJECT_TYPE, STAFF_ID, DEBT, TOTAL_PAID,
  TOTAL_DISCOUNT, REMAIN_DEBT, DEBT_DATE, DEBT_LIMIT_DATE, ORIGINAL_VOUCHER_ID, VOUCHER_TYPE, SALE_GROUP_ID, SHOP_ID,
  CREATE_USER, CREATE_DATE)
 SELECT SALE_ORDER_ID, CUSTOMER_ID, ORDER_NUMBER, CUSTOMER_ID, 1, STAFF_ID, TOTAL,
  CASE WHEN SALE_ORDER_ID = 1008 THEN TOTAL ELSE 0 END, 0, CASE WHEN SALE_ORDER_ID = 1008 THEN 0 ELSE TOTAL END,
  ORDER_DATE, datetime(ORDER_DATE, '+30 days'), SALE_ORDER_ID, 1, 1, 1, CREATE_USER, CREATE_DATE
 FROM SALE_ORDER WHERE ORDER_TYPE = 'SO';
UPDATE DEBIT SET TOTAL_REMAIN_DEBT = (SELECT ifnull(sum(REMAIN_DEBT), 0) FROM DEBIT_VOUCHER v WHERE v.DEBIT_ID = DEBIT.DEBIT_ID);
UPDATE DEBIT SET TOTAL_REMAIN_DEBT_CUS = TOTAL_REMAIN_DEBT, TOTAL_REMAIN_DEBT_SALE_GROUP = TOTAL_REMAIN_DEBT;
INSERT INTO PAYMENT VALUES (1, 'PAY-32-0001', (SELECT TOTAL FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008), 0, 'Cash on delivery',
 1, 1, (SELECT ORDER_DATE FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008), 1, 1, 1, 1,
 (SELECT ORDER_DATE FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008), NULL, 'SALE02', NULL, 2);
INSERT INTO PAYMENT_DETAIL VALUES (1, 1, 1008, (SELECT TOTAL FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008), 0,
 (SELECT ORDER_DATE FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008), 1, 1, (SELECT ORDER_DATE FROM SALE_ORDER WHERE SALE_ORDER_ID = 1008),
 NULL, 'SALE02', NULL, 2);

-- ===== visits, positions, customer stock =====
INSERT INTO ACTION_LOG (SHOP_ID, STAFF_ID, CUSTOMER_ID, ROUTING_ID, OBJECT_ID, OBJECT_TYPE, START_TIME, END_TIME, LAT, LNG,
  DISTANCE, IS_OR, NOTE, CREATE_DATE)
 SELECT 1, v.s, v.c, CASE WHEN v.s = 31 THEN 1 ELSE 2 END, v.c, v.t,
  datetime('now','localtime','start of day', v.d || ' days', v.h || ' minutes'),
  datetime('now','localtime','start of day', v.d || ' days', (v.h + v.m) || ' minutes'),
  c.LAT + 0.0001, c.LNG - 0.0001, 15, CASE WHEN v.s = 32 AND v.c = 109 AND v.d = 0 THEN 1 ELSE 0 END, v.n, datetime('now','localtime','start of day', v.d || ' days', v.h || ' minutes')
 FROM (SELECT 31 s, 101 c, 0 t, 0 d, 535 h, 20 m, NULL n UNION ALL SELECT 31, 102, 0, 0, 590, 20, 'Asked for new display'
  UNION ALL SELECT 31, 103, 1, 0, 630, 5, 'Shop closed' UNION ALL SELECT 31, 104, 0, -1, 565, 15, NULL
  UNION ALL SELECT 31, 105, 0, -2, 835, 25, NULL UNION ALL SELECT 31, 106, 0, -5, 595, 15, NULL
  UNION ALL SELECT 32, 109, 0, 0, 575, 30, NULL UNION ALL SELECT 32, 110, 0, 0, 620, 1, 'Owner absent'
  UNION ALL SELECT 32, 111, 0, -1, 595, 20, NULL UNION ALL SELECT 32, 112, 0, -1, 640, 10, NULL
  UNION ALL SELECT 32, 113, 0, -3, 655, 20, NULL) v JOIN CUSTOMER c ON c.CUSTOMER_ID = v.c;
INSERT INTO STAFF_POSITION_LOG (STAFF_ID, SHOP_ID, LAT, LNG, ACCURACY, BATTERY, CREATE_DATE)
 SELECT p.s, 1, p.lat, p.lng, 12, 80 - p.m / 20, datetime('now','localtime','start of day', p.m || ' minutes')
 FROM (SELECT 31 s, 21.0290 lat, 105.8527 lng, 485 m UNION ALL SELECT 31, 21.0343, 105.8530, 540
  UNION ALL SELECT 31, 21.0349, 105.8521, 595 UNION ALL SELECT 31, 21.0362, 105.8517, 632
  UNION ALL SELECT 32, 21.0288, 105.8530, 480 UNION ALL SELECT 32, 21.0313, 105.8253, 580
  UNION ALL SELECT 32, 21.0331, 105.8189, 622 UNION ALL SELECT 20, 21.0290, 105.8526, 485
  UNION ALL SELECT 20, 21.0330, 105.8400, 600 UNION ALL SELECT 10, 21.0301, 105.8490, 510) p;
INSERT INTO CUSTOMER_POSITION_LOG (CUSTOMER_ID, CUSTOMER_CODE, STAFF_ID, STAFF_CODE, SHOP_ID, ROUTING_ID, LAT, LNG,
  OBJECT_TYPE, CREATE_DATE) VALUES
 (101, 'KH101', 31, 'SALE01', 1, 1, 21.0340, 105.8535, 0, '2023-01-10 08:00:00'),
 (101, 'KH101', 31, 'SALE01', 1, 1, 21.0342, 105.8531, 0, datetime('now','localtime','start of day','-20 days','+9 hours'));
INSERT INTO CUSTOMER_STOCK_HISTORY (CUSTOMER_ID, STAFF_ID, SHOP_ID, PRODUCT_ID, RESULT, CREATE_DATE, CREATE_USER) VALUES
 (101, 31, 1, 1, 12, datetime('now','localtime','start of day','-7 days','+9 hours'), 'SALE01'),
 (101, 31, 1, 4, 30, datetime('now','localtime','start of day','-7 days','+9 hours'), 'SALE01'),
 (101, 31, 1, 1, 5, datetime('now','localtime','start of day','+9 hours'), 'SALE01'),
 (109, 32, 1, 6, 10, datetime('now','localtime','start of day','+9 hours','+35 minutes'), 'SALE02');

-- ===== problems, photos =====
INSERT INTO FEEDBACK VALUES
 (1, 1, 31, 101, 'FB_STOCK', 'Customer is out of green tea, deliver before the weekend.', 1, date('now','localtime','+1 day') || ' 00:00:00', NULL, 0, 20, datetime('now','localtime','start of day','-1 day','+16 hours'), NULL, NULL, 2),
 (2, 1, 31, 103, 'FB_DISPLAY', 'Put up the new poster at the counter.', 1, date('now','localtime','-1 day') || ' 00:00:00', NULL, 0, 20, datetime('now','localtime','start of day','-4 days','+16 hours'), NULL, NULL, 2),
 (3, 1, 32, 110, 'FB_PRICE', 'Owner says the competitor is 5% cheaper on milk; check and report.', 1, date('now','localtime','+2 days') || ' 00:00:00', NULL, 0, 20, datetime('now','localtime','start of day','-1 day','+17 hours'), NULL, NULL, 2),
 (4, 1, 31, 102, 'FB_OTHER', 'Collect the signed contract.', 2, date('now','localtime','-2 days') || ' 00:00:00', datetime('now','localtime','start of day','-1 day','+11 hours'), 1, 20, datetime('now','localtime','start of day','-6 days','+16 hours'), 'SALE01', datetime('now','localtime','start of day','-1 day','+11 hours'), 2),
 (5, 1, 31, 105, 'FB_OTHER', 'Note: owner wants visits after 9 am.', 1, date('now','localtime','+5 days') || ' 00:00:00', NULL, 0, 31, datetime('now','localtime','start of day','-2 days','+14 hours'), NULL, NULL, 2);
INSERT INTO FEEDBACK_DETAIL (FEEDBACK_ID, SHOP_ID, CREATE_USER_ID, CONTENT, CREATE_DATE, RESULT, TYPE, PRODUCT_ID) VALUES
 (1, 1, 20, 'Customer is out of green tea, deliver before the weekend.', datetime('now','localtime','start of day','-1 day','+16 hours'), 0, 1, 1),
 (2, 1, 20, 'Put up the new poster at the counter.', datetime('now','localtime','start of day','-4 days','+16 hours'), 0, 1, NULL),
 (2, 1, 31, 'Poster is out of stock at the warehouse, will do next visit.', datetime('now','localtime','start of day','-2 days','+10 hours'), 0, 2, NULL),
 (3, 1, 20, 'Owner says the competitor is 5% cheaper on milk; check and report.', datetime('now','localtime','start of day','-1 day','+17 hours'), 0, 1, 6),
 (4, 1, 20, 'Collect the signed contract.', datetime('now','localtime','start of day','-6 days','+16 hours'), 0, 1, NULL),
 (4, 1, 31, 'Done, contract handed to the office.', datetime('now','localtime','start of day','-1 day','+11 hours'), 1, 2, NULL);
-- the files are written by server.py (a plain PNG per row) when the data directory is created
INSERT INTO MEDIA_ITEM (OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, MEDIA_ALBUM_ID, FILE_NAME, URL, THUMB_URL, FILE_SIZE, LAT, LNG,
  STATUS, TYPE, DESCRIPTION, STAFF_ID, SHOP_ID, ROUTING_ID, CREATE_USER, CREATE_DATE) VALUES
 (101, 0, 0, 1, 'kh101_front.png', 'images/seed/kh101_front.png', 'images/seed/kh101_front.png', 0, 21.0342, 105.8531, 1, 1, 'Store front', 31, 1, 1, 'sale01', datetime('now','localtime','start of day','+9 hours')),
 (101, 0, 0, 2, 'kh101_shelf.png', 'images/seed/kh101_shelf.png', 'images/seed/kh101_shelf.png', 0, 21.0342, 105.8531, 1, 1, 'Beverage shelf', 31, 1, 1, 'sale01', datetime('now','localtime','start of day','+9 hours','+5 minutes')),
 (102, 0, 0, 2, 'kh102_shelf.png', 'images/seed/kh102_shelf.png', 'images/seed/kh102_shelf.png', 0, 21.0348, 105.8522, 1, 1, 'Dairy fridge', 31, 1, 1, 'sale01', datetime('now','localtime','start of day','-1 day','+10 hours')),
 (103, 0, 0, 4, 'kh103_closed.png', 'images/seed/kh103_closed.png', 'images/seed/kh103_closed.png', 0, 21.0361, 105.8518, 1, 1, 'Shop closed', 31, 1, 1, 'sale01', datetime('now','localtime','start of day','+10 hours','+31 minutes')),
 (109, 0, 0, 1, 'kh109_front.png', 'images/seed/kh109_front.png', 'images/seed/kh109_front.png', 0, 21.0312, 105.8254, 1, 1, 'Store front', 32, 1, 2, 'sale02', datetime('now','localtime','start of day','+9 hours','+38 minutes')),
 (111, 0, 0, 3, 'kh111_posm.png', 'images/seed/kh111_posm.png', 'images/seed/kh111_posm.png', 0, 21.0341, 105.8221, 1, 1, 'New poster', 32, 1, 2, 'sale02', datetime('now','localtime','start of day','-1 day','+10 hours')),
 (109, 0, 0, 4, 'kh109_closed.png', 'images/seed/kh109_closed.png', 'images/seed/kh109_closed.png', 0, 21.0312, 105.8254, 1, 1, 'Shop closed', 32, 1, 2, 'sale02', datetime('now','localtime','start of day','+9 hours','+40 minutes')),
 (111, 0, 0, 4, 'kh111_closed.png', 'images/seed/kh111_closed.png', 'images/seed/kh111_closed.png', 0, 21.0341, 105.8221, 1, 1, 'Shop closed', 32, 1, 2, 'sale02', datetime('now','localtime','start of day','-1 day','+10 hours','+5 minutes')),
 (1, 1, 0, NULL, 'bev001.png', 'products/bev001.png', 'products/bev001.png', 0, NULL, NULL, 1, 1, 'Green tea 500ml', NULL, 1, NULL, 'admin', '2023-01-01 00:00:00'),
 (4, 1, 0, NULL, 'snk001.png', 'products/snk001.png', 'products/snk001.png', 0, NULL, NULL, 1, 1, 'Potato chips 50g', NULL, 1, NULL, 'admin', '2023-01-01 00:00:00'),
 (6, 1, 0, NULL, 'dai001.png', 'products/dai001.png', 'products/dai001.png', 0, NULL, NULL, 1, 1, 'Fresh milk 180ml', NULL, 1, NULL, 'admin', '2023-01-01 00:00:00');

-- ===== KPI definitions and targets =====
INSERT INTO KPI VALUES (1, 'AMOUNT', 'Sales amount', 'Doanh so', 1, 0, 1, 2), (2, 'ORDERS', 'Orders', 'So don hang', 1, 0, 1, 2),
 (3, 'VISITS', 'Customers visited', 'Khach hang ghe tham', 1, 0, 1, 2), (4, 'NEW_CUS', 'New customers', 'Khach hang moi', 1, 0, 1, 2),
 (5, 'SKU', 'SKUs sold', 'So SKU', 1, 0, 1, 2);
INSERT INTO KPI_SHOP (KPI_ID, SHOP_ID, FROM_MONTH, TO_MONTH, ORDINAL)
 SELECT KPI_ID, 1, date('now','localtime','start of year') || ' 00:00:00', NULL, KPI_ID FROM KPI;
INSERT INTO SRV_KPI_PLAN SELECT k.id, o.t, o.id, CAST(strftime('%Y','now','localtime') AS INTEGER),
  CAST(strftime('%m','now','localtime') AS INTEGER), k.v
 FROM (SELECT 1 id, 1 t UNION ALL SELECT 2, 1 UNION ALL SELECT 31, 2 UNION ALL SELECT 32, 2) o,
  (SELECT 1 id, 60000000 v UNION ALL SELECT 2, 70 UNION ALL SELECT 3, 150 UNION ALL SELECT 4, 4 UNION ALL SELECT 5, 8) k;
INSERT INTO SRV_SEQUENCE VALUES ('CUSTOMER_ATTR_HISTORY_SEQ', 1000);
