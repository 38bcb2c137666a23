-- The profile tables: one per table screen, sizes in mm, massa in kg per metre.
-- Round seamless pipes, GOST 8732, massa is kg/m divided by 100 (the screen multiplies it by 100).
CREATE TABLE tubes_gost (number TEXT, D REAL, s REAL, massa REAL);
INSERT INTO tubes_gost VALUES
    ('57x3.5', 57, 3.5, 0.0462),
    ('76x4', 76, 4, 0.0710),
    ('89x4', 89, 4, 0.0838),
    ('108x4', 108, 4, 0.1026),
    ('159x6', 159, 6, 0.2264);
-- Square pipes, GOST 30245.
CREATE TABLE tubes_kv_gost (number TEXT, b REAL, s REAL, massa REAL);
INSERT INTO tubes_kv_gost VALUES
    ('40x40x3', 40, 3, 3.30),
    ('50x50x3', 50, 3, 4.25),
    ('60x60x3', 60, 3, 5.19),
    ('80x80x4', 80, 4, 9.22),
    ('100x100x4', 100, 4, 11.73);
-- Rectangular pipes, GOST 30245: h x b x s.
CREATE TABLE tubes_pr_gost (number TEXT, b REAL, h REAL, s REAL, massa REAL);
INSERT INTO tubes_pr_gost VALUES
    ('60x40x3', 40, 60, 3, 4.25),
    ('80x40x3', 40, 80, 3, 5.19),
    ('100x50x4', 50, 100, 4, 8.59),
    ('120x80x5', 80, 120, 5, 14.41);
-- Equal angles, GOST 8509.
CREATE TABLE ugol_gost (number TEXT, b REAL, R REAL, s REAL, massa REAL);
INSERT INTO ugol_gost VALUES
    ('25x25x3', 25, 3.5, 3, 1.12),
    ('40x40x4', 40, 5, 4, 2.42),
    ('50x50x5', 50, 5.5, 5, 3.77),
    ('63x63x5', 63, 7, 5, 4.81),
    ('75x75x6', 75, 9, 6, 6.89),
    ('100x100x8', 100, 12, 8, 12.25);
-- Unequal angles, GOST 8510.
CREATE TABLE unrav_ugol_gost (number TEXT, A REAL, b REAL, R REAL, s REAL, massa REAL);
INSERT INTO unrav_ugol_gost VALUES
    ('63x40x5', 63, 40, 7, 5, 3.91),
    ('75x50x5', 75, 50, 8, 5, 4.79),
    ('100x63x6', 100, 63, 10, 6, 7.53),
    ('125x80x8', 125, 80, 11, 8, 12.58);
-- Channels with sloped flanges, GOST 8240 (series У).
CREATE TABLE svel_gost (number TEXT, h REAL, b REAL, s REAL, R REAL, massa REAL);
INSERT INTO svel_gost VALUES
    ('8У', 80, 40, 4.5, 6.5, 7.05),
    ('10У', 100, 46, 4.5, 7, 8.59),
    ('12У', 120, 52, 4.8, 7.5, 10.4),
    ('16У', 160, 64, 5, 8.5, 14.2),
    ('20У', 200, 76, 5.2, 9.5, 18.4);
-- Bent channels with unequal flanges, GOST 8281: the label is b x b1 x h x s, so these
-- columns keep whole numbers whole.
CREATE TABLE svel_gost_unr (b NUMERIC, b1 NUMERIC, h NUMERIC, s NUMERIC, R REAL, massa REAL);
INSERT INTO svel_gost_unr VALUES
    (40, 25, 60, 3, 3, 2.71),
    (50, 30, 80, 3, 3, 3.54),
    (60, 40, 100, 4, 4, 5.87),
    (60, 50, 120, 5, 5, 8.38);
-- Hot rolled equal T-bars, EN 10055.
CREATE TABLE tavr (number TEXT, b REAL, h REAL, s REAL, t REAL, massa REAL);
INSERT INTO tavr VALUES
    ('T40', 40, 40, 5, 5, 2.96),
    ('T50', 50, 50, 6, 6, 4.44),
    ('T60', 60, 60, 7, 7, 6.23),
    ('T80', 80, 80, 9, 9, 10.7);
-- Profiled sheets, GOST 24045: b the working width, b1 the full width, massa per metre of sheet.
CREATE TABLE profnastil (number TEXT, b REAL, h REAL, t REAL, b1 REAL, massa REAL);
INSERT INTO profnastil VALUES
    ('С8-1150-0,6', 1150, 8, 0.6, 1200, 5.89),
    ('С21-1000-0,7', 1000, 21, 0.7, 1051, 6.87),
    ('НС35-1000-0,7', 1000, 35, 0.7, 1060, 6.87),
    ('Н60-845-0,8', 845, 60, 0.8, 902, 7.85);
-- IPE beams, EN 10365 (DIN 1025-5).
CREATE TABLE eu_ipe (number TEXT, h REAL, b REAL, s REAL, t REAL, R REAL, massa REAL);
INSERT INTO eu_ipe VALUES
    ('IPE 100', 100, 55, 4.1, 5.7, 7, 8.1),
    ('IPE 120', 120, 64, 4.4, 6.3, 7, 10.4),
    ('IPE 160', 160, 82, 5, 7.4, 9, 15.8),
    ('IPE 200', 200, 100, 5.6, 8.5, 12, 22.4),
    ('IPE 300', 300, 150, 7.1, 10.7, 15, 42.2);
-- Equal angles, EN 10056-1.
CREATE TABLE eu_ugol (number TEXT, a REAL, s REAL, R REAL, massa REAL);
INSERT INTO eu_ugol VALUES
    ('L 40x40x4', 40, 4, 6, 2.42),
    ('L 50x50x5', 50, 5, 7, 3.77),
    ('L 60x60x6', 60, 6, 8, 5.42),
    ('L 80x80x8', 80, 8, 10, 9.63),
    ('L 100x100x10', 100, 10, 12, 15.0)
