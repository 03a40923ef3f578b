-- The lookup tables bundled as src/main/assets/dbres.db; remake it with
--   sqlite3 src/main/assets/dbres.db < src/main/sql/dbres.sql
CREATE TABLE District (code TEXT, name TEXT);
CREATE TABLE Thana (code TEXT, name TEXT, distcode TEXT);
CREATE TABLE Board (code TEXT, name TEXT);
CREATE TABLE Examcode (code TEXT, name TEXT);

INSERT INTO District VALUES ('26', 'Dhaka'), ('81', 'Rajshahi'), ('91', 'Sylhet');
INSERT INTO Thana VALUES
  ('2602', 'Dhanmondi', '26'), ('2616', 'Mirpur', '26'), ('2628', 'Savar', '26'),
  ('8101', 'Boalia', '81'), ('8104', 'Paba', '81'),
  ('9101', 'Sylhet Sadar', '91'), ('9105', 'Beanibazar', '91');
INSERT INTO Board VALUES
  ('DHA', 'Dhaka'), ('RAJ', 'Rajshahi'), ('COM', 'Comilla'), ('JES', 'Jessore'),
  ('CHI', 'Chittagong'), ('BAR', 'Barisal'), ('SYL', 'Sylhet'), ('DIN', 'Dinajpur'),
  ('MAD', 'Madrasha'), ('TEC', 'Technical');
INSERT INTO Examcode VALUES
  ('JSC', 'JSC'), ('JDC', 'JDC'), ('SSC', 'SSC'), ('DAKHIL', 'Dakhil'),
  ('SSC', 'SSC(Vocational)'), ('HSC', 'HSC'), ('ALIM', 'Alim'), ('HSC', 'HSC(Vocational)');
