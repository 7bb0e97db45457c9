-- The mountain database of the peak finder (ar/DatabaseHelper): Alpine peaks with name,
-- position (WGS84, degrees, rounded) and altitude in metres, grouped by region (rid):
-- 1 Wetterstein and Ammergau Alps, 2 Karwendel, 3 Allgäu Alps, 4 Berchtesgaden Alps,
-- 5 central Tyrol and Hohe Tauern, 6 Bavarian Prealps.
CREATE TABLE mountains (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    rid INTEGER NOT NULL,
    name TEXT NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL,
    altitude REAL NOT NULL
);
CREATE INDEX mountains_rid ON mountains (rid);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Zugspitze', 47.4211, 10.9853, 2962);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Schneefernerkopf', 47.4081, 10.9664, 2874);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Hochwanner', 47.3961, 11.0886, 2744);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Alpspitze', 47.4250, 11.0447, 2628);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Dreitorspitze', 47.4058, 11.1297, 2633);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Hohe Munde', 47.3447, 11.0703, 2662);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Daniel', 47.4286, 10.8492, 2340);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Kramerspitz', 47.5114, 11.0481, 1985);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Krottenkopf', 47.5350, 11.1817, 2086);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (1, 'Wank', 47.5119, 11.1472, 1780);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (2, 'Birkkarspitze', 47.4114, 11.4378, 2749);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (2, 'Westliche Karwendelspitze', 47.4350, 11.2933, 2385);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (2, 'Große Arnspitze', 47.3900, 11.2281, 2196);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (2, 'Hafelekarspitze', 47.3125, 11.3856, 2334);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Hochvogel', 47.3594, 10.4350, 2592);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Mädelegabel', 47.3011, 10.2917, 2645);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Trettachspitze', 47.3042, 10.2989, 2595);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Großer Krottenkopf', 47.3083, 10.3222, 2656);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Nebelhorn', 47.4211, 10.3444, 2224);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Hoher Ifen', 47.3544, 10.1006, 2230);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Grünten', 47.5422, 10.3358, 1738);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (3, 'Säuling', 47.5397, 10.7453, 2047);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Watzmann', 47.5547, 12.9228, 2713);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Hochkalter', 47.5697, 12.8689, 2607);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Hoher Göll', 47.5933, 13.0644, 2522);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Schneibstein', 47.5636, 13.0636, 2276);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Jenner', 47.5772, 13.0231, 1874);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Berchtesgadener Hochthron', 47.7006, 12.9961, 1973);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (4, 'Hochkönig', 47.4203, 13.0631, 2941);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Serles', 47.1158, 11.3853, 2717);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Habicht', 47.0447, 11.2914, 3277);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Zuckerhütl', 46.9656, 11.1525, 3507);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Wildspitze', 46.8853, 10.8672, 3768);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Olperer', 47.0522, 11.6589, 3476);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Großvenediger', 47.1092, 12.3461, 3657);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (5, 'Großglockner', 47.0744, 12.6939, 3798);

INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (6, 'Wendelstein', 47.7036, 12.0119, 1838);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (6, 'Herzogstand', 47.6092, 11.3136, 1731);
INSERT INTO mountains (rid, name, latitude, longitude, altitude) VALUES (6, 'Benediktenwand', 47.6528, 11.4650, 1801);
