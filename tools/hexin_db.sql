-- Stock (contract) database that the app ships as the asset hexin.gif (AndroidDatabaseAdapter copies
-- it to hexin.db on first start). Schema from the code's own SQL: StockDatabaseService,
-- StockSearchClient, StockNameCache, RecordDatabase. tools/prepare.sh builds the asset the build
-- links from it on the day of the build; rebuild the copy in src/main/assets with
--   rm -f src/main/assets/hexin.gif && sqlite3 src/main/assets/hexin.gif < tools/hexin_db.sql
-- user_version 5 is the version AndroidDatabaseAdapter opens it with.
-- market: 65 Shanghai futures exchange, 66 Dalian, 67 Zhengzhou, 129 China financial futures exchange
-- (StockInfo's exchange ids; the stand-in market's Shanghai and Dalian contracts have the same).
PRAGMA user_version = 5;
CREATE TABLE hx_stocklist (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT NOT NULL,
    name TEXT NOT NULL DEFAULT '',
    pinyin TEXT NOT NULL DEFAULT '',
    market INTEGER NOT NULL DEFAULT 0,
    star TEXT NOT NULL DEFAULT '',
    pinyin_key TEXT NOT NULL DEFAULT '',
    code_key TEXT NOT NULL DEFAULT '',
    frequency INTEGER NOT NULL DEFAULT 0,
    market_order INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE hx_version (name TEXT PRIMARY KEY, version INTEGER NOT NULL DEFAULT 0);
CREATE TABLE hx_searchlog (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT NOT NULL,
    market INTEGER NOT NULL,
    last_time INTEGER NOT NULL DEFAULT 0,
    name TEXT NOT NULL,
    pinyin TEXT NOT NULL,
    showcode TEXT NOT NULL,
    gnw TEXT NOT NULL,
    label TEXT NOT NULL
);
CREATE TABLE hx_newslog (_id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, part TEXT, time TEXT, flag INTEGER);
INSERT INTO hx_version (name, version) VALUES ('stocklist', 1);
-- Each product's contract of the month `ahead` months from the day the database is built, named as
-- its exchange names it (the letters and yyMM; Zhengzhou's, market 67, with one digit of the year),
-- so its contracts are live on that day. The stand-in market (stubserver.Market) lists each of them,
-- the same months ahead.
WITH product (letters, name, pinyin, market, market_order, ahead) AS (VALUES
    ('rb', '螺纹钢', 'LWG', 65, 4, 4),
    ('cu', '沪铜', 'HT', 65, 4, 4),
    ('au', '黄金', 'HJ', 65, 4, 5),
    ('m', '豆粕', 'DP', 66, 3, 8),
    ('SR', '白糖', 'BT', 67, 2, 8),
    ('IF', '沪深300 ', 'HS300', 129, 1, 1),
    ('rb', '螺纹钢', 'LWG', 65, 4, 5),
    ('hc', '热卷', 'RJ', 65, 4, 5),
    ('cu', '沪铜', 'HT', 65, 4, 2),
    ('al', '沪铝', 'HL', 65, 4, 2),
    ('zn', '沪锌', 'HX', 65, 4, 2),
    ('au', '沪金', 'HJ', 65, 4, 6),
    ('ag', '沪银', 'HY', 65, 4, 6),
    ('ru', '橡胶', 'XJ', 65, 4, 5),
    ('fu', '燃油', 'RY', 65, 4, 5),
    ('m', '豆粕', 'DP', 66, 3, 5),
    ('y', '豆油', 'DY', 66, 3, 5),
    ('p', '棕榈油', 'ZLY', 66, 3, 5),
    ('i', '铁矿石', 'TKS', 66, 3, 5),
    ('c', '玉米', 'YM', 66, 3, 5),
    ('j', '焦炭', 'JT', 66, 3, 5),
    ('jm', '焦煤', 'JM', 66, 3, 5),
    ('pp', '聚丙烯', 'JBX', 66, 3, 5),
    ('SR', '白糖', 'BT', 67, 2, 5),
    ('CF', '棉花', 'MH', 67, 2, 5),
    ('TA', 'PTA', 'PTA', 67, 2, 5),
    ('MA', '甲醇', 'JC', 67, 2, 5),
    ('FG', '玻璃', 'BL', 67, 2, 5),
    ('RM', '菜粕', 'CP', 67, 2, 5),
    ('AP', '苹果', 'PG', 67, 2, 5),
    ('IF', '沪深300指数', 'HS300ZS', 129, 1, 3),
    ('IH', '上证50指数', 'SZ50ZS', 129, 1, 1),
    ('IC', '中证500指数', 'ZZ500ZS', 129, 1, 1),
    ('T', '十年国债', 'SNGZ', 129, 1, 3),
    ('TF', '五年国债', 'WNGZ', 129, 1, 3)
), listed AS (
    SELECT *, substr(strftime('%Y%m', 'now', 'start of month', '+' || ahead || ' months'),
        CASE market WHEN 67 THEN 4 ELSE 3 END) AS month FROM product
)
INSERT INTO hx_stocklist (code, name, pinyin, market, market_order)
SELECT letters || month, name || month, pinyin || month, market, market_order FROM listed;
UPDATE hx_stocklist SET pinyin_key = pinyin, code_key = code;
