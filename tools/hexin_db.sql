-- Stock (contract) database that the app ships as the asset hexin.gif (AndroidDatabaseAdapter copies
-- it to hexin.db on first start). Schema from the code's own SQL: StockDatabaseService,
-- StockSearchClient, StockNameCache, RecordDatabase. Rebuild the asset with
--   rm -f src/main/assets/hexin.gif && sqlite3 src/main/assets/hexin.gif < tools/hexin_db.sql
-- user_version 5 is the version AndroidDatabaseAdapter opens it with.
-- market: 65 Shanghai futures exchange, 66 Dalian, 67 Zhengzhou, 129 China financial futures exchange.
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
INSERT INTO hx_stocklist (code, name, pinyin, market, market_order) VALUES
    ('rb2605', '螺纹钢2605', 'LWG2605', 65, 4),
    ('cu2605', '沪铜2605', 'HT2605', 65, 4),
    ('au2606', '黄金2606', 'HJ2606', 65, 4),
    ('m2609', '豆粕2609', 'DP2609', 66, 3),
    ('SR609', '白糖609', 'BT609', 67, 2),
    ('IF2606', '沪深300 2606', 'HS3002606', 129, 1),
    ('rb2705', '螺纹钢2705', 'LWG2705', 65, 4),
    ('hc2705', '热卷2705', 'RJ2705', 65, 4),
    ('cu2702', '沪铜2702', 'HT2702', 65, 4),
    ('al2702', '沪铝2702', 'HL2702', 65, 4),
    ('zn2702', '沪锌2702', 'HX2702', 65, 4),
    ('au2706', '沪金2706', 'HJ2706', 65, 4),
    ('ag2706', '沪银2706', 'HY2706', 65, 4),
    ('ru2705', '橡胶2705', 'XJ2705', 65, 4),
    ('fu2705', '燃油2705', 'RY2705', 65, 4),
    ('m2705', '豆粕2705', 'DP2705', 66, 3),
    ('y2705', '豆油2705', 'DY2705', 66, 3),
    ('p2705', '棕榈油2705', 'ZLY2705', 66, 3),
    ('i2705', '铁矿石2705', 'TKS2705', 66, 3),
    ('c2705', '玉米2705', 'YM2705', 66, 3),
    ('j2705', '焦炭2705', 'JT2705', 66, 3),
    ('jm2705', '焦煤2705', 'JM2705', 66, 3),
    ('pp2705', '聚丙烯2705', 'JBX2705', 66, 3),
    ('SR705', '白糖705', 'BT705', 67, 2),
    ('CF705', '棉花705', 'MH705', 67, 2),
    ('TA705', 'PTA705', 'PTA705', 67, 2),
    ('MA705', '甲醇705', 'JC705', 67, 2),
    ('FG705', '玻璃705', 'BL705', 67, 2),
    ('RM705', '菜粕705', 'CP705', 67, 2),
    ('AP705', '苹果705', 'PG705', 67, 2),
    ('IF2701', '沪深300指数2701', 'HS300ZS2701', 129, 1),
    ('IH2701', '上证50指数2701', 'SZ50ZS2701', 129, 1),
    ('IC2701', '中证500指数2701', 'ZZ500ZS2701', 129, 1),
    ('T2703', '十年国债2703', 'SNGZ2703', 129, 1),
    ('TF2703', '五年国债2703', 'WNGZ2703', 129, 1);
UPDATE hx_stocklist SET pinyin_key = pinyin, code_key = code;
